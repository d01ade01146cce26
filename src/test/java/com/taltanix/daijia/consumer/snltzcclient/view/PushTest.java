/*
 * Checks how BaseActivity reacts to push broadcasts and what each dialog button opens. open keeps
 * one foreground screen by pausing and stopping the previous one first. push broadcasts title,
 * message, orderId, orderType 2 and serviceType daijia, then returns the newest dialog. click
 * presses a button and returns the next started intent, or null if none.
 */
package com.taltanix.daijia.consumer.snltzcclient.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.taltanix.daijia.consumer.snltzcclient.adapter.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * 推送客户端发出的广播，和对话框按钮打开的页面
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The screen in front; open stops it before building the next, so a stopped screen does not
     * also show a dialog.
     */
    private ActivityController<? extends BaseActivity> screen;

    private <T extends BaseActivity> T open(Class<T> type) {
        if (screen != null) {
            screen.pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        screen = controller;
        return controller.get();
    }

    private static AlertDialog push(String action, long orderId) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
                .putExtra("title", "标题").putExtra("message", "内容")
                .putExtra("orderId", orderId).putExtra("orderType", 2).putExtra("serviceType", "daijia"));
        ShadowLooper.idleMainLooper();
        // The cast relies on every push action here showing an AppCompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Intent click(AlertDialog dialog, int which, Activity activity) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
        // Null when the button started no activity, which several tests assert.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    private static void assertOpensOrder(Class<?> screen, long orderId, Intent started) {
        assertOpens(screen, started);
        assertEquals(orderId, started.getLongExtra("orderId", 0));
        assertEquals(2, started.getIntExtra("orderType", 0));
    }

    @Test
    public void pushesFromAnotherAppReachNoScreen() throws Exception {
        BaseActivity activity = open(BaseActivity.class);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // A Context for a second installed package sends broadcasts from outside this app; none of
        // the six actions may show a dialog.
        Context sender = activity.createPackageContext(other.packageName, 0);
        for (String action : new String[]{BaseActivity.NEW_NOTICE_ARRIVED, BaseActivity.NEW_ACTIVITY_ARRIVED,
                BaseActivity.ORDER_ACCEPT, BaseActivity.ORDER_ARRIVE, BaseActivity.ORDER_CONFIRM, BaseActivity.ORDER_CANCEL}) {
            sender.sendBroadcast(new Intent(action).putExtra("orderId", 5L));
        }
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noticeAndActivityPushesOpenByLoginState() {
        String[] actions = {BaseActivity.NEW_NOTICE_ARRIVED, BaseActivity.NEW_ACTIVITY_ARRIVED};
        for (int i = 0; i < actions.length; i++) {
            BaseActivity activity = open(BaseActivity.class);
            AlertDialog dialog = push(actions[i], 0);
            TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            TextView message = dialog.findViewById(android.R.id.message);
            assertEquals("标题", title.getText().toString());
            assertEquals("内容", message.getText().toString());
            // With empty preferences the positive button opens AgreementActivity. Setting isAgreed
            // switches it to LoginActivity, and also setting login opens
            // MessageNotifiActionActivity.
            assertOpens(AgreementActivity.class, click(dialog, DialogInterface.BUTTON_POSITIVE, activity));

            activity.getPreferencesEditor().putBoolean("isAgreed", true).commit();
            assertOpens(LoginActivity.class, click(push(actions[i], 0), DialogInterface.BUTTON_POSITIVE, activity));

            activity.getPreferencesEditor().putBoolean("login", true).commit();
            Intent started = click(push(actions[i], 0), DialogInterface.BUTTON_POSITIVE, activity);
            assertOpens(MessageNotifiActionActivity.class, started);
            // The message extra is true for notice pushes and false for activity pushes. The
            // default is the opposite value, so a missing extra fails the check.
            assertEquals(i == 0, started.getBooleanExtra("message", i != 0));
            // Clearing the preferences makes the next action start again from the not-agreed
            // state.
            activity.getPreferencesEditor().clear().commit();
        }
    }

    @Test
    public void acceptAndArrivePushesOpenTheRunningOrder() {
        for (String action : new String[]{BaseActivity.ORDER_ACCEPT, BaseActivity.ORDER_ARRIVE}) {
            BaseActivity activity = open(BaseActivity.class);
            AlertDialog first = push(action, 5);
            AlertDialog second = push(action, 6);
            // A second push of the same kind replaces the first dialog, which is then no longer
            // showing.
            assertFalse(first.isShowing());
            // From a plain screen the button opens OrderDetailRunning for the latest order, 6, and
            // keeps the current screen open.
            assertOpensOrder(OrderDetailRunning.class, 6, click(second, DialogInterface.BUTTON_POSITIVE, activity));
            assertFalse(activity.isFinishing());

            OrderDetailRunning running = open(OrderDetailRunning.class);
            assertOpensOrder(OrderDetailRunning.class, 7, click(push(action, 7), DialogInterface.BUTTON_POSITIVE, running));
            // From an OrderDetailRunning screen the button opens a new one for order 7 and
            // finishes the old one.
            assertTrue(running.isFinishing());
        }
    }

    @Test
    public void confirmPushOpensPaymentAndClosesTheRunningOrder() {
        BaseActivity activity = open(BaseActivity.class);
        AlertDialog dialog = push(BaseActivity.ORDER_CONFIRM, 8);
        // Confirm dialogs cannot be cancelled by back or an outside touch.
        assertFalse(shadowOf(dialog).isCancelable());
        assertOpensOrder(PostPaid.class, 8, click(dialog, DialogInterface.BUTTON_POSITIVE, activity));
        assertFalse(activity.isFinishing());

        PostPaid paying = open(PostPaid.class);
        // On PostPaid itself the positive button starts nothing.
        assertNull(click(push(BaseActivity.ORDER_CONFIRM, 8), DialogInterface.BUTTON_POSITIVE, paying));

        OrderDetailRunning running = open(OrderDetailRunning.class);
        assertOpens(PostPaid.class, click(push(BaseActivity.ORDER_CONFIRM, 8), DialogInterface.BUTTON_POSITIVE, running));
        // From OrderDetailRunning the button opens PostPaid and finishes the running-order screen.
        assertTrue(running.isFinishing());

        running = open(OrderDetailRunning.class);
        // The negative button starts nothing, yet still finishes an OrderDetailRunning screen,
        // while a plain screen stays open.
        assertNull(click(push(BaseActivity.ORDER_CONFIRM, 8), DialogInterface.BUTTON_NEGATIVE, running));
        assertTrue(running.isFinishing());
        activity = open(BaseActivity.class);
        click(push(BaseActivity.ORDER_CONFIRM, 8), DialogInterface.BUTTON_NEGATIVE, activity);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelPushOpensOrRefreshesTheOrderList() {
        BaseActivity activity = open(BaseActivity.class);
        AlertDialog dialog = push(BaseActivity.ORDER_CANCEL, 9);
        assertFalse(shadowOf(dialog).isCancelable());
        Intent started = click(dialog, DialogInterface.BUTTON_POSITIVE, activity);
        assertOpens(MyOrderActivity.class, started);
        // The order list opens with the push's serviceType.
        assertEquals("daijia", started.getStringExtra("serviceType"));

        MyOrderActivity orders = open(MyOrderActivity.class);
        // On MyOrderActivity nothing new is started. Instead a different MyOrderActivity instance
        // replaces it on top of AppManager's stack.
        assertNull(click(push(BaseActivity.ORDER_CANCEL, 9), DialogInterface.BUTTON_POSITIVE, orders));
        assertNotSame(orders, AppManager.getAppManager().currentActivity());
        assertTrue(AppManager.getAppManager().currentActivity() instanceof MyOrderActivity);

        OrderDetailRunning running = open(OrderDetailRunning.class);
        assertOpens(MyOrderActivity.class, click(push(BaseActivity.ORDER_CANCEL, 9), DialogInterface.BUTTON_POSITIVE, running));
        // From OrderDetailRunning the button opens the order list and finishes the running-order
        // screen.
        assertTrue(running.isFinishing());
    }
}
