/*
 * Generic base over CommonAdapter that passes the context, the item layout id and the data list
 * straight through.
 */
package com.calmevio.putianapp.basenew;

import android.content.Context;

import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends CommonAdapter<T> {

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> datas) {
        super(context, layoutId, datas);
    }
}
