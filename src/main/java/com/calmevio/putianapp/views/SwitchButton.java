/*
 * Adds nothing to the platform Switch; both constructors pass straight through, so all behaviour
 * comes from Switch.
 */
package com.calmevio.putianapp.views;

import android.content.Context;
import android.util.AttributeSet;

/** An on/off switch (CompoundButton: isChecked, setChecked, OnCheckedChangeListener). */
public class SwitchButton extends android.widget.Switch {

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
