/*
 * Stores itself in a static field during onCreate so getContext can return the application
 * context; before that it returns null.
 */
package com.taltanix.daijia.consumer.snltzcclient.app;

import android.content.Context;

public class Application extends android.app.Application {

    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
