/*
 * Hands out one shared instance whose getSharedPreferences opens the private "app" preference file
 * through the stored application context.
 */
package com.taltanix.daijia.consumer.snltzcclient.app;

import android.content.Context;
import android.content.SharedPreferences;

public class App {

    private static final App instance = new App();

    public static App me() {
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return Application.getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
    }
}
