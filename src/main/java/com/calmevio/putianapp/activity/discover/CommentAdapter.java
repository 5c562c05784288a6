/*
 * Binds a list of comments to list-view rows, each showing the author's avatar, a tappable name
 * line, the comment text and a short timestamp. getView reuses recycled rows through a holder
 * stored as the view's tag. It builds the name line from spans made by userNameSpan, so tapping a
 * name opens that user's profile screen.
 */
package com.calmevio.putianapp.activity.discover;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.CommentBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.NoUnderlineClickableSpan;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.widget.InputDialog;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	/**
	 * Held as passed in and read on every call; a null list gives zero rows.
	 */
	private List<CommentBO> commentList;
	private Context context;
	InputDialog confirmDialog;

	public CommentAdapter(Context context, List<CommentBO> commentList) {
		this.context = context;
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
		return commentList != null ? commentList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list or a position past the end gives null instead of an exception.
		return commentList != null && commentList.size() > position ? commentList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids do not stay with an item when items are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		final CommentBO comment = commentList.get(position);
		// A row is inflated only when no recycled view is offered; its child views are looked up
		// once and cached in the holder set as the tag, which the else branch reads back.
		if (convertView == null) {
			holder = new CommentViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dynamic_comment_item_layout, null);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.user_header_iv);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.user_name_tv);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.comment_tv);
			holder.timeView = (TextView) convertView.findViewById(R.id.time_tv);
			holder.deleteView = (TextView) convertView.findViewById(R.id.delete_tv);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		if (comment != null) {
			if (comment.getCommentByWho() != null) {
				ImageLoader.getInstance().displayImage(
						comment.getCommentByWho().getUserAvatar(),
						holder.avatarView);
				SpannableStringBuilder builder = new SpannableStringBuilder();
				// The reply form is used only when the replied-to user has a name.
				if (comment.getCommentOnWho() != null && comment.getCommentOnWho().getUserName() != null) {
					// With a named target the line reads like "A回复B:", both names being separate
					// tappable spans; otherwise it is just "A:".
					builder.append(userNameSpan(comment.getCommentByWho())).append("回复").append(userNameSpan(comment.getCommentOnWho())).append(":");
				} else {
					builder.append(userNameSpan(comment.getCommentByWho())).append(":");
				}
				holder.nameView.setText(builder);
				// The clickable spans only receive taps once LinkMovementMethod is set; without it
				// the names render but do nothing.
				holder.nameView.setMovementMethod(LinkMovementMethod.getInstance());
			}
			holder.contentView.setText(comment.getComment());
			holder.timeView.setText(TextAndTimeUtils.formatShortDateTime(comment.getCommentTime()));
		}

		return convertView;
	}
	
	/**
	 * The user must be non-null; a missing name gives an empty span.
	 */
	private SpannableString userNameSpan(final UserBO user) {
		SpannableString nameSPan = new SpannableString(user.getUserName() == null ? "" : user.getUserName());
		// The span runs from 0 to the name's length, and a tap starts FriendMainPageActivity with
		// the user as an extra under UserBO.TAG.
		nameSPan.setSpan(new NoUnderlineClickableSpan() {

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(context,
						FriendMainPageActivity.class);
				intent.putExtra(UserBO.TAG, user);
				context.startActivity(intent);
			}
		}, 0, nameSPan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return nameSPan;
	}

	/**
	 * Caches a row's child views so a reused row skips repeated findViewById lookups.
	 */
	private class CommentViewHolder {
		public ImageView avatarView;
		public TextView nameView;
		public TextView contentView;
		public TextView timeView;
		public TextView deleteView;
	}

}
