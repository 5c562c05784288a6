/*
 * Binds a list of OrderBO records to the rows of an order screen, choosing one of two row layouts
 * from each order's type. Type 4 orders show the order number, amount, time and status text, plus
 * a horizontal strip holding every goods image. Any other type shows only the first goods item,
 * with its picture, name, count, total and end date, and then either a status label or an action
 * button. The buttons hand control back to the owning Order activity: payment and refund open
 * other screens through UiUtils, and the review button calls the activity's comment dialog. Rows
 * are recycled through an OrderViewHolder kept in each view's tag.
 */
package com.calmevio.putianapp.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ApplyReimburse;
import com.calmevio.putianapp.activity.ConfirmOrderAll;
import com.calmevio.putianapp.activity.Order;
import com.calmevio.putianapp.model.OrderBO;
import com.calmevio.putianapp.model.OrderDetailBO;
import com.calmevio.putianapp.model.OrderYiMaBO;
import com.calmevio.putianapp.util.HorizontalListView;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class OrderListAdapter extends BaseAdapter {

	/**
	 * The list is held by reference, so getCount and getView always read its current contents, and
	 * a caller that changes it must notify the adapter.
	 */
	private List<OrderBO> orders;
	private FinalBitmap imageLoader;
	/**
	 * Working lists for the type 4 image strip; the binding of each such row replaces or clears
	 * them.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	private List<String> tmpImageUrls = new ArrayList<String>();
	private ProductImageAdapter imageAdapter;
	/**
	 * Typed as Order rather than a plain Context so that the review button can call
	 * showCommentDialog on it.
	 */
	private Order activity;

	public OrderListAdapter(Order activity, List<OrderBO> orders) {
		this.activity = activity;
		this.orders = orders;
		
		// Built once per adapter from the activity and configured with two drawables from the
		// item-list image set, then used for every single-goods row picture.
		imageLoader = FinalBitmap.create(this.activity).b(R.drawable.youhui_list_wutu).a(R.drawable.youhui_list_loding);
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id identifies a row only until the list changes.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every row inflates the same layout, which holds both the multi-goods block and the
		// single-goods block; the type only decides which block is visible.
		OrderViewHolder holder = null;
		final OrderBO order = orders.get(position);
		int type = order.getType();

		// A fresh row looks up its views once and caches them in the tag. A recycled row reuses
		// that holder, so the values set below replace those of the order shown in it before.
		if (convertView == null) {
			holder = new OrderViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.order_list_item, null);
			holder.layoutOrder = (LinearLayout) convertView.findViewById(R.id.order_item);
			holder.textOrderNo = (TextView) convertView.findViewById(R.id.tv_orderNo);
			holder.textOrderMoney = (TextView) convertView.findViewById(R.id.tv_orderMonkey);
			holder.textOrderTime = (TextView) convertView.findViewById(R.id.tv_orderTime);
			holder.textOrderState = (TextView) convertView.findViewById(R.id.tv_orderState);
			holder.layoutSingleOrder = (RelativeLayout) convertView.findViewById(R.id.order_all_item);
			holder.imageOrder = (ImageView) convertView.findViewById(R.id.order_iv);
			holder.textContent = (TextView) convertView.findViewById(R.id.content_tv);
			holder.textTotalPrice = (TextView) convertView.findViewById(R.id.total_price_tv);
			holder.textBuyCount = (TextView) convertView.findViewById(R.id.buy_count_tv);
			holder.textValidity = (TextView) convertView.findViewById(R.id.validity_tv);
			holder.buttonOperate = (Button) convertView.findViewById(R.id.operate_btn);
			holder.textState = (TextView) convertView.findViewById(R.id.state_tv);
			convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}

		if (order != null) {

			// Type 4 is the multi-goods case; any other value falls through to the single-goods
			// branch.
			if(type==4){
				holder.layoutOrder.setVisibility(View.VISIBLE);
				holder.layoutSingleOrder.setVisibility(View.GONE);
				
				if (!TextUtils.isEmpty(order.getOrderNo())){
					holder.textOrderNo.setText(order.getOrderNo());
				}
				if (!TextUtils.isEmpty(order.getTotalPrice())) {
					holder.textOrderMoney.setText(order.getTotalPrice() + "元");
				}
				holder.textOrderTime.setText(App.formatDateTime(order.getOrderTime()));
				
				//订单状态：10-提交 20-付款 30-确认 40-发货 50-收货 60-取消
				if (order.getOrderState()==10){
					holder.textOrderState.setText("已提交，待卖家确认");
				}else if(order.getOrderState()==20){
					holder.textOrderState.setText("已付款");
				}else if(order.getOrderState()==30){
					holder.textOrderState.setText("已确认待发货");
				}else if(order.getOrderState()==40){
					holder.textOrderState.setText("已发货");
				}else if(order.getOrderState()==50){
					holder.textOrderState.setText("已收货");
				}else if(order.getOrderState()==60){
					holder.textOrderState.setText("已取消");
				}
				
				// The two URL lists are fields shared by every row, so each bind gives imageUrls a
				// new list and its list view a new ProductImageAdapter over it; the image adapter
				// of an earlier row keeps its own list.
				this.imageUrls = new ArrayList<String>();
				this.tmpImageUrls.clear();
				// The strip is looked up on each bind instead of in the caching block above.
				holder.listProductImages = (HorizontalListView) convertView.findViewById(R.id.lv_productImage);
				imageAdapter = new ProductImageAdapter(activity, imageUrls);
				holder.listProductImages.setAdapter(imageAdapter);
				
				
				// Blank image URLs are skipped. For example, three goods where one has no image
				// give two thumbnails. With no goods the new list stays empty, so the strip shows
				// nothing.
				if (order.getGoodsList()!=null&&order.getGoodsList().size()>0){
					for(OrderDetailBO detail: order.getGoodsList()){
						if (!TextUtils.isEmpty(detail.getImage())){
							this.tmpImageUrls.add(detail.getImage());
						}
					}
					
					this.imageUrls.addAll(tmpImageUrls);
					imageAdapter.notifyDataSetChanged();
				}
			}else {
				holder.layoutOrder.setVisibility(View.GONE);
				holder.layoutSingleOrder.setVisibility(View.VISIBLE);
				// Only the first entry of the goods list feeds this block.
				if (order.getGoodsList()!=null&&order.getGoodsList().size()>0){
					final OrderDetailBO detail = order.getGoodsList().get(0);
					// Loading needs both a non-empty URL and App.networkReady. Otherwise the
					// placeholder drawable is set, which also replaces any picture left over from
					// a recycled row.
					if (!TextUtils.isEmpty(detail.getImage())&&App.networkReady){
						imageLoader.display(holder.imageOrder, detail.getImage());
					}else{
						holder.imageOrder.setImageResource(R.drawable.youhui_list_wutu);
					}
					
					if (!TextUtils.isEmpty(detail.getName())){
						holder.textContent.setText(detail.getName());
					}
					
					// Appending an empty string turns the count into text; setText with a bare int
					// would be read as a string resource id.
					holder.textBuyCount.setText(detail.getBuyCount()+"");
					
					if (!TextUtils.isEmpty(order.getTotalPrice())){
						holder.textTotalPrice.setText(order.getTotalPrice());
					}
					
					holder.textValidity.setText(App.formatDate(detail.getEndDate()));
					
					// States 10 and 20 show an action button. States 50 and 110 show a review
					// button or a reviewed label, depending on the evaluation status. The other
					// listed states hide the button and show a fixed label.
					switch (order.getOrderState()) {
					case 10:
						holder.buttonOperate.setVisibility(View.VISIBLE);
						holder.textState.setVisibility(View.GONE);
						holder.buttonOperate.setText("付款");
						
						// The listener captures this row's order and detail, and it is replaced on
						// every bind, so a recycled button acts on the order it currently shows.
						holder.buttonOperate.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// orderSn and buyNum go through String.valueOf, so the receiving
								// screen reads both of them as strings.
								Intent intent = new Intent(activity, ConfirmOrderAll.class);
								intent.putExtra("orderSn", String.valueOf(order.getOrderNo()));
								intent.putExtra("title", detail.getName());
								intent.putExtra("desc", detail.getDesc());
								intent.putExtra("orderAmount", order.getTotalPrice());
								intent.putExtra("notifyUrl", order.getNotifyUrl());
								intent.putExtra("buyNum", String.valueOf(detail.getBuyCount()));
								intent.putExtra("orderImage", detail.getImage());
								
								UiUtils.startIntent(activity, intent);
								
							}
						});
						break;
					case 20:
						holder.textState.setVisibility(View.GONE);
						holder.buttonOperate.setVisibility(View.VISIBLE);
						holder.buttonOperate.setText("申请退款");
						
						holder.buttonOperate.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// 只有所有条码都未使用时才允许退款
								boolean flag = true;
								
								// For example, statuses null, "0" and "1" reach index 2, set flag
								// to false and stop, so the message is shown instead of the refund
								// screen. An empty code list leaves flag true.
								for (int i=0; i<order.getYiMa().size(); i++){
									if (order.getYiMa().get(i).getSeqStatus()==null||order.getYiMa().get(i).getSeqStatus().equals("0")){
										flag = true;
									}else{
										flag = false;
										break;
									}
								}
								
								if (flag){
									Intent intent = new Intent(activity, ApplyReimburse.class);
									// Unlike payment, refund sends the order id as orderSn and
									// sends the goods name as desc as well.
									intent.putExtra("orderSn", order.getOrderId());
									intent.putExtra("title", detail.getName());
									intent.putExtra("desc", detail.getName());
									intent.putExtra("orderAmount", order.getTotalPrice());
									intent.putExtra("notifyUrl", order.getNotifyUrl());
									intent.putExtra("buyNum", String.valueOf(detail.getBuyCount()));
									intent.putExtra("orderImage", detail.getImage());
									
									// Started for a result, so the outcome returns to the Order
									// activity under request code 77.
									UiUtils.startIntentForResult(activity, intent, 77);
								}else{
									UiUtils.showMessage(activity, "条码已使用，不能申请退款！");
								}
							}
						});
						break;
					case 30:
						holder.buttonOperate.setVisibility(View.GONE);
						holder.textState.setVisibility(View.VISIBLE);
						holder.textState.setText("已接受");
						
						break;
					case 40:
						holder.buttonOperate.setVisibility(View.GONE);
						holder.textState.setVisibility(View.VISIBLE);
						holder.textState.setText("已发货");
						
						break;
					case 50:
						// An evaluation status of 0 offers the review button, and 1 shows the
						// reviewed label.
						if (order.getEvaluationStatus()==0) {
							
							holder.textState.setVisibility(View.GONE);
							holder.buttonOperate.setVisibility(View.VISIBLE);
							holder.buttonOperate.setText("评价");
							holder.buttonOperate.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									activity.showCommentDialog(order.getOrderId());
								}
							});
						}else if(order.getEvaluationStatus()==1){
							holder.buttonOperate.setVisibility(View.GONE);
							holder.textState.setVisibility(View.VISIBLE);
							holder.textState.setText("已评价");
						}
						
						break;
					case 60:
						holder.buttonOperate.setVisibility(View.GONE);
						holder.textState.setVisibility(View.VISIBLE);
						holder.textState.setText("已取消");
						
						break;
					case 70:
						holder.buttonOperate.setVisibility(View.GONE);
						holder.textState.setVisibility(View.VISIBLE);
						holder.textState.setText("已拒绝");
						
						break;
					case 80:
						holder.buttonOperate.setVisibility(View.GONE);
						holder.textState.setVisibility(View.VISIBLE);
						holder.textState.setText("已阅读");
						
						break;
					case 90:
						holder.buttonOperate.setVisibility(View.GONE);
						holder.textState.setVisibility(View.VISIBLE);
						holder.textState.setText("等待退款");
						
						break;
					case 100:
						holder.buttonOperate.setVisibility(View.GONE);
						holder.textState.setVisibility(View.VISIBLE);
						holder.textState.setText("已退款");
						
						break;
					// Handled the same way as state 50.
					case 110:
						if (order.getEvaluationStatus()==0) {
							
							holder.textState.setVisibility(View.GONE);
							holder.buttonOperate.setVisibility(View.VISIBLE);
							holder.buttonOperate.setText("评价");
							holder.buttonOperate.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									activity.showCommentDialog(order.getOrderId());
								}
							});
						}else if(order.getEvaluationStatus()==1){
							holder.buttonOperate.setVisibility(View.GONE);
							holder.textState.setVisibility(View.VISIBLE);
							holder.textState.setText("已评价");
						}
						
						break;
					default:
						break;
					}
					
				}
			}
			
		}

		return convertView;
	}

	/**
	 * Holds the views of both blocks in one object, because every row inflates the same layout.
	 */
	static class OrderViewHolder {

		public LinearLayout layoutOrder;
		public LinearLayout otherLayout;
		public HorizontalListView listProductImages;
		public TextView textOrderState, textOrderTime, textOrderMoney;
		public TextView textOrderNo;
		public View extraView;
		
		public RelativeLayout layoutSingleOrder;
		public ImageView imageOrder;
        public TextView textContent, textTotalPrice, textBuyCount, textValidity;
        public Button buttonOperate;
        public TextView textState;
	}
}
