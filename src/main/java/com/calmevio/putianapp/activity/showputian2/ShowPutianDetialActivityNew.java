package com.calmevio.putianapp.activity.showputian2;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowDetailBO;
import com.calmevio.putianapp.model.ShowDetialReplyBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;
import com.calmevio.putianapp.widget.praiseView.ThumbsUpCountView;

import java.util.HashMap;

/**
 * 图秀详情: the post whose id comes in the extra "data" (PostGetPostDetail {post_id} →
 * ShowDetailBO), with a like button (zanNews {newsId}).
 */
public class ShowPutianDetialActivityNew extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private TextView titleText;
	private TextView authorText;
	private TextView contentText;
	private TextView countText;
	private Button zanButton;
	private int postId;
	private ShowDetailBO detail;

	@Override
	protected void initView() {
		setContentView(R.layout.show_putian_detial_activity_new);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_post_detail_title), this);
		titleText = (TextView) findViewById(R.id.post_title_tv);
		authorText = (TextView) findViewById(R.id.post_author_tv);
		contentText = (TextView) findViewById(R.id.post_content_tv);
		countText = (TextView) findViewById(R.id.post_count_tv);
		zanButton = (Button) findViewById(R.id.post_zan_btn);
		zanButton.setOnClickListener(this);
		postId = getIntent().getIntExtra("data", -1);
		loadDetail();
	}

	private void loadDetail() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("post_id", postId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.PostGetPostDetail, params), ServiceInterface.PostGetPostDetail,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = ApiHelper.parseResult(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(ShowPutianDetialActivityNew.this);
						} else if (resultBO.getResultId() == 1) {
							detail = ApiHelper.fromJson(resultBO.getResultData(), ShowDetailBO.class);
							showDetail();
						} else if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(ShowPutianDetialActivityNew.this, resultBO.getResultMsg());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(ShowPutianDetialActivityNew.this);
					}
				});
	}

	private void showDetail() {
		if (detail == null) {
			return;
		}
		titleText.setText(TextUtils.isEmpty(detail.title) ? detail.post_subject : detail.title);
		authorText.setText(detail.userName);
		StringBuilder content = new StringBuilder();
		if (!TextUtils.isEmpty(detail.content)) {
			content.append(detail.content);
		}
		if (detail.imageTextInfo != null) {
			for (String text : detail.imageTextInfo) {
				if (content.length() > 0) {
					content.append('\n');
				}
				content.append(text);
			}
		}
		contentText.setText(content.toString());
		countText.setText(getString(R.string.screens_post_detail_counts, detail.visitNum, detail.replyCount, detail.supportCount));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.post_zan_btn) {
			if (App.currentUser == null || App.currentUser.getUserId() <= 0) {
				UiUtils.startIntent(this, new Intent(this, Login.class));
				return;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("newsId", postId);
			ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.zanNews, params), ServiceInterface.zanNews,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							ResultBO resultBO = ApiHelper.parseResult(response);
							if (resultBO != null && resultBO.getResultId() == -10) {
								UiUtils.startIntent(ShowPutianDetialActivityNew.this,
										new Intent(ShowPutianDetialActivityNew.this, Login.class));
							} else if (resultBO != null && !TextUtils.isEmpty(resultBO.getResultMsg())) {
								UiUtils.showMessage(ShowPutianDetialActivityNew.this, resultBO.getResultMsg());
							}
							if (resultBO != null && resultBO.getResultId() == 1) {
								loadDetail();
							}
						}
					});
		}
	}

	/**
	 * 回复点赞 PostSupportPostThread {id = threadId}, a toggle: the reply's state and count change
	 * once the server accepts it (used by ReplyListAdapter).
	 */
	public void supportReply(final ShowDetialReplyBO reply, final ThumbsUpCountView thumbsView) {
		if (!isLoggedIn()) {
			gotoLogin();
			return;
		}
		final boolean support = reply.is_support == 0;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", reply.threadId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.PostSupportPostThread, params),
				ServiceInterface.PostSupportPostThread, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = ApiHelper.parseResult(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(ShowPutianDetialActivityNew.this);
						} else if (resultBO.getResultId() == 1) {
							reply.is_support = support ? 1 : 0;
							reply.support_num += support ? 1 : -1;
							thumbsView.setThumbUp(support, reply.support_num);
						} else {
							if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
								UiUtils.showMessage(ShowPutianDetialActivityNew.this, resultBO.getResultMsg());
							}
							if (resultBO.getResultId() == -10) {
								gotoLogin();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(ShowPutianDetialActivityNew.this);
					}
				});
	}
}
