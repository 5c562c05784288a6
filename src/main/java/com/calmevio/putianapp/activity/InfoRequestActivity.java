package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.HashMap;

/**
 * A screen that shows one item read from {@code infoService} (its data read as {@code infoClass}) and may post
 * actions on it. Both requests send the parameters of {@link #putParams}; result -10 opens Login, a missing or
 * unreadable answer shows the network error, other results show their message.
 */
public abstract class InfoRequestActivity<I> extends BaseActivity implements View.OnClickListener {

	private final ServiceInterface infoService;
	private final Class<I> infoClass;
	/**
	 * Null until the first readable answer, and replaced on each reload.
	 */
	protected I info;

	protected InfoRequestActivity(ServiceInterface infoService, Class<I> infoClass) {
		this.infoService = infoService;
		this.infoClass = infoClass;
	}

	/** Puts the screen's request parameters (none unless overridden). */
	protected void putParams(HashMap<String, Object> params) {
	}

	/** Fills the views from {@link #info}. */
	protected abstract void showInfo();

	/** Runs after an action answered 1, before the info is loaded again. */
	protected void onActionSucceeded(ResultBO resultBO) {
	}

	protected void loadInfo() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Both the info request and postAction(service) send the same putParams values.
		putParams(params);
		ApiClient.postAsync(RequestEncoder.encode(infoService, params), infoService,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = ApiHelper.parseResult(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(InfoRequestActivity.this);
						} else if (resultBO.getResultId() == 1) {
							// An unreadable payload sets info to null and leaves the views as they
							// were.
							info = ApiHelper.fromJson(resultBO.getResultData(), infoClass);
							if (info != null) {
								showInfo();
							}
						} else if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(InfoRequestActivity.this, new Intent(InfoRequestActivity.this, Login.class));
						} else if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(InfoRequestActivity.this, resultBO.getResultMsg());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(InfoRequestActivity.this);
					}
				});
	}

	/** Posts {@code service} with the parameters of {@link #putParams}. */
	protected void postAction(ServiceInterface service) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		putParams(params);
		postAction(service, params);
	}

	/** Posts {@code service}; shows its message, and on result 1 reloads the info. */
	protected void postAction(ServiceInterface service, HashMap<String, Object> params) {
		ApiClient.postAsync(RequestEncoder.encode(service, params), service,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = ApiHelper.parseResult(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(InfoRequestActivity.this);
							return;
						}
						if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(InfoRequestActivity.this, new Intent(InfoRequestActivity.this, Login.class));
							return;
						}
						// The message is shown for every result except -10, including success.
						if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(InfoRequestActivity.this, resultBO.getResultMsg());
						}
						if (resultBO.getResultId() == 1) {
							// The subclass hook runs before the reload, while info still holds the
							// old item.
							onActionSucceeded(resultBO);
							loadInfo();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(InfoRequestActivity.this);
					}
				});
	}
}
