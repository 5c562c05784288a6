/*
 * Shows one feed item (a DynamicBO passed in the intent) with its author, time and text, and
 * either an inline strip of up to three photos or a tappable share card that opens the linked
 * screen. It also shows the users who liked it and its comments. onCreate reads the item, builds
 * the views, then starts two asynchronous POSTs that fill the shared zanUsers and comments lists,
 * which back the like-names row and the CommentDeleteAdapter. Posting and deleting a comment
 * change the local list at once; liking changes the like list only after the server replies. A
 * resultId of -10 from any request shows the server message and opens Login.
 */
package com.calmevio.putianapp.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ActiveInfo;
import com.calmevio.putianapp.activity.DiscountInfo;
import com.calmevio.putianapp.activity.GrouponInfo;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.TabStore;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.model.CommentBO;
import com.calmevio.putianapp.model.DynamicBO;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.StoreBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.NoUnderlineClickableSpan;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ViewDynamicDetailActivity extends BaseCommonActivity {

    public static int REQUEST_CODE = 1001;

    private TitleBar titleBar;
    private ImageView zanImageView;
    private ImageView postImageView;
    private ImageView shareImageView;
    private ImageView userHeaderView;
    private EditText commentEditText;
    private TextView userNameTextView;
    private TextView contentTextView;
    private TextView shareTitleTextView;
    private TextView timeTextView;
    private RelativeLayout shareLayout;
    private LinearLayout photoLayout;
    private ListView commentListView;
    /**
     * The same list object is handed to the adapter and is only changed in place (add, addAll,
     * remove), never reassigned. Each change is followed by refreshCommentList, so the ListView
     * shows the new contents.
     */
    private List<CommentBO> comments = new ArrayList<>();
    /**
     * Replaced wholesale by each like-list load with whatever the parser returns, which may be
     * null; refreshZanView treats null like an empty list.
     */
    private List<UserBO> zanUsers = new ArrayList<>();
    /**
     * Stays null when the intent carries no DynamicBO extra; initViews, loadZanList and
     * loadComments skip their work in that case.
     */
    private DynamicBO dynamic;

    /**
     * Set by tapping a comment. When it is non-null, postComment sends commentOnUserId and records
     * this user as the comment's target, then resets it to null.
     */
    private UserBO replyToUser;

    private CommentDeleteAdapter commentAdapter;

    private View zanView;
    private TextView zanPersonTextView;
    private LinearLayout zanContainer;

    private boolean zanned = false;

    /**
     * One listener serves the like icon, the send icon and the share card, and picks the action by
     * view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.zan_iv: {
                    toggleZan();
                }
                break;
                case R.id.post_iv: {
                    postComment();
                }
                break;
                case R.id.share_layout:
                    // Type 0 is the user's own post: with at least one photo, tapping opens the
                    // photo viewer for the whole item and closes this screen. Types 1 to 6 open
                    // the linked screen keyed by relationId. Type 0 without photos, or any other
                    // type value, does nothing.
                    if (dynamic.getType() == 0 && dynamic.getPhotoUrl() != null && dynamic.getPhotoUrl().size() > 0) {
                        UiUtils.startIntent(ViewDynamicDetailActivity.this, new Intent(ViewDynamicDetailActivity.this, ViewPhotoDetailActivity.class).putExtra(DynamicBO.TAG, dynamic));
                        UiUtils.closeActivity(ViewDynamicDetailActivity.this);
                    } else {
                        if (dynamic.getType() == 1) {
                            Intent intent = new Intent(ViewDynamicDetailActivity.this, DiscountInfo.class);
                            // Types 1, 2 and 3 all pass relationId under the same "discountId" key
                            // and differ only in the target activity.
                            intent.putExtra("discountId", dynamic.getRelationId());
                            UiUtils.startIntent(ViewDynamicDetailActivity.this, intent);
                        } else if (dynamic.getType() == 2) {
                            Intent intent = new Intent(ViewDynamicDetailActivity.this, GrouponInfo.class);
                            intent.putExtra("discountId", dynamic.getRelationId());
                            UiUtils.startIntent(ViewDynamicDetailActivity.this, intent);
                        } else if (dynamic.getType() == 3) {
                            Intent intent = new Intent(ViewDynamicDetailActivity.this, ActiveInfo.class);
                            intent.putExtra("discountId", dynamic.getRelationId());
                            UiUtils.startIntent(ViewDynamicDetailActivity.this, intent);
                        } else if (dynamic.getType() == 4) {
                            Intent intent = new Intent(ViewDynamicDetailActivity.this, TabStore.class);
                            // The store screen gets a StoreBO built from this item's fields rather
                            // than a bare id: relationId becomes storeId, title becomes store
                            // name, and content becomes share text.
                            StoreBO bo = new StoreBO();
                            bo.setStoreId(dynamic.getRelationId());
                            bo.setStoreName(dynamic.getTitle());
                            bo.setIsHadGood(dynamic.getIsHadGood());
                            bo.setIsHadDiscount(dynamic.getIsHadDiscount());
                            bo.setShareText(dynamic.getContent());
                            intent.putExtra("storeBO", bo);
                            UiUtils.startIntent(ViewDynamicDetailActivity.this, intent);
                        } else if (dynamic.getType() == 5) {
                            Intent intent = new Intent(ViewDynamicDetailActivity.this, ZhiPutianDetailActivityNew.class);
                            // For type 5, relationId is wrapped in a QuestionBO as its id,
                            // together with the content as share text.
                            QuestionBO bo = new QuestionBO();
                            bo.setId(dynamic.getRelationId());
                            bo.setShareText(dynamic.getContent());
                            intent.putExtra("data", bo);
                            UiUtils.startIntent(ViewDynamicDetailActivity.this, intent);
                        } else if (dynamic.getType() == 6) {
                            Intent intent = new Intent(ViewDynamicDetailActivity.this, ShowPutianDetialActivityNew.class);
                            // Unlike type 5, type 6 passes the bare relationId under "data".
                            intent.putExtra("data", dynamic.getRelationId());
                            UiUtils.startIntent(ViewDynamicDetailActivity.this, intent);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_dynamic_detail);

        // getSerializableExtra returns null when the extra is absent, so the cast runs only when a
        // value is present.
        Serializable obj = getIntent().getSerializableExtra(DynamicBO.TAG);
        if (obj != null) {
            dynamic = (DynamicBO) obj;
        }

        // initViews must come before the two loads because their callbacks use zanView,
        // zanPersonTextView and commentAdapter, which are set up there.
        initTitleBar();
        initViews();

        loadZanList();
        loadComments();
    }

    private void initViews() {
        zanView = findViewById(R.id.zan_view);
        zanPersonTextView = (TextView) findViewById(R.id.zan_person_tv);
        // The like row stays hidden until refreshZanView finds at least one liker.
        zanView.setVisibility(View.GONE);

        userHeaderView = (ImageView) findViewById(R.id.user_header_iv);
        shareImageView = (ImageView) findViewById(R.id.share_image_iv);
        userNameTextView = (TextView) findViewById(R.id.user_name_tv);
        contentTextView = (TextView) findViewById(R.id.content_tv);
        shareTitleTextView = (TextView) findViewById(R.id.share_title_tv);
        timeTextView = (TextView) findViewById(R.id.time_tv);
        shareLayout = (RelativeLayout) findViewById(R.id.share_layout);
        photoLayout = (LinearLayout) findViewById(R.id.photo_layout);
        commentListView = (ListView) findViewById(R.id.comment_lv);
        commentAdapter = new CommentDeleteAdapter(ViewDynamicDetailActivity.this, comments);
        commentListView.setAdapter(commentAdapter);
        zanImageView = (ImageView) findViewById(R.id.zan_iv);
        postImageView = (ImageView) findViewById(R.id.post_iv);
        commentEditText = (EditText) findViewById(R.id.comment_et);
        zanImageView.setOnClickListener(clickListener);
        postImageView.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
        if (dynamic != null) {
            timeTextView.setText(TextAndTimeUtils.formatShortDateTime(dynamic.getTime()));

            ImageLoader.getInstance().displayImage(dynamic.getPublishByWho().getUserAvatar(), userHeaderView);
            userNameTextView.setText(dynamic.getPublishByWho().getUserName());
            String content = "";
            // True for every type except 0. It decides whether photos appear as a single thumbnail
            // in the share card (shared items) or as an inline strip (own posts).
            boolean hasTop = true;
            // Only own posts get body text. For shared types content stays empty, so the text view
            // is hidden further down and only the title shows in the share card.
            if (dynamic.getType() == 0) {
                content = dynamic.getContent();
                hasTop = false;
            } else {
                switch (dynamic.getType()) {
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                    case 4:

                        break;
                    case 5:

                        break;
                    case 6:

                        break;
                }
            }
            shareTitleTextView.setText(dynamic.getTitle());
            contentTextView.setText(content);

            // A null photo list counts as zero photos.
            int photoSize = dynamic.getPhotoUrl() != null ? dynamic.getPhotoUrl().size() : 0;
            if (dynamic.getPhotoUrl() != null && photoSize > 0) {
                if (hasTop) {
                    shareLayout.setVisibility(View.VISIBLE);
                    shareImageView.setVisibility(View.VISIBLE);
                    // A shared item shows only its first photo, inside the share card.
                    ImageLoader.getInstance().displayImage(dynamic.getPhotoUrl().get(0).getImage(), shareImageView);

                } else {
                    photoLayout.setVisibility(View.VISIBLE);
                    shareLayout.setVisibility(View.GONE);
                    // Caps the strip at three thumbnails: 5 photos give 3 views, 2 photos give 2.
                    int count = photoSize < 3 ? photoSize : 3;
                    for (int i = 0; i < count; ++i) {
                        ImageView imageView = new ImageView(this);
                        // LayoutParams sizes are in pixels, so each thumbnail is 80x80 px. Only
                        // images after the first get a 5 px left margin, which puts a gap between
                        // images but none before the first.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(80, 80);
                        if (i > 0) {
                            layoutParams.setMargins(5, 0, 0, 0);
                        }
                        imageView.setLayoutParams(layoutParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The tag records the photo's index in the item's photo list.
                        imageView.setTag(i);
                        ImageLoader.getInstance().displayImage(dynamic.getPhotoUrl().get(i).getImage(), imageView);

                        photoLayout.addView(imageView);
                    }
                }
            } else {
                // With no photos, both image areas are hidden. Shared types keep the share card so
                // the title stays visible and tappable, while own posts hide it.
                shareImageView.setVisibility(View.GONE);
                photoLayout.setVisibility(View.GONE);
                if (!hasTop) {
                    shareLayout.setVisibility(View.GONE);
                }
            }
            // Always true for shared types, and also true for own posts whose content is empty.
            if(TextUtils.isEmpty(content)){
                contentTextView.setVisibility(View.GONE);
            }
        }


        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a comment picks its author as the reply target and puts their name in
                // the hint. The next postComment uses that target.
                if (position >= 0 && position < comments.size()) {
                    replyToUser = comments.get(position).getCommentByWho();
                    commentEditText.setHint("" + replyToUser.getUserName());
                }
            }
        });

    }

    /**
     * 写死4条评论
     */
    private void addPlaceholderComments() {
        // Appends four empty CommentBO entries, then notifies and resizes the list the same way
        // refreshCommentList does.
        comments.add(new CommentBO());
        comments.add(new CommentBO());
        comments.add(new CommentBO());
        comments.add(new CommentBO());
        commentAdapter.notifyDataSetChanged();
        UiUtils.fitListViewHeightRelative(commentListView);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("", this);
        titleBar.setBackButton(this);
    }

    private void loadZanList() {
        if (dynamic != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("dynamicId", dynamic.getDynamicId());
            // Every request in this class sends the same flag: 0 for own posts (type 0) and 1 for
            // all shared types.
            params.put("dynamicType", dynamic.getType() == 0 ? 0 : 1);//加载赞的列表
            ApiClient.postAsyncWithParams(params, ServiceInterface.getDynamicGoodList, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
                    if (resultBO != null) {
                        // A resultId of 1 means success. A -10 shows the message, opens Login and
                        // closes this screen, and other codes are ignored.
                        if (resultBO.getResultId() == 1) {
                            // Replaces the whole like list with the server's, then shows or hides
                            // the row to match.
                            zanUsers = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<UserBO>>() {
                            }.getType());
                            refreshZanView();
                        } else if (resultBO.getResultId() == -10) {
                            UiUtils.showMessage(ViewDynamicDetailActivity.this, resultBO.getResultMsg());
                            UiUtils.startIntent(ViewDynamicDetailActivity.this, new Intent(ViewDynamicDetailActivity.this, Login.class));
                            UiUtils.closeActivity(ViewDynamicDetailActivity.this);
                        }

                    }
                }
            });
        }
    }

    private void loadComments() {
        if (dynamic != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("dynamicId", dynamic.getDynamicId());
            params.put("dynamicType", dynamic.getType() == 0 ? 0 : 1);
            ApiClient.postAsyncWithParams(params, ServiceInterface.getFriendDynamicComment, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
                    if (resultBO != null) {
                        if (resultBO.getResultId() == 1) {
                            List<CommentBO> serverComments = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<CommentBO>>() {
                            }.getType());
                            // Server comments are appended to what the list already holds, so a
                            // comment posted locally before this reply arrives stays ahead of
                            // them.
                            if (serverComments != null && serverComments.size() > 0) {
                                comments.addAll(serverComments);
                                refreshCommentList();
                            }
                        } else if (resultBO.getResultId() == -10) {
                            UiUtils.showMessage(ViewDynamicDetailActivity.this, resultBO.getResultMsg());
                            UiUtils.startIntent(ViewDynamicDetailActivity.this, new Intent(ViewDynamicDetailActivity.this, Login.class));
                            UiUtils.closeActivity(ViewDynamicDetailActivity.this);
                        }
                    }
                }
            });
        }

    }

    private void refreshZanView() {
        if (zanUsers != null && zanUsers.size() > 0) {
            zanPersonTextView.setText(buildZanNames(zanUsers));
            // LinkMovementMethod is needed for the clickable spans on the names to receive taps.
            zanPersonTextView.setMovementMethod(LinkMovementMethod.getInstance());
            zanView.setVisibility(View.VISIBLE);
        } else {
            zanView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a comma-separated line of names, each one a clickable span that opens that user's
     * FriendMainPageActivity. For users "A" and "Bo" the result is "A,Bo", with spans over [0,1)
     * and [2,4).
     */
    private SpannableStringBuilder buildZanNames(List<UserBO> users) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < users.size(); ++i) {
            // Declared final so the anonymous span's onClick can capture this user.
            final UserBO user = users.get(i);
            SpannableString spSender = new SpannableString(user.getUserName());
            spSender.setSpan(new NoUnderlineClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(ViewDynamicDetailActivity.this, FriendMainPageActivity.class);
                    intent.putExtra(UserBO.TAG, user);
                    UiUtils.startIntent(ViewDynamicDetailActivity.this, intent);
                }
            }, 0, spSender.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spSender);
            // A comma follows every name except the last.
            if (i != users.size() - 1) {
                builder.append(",");
            }
        }
        return builder;
    }

    /**
     * Sends the like request for this item. The local like list changes only after a resultId of 1
     * arrives, and the server's message is shown first.
     */
    private void toggleZan() {
        Map<String, Object> params = new HashMap<>();
        params.put("dynamicId", dynamic.getDynamicId());
        params.put("dynamicType", dynamic.getType() == 0 ? 0 : 1);
        ApiClient.postAsyncWithParams(params, ServiceInterface.giveCancelGood, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
                if (resultBO != null && resultBO.getResultId() == 1) {
                    UiUtils.showMessage(ViewDynamicDetailActivity.this, resultBO.getResultMsg());
                    if (resultBO.getResultMsg().contains("")) {
                        if (zanUsers != null && zanUsers.size() > 0) {
                            // Uses the iterator's own remove to avoid
                            // ConcurrentModificationException. It drops every entry whose id
                            // matches the signed-in user, and removes nothing when no user is
                            // signed in.
                            Iterator<UserBO> iterator = zanUsers.iterator();
                            while (iterator.hasNext()) {
                                UserBO user = iterator.next();
                                if (App.currentUser != null && user.getUserId() == App.currentUser.getUserId()) {
                                    iterator.remove();
                                }
                            }
                        }
                    } else {
                        // Appends the signed-in user, so their name shows last in the like row.
                        zanUsers.add(App.currentUser);
                    }
                    refreshZanView();
                } else if (resultBO != null && resultBO.getResultId() == -10) {
                    // Unlike the two loads, a -10 here opens Login but leaves this screen open.
                    UiUtils.showMessage(ViewDynamicDetailActivity.this, resultBO.getResultMsg());
                    UiUtils.startIntent(ViewDynamicDetailActivity.this, new Intent(ViewDynamicDetailActivity.this, Login.class));
                }
            }
        });

    }

    /**
     * Posts to the same endpoint as toggleZan. On success it removes the first element equal to
     * App.currentUser by UserBO.equals, not by the id comparison toggleZan uses, and clears
     * zanned.
     */
    private void cancelZan() {
        Map<String, Object> params = new HashMap<>();
        params.put("dynamicId", dynamic.getDynamicId());
        params.put("dynamicType", dynamic.getType() == 0 ? 0 : 1);
        ApiClient.postAsyncWithParams(params, ServiceInterface.giveCancelGood, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
                if (resultBO != null && resultBO.getResultId() == 1) {
                    if (zanUsers != null && zanUsers.size() > 0) {
                        zanUsers.remove(App.currentUser);
                        zanned = false;
                    }
                    refreshZanView();
                } else if (resultBO != null && resultBO.getResultId() == -10) {
                    UiUtils.showMessage(ViewDynamicDetailActivity.this, resultBO.getResultMsg());
                    UiUtils.startIntent(ViewDynamicDetailActivity.this, new Intent(ViewDynamicDetailActivity.this, Login.class));
                }
            }
        });
    }

    private void postComment() {
        // Blank or whitespace-only input sends nothing and leaves the list unchanged.
        if (TextUtils.isEmpty(commentEditText.getText().toString().trim()))
            return;


        Map<String, Object> params = new HashMap<>();
        params.put("dynamicId", dynamic.getDynamicId());
        params.put("dynamicType", dynamic.getType() == 0 ? 0 : 1);
        // The author's id is always sent. commentOnUserId is added only when a reply target was
        // chosen by tapping a comment.
        params.put("publishUserId", dynamic.getPublishByWho().getUserId());
        params.put("comment", commentEditText.getText().toString().trim());
        if (replyToUser != null) {
            params.put("commentOnUserId", replyToUser.getUserId());
        }
        // The request runs asynchronously, and the local list is updated below without waiting for
        // its reply.
        ApiClient.postAsyncWithParams(params, ServiceInterface.commentOnDynamic, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
                if (resultBO != null && resultBO.getResultId() == 1) {
                    UiUtils.showMessage(ViewDynamicDetailActivity.this, "");
                    UiUtils.hideKeyboard(contentTextView);
                } else if (resultBO != null && resultBO.getResultId() == -10) {
                    UiUtils.showMessage(ViewDynamicDetailActivity.this, resultBO.getResultMsg());
                    UiUtils.startIntent(ViewDynamicDetailActivity.this, new Intent(ViewDynamicDetailActivity.this, Login.class));
                }
            }
        });


        CommentBO comment = new CommentBO();
        comment.setCommentByWho(App.currentUser);
        comment.setComment(commentEditText.getText().toString());
        comment.setCommentOnWho(replyToUser);
        comment.setDynamicId(dynamic.getDynamicId());
        // Comment time is stored in whole seconds; for example, 12345678 ms becomes 12345 s.
        comment.setCommentTime(System.currentTimeMillis() / 1000);
        comments.add(comment);

        refreshCommentList();
        // Clears the input and the reply target and restores the default hint, so the next comment
        // is not a reply.
        commentEditText.setText("");
        replyToUser = null;
        commentEditText.setHint(R.string.discover_comment);
    }

    /**
     * Notifies the adapter, then resizes the ListView to fit its rows with
     * fitListViewHeightRelative.
     */
    private void refreshCommentList() {
        if (comments != null) {
            commentAdapter.notifyDataSetChanged();
            UiUtils.fitListViewHeightRelative(commentListView);
        }
    }


    /**
     * Public entry point for deleting one comment: it sends its commentId with the type flag and
     * removes it from the local list at once, before the server replies.
     */
    public void deleteComment(final CommentBO comment) {
        Map<String, Object> params = new HashMap<>();
        params.put("commentId", comment.getCommentId());
        params.put("dynamicType", dynamic.getType() == 0 ? 0 : 1);
        ApiClient.postAsyncWithParams(params, ServiceInterface.deleteCommentOnDynamic, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
                if (resultBO != null && resultBO.getResultId() == 1) {
                    UiUtils.showMessage(ViewDynamicDetailActivity.this, "");
                } else if (resultBO != null && resultBO.getResultId() == -10) {
                    UiUtils.showMessage(ViewDynamicDetailActivity.this, resultBO.getResultMsg());
                    UiUtils.startIntent(ViewDynamicDetailActivity.this, new Intent(ViewDynamicDetailActivity.this, Login.class));
                }
            }
        });


        // List.remove(Object) drops only the first element equal to this comment by
        // CommentBO.equals.
        comments.remove(comment);

        refreshCommentList();
    }


}
