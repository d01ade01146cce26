/*
 * Returns the fully qualified class name of the activity on top of AppManager's stack, which
 * throws when that stack is empty.
 */
package com.taltanix.daijia.consumer.snltzcclient.utils;

import android.content.Context;

import com.taltanix.daijia.consumer.snltzcclient.adapter.AppManager;

public class Utils {

    /**
     * 当前显示的页面的类名（栈顶的Activity）
     */
    public static String getCurrentActivityName(Context context) {
        return AppManager.getAppManager().currentActivity().getClass().getName();
    }
}
