/*
 * Installs itself as the default uncaught-exception handler when constructed. Each uncaught
 * throwable is logged under the tag CrashHandler and then passed to the handler saved at
 * construction.
 */
package com.taltanix.daijia.consumer.snltzcclient.utils;

import android.content.Context;
import android.util.Log;

/**
 * 记录未捕获的异常，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        //每个页面都会新建一个，只接在原来的处理器上，避免重复记录
        defaultHandler = current instanceof CrashHandler ? ((CrashHandler) current).defaultHandler : current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
