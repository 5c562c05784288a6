/*
 * Feeds a list of posts into nine kinds of list rows. getItemViewType turns each post's type, its
 * is_old flag and the oldMode switch into an index into the viewTypes layout list. getView
 * inflates that layout only when there is no view to reuse and keeps an ItemViewHolder in the
 * view's tag, then one bind method per index fills the row. Taps open detail or topic screens
 * directly, while like, share and follow taps go out through ItemActionListener. Video rows share
 * one currentHolder, the row whose SspVideoTextureView was last started; the public play, pause
 * and stop methods act on it and report to PlaybackCallback. Failed local posts can be republished
 * or deleted from a dialog, which writes App.database and removes the row from the shared posts
 * list.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltezo.util.MediaStoreUpdater;
import com.caltezo.util.NumberParser;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.AdBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.text.CenteredImageSpan;
import com.calmevio.putianapp.ui.user.MyCollectTieziFragment;
import com.calmevio.putianapp.ui.user.MyTieziPhototextFragment;
import com.calmevio.putianapp.ui.user.VideoFragment;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.ImageLoader2;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.AutoScrollViewPager;
import com.calmevio.putianapp.views.SspVideoTextureView;
import com.calmevio.putianapp.widget.CircularImage;
import com.calmevio.putianapp.widget.ConfirmDialog3;
import com.calmevio.putianapp.widget.MediaController;
import com.calmevio.putianapp.widget.praiseView.ThumbsUpCountView;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ShowPutianAdapter extends BaseAdapter {
	
	/**
	 * Context used to inflate rows, load images, read drawables and start screens and the publish
	 * service; every detail screen is started from it for a result with request code 1123.
	 */
	private Activity activity;
	private Fragment fragment;
	/**
	 * Only density is read, to scale the 150-pixel base thumb width in getView.
	 */
	private DisplayMetrics metrics;
	/**
	 * Held by reference from the constructor, so the caller and this adapter share one list; the
	 * failed-post dialogs remove entries from it and then call notifyDataSetChanged.
	 */
	private List<ShowPutianMainBO> posts;
	/**
	 * Set through setPlaybackCallback; every use is guarded by a null check, so video rows still
	 * play without it, but the next and share buttons on the end screen then only stop the player.
	 */
	private PlaybackCallback playbackCallback;
	/**
	 * The video row whose player was last started by a play tap or an autoplay flag. playVideo,
	 * pauseVideo, stopVideo and the other playback methods act only on this holder and do nothing
	 * while it is null.
	 */
	private ItemViewHolder currentHolder;
	/**
	 * Receives like, share and follow taps; it is public, so it can also be assigned directly
	 * instead of through setItemListener. Every call site checks it for null first.
	 */
	public ItemActionListener itemListener;
	/**
	 * When true, content and jinghua rows give an icon only to news labels 1 and 4; labels 2 and 3
	 * then show only their text tag.
	 */
	private boolean newsMode = false;
	
	/**
	 * Values of post.getType() that getItemViewType switches on; they are not layout indexes.
	 * Types 10, 11, 12, 13 and 16, 20, 21, 30, 31 and 40 map to indexes 0, 1, 4, 5, 2, 7, 3, 6 and
	 * 8.
	 */
	public static final int TYPE_CONTENT_LEGACY = 10;
	public static final int TYPE_JINGHUA = 11;
	public static final int TYPE_SECONDHAND = 12;
	public static final int TYPE_VIDEO_13 = 13;
	public static final int TYPE_VIDEO_16 = 16;
	public static final int TYPE_ZHUANTI = 20;
	public static final int TYPE_VIDEO_ZHUANTI = 21;
	public static final int TYPE_TONGLAN = 30;
	public static final int TYPE_AD = 31;
	public static final int TYPE_RECOMMEND = 40;
	
	/**
	 * Layout resource ids indexed by view type. A position in this list is the number
	 * getItemViewType returns and the case number in getView and in the ItemViewHolder
	 * constructor, so the add order in the constructor must stay in step with those switches.
	 */
	private ArrayList<Integer> viewTypes = new ArrayList<>();
	/**
	 * When true, getItemViewType only tells old posts, video posts and everything else apart,
	 * giving indexes 4, 5 and 0.
	 */
	private boolean oldMode = false;
	/**
	 * Public switch for selection mode: content, jinghua and video rows then flip post.isSelect on
	 * tap instead of opening the detail screen. Rows only pick up a change of this flag on their
	 * next bind.
	 */
	public boolean selectMode = false;
	
	/**
	 * 0 is the plain layout; 2 hides the username in content and jinghua rows; 1 shows the
	 * follow-style header and the like and share footer in content, jinghua and video rows. Any
	 * other value takes the same branches as 0.
	 */
	private int displayMode = 0;
	/**
	 * Copied into ShowPutianActivity.lastPosition when a row opens a detail screen.
	 */
	private int tabIndex = 0;
	
	/**
	 * The posts list is kept by reference, not copied; newsMode can later be replaced by
	 * setFragment.
	 */
	public ShowPutianAdapter(Activity activity, List<ShowPutianMainBO> posts, DisplayMetrics metrics, boolean newsMode){
		this.activity = activity;
		this.posts = posts;
		this.metrics = metrics;
		this.newsMode = newsMode;
		
		// The nine layouts are registered in the order their indexes are used elsewhere: 0
		// content, 1 jinghua, 2 zhuanti, 3 tonglan, 4 secondhand, 5 video, 6 ad, 7 video zhuanti,
		// 8 recommend.
		addViewType(R.layout.show_putian_content_item);
		addViewType(R.layout.show_putian_jinghua_item);
		addViewType(R.layout.show_putian_zhuanti_item);
		addViewType(R.layout.show_putian_tonglan_item);
		addViewType(R.layout.show_putian_secondhand_item);
		addViewType(R.layout.show_putian_video_item);
		addViewType(R.layout.show_putian_ad_item);
		addViewType(R.layout.show_putian_video_zhuanti_item);
		addViewType(R.layout.show_putian_recommend_item);
	}
	
	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}
	
	/**
	 * Replaces the newsMode passed to the constructor as well as storing the fragment; rows bound
	 * after this call use the new mode.
	 */
	public void setFragment(Fragment fragment, boolean isNewsMode){
		this.fragment = fragment;
		newsMode = isNewsMode;
	}
	
	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}
	
	public void setOldMode(boolean oldMode) {
		this.oldMode = oldMode;
	}
	
	/**
	 * Appends a layout at the next free index; a layout added after the constructor's nine is only
	 * used if getItemViewType is changed to return its index.
	 */
	public void addViewType(int layoutResId){
		viewTypes.add(layoutResId);
	}
	
	@Override
	public int getItemViewType(int position) {
		
		int result = 0;
		
		// Old mode: any post with is_old 1 takes the secondhand layout, the two video types take
		// the video layout, and all else the content layout. For example type 20 with is_old 0
		// gives 0 here but 2 outside old mode.
		if(oldMode){
			if(posts.get(position).is_old == 1){
				result = 4;
			}
			else{
				if(posts.get(position).getType() == TYPE_VIDEO_13 || posts.get(position).getType() == TYPE_VIDEO_16){
					result = 5;
				}
				else{
					result = 0;
				}
			}
		}
		else{
			// Outside old mode, is_old 1 still wins over the type, except that tonglan posts keep
			// index 3; a type 11 post with is_old 1 gets 4, not 1.
			if(posts.get(position).is_old == 1){
				if(posts.get(position).getType() == TYPE_TONGLAN){
					result = 3;
				}
				else{
					result = 4;
				}
			}
			else{
				switch (posts.get(position).getType()) {
					// The default label shares the legacy content case, so any type not listed,
					// such as 99, falls back to index 0.
					default:
					case TYPE_CONTENT_LEGACY:
						result = 0;
						break;
					case TYPE_JINGHUA:
						result = 1;
						break;
					// Secondhand posts share index 4 with old posts, so both are bound by
					// bindSecondhandItem.
					case TYPE_SECONDHAND:
						result = 4;
						break;
					// Both video types use one layout; bindVideoItem later picks between its two
					// info blocks by display_type, not by these type values.
					case TYPE_VIDEO_16:						
					case TYPE_VIDEO_13: {
						result = 5;
					}
						break;
					case TYPE_TONGLAN:{
						result = 3;
					}
						 break;
					case TYPE_AD:{
						result = 6;
					}
						break;
						
					case TYPE_VIDEO_ZHUANTI:{
						result = 7;
					}
						break;
					case TYPE_RECOMMEND:{
						result = 8;
					}
						break;
					
					case TYPE_ZHUANTI:
						result = 2;
						break;
				}
			}
		}
		return result;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover every index getItemViewType can return, 0 to 8 with the constructor's list;
		// an empty list still reports 1 because an adapter needs at least one view type.
		return (viewTypes.size() == 0 ? 1 : viewTypes.size());
	}
	
	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id moves to another post when a failed post is removed
		// from the list.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is worked out before the convertView check; a reused view is taken to come from
		// a row of the same type, since its tag holder only has that type's views looked up.
		int viewType = getItemViewType(position);
		
		final ShowPutianMainBO post = posts.get(position);
		ItemViewHolder holder = null;
		
		if (convertView == null) {
			// Base thumb width is 150 px at density 2.0 and scales in proportion: density 3.0
			// gives 150 × 1.5 = 225, density 1.5 gives 112.5, cut to 112 by the int compound
			// assignment.
			int thumbWidth = 150;
			if(2.0f != metrics.density){
				thumbWidth *= (metrics.density / 2.0f);
			}
			// Inflated without a parent view, so the root's layout params from the XML are not
			// applied; the holder constructor stores itself as this view's tag.
			convertView = LayoutInflater.from(activity).inflate(viewTypes.get(viewType), null);
			holder = new ItemViewHolder(convertView, thumbWidth, viewType);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		// boundPost is replaced before the null check, so for a null post it becomes null and the
		// row returns with whatever its views showed before.
		holder.bindPost(post);
		
		if (post == null) {
			return convertView;
		}
		
		// Dispatch uses the same index that chose the layout, so each bind method touches only
		// holder fields that its case in the holder constructor looked up.
		switch (viewType) {
			case 0:			
				bindContentItem(position, post, holder);
				break;
			case 1:			
				bindJinghuaItem(position, post, holder);
				break;
			case 2:			
				bindZhuantiItem(position, post, holder);
				break;
			case 3:			
				bindTonglanItem(position, post, holder);
				break;
			case 4:			
				bindSecondhandItem(position, post, holder);
				break;
			case 5:			
				bindVideoItem(position, post, holder);
				break;
			case 6:
				bindAdItem(position, post, holder);
				break;
			case 7:
				bindVideoZhuantiItem(position, post, holder);
				break;
			case 8:
				bindRecommendItem(position, post, holder);
				break;

		}
		
		return convertView;
	}

	private void bindRecommendItem(int position, final ShowPutianMainBO post,
			final ItemViewHolder holder) {
		// An empty listener still makes the container clickable, so taps on the strip's own
		// background stop here.
		holder.recommendLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		// A new RecommendAdapter is built on every bind over the post's own recommend_info list; a
		// null or empty list hides the strip instead.
		if(post.recommend_info != null && post.recommend_info.size() > 0){
			holder.recommendList.setVisibility(View.VISIBLE);
			final RecommendAdapter adapter = new RecommendAdapter(post.recommend_info);
			holder.recommendList.setAdapter(adapter);
		}
		else{
			holder.recommendList.setVisibility(View.GONE);
		}
	}

	private void bindVideoZhuantiItem(int position, final ShowPutianMainBO post,
			final ItemViewHolder holder) {
		holder.videoZhuantiLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Reads post.groupInfo when tapped; this method also reads groupInfo without a
				// null test, so video zhuanti posts are expected to carry it.
				Intent intent = new Intent(activity, ShowPutianZhuantiActivity.class);
				intent.putExtra("group_id", post.groupInfo.group_id);
				intent.putExtra("group_name", post.groupInfo.group_name);
				UiUtils.startIntent(activity, intent);
			}
		});
		// A new VideoZhuantiAdapter is built per bind over the group's post list; a null or empty
		// list hides the horizontal list.
		if(post.groupInfo.groupPostList != null && post.groupInfo.groupPostList.size() > 0){
			holder.videoZhuantiList.setVisibility(View.VISIBLE);
			final VideoZhuantiAdapter adapter = new VideoZhuantiAdapter(post.groupInfo.groupPostList);
			holder.videoZhuantiList.setAdapter(adapter);
			
		}
		else{
			holder.videoZhuantiList.setVisibility(View.GONE);
		}
	}

	private void bindAdItem(int position, final ShowPutianMainBO post,
			final ItemViewHolder holder) {

		holder.adLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		// Only the first picture of ad_info is shown; it needs ad_info, its pics list and that
		// first entry to be non-null.
		if(post.ad_info != null && post.ad_info.pics != null && post.ad_info.pics.size() > 0){
			final AdBO adItem = post.ad_info.pics.get(0);
			if(adItem != null){
				holder.adTitleText.setText(adItem.title);
				ImageLoader2.loadImage(activity, adItem.thumb_img, holder.adImage, 5);
				holder.adImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// A tap routes to the ad target through AppUtils.jumpToModule and also
						// reports the click by thumb_id; the last argument is false in every ad
						// and tonglan call in this adapter.
						AppUtils.jumpToModule(activity, adItem.type, adItem.relation_id, adItem.url, adItem.link_title, adItem.share_text, adItem.share_img, false);
						ApiHelper.postAdClick(adItem.thumb_id);
					}
				});
				// view_num is parsed with NumberParser.toInt and then formatted with
				// MediaStoreUpdater.formatCount before it is appended to the fixed prefix.
				holder.adViewText.setText("浏览" + MediaStoreUpdater.formatCount(NumberParser.toInt(adItem.view_num)));
			}
		}
	}
	
    /**
     * Returns the average width of one character times the horizontal scale, not the width of
     * the whole text. It returns 0 for a null view.
     */
    public float measureCharWidth(TextView textView) {   
		if(textView == null){
			return 0;
		}
        // Example: a text of 4 characters measuring 40 px gives 10 px per character; with scaleX
        // 1.5 the method returns 15.
        float width=measureCharWidth(textView.getText().toString(),textView.getTextSize()) * textView.getScaleX();   
        return width;   
    }   
    /**   
     * Average width of one character of the text at the given text size.
     */  
    public float measureCharWidth(String userText, float textSize) {   
        float result = 0;   
        // Returning early for an empty string keeps the result at 0 rather than dividing by a
        // length of zero.
        if (userText == null || "".equals(userText)) {   
            return result;   
        }   
        // A fresh Paint with only the text size set, so the TextView's typeface is not part of the
        // measurement.
        Paint pt = new Paint();   
        pt.setTextSize(textSize);   
        //求出单个字符的长度   
        result = pt.measureText(userText) / userText.length();   
        return result;   
    }  
	
	/**
	 * Fills the horizontal recommend strip with one user per entry: avatar, name, remark and a
	 * follow button whose look follows is_subscribe.
	 */
	private class RecommendAdapter extends BaseAdapter {
		private final List<ShowPutianMainBO> items;
		
		private RecommendAdapter(List<ShowPutianMainBO> listItems){
			this.items = listItems;
		}
		
		@Override
		public long getItemId(int position) {
			// getItemId and getItem return fixed 0 and null; cells are bound straight from the
			// items list by position.
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ShowPutianMainBO post = items.get(position);
			RecommendHolder holder = null;
			// Views are looked up once per inflated cell and kept in the tag, so reused cells skip
			// the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_showputian_recommend, null);
				holder = new RecommendHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.iv_photo);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_username);
				holder.signText = (TextView) convertView.findViewById(R.id.tv_sign);
				holder.followText = (TextView) convertView.findViewById(R.id.tv_attent);
				convertView.setTag(holder);
			} else {
				holder = (RecommendHolder) convertView.getTag();
			}
			
			ImageLoader2.loadImage(activity, post.member_avatar, holder.avatar, R.drawable.touxiang_xiangqing);
			holder.nameText.setText(post.member_name);
			holder.signText.setText(post.remark);
			
			// is_subscribe 1 draws the grey followed style; any other value draws the plain follow
			// button.
			if(post.is_subscribe == 1){
				holder.followText.setBackgroundResource(R.drawable.shape_999999_stroke_ffffff_solid_13dp_radius_bg);
				holder.followText.setTextColor(Color.parseColor("#999999"));
				holder.followText.setText("已关注");
			}
			else{
				holder.followText.setBackgroundResource(R.drawable.input_btn_follow);
				holder.followText.setTextColor(Color.parseColor("#ffffff"));
				holder.followText.setText("关注");
			}
			holder.followText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Passes follow as true when is_subscribe is 0. The adapter does not change
					// is_subscribe itself, so the button only changes once the post is updated and
					// the strip is bound again.
					if(itemListener != null){
						itemListener.onFollow(post, post.is_subscribe == 0);
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * View lookups for one recommend cell, kept in that cell's tag.
	 */
	static class RecommendHolder {
		public ImageView avatar;
		public TextView nameText;
		public TextView signText;
		public TextView followText;
	}
	
	/**
	 * Cells of a video topic strip: cover with play count, author avatar and name.
	 */
	private class VideoZhuantiAdapter extends BaseAdapter{
		private final List<ShowPutianMainBO> items;
		
		private VideoZhuantiAdapter(List<ShowPutianMainBO> listItems){
			this.items = listItems;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ShowPutianMainBO post = items.get(position);
			VideoZhuantiHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_showputian_video_zhuanti, null);
				holder = new VideoZhuantiHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image_iv);
				holder.playCountText = (TextView) convertView.findViewById(R.id.play_num_tv);
				holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_photo);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (VideoZhuantiHolder) convertView.getTag();
			}
			
			// play_num is shown unformatted after the fixed prefix, unlike view counts elsewhere,
			// which go through formatCount.
			holder.playCountText.setText("播放" + post.play_num);
			
			ImageLoader2.loadImage(activity, post.pic_url, holder.image, 5);
			holder.image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Opens the post's detail screen with playNow set to 1 and the post_id as
					// data.
					Intent intent = new Intent(activity, ShowPutianDetialActivityNew.class);
					intent.putExtra("data", post.post_id);
					intent.putExtra("playNow", 1);
					UiUtils.startIntentForResult(activity, intent, 1123);
				}
			});
			ImageLoader2.loadImage(activity, post.member_avatar, holder.avatarImage);
			holder.nameText.setText(post.member_name);
			return convertView;
		}
	}
	
	static class VideoZhuantiHolder {
		public ImageView image;
		public TextView playCountText;
		public ImageView avatarImage;
		public TextView nameText;
	}
	
	/**
	 * Image-only cells of a topic strip; a tap opens the post's detail screen with post_id,
	 * without the playNow extra the video strip adds.
	 */
	private class ZhuantiAdapter extends BaseAdapter{
		private List<ShowPutianMainBO> items;
		
		private ZhuantiAdapter(List<ShowPutianMainBO> list2){
			this.items = list2;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ShowPutianMainBO post = items.get(position);
			ZhuantiHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_showputian_zhuanti, null);
				holder = new ZhuantiHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.zhuanti_image_iv);
				convertView.setTag(holder);
			} else {
				holder = (ZhuantiHolder) convertView.getTag();
			}
			
			ImageLoader2.loadImage(activity, post.pic_url, holder.image, 5);
			holder.image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(activity, ShowPutianDetialActivityNew.class);
					intent.putExtra("data", post.post_id);
					UiUtils.startIntentForResult(activity, intent, 1123);
				}
			});
			return convertView;
		}
	}
	
	static class ZhuantiHolder {
		public ImageView image;
	}

	private void bindSecondhandItem(final int position, final ShowPutianMainBO post,
			final ItemViewHolder holder) {
		// Images 2 and 3 are set to INVISIBLE at the start of each bind so a reused row does not
		// keep pictures from its previous post; INVISIBLE keeps their space in the row, and only
		// the ones this post has are made visible again below.
		holder.secondhandImagesLayout.setVisibility(View.VISIBLE);
		holder.secondhandImage2.setVisibility(View.INVISIBLE);
		holder.secondhandImage3.setVisibility(View.INVISIBLE);
		holder.secondhandImage3.setVisibility(View.INVISIBLE);

		holder.secondhandContentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// sendStatus 0 opens the detail screen by id; any other status passes the whole
				// post object as info with is_bd set, both with isSecondHand true.
				if(post.getSendStatus() == 0){
					ShowPutianActivity.lastTabIndex = position;
					ShowPutianActivity.lastPosition = tabIndex;
					Intent intent = new Intent(activity, ShowPutianDetialActivityNew.class);
					intent.putExtra("data", (post.getId()));
					intent.putExtra("isSecondHand", true);
					UiUtils.startIntentForResult(activity, intent, 1123);
				}
				else{
    				ShowPutianActivity.lastTabIndex = position;
    				ShowPutianActivity.lastPosition = tabIndex;
    				Intent intent = new Intent(activity, ShowPutianDetialActivityNew.class);
    				intent.putExtra("is_bd", true);
    				intent.putExtra("isSecondHand", true);
    				intent.putExtra("info", post);
    				UiUtils.startIntentForResult(activity, intent, 1123);
				}
			}
		});
		
		// Status 2 or 4 shows the failed overlay; tapping it opens a dialog whose message depends
		// on which of the two it is.
		if(post.getSendStatus() == 2 || post.getSendStatus() == 4){
			
			holder.secondhandFailedLayout.setVisibility(View.VISIBLE);
		}else{
			holder.secondhandFailedLayout.setVisibility(View.GONE);
		}
		holder.secondhandFailedLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ConfirmDialog3.Builder builder = new ConfirmDialog3.Builder(activity);
				builder.setMessage(post.getSendStatus() == 2 ? "" : "图片不存在或已被删除！建议删除本贴！")
				.setPositiveButton("发布", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Republish: hide the overlay, set status 1, stamp the current time, save
						// the post under its seq key, hand it to ShowPutianPostIntentServiceNew
						// and drop the row at the position captured when this row was bound.
						holder.secondhandFailedLayout.setVisibility(View.GONE);
						post.setSendStatus(1);
						post.setPostTime((int)System.currentTimeMillis());
						App.database.update(post, "seq='"+post.getSeq()+"'");
						
						Intent intent = new Intent(activity, ShowPutianPostIntentServiceNew.class);
						intent.putExtra("info", post);
						activity.startService(intent);
						UiUtils.showShortToast(activity, "开始发布！");
						posts.remove(position);
						notifyDataSetChanged();
					}
				})
				.setNegativeButton("删除", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(dialog != null)
							dialog.dismiss();
						// Delete removes the stored post from App.database and the row at the
						// bound position from the list, then redraws.
						App.database.delete(post);
						posts.remove(position);
						UiUtils.showShortToast(activity, "删除成功！");
						notifyDataSetChanged();
					}
				});
				
				builder.create().show();
			}
		});
		
		// Anonymous posts show the default avatar and a fixed name instead of the member's own.
		if(post.post_isanonymous == 1){
			holder.secondhandHead.setImageResource(R.drawable.touxiang_xiangqing);
			holder.secondhandUsernameText.setText("匿名用户");
		}
		else {
			ImageLoaderHelper.displayImageWithPlaceholders(post.member_avatar, holder.secondhandHead, R.drawable.touxiang_xiangqing, R.drawable.touxiang_xiangqing);
			holder.secondhandUsernameText.setText(post.member_name);
		}
		showMemberLevels(post.member_level, holder.secondhandLevelLayout);
		holder.secondhandTimeText.setText(post.postTimeFormat);
		holder.secondhandContentText.setText(post.title);
		holder.secondhandMoneyText.setText("￥" + post.goods_price);
		// The flag icon shows only when goods_status is 0 and the post has sendStatus 0.
		if(post.goods_status == 0 && post.getSendStatus() == 0){
			holder.secondhandFlagIcon.setVisibility(View.VISIBLE);
		}else{
			holder.secondhandFlagIcon.setVisibility(View.GONE);
		}
		// Server pictures come from three_pics: index 0 and 1 get their own views and every later
		// index lands on the third view, so with four entries the fourth replaces the third.
		if(post.three_pics.size() > 0){
			for (int i = 0; i < post.three_pics.size(); i++) {
				ShowPutianMainBO item2 = post.three_pics.get(i);
				if(i == 0){
					holder.secondhandImage1.setVisibility(View.VISIBLE);
					ImageLoaderHelper.displayImageOrPlaceholder(item2.post_pic, holder.secondhandImage1, ShowPutianMainFragment.scrollIdle);
				}
				else if(i == 1){
					holder.secondhandImage2.setVisibility(View.VISIBLE);
					ImageLoaderHelper.displayImageOrPlaceholder(item2.post_pic, holder.secondhandImage2, ShowPutianMainFragment.scrollIdle);
				}
				else{
					holder.secondhandImage3.setVisibility(View.VISIBLE);
					ImageLoaderHelper.displayImageOrPlaceholder(item2.post_pic, holder.secondhandImage3, ShowPutianMainFragment.scrollIdle);
				}
			}
		}else{
			
			if(!TextUtils.isEmpty(post.getThumbnailUrl())){
				holder.secondhandImage1.setVisibility(View.VISIBLE);
				ImageLoaderHelper.displayImageOrPlaceholder("file:///"+post.getThumbnailUrl(), holder.secondhandImage1, ShowPutianMainFragment.scrollIdle);
			}
			if(!TextUtils.isEmpty(post.getThumbnailUrl2())){
				holder.secondhandImage2.setVisibility(View.VISIBLE);
				ImageLoaderHelper.displayImageOrPlaceholder("file:///"+post.getThumbnailUrl2(), holder.secondhandImage2, ShowPutianMainFragment.scrollIdle);
			}
			if(!TextUtils.isEmpty(post.getThumbnailUrl3())){
				holder.secondhandImage3.setVisibility(View.VISIBLE);
				ImageLoaderHelper.displayImageOrPlaceholder("file:///"+post.getThumbnailUrl3(), holder.secondhandImage3, ShowPutianMainFragment.scrollIdle);
			}
		}
	}

	private void bindTonglanItem(int position, final ShowPutianMainBO post,
			final ItemViewHolder holder) {
		// The top spacer is hidden only for the first row of the list.
		if(position == 0){
			holder.tonglanSpacer.setVisibility(View.GONE);
		}else{
			holder.tonglanSpacer.setVisibility(View.VISIBLE);
		}
		if(post.ad_info != null && post.ad_info.pics != null && post.ad_info.pics.size() > 0){
			AdBO adInfo = post.ad_info;
			List<View> listViews = new ArrayList<View>();
			List<AdBO> itemPics = new ArrayList<AdBO>();

			// Exactly two pictures are doubled into four pages, so [A, B] becomes [A, B, A, B];
			// any other count is used as it is.
			if(adInfo.pics.size() == 2){
				itemPics.addAll(adInfo.pics);
				itemPics.addAll(adInfo.pics);
			}
			else{
				itemPics.addAll(adInfo.pics);
			}
			// A fresh page view is inflated for each picture on every bind; each page's tap goes
			// to the ad target and reports the click by thumb_id.
			for (int i = 0; i < itemPics.size(); i++) {
				View view = LayoutInflater.from(activity).inflate(R.layout.item_show_putian_tonglan, null);
				final AdBO adItem = itemPics.get(i);					
				ImageView imageView = (ImageView)view.findViewById(R.id.image_iv);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						AppUtils.jumpToModule(activity, adItem.type, adItem.relation_id, adItem.url, adItem.link_title, adItem.share_text, adItem.share_img, false);
						ApiHelper.postAdClick(adItem.thumb_id);
					}
				});
				ImageLoader2.load(activity, adItem.thumb_img, imageView);
				TextView titleTv = (TextView)view.findViewById(R.id.title_tv);
				titleTv.setText(adItem.title);
				listViews.add(view);
			}
			
			// The dot row is cleared and rebuilt, one dot per original picture rather than per
			// page: two pictures give two dots over four pages, and a single picture gets no dots
			// at all.
			if(holder.tonglanDots.getChildCount() > 0){
				holder.tonglanDots.removeAllViews();
			}
			if(adInfo.pics.size() > 1){
				for (int i = 0; i < adInfo.pics.size(); ++i) {
					ImageView dot = new ImageView(activity);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.rightMargin = AppUtils.dipToPx(activity, 5);
					dot.setLayoutParams(params);
					if (i == 0) {
						dot.setBackgroundResource(R.drawable.banner_point_focus_shape);
					} else {
						dot.setBackgroundResource(R.drawable.banner_point_unfocus_shape);
					}
					holder.tonglanDots.addView(dot);
				}
			}
			// The pager receives the pages, the dot layout and both dot drawables; the first dot
			// was set focused above.
			holder.tonglanPager.setData(listViews, holder.tonglanDots, R.drawable.banner_point_focus_shape, R.drawable.banner_point_unfocus_shape);
		}
	}

	private void bindZhuantiItem(int position, final ShowPutianMainBO post,
			final ItemViewHolder holder) {
		// The tap handler reads groupInfo when tapped, outside the null test below, so zhuanti
		// posts are expected to carry it.
		holder.zhuantiLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, ShowPutianZhuantiActivity.class);
				intent.putExtra("group_id", post.groupInfo.group_id);
				intent.putExtra("group_name", post.groupInfo.group_name);
				UiUtils.startIntent(activity, intent);
			}
		});
		if(post.groupInfo != null){	
			// An empty group name leaves the title text as it already was.
			if(!TextUtils.isEmpty(post.groupInfo.group_name)){
				holder.zhuantiTitle.setText(post.groupInfo.group_name);
			}
			if(post.groupInfo.groupPostList != null && post.groupInfo.groupPostList.size() > 0){
				holder.zhuantiList.setVisibility(View.VISIBLE);
				final ZhuantiAdapter adapter = new ZhuantiAdapter(post.groupInfo.groupPostList);
				holder.zhuantiList.setAdapter(adapter);
				
			}
			else{
				holder.zhuantiList.setVisibility(View.GONE);
			}
			// post_visit goes through formatCount while post_replies is shown as a plain number.
			holder.zhuantiReadText.setText(MediaStoreUpdater.formatCount(post.groupInfo.post_visit));
			holder.zhuantiReplyText.setText(post.groupInfo.post_replies + "");
			holder.zhuantiTimeText.setText(post.groupInfo.create_time);
		}
	}

	private void bindJinghuaItem(final int position, final ShowPutianMainBO post, final ItemViewHolder holder) {
		holder.jinghuaLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// In selection mode a tap only flips isSelect between 0 and 1 and redraws the
				// whole list; otherwise it stores the position in three static fields and opens
				// the detail screen for a result.
				if(selectMode){
					if(post.isSelect == 1){
						post.isSelect = 0;
					}
					else{
						post.isSelect = 1;
					}
					notifyDataSetChanged();
				}
				else{
					MyTieziPhototextFragment.selectedPosition = position;
					MyCollectTieziFragment.clickedPosition = position;
					ShowPutianActivity.lastTabIndex = position;
					ShowPutianActivity.lastPosition = tabIndex;
					Intent intent = new Intent(activity, ShowPutianDetialActivityNew.class);
					intent.putExtra("data", (post.getId()));
					UiUtils.startIntentForResult(activity, intent, 1123);
				}
			}
		});
		
		if(selectMode){
			// A 23 dp minimum height leaves room for the check icon; outside selection mode it is
			// set back to 0 because the view may be reused.
			holder.jinghuaTitleText.setMinHeight(com.caltezo.util.DensityUtil.dipToPx(activity, 23.0F));
			
			String selectStr = "选择";
			int selectcodeLen = selectStr.length();
			// The title becomes the two-character marker, a space and the title; the span then
			// covers characters 0 to 2, so the check icon is drawn in place of the marker and the
			// space stays as a gap. For the title Hi the text is 5 characters long and the span
			// covers the first 2.
			String canonical = selectStr + " " + post.title;
			SpannableStringBuilder style = new SpannableStringBuilder(canonical);
			if (0 < selectcodeLen) {
				Drawable d = null;

				// isSelect 1 picks the checked icon; any other value picks the unchecked one.
				if(post.isSelect == 1){
					d = activity.getResources().getDrawable(com.calmevio.putianapp.R.drawable.check_icon_yesmax);
				}
				else{
					d = activity.getResources().getDrawable(com.calmevio.putianapp.R.drawable.check_icon_nomax);
				}
				// The drawable gets its own size as bounds before it goes into the span, which
				// draws it within those bounds.
				d.setBounds(0, 0, d.getIntrinsicWidth(),
						d.getIntrinsicHeight());
				CenteredImageSpan span = new CenteredImageSpan(d);
				style.setSpan(span, 0, selectcodeLen,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			holder.jinghuaTitleText.setText(style);
		}
		else{
			holder.jinghuaTitleText.setMinHeight(com.caltezo.util.DensityUtil.dipToPx(activity, 0.0F));
			holder.jinghuaTitleText.setText(post.title);
		}
		
		// newsTopRating picks the badges: top shows the ding icon and layout without the jing
		// icon, hot shows only the jing icon, top|hot shows all three, and any other value, empty
		// or not, hides all.
		if(!TextUtils.isEmpty(post.newsTopRating)){
			holder.jinghuaDingIcon.setVisibility(View.VISIBLE);
			holder.jinghuaJingIcon.setVisibility(View.VISIBLE);
			holder.jinghuaDingLayout.setVisibility(View.VISIBLE);
			
			if("top".equals(post.newsTopRating)){
				holder.jinghuaJingIcon.setVisibility(View.GONE);
			}
			else if("hot".equals(post.newsTopRating)){
				holder.jinghuaDingIcon.setVisibility(View.GONE);
				holder.jinghuaDingLayout.setVisibility(View.GONE);
			}
			else if("top|hot".equals(post.newsTopRating)){
				
			}
			else{
				holder.jinghuaDingIcon.setVisibility(View.GONE);
				holder.jinghuaJingIcon.setVisibility(View.GONE);
				holder.jinghuaDingLayout.setVisibility(View.GONE);
			}
		}
		else{
			holder.jinghuaDingIcon.setVisibility(View.GONE);
			holder.jinghuaJingIcon.setVisibility(View.GONE);
			holder.jinghuaDingLayout.setVisibility(View.GONE);
		}
		
		// News mode shows an icon only for labels 1 and 4; outside it labels 1 to 4 each get their
		// own icon, and any other value hides it.
		if(newsMode){
			if(post.getNewsLabel() == 1){
				holder.jinghuaStatusIcon.setVisibility(View.VISIBLE);
				holder.jinghuaStatusIcon.setBackgroundResource(R.drawable.baoliao);
			}
			else if(post.getNewsLabel() == 4){
				holder.jinghuaStatusIcon.setVisibility(View.VISIBLE);
				holder.jinghuaStatusIcon.setBackgroundResource(R.drawable.yuanchuang);
			}
			else{
				//1爆料2发现3感悟4原创
				holder.jinghuaStatusIcon.setVisibility(View.GONE);
			}
		}
		else{
			if(post.getNewsLabel() == 1){
				holder.jinghuaStatusIcon.setVisibility(View.VISIBLE);
				holder.jinghuaStatusIcon.setBackgroundResource(R.drawable.baoliao);
			}
			else if(post.getNewsLabel() == 2){
				holder.jinghuaStatusIcon.setVisibility(View.VISIBLE);
				holder.jinghuaStatusIcon.setBackgroundResource(R.drawable.faxian);
			}
			else if(post.getNewsLabel() == 3){
				holder.jinghuaStatusIcon.setVisibility(View.VISIBLE);
				holder.jinghuaStatusIcon.setBackgroundResource(R.drawable.ganwu);
			}
			else if(post.getNewsLabel() == 4){
				holder.jinghuaStatusIcon.setVisibility(View.VISIBLE);
				holder.jinghuaStatusIcon.setBackgroundResource(R.drawable.yuanchuang);
			}
			else{
				//1爆料2发现3感悟4原创
				holder.jinghuaStatusIcon.setVisibility(View.GONE);
			}
		}
		// The text tag follows the label in both modes: 1 purple, 2 and 3 green, 4 orange,
		// anything else hidden.
		if(post.getNewsLabel() == 1){
			holder.jinghuaStatusText.setVisibility(View.VISIBLE);
			holder.jinghuaStatusText.setBackgroundResource(R.drawable.shape_5d45d6_stroke_ffffff_solid_4dp_radius_bg);
			holder.jinghuaStatusText.setTextColor(Color.parseColor("#5D45D6"));
			holder.jinghuaStatusText.setText("爆料");
		}
		else if(post.getNewsLabel() == 2){
			holder.jinghuaStatusText.setVisibility(View.VISIBLE);
			holder.jinghuaStatusText.setBackgroundResource(R.drawable.shape_00b680_stroke_ffffff_solid_4dp_radius_bg);
			holder.jinghuaStatusText.setTextColor(Color.parseColor("#00B680"));
			holder.jinghuaStatusText.setText("发现");
		}
		else if(post.getNewsLabel() == 3){
			holder.jinghuaStatusText.setVisibility(View.VISIBLE);
			holder.jinghuaStatusText.setBackgroundResource(R.drawable.shape_00b680_stroke_ffffff_solid_4dp_radius_bg);
			holder.jinghuaStatusText.setTextColor(Color.parseColor("#00B680"));
			holder.jinghuaStatusText.setText("感悟");
		}
		else if(post.getNewsLabel() == 4){
			holder.jinghuaStatusText.setVisibility(View.VISIBLE);
			holder.jinghuaStatusText.setBackgroundResource(R.drawable.shape_ff6600_stroke_ffffff_solid_4dp_radius_bg);
			holder.jinghuaStatusText.setTextColor(Color.parseColor("#ffff6600"));
			holder.jinghuaStatusText.setText("原创");
		}
		else {
			holder.jinghuaStatusText.setVisibility(View.GONE);
		}
		if(post.post_hot == 1){
			holder.jinghuaHotText.setVisibility(View.VISIBLE);
		}else{
			holder.jinghuaHotText.setVisibility(View.GONE);
		}
		holder.jinghuaReadText.setText("浏览" + MediaStoreUpdater.formatCount(post.visitNum));
		holder.jinghuaReplyText.setText(post.replyCount + "");

		// displayMode 2 hides the username; every other mode shows post.userName.
		if(displayMode == 2){
			holder.jinghuaUsernameText.setVisibility(View.GONE);
		}else{
			holder.jinghuaUsernameText.setVisibility(View.VISIBLE);
			holder.jinghuaUsernameText.setText(post.userName);
		}
		// Picture layout by count: 1 uses the large single frame, 2 the first row with images 1
		// and 2, 3 the three-image row with images 5 to 7, 4 two rows with images 1 to 4. Each
		// case sets all four containers, so a reused row is reset; the video badge goes on the
		// first picture of the chosen layout.
		if(post.fourPostPic != null && post.fourPostPic.size() > 0){
			holder.jinghuaImageLayout.setVisibility(View.VISIBLE);
			switch (post.fourPostPic.size()) {
			case 1:
				holder.jinghuaLinear1.setVisibility(View.GONE);
				holder.jinghuaLinear2.setVisibility(View.GONE);
				holder.jinghuaLinear3.setVisibility(View.GONE);
				holder.jinghuaFrame8.setVisibility(View.VISIBLE);
				ImageLoader2.loadImage(activity, post.fourPostPic.get(0).post_pic, holder.jinghuaImage8, 5);
				setVideoIcon(post.post_audio_video, holder.jinghuaVideoRel8, holder.jinghuaVideoImage8);
				break;

			case 2:
				holder.jinghuaLinear1.setVisibility(View.VISIBLE);
				holder.jinghuaLinear2.setVisibility(View.GONE);
				holder.jinghuaLinear3.setVisibility(View.GONE);
				holder.jinghuaFrame8.setVisibility(View.GONE);
				ImageLoader2.loadImage(activity, post.fourPostPic.get(0).post_pic, holder.jinghuaImage1, 5);
				ImageLoader2.loadImage(activity, post.fourPostPic.get(1).post_pic, holder.jinghuaImage2, 5);
				setVideoIcon(post.post_audio_video, holder.jinghuaVideoRel1, holder.jinghuaVideoImage1);
				break;

			case 3:
				holder.jinghuaLinear1.setVisibility(View.GONE);
				holder.jinghuaLinear2.setVisibility(View.GONE);
				holder.jinghuaLinear3.setVisibility(View.VISIBLE);
				holder.jinghuaFrame8.setVisibility(View.GONE);
				ImageLoader2.loadImage(activity, post.fourPostPic.get(0).post_pic, holder.jinghuaImage5, 5);
				ImageLoader2.loadImage(activity, post.fourPostPic.get(1).post_pic, holder.jinghuaImage6, 5);
				ImageLoader2.loadImage(activity, post.fourPostPic.get(2).post_pic, holder.jinghuaImage7, 5);
				setVideoIcon(post.post_audio_video, holder.jinghuaVideoRel5, holder.jinghuaVideoImage5);
				break;

			case 4:
				holder.jinghuaLinear1.setVisibility(View.VISIBLE);
				holder.jinghuaLinear2.setVisibility(View.VISIBLE);
				holder.jinghuaLinear3.setVisibility(View.GONE);
				holder.jinghuaFrame8.setVisibility(View.GONE);
				ImageLoader2.loadImage(activity, post.fourPostPic.get(0).post_pic, holder.jinghuaImage1, 5);
				ImageLoader2.loadImage(activity, post.fourPostPic.get(1).post_pic, holder.jinghuaImage2, 5);
				ImageLoader2.loadImage(activity, post.fourPostPic.get(2).post_pic, holder.jinghuaImage3, 5);
				ImageLoader2.loadImage(activity, post.fourPostPic.get(3).post_pic, holder.jinghuaImage4, 5);
				setVideoIcon(post.post_audio_video, holder.jinghuaVideoRel1, holder.jinghuaVideoImage1);
				break;

			default:
				break;
			}
		}
		else{
			holder.jinghuaImageLayout.setVisibility(View.GONE);
		}
		holder.jinghuaPostTime.setText(post.postTimeFormat);
		
		// This runs after the rating logic, so displayMode 1 hides the ding layout even when
		// newsTopRating asked for it, and swaps the plain bottom bar for the like and share
		// footer.
		if(displayMode == 1){
			holder.jinghuaAttentTop.setVisibility(View.VISIBLE);
			
			holder.jinghuaDingLayout.setVisibility(View.GONE);
			holder.jinghuaAttentBottom.setVisibility(View.VISIBLE);
			holder.jinghuaBottom.setVisibility(View.GONE);
			
			ImageLoader2.loadImage(activity , post.userAvatar, holder.jinghuaPhoto, R.drawable.touxiang_xiangqing);
			holder.jinghuaUsername.setText(post.userName);
			if(!TextUtils.isEmpty(post.medal_img_url)){
				holder.jinghuaBadge.setVisibility(View.VISIBLE);
				ImageLoader2.loadImage(activity, post.medal_img_url, holder.jinghuaBadge);
			}
			else{
				holder.jinghuaBadge.setVisibility(View.GONE);
			}
			holder.jinghuaFans.setText("粉丝" + post.be_subscribe_num);
			holder.jinghuaTime.setText(post.postTimeFormat);
			holder.jinghuaZanView.setThumbUp(post.is_support == 1, 0);
			// Both branches show the same count; only the color tells a liked post from one that
			// is not liked.
			if(post.is_support  == 1){
				holder.jinghuaZanText.setText("+" + post.supportCount);
				holder.jinghuaZanText.setTextColor(Color.parseColor("#208BDD"));
			}
			else{
				holder.jinghuaZanText.setText("+" + post.supportCount);
				holder.jinghuaZanText.setTextColor(Color.parseColor("#777777"));
			}
			holder.jinghuaZanLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(itemListener != null){
						// like is the opposite of the current is_support, the view is passed for
						// the listener to update, and playWithAnim is false with zero coordinates,
						// unlike the double tap on a video.
						itemListener.onToggleLikeAt(post, post.is_support == 0, holder.jinghuaZanView, false, 0, 0);
					}
				}
			});
			holder.jinghuaShareLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(itemListener != null){
						itemListener.onShare(post);
					}
				}
			});
		}
		else{
			holder.jinghuaAttentTop.setVisibility(View.GONE);
			holder.jinghuaAttentBottom.setVisibility(View.GONE);
		}
	}

	/**
	 * post_audio_video 1 shows the video badge, 2 the voice badge, and any other value hides the
	 * badge container.
	 */
	private void setVideoIcon(int post_audio_video , RelativeLayout vedioRel ,ImageView vedioImg ){
		if(post_audio_video == 1){
			//视频
			vedioRel.setVisibility(View.VISIBLE);
			vedioImg.setImageResource(R.drawable.ic_video_small);
		}
		else if(post_audio_video == 2){
			//录音
			vedioRel.setVisibility(View.VISIBLE);
			vedioImg.setImageResource(R.drawable.ic_voice);
		}
		else{
			vedioRel.setVisibility(View.GONE);
		}
	}
	
	private void bindContentItem(final int position, final ShowPutianMainBO post, final ItemViewHolder holder){
		holder.contentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Same selection toggle as the jinghua row: flip isSelect and redraw everything
				// instead of opening the post.
				if(selectMode){
					if(post.isSelect == 1){
						post.isSelect = 0;
					}
					else{
						post.isSelect = 1;
					}
					notifyDataSetChanged();
				}
				else{
					// Both branches store the position in the same static fields; they differ in
					// how the post reaches the detail screen, by id for sendStatus 0 and as the
					// whole object with is_bd otherwise.
					if(post.getSendStatus() == 0){
						MyTieziPhototextFragment.selectedPosition = position;
						MyCollectTieziFragment.clickedPosition = position;
						ShowPutianActivity.lastTabIndex = position;
						ShowPutianActivity.lastPosition = tabIndex;
						Intent intent = new Intent(activity, ShowPutianDetialActivityNew.class);
						intent.putExtra("data", (post.getId()));
						UiUtils.startIntentForResult(activity, intent, 1123);
					}
					else{
						MyTieziPhototextFragment.selectedPosition = position;
						MyCollectTieziFragment.clickedPosition = position;
						ShowPutianActivity.lastTabIndex = position;
						ShowPutianActivity.lastPosition = tabIndex;
						Intent intent = new Intent(activity, ShowPutianDetialActivityNew.class);
						intent.putExtra("is_bd", true);
						intent.putExtra("info", post);
						UiUtils.startIntentForResult(activity, intent, 1123);
					}
				}
			}
		});
		// Status 2 or 4 shows the failed overlay, which opens the republish or delete dialog.
		if(post.getSendStatus() == 2 || post.getSendStatus() == 4){
			
			holder.postFailedLayout.setVisibility(View.VISIBLE);
		}else{
			holder.postFailedLayout.setVisibility(View.GONE);
		}
		holder.postFailedLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// In this dialog the republish action is on the negative button and delete is on
				// the positive one; each removes the row at the position captured when the row was
				// bound.
				ConfirmDialog3.Builder builder = new ConfirmDialog3.Builder(activity);
				builder.setMessage(post.getSendStatus() == 2 ? "" : "图片不存在或已被删除！建议删除本贴！")
				.setNegativeButton("发布", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						holder.postFailedLayout.setVisibility(View.GONE);
						post.setSendStatus(1);
						post.setPostTime((int)System.currentTimeMillis());
						App.database.update(post, "seq='"+post.getSeq()+"'");
						
						Intent intent = new Intent(activity, ShowPutianPostIntentServiceNew.class);
						intent.putExtra("info", post);
						activity.startService(intent);
						UiUtils.showShortToast(activity, "开始发布！");
						posts.remove(position);
						notifyDataSetChanged();
					}
				})
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(dialog != null)
							dialog.dismiss();
						App.database.delete(post);
						posts.remove(position);
						UiUtils.showShortToast(activity, "删除成功！");
						notifyDataSetChanged();
					}
				});
				
				builder.create().show();
			}
		});
		
		ImageLoader2.loadImage(activity, post.thumbnailUrl, holder.headerImage, 5);
		// Same check-icon prefix as the jinghua row, but the title's minimum height is left as it
		// is.
		if(selectMode){
			String selectStr = "选择";
			int selectcodeLen = selectStr.length();
			String canonical = selectStr + " " + post.title;
			SpannableStringBuilder style = new SpannableStringBuilder(canonical);
			if (0 < selectcodeLen) {
				Drawable d = null;

				if(post.isSelect == 1){
					d = activity.getResources().getDrawable(com.calmevio.putianapp.R.drawable.check_icon_yesmax);
				}
				else{
					d = activity.getResources().getDrawable(com.calmevio.putianapp.R.drawable.check_icon_nomax);
				}
				d.setBounds(0, 0, d.getIntrinsicWidth(),
						d.getIntrinsicHeight());
				CenteredImageSpan span = new CenteredImageSpan(d);
				style.setSpan(span, 0, selectcodeLen,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			holder.contentTitleText.setText(style);
		}
		else{
			holder.contentTitleText.setText(post.title);
		}
		
		
		// Same badge rule as the jinghua row: top, hot, top|hot, or hide all.
		if(!TextUtils.isEmpty(post.newsTopRating)){
			holder.jingIcon.setVisibility(View.VISIBLE);
			holder.dingIcon.setVisibility(View.VISIBLE);
			holder.contentDingLayout.setVisibility(View.VISIBLE);
			
			if("top".equals(post.newsTopRating)){
				holder.jingIcon.setVisibility(View.GONE);
			}
			else if("hot".equals(post.newsTopRating)){
				holder.dingIcon.setVisibility(View.GONE);
				holder.contentDingLayout.setVisibility(View.GONE);
			}
			else if("top|hot".equals(post.newsTopRating)){
				
			}
			else{
				holder.jingIcon.setVisibility(View.GONE);
				holder.dingIcon.setVisibility(View.GONE);
				holder.contentDingLayout.setVisibility(View.GONE);
			}
		}
		else{
			holder.jingIcon.setVisibility(View.GONE);
			holder.dingIcon.setVisibility(View.GONE);
			holder.contentDingLayout.setVisibility(View.GONE);
		}
		
		if(newsMode){
			if(post.getNewsLabel() == 1){
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusIcon.setBackgroundResource(R.drawable.baoliao);
			}
			else if(post.getNewsLabel() == 4){
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusIcon.setBackgroundResource(R.drawable.yuanchuang);
			}
			else{
				//1爆料2发现3感悟4原创
				holder.statusIcon.setVisibility(View.GONE);
			}
		}
		else{
			if(post.getNewsLabel() == 1){
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusIcon.setBackgroundResource(R.drawable.baoliao);
			}
			else if(post.getNewsLabel() == 2){
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusIcon.setBackgroundResource(R.drawable.faxian);
			}
			else if(post.getNewsLabel() == 3){
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusIcon.setBackgroundResource(R.drawable.ganwu);
			}
			else if(post.getNewsLabel() == 4){
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusIcon.setBackgroundResource(R.drawable.yuanchuang);
			}
			else{
				//1爆料2发现3感悟4原创
				holder.statusIcon.setVisibility(View.GONE);
			}
		}
		// Each label fills both the plain tag and its Ex copy, because which of
		// contentBottomLayout and bottomExLayout shows is only decided after layout.
		if(post.getNewsLabel() == 1){
			holder.contentStatusText.setVisibility(View.VISIBLE);
			holder.contentStatusText.setBackgroundResource(R.drawable.shape_5d45d6_stroke_ffffff_solid_4dp_radius_bg);
			holder.contentStatusText.setTextColor(Color.parseColor("#5D45D6"));
			holder.contentStatusText.setText("爆料");
			
			holder.statusTextEx.setVisibility(View.VISIBLE);
			holder.statusTextEx.setBackgroundResource(R.drawable.shape_5d45d6_stroke_ffffff_solid_4dp_radius_bg);
			holder.statusTextEx.setTextColor(Color.parseColor("#5D45D6"));
			holder.statusTextEx.setText("爆料");
		}
		else if(post.getNewsLabel() == 2){
			holder.contentStatusText.setVisibility(View.VISIBLE);
			holder.contentStatusText.setBackgroundResource(R.drawable.shape_00b680_stroke_ffffff_solid_4dp_radius_bg);
			holder.contentStatusText.setTextColor(Color.parseColor("#00B680"));
			holder.contentStatusText.setText("发现");
			
			holder.statusTextEx.setVisibility(View.VISIBLE);
			holder.statusTextEx.setBackgroundResource(R.drawable.shape_00b680_stroke_ffffff_solid_4dp_radius_bg);
			holder.statusTextEx.setTextColor(Color.parseColor("#00B680"));
			holder.statusTextEx.setText("发现");
		}
		else if(post.getNewsLabel() == 3){
			holder.contentStatusText.setVisibility(View.VISIBLE);
			holder.contentStatusText.setBackgroundResource(R.drawable.shape_00b680_stroke_ffffff_solid_4dp_radius_bg);
			holder.contentStatusText.setTextColor(Color.parseColor("#00B680"));
			holder.contentStatusText.setText("感悟");
			
			holder.statusTextEx.setVisibility(View.VISIBLE);
			holder.statusTextEx.setBackgroundResource(R.drawable.shape_00b680_stroke_ffffff_solid_4dp_radius_bg);
			holder.statusTextEx.setTextColor(Color.parseColor("#00B680"));
			holder.statusTextEx.setText("感悟");
		}
		else if(post.getNewsLabel() == 4){
			holder.contentStatusText.setVisibility(View.VISIBLE);
			holder.contentStatusText.setBackgroundResource(R.drawable.shape_ff6600_stroke_ffffff_solid_4dp_radius_bg);
			holder.contentStatusText.setTextColor(Color.parseColor("#ffff6600"));
			holder.contentStatusText.setText("原创");
			
			holder.statusTextEx.setVisibility(View.VISIBLE);
			holder.statusTextEx.setBackgroundResource(R.drawable.shape_ff6600_stroke_ffffff_solid_4dp_radius_bg);
			holder.statusTextEx.setTextColor(Color.parseColor("#ffff6600"));
			holder.statusTextEx.setText("原创");
		}
		else {
			holder.contentStatusText.setVisibility(View.GONE);
			holder.statusTextEx.setVisibility(View.GONE);
		}
		// The hot mark also goes on both bars for the same reason.
		if(post.post_hot == 1){
			holder.contentHotText.setVisibility(View.VISIBLE);
			holder.hotTextEx.setVisibility(View.VISIBLE);
		}
		else{
			holder.contentHotText.setVisibility(View.GONE);
			holder.hotTextEx.setVisibility(View.GONE);
		}
		holder.contentText.setText(post.content);
		// displayMode 2 hides the username on both bars; other modes fill both.
		if(displayMode == 2){
			holder.usernameText.setVisibility(View.GONE);
			holder.usernameTextEx.setVisibility(View.GONE);
		}else{
			holder.usernameText.setVisibility(View.VISIBLE);
			holder.usernameText.setText(post.userName);
			holder.usernameTextEx.setVisibility(View.VISIBLE);
			holder.usernameTextEx.setText(post.userName);
		}
		holder.readText.setText("浏览" + MediaStoreUpdater.formatCount(post.visitNum));
		holder.readTextEx.setText("浏览" + MediaStoreUpdater.formatCount(post.visitNum));
		holder.replyText.setText(post.replyCount + "");
		holder.postTimeText.setText(post.postTimeFormat);
		holder.postTimeTextEx.setText(post.postTimeFormat);
		
		// The header badge and its background show together for video (1) or audio (2) posts and
		// hide together otherwise.
		if(post.post_audio_video == 1){
			holder.headerVideoIcon.setVisibility(View.VISIBLE);
			holder.headerVideoBg.setVisibility(View.VISIBLE);
			holder.headerVideoIcon.setImageResource(R.drawable.ic_video_small);
		}
		else if(post.post_audio_video == 2){
			holder.headerVideoIcon.setVisibility(View.VISIBLE);
			holder.headerVideoBg.setVisibility(View.VISIBLE);
			holder.headerVideoIcon.setImageResource(R.drawable.ic_voice);
		}
		else{
			holder.headerVideoIcon.setVisibility(View.GONE);
			holder.headerVideoBg.setVisibility(View.GONE);
		}
		
		// displayMode 1 hides both bottom bars and the 17 dp spacer and shows the follow header
		// and like and share footer; the line-count check in the else branch runs only in other
		// modes.
		if(displayMode == 1){
			holder.attentTopLayout.setVisibility(View.VISIBLE);
			holder.contentDingLayout.setVisibility(View.GONE);
			holder.attentBottomLayout.setVisibility(View.VISIBLE);
			holder.contentBottomLayout.setVisibility(View.GONE);
			holder.bottomExLayout.setVisibility(View.GONE);
			holder.spaceView17dp.setVisibility(View.GONE);
			
			ImageLoader2.loadImage(activity , post.userAvatar, holder.attentPhoto, R.drawable.touxiang_xiangqing);
			holder.attentUsername.setText(post.userName);
			if(!TextUtils.isEmpty(post.medal_img_url)){
				holder.attentBadge.setVisibility(View.VISIBLE);
				ImageLoader2.loadImage(activity, post.medal_img_url, holder.attentBadge);
			}
			else{
				holder.attentBadge.setVisibility(View.GONE);
			}
			holder.attentFans.setText("粉丝" + post.be_subscribe_num);
			holder.attentTime.setText(post.postTimeFormat);
			holder.attentZanView.setThumbUp(post.is_support == 1, 0);
			if(post.is_support  == 1){
				holder.attentZanText.setText("+" + post.supportCount);
				holder.attentZanText.setTextColor(Color.parseColor("#208BDD"));
			}
			else{
				holder.attentZanText.setText("+" + post.supportCount);
				holder.attentZanText.setTextColor(Color.parseColor("#777777"));
			}
			holder.attentZanLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(itemListener != null){
						itemListener.onToggleLikeAt(post, post.is_support == 0, holder.attentZanView, false, 0, 0);
					}
				}
			});
			holder.attentShareLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(itemListener != null){
						itemListener.onShare(post);
					}
				}
			});
		}
		else{
			holder.attentTopLayout.setVisibility(View.GONE);
			holder.attentBottomLayout.setVisibility(View.GONE);
			// Line counts are only reliable once the text has been laid out, so the bar choice is
			// deferred with post. When both title and content wrap to two or more lines the
			// alternate bar replaces the normal one and the spacer; 2 title lines with 1 content
			// line keep the normal bar.
			holder.contentTitleText.post(new Runnable() {

				@Override
				public void run() {
					
					int titleLines = holder.contentTitleText.getLineCount();
					int contentLines = holder.contentText.getLineCount();

					if(titleLines > 1 && contentLines > 1){
						holder.contentBottomLayout.setVisibility(View.GONE);
						holder.bottomExLayout.setVisibility(View.VISIBLE);
						holder.spaceView17dp.setVisibility(View.GONE);
					}
					else{
						holder.contentBottomLayout.setVisibility(View.VISIBLE);
						holder.bottomExLayout.setVisibility(View.GONE);
						holder.spaceView17dp.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	
	/**
	 * Rebuilds the badge row: one 32 × 32 px image per level entry, star for 1, moon for 2, sun
	 * for 3, and an image with no background for any other value. Levels 1 and 3 give a star then
	 * a sun. A null list or layout leaves the row untouched.
	 */
	private void showMemberLevels(List<ShowPutianMainBO.MemberLevel> memberLevels, LinearLayout levelLayout){
		if(memberLevels == null || levelLayout == null){
			return;
		}
		
		if(levelLayout.getChildCount() > 0){
			levelLayout.removeAllViews();
		}
		
		for (ShowPutianMainBO.MemberLevel memberLevel : memberLevels) {
			ImageView starIv = null;
			starIv = new ImageView(activity);
			LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(32, 32);
			
			if(memberLevel.level.equals("1")){
				starIv.setBackgroundResource(R.drawable.star);
			}
			else if(memberLevel.level.equals("2")){
				starIv.setBackgroundResource(R.drawable.moon);
			}
			else if(memberLevel.level.equals("3")){
				starIv.setBackgroundResource(R.drawable.sun);
			}
			starIv.setScaleType(ImageView.ScaleType.CENTER);
			starIv.setLayoutParams(starParams);
			levelLayout.addView(starIv);
		}
	}	
	
	public void setPlaybackCallback(PlaybackCallback callback) {
		playbackCallback = callback;
	}
	
	private void bindVideoItem(final int position, final ShowPutianMainBO post, final ItemViewHolder holder){
		
		holder.videoContentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping the content opens the detail screen by post.id after storing the
				// position for VideoFragment and ShowPutianActivity; this happens even in
				// selection mode, where only the select layout toggles.
				VideoFragment.clickedPosition = position;
				ShowPutianActivity.lastTabIndex = position;
				ShowPutianActivity.lastPosition = tabIndex;
				Intent intent = new Intent(activity, ShowPutianDetialActivityNew.class);
				intent.putExtra("data", (post.id));
				UiUtils.startIntentForResult(activity, intent, 1123);
			}
		});
			
		if(selectMode){
			holder.videoSelectLayout.setVisibility(View.VISIBLE);
			// The listener checks selectMode again when tapped, so once the mode is off a tap on a
			// row not yet rebound does nothing.
			holder.videoSelectLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(selectMode){
						if(post.isSelect == 1){
							post.isSelect = 0;
						}
						else{
							post.isSelect = 1;
						}
						notifyDataSetChanged();
					}
				}
			});
			
			if(post.isSelect == 1){
				holder.videoSelectIcon.setImageResource(R.drawable.check_icon_yesmax);
			}
			else{
				holder.videoSelectIcon.setImageResource(R.drawable.check_icon_nomax);
			}
		}
		else{
			holder.videoSelectLayout.setVisibility(View.GONE);
		}
		
		holder.playEndLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Acts on currentHolder, not on this row's holder, so it restores whichever row
				// played last.
				resetVideoView();
			}
		});
		holder.playEndNextText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The end screen is hidden and the current player stopped first; the cover is
				// restored and the host asked for the next video only when a callback is set,
				// passing this row's position.
				holder.playEndLayout.setVisibility(View.GONE);
				stopVideo();
				if(playbackCallback != null){
					resetVideoView();
					playbackCallback.onNextVideo(position);
				}
			}
		});
		
		holder.playEndShareText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Same teardown as the next button, then the host is handed this post to share.
				holder.playEndLayout.setVisibility(View.GONE);
				stopVideo();
				if(playbackCallback != null){
					resetVideoView();
					playbackCallback.onVideoShare(post);
				}
			}
		});
		holder.coverImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		holder.coverPlayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Order matters: the host hears of the new position first, then stopVideo stops
				// the row still held in currentHolder, the previous video, and only then does this
				// row become currentHolder and start. Assigning currentHolder before stopVideo
				// would leave the previous player running.
				if(playbackCallback != null){
					playbackCallback.onVideoPlay(position);
				}
				stopVideo();
				currentHolder = holder;
				playVideo();
			}
		});
		// The player source is key_name, kept on the holder and read by playVideo.
		holder.videoPath = post.key_name;
		ImageLoader2.loadBlurImage(activity, post.thumbnailUrl, holder.blurImage, R.drawable.shape_00000000_bg);
		ImageLoader2.loadBlurImage(activity, post.thumbnailUrl, holder.blurImageEx, R.drawable.shape_f1f1f1_bg);
		ImageLoader2.loadImage(activity, post.thumbnailUrl, holder.coverImage, R.drawable.shape_00000000_bg);
		
		// bPlay is a one-shot request: it is cleared before starting, so a later rebind of the
		// same post does not start it again.
		if (post.bPlay) {
			post.bPlay = false;
			if(playbackCallback != null){
				playbackCallback.onVideoPlay(position);
			}
			currentHolder = holder;
			playVideo();
		}
		
		// bPlayFullScreen starts playback the same way and then asks the host to go full screen
		// with isPreparing true; the full-screen button passes false.
		if (post.bPlayFullScreen) {
			post.bPlayFullScreen = false;
			if(playbackCallback != null){
				playbackCallback.onVideoPlay(position);
			}
			currentHolder = holder;
			playVideo();
			
			if(playbackCallback != null){
				playbackCallback.onFullScreenToggle(holder.videoView, holder.mediaController, true);
			}
		}
		holder.videoTitleText.setText(post.title);
		holder.playNumText.setText("播放"+post.play_num);			
		holder.playTimeText.setText(post.duration+"s");
		holder.videoSizeText.setText(post.file_size);
				
		// display_type 13 picks the compact type6 block with label tag, hot mark and counts; any
		// other value picks type7 with avatar, follow, like and share. display_type is a separate
		// field from the type that chose this layout.
		if (post.display_type == 13) {			
			holder.type6Layout.setVisibility(View.VISIBLE);
			holder.type7Layout.setVisibility(View.GONE);
			
			if(post.getNewsLabel() == 1){
				holder.type6StatusText.setVisibility(View.VISIBLE);
				holder.type6StatusText.setBackgroundResource(R.drawable.shape_5d45d6_stroke_ffffff_solid_4dp_radius_bg);
				holder.type6StatusText.setTextColor(Color.parseColor("#5D45D6"));
				holder.type6StatusText.setText("爆料");
			}
			else if(post.getNewsLabel() == 2){
				holder.type6StatusText.setVisibility(View.VISIBLE);
				holder.type6StatusText.setBackgroundResource(R.drawable.shape_00b680_stroke_ffffff_solid_4dp_radius_bg);
				holder.type6StatusText.setTextColor(Color.parseColor("#00B680"));
				holder.type6StatusText.setText("发现");
			}
			else if(post.getNewsLabel() == 3){
				holder.type6StatusText.setVisibility(View.VISIBLE);
				holder.type6StatusText.setBackgroundResource(R.drawable.shape_00b680_stroke_ffffff_solid_4dp_radius_bg);
				holder.type6StatusText.setTextColor(Color.parseColor("#00B680"));
				holder.type6StatusText.setText("感悟");
			}
			else if(post.getNewsLabel() == 4){
				holder.type6StatusText.setVisibility(View.VISIBLE);
				holder.type6StatusText.setBackgroundResource(R.drawable.shape_ff6600_stroke_ffffff_solid_4dp_radius_bg);
				holder.type6StatusText.setTextColor(Color.parseColor("#ffff6600"));
				holder.type6StatusText.setText("原创");
			}
			else {
				holder.type6StatusText.setVisibility(View.GONE);
			}
			if(post.post_hot == 1){
				holder.type6HotText.setVisibility(View.VISIBLE);
			}else{
				holder.type6HotText.setVisibility(View.GONE);
			}
			
			holder.type6UsernameText.setText(post.userName);
			holder.type6ReadText.setText("浏览" + MediaStoreUpdater.formatCount(post.visitNum));
			holder.type6TimeText.setText(post.postTimeFormat);
				
		} else {
			holder.type7Layout.setVisibility(View.VISIBLE);
			holder.type6Layout.setVisibility(View.GONE);
			ImageLoader2.loadImage(activity, post.userAvatar, holder.type7Photo, R.drawable.touxiang_xiangqing);			
			holder.type7Username.setText(post.userName);
			// The follow control also uses a ThumbsUpCountView and reports through onToggleLike
			// with the wanted follow state, the opposite of is_subscribe.
			holder.type7AttentView.setThumbUp(post.is_subscribe == 1, 0);
			if(post.is_subscribe  == 1){
				holder.type7AttentText.setText("已关注");
				holder.type7AttentText.setTextColor(Color.parseColor("#FF6600"));
			}
			else{
				holder.type7AttentText.setText("关注");
				holder.type7AttentText.setTextColor(Color.parseColor("#777777"));
			}
			
			holder.type7AttentLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(itemListener != null){
						itemListener.onToggleLike(post, post.is_subscribe == 0 , holder.type7AttentView);
					}
				}
			});
			
			holder.type7ZanView.setThumbUp(post.is_support == 1, 0);
			if(post.is_support  == 1){
				holder.type7ZanText.setText("+" + post.supportCount);
				holder.type7ZanText.setTextColor(Color.parseColor("#208BDD"));
			}
			else{
				holder.type7ZanText.setText("+" + post.supportCount);
				holder.type7ZanText.setTextColor(Color.parseColor("#777777"));
			}
			holder.type7ZanLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(itemListener != null){
						itemListener.onToggleLikeAt(post, post.is_support == 0, holder.type7ZanView, false, 0, 0);
					}
				}
			});
			
			holder.type7ShareLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(itemListener != null){
						itemListener.onShare(post);
					}
				}
			});
		}
		
		// displayMode 1 hides both info blocks chosen above and shows the follow header and the
		// like and share footer instead.
		if(displayMode == 1){
			holder.videoAttentTop.setVisibility(View.VISIBLE);
			holder.videoAttentBottom.setVisibility(View.VISIBLE);
			holder.type6Layout.setVisibility(View.GONE);
			holder.type7Layout.setVisibility(View.GONE);
			
			ImageLoader2.loadImage(activity , post.userAvatar, holder.videoPhoto, R.drawable.touxiang_xiangqing);
			holder.videoUsername.setText(post.userName);
			if(!TextUtils.isEmpty(post.medal_img_url)){
				holder.videoBadge.setVisibility(View.VISIBLE);
				ImageLoader2.loadImage(activity, post.medal_img_url, holder.videoBadge);
			}
			else{
				holder.videoBadge.setVisibility(View.GONE);
			}
			holder.videoFans.setText("粉丝" + post.be_subscribe_num);
			holder.videoTime.setText(post.postTimeFormat);
			holder.videoZanView.setThumbUp(post.is_support == 1, 0);
			if(post.is_support  == 1){
				holder.videoZanText.setText("+" + post.supportCount);
				holder.videoZanText.setTextColor(Color.parseColor("#208BDD"));
			}
			else{
				holder.videoZanText.setText("+" + post.supportCount);
				holder.videoZanText.setTextColor(Color.parseColor("#777777"));
			}
			holder.videoZanLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(itemListener != null){
						itemListener.onToggleLikeAt(post, post.is_support == 0, holder.videoZanView, false, 0, 0);
					}
				}
			});
			holder.videoShareLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(itemListener != null){
						itemListener.onShare(post);
					}
				}
			});
		}
		else{
			holder.videoAttentTop.setVisibility(View.GONE);
			holder.videoAttentBottom.setVisibility(View.GONE);
		}
	}

	/**
	 * Restores the cover, play button and idle layout on currentHolder without touching the player
	 * itself; stopVideo also stops playback.
	 */
	public void resetVideoView() {
		if (currentHolder != null) {
			currentHolder.playingLayout.setVisibility(View.INVISIBLE);
			currentHolder.playEndLayout.setVisibility(View.GONE);
			currentHolder.unplayLayout.setVisibility(View.VISIBLE);
			currentHolder.loadingView.setVisibility(View.GONE);
			currentHolder.blurImageEx.setVisibility(View.VISIBLE);
			currentHolder.coverImage.setVisibility(View.VISIBLE);
			currentHolder.coverPlayButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pauses the player and shows the cover, also bringing back type7Photo, which the
	 * rendering-start listener hides.
	 */
	public void pauseAndShowCover() {
		if (currentHolder != null) {
			currentHolder.playingLayout.setVisibility(View.INVISIBLE);
			currentHolder.playEndLayout.setVisibility(View.GONE);
			currentHolder.unplayLayout.setVisibility(View.VISIBLE);
			currentHolder.videoView.pause();
			currentHolder.loadingView.setVisibility(View.GONE);
			currentHolder.blurImageEx.setVisibility(View.VISIBLE);
			currentHolder.coverImage.setVisibility(View.VISIBLE);
			currentHolder.coverPlayButton.setVisibility(View.VISIBLE);
			currentHolder.type7Photo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the path and starts the player, showing the loading view; the cover image stays until
	 * the info listener sees the first rendered frame.
	 */
	public void playVideo() {
		if (currentHolder != null) {
			currentHolder.videoView.setVideoPath(currentHolder.videoPath);
			currentHolder.videoView.start();
			currentHolder.loadingView.setVisibility(View.VISIBLE);
			currentHolder.coverPlayButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts the current player again without setting a new path, so a paused video goes on from
	 * where it stopped.
	 */
	public void resumeVideo() {
		if (currentHolder != null) {
			currentHolder.videoView.start();
			currentHolder.coverPlayButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when pause is true and currentHolder's player is playing; with pause false the
	 * result is false.
	 */
	public boolean isPlayingVideo(boolean pause) {
		if (pause && currentHolder != null && currentHolder.videoView.isPlaying()) {
			return true;
		}
		return false;
	}

	public boolean isVideoSupported() {
		return false;
	}

	public void pauseVideo() {
		if (currentHolder != null) {
			currentHolder.videoView.pause();
			currentHolder.loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts rotation, mirroring and aspect ratio back to the values set when the holder was built:
	 * 0, false and 1.
	 */
	private void resetVideoDisplay() {
		if (currentHolder != null) {
			currentHolder.videoView.setRotation(0);
			currentHolder.videoView.setMirror(false);
			currentHolder.videoView.setDisplayAspectRatio(1);
		}
	}

	/**
	 * Full stop: display settings reset, player stopped and the cover state restored.
	 * currentHolder itself is kept, so a later playVideo starts the same row again.
	 */
	public void stopVideo() {
		if (currentHolder != null) {
			resetVideoDisplay();
			currentHolder.playingLayout.setVisibility(View.INVISIBLE);
			currentHolder.playEndLayout.setVisibility(View.GONE);
			currentHolder.unplayLayout.setVisibility(View.VISIBLE);
			currentHolder.videoView.stopPlayback();
			currentHolder.loadingView.setVisibility(View.GONE);
			currentHolder.blurImageEx.setVisibility(View.VISIBLE);
			currentHolder.coverImage.setVisibility(View.VISIBLE);
			currentHolder.coverPlayButton.setVisibility(View.VISIBLE);
		}
	}
	
	public void setItemListener(ItemActionListener l){
		itemListener = l;
	}
	
	/**
	 * Holds the views of one row. The constructor looks up only the fields of its own view type
	 * and every other field stays null, so a holder must only be passed to the bind method for
	 * that type.
	 */
	class ItemViewHolder{
		public String videoPath;
		/**
		 * The post now shown by this row, replaced on every getView through bindPost; the player
		 * listeners below are attached once per holder and read it when an event fires instead of
		 * capturing one post.
		 */
		private ShowPutianMainBO boundPost;
		
		public ItemViewHolder(View itemView, int thumbWidth, int viewType){
			switch (viewType) {
			case 0:
				contentLayout = (LinearLayout) itemView
						.findViewById(R.id.content_layout);
				topSpacer = itemView.findViewById(R.id.view_10dp);
				contentSelectLayout = (CardView) itemView.findViewById(R.id.content_select_layout);
				contentSelectIcon = (ImageView) itemView.findViewById(R.id.content_selete_iv);
				attentTopLayout = (RelativeLayout) itemView.findViewById(R.id.ll_content_attent_top);
				attentPhoto = (ImageView) itemView.findViewById(R.id.iv_content_attent_photo);
				attentUsername = (TextView) itemView.findViewById(R.id.tv_content_attent_username);
				attentBadge = (ImageView) itemView.findViewById(R.id.iv_content_attent_xunzhang);
				attentFans = (TextView) itemView.findViewById(R.id.tv_content_attent_fens);
				attentTime = (TextView) itemView.findViewById(R.id.tv_content_attent_time);
				titleLayout = (RelativeLayout) itemView.findViewById(R.id.ll_title_content);
				contentBottomLayout = (LinearLayout) itemView.findViewById(R.id.ll_content_bottom);
				attentBottomLayout = (LinearLayout) itemView.findViewById(R.id.ll_content_attent_bottom);
				attentZanLayout = (RelativeLayout) itemView.findViewById(R.id.rl_content_attent_zan);
				attentZanView = (ThumbsUpCountView) itemView.findViewById(R.id.tucv_content_attent_zan);
				attentZanText = (TextView) itemView.findViewById(R.id.tv_content_attent_zan);
				attentShareLayout = (LinearLayout) itemView.findViewById(R.id.ll_content_attent_share);
				contentDingLayout = (LinearLayout) itemView.findViewById(R.id.content_ding_layout);
				contentStatusText = (TextView) itemView.findViewById(R.id.content_status_tv);
				contentHotText = (TextView) itemView.findViewById(R.id.content_hot_tv);
				usernameText = (TextView) itemView
						.findViewById(R.id.username_tv);
				headerImage = (ImageView) itemView
						.findViewById(R.id.header_iv);
				headerVideoBg = (ImageView) itemView.findViewById(R.id.item_show_main_header_video_bg);
				headerVideoIcon = (ImageView) itemView.findViewById(R.id.item_show_main_header_video);
				contentTitleText = (TextView) itemView
						.findViewById(R.id.content_title_tv);
				statusIcon = (ImageView) itemView.findViewById(R.id.status_iv);
				jingIcon = (ImageView) itemView.findViewById(R.id.jing_iv);
				dingIcon = (ImageView) itemView.findViewById(R.id.ding_iv);
				contentText = (TextView) itemView
						.findViewById(R.id.content_tv);
				readText = (TextView) itemView.findViewById(R.id.read_tv);
				replyText = (TextView) itemView
						.findViewById(R.id.reply_tv);
				postTimeText = (TextView) itemView
						.findViewById(R.id.post_time_tv);
				spaceView17dp = itemView.findViewById(R.id.view_content_space_17dp);
				bottomExLayout = (LinearLayout) itemView.findViewById(R.id.ll_content_bottomex);
				statusTextEx = (TextView) itemView
						.findViewById(R.id.content_status_tvex);
				hotTextEx = (TextView) itemView
						.findViewById(R.id.content_hot_tvex);
				usernameTextEx = (TextView) itemView
						.findViewById(R.id.username_tvex);
				readTextEx = (TextView) itemView
						.findViewById(R.id.read_tvex);
				postTimeTextEx = (TextView) itemView.findViewById(R.id.post_time_tvex);
				postFailedLayout = (RelativeLayout) itemView.findViewById(R.id.post_faild_layout);
				break;
		case 1:
			jinghuaSpacer = itemView.findViewById(R.id.jinghuatie_view_10dp);
			jinghuaSelectLayout = (CardView) itemView.findViewById(R.id.jinghuatie_select_layout);
			jinghuaSelectIcon = (ImageView) itemView.findViewById(R.id.jinghuatie_selete_iv);
			jinghuaAttentTop = (RelativeLayout) itemView.findViewById(R.id.ll_jinghuatie_attent_top);
			jinghuaPhoto = (ImageView) itemView.findViewById(R.id.iv_jinghuatie_attent_photo);
			jinghuaUsername = (TextView) itemView.findViewById(R.id.tv_jinghuatie_attent_username);
			jinghuaBadge = (ImageView) itemView.findViewById(R.id.iv_jinghuatie_attent_xunzhang);
			jinghuaFans = (TextView) itemView.findViewById(R.id.tv_jinghuatie_attent_fens);
			jinghuaTime = (TextView) itemView.findViewById(R.id.tv_jinghuatie_attent_time);
			jinghuaBottom = (LinearLayout) itemView.findViewById(R.id.ll_jinghuatie_bottom);
			jinghuaAttentBottom = (LinearLayout) itemView.findViewById(R.id.ll_jinghuatie_attent_bottom);
			jinghuaZanLayout = (RelativeLayout) itemView.findViewById(R.id.rl_jinghuatie_attent_zan);
			jinghuaZanView = (ThumbsUpCountView) itemView.findViewById(R.id.tucv_jinghuatie_attent_zan);
			jinghuaZanText = (TextView) itemView.findViewById(R.id.tv_jinghuatie_attent_zan);
			jinghuaShareLayout = (LinearLayout) itemView.findViewById(R.id.ll_jinghuatie_attent_share);
			jinghuaDingLayout = (LinearLayout) itemView.findViewById(R.id.jinghuatie_ding_layout);
			jinghuaStatusText = (TextView) itemView.findViewById(R.id.jinghuatie_status_tv);
			jinghuaHotText = (TextView) itemView.findViewById(R.id.jinghuatie_hot_tv);
			jinghuaUsernameText = (TextView) itemView.findViewById(R.id.jinghuatieusername_tv);
			jinghuaLayout = (LinearLayout) itemView.findViewById(R.id.jinghuatie_layout);
			jinghuaTitleText = (TextView) itemView.findViewById(R.id.jinghuatie_title_tv);
			jinghuaStatusIcon = (ImageView) itemView.findViewById(R.id.jinghuatie_status_iv);
			jinghuaJingIcon = (ImageView) itemView.findViewById(R.id.jinghuatie_jing_iv);
			jinghuaDingIcon = (ImageView) itemView.findViewById(R.id.jinghuatie_ding_iv);
			jinghuaReadText = (TextView) itemView.findViewById(R.id.jinghuatieread_tv);
			jinghuaReplyText = (TextView) itemView.findViewById(R.id.jinghuatiereply_tv);
			jinghuaImageLayout = (LinearLayout) itemView.findViewById(R.id.jinghuatie_iv_layout);
			jinghuaImage1 = (ImageView) itemView.findViewById(R.id.jinghuatie_iv1);
			jinghuaImage2 = (ImageView) itemView.findViewById(R.id.jinghuatie_iv2);
			jinghuaImage3 = (ImageView) itemView.findViewById(R.id.jinghuatie_iv3);
			jinghuaImage4 = (ImageView) itemView.findViewById(R.id.jinghuatie_iv4);
			jinghuaContentText = (TextView) itemView.findViewById(R.id.jinghuatie_content_tv);
			jinghuaPostTime = (TextView) itemView.findViewById(R.id.jinghuatie_posttime);
			jinghuaImage5 = (ImageView) itemView.findViewById(R.id.jinghuatie_iv5);
			jinghuaImage6 = (ImageView) itemView.findViewById(R.id.jinghuatie_iv6);
			jinghuaImage7 = (ImageView) itemView.findViewById(R.id.jinghuatie_iv7);
			jinghuaImage8 = (ImageView) itemView.findViewById(R.id.jinghuatie_iv8);
			jinghuaLinear1 = (LinearLayout) itemView.findViewById(R.id.jinghuatie_linear1);
			jinghuaLinear2 = (LinearLayout) itemView.findViewById(R.id.jinghuatie_linear2);
			jinghuaLinear3 = (LinearLayout) itemView.findViewById(R.id.jinghuatie_linear3);
			jinghuaFrame8 = (RelativeLayout) itemView.findViewById(R.id.item_show_putian_jinghuatie_frame_iv8);
			jinghuaVideoRel1 = (RelativeLayout)itemView.findViewById(R.id.item_show_putian_jinghua_relative_video1) ;
			jinghuaVideoRel5 = (RelativeLayout)itemView.findViewById(R.id.item_show_putian_jinghua_relative_video5) ;
			jinghuaVideoRel8 = (RelativeLayout)itemView.findViewById(R.id.item_show_putian_jinghua_relative_video8) ;
			jinghuaVideoImage1 = (ImageView)itemView.findViewById(R.id.item_show_putian_jinghua_image_video1) ;
			jinghuaVideoImage5 = (ImageView)itemView.findViewById(R.id.item_show_putian_jinghua_image_video5) ;
			jinghuaVideoImage8 = (ImageView)itemView.findViewById(R.id.item_show_putian_jinghua_image_video8) ;
			break;
		case 2:
			zhuantiSpacer = itemView.findViewById(R.id.zhuanti_view_10dp);
			zhuantiLayout = (LinearLayout) itemView.findViewById(R.id.zhuanti_layout);
			zhuantiTitle = (TextView) itemView.findViewById(R.id.zhuanti_title_tv);
			zhuantiScroll = (HorizontalScrollView) itemView.findViewById(R.id.zhuanti_hscroll);
			zhuantiScrollLayout = (LinearLayout) itemView.findViewById(R.id.zhuantiscroll_layout);
			zhuantiReadText = (TextView) itemView.findViewById(R.id.zhuantiread_tv);
			zhuantiTimeText = (TextView) itemView.findViewById(R.id.zhuantitime_tv);
			zhuantiReplyText = (TextView) itemView.findViewById(R.id.zhuantireply_tv);
			zhuantiList = (HListView) itemView.findViewById(R.id.zhuanti_HListView);
			break;

		case 3:	
			tonglanSpacer = itemView.findViewById(R.id.tonglan_view_10dp);
			tonglanLayout = (LinearLayout) itemView.findViewById(R.id.tonglan_layout);
			tonglanLine = (ImageView) itemView.findViewById(R.id.tonglan_line);
			tonglanPager = (AutoScrollViewPager) itemView.findViewById(R.id.myPager);
			tonglanDots = (LinearLayout) itemView.findViewById(R.id.ovalLayout);
			break;
			
		case 4:
			secondhandSpacer = itemView.findViewById(R.id.secondhand_view_10dp);
			secondhandContentLayout = (LinearLayout) itemView.findViewById(R.id.item_show_secondhand_linear_content);
			secondhandHead = (CircularImage) itemView.findViewById(R.id.item_show_secondhand_image_head);
			secondhandImagesLayout = (LinearLayout) itemView.findViewById(R.id.item_show_secondhand_linear_images);
			secondhandImage1 = (ImageView) itemView.findViewById(R.id.item_show_secondhand_image_iamge1);
			secondhandImage2 = (ImageView) itemView.findViewById(R.id.item_show_secondhand_image_iamge2);
			secondhandImage3 = (ImageView) itemView.findViewById(R.id.item_show_secondhand_image_iamge3);
			secondhandLevelLayout = (LinearLayout) itemView.findViewById(R.id.item_show_secondhand_linear_level);
			secondhandContentText = (TextView) itemView.findViewById(R.id.item_show_secondhand_text_content);
			secondhandMoneyText = (TextView) itemView.findViewById(R.id.item_show_secondhand_text_money);
			secondhandTimeText = (TextView) itemView.findViewById(R.id.item_show_secondhand_text_time);
			secondhandUsernameText = (TextView) itemView.findViewById(R.id.item_show_secondhand_text_username);			
			secondhandFailedLayout = (RelativeLayout) itemView.findViewById(R.id.item_show_secondhand_relative_faild_layout);
			secondhandFlagIcon = (ImageView) itemView.findViewById(R.id.item_show_secondhand_iamge_guoqi);
			break;
		case 5:
			videoSpacer = itemView.findViewById(R.id.video_view_10dp);
            videoSelectLayout = (LinearLayout) itemView.findViewById(R.id.video_select_layout);
            videoSelectIcon = (ImageView) itemView.findViewById(R.id.video_selete_iv);
			videoAttentTop = (RelativeLayout) itemView.findViewById(R.id.ll_video_attent_top);
			videoPhoto = (ImageView) itemView.findViewById(R.id.iv_video_attent_photo);
			videoUsername = (TextView) itemView.findViewById(R.id.tv_video_attent_username);
			videoBadge = (ImageView) itemView.findViewById(R.id.iv_video_attent_xunzhang);
			videoFans = (TextView) itemView.findViewById(R.id.tv_video_attent_fens);
			videoTime = (TextView) itemView.findViewById(R.id.tv_video_attent_time);
			videoAttentBottom = (LinearLayout) itemView.findViewById(R.id.ll_video_attent_bottom);
			videoZanLayout = (RelativeLayout) itemView.findViewById(R.id.rl_video_attent_zan);
			videoZanView = (ThumbsUpCountView) itemView.findViewById(R.id.tucv_video_attent_zan);
			videoZanText = (TextView) itemView.findViewById(R.id.tv_video_attent_zan);
			videoShareLayout = (LinearLayout) itemView.findViewById(R.id.ll_video_attent_share);
			videoContentLayout = (LinearLayout) itemView.findViewById(R.id.video_content_layout);
			videoTitleText = (TextView) itemView.findViewById(R.id.video_title_tv);
			unplayLayout = (RelativeLayout) itemView.findViewById(R.id.unplay_layout);
			playNumText = (TextView) itemView.findViewById(R.id.play_num_tv);
			playTimeText = (TextView) itemView.findViewById(R.id.play_time_tv);
			playingLayout = (RelativeLayout) itemView.findViewById(R.id.playing_layout);
			videoSizeText = (TextView) itemView.findViewById(R.id.video_M_tv);
			playEndLayout = (LinearLayout) itemView.findViewById(R.id.playend_layout);
            playEndNextText = (TextView) itemView.findViewById(R.id.playend_next_tv);
            playEndShareText = (TextView) itemView.findViewById(R.id.playend_share_tv);
			type6Layout = (LinearLayout) itemView.findViewById(R.id.video_type6_layout);
			type6StatusText = (TextView) itemView.findViewById(R.id.video_type6_status_tv);
			type6HotText = (TextView) itemView.findViewById(R.id.video_type6_hot_tv);
			type6UsernameText = (TextView) itemView.findViewById(R.id.video_type6_username_tv);
			type6ReadText = (TextView) itemView.findViewById(R.id.video_type6_liulan_tv);
			type6TimeText = (TextView) itemView.findViewById(R.id.video_type6_time_tv);
			type7Layout = (RelativeLayout) itemView.findViewById(R.id.video_type7_layout);
			type7Photo = (ImageView) itemView.findViewById(R.id.video_type7_userphoto_iv);
			type7Username = (TextView) itemView.findViewById(R.id.video_type7_username_tv);
			type7AttentLayout = (LinearLayout) itemView.findViewById(R.id.video_type7_attent_layout);
			type7AttentView = (ThumbsUpCountView) itemView.findViewById(R.id.video_type7_attent_tucv);
			type7AttentText = (TextView) itemView.findViewById(R.id.video_type7_attent_tv);
			type7ZanLayout = (RelativeLayout) itemView.findViewById(R.id.video_type7_zan_layout);
			type7ZanView = (ThumbsUpCountView) itemView.findViewById(R.id.video_type7_zan_tucv);
			type7ZanText = (TextView) itemView.findViewById(R.id.video_type7_zan_tv);
			type7ShareLayout = (LinearLayout) itemView.findViewById(R.id.video_type7_share_layout);
			coverImage = (ImageView) itemView.findViewById(R.id.cover_image);
			coverPlayButton = (ImageButton) itemView.findViewById(R.id.cover_stop_play);
			videoCard = (CardView) itemView.findViewById(R.id.card_view_video);
			videoCard.setOnClickListener(null);
			blurImage = (ImageView) itemView.findViewById(R.id.iv_blur);
			blurImageEx = (ImageView) itemView.findViewById(R.id.iv_blurex);
			videoView = (SspVideoTextureView) itemView
					.findViewById(R.id.video_texture_view);
			loadingView = itemView.findViewById(R.id.loading_view);
			fullScreenButton = ((ImageButton) itemView.findViewById(R.id.full_screen_image));
			mediaController = ((com.calmevio.putianapp.widget.MediaController) itemView
					.findViewById(R.id.media_controller));
			// When the controller appears, the idle layout is hidden, the playing layout shown if
			// it was gone, and both flags set on the bound post; when it hides, only the playing
			// layout goes and bShowPlaying is cleared.
			mediaController.setOnShownListener(new MediaController.OnShownListener() {
				@Override
				public void onShown() {
					unplayLayout.setVisibility(View.GONE);
					if(playingLayout.getVisibility() == View.GONE){
						playingLayout.setVisibility(View.VISIBLE);
					}
					boundPost.bShowUnplay = 1;
					boundPost.bShowPlaying = 1;
				}
			});
			mediaController.setOnHiddenListener(new MediaController.OnHiddenListener() {
						
						@Override
						public void onHidden() {
							playingLayout.setVisibility(View.GONE);

							boundPost.bShowPlaying = 0;
						}
					});

			// Player options, buffering indicator, controller, aspect ratio mode 1 and no looping
			// are set once per holder; resetVideoDisplay returns rotation, mirroring and aspect
			// ratio to these values.
			videoView.setAVOptions(AppUtils.buildPlayerOptions());

			videoView.setBufferingIndicator(loadingView);
			videoView.setMediaController(mediaController);
			videoView.setDisplayAspectRatio(1);
			videoView.setLooping(false);
			videoView.setOnInfoListener(new PLOnInfoListener() {

				@Override
				public void onInfo(int what, int extra) {
					// On the first rendered frame the blur, cover and play button are hidden, the
					// controller dismissed, and the bound post's play count raised by one, shown
					// and reported by video_id. The end screen is hidden on currentHolder, which
					// may belong to another row.
					if (what == PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START) {
						if(currentHolder != null){
							currentHolder.playEndLayout.setVisibility(View.GONE);
						}
						blurImageEx.setVisibility(View.GONE);
						coverImage.setVisibility(View.GONE);
						coverPlayButton.setVisibility(View.GONE);
						mediaController.hide();

						boundPost.play_num++;
						playNumText.setText("播放" + boundPost.play_num);
						type7Photo.setVisibility(View.INVISIBLE);
						ApiHelper.postVideoPlay(boundPost.video_id);
					}
				}
			});

			videoView.setOnCompletionListener(new PLOnCompletionListener() {
						
						@Override
						public void onCompletion() {
							// On completion the end screen shows on currentHolder, the host is
							// told through onVideoEnd, and this row's type7Photo comes back.
							if(currentHolder != null){
								currentHolder.playEndLayout.setVisibility(View.VISIBLE);
							}
							if(playbackCallback != null){
								playbackCallback.onVideoEnd();
							}
							type7Photo.setVisibility(View.VISIBLE);
						}
			});
			
			videoView.setOnDoubleListener(new SspVideoTextureView.DoubleTapCallback() {
				@Override
				public void onDoubleTap(float x, float y) {
					if(itemListener != null){
						// A double tap likes or unlikes the bound post at the tap position with
						// playWithAnim true, passing the type7 like view.
						itemListener.onToggleLikeAt(boundPost, boundPost.is_support == 0, type7ZanView, true, x, y);
					}
				}
			});
					
			fullScreenButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// isPreparing is false here; only the autoplay path in bindVideoItem
							// passes true.
							if(playbackCallback != null){
								playbackCallback.onFullScreenToggle(videoView, mediaController, false);
							}
						}
				});
			blurImage.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View arg0) {
					// Tapping the blurred background shows the controller, whose shown listener
					// then swaps in the playing layout.
					mediaController.show();
				}
			});
			break;
		
		case 6:
			adLayout = (LinearLayout)itemView.findViewById(R.id.ad_layout);
			adSpacer = itemView.findViewById(R.id.ad_view_10dp);
			adTitleText = (TextView)itemView.findViewById(R.id.tv_ad_title);
			adImage = (ImageView)itemView.findViewById(R.id.ad_image_iv);
			adViewText = (TextView)itemView.findViewById(R.id.ad_liulan_tv);
			break;
		
		case 7:
			videoZhuantiLayout = (LinearLayout)itemView.findViewById(R.id.video_zhuanti_layout);
			videoZhuantiSpacer = itemView.findViewById(R.id.video_zhuanti_view_10dp);
			videoZhuantiList = (HListView)itemView.findViewById(R.id.video_zhuanti_HListView);
			break;
		
		case 8:
			recommendLayout = (LinearLayout)itemView.findViewById(R.id.recommend_layout);
			recommendSpacer = itemView.findViewById(R.id.recommend_view_10dp);
			recommendList = (HListView)itemView.findViewById(R.id.recommend_HListView);
			break;

		default:
			break;
		}
			// The holder stores itself as the tag for every type, including a type the switch does
			// not handle, so getView can always read it back.
			itemView.setTag(this);
		}

		public void bindPost(ShowPutianMainBO post){
			boundPost = post;
		}
		
		/**
		 * Content row fields, type 0. The Ex fields are copies of the bottom-bar views for the
		 * alternate bar chosen after layout.
		 */
		public LinearLayout contentLayout;
		public View topSpacer;
		public CardView contentSelectLayout;	
		public ImageView contentSelectIcon;
		public RelativeLayout attentTopLayout;
		public ImageView attentPhoto;
		public TextView attentUsername;
		public ImageView attentBadge;
		public TextView attentFans;
		public TextView attentTime;
		public RelativeLayout titleLayout;
		public LinearLayout contentBottomLayout;
		public LinearLayout attentBottomLayout;
		public RelativeLayout attentZanLayout;
		public ThumbsUpCountView attentZanView;
		public TextView attentZanText;
		public LinearLayout attentShareLayout;
		public LinearLayout contentDingLayout;
		public TextView contentStatusText;
		public TextView contentHotText;
		public TextView usernameText;
		public ImageView headerImage;
		public ImageView headerVideoBg;
		public ImageView headerVideoIcon;
		public TextView contentTitleText;
		public ImageView statusIcon;
		public ImageView jingIcon;
		public ImageView dingIcon;
		public TextView contentText;
		public TextView readText;
		public TextView replyText;
		public TextView postTimeText;
		public View spaceView17dp;
		public LinearLayout bottomExLayout;
		public TextView statusTextEx;
		public TextView hotTextEx;
		public TextView usernameTextEx;
		public TextView readTextEx;
		public TextView postTimeTextEx;
		public RelativeLayout postFailedLayout;

		/**
		 * Jinghua row fields, type 1: images 1 to 4 fill rows linear1 and linear2, images 5 to 7
		 * row linear3, and image 8 the single frame.
		 */
		public View jinghuaSpacer;
		public CardView jinghuaSelectLayout;
		public ImageView jinghuaSelectIcon;
		public RelativeLayout jinghuaAttentTop;
		public ImageView jinghuaPhoto;
		public TextView jinghuaUsername;
		public ImageView jinghuaBadge;
		public TextView jinghuaFans;
		public TextView jinghuaTime;
		public LinearLayout jinghuaBottom;
		public LinearLayout jinghuaAttentBottom;
		public RelativeLayout jinghuaZanLayout;
		public ThumbsUpCountView jinghuaZanView;
		public TextView jinghuaZanText;
		public LinearLayout jinghuaShareLayout;
		public LinearLayout jinghuaDingLayout;
		public TextView jinghuaStatusText;
		public TextView jinghuaHotText;
		public TextView jinghuaUsernameText;
		public LinearLayout jinghuaLayout;
		public TextView jinghuaTitleText;
		public ImageView jinghuaStatusIcon;
		public ImageView jinghuaJingIcon;
		public ImageView jinghuaDingIcon;
		public TextView jinghuaReadText;
		public TextView jinghuaReplyText;
		public LinearLayout jinghuaImageLayout;
		public ImageView jinghuaImage1;
		public ImageView jinghuaImage2;
		public ImageView jinghuaImage3;
		public ImageView jinghuaImage4;
		public ImageView jinghuaImage5;
		public ImageView jinghuaImage6;
		public ImageView jinghuaImage7;
		public ImageView jinghuaImage8;
		public TextView jinghuaContentText;
		public TextView jinghuaPostTime;
		public LinearLayout jinghuaLinear1;
		public LinearLayout jinghuaLinear2;
		public LinearLayout jinghuaLinear3;
		public RelativeLayout jinghuaFrame8;
		public RelativeLayout jinghuaVideoRel1 ;
		public RelativeLayout jinghuaVideoRel5 ;
		public RelativeLayout jinghuaVideoRel8 ;
		public ImageView jinghuaVideoImage1 ;
		public ImageView jinghuaVideoImage5 ;
		public ImageView jinghuaVideoImage8 ;		
		/**
		 * Secondhand row fields, type 4, also used for old posts.
		 */
		public View secondhandSpacer;
		public LinearLayout secondhandContentLayout;		
		public CircularImage secondhandHead;
		public LinearLayout secondhandImagesLayout;
		public ImageView secondhandImage1;
		public ImageView secondhandImage2;
		public ImageView secondhandImage3;
		public LinearLayout secondhandLevelLayout;
		public TextView secondhandContentText;
		public TextView secondhandMoneyText;
		public TextView secondhandTimeText;
		public TextView secondhandUsernameText;
		public RelativeLayout secondhandFailedLayout;
		public ImageView secondhandFlagIcon;
		/**
		 * Video row fields, type 5; type6 and type7 are the two alternate info blocks picked by
		 * display_type.
		 */
		public View videoSpacer;
		public LinearLayout videoSelectLayout;
		public ImageView videoSelectIcon;
        public RelativeLayout videoAttentTop;
		public ImageView videoPhoto;
		public TextView videoUsername;
		public ImageView videoBadge;
		public TextView videoFans;
		public TextView videoTime;
		public LinearLayout videoAttentBottom;
		public RelativeLayout videoZanLayout;
		public ThumbsUpCountView videoZanView;
		public TextView videoZanText;
		public LinearLayout videoShareLayout;
		public LinearLayout videoContentLayout;
		public TextView videoTitleText;
		public RelativeLayout unplayLayout;
		public TextView playNumText;
		public TextView playTimeText;
		public RelativeLayout playingLayout;
		public TextView videoSizeText;
        public LinearLayout playEndLayout;
        public TextView playEndNextText;
        public TextView playEndShareText;
		public LinearLayout type6Layout;
		public TextView type6StatusText;
		public TextView type6HotText;
		public TextView type6UsernameText;
		public TextView type6ReadText;
		public TextView type6TimeText;
		public RelativeLayout type7Layout;
		public ImageView type7Photo;
		public TextView type7Username;
		public LinearLayout type7AttentLayout;
		public ThumbsUpCountView type7AttentView;
		public TextView type7AttentText;
		public RelativeLayout type7ZanLayout;
		public ThumbsUpCountView type7ZanView;
		public TextView type7ZanText;
		public LinearLayout type7ShareLayout;
		public CardView videoCard;
		public ImageView blurImage;
		public ImageView blurImageEx;
		public SspVideoTextureView videoView;
		public View loadingView;
		public ImageButton coverPlayButton;
		public ImageView coverImage;
		public ImageButton fullScreenButton;
		public MediaController mediaController;
		/**
		 * Ad row fields, type 6.
		 */
		public LinearLayout adLayout;
		public View adSpacer;
		public TextView adTitleText;
		public ImageView adImage;
		public TextView adViewText;
		/**
		 * Video zhuanti row fields, type 7.
		 */
		public LinearLayout videoZhuantiLayout;
		public View videoZhuantiSpacer;
		public HListView videoZhuantiList;
		/**
		 * Recommend row fields, type 8.
		 */
		public LinearLayout recommendLayout;
		public View recommendSpacer;
		public HListView recommendList;
		
		/**
		 * Tonglan row fields, type 3: pager pages and the dot row rebuilt on each bind.
		 */
		public LinearLayout tonglanLayout;
		public View tonglanSpacer;
		public ImageView tonglanLine;
		public AutoScrollViewPager tonglanPager;
		public LinearLayout tonglanDots;
		
		/**
		 * Zhuanti row fields, type 2.
		 */
		public View zhuantiSpacer;
		public HListView zhuantiList;
		public LinearLayout zhuantiLayout;
		public TextView zhuantiTitle;
		public HorizontalScrollView zhuantiScroll;
		public LinearLayout zhuantiScrollLayout;
		public TextView zhuantiReadText;
		public TextView zhuantiTimeText;
		public TextView zhuantiReplyText;
	}
	
	/**
	 * Callbacks from the video rows to the hosting screen. onNextVideo receives the row
	 * whose video just ended.
	 */
	public static interface PlaybackCallback {
		/**
		 * Called with the row position just before a row starts playing, from the play button or
		 * an autoplay flag.
		 */
		public void onVideoPlay(int playPosition);
		
		/**
		 * isPreparing is true right after an autoplay start and false from the full-screen button.
		 */
		public void onFullScreenToggle(SspVideoTextureView videoView, MediaController mediaController, boolean isPreparing);
		
		/**
		 * Called from the end screen's next button with that row's position, after the player has
		 * been stopped and the cover restored.
		 */
		public int onNextVideo(int currentPosition);
		
		/**
		 * Called when playback of the current video completes, after the end screen is shown.
		 */
		public void onVideoEnd();
		
		/**
		 * Called from the end screen's share button with the row's post, after the player has been
		 * stopped.
		 */
		public void onVideoShare(ShowPutianMainBO post);
	}
	
	/**
	 * Row actions the adapter passes on; each like or follow call carries the wanted new state,
	 * the opposite of the post's current flag.
	 */
	public static interface ItemActionListener {
		/**
		 * Called by the type7 follow control, with the wanted follow state passed as like.
		 */
		public void onToggleLike(ShowPutianMainBO post, boolean like,
				ThumbsUpCountView likeView);
		public void onShare(ShowPutianMainBO post);
		/**
		 * playWithAnim is true, with tap coordinates, only for a double tap on the video; other
		 * like buttons pass false and zeros.
		 */
		public void onToggleLikeAt(ShowPutianMainBO post, boolean like,
				ThumbsUpCountView likeView, boolean playWithAnim, float x, float y);
		/**
		 * Called from the recommend strip's follow button.
		 */
		public void onFollow(ShowPutianMainBO post, boolean follow);
	}


}
