/*
 * Serializable announcement record with public fields for ids, a module number, link and image
 * URLs, text, store name and store position, the position kept as strings.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;

public class AnnouncementBO extends BaseBO implements Serializable {

    private static final long serialVersionUID = 7771200451170972227L;

    public int relation_id;
    public int pop_id;
    public int is_had_discount;
    public int is_had_good;
    public int module;
    public int pop_num;
    public String url;
    public String link_title;
    public String store_name;
    public String pop_img;
    public String pop_text;
    public String share_text;

    public String store_lat;

    public String store_lng;
}
