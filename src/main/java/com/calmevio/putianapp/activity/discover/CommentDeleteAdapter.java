/*
 * Shows comments in the same row layout as the plain comment list and adds deletion for comments
 * written by the signed-in user. getView reuses rows through a holder tag, builds a tappable name
 * line with userNameSpan, and sets the delete control per row by comparing the author's id with
 * App.currentUser. Tapping delete opens a confirmation InputDialog whose confirm action hands the
 * comment to the hosting ViewDynamicDetailActivity, so the adapter's context must be that
 * activity.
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
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.CommentBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.NoUnderlineClickableSpan;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.widget.InputDialog;

import java.util.List;

public class CommentDeleteAdapter extends BaseAdapter {

	private List<CommentBO> commentList;
	private Context context;
	/**
	 * Holds the most recently opened confirmation dialog so its own button listeners can dismiss
	 * it; each delete tap replaces it with a new one.
	 */
	InputDialog confirmDialog;
	

	public CommentDeleteAdapter(Context context,List<CommentBO> commentList) {
		this.context = context;
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
		return commentList != null ? commentList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list or a position past the end gives null rather than an exception.
		return commentList != null && commentList.size() > position ? commentList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it shifts whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		final CommentBO comment = commentList.get(position);
		// A row is inflated only when no recycled view is offered; its views are cached in a
		// holder set as the tag and read back on reuse.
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
				// The "回复" form is used only when the replied-to user has a name.
				if (comment.getCommentOnWho() != null && comment.getCommentOnWho().getUserName() != null) {
					// A named reply target gives "A回复B:", with each name a separate tappable span;
					// otherwise the line is "A:".
					builder.append(userNameSpan(comment.getCommentByWho())).append("回复").append(userNameSpan(comment.getCommentOnWho())).append(":");
				} else {
					builder.append(userNameSpan(comment.getCommentByWho())).append(":");
				}
				holder.nameView.setText(builder);
				holder.nameView.setMovementMethod(LinkMovementMethod.getInstance());
				// Delete shows only when a user is signed in and the author's id equals theirs;
				// the else branch hides it, which a recycled row needs so a control from the
				// previous comment does not carry over.
				if (App.currentUser != null && comment.getCommentByWho().getUserId() == App.currentUser.getUserId()) {
					holder.deleteView.setVisibility(View.VISIBLE);
					holder.deleteView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The dialog gets the prompt, three empty strings, then a confirm
							// listener and a cancel listener; both dismiss it, and only confirm
							// asks the activity to delete the comment.
							confirmDialog = new InputDialog(context, "确定删除该评论吗？", "", "", "", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									((ViewDynamicDetailActivity)context).deleteComment(comment);
									confirmDialog.dismiss();
								}
							}, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									confirmDialog.dismiss();
								}
							});
							confirmDialog.show();
						}
					});
				} else {
					holder.deleteView.setVisibility(View.GONE);
				}
			} else {
				// With no author, the avatar, name and delete control are cleared so a recycled
				// row shows nothing left over from its previous comment.
				ImageLoader.getInstance().displayImage(null, holder.avatarView);
				holder.nameView.setText("");
				holder.deleteView.setVisibility(View.GONE);
			}
			holder.contentView.setText(comment.getComment());
			holder.timeView.setText(TextAndTimeUtils.formatShortDateTime(comment.getCommentTime()));
		}

		return convertView;
	}
	
	/**
	 * Builds a name that opens the user's profile when tapped. The user must be non-null; a
	 * missing name gives an empty span.
	 */
	private SpannableString userNameSpan(final UserBO user) {
		SpannableString nameSPan = new SpannableString(user.getUserName() == null ? "" : user.getUserName());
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
	 * Caches the row's child views so a reused row skips the lookups.
	 */
	private class CommentViewHolder {
		public ImageView avatarView;
		public TextView nameView;
		public TextView contentView;
		public TextView timeView;
		public TextView deleteView;
	}

}
