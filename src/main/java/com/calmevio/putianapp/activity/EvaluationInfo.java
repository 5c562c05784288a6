/*
 * Displays one evaluation passed in as the evaluationBO extra: name, score icon, star rating,
 * content and formatted time.
 */
package com.calmevio.putianapp.activity;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.EvaluationBO;
import com.calmevio.putianapp.widget.TitleBar;

/**
 * 查看评论详情信息
 */
public class EvaluationInfo extends BaseActivity {
    private TitleBar titleBar;
    private EvaluationBO evaluationBO;
    private ImageView scoreIcon;
    private TextView nameText;
    private RatingBar ratingBar;
    private TextView contentText;
    private TextView timeText;

    @Override
    protected void initView() {
        evaluationBO = (EvaluationBO) getIntent().getSerializableExtra("evaluationBO");
        setContentView(R.layout.evaluation_info);

        initTitleBar();

        scoreIcon = (ImageView) findViewById(R.id.iv_evaluation);
        nameText = (TextView) findViewById(R.id.tv_name);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        timeText = (TextView) findViewById(R.id.tv_time);
        contentText = (TextView) findViewById(R.id.tv_content);

        // A missing extra leaves every view at its layout default. An empty name or content
        // likewise keeps the layout text.
        if (evaluationBO != null) {
            if (!TextUtils.isEmpty(evaluationBO.getCommentMname())) {
                nameText.setText(evaluationBO.getCommentMname());
            }
            // Scores 1, 0 and -1 select the hao, zhong and cha drawables. Any other value leaves
            // the layout's image unchanged.
            if (evaluationBO.getCommentScores() == 1) {
                scoreIcon.setImageResource(R.drawable.hao);
            } else if (evaluationBO.getCommentScores() == 0) {
                scoreIcon.setImageResource(R.drawable.zhong);
            } else if (evaluationBO.getCommentScores() == -1) {
                scoreIcon.setImageResource(R.drawable.cha);
            }
            // commentPoint sets the star rating directly, while the time is formatted through
            // App.formatDateTime.
            ratingBar.setRating(evaluationBO.getCommentPoint());
            if (!TextUtils.isEmpty(evaluationBO.getCommentContent())) {
                contentText.setText(evaluationBO.getCommentContent());
            }
            timeText.setText(App.formatDateTime(evaluationBO.getCommentTime()));
        }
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
     * Puts an empty title and a back button on the TitleBar found in the layout.
     */
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("", this);
        titleBar.setBackButton(this);
    }
}
