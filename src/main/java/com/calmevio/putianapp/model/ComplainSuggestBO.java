/*
 * A serializable complaint or suggestion entry with an id, title, content text and a boolean flag;
 * TAG holds the class name.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;

public class ComplainSuggestBO implements Serializable {

    private static final long serialVersionUID = -8109656196242466258L;
    public static String TAG = ComplainSuggestBO.class.getName();

    public int suggest_hot_id;
    public String content; // 内容
    public String title;
    public boolean flag;
}
