/*
 * Shows an answer's detail screen: a title bar, header views for the answerer, an answer WebView
 * and a list of follow-up entries. onCreate sets the layout before initTitleBar and initViews,
 * because both look up views inside it. The follow-up list is backed by a field that
 * ContinueAskAdapter shares. Here it is filled with two newly constructed ContinueAskOrAnswerBO
 * objects, and the list view's height is then fitted.
 */
package com.calmevio.putianapp.activity.zhiputian;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.model.ContinueAskOrAnswerBO;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AnswerDetailActivity extends BaseCommonActivity {
    private TitleBar titleBar;

    private ListView continueListView;

    private ContinueAskAdapter continueAdapter;

    /**
     * The same instance is handed to the adapter, so entries added here are shown after
     * notifyDataSetChanged.
     */
    private List<ContinueAskOrAnswerBO> continueList = new ArrayList<ContinueAskOrAnswerBO>();

    private ImageView headerIv;

    private TextView userNameTv;

    private TextView userTitleTv;

    private TextView goodCountTv;

    private TextView answerTimeTv;

    private LinearLayout goodLayout;

    private WebView answerContentWv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before both init calls, since every findViewById depends on this layout.
        setContentView(R.layout.answer_detail_layout);
        initTitleBar();
        initViews();
    }

    private void initViews() {
        headerIv = (ImageView) findViewById(R.id.header_iv);
        userNameTv = (TextView) findViewById(R.id.user_name_tv);
        userTitleTv = (TextView) findViewById(R.id.user_title_tv);
        goodCountTv = (TextView) findViewById(R.id.good_count_tv);
        answerTimeTv = (TextView) findViewById(R.id.answer_time_tv);
        goodLayout = (LinearLayout) findViewById(R.id.good_layout);
        answerContentWv = (WebView) findViewById(R.id.answer_content_tv);

        continueListView = (ListView) findViewById(R.id.continue_listview);
        continueAdapter = new ContinueAskAdapter(this, continueList);
        continueListView.setAdapter(continueAdapter);

        // Entries are added after the adapter is attached; the notify below makes the list pick
        // them up.
        continueList.add(new ContinueAskOrAnswerBO());
        continueList.add(new ContinueAskOrAnswerBO());
        continueAdapter.notifyDataSetChanged();

        // Called only after the entries are added and the adapter notified, since any height it
        // works out from the adapter depends on them.
        UiUtils.fitListViewHeightRelative(continueListView);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        // The activity is passed along with the title.
        titleBar.setTitle("回答详情", this);
        titleBar.setBackButton(this);
    }

}
