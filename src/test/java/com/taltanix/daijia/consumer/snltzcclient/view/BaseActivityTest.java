/*
 * Drives BaseActivity through Robolectric to pin down the shared screen behaviour its subclasses
 * rely on. start builds the activity from the app's launch intent and runs it to the resumed
 * state. The tests cover launcher wiring and the Application singleton, AppManager registration,
 * and notice dialogs only while resumed. They also cover closing, crash-handler chaining, the
 * loading dialog and toast, the snackbar, the translucent status bar, and each branch of the
 * permission check.
 */
package com.taltanix.daijia.consumer.snltzcclient.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltanix.daijia.consumer.snltzcclient.R;
import com.taltanix.daijia.consumer.snltzcclient.adapter.AppManager;
import com.taltanix.daijia.consumer.snltzcclient.app.App;
import com.taltanix.daijia.consumer.snltzcclient.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * The tests expect Robolectric's application object to be the app's own Application subclass.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    private BaseActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, resume and visible, so the returned activity is in the
        // foreground.
        return Robolectric.buildActivity(BaseActivity.class, launch).setup().get();
    }

    @Test
    public void launcherStartsBaseActivity() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(BaseActivity.class.getName(), launch.getComponent().getClassName());
        assertFalse(start().isFinishing());
        assertTrue(app instanceof Application);
        // Application.onCreate stored this same object, so getContext returns it.
        assertSame(app, Application.getContext());
    }

    @Test
    public void screenLife() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).create();
        BaseActivity activity = controller.get();
        // After create alone the activity is already on top of AppManager's stack.
        assertSame(activity, AppManager.getAppManager().currentActivity());
        assertSame(app, activity.mApp);

        controller.start().resume();
        // While resumed, a notice broadcast produces a dialog once the main looper runs the
        // receiver.
        app.sendBroadcast(new Intent(BaseActivity.NEW_NOTICE_ARRIVED).putExtra("title", "通知"));
        ShadowLooper.idleMainLooper();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        shown.dismiss();

        // After pause and stop a new notice must not open another dialog; the latest dialog is
        // still the dismissed one.
        controller.pause().stop();
        app.sendBroadcast(new Intent(BaseActivity.NEW_NOTICE_ARRIVED));
        ShadowLooper.idleMainLooper();
        assertSame(shown, ShadowDialog.getLatestDialog());

        controller.destroy();
        // Destroying the activity takes it off AppManager's stack, so it is no longer reported as
        // current.
        assertNotSame(activity, AppManager.getAppManager().currentActivity());
    }

    @Test
    public void finishActivityAndBackActionClose() {
        BaseActivity activity = start();
        activity.finishActivity();
        assertTrue(activity.isFinishing());
        activity = start();
        // backAction accepts a null view and still finishes the screen.
        activity.backAction(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void crashIsLoggedOnceAndHandedOn() {
        // The real default handler is saved so the finally block restores it; later tests would
        // otherwise inherit the recording stub.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handedOn.add(ex);
            }
        });
        try {
            // Two starts build two CrashHandlers. The second must chain to the stub rather than to
            // the first, so one crash gives exactly one log entry and one hand-off.
            start();
            start();
            RuntimeException crash = new RuntimeException("boom");
            // Calls the installed default directly instead of crashing a thread, so the checks run
            // synchronously.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(1, ShadowLog.getLogsForTag("CrashHandler").size());
            assertSame(crash, ShadowLog.getLogsForTag("CrashHandler").get(0).throwable);
            assertEquals(1, handedOn.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void loadingAndMessage() {
        BaseActivity activity = start();
        activity.showLoading(activity);
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        // The HUD's window must contain the please_wait string resource as its message.
        assertTrue(viewWithText(hud.getWindow().getDecorView(), activity.getString(R.string.please_wait)));
        activity.hideLoading(activity);
        assertFalse(hud.isShowing());

        activity.showMessage(activity, "已下单");
        assertEquals("已下单", ShadowToast.getTextOfLatestToast());
    }

    private static boolean viewWithText(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Fills found with each descendant view whose text contains the string, ignoring case.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void snackBarShowsAndHidesOnClick() {
        BaseActivity activity = start();
        activity.snackBarShow("司机已接单");
        ShadowLooper.idleMainLooper();
        // These ids come from the snackbar library's own layout, added to the activity after a
        // looper turn.
        TextView text = activity.findViewById(com.github.mrengineer13.snackbar.R.id.snackMessage);
        assertEquals("司机已接单", text.getText().toString());
        View container = activity.findViewById(com.github.mrengineer13.snackbar.R.id.snackContainer);
        assertEquals(View.VISIBLE, container.getVisibility());

        // onMessageClick starts the hide animation, and the container becomes GONE only when that
        // animation ends.
        activity.onMessageClick(null);
        //隐藏动画由绘制推进：这里直接跑完它
        Animation hiding = container.getAnimation();
        // The first call fixes the start time at 0. The second, at 10000 ms, is past the
        // animation's duration, so the animation ends and its end listener can set GONE.
        hiding.getTransformation(0, new Transformation());
        hiding.getTransformation(10000, new Transformation());
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void stateBarIsTranslucent() {
        BaseActivity activity = start();
        FrameLayout content = new FrameLayout(activity);
        // A content view is set first because setStateBar is expected to mark it as fitting system
        // windows.
        activity.setContentView(content);
        activity.setStateBar();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        assertTrue(content.getFitsSystemWindows());
    }

    @Test
    public void checkPermissionBranches() {
        // Covers four branches in order. An already granted permission calls perAccept at once
        // with no request. A first denial requests directly and stores a flag. A later denial
        // shows a snackbar whose action opens this app's settings page. A pending rationale shows
        // a snackbar whose action requests with the new code.
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Counter in an array so the anonymous callback can increment it.
        final int[] accepted = {0};
        BaseActivity.PermissionCallback callback = new BaseActivity.PermissionCallback() {
            @Override
            public void perAccept() {
                accepted[0]++;
            }
        };
        BaseActivity activity = start();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ShadowActivity shadow = shadowOf(activity);

        shadowOf(app).grantPermissions(permissions);
        activity.myCheckPermission(permissions, "需要定位", "请开启定位", 7, root, callback);
        assertEquals(1, accepted[0]);
        // A granted permission is not requested again.
        assertNull(shadow.getLastRequestedPermission());

        //第一次：直接申请并记住
        shadowOf(app).denyPermissions(permissions);
        activity.myCheckPermission(permissions, "需要定位", "请开启定位", 7, root, callback);
        assertEquals(7, shadow.getLastRequestedPermission().requestCode);
        // The flag key joins the prefix notFirstLocPer with the request code, here 7.
        assertTrue(App.me().getSharedPreferences().getBoolean("notFirstLocPer7", false));

        //之后：提示并打开应用详情
        activity.myCheckPermission(permissions, "需要定位", "请开启定位", 7, root, callback);
        clickSnackbarAction(activity, "请开启定位");
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this package through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        //被拒绝过：提示后再申请
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
        activity.myCheckPermission(permissions, "需要定位", "请开启定位", 8, root, callback);
        clickSnackbarAction(activity, "需要定位");
        assertEquals(8, shadow.getLastRequestedPermission().requestCode);
        assertEquals(permissions[0], shadow.getLastRequestedPermission().requestedPermissions[0]);
        // No branch after the granted one called perAccept, so the count stays at 1.
        assertEquals(1, accepted[0]);
    }

    private static void clickSnackbarAction(BaseActivity activity, String text) {
        ShadowLooper.idleMainLooper();
        // Reads the design-library Snackbar's message and action views by id. The one-second idle
        // after the click runs work the click posted with a delay.
        TextView message = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(text, message.getText().toString());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
