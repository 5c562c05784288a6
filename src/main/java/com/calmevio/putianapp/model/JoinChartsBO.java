/*
 * Has the same three fields and accessors as JoinActivityBO but is a separate class: order number,
 * float amount and notify address.
 */
package com.calmevio.putianapp.model;

public class JoinChartsBO extends BaseBO {

    private String order_sn; //订单编号
    /**
     * The float amount here is declared separately, so a change to how amounts are held does not
     * carry over to JoinActivityBO.
     */
    private float order_amount; //订单金额
    private String notify_url;//支付宝完成后的通知地址。


    public void setOrderSn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getOrderSn() {
        return order_sn;
    }

    public void setOrderAmount(float order_amount) {
        this.order_amount = order_amount;
    }

    public float getOrderAmount() {
        return order_amount;

    }

    public void setNotifyUrl(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getNotifyUrl() {
        return notify_url;

    }
}
