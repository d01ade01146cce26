/*
 * Adds nothing to BaseActivity; it is a distinct screen class that intents can target.
 */
package com.taltanix.daijia.consumer.snltzcclient.view;

public class AgreementActivity extends BaseActivity {
}
