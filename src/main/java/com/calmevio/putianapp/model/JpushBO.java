/*
 * Holds three public int fields, type, relation_id and is_union, each starting at 0.
 */
package com.calmevio.putianapp.model;

public class JpushBO extends BaseBO {
    private static final long serialVersionUID = -4169925783030905054L;

    public int type = 0;
    public int relation_id = 0;
    public int is_union = 0;

}
