/*
 * Shows one suggestion thread as a single list: the original question with its images, the
 * handling reply, and any follow-up entries. All of it is built from the MyHistroySuggestBO passed
 * in the "myHistroySuggestBO" extra, with no request of its own. showDetails flattens that object
 * into the details list given to QuestionDetailAdapter. The answer button opens
 * MyQuestionWantnaAnswerActivity with request code 8, and a result code of 8 appends the new entry
 * to the same list and scrolls to it.
 */
package com.calmevio.putianapp.activity.discover;

import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.adapter.QuestionDetailAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.MyHistroyImgsBO;
import com.calmevio.putianapp.model.MyHistroyMoreSuggestBO;
import com.calmevio.putianapp.model.MyHistroySuggestBO;
import com.calmevio.putianapp.model.MyQuestionDetailBO;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class MyQuestionDetailActivity extends BaseActivity {

    private TitleBar titleBar;
    private LinearLayout progressLayout;
    private ListView listView;
    private QuestionDetailAdapter adapter;
    private List<MyQuestionDetailBO> details = new ArrayList<>();
    private Button answerButton;
    private View noDataLayout;
    private DisplayMetrics metrics;
    private MyHistroySuggestBO suggest;
    private ArrayList<String> imageUrls = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.myquestion_detial_layout);
        // The default display's metrics are handed to the adapter, so they must be filled before
        // initViews creates it.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Null when the extra is absent; showDetails then adds nothing and the list stays empty.
        suggest = (MyHistroySuggestBO) getIntent().getSerializableExtra("myHistroySuggestBO");
        initTitleBar();
        initViews();
        showDetails();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("问题详情", this);
        titleBar.setBackButton(this);
    }

    private void initViews() {
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        noDataLayout = findViewById(R.id.layout_no_data);
        listView = (ListView) findViewById(R.id.listView_lv);
        adapter = new QuestionDetailAdapter(MyQuestionDetailActivity.this, details, metrics);
        listView.setAdapter(adapter);
        answerButton = (Button) findViewById(R.id.want_na_anwser_bt);
        answerButton.setOnClickListener(onAnswerClickListener);
    }

    View.OnClickListener onAnswerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.want_na_anwser_bt: {
                    // SelectedPhotos.paths is a static selection shared across screens; clearing
                    // it here drops photos picked earlier before the answer screen opens.
                    if (SelectedPhotos.paths != null)
                        SelectedPhotos.paths.clear();

                    Intent intent = new Intent(MyQuestionDetailActivity.this, MyQuestionWantnaAnswerActivity.class);
                    // Without a suggest object, the answer screen is started with no suggest_id
                    // extra.
                    if (suggest != null)
                        intent.putExtra("suggest_id", suggest.suggest_id);
                    UiUtils.startIntentForResult(MyQuestionDetailActivity.this, intent, 8);
                    break;
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 8 paired with result code 8 adds an entry; any other result is
        // ignored.
        if (requestCode == 8) {
            if (resultCode == 8) {
                String content = data.getStringExtra("content");
                // Falls back to 0 when the result carries no create_time.
                long curTime = data.getLongExtra("create_time", 0);
                ArrayList<String> picUrls = data.getStringArrayListExtra("imgs");
                // 86400000 milliseconds, one day, is added to the timestamp before it is formatted
                // for display.
                final String send_time = AppUtils.formatReplyNotice(86400000L + curTime);// 发送时间

                // The new entry uses type 0, like the user's own question, and stores the time in
                // seconds as a string; for example, curTime 5000 becomes "5".
                MyQuestionDetailBO reply = new MyQuestionDetailBO(0, content, send_time, curTime / 1000 + "", picUrls);
                details.add(reply);

                adapter.notifyDataSetChanged();
                // Scrolls to the last adapter row, which is the entry just added.
                listView.setSelection(listView.getAdapter().getCount() - 1);
            }
        }
    }

    protected void showDetails() {
        progressLayout.setVisibility(View.GONE);

        if (suggest != null) {
            // Null image entries are skipped here, so imageUrls holds only real URLs.
            if (suggest.imgs != null && suggest.imgs.size() > 0) {
                for (MyHistroyImgsBO imgBO : suggest.imgs) {
                    if (imgBO != null)
                        imageUrls.add(imgBO.img_url);
                }
            }

            // When suggest is present, the original question is always the first row and carries
            // the collected image URLs.
            MyQuestionDetailBO question = new MyQuestionDetailBO(0, suggest.content, "",
                    suggest.create_time, imageUrls);
            details.add(question);

            // The handling reply is added as a type-1 row only when its text is non-empty.
            if (suggest.proc_info != null && !TextUtils.isEmpty(suggest.proc_info.content)) {
                MyQuestionDetailBO replay = new MyQuestionDetailBO(1, suggest.proc_info.content,
                        "", suggest.proc_info.create_time, null);
                details.add(replay);
            }

            if (suggest.more_suggest != null && suggest.more_suggest.size() > 0) {
                for (MyHistroyMoreSuggestBO moreSuggest : suggest.more_suggest) {
                    if (moreSuggest != null) {
                        // A processed follow-up becomes a question row, followed by a separate
                        // type-1 reply row when reply text exists.
                        if (moreSuggest.is_proc == 1) {
                            // Stays null when the follow-up has no images, so the row gets null
                            // rather than an empty list.
                            ArrayList<String> imgUrls = null;
                            if (moreSuggest != null && moreSuggest.imgs != null && moreSuggest.imgs.size() > 0) {
                                imgUrls = new ArrayList<>();
                                // 提取图片
                                for (MyHistroyImgsBO imgBO : moreSuggest.imgs) {
                                    imgUrls.add(imgBO.img_url);
                                }
                            }
                            MyQuestionDetailBO moreQuestion = new MyQuestionDetailBO(0,
                                    moreSuggest.content, "", moreSuggest.create_time, imgUrls);
                            details.add(moreQuestion);

                            if (moreSuggest.proc_info != null && !TextUtils.isEmpty(moreSuggest.proc_info.content)) {
                                MyQuestionDetailBO replay = new MyQuestionDetailBO(1,
                                        moreSuggest.proc_info.content, "", moreSuggest.proc_info.create_time, null);
                                details.add(replay);
                            }
                        } else if (moreSuggest.proc_info != null) {
                            ArrayList<String> imgUrls = null;
                            if (moreSuggest != null && moreSuggest.imgs != null && moreSuggest.imgs.size() > 0) {
                                imgUrls = new ArrayList<>();
                                // 提取图片
                                for (MyHistroyImgsBO imgBO : moreSuggest.imgs) {
                                    imgUrls.add(imgBO.img_url);
                                }
                            }
                            MyQuestionDetailBO moreQuestion = new MyQuestionDetailBO(0,
                                    moreSuggest.content, moreSuggest.proc_info.content, moreSuggest.create_time,
                                    imgUrls);
                            details.add(moreQuestion);
                        }
                    }
                }
            }

            // The adapter is notified once, after every row has been added.
            adapter.notifyDataSetChanged();
        }
    }
}
