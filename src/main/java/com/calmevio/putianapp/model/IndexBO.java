/*
 * Carries a message list and a picture list; the fields are public and also have accessors, so
 * both paths reach the same list objects.
 */
package com.calmevio.putianapp.model;

import java.util.List;

public class IndexBO {
    public List<IndexMessageBO> message_list;
    public List<IndexPicListBO> pictures_list;


    public List<IndexMessageBO> getMessage_list() {
        return message_list;
    }

    public void setMessage_list(List<IndexMessageBO> message_list) {
        this.message_list = message_list;
    }

    public List<IndexPicListBO> getPictures_list() {
        return pictures_list;
    }

    public void setPictures_list(List<IndexPicListBO> pictures_list) {
        this.pictures_list = pictures_list;
    }
}
