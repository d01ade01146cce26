/*
 * Keeps one shared, process-wide stack of activities. addActivity pushes, removeActivity drops a
 * given activity wherever it sits, and currentActivity returns the most recently added activity
 * still present.
 */
package com.taltanix.daijia.consumer.snltzcclient.adapter;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用的Activity栈管理
 */
public class AppManager {

    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public Activity currentActivity() {
        // Vector.lastElement throws NoSuchElementException when the stack is empty.
        return activityStack.lastElement();
    }
}
