/*
 * Shows the branch stores of one store as a paged list loaded from the getStoreBranch service.
 * initView reads the store id from the launching intent and, if it is present, builds the title
 * bar and list, then fetches page one. Pull-to-refresh reloads page one and load-more appends the
 * next page. All three requests send the same encoded parameter map and parse a ResultBO whose
 * result id picks the outcome, with -10 sending the user to Login. The callbacks read and update a
 * shared merchant list and page counter, and openStoreMap opens a map screen for one entry once
 * location permission is granted.
 */
package com.calmevio.putianapp.activity.discounts;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.StoreOverlay;
import com.calmevio.putianapp.activity.discounts.praise.MerchantAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.model.DiscountInfoBO;
import com.calmevio.putianapp.model.DiscountPraiseMerchantBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.views.DragListView;
import com.calmevio.putianapp.widget.TitleBar;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscountPraiseMerchantActivity extends BaseActivity {

    private TitleBar mTitlebar;
    private RelativeLayout mNoDataLayout;
    private LinearLayout mProgressLayout;
    private DragListView mDragListView;
    private MerchantAdapter mMerchantAdapter;

    /**
     * Backs the adapter: it is passed to MerchantAdapter once and afterwards only cleared or
     * appended to, with each change followed by notifyDataSetChanged, so it is changed in place
     * rather than reassigned.
     */
    private List<DiscountPraiseMerchantBO> mMerchantList = new ArrayList<>();
    /**
     * Number of the last page merged into the list; load-more asks for mPage + 1 and advances it
     * only after a non-empty page arrives, so a failed or empty load-more asks for the same page
     * again next time.
     */
    private int mPage = 1;
    /**
     * Zero means the intent carried no store id, and initView closes the screen in that case.
     */
    private int mStoreId;

    @Override
    protected void initView() {

        setContentView(R.layout.activity_discount_praise_merchant);

        // getIntExtra returns the default 0 when the extra is absent, so a missing id and an
        // explicit 0 both take the closing branch.
        mStoreId = getIntent().getIntExtra("store_id", 0);
        if (0 == mStoreId) {
            UiUtils.showToast(this, "");
            UiUtils.closeActivity(this);
        } else {

            // Views must be found before loadFirstPage runs, because it immediately changes the
            // visibility of the progress, no-data and list views.
            initTitleBar();
            initViews();

            loadFirstPage();
        }
    }


    private void initTitleBar() {

        mTitlebar = findViewById(R.id.titlebar);
        mTitlebar.setTitle("", this);
        mTitlebar.setBackButton(this);
    }


    private void initViews() {

        mProgressLayout = (LinearLayout)findViewById(R.id.progress_layout);
        mNoDataLayout = (RelativeLayout)findViewById(R.id.no_data_layout);

        mDragListView = (DragListView)findViewById(R.id.discount_merchant_lv);
        // The adapter gets the same list instance that the callbacks below clear and fill.
        mMerchantAdapter = new MerchantAdapter(DiscountPraiseMerchantActivity.this, mMerchantList, false);
        mDragListView.setAdapter(mMerchantAdapter);

        mDragListView.setOnRefreshListener(new DragListView.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // Refresh always asks for page 1 with the same parameters as the first load; mPage
                // is reset only if that page comes back non-empty.
                Map<String, Object> thisDict = new HashMap<String, Object>();
                thisDict.put("storeId", mStoreId);
                thisDict.put("page", 1);
                thisDict.put("", 10);

                String param = RequestEncoder.encode(ServiceInterface.getStoreBranch, thisDict);
                ApiClient.postAsync(param, ServiceInterface.getStoreBranch, new AsyncHttpResponseHandler(){

                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);

                        // Both calls run on every successful response before any parsing, so the
                        // refresh state ends even when the result is an error or an empty page.
                        mDragListView.resetLoadMore();
                        mDragListView.onRefreshComplete();

                        String jsonValue = s;
                        // Only non-empty bodies are decoded; an empty body is handed to fromJson
                        // as is, and a null parse result falls through to the network toast below.
                        if (!TextUtils.isEmpty(jsonValue)) {

                            jsonValue = RequestEncoder.decode(jsonValue);
                        }

                        ResultBO showItem = ApiHelper.fromJson(jsonValue, ResultBO.class);
                        if (null != showItem) {

                            // A result id other than 1, 0 and -10 leaves the list unchanged and
                            // shows no toast.
                            if (showItem.getResultId() == 1) {

                                List<DiscountPraiseMerchantBO> discountPraiseMerchantBOList = ApiHelper.fromJsonList(showItem.getResultData(), new TypeToken<List<DiscountPraiseMerchantBO>>(){}.getType());
                                if (discountPraiseMerchantBOList != null && discountPraiseMerchantBOList.size() > 0) {

                                    // A non-empty refresh replaces the whole list and goes back to
                                    // page 1, dropping any pages that load-more had appended.
                                    mPage = 1;
                                    mMerchantList.clear();
                                    mMerchantList.addAll(discountPraiseMerchantBOList);
                                    mMerchantAdapter.notifyDataSetChanged();
                                    mDragListView.setSelection(0);
                                } else {

                                    // An empty refresh keeps the old rows on screen and only shows
                                    // a toast.
                                    UiUtils.showToast(DiscountPraiseMerchantActivity.this, "");
                                }
                            } else if (showItem.getResultId() == 0) {

                                UiUtils.showToast(DiscountPraiseMerchantActivity.this, "");
                            } else if (showItem.getResultId() == -10) {

                                // -10: user has to log in again
                                UiUtils.showToast(DiscountPraiseMerchantActivity.this, showItem.getResultMsg());
                                // Unlike the first load, refresh opens Login without closing this
                                // screen.
                                UiUtils.startActivity(DiscountPraiseMerchantActivity.this, new Intent(DiscountPraiseMerchantActivity.this, Login.class));
                            }
                        } else {

                            // A null ResultBO is reported with the same network message used by
                            // onFailure.
                            UiUtils.showToast(DiscountPraiseMerchantActivity.this, "网络刚才在开小差，检查后再试吧");
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        super.onFailure(throwable, s);

                        mDragListView.onRefreshComplete();
                        UiUtils.showToast(DiscountPraiseMerchantActivity.this, "网络刚才在开小差，检查后再试吧");
                    }
                });
            }

            @Override
            public void onLoadMore() {

                Map<String, Object> thisDict = new HashMap<String, Object>();
                thisDict.put("storeId", mStoreId);
                // Requests the page after the last merged one, so with mPage at 2 this asks for
                // page 3.
                thisDict.put("page", mPage + 1);
                thisDict.put("", 10);

                String param = RequestEncoder.encode(ServiceInterface.getStoreBranch, thisDict);
                ApiClient.postAsync(param, ServiceInterface.getStoreBranch, new AsyncHttpResponseHandler(){

                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);

                        String jsonValue = s;
                        if (!TextUtils.isEmpty(jsonValue)) {

                            jsonValue = RequestEncoder.decode(jsonValue);
                        }

                        ResultBO showItem = ApiHelper.fromJson(jsonValue, ResultBO.class);
                        if (null != showItem) {

                            if (showItem.getResultId() == 1) {

                                List<DiscountPraiseMerchantBO> discountPraiseMerchantBOList = ApiHelper.fromJsonList(showItem.getResultData(), new TypeToken<List<DiscountPraiseMerchantBO>>(){}.getType());
                                if (discountPraiseMerchantBOList != null && discountPraiseMerchantBOList.size() > 0) {

                                    // Advance only once the page holds rows: with mPage at 2, a
                                    // page of 10 rows sets mPage to 3 and passes false below,
                                    // while a page of 4 rows also sets it to 3 but passes true.
                                    mPage += 1;
                                    mMerchantList.addAll(discountPraiseMerchantBOList);
                                    mMerchantAdapter.notifyDataSetChanged();

                                    // a short page means there is nothing more to load
                                    if (discountPraiseMerchantBOList.size() < 10) {

                                        mDragListView.onLoadMoreComplete(true);
                                    } else {

                                        mDragListView.onLoadMoreComplete(false);
                                    }
                                } else {

                                    // An empty page passes false, the same as an error, unlike the
                                    // true passed for a short non-empty page.
                                    mDragListView.onLoadMoreComplete(false);
                                }
                            } else if (showItem.getResultId() == 0) {

                                // The 0, -10 and null-result branches and onFailure each call
                                // onLoadMoreComplete(false) before their toast, while a result id
                                // outside 1, 0 and -10 makes no such call.
                                mDragListView.onLoadMoreComplete(false);
                                UiUtils.showToast(DiscountPraiseMerchantActivity.this, showItem.getResultMsg());
                            } else if (showItem.getResultId() == -10) {

                                mDragListView.onLoadMoreComplete(false);
                                UiUtils.showToast(DiscountPraiseMerchantActivity.this, showItem.getResultMsg());
                                UiUtils.startActivity(DiscountPraiseMerchantActivity.this, new Intent(DiscountPraiseMerchantActivity.this, Login.class));
                            }
                        } else {

                            mDragListView.onLoadMoreComplete(false);
                            UiUtils.showToast(DiscountPraiseMerchantActivity.this, "网络刚才在开小差，检查后再试吧");
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        super.onFailure(throwable, s);

                        mDragListView.onLoadMoreComplete(false);
                        UiUtils.showToast(DiscountPraiseMerchantActivity.this, "网络刚才在开小差，检查后再试吧");
                    }
                });
            }
        });

    }


    private void loadFirstPage() {

        // Start in the loading state, where only the progress view shows until the response picks
        // either the list or the no-data view.
        mProgressLayout.setVisibility(View.VISIBLE);
        mNoDataLayout.setVisibility(View.GONE);
        mDragListView.setVisibility(View.GONE);

        // Reset here so that a later load-more starts from page 2.
        mPage = 1;

        Map<String, Object> thisDict = new HashMap<String, Object>();
        thisDict.put("storeId", mStoreId);
        thisDict.put("page", mPage);
        thisDict.put("", 10);

        String param = RequestEncoder.encode(ServiceInterface.getStoreBranch, thisDict);
        ApiClient.postAsync(param, ServiceInterface.getStoreBranch, new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);

                // The progress view is hidden on every success before parsing, and onFailure hides
                // it as well.
                mProgressLayout.setVisibility(View.GONE);

                String jsonValue = s;
                if (!TextUtils.isEmpty(jsonValue)) {

                    jsonValue = RequestEncoder.decode(jsonValue);
                }

                ResultBO showItem = ApiHelper.fromJson(jsonValue, ResultBO.class);
                if (null != showItem) {

                    if (showItem.getResultId() == 1) {

                        List<DiscountPraiseMerchantBO> discountPraiseMerchantBOList = ApiHelper.fromJsonList(showItem.getResultData(), new TypeToken<List<DiscountPraiseMerchantBO>>(){}.getType());
                        if (discountPraiseMerchantBOList != null && discountPraiseMerchantBOList.size() > 0) {

                            // The list view becomes visible only here; every other outcome of this
                            // request shows the no-data view instead.
                            mDragListView.setVisibility(View.VISIBLE);
                            mMerchantList.clear();
                            mMerchantList.addAll(discountPraiseMerchantBOList);
                            mMerchantAdapter.notifyDataSetChanged();
                            mDragListView.setSelection(0);
                        } else {

                            // A successful but empty first page is shown as no data, together with
                            // the network toast.
                            mNoDataLayout.setVisibility(View.VISIBLE);
                            UiUtils.showToast(DiscountPraiseMerchantActivity.this, "网络刚才在开小差，检查后再试吧");
                        }
                    } else {

                        // Any result id other than 1 shows the server's message; -10 also opens
                        // Login and closes this screen.
                        mNoDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showToast(DiscountPraiseMerchantActivity.this, showItem.getResultMsg());
                        if (showItem.getResultId() == -10) {

                            UiUtils.startActivity(DiscountPraiseMerchantActivity.this, new Intent(DiscountPraiseMerchantActivity.this, Login.class));
                            UiUtils.closeActivity(DiscountPraiseMerchantActivity.this);
                        }
                    }
                } else {

                    mNoDataLayout.setVisibility(View.VISIBLE);
                    UiUtils.showToast(DiscountPraiseMerchantActivity.this, "网络刚才在开小差，检查后再试吧");
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {

                mProgressLayout.setVisibility(View.GONE);
                mNoDataLayout.setVisibility(View.VISIBLE);
                UiUtils.showToast(DiscountPraiseMerchantActivity.this, "网络刚才在开小差，检查后再试吧");
                // The base handler runs after the views are updated, whereas onSuccess calls it
                // first.
                super.onFailure(throwable, s);
            }
        });

    }

    /**
     * Asks for fine and coarse location through RxPermissions, which emits one Boolean that is
     * true only if both are granted. Granted opens StoreOverlay for the given entry, and denied
     * shows the permission error string.
     */
    public void openStoreMap(final DiscountPraiseMerchantBO discountPraiseMerchantBO) {

        new RxPermissions(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new EmptyObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        // The emitted value is cast to Boolean because the overridden onNext
                        // receives a plain Object.
                        onResult((Boolean) o);
                    }

                    public void onResult(@NonNull Boolean success) {
                        if (success) {

                            Intent intent = new Intent(DiscountPraiseMerchantActivity.this, StoreOverlay.class);
                            // The map screen receives a new DiscountInfoBO holding only the
                            // latitude, longitude and store name copied from the given entry,
                            // under the extra key discountInfoBO.
                            DiscountInfoBO discountInfoBO = new DiscountInfoBO();
                            discountInfoBO.setStorelat(discountPraiseMerchantBO.store_latitude);
                            discountInfoBO.setStorelng(discountPraiseMerchantBO.store_longtude);
                            discountInfoBO.setStoreName(discountPraiseMerchantBO.store_name);

                            intent.putExtra("discountInfoBO", discountInfoBO);
                            UiUtils.startActivity(DiscountPraiseMerchantActivity.this, intent);
                        } else {
                            UiUtils.showToast(DiscountPraiseMerchantActivity.this, getString(R.string.permission_err2));
                        }
                    }
                });
    }
}
