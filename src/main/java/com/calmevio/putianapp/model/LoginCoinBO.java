/*
 * Pairs a day count with a discountCoin amount as two ints, both zero until set, read and written
 * through plain accessors.
 */
package com.calmevio.putianapp.model;

/**
 * 连续登入
 */
public class LoginCoinBO  extends BaseBO{
    private static final long serialVersionUID = 1L;

    private int day;

    private int discountCoin;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getDiscountCoin() {
        return discountCoin;
    }

    public void setDiscountCoin(int discountCoin) {
        this.discountCoin = discountCoin;
    }
}
