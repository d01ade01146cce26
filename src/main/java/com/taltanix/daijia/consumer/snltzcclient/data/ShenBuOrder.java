/*
 * Holds an order's integer type, filled by Gson from JSON by field name.
 */
package com.taltanix.daijia.consumer.snltzcclient.data;

/**
 * 服务器返回的订单
 */
public class ShenBuOrder {

    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
