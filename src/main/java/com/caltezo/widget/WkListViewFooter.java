/*
 * Status row shown under WkListView: either a progress area with a spinner and tip text, or a
 * separate area with the no-more message. setState moves between four states by toggling which
 * parts are visible and setting their text. collapse and expand hide or show the whole content
 * through its height without removing the view.
 */
package com.caltezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltezo.R;

public class WkListViewFooter extends LinearLayout {

    /**
     * State codes for setState; any other value changes no views but is still stored as the
     * current state.
     */
    public final static int STATE_CLICK_TO_LOAD = 0;
    public final static int STATE_LOADING = 1;
    public final static int STATE_EMPTY = 2;
    public final static int STATE_NO_MORE = 3;

    private static String TEXT_CLICK_TO_LOAD = "点击加载更多";
    private static String TEXT_LOADING = "正在加载更多";
    private static String TEXT_EMPTY = "暂无数据";
    /**
     * Static, so setNoMoreMsg changes the no-more text for every footer instance.
     */
    public static String NO_MORE_TEXT = "没有更多啦";

    /**
     * Starts as STATE_LOADING so that the STATE_CLICK_TO_LOAD call in init is not skipped by the
     * same-state check in setState.
     */
    private int state = STATE_LOADING;

    private LinearLayout contentView;
    private LinearLayout progressLayout;
    private LinearLayout noMoreLayout;
    private View progressBar;
    private TextView tipText;
    private TextView noMoreTextView;

    public WkListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public WkListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inner content wrapped by this LinearLayout; collapse, expand and the margin methods act
        // on it rather than on the footer, so the footer keeps its row in the list.
        contentView = (LinearLayout)View.inflate(context, R.layout.layout_wklistview_footer, null);
        addView(contentView, new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressLayout = (LinearLayout) contentView.findViewById(R.id.wk_footer_progress_layout);
        progressBar = contentView.findViewById(R.id.wk_footer_progress);
        tipText = (TextView) contentView.findViewById(R.id.wk_footer_tip);
        noMoreLayout = (LinearLayout) contentView.findViewById(R.id.wk_footer_nomore_layout);
        noMoreTextView = (TextView) contentView.findViewById(R.id.wk_footer_nomore_tip);

        setState(STATE_CLICK_TO_LOAD);
    }


    public void setNoMoreMsg(String msg){
        // Only stores the text; it appears the next time setState switches into STATE_NO_MORE.
        NO_MORE_TEXT = msg;
    }

    public void setState(int state) {
        // A repeated state does nothing, so text changed after a state was entered is not redrawn
        // until a different state is set.
        if (this.state == state) {
            return;
        }
        switch (state) {
            case STATE_CLICK_TO_LOAD:
                progressLayout.setVisibility(View.VISIBLE);
                noMoreLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                tipText.setText(TEXT_CLICK_TO_LOAD);
                break;
            case STATE_LOADING:
                progressLayout.setVisibility(View.VISIBLE);
                noMoreLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                tipText.setText(TEXT_LOADING);
                break;
            case STATE_EMPTY:
                progressLayout.setVisibility(View.VISIBLE);
                noMoreLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                tipText.setText(TEXT_EMPTY);
                break;
            case STATE_NO_MORE:
                // The spinner's own visibility is left alone here because its whole layout is
                // hidden.
                progressLayout.setVisibility(View.GONE);
                noMoreLayout.setVisibility(View.VISIBLE);
                noMoreTextView.setText(NO_MORE_TEXT);
                break;
            default:
                break;
        }
        this.state = state;
    }

    public void setBottomMargin(int height) {
        // Negative heights are ignored; zero is allowed.
        if (height < 0) {
            return;
        }
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        return lp.bottomMargin;
    }

    public void collapse() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        // Height 0 hides the content while the footer stays attached; expand restores
        // wrap_content.
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }

    public void expand() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }

}
