/*
 * Backs a list of users in which each row shows a name and one action icon whose behaviour depends
 * on the user id. Users with a positive id get an add button that posts their id to the add-friend
 * service and, on success, drops them from the list and redraws. Others get an invite button that
 * opens an SMS composer addressed to their phone number. Rows reuse inflated views through a
 * holder kept in the view's tag, and the click listeners are replaced on every bind so a recycled
 * row never acts on the user it showed before.
 */
package com.calmevio.putianapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddFriendAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list itself is stored, not copied, so removals made after a successful add are
	 * visible to whoever passed it in.
	 */
	private List<UserBO> userList;
	
	public AddFriendAdapter(Context context,List<UserBO> userList){
		this.context = context;
		this.userList = userList;
	}
	
	@Override
	public int getCount() {
		return this.userList.size();
	}

	@Override
	public Object getItem(int position) {
		if(this.userList != null && this.userList.size() > position){
			return this.userList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		
		AddFriendViewHolder holder;
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.contract_add_friend_list_item, null);
			holder = new AddFriendViewHolder();
			holder.nameText = (TextView) view.findViewById(R.id.name);
			holder.addIcon = (ImageView) view.findViewById(R.id.add_iv);
			view.setTag(holder);
		}else{
			holder = (AddFriendViewHolder) view.getTag();
		}
		
		final UserBO user = this.userList.get(position);
		holder.nameText.setText(user.getUserName());
		// The id picks the action: for example id 42 gets the add icon and a friend request
		// carrying userId 42, while 0 or any negative id falls to the SMS invite branch.
		if(user.getUserId() > 0){
			holder.addIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_add_nor));
			holder.addIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(user != null){
						Map<String , Object> params = new HashMap<String , Object>();
						params.put("userId", user.getUserId());
						ApiClient.postAsyncWithParams(params, ServiceInterface.addFriendById, new AsyncHttpResponseHandler(){

							@Override
							public void onSuccess(String response) {
								ResultBO result = ApiHelper.fromJson(response, ResultBO.class);
								if (result != null) {
									if (result.getResultId() == 1) {
										UiUtils.showMessage(context, result.getResultMsg());
										// remove(Object) drops the first element equal to this
										// user, and notifyDataSetChanged makes the list view ask
										// for getCount and getView again so the row disappears.
										userList.remove(user);
										notifyDataSetChanged();
									} else {
										UiUtils.showMessage(context, result.getResultMsg());
										// A result id of -10 also sends the user to the Login
										// screen; the cast means the adapter must have been built
										// with an Activity as its context.
										if (result.getResultId() == -10) {
											Intent intent = new Intent(context, Login.class);
											UiUtils.startIntent((Activity) context, intent);
										}
									}
								}else{
									// A response that cannot be parsed into a result object is
									// reported as a network error.
									UiUtils.showNetworkError(context);
								}
							}
							
							
						});
						
						
					}
				}
			});
			
		}else{
			// 邀请添加
			holder.addIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yaoqing_btn));
			holder.addIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(user != null){
						Uri smsToUri = Uri.parse("smsto:" + user.getUserTel());
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
						sendIntent.putExtra("sms_body", "最了解莆田人的客户端！我在这，你在哪？下载地址：http://download.example/app_latest.apk，记得添加我们的微信哦！【微信号:example_wechat】");
						context.startActivity(sendIntent);
					}
				}
			});
		}
		
		return view;
	}
	
	private class AddFriendViewHolder{
		TextView nameText;
		ImageView addIcon;
	}

}
