/*
 * An EditText that reports two extra events to optional listeners: every selection change, and a
 * back-key release seen before the input method handles it, at which point the field also drops
 * focus.
 */
package com.calmevio.putianapp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 自定义扩展editText
 */

public class WPEditText extends EditText {

    private OnEditTextImeBackListener imeBackListener;
    private OnSelectionChangedListener selectionListener;

    public WPEditText(Context context) {
        super(context);
    }

    public WPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WPEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Only the listener is called; the new selection bounds are not passed on.
        if (selectionListener != null) {
            selectionListener.onSelectionMoved();
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Acting only on ACTION_UP means one back press triggers the callback once, after
        // clearFocus, with the text as it stands then.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            this.clearFocus();
            if (imeBackListener != null) {
                imeBackListener.onImeBack(this, this.getText().toString());
            }
        }
        // The default handling still receives every key, including this back release.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(OnEditTextImeBackListener listener) {
        imeBackListener = listener;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        selectionListener = listener;
    }

    public interface OnSelectionChangedListener {
        void onSelectionMoved();
    }

    public interface OnEditTextImeBackListener {

        void onImeBack(WPEditText ctrl, String text);
    }

}
