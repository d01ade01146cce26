/*
 * Builds a loading dialog entirely in code and shows it at once. A progress spinner is followed by
 * a text line in one layout. The shown dialog is returned so the caller can dismiss it later.
 */
package com.taltanix.daijia.consumer.snltzcclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的提示框：转圈的进度和一句话
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
                                   boolean cancelable, OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        LinearLayout layout = new LinearLayout(context);
        // LinearLayout is horizontal by default, so the spinner and text sit side by side and this
        // gravity centres them vertically.
        layout.setGravity(Gravity.CENTER_VERTICAL);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(indeterminate);
        layout.addView(spinner);
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        dialog.setContentView(layout);
        // The cancel listener, which may be null, is called only when cancelable lets back or an
        // outside touch cancel the dialog.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
