/*
 * Lets the user ask for a refund on one order: the order's details arrive as Intent extras, are
 * shown on screen, and the user ticks one or more of eight preset reasons. initView reads the
 * extras before initViews binds the views and fillData fills them, so the fields are set by the
 * time they are drawn. Pressing the submit button checks that at least one reason is ticked, joins
 * the ticked reasons into one string and posts an order-state change through ApiClient. The
 * response handler decodes the reply, shows the server message, and on success opens
 * ReimburseSuccess and closes this screen.
 */
package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

/**
 * 申请退款
 */
public class ApplyReimburse extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;//标题栏
    /**
     * Comes from the "orderSn" int extra and defaults to 0 when it is missing; it is sent as the
     * request's orderId.
     */
    private int orderSn;//订单序列号
    private String title;//标题
    private String desc;//描述
    /**
     * Kept as the raw extra string and shown both as the total and as the refund amount; it is
     * never parsed as a number here.
     */
    private String orderAmount;//订单金额
    private String notifyUrl;//通知地址
    private String buyNum;//购买数量
    private String orderImage;//图片
    private FinalBitmap imageLoader;

    private ImageView orderImageView;
    private TextView contentTv;
    private TextView buyCountTv;
    private TextView totalPriceTv;
    private TextView reimburseMoneyTv;
    /**
     * These two arrays and reasonArray pair up by index: check box i selects reason i, and
     * reasonArray[i] holds that reason's text.
     */
    private TextView reasonTextViews[] = new TextView[8];
    private CheckBox reasonCheckBoxes[] = new CheckBox[8];
    private String reasonArray[];
    private Button applyButton;

    @Override
    protected void initView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.apply_reimburse, null);
        setContentView(contentView);
        // The extras must be read before initViews runs, because fillData, called at its end,
        // displays them.
        orderSn = getIntent().getIntExtra("orderSn", 0);
        title = getIntent().getStringExtra("title");
        desc = getIntent().getStringExtra("desc");
        orderAmount = getIntent().getStringExtra("orderAmount");
        notifyUrl = getIntent().getStringExtra("notifyUrl");
        buyNum = getIntent().getStringExtra("buyNum");
        orderImage = getIntent().getStringExtra("orderImage");
        initViews(contentView);
    }

    private void initViews(View contentView) {
        // The loader is built here so fillData can use it to load the order image from its URL.
        imageLoader = FinalBitmap.create(this).b(R.drawable.youhui_list_wutu)
                .a(R.drawable.youhui_list_loding);
        titleBar = (TitleBar) contentView.findViewById(R.id.titlebar);
        titleBar.setTitle("申请退款", this);
        titleBar.setBackButton(this);

        orderImageView = (ImageView) contentView.findViewById(R.id.order_iv);
        contentTv = (TextView) contentView.findViewById(R.id.content_tv);
        buyCountTv = (TextView) contentView.findViewById(R.id.buy_count_tv);
        totalPriceTv = (TextView) contentView.findViewById(R.id.total_price_tv);
        reimburseMoneyTv = (TextView) contentView.findViewById(R.id.reimburse_money_tv);

        reasonTextViews[0] = (TextView) contentView.findViewById(R.id.reimburse_reason1_tv);
        reasonTextViews[1] = (TextView) contentView.findViewById(R.id.reimburse_reason2_tv);
        reasonTextViews[2] = (TextView) contentView.findViewById(R.id.reimburse_reason3_tv);
        reasonTextViews[3] = (TextView) contentView.findViewById(R.id.reimburse_reason4_tv);
        reasonTextViews[4] = (TextView) contentView.findViewById(R.id.reimburse_reason5_tv);
        reasonTextViews[5] = (TextView) contentView.findViewById(R.id.reimburse_reason6_tv);
        reasonTextViews[6] = (TextView) contentView.findViewById(R.id.reimburse_reason7_tv);
        reasonTextViews[7] = (TextView) contentView.findViewById(R.id.reimburse_reason8_tv);
        reasonCheckBoxes[0] = (CheckBox) contentView.findViewById(R.id.reimburse_reason1_cb);
        reasonCheckBoxes[1] = (CheckBox) contentView.findViewById(R.id.reimburse_reason2_cb);
        reasonCheckBoxes[2] = (CheckBox) contentView.findViewById(R.id.reimburse_reason3_cb);
        reasonCheckBoxes[3] = (CheckBox) contentView.findViewById(R.id.reimburse_reason4_cb);
        reasonCheckBoxes[4] = (CheckBox) contentView.findViewById(R.id.reimburse_reason5_cb);
        reasonCheckBoxes[5] = (CheckBox) contentView.findViewById(R.id.reimburse_reason6_cb);
        reasonCheckBoxes[6] = (CheckBox) contentView.findViewById(R.id.reimburse_reason7_cb);
        reasonCheckBoxes[7] = (CheckBox) contentView.findViewById(R.id.reimburse_reason8_cb);
        applyButton = (Button) contentView.findViewById(R.id.apply_reimburse_btn);
        // Only the submit button is wired to onClick; the check boxes keep their own checked state
        // until submit reads them.
        applyButton.setOnClickListener(this);

        fillData();
    }

    private void fillData() {
        // The remote image loads only when a URL is present and App.networkReady is true;
        // otherwise the no-image drawable is shown at once.
        if (!TextUtils.isEmpty(orderImage) && App.networkReady) {
            imageLoader.display(orderImageView, orderImage);
        } else {
            orderImageView.setImageResource(R.drawable.youhui_list_wutu);
        }
        // An empty or missing extra leaves the view's layout text in place rather than clearing
        // it.
        if (!TextUtils.isEmpty(desc)) {
            contentTv.setText(desc);
        }
        if (!TextUtils.isEmpty(buyNum)) {
            buyCountTv.setText(buyNum);
        }
        if (!TextUtils.isEmpty(orderAmount)) {
            totalPriceTv.setText(orderAmount);
            reimburseMoneyTv.setText(orderAmount);
        }
        // The reimburse_reason array must hold at least eight entries, or the index in this loop
        // throws; any entries after the eighth are never shown.
        reasonArray = getResources().getStringArray(R.array.reimburse_reason);
        for (int index = 0; index < reasonTextViews.length; index++) {
            // On screen each reason ends with a full-width "；", while the submitted text below
            // uses ASCII ";" separators.
            reasonTextViews[index].setText(reasonArray[index] + "；");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_reimburse_btn:
                // 退款
                boolean isSelect = false;
                // 判断几个退款原因是否选中
                for (int index = 0; index < reasonCheckBoxes.length; index++) {
                    // This first pass only tests whether any box is ticked and stops at the first
                    // one it finds.
                    if (reasonCheckBoxes[index].isChecked()) {
                        isSelect = true;
                        break;
                    }
                }
                if (!isSelect) {
                    UiUtils.showMessage(this, "至少选择一个退款原因");
                    // With nothing ticked the user sees a prompt and no request is sent.
                    break;
                }
                // For example, ticking boxes 2 and 5 builds "R2;R5;" from reasonArray[1] and
                // reasonArray[4]; deleting the last character leaves "R2;R5" as the explain value.
                StringBuffer reasons = new StringBuffer();
                for (int index = 0; index < reasonTextViews.length; index++) {
                    if (reasonCheckBoxes[index].isChecked()) {
                        reasons.append(reasonArray[index]);
                        reasons.append(";");
                    }
                }
                // The check above means at least one reason was appended, so this test holds on
                // every path that reaches it.
                if (reasons.length() > 0) {
                    reasons.deleteCharAt(reasons.length() - 1);
                    String explain = reasons.toString();
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("orderId", orderSn);
                    // With no logged-in user the userId key is left out entirely rather than sent
                    // empty.
                    if (App.currentUser != null) {
                        params.put("userId", App.currentUser.getUserId());
                    }
                    params.put("explain", explain);
                    // The request asks the server to set the order's state to 90 for this order.
                    params.put("orderState", 90);
                    ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.changeOrderState, params),
                            ServiceInterface.changeOrderState, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(String response) {
                                    // An empty response is passed on undecoded; if parsing yields
                                    // null, the handler does nothing and the user gets no message.
                                    String result = !TextUtils.isEmpty(response) ? RequestEncoder
                                            .decode(response) : response;
                                    ResultBO resultBo = ApiHelper.fromJson(result, ResultBO.class);
                                    if (resultBo != null) {
                                        if (resultBo.getResultId() == 1) {
                                            UiUtils.showMessage(ApplyReimburse.this,
                                                    resultBo.getResultMsg());
                                            // The result code 7777 reaches the activity that
                                            // started this screen for a result.
                                            setResult(7777);
                                            UiUtils.startIntent(ApplyReimburse.this, new Intent(ApplyReimburse.this,
                                                    ReimburseSuccess.class).putExtra("applyReimburseSucceedMsg", resultBo.getResultMsg()));
                                            // This screen is closed right after ReimburseSuccess
                                            // starts, so going back from there skips the refund
                                            // form.
                                            UiUtils.closeActivity(ApplyReimburse.this);
                                        } else {
                                            UiUtils.showMessage(ApplyReimburse.this,
                                                    resultBo.getResultMsg());
                                            // A result of -10 also opens Login, but this screen
                                            // stays open underneath it.
                                            if (resultBo.getResultId() == -10) {
                                                UiUtils.startIntent(ApplyReimburse.this, new Intent(
                                                        ApplyReimburse.this, Login.class));
                                            }
                                        }
                                    }
                                }
                            });
                }
                break;
        }
    }
}
