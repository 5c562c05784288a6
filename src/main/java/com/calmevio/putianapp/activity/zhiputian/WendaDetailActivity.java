/*
 * Shows a question detail screen: the question HTML passed in the "content" extra is rendered in a
 * WebView, the asker's name is a clickable span, and a list below holds five placeholder answers.
 * Tapping any answer opens AnswerDetailActivity, and tapping the name opens a new instance of this
 * same screen; neither intent carries extras. The title bar gets share and collect icons that both
 * use titleBarClickListener.
 */
package com.calmevio.putianapp.activity.zhiputian;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.model.AnswerBO;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class WendaDetailActivity extends BaseCommonActivity {
    private TitleBar titleBar;
    private TextView userNameView;
    private WebView contentWebView;
    private TextView answerCountView;
    private TextView rewardView;
    private TextView askTimeView;
    private String content = "";
    private ListView answerListView;
    private AnswerAdapter adapter;
    private List<AnswerBO> answers = new ArrayList<AnswerBO>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wen_da_detail_activity);
        // Read before initViews, because initViews builds the HTML page from this value.
        content = getIntent().getStringExtra("content");
        initTitleBar();
        initViews();
    }

    private void initViews() {
        userNameView = (TextView) findViewById(R.id.user_name_tv);
        userNameView.setText(linkifyName("匿名用户"));
        // LinkMovementMethod is what lets the ClickableSpan in the name react to taps; without it
        // the span is drawn but a tap does nothing.
        userNameView.setMovementMethod(LinkMovementMethod.getInstance());
        answerCountView = (TextView) findViewById(R.id.answer_count_tv);
        rewardView = (TextView) findViewById(R.id.reward_tv);
        askTimeView = (TextView) findViewById(R.id.ask_time_tv);
        contentWebView = (WebView) findViewById(R.id.content_webview);
        answerListView = (ListView) findViewById(R.id.answer_listview);
        adapter = new AnswerAdapter(this, answers);
        answerListView.setAdapter(adapter);
        answers.add(new AnswerBO());
        answers.add(new AnswerBO());
        answers.add(new AnswerBO());
        answers.add(new AnswerBO());
        answers.add(new AnswerBO());
        adapter.notifyDataSetChanged();
        // Runs only after the five rows are added and the adapter is notified.
        UiUtils.fitListViewHeightRelative(answerListView);

        String content_data = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><link rel=\"stylesheet\" type=\"text/css\" " +
                "href=\"webview.css\" /></head><body><div id=\"container\">" + content + "</div></body></html>";
        contentWebView.loadDataWithBaseURL("file:///android_asset/", content_data, "text/html", "utf-8", null);
        answerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position and id are ignored, so every row opens the same screen.
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(WendaDetailActivity.this, AnswerDetailActivity.class);
                UiUtils.startIntent(WendaDetailActivity.this, intent);
            }
        });
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("问答详情", this);
        titleBar.setBackButton(this);
        titleBar.setRightButton(this, titleBarClickListener, R.drawable.titlebar_icon_share_nor);
        titleBar.setSecondRightIcon(this, titleBarClickListener, R.drawable.titlebar_icon_collect_nor);
    }

    /**
     * Wraps the whole string, from index 0 to its length, in one span; SPAN_EXCLUSIVE_EXCLUSIVE
     * keeps text inserted at either edge out of the span.
     */
    private SpannableString linkifyName(String username) {
        SpannableString ss = new SpannableString(username);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override public void onClick(View widget) {
                Intent intent = new Intent(WendaDetailActivity.this, WendaDetailActivity.class);
                startActivity(intent);
            }
        };
        ss.setSpan(clickableSpan, 0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private View.OnClickListener titleBarClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    };
}
