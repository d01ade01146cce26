/*
 * Base activity that the app's screens extend: it keeps the screen in the AppManager stack, offers
 * a loading HUD, snackbars, a private preferences file and a runtime-permission helper, and reacts
 * to six app broadcasts. The six broadcast receivers are created and registered in onStart and
 * unregistered in onStop, so only started screens react to them. Each receiver shows an
 * AlertDialog built from the intent's "title" and "message" extras. Confirming the dialog sends
 * the user to the agreement, login, message, running-order, post-paid or order-list screen, chosen
 * from preference flags and the current top activity name. Accept, arrive and confirm dialogs
 * first dismiss the last dialog stored in alertDialog, which only accept and arrive dialogs fill.
 */
package com.taltanix.daijia.consumer.snltzcclient.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.taltanix.daijia.consumer.snltzcclient.R;
import com.taltanix.daijia.consumer.snltzcclient.adapter.AppManager;
import com.taltanix.daijia.consumer.snltzcclient.app.Api;
import com.taltanix.daijia.consumer.snltzcclient.app.App;
import com.taltanix.daijia.consumer.snltzcclient.app.Application;
import com.taltanix.daijia.consumer.snltzcclient.data.ShenBuOrder;
import com.github.mrengineer13.snackbar.SnackBar;
import com.taltanix.daijia.consumer.snltzcclient.utils.CrashHandler;
import com.taltanix.daijia.consumer.snltzcclient.utils.ToastUtil;
import com.taltanix.daijia.consumer.snltzcclient.utils.Utils;
import com.taltanix.daijia.consumer.snltzcclient.viewInterface.BaseViewInterface;
import com.taltanix.daijia.consumer.snltzcclient.widget.ProgressHUD;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Implements BaseViewInterface so callers holding that interface can drive the loading HUD, toasts
 * and finishing. It is its own SnackBar click listener, so tapping a snackbar shown by
 * snackBarShow dismisses it through onMessageClick.
 */
public class BaseActivity extends FragmentActivity implements BaseViewInterface, SnackBar.OnMessageClickListener {

    /**
     * Six broadcast actions, each matched by exactly one receiver registered in onStart; a sender
     * must use these exact strings and hold BROADCAST_PERMISSION, or the intent is not delivered
     * here.
     */
    public static final String NEW_NOTICE_ARRIVED = "com.taltanix.daijia.consumer.snltzcclient.view.activity.NEW_NOTICE_ARRIVED";
    public static final String NEW_ACTIVITY_ARRIVED = "com.taltanix.daijia.consumer.snltzcclient.view.activity.NEW_ACTIVITY_ARRIVED";
    public static final String ORDER_ACCEPT = "com.taltanix.daijia.consumer.snltzcclient.view.activity.ORDER_ACCEPT";
    public static final String ORDER_ARRIVE = "com.taltanix.daijia.consumer.snltzcclient.view.activity.ORDER_ARRIVE";
    public static final String ORDER_CONFIRM = "com.taltanix.daijia.consumer.snltzcclient.view.activity.ORDER_CONFIRM";
    public static final String ORDER_CANCEL = "com.taltanix.daijia.consumer.snltzcclient.view.activity.ORDER_CANCEL";
    //只收本应用（同签名）发出的广播
    public static final String BROADCAST_PERMISSION = "com.taltanix.daijia.consumer.snltzcclient.permission.BROADCAST";
    /**
     * The receiver fields are replaced in every onStart and passed to unregisterReceiver in
     * onStop, so onStop relies on onStart having run first; unregistering a receiver that was
     * never registered throws IllegalArgumentException.
     */
    protected NewNoticeBroadcastReceiver newNoticeReceiver;
    protected NewActivityBroadcastReceiver newActivityReceiver;
    protected OrderAcceptBroadcastReceiver orderAcceptReceiver;
    protected OrderArriveBroadcastReceiver orderArriveReceiver;
    protected OrderConfirmBroadcastReceiver orderConfirmBroadcastReceiver;
    protected OrderCancelBroadcastReceiver orderCancelBroadcastReceiver;
    /**
     * Keeps the most recent snackbar from snackBarShow so onMessageClick can clear and hide it;
     * earlier snackbars are no longer referenced.
     */
    SnackBar snackBar;
    String message = "";
    /**
     * Last accept or arrive dialog; the next accept, arrive or confirm broadcast dismisses it
     * before showing its own, so those order dialogs do not stack.
     */
    AlertDialog alertDialog;
    /**
     * Progress HUD created by showLoading; hideLoading dismisses only this one, so a second
     * showLoading before hideLoading leaves the first HUD without a reference.
     */
    ProgressHUD dialog;
    /**
     * Set in onCreate by casting Application.getContext(), so it is usable by subclasses only
     * after super.onCreate has run.
     */
    protected Application mApp;
    /**
     * Filled only by the success callback in findOne, with its type overwritten by the caller's
     * type.
     */
    private ShenBuOrder mOrder;

    /**
     * Builds and shows a new snackbar on each call with this activity as click listener, the
     * default style and background colour, and a duration of 2000 passed as a short.
     */
    public void snackBarShow(String message) {

        snackBar = new SnackBar.Builder(this)
                .withOnClickListener(this)
                .withMessage(message)
                .withStyle(SnackBar.Style.DEFAULT)
                .withBackgroundColorId(R.color.sb__snack_bkgnd)
                .withDuration((short) 2000)
                .show();
    }


    /**
     * Makes the status bar translucent on API 21 and above and then marks the layout root as
     * fitting system windows so its content is padded below the bar. Call it after setContentView:
     * before that the content frame has no child, getChildAt(0) is null and only the translucency
     * flag is applied.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStateBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置透明栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //调整根布局
            ViewGroup mContentView = findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);

            if (mChildView != null) {
                // Without this, content drawn under the translucent status bar would sit
                // underneath it.
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // Paired with removeActivity in onDestroy; a subclass that skips super.onCreate or
        // super.onDestroy leaves the stack out of step.
        AppManager.getAppManager().addActivity(this); //加入Act栈管理

        mApp = (Application) Application.getContext();

        new CrashHandler(mApp);
    }

    @Override
    protected void onStart() {
        // Every receiver is registered with BROADCAST_PERMISSION as the required sender permission
        // and a null scheduler, so onReceive runs on the main thread and may touch the UI and
        // build dialogs directly.
        super.onStart();
        //派遣通知
        newNoticeReceiver = new NewNoticeBroadcastReceiver();
        IntentFilter newNoticeFilter = new IntentFilter(NEW_NOTICE_ARRIVED);
        registerReceiver(newNoticeReceiver, newNoticeFilter, BROADCAST_PERMISSION, null);
        //服务通知

        newActivityReceiver = new BaseActivity.NewActivityBroadcastReceiver();
        IntentFilter newActivityFilter = new IntentFilter(NEW_ACTIVITY_ARRIVED);
        registerReceiver(newActivityReceiver, newActivityFilter, BROADCAST_PERMISSION, null);

        //订单确认通知
        orderAcceptReceiver = new OrderAcceptBroadcastReceiver();
        IntentFilter orderAcceptFilter = new IntentFilter(ORDER_ACCEPT);
        registerReceiver(orderAcceptReceiver, orderAcceptFilter, BROADCAST_PERMISSION, null);

        //到位通知
        orderArriveReceiver = new OrderArriveBroadcastReceiver();
        IntentFilter orderArriveFilter = new IntentFilter(ORDER_ARRIVE);
        registerReceiver(orderArriveReceiver, orderArriveFilter, BROADCAST_PERMISSION, null);
        //司机确认付款以后，自动弹出结束订单页面
        orderConfirmBroadcastReceiver = new OrderConfirmBroadcastReceiver();
        IntentFilter orderConfirmFilter = new IntentFilter(ORDER_CONFIRM);
        registerReceiver(orderConfirmBroadcastReceiver, orderConfirmFilter, BROADCAST_PERMISSION, null);
        //司机取消订单
        orderCancelBroadcastReceiver = new OrderCancelBroadcastReceiver();
        IntentFilter orderCancelFilter = new IntentFilter(ORDER_CANCEL);
        registerReceiver(orderCancelBroadcastReceiver, orderCancelFilter, BROADCAST_PERMISSION, null);
    }

    /**
     * Maps an order type to its lookup endpoint: 0, 1 and 3 use a findOne path and 2 uses
     * findByOrderId. Any other type makes no request and leaves the loading HUD hidden.
     */
    private void findOnOrder(long orderID, int type) {
        if (type == 0) {
            findOne("http://wx.service.example/api/daijia/findOne?", orderID, type);
        } else if (type == 1) {
            findOne("http://wx.service.example/api/zhuanche/findOne?", orderID, type);
        } else if (type == 2) {
            findOne("http://wx.service.example/api/freight/findByOrderId?", orderID, type);
        } else if (type == 3) {
            findOne("http://wx.service.example/api/errand/v2/orders/findOne?", orderID, type);
        }
    }


    /**
     * Shows the loading HUD, then asks Api for the order at urlHost with orderId. On success Gson
     * maps the returned JSON into a ShenBuOrder and stores it in mOrder.
     */
    private void findOne(String urlHost, long orderId, final int type) {
        showLoading(BaseActivity.this);
        Api.getInstance().findOne(urlHost, orderId, new Api.ApiCallbackJson1() {
            @Override
            public void doSuccess(JsonElement data) {
                Gson gson = new Gson();

                mOrder = gson.fromJson(data, ShenBuOrder.class);

                // The type passed in, 0 to 3 from findOnOrder, replaces whatever type the JSON
                // carried, so mOrder records which endpoint it came from.
                mOrder.setType(type);
            }

            @Override
            public void doError(String message) {

                // doError and connErr each build a Message with what 15 and the error text as obj;
                // connErr uses the localized connection-error string.
                Message msg = new Message();
                msg.what = 15;
                msg.obj = message;

            }

            @Override
            public void connErr() {
                Message msg = new Message();
                msg.what = 15;
                msg.obj = BaseActivity.this.getResources().getString(R.string.conn_error);

            }
        });
    }


    /**
     * Private preferences file "em"; the notice receivers read its "login" and "isAgreed" flags,
     * both read as false when absent, to pick a target screen.
     */
    public SharedPreferences getMyPreferences() {
        return this.getSharedPreferences("em", MODE_PRIVATE);
    }

    /**
     * Returns a new editor on each call and does not commit it; the caller must call apply or
     * commit, which is why the lint warning is suppressed.
     */
    @SuppressLint("CommitPrefEdits")
    public SharedPreferences.Editor getPreferencesEditor() {
        return getMyPreferences().edit();
    }


    @Override
    public void showLoading(Context context) {
        // Skipped while finishing, because showing a dialog on a window that is being torn down
        // can fail with a bad-token error.
        if (!this.isFinishing()) {
            // Not cancelable by the user; stays up until hideLoading is called.
            dialog = ProgressHUD.show(context, getResources().getString(R.string.please_wait), false, true, null);
        }

    }

    @Override
    public void hideLoading(Context context) {
        // Safe to call with no HUD or one already dismissed; the context argument is not used.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    @Override
    public void showMessage(Context context, String msg) {
        ToastUtil.showMessage(context, msg);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    //Snackbar需要添加的方法
    @Override
    public void onMessageClick(Parcelable token) {
        // Clears the snackbar's queued messages before hiding it so no queued one appears after
        // the tap.
        if (snackBar != null) {
            snackBar.clear();
            snackBar.hide();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors the six registrations in onStart; while stopped, this screen shows no dialog for
        // these broadcasts.
        unregisterReceiver(newNoticeReceiver);
        unregisterReceiver(newActivityReceiver);
        unregisterReceiver(orderAcceptReceiver);
        unregisterReceiver(orderArriveReceiver);
        unregisterReceiver(orderConfirmBroadcastReceiver);
        unregisterReceiver(orderCancelBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        // Removed from the stack before super.onDestroy so the stack never lists an activity whose
        // teardown has begun.
        AppManager.getAppManager().removeActivity(this);   //退出Act栈管理
        super.onDestroy();
    }


    /**
     * 通用的返回按钮事件 :
     * 加了一个实例方法 backAction()
     * layout 布局文件中，引用 onClick = "backAction"
     */
    public void backAction(View view) {
        // The clicked view is ignored; any view bound with onClick="backAction" just finishes this
        // screen.
        finish();
    }

    /**
     * 动态获取权限
     *
     * @param permissions    权限
     * @param shouldShowStr  shouldShowRequestPermissionRationale判断时候的显示字符串
     * @param refuseStr      refuse权限时的提示
     * @param requestCode    请求码
     * @param rootView       当前页面的根布局
     * @param permissionCallback
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void myCheckPermission(final String[] permissions,
                                     String shouldShowStr, String refuseStr,
                                     final int requestCode, View rootView, PermissionCallback permissionCallback) {
        // One pass checks every permission; canNext stays true only if all are granted. With three
        // permissions and one denied it ends false, and an empty array leaves it true, so the
        // callback runs at once.
        int[] permissionInt = new int[permissions.length];
        boolean canNext = true;
        for (int i = 0; i < permissions.length; i++) {
            permissionInt[i] = ContextCompat.checkSelfPermission(this,
                    permissions[i]);
            // Since == binds tighter than &, this reads canNext & (state == granted), and the
            // non-short-circuit & still calls checkSelfPermission for every entry.
            canNext = canNext & permissionInt[i] == PackageManager.PERMISSION_GRANTED;

        }

        if (canNext) {
            // perAccept runs only here, when everything is already granted; a grant obtained from
            // a request below does not call it from this method.
            permissionCallback.perAccept();
        } else {
            // Only the first permission decides whether a rationale is due, even when other
            // entries are the denied ones.
            boolean shouldShow = shouldShowRequestPermissionRationale(permissions[0]);
            Log.e("shouldShow", "" + shouldShow);
            if (shouldShow) { //当禁止之后，再次请求时就为true
                Snackbar.make(rootView, shouldShowStr, Snackbar.LENGTH_LONG)
                        .setAction(R.string.ensure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(BaseActivity.this, permissions, requestCode);
                            }
                        }).show();
            } else {
                // Here the rationale is false, meaning either never asked before or denied with
                // "don't ask again". A flag in App's preferences, not in "em", separates the two;
                // for requestCode 100 the key is "notFirstLocPer100".
                SharedPreferences preferences = App.me().getSharedPreferences();
                SharedPreferences.Editor editor = preferences.edit();
                boolean notFirstShow = preferences.getBoolean("notFirstLocPer"+requestCode, false);

                // The flag is set, so a request was made before and the system now hides the
                // rationale; asking again would show nothing, so the snackbar offers the app's
                // settings page.
                if (notFirstShow) {
                    //第一次之后,即:禁止之后再次申请时show false,直接跳转到权限申请页面
                    Snackbar.make(rootView, refuseStr, Snackbar.LENGTH_LONG)
                            .setAction(R.string.ensure, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PackageManager packageManager = getPackageManager();
                                    String packageName = "";
                                    try {
                                        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                                        packageName =  packageInfo.packageName;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    // The settings screen opens the details page of the package
                                    // named after "package:", here this app's own package.
                                    Uri packageURI = Uri.parse("package:"+packageName);
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    startActivity(intent);
                                }
                            }).show();

                } else {
                    //直接申请权限
                    requestPermissions( permissions, requestCode);
                    // Setting the flag right after the first request sends the next call with
                    // rationale false to the settings snackbar instead of a request the system
                    // would ignore.
                    editor.putBoolean("notFirstLocPer"+requestCode, true);
                    editor.apply();

                }
            }
        }
    }
    //回调
    public interface PermissionCallback {
        /**
         * Called by myCheckPermission when all requested permissions are already granted.
         */
        void perAccept();
    }




    /**
     * On confirm it routes by the "em" flags: not agreed goes to AgreementActivity; agreed but not
     * logged in goes to LoginActivity; agreed and logged in opens MessageNotifiActionActivity with
     * "message" true. The dialog is not stored in alertDialog, so several notices can stack.
     */
    class NewNoticeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    if (isAgreed) {
                        if(isLogin) {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                            intent.putExtra("message", true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(BaseActivity.this,AgreementActivity.class);
                        startActivity(intent);
                    }
                }
            }).show();

        }
    }

    /**
     * Same routing as the notice receiver, except MessageNotifiActionActivity gets "message"
     * false, which is how that screen tells the two kinds of broadcast apart.
     */
    class NewActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    if (isAgreed) {
                        if(isLogin) {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                            intent.putExtra("message", false);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(BaseActivity.this,AgreementActivity.class);
                        startActivity(intent);
                    }
                }
            }).show();

        }
    }


    /**
     * Shows the accept dialog and on confirm opens OrderDetailRunning with the broadcast's order
     * id and type, which default to 0 when the extras are missing. The top activity name is
     * compared with the full OrderDetailRunning class name.
     */
    class OrderAcceptBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);

            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentActivityName = Utils.getCurrentActivityName(context);
                    //如果在订单页面 则在订单页面刷新数据
                    if (!currentActivityName.equals("com.taltanix.daijia.consumer.snltzcclient.view.OrderDetailRunning")) {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        // When the running-order screen is on top, finish() closes the activity
                        // owning this receiver and a fresh OrderDetailRunning starts with the new
                        // extras.
                        finish();
                        startActivity(intent);
                    }
                }
            });
            // Stored so the next accept, arrive or confirm broadcast can dismiss this dialog
            // first.
            alertDialog = builder.show();

        }
    }


    /**
     * Arrive flow, identical to accept: dismiss the tracked dialog, show the new one, and on
     * confirm open OrderDetailRunning, finishing this activity first when that screen is already
     * on top.
     */
    class OrderArriveBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentActivityName = Utils.getCurrentActivityName(context);
                    if (!currentActivityName.equals("com.taltanix.daijia.consumer.snltzcclient.view.OrderDetailRunning")) {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        finish();
                        startActivity(intent);
                    }
                }
            });
            alertDialog = builder.show();
        }
    }


    /**
     * Payment-confirm dialog that back cannot dismiss. Confirm opens PostPaid with order id and
     * type unless PostPaid is already on top. Both buttons finish this activity when
     * OrderDetailRunning is on top, so the running screen does not remain under the payment
     * screen.
     */
    class OrderConfirmBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }

            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final long orderId = intent.getLongExtra("orderId", 0);
            final int orderType = intent.getIntExtra("orderType", 0);
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentActivityName = Utils.getCurrentActivityName(context);
                    if (!currentActivityName.equals("com.taltanix.daijia.consumer.snltzcclient.view.PostPaid")) {
                        Intent intent = new Intent(context, PostPaid.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", orderType);
                        startActivity(intent);
                    }
                    if (currentActivityName.equals("com.taltanix.daijia.consumer.snltzcclient.view.OrderDetailRunning")) {
                        finish();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    String currentActivityName = Utils.getCurrentActivityName(context);
                    if (currentActivityName.equals("com.taltanix.daijia.consumer.snltzcclient.view.OrderDetailRunning")) {
                        finish();
                    }
                }
            });
            // Unlike accept and arrive, the shown dialog is not stored in alertDialog, so a later
            // order broadcast leaves it on screen.
            builder.show();
        }
    }


    /**
     * Order-cancel dialog that back cannot dismiss; cancel just closes it. Confirm passes the
     * broadcast's "serviceType" to a new MyOrderActivity, or refreshes in place when this activity
     * already is one. It then finishes this activity if OrderDetailRunning is on top.
     */
    class OrderCancelBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final String serviceType = intent.getStringExtra("serviceType");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentActivityName = Utils.getCurrentActivityName(context);
                    // Decided by this activity's own class, not by the top activity name used by
                    // the other receivers.
                    if (!(BaseActivity.this instanceof MyOrderActivity)) {
                        Intent intent = new Intent(context, MyOrderActivity.class);
                        intent.putExtra("serviceType", serviceType);
                        startActivity(intent);
                    } else {
                        MyOrderActivity myOrderActivity = (MyOrderActivity) BaseActivity.this;
                        myOrderActivity.onRefresh();
                    }
                    if (currentActivityName.equals("com.taltanix.daijia.consumer.snltzcclient.view.OrderDetailRunning")) {
                        finish();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();

        }
    }


}
