/*
 * Renders the friend-circle feed, one row per post: the poster's avatar and name, post time,
 * optional HTML text, either up to three photo thumbnails or a share card, then a likes row and
 * the comment rows. getView reuses a holder-tagged row but first empties its two dynamic
 * containers, since photos, likes and comments are added as new child views on every bind. Taps on
 * avatars and names open FriendMainPageActivity, while the operate button, photo taps, share card
 * and comment taps call into FriendCircleActivity, so the context must be that activity. The post
 * type, 0 to 7, decides between a plain post and a share card and which detail screen the card
 * opens.
 */
package com.calmevio.putianapp.activity.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ActiveInfo;
import com.calmevio.putianapp.activity.CoinChartsInfo;
import com.calmevio.putianapp.activity.DiscountInfo;
import com.calmevio.putianapp.activity.GrouponInfo;
import com.calmevio.putianapp.activity.TabStore;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.CommentBO;
import com.calmevio.putianapp.model.DynamicBO;
import com.calmevio.putianapp.model.GoodBO;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.StoreBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.NoUnderlineClickableSpan;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.util.UiUtils;

import java.util.List;

public class DynamicAdapter extends BaseAdapter {

	private List<DynamicBO> dynamicList;
	private Context context;
	private Handler handler;

	public DynamicAdapter(Context context, List<DynamicBO> dynamicList) {
		this.context = context;
		this.dynamicList = dynamicList;
	}

	@Override
	public int getCount() {
		// The list must be non-null; its size is read with no check.
		return dynamicList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end gives null instead of an exception.
		return dynamicList.size() > position ? dynamicList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DynamicViewHolder holder;
		final DynamicBO dynamic = dynamicList.get(position);
		// A row is inflated only when no recycled view is offered; its views are cached once in a
		// holder set as the tag.
		if (convertView == null) {
			holder = new DynamicViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friend_circle_item_layout, null);
			holder.headerView = (ImageView) convertView
					.findViewById(R.id.user_header_iv);
			holder.vipIconView = (ImageView) convertView.findViewById(R.id.ic_huangguan);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.user_name_tv);
			holder.shareTitleView = (TextView) convertView
					.findViewById(R.id.share_title_tv);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.content_tv);
			holder.imageLayout = (LinearLayout) convertView
					.findViewById(R.id.image_layout);
			holder.shareLayout = (RelativeLayout) convertView
					.findViewById(R.id.share_layout);
			holder.shareImageView = (ImageView) convertView
					.findViewById(R.id.share_image_iv);
			holder.shareContentView = (TextView) convertView
					.findViewById(R.id.share_content_tv);
			holder.commentsLayout = (LinearLayout) convertView
					.findViewById(R.id.comments_layout);
			holder.operateView = (ImageView) convertView
					.findViewById(R.id.operate_iv);
			holder.timeView = (TextView) convertView.findViewById(R.id.time_tv);
			convertView.setTag(holder);
		} else {
			holder = (DynamicViewHolder) convertView.getTag();
		}
		// Recycled rows still hold the thumbnails, likes and comments of the post they showed
		// before; without clearing, each bind would append more children.
		holder.commentsLayout.removeAllViews();
		holder.imageLayout.removeAllViews();
		if (dynamic != null) {
			// is_fans equal to 1 shows the crown icon and the highlight name color; any other
			// value hides the icon and resets the name to black, which a recycled row needs.
			if (dynamic.getIs_fans() == 1) {
				holder.vipIconView.setVisibility(View.VISIBLE);
				holder.nameView.setTextColor(Color.parseColor("#ffc70a"));
			} else {
				holder.vipIconView.setVisibility(View.GONE);
				holder.nameView.setTextColor(Color.parseColor("#000000"));
			}
			
			// Tapping the avatar opens the poster's profile, and the name is a tappable span
			// leading to the same screen.
			if (dynamic.getPublishByWho() != null) {
				ImageLoader.getInstance().displayImage(dynamic.getPublishByWho().getUserAvatar(), holder.headerView);
				holder.headerView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, FriendMainPageActivity.class);
						intent.putExtra(UserBO.TAG, dynamic.getPublishByWho());
						context.startActivity(intent);
					}
				});
				holder.nameView.setText(userNameSpan(dynamic.getPublishByWho()));
				holder.nameView.setMovementMethod(LinkMovementMethod.getInstance());
			}
			// The operate button asks FriendCircleActivity to show its like popup anchored at the
			// tapped view, passing the row position.
			holder.operateView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((FriendCircleActivity)context).showZanPopup(position, v);
				}
			});
			holder.timeView.setText(TextAndTimeUtils.formatShortDateTime(dynamic.getTime()));
			
			//0 普通动态，1-7 分享内容（优惠券、团购、活动、店铺、问答、资讯、惠币榜）
		    boolean isShare = false;
		    String shareTitle = "";
		    // A type outside 0 to 7 leaves isShare false and an empty title, so it renders as a
		    // plain post.
		    switch(dynamic.getType()) {
		    case 0:
		    	isShare = false;
		    	break;
		    case 1:
		    	isShare = true;
		    	shareTitle = "分享了一个优惠券";
		    	break;
		    case 2:
		    	isShare = true;
		    	shareTitle = "分享了一个团购 ";
		    	break;
		    case 3:
		    	isShare = true;
		    	shareTitle = "分享了一个活动";
		    	break;
		    case 4:
		    	isShare = true;
		    	shareTitle = "分享了一个店铺";
		    	break;
		    case 5:
		    	isShare = true;
		    	shareTitle = "分享了一个问答";
		    	break;
		    case 6:
		    	isShare = true;
		    	shareTitle = "分享了一个资讯";
		    	break;
		    case 7:
		    	isShare = true;
		    	shareTitle = "分享了一个惠币榜";
		    	break;
		    }
			// With photos, a share shows only the first photo on its card, while a plain post
			// shows thumbnails and hides the card.
			int imagesSize = dynamic.getPhotoUrl() != null ? dynamic.getPhotoUrl().size() : 0;
			if (dynamic.getPhotoUrl() != null && imagesSize > 0) {
				if (isShare) {
					holder.shareLayout.setVisibility(View.VISIBLE);
					
					holder.shareImageView.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							dynamic.getPhotoUrl().get(0).getImage(),
							holder.shareImageView);
				} else {
					holder.imageLayout.setVisibility(View.VISIBLE);
					holder.shareLayout.setVisibility(View.GONE);
					// At most three thumbnails are added; with 5 photos count becomes 3,
					// thumbnails 0 to 2 appear, and the label reads 共5张.
					int  count = imagesSize;
					if (count >= 3) {
						count = 3;
					}
					for (int i = 0 ; i < count; i++) {
						ImageView photoView = new ImageView(context);
						// Each thumbnail is 100 by 100 pixels, and every one after the first gets
						// a 5-pixel left margin as the gap between them.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
						if (i > 0) {
							params.setMargins(5, 0, 0, 0);
						}
						photoView.setLayoutParams(params);
						photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						photoView.setTag(i);
						
						// The loop index is copied to a final local so the listener opens
						// ViewPhotoDetailActivity at the tapped photo, passed as the "index" extra
						// along with the whole post.
						final int index = i;
						photoView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, ViewPhotoDetailActivity.class);
								intent.putExtra(DynamicBO.TAG, dynamic);
								intent.putExtra("index", index);
								DebugLogger.error("Photo", index + "==========");
								UiUtils.startIntent((FriendCircleActivity)context, intent);
							}
						});
						
						ImageLoader.getInstance().displayImage(dynamic.getPhotoUrl().get(i).getImage(), photoView);
						
						holder.imageLayout.addView(photoView);
					}
					
					// The label after the thumbnails gives the total photo count, not the number
					// shown; its 70-pixel top margin sets it low beside the 100-pixel thumbnails.
					TextView sumPhotoCount = new TextView(context);
					sumPhotoCount.setText("共" + imagesSize + "张");
					sumPhotoCount.setTextColor(context.getResources().getColor(android.R.color.black));
					sumPhotoCount.setTextSize(12);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(5, 70, 0, 0);
					sumPhotoCount.setLayoutParams(params);
					holder.imageLayout.addView(sumPhotoCount);
				}
			} else {
				// Without photos both photo views are hidden; a share keeps its card, which the
				// next block shows with title and text only.
				holder.shareImageView.setVisibility(View.GONE);
				holder.imageLayout.setVisibility(View.GONE);
				
				if (!isShare) {
					holder.shareLayout.setVisibility(View.GONE);
				}
			}
			
			// A share shows its type title above the card and the post's title inside it; a plain
			// post hides both text views.
			if (isShare) {
				holder.shareTitleView.setVisibility(View.VISIBLE);
				holder.shareTitleView.setText(shareTitle);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.shareContentView.setVisibility(View.VISIBLE);
				holder.shareContentView.setText(dynamic.getTitle());
			} else {
				holder.shareTitleView.setVisibility(View.GONE);
				holder.shareContentView.setVisibility(View.GONE);
			}
			// The card's listener is replaced on every bind and routes by type, passing
			// getRelationId to the matching detail screen.
			holder.shareLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// For a plain post with photos, the card opens the photo viewer with no index
					// extra.
					if (dynamic.getType() == 0 && dynamic.getPhotoUrl() != null && dynamic.getPhotoUrl().size() > 0) {
						Intent intent = new Intent(context, ViewPhotoDetailActivity.class);
						intent.putExtra(DynamicBO.TAG, dynamic);
						UiUtils.startIntent(((FriendCircleActivity)context), intent);
					} else if (dynamic.getType() == 1) {//优惠券
						Intent intent = new Intent(context, DiscountInfo.class);
						intent.putExtra("discountId", dynamic.getRelationId());
						UiUtils.startIntent(((FriendCircleActivity)context), intent);
					} else if (dynamic.getType() == 2) {//团购
						Intent intent = new Intent(context, GrouponInfo.class);
						intent.putExtra("discountId", dynamic.getRelationId());
						UiUtils.startIntent(((FriendCircleActivity)context), intent);
					} else if (dynamic.getType() == 3) {//活动
						Intent intent = new Intent(context, ActiveInfo.class);
						intent.putExtra("discountId", dynamic.getRelationId());
						UiUtils.startIntent(((FriendCircleActivity)context), intent);
					} else if (dynamic.getType() == 4) {//店铺
						Intent intent = new Intent(context, TabStore.class);
						// A store share opens TabStore with a StoreBO built from the post's own
						// fields: relation id as store id, title as name, the goods and discount
						// flags, and the content as share text.
						StoreBO storeBO = new StoreBO();
						storeBO.setStoreId(dynamic.getRelationId());
						storeBO.setStoreName(dynamic.getTitle());
						storeBO.setIsHadGood(dynamic.getIsHadGood());
						storeBO.setIsHadDiscount(dynamic.getIsHadDiscount());
						storeBO.setShareText(dynamic.getContent());
						intent.putExtra("storeBO", storeBO);
						UiUtils.startIntent(((FriendCircleActivity)context), intent);
					} else if (dynamic.getType() == 5) {//问答
						Intent intent = new Intent(context, ZhiPutianDetailActivityNew.class);
						// A question share likewise passes a QuestionBO holding only the relation
						// id and the content as share text.
						QuestionBO questionBO = new QuestionBO();
						questionBO.setId(dynamic.getRelationId());
						questionBO.setShareText(dynamic.getContent());
						intent.putExtra("data", questionBO);
						UiUtils.startIntent(((FriendCircleActivity)context), intent);
					} else if (dynamic.getType() == 6) {//资讯
						Intent intent = new Intent(context, ShowPutianDetialActivityNew.class);
						intent.putExtra("data", dynamic.getRelationId());
						UiUtils.startIntent(((FriendCircleActivity)context), intent);
					} else if (dynamic.getType() == 7) {//惠币榜
						Intent intent = new Intent(((FriendCircleActivity)context), CoinChartsInfo.class);
						intent.putExtra("coincharts_id", dynamic.getRelationId());
						UiUtils.startIntent((((FriendCircleActivity)context)), intent);
					}
				}
			});
			
			
			// Null or empty content hides the text; otherwise it is parsed as HTML, and
			// LinkMovementMethod makes links in it tappable.
			if (TextUtils.isEmpty(dynamic.getContent())) {
				holder.contentView.setVisibility(View.GONE);
			} else {
				holder.contentView.setVisibility(View.VISIBLE);
				holder.contentView.setText(Html.fromHtml(dynamic.getContent()));
				holder.contentView.setClickable(true);
				holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
			}

			// Likes are added before comments so the likes row sits at the top of the shared
			// container.
			if (dynamic.getGoodList() != null) {
				addGoodsRow(holder.commentsLayout, dynamic);
			}
			if (dynamic.getCommentsList() != null) {
				addCommentViews(holder.commentsLayout, dynamic, position);
			}
			// The container is hidden only when both lists are null; two empty lists leave it
			// visible with no children.
			if (dynamic.getCommentsList() == null && dynamic.getGoodList() == null) {
				holder.commentsLayout.setVisibility(View.GONE);
			} else {
				holder.commentsLayout.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Adds one row listing everyone who liked the post, only when the list has entries. The
	 * divider is shown only when comments follow; the row is inflated anew on each call, so
	 * otherwise the divider keeps the layout's own visibility.
	 */
	private void addGoodsRow(LinearLayout commentLayout, DynamicBO dynamic) {

		final List<GoodBO> goodList = dynamic.getGoodList();
		if (goodList != null && goodList.size() > 0) {
			LayoutInflater infalter = LayoutInflater.from(context);
			View convertView = infalter.inflate(
					R.layout.friend_circle_zan_layout, null);

			TextView zanPersonView = (TextView) convertView
					.findViewById(R.id.zan_person_tv);
			TextView dividerView = (TextView) convertView
					.findViewById(R.id.zan_layout_divide_line);
			zanPersonView.setText(goodListText(goodList));
			zanPersonView.setMovementMethod(LinkMovementMethod.getInstance());
			if (dynamic.getCommentsList() != null && dynamic.getCommentsList().size() > 0) {
				dividerView.setVisibility(View.VISIBLE);
			}
			commentLayout.addView(convertView);
		}
	}

	/**
	 * Joins liker names with commas and no trailing separator, each a span opening that user's
	 * profile; likers A, B and C give "A,B,C". Each like must carry a user whose name is non-null,
	 * since the name is used unchecked.
	 */
	private SpannableStringBuilder goodListText(List<GoodBO> goodList) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		for (int i = 0; i < goodList.size(); i++) {
			final GoodBO good = goodList.get(i);
			SpannableString nameSpan = new SpannableString(good.getGoodByWho()
					.getUserName());
			nameSpan.setSpan(new NoUnderlineClickableSpan() {

				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(context,
							FriendMainPageActivity.class);
					intent.putExtra(UserBO.TAG, good.getGoodByWho());
					context.startActivity(intent);
				}
			}, 0, nameSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(nameSpan);
			if (i != goodList.size() - 1) {
				builder.append(",");
			}
		}
		return builder;
	}



	/**
	 * Inflates one row per comment into the container: a reply target gives "A 回复 B :", otherwise
	 * "A:". Tapping anywhere on a row passes the comment, its post and the row position to
	 * FriendCircleActivity.onCommentClick.
	 */
	private void addCommentViews(LinearLayout commentLayout,
			final DynamicBO dynamic, final int position) {
		LayoutInflater infalter = LayoutInflater.from(context);
		final List<CommentBO> commentList = dynamic.getCommentsList();
		if (commentList != null && commentList.size() > 0) {
			for (int i = 0; i < commentList.size(); i++) {
				View convertView = infalter.inflate(
						R.layout.friend_circle_comments_layout, null);
				TextView nameView = (TextView) convertView
						.findViewById(R.id.user_name_tv);
				TextView contentView = (TextView) convertView
						.findViewById(R.id.content_tv);
				final CommentBO comment = commentList.get(i);
				SpannableStringBuilder builder = new SpannableStringBuilder();
				if (comment.getCommentOnWho() != null) {
					appendUserName(builder, comment.getCommentByWho());
					builder.append(" 回复 ");
					appendUserName(builder, comment.getCommentOnWho());
					builder.append(" :");
				} else {
					appendUserName(builder, comment.getCommentByWho());
					builder.append(":");
				}
				nameView.setText(builder);
				contentView.setText("" + comment.getComment());
				// 设置内容可点击
				nameView.setMovementMethod(LinkMovementMethod.getInstance());
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((FriendCircleActivity) context).onCommentClick(
								comment, dynamic, position);
					}
				});
				commentLayout.addView(convertView);
			}
		}
	}

	/**
	 * Skips a user without a name instead of failing, so a reply whose author has no name renders
	 * as " 回复 B :".
	 */
	private void appendUserName(SpannableStringBuilder builder, UserBO user) {
		SpannableString nameSpan = userNameSpan(user);
		if (nameSpan != null) {
			builder.append(nameSpan);
		}
	}

	/**
	 * Returns null when the user or its name is null, which callers must handle as appendUserName
	 * does; otherwise the whole name is one span opening that user's profile.
	 */
	private SpannableString userNameSpan(final UserBO user) {
		SpannableString nameSPan = null;
		if (user != null && user.getUserName() != null) {
			nameSPan = new SpannableString(user.getUserName());
			nameSPan.setSpan(new NoUnderlineClickableSpan() {

				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(context,
							FriendMainPageActivity.class);
					intent.putExtra(UserBO.TAG, user);
					context.startActivity(intent);
				}
			}, 0, nameSPan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return nameSPan;
	}

	/**
	 * Caches the row's fixed child views; the dynamic children go into imageLayout and
	 * commentsLayout.
	 */
	private class DynamicViewHolder {
		public ImageView headerView;
		public ImageView vipIconView;
		public TextView nameView;
		public TextView shareTitleView;
		public TextView contentView;
		public LinearLayout commentsLayout;
		public RelativeLayout shareLayout;
		public LinearLayout imageLayout;
		public ImageView shareImageView;
		public TextView shareContentView;
		public ImageView operateView;
		public TextView timeView;
	}

}
