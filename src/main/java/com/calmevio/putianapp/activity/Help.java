/*
 * Shows a static screen from the activity_help layout with a title bar that has a title and a back
 * button.
 */
package com.calmevio.putianapp.activity;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.widget.TitleBar;

//新手帮助
public class Help extends BaseActivity
{
    private TitleBar titleBar;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_help);
        initTitleBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Must run after setContentView, because the title bar is looked up in that layout.
     */
    private void initTitleBar(){
        titleBar = (TitleBar) findViewById( R.id.titlebar );
        titleBar.setTitle("新手帮助", this );
        titleBar.setBackButton(this);
    }
}
