/*
 * A BaseActivity whose onRefresh rebuilds the screen by recreating the activity instance.
 */
package com.taltanix.daijia.consumer.snltzcclient.view;

public class MyOrderActivity extends BaseActivity {

    //重新加载页面
    public void onRefresh() {
        recreate();
    }
}
