// Stand-in for the list library's obfuscated base adapter "b" (not served): keeps the context (m), the
// loader and the items; getView builds each row through b(position, convertView, parent).
package com.c.a.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class b extends BaseAdapter {
	protected Context m;
	protected d n;
	protected List<?> o;

	public b(Context context, d loader, List<?> items) {
		this.m = context;
		this.n = loader;
		this.o = items;
	}

	@Override
	public int getCount() {
		return o == null ? 0 : o.size();
	}

	@Override
	public Object getItem(int position) {
		return o.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return b(position, convertView, parent);
	}

	protected abstract View b(int position, View convertView, ViewGroup parent);
}
