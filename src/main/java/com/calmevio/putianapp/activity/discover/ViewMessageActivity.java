/*
 * Lists new comment messages for the signed-in user. onCreate binds a CommentAdapter to the
 * messages list and sends one parameterless POST. On a resultId of 1 the parsed comments are
 * appended and the adapter notified; on -10 the server message is shown, Login opened and this
 * screen closed.
 */
package com.calmevio.putianapp.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.model.CommentBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewMessageActivity extends BaseCommonActivity {

    private TitleBar titleBar;

    private CommentAdapter messageAdapter;

    /**
     * The same list object is given to the adapter and is only appended to, never reassigned.
     */
    private List<CommentBO> messages = new ArrayList<>();
    private ListView messageListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_message);
        initTitleBar();
        messageListView = (ListView) findViewById(R.id.msg_list);
        messageAdapter = new CommentAdapter(ViewMessageActivity.this, messages);
        messageListView.setAdapter(messageAdapter);
        loadMessages();
    }

    private void loadMessages() {
        // An empty parameter map is sent, so the endpoint alone selects what is returned.
        ApiClient.postAsyncWithParams(new HashMap<String, Object>(), ServiceInterface.getNewMessageList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
                if (resultBO != null && resultBO.getResultId()==1) {
                    List<CommentBO> serverMessages = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<CommentBO>>() {
                    }.getType());

                    // A null or empty result leaves the list and adapter untouched.
                    if (serverMessages != null && serverMessages.size() > 0) {
                        messages.addAll(serverMessages);
                        messageAdapter.notifyDataSetChanged();
                    }
                }else if(resultBO != null && resultBO.getResultId() == -10){
                    UiUtils.showMessage(ViewMessageActivity.this, resultBO.getResultMsg());
                    UiUtils.startIntent(ViewMessageActivity.this, new Intent(ViewMessageActivity.this, Login.class));
                    UiUtils.closeActivity(ViewMessageActivity.this);
                }
            }
        });
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("", this);
        titleBar.setBackButton(this);
    }

    /**
     * Adds 15 sample comments by the current user with text i*100 and times spaced 100 s apart;
     * for example, i=3 gives "300" at now+300 s.
     */
    private void addTestMessages() {
        for (int i = 0; i < 15; ++i) {
            CommentBO comment = new CommentBO();
            comment.setComment("" + i * 100);
            comment.setCommentByWho(App.currentUser);
            comment.setCommentTime(System.currentTimeMillis() / 1000 + i * 100);
            messages.add(comment);
        }
        messageAdapter.notifyDataSetChanged();
    }
}
