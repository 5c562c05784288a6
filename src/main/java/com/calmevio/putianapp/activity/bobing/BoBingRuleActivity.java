/*
 * Shows the rule page. It fetches the rule data in one asynchronous request, then fills the title,
 * rule text, rule image and the acknowledgement grid from the response. initView reads the screen
 * density before it builds the views, because the grid adapter and every margin calculation use
 * it. The network callbacks hide the loading layout in every outcome, and they reveal the scroll
 * view only when the rule data parsed. Tapping a grid entry opens BoBingAdLinkActivity with that
 * entry's store_id.
 */
package com.calmevio.putianapp.activity.bobing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.BobingMingxieBO;
import com.calmevio.putianapp.model.BobingRuleBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.AppUtils.DensityUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BoBingRuleActivity extends BaseActivity implements View.OnClickListener {
    private ImageView titleBackView;//标题栏的返回按钮
    private ProgressBar titleProgressBar;//标题栏的进度条
    private TextView titleNameView;//标题栏的标题文字
    private LinearLayout progressLayout;//进度条界面布局
    private ScrollView contentScrollView;//内容界面布局

    private ImageView titleImageView;//标题图标
    private TextView ruleTextView;//规则说明文字
    private ImageView ruleImageView;//规则图示

    private LinearLayout mingxieLayout;//鸣谢布局
    private GridView mingxieGridView;//鸣谢列表
    private MingxieAdapter mingxieAdapter;//鸣谢适配器
    private List<BobingMingxieBO> mingxieList = new ArrayList<>();//鸣谢列表

    private DisplayImageOptions imageOptions;//图片下载选项
    private DisplayMetrics displayMetrics;//屏幕分辩率对象
    /**
     * The hard-coded pixel sizes in showRule are meant for this density; each one is multiplied by
     * density / referenceDensity, so on a density-2 screen they are used as written.
     */
    private float referenceDensity = 2;//基准密度
    /**
     * Stays 0 until initView fills it from the display metrics, which happens before initContent
     * passes it to MingxieAdapter.
     */
    private float density = 0;//当前手机密度

    @Override
    protected void initView() {
        setContentView(R.layout.bobing_rule);

        // Density is read first because initContent hands it to the grid adapter and showRule
        // scales margins with it.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = displayMetrics.density;

        initTitleBar();//初始化标题栏
        initContent();//初始化内容界面

        // Called last, so every view field the response callbacks touch is already bound.
        loadRule();//加载规则说明信息
    }

    //初始化标题栏
    private void initTitleBar() {
        titleBackView = (ImageView) findViewById(R.id.titlebarback_iv);
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.closeActivity(BoBingRuleActivity.this);
            }
        });
        titleProgressBar = (ProgressBar) findViewById(R.id.titlebar_pb);
        titleNameView = (TextView) findViewById(R.id.titlename_tv);
    }

    //初始化内容界面
    private void initContent() {
        // The same loding drawable is shown while loading, for an empty URI and on failure. Images
        // are cached in memory and on disc and decoded as RGB_565, two bytes per pixel with no
        // alpha.
        imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loding)
                .showImageForEmptyUri(R.drawable.loding)
                .showImageOnFail(R.drawable.loding)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        contentScrollView = (ScrollView) findViewById(R.id.bobing_sv);

        titleImageView = (ImageView) findViewById(R.id.bobingtitle_iv);
        ruleTextView = (TextView) findViewById(R.id.rule_tv);
        ruleImageView = (ImageView) findViewById(R.id.rule_iv);

        mingxieLayout = (LinearLayout) findViewById(R.id.mingxie_layout);
        mingxieGridView = (GridView) findViewById(R.id.mingxie_gv);
        // The adapter gets the same list instance that showRule later appends to, so
        // notifyDataSetChanged is enough to refresh the grid.
        mingxieAdapter = new MingxieAdapter(this, mingxieList, density);
        mingxieGridView.setAdapter(mingxieAdapter);
        mingxieGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null entries are ignored. Otherwise the entry's store_id is passed on as the
                // adLinkId extra.
                if(mingxieList.get(position)!=null){
                    Intent criticalLinkInfoIntent = new Intent(BoBingRuleActivity.this , BoBingAdLinkActivity.class);
                    criticalLinkInfoIntent.putExtra("adLinkId" , mingxieList.get(position).store_id);
                    UiUtils.startIntent(BoBingRuleActivity.this , criticalLinkInfoIntent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    //加载规则信息
    private void loadRule() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        // The rule request sends an empty parameter map; both the encoded JSON and the interface
        // name go to postAsync.
        String jsonString = RequestEncoder.encode(ServiceInterface.rollDiceRule, params);
        ApiClient.postAsync(jsonString, ServiceInterface.rollDiceRule,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String msg) {
                        super.onSuccess(msg);
                        String responseResult = "";
                        // Only a non-empty body is run through RequestEncoder.decode; an empty or
                        // null body goes to fromJson unchanged.
                        if (!TextUtils.isEmpty(msg)) {
                            responseResult = RequestEncoder.decode(msg);
                        } else {
                            responseResult = msg;
                        }

                        ResultBO resultBO = ApiHelper.fromJson(responseResult, ResultBO.class);
                        if (resultBO != null) {
                            // resultId 1 means success. Any other id shows the server's message,
                            // and -10 also opens Login and closes this page.
                            if (resultBO.getResultId() == 1) {
                                BobingRuleBO ruleInfo = ApiHelper.fromJson(resultBO.getResultData(), BobingRuleBO.class);
                                if (ruleInfo != null) {
                                    showRule(ruleInfo);
                                    // The scroll view is shown only when parsing gave a rule
                                    // object; otherwise only the loader disappears and the content
                                    // stays hidden.
                                    progressLayout.setVisibility(View.GONE);
                                    contentScrollView.setVisibility(View.VISIBLE);
                                } else {
                                    progressLayout.setVisibility(View.GONE);
                                }
                            } else {
                                progressLayout.setVisibility(View.GONE);
                                UiUtils.showToast(BoBingRuleActivity.this, resultBO.getResultMsg());
                                if (resultBO.getResultId() == -10) {
                                    Intent intent = new Intent(BoBingRuleActivity.this, Login.class);
                                    UiUtils.startIntent(BoBingRuleActivity.this, intent);
                                    UiUtils.closeActivity(BoBingRuleActivity.this);
                                }
                            }
                        } else {
                            progressLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // A network failure only hides the loader and shows no message.
                        progressLayout.setVisibility(View.GONE);
                    }
                });
    }

    //显示规则说明信息
    private void showRule(BobingRuleBO ruleInfo) {
        if (ruleInfo != null) {
            // The title, rule text and image all depend on config. With no config, the title-bar
            // progress bar keeps whatever visibility the layout gave it.
            if (ruleInfo.config != null) {
                titleProgressBar.setVisibility(View.GONE);
                titleNameView.setVisibility(View.VISIBLE);
                // title4 is used when it is non-empty; otherwise a fixed event name is shown.
                if (!TextUtils.isEmpty(ruleInfo.config.title4)) {
                    titleNameView.setText(ruleInfo.config.title4);
                } else {
                    titleNameView.setText("莆田首届指尖博饼大赛");
                }

                ruleTextView.setText(ruleInfo.config.rule_text);
                String imgUrl = ruleInfo.config.rule_img_url;
                // The rule image is resized only once loading completes, because the target height
                // depends on the bitmap's own dimensions.
                App.imageLoader.displayImage(imgUrl, ruleImageView, imageOptions,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String uri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String uri, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // destW is the screen width run through pxToDp, reduced by 28, and
                                // run back through dpToPx; the (int) cast drops the fractional
                                // part before converting back.
                                float dpWidth = DensityUtils.pxToDp(BoBingRuleActivity.this, displayMetrics.widthPixels);
                                int destW = DensityUtils.dpToPx(BoBingRuleActivity.this, (int) (dpWidth - 28f));
                                // Height uses the same ratio as width, so the aspect ratio is
                                // kept. For example, a 1360x900 bitmap with destW 680 gives rate 2
                                // and destH 450.
                                float rate = loadedImage.getWidth() / (float) destW;
                                int destH = (int) ((float) loadedImage.getHeight() / rate);
                                lp.width = destW;
                                lp.height = destH;
                                int topMargin = 20;
                                int bottomMargin = 30;
                                // The margins are pixel values for density 2 and are scaled by
                                // density/2. At density 3 they become 30 and 45; at density 1.5
                                // they become 15 and 22 after truncation.
                                if (2f != density) {
                                    float densityRate = density / referenceDensity;
                                    topMargin = (int) ((float) topMargin * densityRate);
                                    bottomMargin = (int) ((float)bottomMargin * densityRate);
                                }
                                lp.setMargins(0, topMargin, 0, bottomMargin);
                                lp.gravity = Gravity.CENTER;
                                ruleImageView.setLayoutParams(lp);
                                // adjustViewBounds makes the ImageView keep the drawable's aspect
                                // ratio, and the max width and height bound it to the computed
                                // size.
                                ruleImageView.setAdjustViewBounds(true);
                                ruleImageView.setMaxWidth(destW);
                                ruleImageView.setMaxHeight(destH);
                            }

                            @Override
                            public void onLoadingCancelled(String uri, View view) {
                            }
                        });
            }

            // Entries are appended rather than replacing the list; showRule runs once per
            // successful load.
            if(ruleInfo.storeData!=null
                    && ruleInfo.storeData.size()>0){
                mingxieList.addAll(ruleInfo.storeData);
                mingxieAdapter.notifyDataSetChanged();

                // The cast requires the scroll view's parent in the bobing_rule layout to be a
                // RelativeLayout.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)contentScrollView.getLayoutParams();
                // The scroll view's bottom margin steps with the entry count: up to 3 entries
                // gives 280, 4 to 6 gives 392, and 7 to 9 gives 508 px at density 2, each scaled
                // like the image margins. For example, 5 entries at density 3 give 588. More than
                // 9 entries leave the existing margins untouched.
                if(ruleInfo.storeData.size()<=3){
                    int pixelBottom = 280;
                    if(2f!=density){
                        float densityRate = density / referenceDensity;
                        pixelBottom = (int) ((float) pixelBottom * densityRate);
                    }
                    lp.setMargins(0, 0, 0, pixelBottom);
                }else if(ruleInfo.storeData.size()<=6){
                    int pixelBottom = 392;
                    if(2f!=density){
                        float densityRate = density / referenceDensity;
                        pixelBottom = (int) ((float) pixelBottom * densityRate);
                    }
                    lp.setMargins(0, 0, 0, pixelBottom);
                }else if(ruleInfo.storeData.size()<=9){
                    int pixelBottom = 508;
                    if(2f!=density){
                        float densityRate = density / referenceDensity;
                        pixelBottom = (int) ((float) pixelBottom * densityRate);
                    }
                    lp.setMargins(0, 0, 0, pixelBottom);
                }
                contentScrollView.setLayoutParams(lp);

                mingxieLayout.setVisibility(View.VISIBLE);
            }else{
                mingxieLayout.setVisibility(View.GONE);
            }
        }
    }
}
