/*
 * Loads one store's wheel page. A logged-in user can earn spins from it by answering, checking in,
 * buying and sharing, or can view its photos. initView reads store_id and starts the load, and
 * showInfo enables each button from the had_* flags. onResume reloads when the check-in or share
 * screen has set the shared static flags, clearing them first. A successful action stores the
 * reply's wheel_num in App.wheelSpinsLeft, which the main wheel screen also reads.
 */
package com.calmevio.putianapp.activity.lotterytable;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.InfoRequestActivity;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.model.LotteryStoreInfoBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 大转盘商家详情: the store whose id comes as "store_id" (getStoreDesc {store_id} → LotteryStoreInfoBO; "title" names
 * it until loaded). Spins are earned by answering its questions (QuestionDialog → answerStore {store_id, answer
 * "question_id-option_id,..."}), buying them with coins (buyStoreWheel {store_id}), checking in
 * (LotteryDealersSignActivity) and sharing it (LotteryShareActivity → shareStore); the check-in and share screens
 * report back through the statics. The photos open in LotteryShowIMGShowActivity.
 */
public class LotteryDealersDetialActivity extends InfoRequestActivity<LotteryStoreInfoBO> {

	/** Set by LotteryDealersSignActivity after a check-in. */
	public static boolean signCompleted = false;
	/** Set by LotteryShareActivity after a share, with its message. */
	public static boolean shareCompleted = false;
	public static String shareMessage;

	private int storeId;
	private TitleBar titleBar;
	private TextView nameText;
	private TextView descText;
	private TextView infoText;
	private Button answerButton;
	private Button signButton;
	private Button buyButton;
	private Button shareButton;
	private Button photosButton;
	private SharePopupWindow sharePopup;

	public LotteryDealersDetialActivity() {
		super(ServiceInterface.getStoreDesc, LotteryStoreInfoBO.class);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.games_lottery_dealer_detail);
		// A missing extra leaves -1, which is still sent as the store id.
		storeId = getIntent().getIntExtra("store_id", -1);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		String title = getIntent().getStringExtra("title");
		// The caller's title shows until showInfo replaces it with the loaded store name; without
		// one, a fixed resource title is used.
		titleBar.setTitle(TextUtils.isEmpty(title) ? getString(R.string.screens_lottery_dealer_title) : title, this);
		titleBar.setBackButton(this);
		nameText = (TextView) findViewById(R.id.dealer_name_tv);
		descText = (TextView) findViewById(R.id.dealer_desc_tv);
		infoText = (TextView) findViewById(R.id.dealer_info_tv);
		answerButton = (Button) findViewById(R.id.dealer_answer_btn);
		signButton = (Button) findViewById(R.id.dealer_sign_btn);
		buyButton = (Button) findViewById(R.id.dealer_buy_btn);
		shareButton = (Button) findViewById(R.id.dealer_share_btn);
		photosButton = (Button) findViewById(R.id.dealer_photos_btn);
		for (Button b : new Button[] {answerButton, signButton, buyButton, shareButton, photosButton}) {
			b.setOnClickListener(this);
		}
		loadInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a share report shows a message; a check-in reload is silent.
		if (shareCompleted && !TextUtils.isEmpty(shareMessage)) {
			UiUtils.showMessage(this, shareMessage);
		}
		// Both flags are cleared before reloading, so a later resume does not reload again for the
		// same report. Being statics, they stay set across screen instances in the same process.
		if (signCompleted || shareCompleted) {
			signCompleted = false;
			shareCompleted = false;
			loadInfo();
		}
	}

	@Override
	protected void putParams(HashMap<String, Object> params) {
		// answerHandler also calls this to start its parameter map with the store id.
		params.put("store_id", storeId);
	}

	@Override
	protected void showInfo() {
		if (info.store_info != null) {
			titleBar.setTitle(info.store_info.store_name, this);
			nameText.setText(info.store_info.store_name);
			descText.setText(info.store_info.desc);
			infoText.setText(getString(R.string.games_dealer_info, info.store_info.buy_gold_num, info.store_info.store_answer_num,
					info.store_info.store_sign_num, info.store_info.store_share_num));
		}
		// Answering needs both an unanswered store (had_answer 0) and a non-empty question list,
		// because QuestionDialog is built from that list.
		answerButton.setEnabled(info.had_answer == 0 && info.store_question_list != null && !info.store_question_list.isEmpty());
		signButton.setEnabled(info.had_sign == 0);
		shareButton.setEnabled(info.had_share == 0);
		// Pictures are gathered across all store_desc entries, so a store with descriptions but no
		// pictures leaves the button disabled.
		photosButton.setEnabled(!photos().isEmpty());
	}

	private ArrayList<String> photos() {
		// A fresh list is built on each call, so the enable check and the click each walk
		// store_desc again; entries with a null picture list are skipped.
		ArrayList<String> urls = new ArrayList<String>();
		if (info != null && info.store_desc != null) {
			for (LotteryStoreInfoBO.StoreDesc desc : info.store_desc) {
				if (desc.store_pic_list != null) {
					for (LotteryStoreInfoBO.StorePicList pic : desc.store_pic_list) {
						urls.add(pic.img_url);
					}
				}
			}
		}
		return urls;
	}

	@Override
	protected void onActionSucceeded(ResultBO resultBO) {
		try {
			// The reply's wheel_num becomes the global spins count. A reply without it is logged,
			// and the count keeps its old value.
			App.wheelSpinsLeft = new JSONObject(resultBO.getResultData()).getInt("wheel_num");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The questionnaire's answers ("question_id-option_id,...") arrive as message 1. */
	private final Handler answerHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is acted on. msg.obj is the answer string, sent as the answer param next
			// to the store id.
			if (msg.what == 1) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				putParams(params);
				params.put("answer", msg.obj);
				postAction(ServiceInterface.answerStore, params);
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (info == null) {
			return;
		}
		// Every action here, photos included, needs a login; the null check above makes clicks
		// before the load do nothing.
		if (!isLoggedIn()) {
			UiUtils.startIntent(this, new Intent(this, Login.class));
			return;
		}
		switch (v.getId()) {
		case R.id.dealer_answer_btn:
			// The store name is only the dialog's title and may be null when store_info is
			// missing.
			new QuestionDialog(this, info.store_info != null ? info.store_info.store_name : null, info.store_question_list, answerHandler);
			break;
		case R.id.dealer_sign_btn:
			Intent sign = new Intent(this, LotteryDealersSignActivity.class);
			// The check-in screen gets the store id and reports back through signCompleted, which
			// onResume picks up.
			sign.putExtra("store_id", storeId);
			UiUtils.startIntent(this, sign);
			break;
		case R.id.dealer_buy_btn:
			// Buying sends no extra parameters; its reply goes through onActionSucceeded.
			postAction(ServiceInterface.buyStoreWheel);
			break;
		case R.id.dealer_share_btn:
			showShare();
			break;
		case R.id.dealer_photos_btn:
			Intent photos = new Intent(this, LotteryShowIMGShowActivity.class);
			photos.putStringArrayListExtra("data", photos());
			// The viewer opens at the first picture of the list built by photos().
			photos.putExtra("item", 0);
			UiUtils.startIntent(this, photos);
			break;
		default:
			break;
		}
	}

	/** The share sheet: sina 1, tencent 2, weixin 3, circle 4, moments 5 → LotteryShareActivity, which reports shareStore. */
	private void showShare() {
		sharePopup = new SharePopupWindow(this, new View.OnClickListener() {
			@Override
			public void onClick(View row) {
				sharePopup.dismiss();
				// Any row other than sina, tencent, weixin or friend falls to "5".
				String shareType = row.getId() == R.id.layout_sina ? "1" : row.getId() == R.id.layout_tencent ? "2"
						: row.getId() == R.id.layout_weixin ? "3" : row.getId() == R.id.layout_friend ? "4" : "5";
				Intent intent = new Intent(LotteryDealersDetialActivity.this, LotteryShareActivity.class);
				intent.putExtra("share_type", shareType);
				intent.putExtra("store_id", storeId);
				intent.putExtra("relationId", storeId);
				intent.putExtra("type", 4);
				// isSend is 1 for this store share, while the main wheel's prize share sends 0.
				intent.putExtra("isSend", 1);
				intent.putExtra("mContent", info.shareText);
				intent.putExtra("mShareTitle", info.shareTitle);
				intent.putExtra("imageurl", info.shareImg);
				intent.putExtra("linkurl", info.shareLink);
				// A non-empty link makes typeishadurl 1; otherwise 0.
				intent.putExtra("typeishadurl", TextUtils.isEmpty(info.shareLink) ? 0 : 1);
				UiUtils.startIntent(LotteryDealersDetialActivity.this, intent);
			}
		});
		sharePopup.showAtLocation(shareButton, Gravity.BOTTOM, 0, 0);
	}
}
