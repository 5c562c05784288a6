/*
 * Lists OrderBuyBO entries as cart rows and lets the user change each row's buy count. Each change
 * is handed to App.database.a with an "orderId=" condition, and the host ShoppingCartActivity is
 * then asked to refresh its total. Mode 0 shows the minus, plus and count-field controls, and mode
 * 1 shows read-only count text. A count can be changed with the row's own buttons or in a dialog
 * opened by tapping the count field, which has its own minus, plus, confirm and cancel. Reducing a
 * count of 1 asks whether to delete the row, and the context must be a ShoppingCartActivity
 * because the handlers cast it to one.
 */
package com.calmevio.putianapp.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ShoppingCartActivity;
import com.calmevio.putianapp.model.OrderBuyBO;

import java.util.List;

import net.tsz.afinal.a_2;

public class ShoppingCartAdapter extends BaseAdapter{

	private List<OrderBuyBO> orderBuys;
	private Context context;
	/**
	 * Shared by all rows: each tap on a count field replaces dialogView and dialog with new ones,
	 * so these fields only point at the latest dialog.
	 */
	private View dialogView;
	private Dialog dialog;
	/**
	 * 0 shows the editable count controls and 1 the plain count text; any other value keeps the
	 * visibility from the layout or the last bind.
	 */
	private int mode;

	private a_2 imageLoader;
	
	public ShoppingCartAdapter(Context context, List<OrderBuyBO> orderBuys, int mode) {
		this.context = context;
		// Resets the global App.cartChanged to 1 whenever a cart adapter is created.
		App.cartChanged = 1;
		this.orderBuys = orderBuys;
		this.mode = mode;
		
		imageLoader = a_2.a(context).b(R.drawable.shangpin_wutu).b(R.drawable.shangpin_loding);
	}
	
	@Override
	public int getCount() {
		return orderBuys.size();
	}

	@Override
	public Object getItem(int position) {
		return orderBuys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderBuyBO orderBuy = orderBuys.get(position);
		ShoppingCartViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.order_buy_list_item, null);
			holder = new ShoppingCartViewHolder();
			holder.productImage = (ImageView) convertView.findViewById(R.id.product_iv);
			holder.nameView = (TextView) convertView.findViewById(R.id.productName_tv);
			holder.numView = (TextView) convertView.findViewById(R.id.num_tv);
			holder.priceView = (TextView) convertView.findViewById(R.id.price_tv);
			holder.minusButton = (ImageButton) convertView.findViewById(R.id.minus_btn);
			holder.addButton = (ImageButton) convertView.findViewById(R.id.add_btn);
			holder.numEdit = (EditText) convertView.findViewById(R.id.num_et);
			// Made non-focusable so a tap fires its click listener and opens the count dialog
			// instead of placing a cursor in the row.
			holder.numEdit.setFocusable(false);
			holder.numLayout = (LinearLayout) convertView.findViewById(R.id.num_layout);
			convertView.setTag(holder);
		} else {
			holder = (ShoppingCartViewHolder) convertView.getTag();
		}

		if (mode == 0) {
			holder.numView.setVisibility(View.GONE);
			holder.numLayout.setVisibility(View.VISIBLE);
		} else if (mode == 1) {
			holder.numView.setVisibility(View.VISIBLE);
			holder.numLayout.setVisibility(View.GONE);
		}
		
		if (orderBuy != null) {
			// The placeholder is set explicitly when there is no image or no network, so a
			// recycled row does not keep another item's picture.
			if (!TextUtils.isEmpty(orderBuy.getProductImage()) && App.networkReady) {
				imageLoader.a(holder.productImage, orderBuy.getProductImage());
			} else {
				holder.productImage.setImageResource(R.drawable.shangpin_wutu);
			}
			if (!TextUtils.isEmpty(orderBuy.getProductName())) {
				holder.nameView.setText(orderBuy.getProductName());
			}
			holder.priceView.setText(String.valueOf(orderBuy.getProductPrice())+"元");
			// A count of 2 shows as "数量：2" in the read-only text and as "2" in the edit field;
			// both are set whatever the mode.
			holder.numView.setText("数量："+String.valueOf(orderBuy.getBuycount()));
			holder.numEdit.setText(String.valueOf(orderBuy.getBuycount()));
			// A new listener on every bind captures this position's orderBuy, so the dialog always
			// edits the current item.
			holder.numEdit.setOnClickListener(new OnClickListener() {
				
				private Button confirmBtn;
				private Button cancelBtn;
				private ImageButton dialogMinusBtn, dialogAddBtn;
				private EditText dialogNumEdit;

				@Override
				public void onClick(View v) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					dialogView = inflater.inflate(R.layout.dialog_buycount, null);
					dialogMinusBtn = (ImageButton) dialogView.findViewById(R.id.minus_btn);
					dialogAddBtn = (ImageButton) dialogView.findViewById(R.id.add_btn);
					confirmBtn = (Button) dialogView.findViewById(R.id.btn_confirm);
					cancelBtn = (Button) dialogView.findViewById(R.id.btn_cancel);
					dialogNumEdit = (EditText) dialogView.findViewById(R.id.num_et);
					
					dialog = new Dialog(context);
					Window dialogWindow = dialog.getWindow();
					// The window is centered and sized to its content before the title feature is
					// dropped and the content is set.
					WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
					layoutParams.gravity = Gravity.CENTER;
					layoutParams.width = LayoutParams.WRAP_CONTENT;
					layoutParams.height = LayoutParams.WRAP_CONTENT;
					dialogWindow.setAttributes(layoutParams);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(dialogView);
					dialog.show();
					dialog.setCanceledOnTouchOutside(true);
					
					// Any way of closing the dialog, including an outside tap or cancel, redraws
					// the list and the total, so counts the dialog's minus and plus have already
					// stored show up even without confirm.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							ShoppingCartAdapter.this.notifyDataSetChanged();
							((ShoppingCartActivity) context).refreshTotal(0.0);
							
						}
					});
					
					dialogNumEdit.setText(String.valueOf(orderBuy.getBuycount()));
					dialogNumEdit.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							// Empty text is ignored so the field can be cleared while typing;
							// above 1000 it is reset to 1000 with plus disabled, and 0 or less is
							// reset to 1 with minus disabled, e.g. typing 1500 gives 1000.
							if (s.length() > 0) {
								if (Integer.valueOf(s.toString()) > 1000) {
									dialogNumEdit.setText("1000");
									dialogAddBtn.setClickable(false);
								} else {
									dialogAddBtn.setClickable(true);
								}
								
								if (Integer.valueOf(s.toString()) <= 0) {
									dialogNumEdit.setText("1");
									dialogMinusBtn.setClickable(false);
								} else {
									dialogMinusBtn.setClickable(true);
								}
								// Moves the cursor to the end after a reset, so further typing
								// appends to the value.
								dialogNumEdit.setSelection(dialogNumEdit.getText().toString().length());
							}
						}
					});
					
					dialogMinusBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (dialogNumEdit.getText() == null
									|| TextUtils.isEmpty(dialogNumEdit.getText().toString())) {
								return;
							}
							int numValue = Integer.valueOf(dialogNumEdit.getText().toString());
							// The dialog's minus stops at 1 and passes each step on at once,
							// before confirm is pressed.
							if (numValue > 1) {
								numValue--;
								orderBuy.setBuycount(numValue);
								App.database.a(orderBuy, "orderId=" + orderBuy.getOrderId());
								dialogNumEdit.setText(String.valueOf(numValue));
							}
						}
					});
					dialogAddBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (dialogNumEdit.getText() == null
									|| TextUtils.isEmpty(dialogNumEdit.getText().toString())) {
								return;
							}
							int numValue = Integer.valueOf(dialogNumEdit.getText().toString());
							// Plus has no limit of its own; the text watcher above pulls the field
							// back to 1000 when the new value goes past it.
							numValue++;
							orderBuy.setBuycount(numValue);
							App.database.a(orderBuy, "orderId=" + orderBuy.getOrderId());
							dialogNumEdit.setText(String.valueOf(numValue));
						}
					});
					confirmBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (dialogNumEdit.getText() == null
									|| TextUtils.isEmpty(dialogNumEdit.getText().toString())) {
								return;
							}
							// Confirm passes on whatever the field holds, which the watcher keeps
							// between 1 and 1000 unless the field is empty, in which case the
							// handler returns without closing.
							int numValue = Integer.valueOf(dialogNumEdit.getText().toString());
							orderBuy.setBuycount(numValue);
							App.database.a(orderBuy, "orderId=" + orderBuy.getOrderId());
							ShoppingCartAdapter.this.notifyDataSetChanged();
							((ShoppingCartActivity) context).refreshTotal(0.0);
							dialog.dismiss();
						}
					});
					cancelBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			});
		}
		
		final ShoppingCartViewHolder holder1 = holder;
		holder.minusButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int in = orderBuy.getBuycount();
				// Counts below 1 are ignored, and a count of 1 asks to delete the row rather than
				// going down to 0.
				if (in < 1) {
					return;
				}
				if (in == 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("是否删除该商品？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Passes the orderId condition to App.database.a, removes the same
							// object from the list, and redraws through the activity's adapter
							// field before refreshing the total.
							App.database.a(OrderBuyBO.class, "orderId=" + orderBuy.getOrderId());
							orderBuys.remove(orderBuy);
							((ShoppingCartActivity) context).adapter.notifyDataSetChanged();
							((ShoppingCartActivity) context).refreshTotal(0.0);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					// Above 1 the count drops by one and is passed on, and only the row field and
					// the total are updated, not the whole list.
					--in;
					orderBuy.setBuycount(in);
					App.database.a(orderBuy, "orderId=" + orderBuy.getOrderId());
					holder1.numEdit.setText(String.valueOf(in));
					((ShoppingCartActivity) context).refreshTotal(0.0);
				}
			}
		});
		
		holder.addButton.setOnClickListener(new OnClickListener() {
			
			private Integer numValue;

			@Override
			public void onClick(View v) {
				if (holder1.numEdit.getText() == null) {
					return;
				}
				// The 1000 check reads the field's text, while the new value comes from orderBuy;
				// e.g. with both at 999 a tap gives 1000, and the next tap does nothing.
				numValue = Integer.valueOf(holder1.numEdit.getText().toString());
				if (numValue < 1000) {
					int in = orderBuy.getBuycount();
					++in;
					orderBuy.setBuycount(in);
					App.database.a(orderBuy, "orderId=" + orderBuy.getOrderId());
					holder1.numEdit.setText(String.valueOf(in));
					((ShoppingCartActivity) context).refreshTotal(0.0);
				}
			}
		});
		// Caps the row field at 1000 and turns the plus button's clickability off or on to match;
		// unlike the dialog's watcher, it has no lower bound.
		holder.numEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					if (Integer.valueOf(s.toString()) > 1000) {
						holder1.numEdit.setText("1000");
						holder1.addButton.setClickable(false);
					} else {
						holder1.addButton.setClickable(true);
					}
				}
			}
		});
		
		return convertView;
	}
	
	static class ShoppingCartViewHolder {
		public TextView nameView,priceView,numView;
		public ImageView productImage;
		public ImageButton minusButton, addButton;
		public LinearLayout numLayout;
		public EditText numEdit;
	}

}
