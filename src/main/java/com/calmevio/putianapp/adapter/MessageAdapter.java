/*
 * Lists MessageBO messages with an avatar image, a title and a formatted time, and gives read
 * messages a gray row background. Rows are recycled through a MessageHolder tag, and images load
 * through one FinalBitmap instance created per adapter.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.MessageBO;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MessageAdapter extends BaseAdapter {
	private Context context;
	private List<MessageBO> messages;
	
	private FinalBitmap imageLoader;
	
	public MessageAdapter(Context context, List<MessageBO> messages){
		this.context = context;
		this.messages = messages;
		// The same drawable serves as both the loading image and the load-failure image, so a row
		// shows the default avatar until its own image arrives.
		imageLoader = FinalBitmap.create(context).configLoadfailImage(R.drawable.touxiang_xiangqing).configLoadingImage(R.drawable.touxiang_xiangqing);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		MessageBO message = messages.get(position);
		MessageHolder messageHolder;
		
		if(v==null){
			v = LayoutInflater.from(context).inflate(R.layout.message_list_item, null);
			messageHolder = new MessageHolder();
			messageHolder.messageImage = (ImageView) v.findViewById(R.id.iv_messageImage);
			messageHolder.titleText = (TextView) v.findViewById(R.id.tv_title);
			messageHolder.timeText = (TextView) v.findViewById(R.id.tv_time);
			v.setTag(messageHolder);
		}else{
			messageHolder = (MessageHolder) v.getTag();
		}
		
		if(message!=null){
			// The remote image is requested only when a URL is present and App.networkReady is
			// set. Otherwise the default avatar is set directly, which also replaces any image
			// left on a recycled row.
			if(!TextUtils.isEmpty(message.getMessageImage()) && App.networkReady){
				imageLoader.display(messageHolder.messageImage, message.getMessageImage());
			}else{
				messageHolder.messageImage.setImageResource(R.drawable.touxiang_xiangqing);
			}
			
			// Both branches set the background, so a recycled row never keeps the gray of a read
			// message: is_read 1 gives gray and any other value a fully transparent color.
			if(message.getIs_read() == 1){
				v.setBackgroundColor(Color.GRAY);
			}else {
				v.setBackgroundColor(Color.parseColor("#00000000"));
			}
			
			if(!TextUtils.isEmpty(message.getMessageTitle())){
				messageHolder.titleText.setText(message.getMessageTitle());
			}
			messageHolder.timeText.setText(message.getMessageFormatTime());
		}
		
		return v;
	}
	
	static class MessageHolder{
		public ImageView messageImage;
		public TextView titleText;
		public TextView timeText;
	}

}
