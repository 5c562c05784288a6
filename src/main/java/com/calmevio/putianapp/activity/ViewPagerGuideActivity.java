/*
 * Shows guide pages in a MyScrollLayout, with one dot in dotLayout per page; the disabled dot
 * marks the current page. The scroll layout reports page changes through onPageChanged, which
 * moves the disabled dot. The start button records that the guide was shown, opens MainActivity or
 * Home depending on App.isGuideEnabled, and finishes this screen.
 */
package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.widget.guide.GuidePageListener;
import com.calmevio.putianapp.widget.guide.MyScrollLayout;

public class ViewPagerGuideActivity extends BaseActivity implements GuidePageListener
{

    private MyScrollLayout scrollLayout;
    private LinearLayout dotLayout;
    /**
     * One dot per page, indexed like the pages.
     */
    private ImageView[] dots;

    private RelativeLayout mainLayout;

    private ImageButton startButton;

    private int pageCount;// 页面数量
    private int currentIndex;// 当前页面索引

    private void initGuideViews()
    {
        scrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
        dotLayout = (LinearLayout) findViewById(R.id.llayout);
        mainLayout = (RelativeLayout) findViewById(R.id.mainRLayout);

        startButton = (ImageButton) findViewById(R.id.startBtn);
        startButton.setOnClickListener(clickListener);
        // 获取页面数量
        pageCount = scrollLayout.getChildCount();
        dots = new ImageView[pageCount];
        // 存放指示点页面
        for (int i = 0; i < pageCount; i++)
        {
            // 获取指示点
            dots[i] = (ImageView) dotLayout.getChildAt(i);
            // 设置图片可用
            dots[i].setEnabled(true);

            // The tag holds the dot's page index.
            dots[i].setTag(i);
        }
        currentIndex = 0;
        // Page 0 starts as current, which needs at least one page.
        dots[currentIndex].setEnabled(false);
        scrollLayout.setPageListener(this);

    }

    @Override
    public void onPageChanged(int page)
    {
        setCurrentDot(page);
    }

    /**
     * Ignores pages out of range or equal to the current one; e.g. with 4 pages, 4 or -1 is
     * dropped, and moving from 0 to 2 re-enables dot 0 and disables dot 2.
     */
    private void setCurrentDot(int i)
    {
        if (i < 0 || i > pageCount - 1 || currentIndex == i)
        {
            return;
        }

        dots[currentIndex].setEnabled(true);
        dots[i].setEnabled(false);

        currentIndex = i;
    }

    @Override
    protected void initView()
    {
        setContentView(R.layout.view_pager_guide);
        initGuideViews();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.startBtn:
                    // Records the guide as shown, with value 1, before navigating away.
                    TencentTokenStore.setGuideShown(ViewPagerGuideActivity.this, 1);
                    Intent intent;
                    if (App.isGuideEnabled)
                    {
                        intent = new Intent(ViewPagerGuideActivity.this, MainActivity.class);
                    }
                    else
                    {
                        intent = new Intent(ViewPagerGuideActivity.this, Home.class);
                    }
                    startActivity(intent);
                    finish();
                    // Applied after finish so the switch to the next screen uses the open
                    // animations.
                    overridePendingTransition(R.anim.activity_open_enter,
                            R.anim.activity_open_exit);
                    break;
            }
        }
    };
}
