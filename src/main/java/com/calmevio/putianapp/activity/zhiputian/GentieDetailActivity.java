/*
 * Shows a reply thread: onCreate sets the layout, then the title bar, then the list and comment
 * box, and finally fills the list with sample replies. loadSampleReplies has to run after
 * initViews because it notifies the adapter created there, which would still be null before.
 * Tapping the post image only checks that the comment box is not empty and shows a prompt if it
 * is.
 */
package com.calmevio.putianapp.activity.zhiputian;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.model.PostReplyBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class GentieDetailActivity extends BaseCommonActivity {
    private ListView listView;
    private PostReplyAdapter adapter;
    /**
     * Filled in loadSampleReplies after the adapter has been built from it, which is why the
     * adapter is notified afterwards.
     */
    private List<PostReplyBO> replies = new ArrayList<PostReplyBO>();
    private ImageView postImage;
    private EditText commentInput;
    private TitleBar titleBar;
    private View.OnClickListener postClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.post_btn_iv:
                    // TextUtils.isEmpty treats both null and zero-length text as empty, so input
                    // made only of spaces passes this check.
                    if (TextUtils.isEmpty(commentInput.getText())) {
                        UiUtils.showMessage(GentieDetailActivity.this, "请输入跟帖内容!");
                        return;
                    }
                    break;
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gentie_detail_layout);
        initTitleBar();
        initViews();
        loadSampleReplies();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.gentie_lv);
        adapter = new PostReplyAdapter(this, replies);
        listView.setAdapter(adapter);
        commentInput = (EditText) findViewById(R.id.comment_et);
        postImage = (ImageView) findViewById(R.id.post_iv);
        postImage.setOnClickListener(postClickListener);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("跟帖", this);
        titleBar.setBackButton(this);
    }

    private void loadSampleReplies() {
        UserBO user = new UserBO(1, "示例用户", "将军");
        UserBO anonUser = new UserBO(1, "匿名用户", "将军");
        PostReplyBO reply1 = new PostReplyBO("这个有点扯大了!!!", user, null, "2013-10-31 15:30", 1);
        PostReplyBO reply2 = new PostReplyBO("这个有不太现实啊", anonUser, reply1, "2013-10-31 15:30", 2);
        // Seven entries are added in all, and the first four are the same reply1 object; later
        // replies pass reply1 or reply2 as their third constructor argument.
        replies.add(reply1);
        replies.add(reply1);
        replies.add(reply1);
        replies.add(reply1);
        replies.add(reply2);
        replies.add(new PostReplyBO("吹吧你们就", anonUser, reply1, "2013-10-31 15:30", 2));
        replies.add(new PostReplyBO("太扯淡了！！！", user, reply2, "2013-10-31 15:30", 3));

        // Needed because the list was changed after the adapter was attached in initViews.
        adapter.notifyDataSetChanged();
    }

}
