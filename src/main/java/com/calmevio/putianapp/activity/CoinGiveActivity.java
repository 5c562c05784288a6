/*
 * Lets a logged-in user give discount coins to another member by phone number. initView reads the
 * remaining give count and description extras, and showGiveCount then shows one of three layouts:
 * the remaining-count summary, a no-chances notice, or the give form opened by the give button.
 * The confirm button checks login, then validateInput checks the fields, then a dialog starts
 * SendGoldTask. That task posts the request off the main thread and, on success, lowers the
 * balance in App.currentUser and both give counters before redrawing.
 */
package com.calmevio.putianapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.KeywordHighlighter;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.MessageDialog2;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

/**
 * 赠送惠币
 */
public class CoinGiveActivity extends BaseActivity implements View.OnClickListener {
	
    /**
     * discountCoinView shows the balance from App.currentUser and is refreshed in showGiveCount
     * and onResume.
     */
    private TextView discountCoinView,giveNumText;
    private EditText phoneEdit, numEdit, msgEdit;
    private RelativeLayout haveNumLayout, noNumLayout, giveCoinLayout;
    private Activity activity;
    /**
     * Remaining give chances: chooses the layout in showGiveCount and drops by one after each
     * successful give.
     */
    private int giveNum;
    /**
     * Passed unchanged to CoinGiveDescActivity under the same extra key.
     */
    private String giveDesc;
    
   
	@Override
	protected void initView() {
		setContentView(R.layout.activity_coin_give);
		// Both extras are read before showGiveCount, which picks the layout from giveNum; a missing
		// count defaults to 0 and shows the no-chances layout.
		giveNum = getIntent().getIntExtra("gold_give_num", 0);
		giveDesc = getIntent().getStringExtra("gold_give_desc");
		activity = CoinGiveActivity.this;
		initTitleBar();
		bindViews();
		// This runs last because it fills the views that bindViews looks up.
		showGiveCount();
	}
	
	/**
	 * Wires this activity as the click handler for the three buttons, so onClick must cover each
	 * of their ids.
	 */
	private void bindViews() {
    	findViewById(R.id.coin_give_text_getnum).setOnClickListener(this);
    	findViewById(R.id.coin_give_btn_confirm).setOnClickListener(this);
    	findViewById(R.id.coin_give_btn_give).setOnClickListener(this);
    	
    	discountCoinView = (TextView)findViewById(R.id.tv_discountCoin);
    	noNumLayout = (RelativeLayout) findViewById(R.id.coin_give_relative_nonum);
    	haveNumLayout = (RelativeLayout) findViewById(R.id.coin_give_relative_havenum);
    	giveCoinLayout = (RelativeLayout) findViewById(R.id.coin_give_relative_givecoin);
    	
    	phoneEdit = (EditText) findViewById(R.id.coin_give_edit_givephone);
    	numEdit = (EditText) findViewById(R.id.coin_give_edit_givenum);
    	msgEdit = (EditText) findViewById(R.id.coin_give_edit_givemsg);
    	giveNumText = (TextView) findViewById(R.id.coin_give_text_givenum);
    	
    	//监听惠币赠送数量输入框，解决输入0开头的问题
    	numEdit.addTextChangedListener(new TextWatcher() {
    		@Override
    		public void afterTextChanged(Editable s) {
    		    
    		}

    		@Override
    		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
    				int arg3) {
    		    
    		}

    		@Override
    		public void onTextChanged(CharSequence s, int start, int before,
    				int count) {
    			
    				// Drops a leading zero unless a decimal point follows: "05" becomes "0", while
    				// "0.5" and a lone "0" are left as they are.
    				if (s.toString().startsWith("0")
    						&& s.toString().trim().length() > 1 && !s.toString().substring(1,2).equals(".")) {
    					// Setting the text fires onTextChanged again with "0", which passes
    					// through because its length is 1.
    					numEdit.setText(s.subSequence(0, 1));
    					// Puts the cursor after the kept "0" so further typing appends to it.
    					numEdit.setSelection(1);
    				}
    		}
    	});

    }
    
    /**
     * Hides the give form in both branches, so calling this after a successful give returns the
     * screen to the summary. For giveNum 3 the text reads "您当前有3次惠币赠送次数" with the "3" highlighted.
     */
    private void showGiveCount() {
        if(App.currentUser != null) {
            discountCoinView.setText(App.currentUser.getDiscountCoin() + "");
        }
        if(giveNum > 0) {
            haveNumLayout.setVisibility(View.VISIBLE);
            noNumLayout.setVisibility(View.GONE);
            giveCoinLayout.setVisibility(View.GONE);
            KeywordHighlighter highlighter = new KeywordHighlighter(activity, "您当前有" + giveNum + "次惠币赠送次数", giveNum + "", R.color.coin_give_textnum_bg).highlight();
            giveNumText.setText(highlighter.getHighlighted());
        } else {
            haveNumLayout.setVisibility(View.GONE);
            noNumLayout.setVisibility(View.VISIBLE);
            giveCoinLayout.setVisibility(View.GONE);
        }
    }

    private void initTitleBar() {
    	TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
    	titlebar.setTitle("赠送惠币", this);
    	titlebar.setBackButton(this);
    }

    /**
     * 检测用户输入数据是否有误
     */
    private boolean validateInput() {
        // Returns true when the input is rejected, after showing a message, and false only when
        // all three checks pass; the caller goes on only on false.
        boolean flag = true;
        String phone = phoneEdit.getText().toString().trim();
        // The amount is trimmed here and again when the dialog reads it, so surrounding spaces
        // never reach the request.
        String num = numEdit.getText().toString().trim();
        if(TextUtils.isEmpty(phone) || !AppUtils.isValidPhone(phone)) {
            UiUtils.showMessage(activity, "请输入正确的手机号！");
            return flag;
        } if(TextUtils.isEmpty(num) || parseCount(num) <= 0 ) {
            UiUtils.showMessage(activity, "请输入赠送的惠币数！");
            return flag;
        }
        // Only reached once parseCount returned a positive value, so num parses here. Needs
        // App.currentUser non-null, which onClick checks first. With a balance of "50", an amount
        // of 60 is rejected and 50 is accepted.
        if(Integer.parseInt(num) > Integer.parseInt(App.currentUser.getDiscountCoin())) {
            UiUtils.showMessage(activity, "赠送的惠币数不能大于已持有数！");
            return flag;
        }
        flag = false;
        return flag;
    }

    /**
     * Turns non-numeric or out-of-range text into -1, so for example "abc" fails the "<= 0" test
     * instead of throwing.
     */
    private static int parseCount(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the description screen with the same description text this screen received.
		case R.id.coin_give_text_getnum:
			Intent intent = new Intent(activity, CoinGiveDescActivity.class);
			intent.putExtra("gold_give_desc", giveDesc);
			UiUtils.startIntent(activity, intent);
			break;
		// Shows the form and hides both summaries.
		case R.id.coin_give_btn_give:
			haveNumLayout.setVisibility(View.GONE);
			noNumLayout.setVisibility(View.GONE);
			giveCoinLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.coin_give_btn_confirm:
		    // A user id of 0 or less counts as logged out, the same as a missing user.
		    if(App.currentUser == null || App.currentUser.getUserId() <=0) {
	            UiUtils.startIntent(activity, new Intent(activity, Login.class));
	            UiUtils.showMessage(activity, "请先登录！");
	        } else {
	            boolean flag = validateInput();
	            if(!flag) {
	                showConfirmDialog();
	            }
	        }
			break;
		default:
			break;
		}

	}
    
    /**
     * 赠送惠币提交数据
     */
    private class SendGoldTask extends LoadingTask {
        private String mobile;
        private String message;
        private String gold;

        /**
         * progressResId and failedResId are string resources handed to LoadingTask, which uses
         * them while the request runs and when it fails.
         */
        public SendGoldTask(Context context, int progressResId, int failedResId, String mobile, String gold, String message) {
            super(context, progressResId, failedResId);
            this.mobile = mobile;
            this.message = message;
            this.gold = gold;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs requestSendGold in the background; onResult then receives its ResultBO.
            return requestSendGold(params);
        }

        @Override
        public void onResult(Object data) {
            ResultBO resultBO = (ResultBO) data;
            onSendResult(resultBO);
        }

        /**
         * Sends the phone, message and amount under the keys member_mobile, message and gold to
         * the sendGold service in one blocking post, then decodes the reply and maps it to a
         * ResultBO.
         */
        protected ResultBO requestSendGold(Object... params) {
            HashMap<String, Object> requestProperties = new HashMap<>();
            requestProperties.put("member_mobile", mobile);
            requestProperties.put("message", message);
            requestProperties.put("gold", gold);

            ServiceInterface serviceMethod = ServiceInterface.sendGold;
            String multiPartRequest = RequestEncoder.encode(serviceMethod,
                    requestProperties);
            String response = ApiClient.postSync(multiPartRequest, serviceMethod);
            // Decoding is skipped for an empty reply, which goes to fromJson unchanged.
            if (!TextUtils.isEmpty(response))
                response = RequestEncoder.decode(response);
            ResultBO resultBO = ApiHelper.fromJson(response, ResultBO.class);
            return resultBO;
        }

        /**
         * Handles result ids 1, 0 and -10; any other id shows nothing. A null result shows the
         * network message.
         */
        public void onSendResult(ResultBO resultBO) {
            if (resultBO != null) {
                if (resultBO.getResultId() == 1) { // 赠送成功
                    UiUtils.showMessage(activity, "赠送成功！");
                    // Clearing all three fields means a second give needs fresh input.
                    phoneEdit.setText("");
                    msgEdit.setText("");
                    numEdit.setText("");
                    
                    if(App.currentUser != null) {
                        // The local balance is reduced without a refetch. For example, a balance
                        // of "50" after giving "20" becomes "30", which onResume and showGiveCount
                        // then show.
                        App.currentUser.setDiscountCoin((Integer.parseInt(App.currentUser.getDiscountCoin()) - Integer.parseInt(gold)) + ""); 
                    }
                    
                    // Both this screen's count and the shared counter on MyDiscountCoinNew drop by
                    // one. When the local count reaches 0, showGiveCount switches to the no-chances
                    // layout.
                    giveNum = giveNum - 1;
                    // 我的惠币赠送次数减一
                    MyDiscountCoinNew.goldGiveNum = MyDiscountCoinNew.goldGiveNum - 1;
                    showGiveCount();

                } else if (resultBO.getResultId() == 0) { // 失败
                    // The server's own message is shown for a failed give.
                    UiUtils.showMessage(activity, resultBO.getResultMsg());

                } else if (resultBO.getResultId() == -10) { // 请登录
                    // Shows the server message, then opens Login.
                    UiUtils.showMessage(activity, resultBO.getResultMsg());
                    UiUtils.startIntent(activity, new Intent(activity, Login.class));
                }
            } else {
                UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
            }
        }
    }

    /**
     * 显示赠送确认对话框
     */
    private void showConfirmDialog() {
        // The fields are read again when the positive button is pressed, so the values that are
        // sent are the ones in the form at that moment.
        MessageDialog2.Builder builder = new MessageDialog2.Builder(activity);
        builder.setMessage("确定赠送？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String phone = phoneEdit.getText().toString().trim();
                        String msg = msgEdit.getText().toString().trim();
                        String num = numEdit.getText().toString().trim();
                        // 请求惠币赠送网络请求
                        new SendGoldTask(activity, R.string.posting_data,
                                R.string.posting_data_fail, phone, num, msg).execute();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            // The cancel button adds no action of its own.
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }
    
	@Override
	protected void onResume() {
		// Refreshes the balance each time the screen returns to the front.
		super.onResume();
		if(App.currentUser != null) {
            discountCoinView.setText(App.currentUser.getDiscountCoin() + "");
        }
	}

}
