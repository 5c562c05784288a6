/*
 * Holds the product details found by scanning a barcode, including name, specs, price, summary,
 * photo and book publisher and author.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;

/**
 * 类描述: 扫码查找产品 实体
 */
public class ScanProductBO implements Serializable {

    private static final long serialVersionUID = -5355142272609376291L;
    public static String TAG = ScanProductBO.class.getName();

    /**
     * A static key string, not an instance field. Being non-final, it can be reassigned. Its value
     * equals the name of the barcode field.
     */
    public static String BARCODE = "barcode";
    public int id;
    public String name;                //产品信息显示名称
    public String barcode;           //产品条形码
    public String standard;         //产品规格
    /**
     * Held as a string, so arithmetic on the price needs parsing first.
     */
    public String price;                //产品价格
    public String instroduction;    //产品简介
    public String photo;
    public String publisher;            //出版社名称
    public String author;           // 作者姓名
}
