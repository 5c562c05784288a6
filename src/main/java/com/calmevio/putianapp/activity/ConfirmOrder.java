/*
 * Lets a signed-in user review the cart rows stored in the local database, choose or type a
 * delivery address, and submit everything as one order. initView loads the stored OrderBuyBO rows
 * off the main thread into orderBuys, which backs the list adapter and the running total. The
 * confirm button opens the address dialog, and that dialog's confirm button starts
 * SubmitOrderTask. The task builds addrMap and detailList from the chosen address and the cart. It
 * reuses the previous seq when remark, address and items match the last attempt whose result came
 * back null. A successful submit finishes the activity and deletes the stored cart rows.
 */
package com.calmevio.putianapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.adapter.AddressAdapter;
import com.calmevio.putianapp.adapter.ShoppingCartAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.AddrBO;
import com.calmevio.putianapp.model.OrderBuyBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.StoreBO;
import com.calmevio.putianapp.util.ActivityRegistry;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.ConfirmDialog;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConfirmOrder extends BaseActivity {
    private TitleBar titleBar;
    private View addrDialogView;
    private Dialog addrDialog;
    private ListView addrListView;
    private EditText nameEdit, telEdit, addrEdit;
    private Button confirmButton, cancelButton;
    private LinearLayout orderLayout;
    private ImageButton titleBackButton;
    private ListView orderListView;
    /**
     * Built over the same orderBuys list, so any addAll or clear on that list followed by
     * notifyDataSetChanged updates the rows.
     */
    public ShoppingCartAdapter orderAdapter;
    private TextView totalPriceText;
    private EditText remarkEdit;
    private LinearLayout addrProgressLayout;
    private List<AddrBO> addrList = new ArrayList<AddrBO>();
    private AddressAdapter addrAdapter;
    private Button addrConfirmButton;
    /**
     * Replaced by the tapped saved address, so edits written on confirm go into that same AddrBO
     * object held in addrList.
     */
    private AddrBO selectedAddr = new AddrBO();
    private List<OrderBuyBO> orderBuys = new ArrayList<OrderBuyBO>();
    private LinearLayout progressLayout;
    private double totalPrice;
    private StoreBO store;
    /**
     * seq survives between submits so an unchanged retry can resend it; remark is the remark text
     * from the last snapshot and is null when there is none.
     */
    private String seq, remark;
    public static Activity activity;
    /**
     * addrMap and detailList hold the address and items of the latest request; the two last*
     * fields are the snapshot taken when a new seq was made, compared by isAddrChanged and
     * isDetailChanged.
     */
    HashMap<String, Object> addrMap = new HashMap<String, Object>();
    List<HashMap<String, Object>> detailList = new ArrayList<HashMap<String, Object>>();
    HashMap<String, Object> lastAddrMap = new HashMap<String, Object>();
    List<HashMap<String, Object>> lastDetailList = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void initView() {
        setContentView(R.layout.confirm_order);
        // The store is read once here and used for storeId in every request.
        store = (StoreBO) getIntent().getSerializableExtra("store");
        initTitleBar();
        bindViews();
        // The database query runs in doInBackground, and onPostExecute applies the rows on the UI
        // thread.
        new AsyncTask<Void, Void, List<OrderBuyBO>>() {

            @Override
            protected List<OrderBuyBO> doInBackground(Void... params) {
                return loadOrderBuys();
            }

            @Override
            protected void onPostExecute(List<OrderBuyBO> orderBuys) {
                showOrderBuys(orderBuys);
            }

            protected List<OrderBuyBO> loadOrderBuys() {
                List<OrderBuyBO> orderBuys = App.database.findAll(OrderBuyBO.class);
                return orderBuys;
            }

            protected void showOrderBuys(List<OrderBuyBO> orderBuys) {
                // With no stored rows both layouts are hidden and only a message is shown, so the
                // confirm button is never reachable.
                if (orderBuys != null && orderBuys.size() > 0) {
                    ConfirmOrder.this.orderBuys.addAll(orderBuys);
                    orderAdapter.notifyDataSetChanged();
                    UiUtils.fitListViewHeight(orderListView);
                    // bindViews ran with an empty list, so totalPrice is still 0 here; for
                    // example, 2 × 3.5 plus 1 × 10 gives 17.0, shown as "17.0元".
                    for (OrderBuyBO orderBuy : ConfirmOrder.this.orderBuys) {
                        totalPrice += orderBuy.getBuycount() * orderBuy.getProductPrice();
                    }
                    totalPriceText.setText(String.valueOf(totalPrice) + "元");
                    orderLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);

                } else {
                    orderLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    UiUtils.showMessage(ConfirmOrder.this, "没有相关购物商品");
                }
            }

        }.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void bindViews() {
        orderLayout = (LinearLayout) findViewById(R.id.layout_a);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        orderListView = (ListView) findViewById(R.id.order_lv);
        totalPriceText = (TextView) findViewById(R.id.totalPrice_tv);
        remarkEdit = (EditText) findViewById(R.id.remark_et);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        orderAdapter = new ShoppingCartAdapter(this, orderBuys, 1);
        orderListView.setAdapter(orderAdapter);
        UiUtils.fitListViewHeight(orderListView);
        // At this point orderBuys has not been loaded yet; the real total is computed in
        // showOrderBuys and refreshTotalPrice.
        if (orderBuys != null && orderBuys.size() > 0) {
            for (OrderBuyBO orderBuy : orderBuys) {
                totalPrice += orderBuy.getBuycount() * orderBuy.getProductPrice();
            }
            totalPriceText.setText(String.valueOf(totalPrice) + "元");
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A user counts as signed in only when currentUser exists and has a positive id;
                // otherwise the Login screen is opened.
                if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                    showAddrDialog();
                } else {
                    UiUtils.showMessage(ConfirmOrder.this, "请先登录");
                    UiUtils.startIntent(ConfirmOrder.this, new Intent(ConfirmOrder.this, Login.class));
                }

            }
        });
    }

    /**
     * Dropping the snapshot makes the next isRemarkChanged return true, so the next submit gets a
     * fresh seq.
     */
    private void clearLastSubmission() {
        remark = null;

        lastAddrMap.clear();
        lastDetailList.clear();
    }

    /**
     * Returns false only when the trimmed remark, the address map and the item list all match the
     * snapshot. In every other case it stores the current values as the new snapshot, so it must
     * run after addrMap and detailList are filled. putAll and addAll copy entries and map
     * references, and submitOrder builds new item maps each time, so later clears of addrMap and
     * detailList leave the snapshot intact.
     */
    private boolean isRemarkChanged() {
        if (remark != null && remark.equals(remarkEdit.getText().toString().trim()) && !isAddrChanged() && !isDetailChanged()) {
            return false;
        } else {
            remark = remarkEdit.getText().toString().trim();
            lastAddrMap.clear();
            lastAddrMap.putAll(addrMap);
            lastDetailList.clear();
            lastDetailList.addAll(detailList);
            return true;
        }
    }

    /**
     * Sizes differ when one request had a saved-address id (4 keys) and the other did not (3
     * keys). Two empty maps count as equal. The id is compared only for a saved address; in that
     * case both maps carry "id", because equal sizes mean the snapshot also had 4 keys. The three
     * text fields are then compared with equals.
     */
    private boolean isAddrChanged() {
        if (lastAddrMap.size() != addrMap.size()) {
            return true;
        } else if (lastAddrMap.size() == 0 && addrMap.size() == 0) {
            return false;
        } else if (selectedAddr.getId() > 0 && ((Integer) lastAddrMap.get("id")).intValue() != ((Integer) addrMap.get("id")).intValue()) {
            return true;
        } else {
            if (!((String) lastAddrMap.get("contract")).equals((String) addrMap.get("contract"))) {
                return true;
            } else if (!((String) lastAddrMap.get("telphone")).equals((String) addrMap.get("telphone"))) {
                return true;
            } else if (!((String) lastAddrMap.get("address")).equals((String) addrMap.get("address"))) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Compares items position by position on id and buyCount. A different length or the same items
     * in another order counts as changed. The (int) casts unbox the stored Integer values.
     */
    private boolean isDetailChanged() {
        if (lastDetailList.size() == detailList.size()) {
            for (int i = 0; i < lastDetailList.size(); i++) {
                HashMap<String, Object> lastOrder = lastDetailList.get(i);
                HashMap<String, Object> currentOrder = detailList.get(i);
                if ((int) lastOrder.get("id") != (int) currentOrder.get("id")) {
                    return true;
                } else if ((int) lastOrder.get("buyCount") != (int) currentOrder.get("buyCount")) {
                    return true;
                }
            }

            return false;

        } else {
            return true;
        }
    }

    /**
     * The dialog view and address list are built and loaded only on the first call. The listeners
     * below are set on every call and replace the earlier ones.
     */
    private void showAddrDialog() {
        if (addrDialog == null) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            addrDialogView = inflater.inflate(R.layout.addr_list_dialog, null);
            nameEdit = (EditText) addrDialogView.findViewById(R.id.et_name);
            telEdit = (EditText) addrDialogView.findViewById(R.id.et_tel);
            addrEdit = (EditText) addrDialogView.findViewById(R.id.et_addr);
            addrConfirmButton = (Button) addrDialogView.findViewById(R.id.confirm_btn);
            cancelButton = (Button) addrDialogView.findViewById(R.id.cancel_btn);
            addrProgressLayout = (LinearLayout) addrDialogView.findViewById(R.id.addr_progress);
            addrListView = (ListView) addrDialogView.findViewById(R.id.lv_addr);
            addrAdapter = new AddressAdapter(this, addrList);
            addrListView.setAdapter(addrAdapter);
            addrDialog = new Dialog(this);
            Window dialogWindow = addrDialog.getWindow();
            // Centers the dialog and makes it full width, with the height following its content.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            addrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            addrDialog.setContentView(addrDialogView);
            loadAddrList();
        }

        addrDialog.show();
        addrDialog.setCanceledOnTouchOutside(true);

        // Tapping a saved address copies its fields into the edit boxes and keeps its id, which
        // submitOrder later sends.
        addrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                nameEdit.setText(addrList.get(position).getContract());
                telEdit.setText(addrList.get(position).getTelphone());
                addrEdit.setText(addrList.get(position).getAddress());
                selectedAddr = addrList.get(position);
            }
        });

        addrConfirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The edited fields overwrite selectedAddr before the task is built. The task's
                // constructor reads the remark, and the dialog closes at once while the request
                // runs.
                if (validateAddrInput()) {
                    selectedAddr.setContract(nameEdit.getText().toString());
                    selectedAddr.setAddress(addrEdit.getText().toString());
                    selectedAddr.setTelphone(telEdit.getText().toString());
                    new SubmitOrderTask(ConfirmOrder.this, R.string.posting_data, R.string.posting_data_fail).execute();
                    addrDialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addrDialog.dismiss();
            }
        });
        addrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * Checks name, phone and address in that order and reports only the first blank one;
     * whitespace-only input counts as blank.
     */
    private boolean validateAddrInput() {
        if (nameEdit.getText() == null || nameEdit.getText().toString().trim().equals("")) {
            UiUtils.showMessage(this, "请输入联系姓名");
        } else if (telEdit.getText() == null || telEdit.getText().toString().trim().equals("")) {
            UiUtils.showMessage(this, "请输入联系电话");
        } else if (addrEdit.getText() == null || addrEdit.getText().toString().trim().equals("")) {
            UiUtils.showMessage(this, "请输入联系地址");
        } else {
            return true;
        }

        return false;
    }

    /**
     * Requests saved addresses with empty params. A result of 1 with a non-empty list replaces
     * addrList and swaps the progress view for the list; a result of 1 with an empty list leaves
     * the progress view showing. Any other result hides the progress view, and -10 also shows the
     * server message and opens Login. A response that parses to null changes nothing.
     */
    private void loadAddrList() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String json = RequestEncoder.encode(ServiceInterface.getAddressList, params);
        ApiClient.postAsync(json, ServiceInterface.getAddressList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (!TextUtils.isEmpty(response)) {
                    // Only non-empty responses are decoded; an empty one goes to the parser as it
                    // is.
                    response = RequestEncoder.decode(response);
                }
                ResultBO resultBO = ApiHelper.fromJson(response, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        List<AddrBO> addresses = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<AddrBO>>() {
                        }.getType());
                        if (addresses != null && addresses.size() > 0) {
                            addrList.clear();
                            addrList.addAll(addresses);
                            addrAdapter.notifyDataSetChanged();
                            addrListView.setVisibility(View.VISIBLE);
                            addrProgressLayout.setVisibility(View.GONE);
                        }
                    } else {
                        addrProgressLayout.setVisibility(View.GONE);
                        if (resultBO.getResultId() == -10) {
                            UiUtils.showMessage(ConfirmOrder.this, resultBO.getResultMsg());
                            UiUtils.startIntent(ConfirmOrder.this, new Intent(ConfirmOrder.this, Login.class));
                        }
                    }
                }
            }
        });
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("确认订单", this);
        titleBar.setBackButton(this);
    }

    /**
     * Reloads the cart rows from the database into orderBuys, resets totalPrice to 0 and sums
     * buycount × productPrice again, so the text always matches the stored rows.
     */
    public void refreshTotalPrice(double totalPrice) {
        List<OrderBuyBO> found = App.database.findAll(OrderBuyBO.class);
        orderBuys.clear();
        if (found != null) {
            orderBuys.addAll(found);
        }
        orderAdapter.notifyDataSetChanged();
        UiUtils.fitListViewHeight(orderListView);
        this.totalPrice = 0;
        if (orderBuys != null && orderBuys.size() > 0) {
            for (OrderBuyBO orderBuy : orderBuys) {
                this.totalPrice += orderBuy.getBuycount() * orderBuy.getProductPrice();
            }
        }
        totalPriceText.setText(String.valueOf(this.totalPrice) + "元");
    }

    /**
     * Sends store, current location and total to checkSubmit before the address step. Result 1
     * opens the address dialog directly. Any other result shows the server message with a choice
     * to continue to the address dialog or cancel, and -10 also opens Login.
     */
    private class CheckSubmitTask extends LoadingTask {
        private ConfirmDialog confirmDialog;

        public CheckSubmitTask(Context context, int titleResId, int errorResId) {
            super(context, titleResId, errorResId);

        }

        @Override
        protected ResultBO doInBackground(Object... objs) {
            return checkSubmit(objs);
        }

        @Override
        public void onResult(Object result) {
            onCheckResult((ResultBO) result);
        }


        protected ResultBO checkSubmit(Object... objs) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("storeId", store.getStoreId());
            params.put("currentLng", App.longitude);
            params.put("currentLat", App.latitude);
            params.put("totalPrice", totalPrice);
            String json = RequestEncoder.encode(ServiceInterface.checkSubmit, params);
            // postSync blocks, which is acceptable here only because this runs in doInBackground.
            json = ApiClient.postSync(json, ServiceInterface.checkSubmit);
            ResultBO resultBO = ApiHelper.fromJson(json, ResultBO.class);
            return resultBO;
        }

        public void onCheckResult(ResultBO resultBO) {
            if (resultBO != null) {
                if (resultBO.getResultId() == 1) {
                    showAddrDialog();
                } else {
                    confirmDialog = new ConfirmDialog(ConfirmOrder.this, "温馨提示！",
                            resultBO.getResultMsg(),
                            "继续下单", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAddrDialog();
                            confirmDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                    if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(ConfirmOrder.this, resultBO.getResultMsg());
                        UiUtils.startIntent(ConfirmOrder.this, new Intent(ConfirmOrder.this, Login.class));
                    }
                }
            }
        }
    }

    private class SubmitOrderTask extends LoadingTask {
        private String remark;

        public SubmitOrderTask(Context context, int titleResId, int errorResId) {
            super(context, titleResId, errorResId);
            // The remark is read in the constructor on the UI thread, so the background work never
            // reads the EditText.
            remark = remarkEdit.getText().toString();
        }

        @Override
        protected ResultBO doInBackground(Object... objs) {
            return submitOrder(objs);
        }

        @Override
        public void onResult(Object result) {
            onSubmitResult((ResultBO) result);
        }

        protected ResultBO submitOrder(Object... objs) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // orderDesc is sent only for a non-empty remark.
            if(!TextUtils.isEmpty(remark)){
                params.put("orderDesc", remark);
            }

            params.put("storeId", store.getStoreId());

            // The address map is rebuilt on every submit. "id" is added only for a saved address
            // with a positive id, so a typed address sends just contract, telphone and address.
            addrMap.clear();
            if (selectedAddr.getId() > 0) {
                addrMap.put("id", selectedAddr.getId());
            }
            addrMap.put("contract", selectedAddr.getContract());
            addrMap.put("telphone", selectedAddr.getTelphone());
            addrMap.put("address", selectedAddr.getAddress());
            params.put("addrBo", addrMap);

            // Each cart row becomes one map of order id and buy count, kept in cart order;
            // isDetailChanged relies on that order.
            detailList.clear();
            if (orderBuys != null && orderBuys.size() > 0) {
                for (OrderBuyBO orderBuy : orderBuys) {
                    HashMap<String, Object> order = new HashMap<String, Object>();
                    order.put("id", orderBuy.getOrderId());
                    order.put("buyCount", orderBuy.getBuycount());
                    detailList.add(order);
                }
            }

            params.put("detailList", detailList);

            // A new sequence number is only generated when the order content changed
            if (isRemarkChanged()) {
                // The new seq joins the timestamp, the user id and a random code into one string;
                // currentUser is non-null here because the confirm button checked it.
                seq = TextAndTimeUtils.getCurrentTimestamp() + App.currentUser.getUserId() + TextAndTimeUtils.generateRandomCode();
                params.put("seq", seq);
            } else {
                params.put("seq", seq);
            }

            String json = RequestEncoder.encode(ServiceInterface.submitOrder, params);

            json = ApiClient.postSync(json, ServiceInterface.submitOrder);
            ResultBO resultBO = ApiHelper.fromJson(json, ResultBO.class);
            return resultBO;
        }

        /**
         * A null result keeps the snapshot, so a retry with the same content resends the same seq.
         * Any non-null result clears the snapshot. On 1 the activity finishes and the stored cart
         * rows are deleted; on any other result only the message is shown, plus Login for -10.
         */
        public void onSubmitResult(ResultBO resultBO) {
            if (resultBO != null) {
                clearLastSubmission();
                if (resultBO.getResultId() == 1) {
                    ActivityRegistry.getInstance().finishActivity(ConfirmOrder.activity);

                    UiUtils.showMessage(ConfirmOrder.this, resultBO.getResultMsg());
                    ConfirmOrder.this.finish();
                    // deleteByWhere is called with no where condition for OrderBuyBO.
                    App.database.deleteByWhere(OrderBuyBO.class, (String) null);
                } else {
                    UiUtils.showMessage(ConfirmOrder.this, resultBO.getResultMsg());
                    if (resultBO.getResultId() == -10) {
                        UiUtils.startIntent(ConfirmOrder.this, new Intent(ConfirmOrder.this, Login.class));
                    }

                }
            }
        }
    }
}
