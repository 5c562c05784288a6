/*
 * A full-width popup as tall as its content, with the AnimBottom animation and a fully transparent
 * background. The touch listener closes it when a finger is lifted above the pop_layout child, so
 * the transparent strip over the panel acts as a tap-to-close area.
 */
package com.calmevio.putianapp.activity.photoalbumshow2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calmevio.putianapp.R;

public class BottomPopupWindow extends PopupWindow{

    public BottomPopupWindow(Context context, final View contentView) {
        super(context);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);

        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        setBackgroundDrawable(colorDrawable);

        // 点击弹窗内容区域上方时关闭弹窗
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getTop is pop_layout's offset inside its parent, and event.getY is relative to
                // contentView. For example, with a top of 300, a release at y = 120 lies above the
                // panel and dismisses the popup.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                // Every touch is consumed, so moves and presses on the content view never reach
                // views beneath it. Only ACTION_UP can dismiss.
                return true;
            }
        });

    }


}
