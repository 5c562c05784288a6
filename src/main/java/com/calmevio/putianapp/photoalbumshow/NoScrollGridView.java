/*
 * A GridView that asks for the full height of all its rows instead of a scrolling viewport, so it
 * can sit inside another scrolling container.
 */
package com.calmevio.putianapp.photoalbumshow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGridView extends GridView{  
              
    public NoScrollGridView(Context context, AttributeSet attrs) {  
            super(context, attrs);  
    }  
  
    public NoScrollGridView(Context context) {  
            super(context);  
    }  
              
    /** 
     重写该方法，达到使GridView适应ScrollView的效果 
     */  
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two
        // bits carry the mode. AT_MOST with that size lets the grid grow as tall as its content
        // needs.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
        super.onMeasure(widthMeasureSpec, expandSpec);  
    }  

  
}
