/*
 * Shows the comment list for one item and lets a logged-in user post a new comment to it. The
 * inherited refresh list gets this class's adapter, list URL and a callback that forwards to
 * onError_ and onResponse_. onClick checks login, content length and the isSendCommenting flag
 * before calling sendComment. A successful post clears the input, hides the keyboard and calls
 * onRefresh so the new comment is loaded. onAfter clears the flag so the next send is allowed.
 */
package com.smart.fragment.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.smart.adapter.CommentListAdapter;
import com.smart.common.OkHttpClientManager;
import com.smart.common.SmartApplication;
import com.smart.helpers.ToastHelper;
import com.smart.jiangyou.R;
import com.smart.model.Comment;
import com.smart.model.Result;
import com.smart.model.UploadResult;
import com.smart.user.UserLoginActivity;
import com.smart.utils.StringUtil;
import com.squareup.okhttp.Request;

public class ListCommentFragment extends RefreshListFragment<Comment> implements View.OnClickListener{

    /**
     * Class.toString yields "class " followed by the full class name, so the tag carries that
     * prefix.
     */
    public static final String TAG = ListCommentFragment.class.toString();

    private EditText commentContent;

    /**
     * The given id is stored with setLmid and later sent as the "id" post parameter; setLmidStr is
     * given the key "aid" alongside it.
     */
    public static ListCommentFragment createFragment(int paramAid){
        ListCommentFragment mFragment = new ListCommentFragment();
        mFragment.setLmid(paramAid);
        mFragment.setLmidStr("aid");
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and listener wiring run only the first time, so a recreated view reuses the
        // same root, input box and send listener. This happens before super.onCreateView, so that
        // call runs with mRootView already set.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_comment_layout,null);
            commentContent = (EditText)mRootView.findViewById(R.id.comment_edittext);

            mRootView.findViewById(R.id.comment_send).setOnClickListener(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void onClick(View v) {
        // A null current user sends the tap to the login screen instead, with a toast, and nothing
        // is posted.
        if (SmartApplication.getInstance().getCurrentUser() != null){
            String mContent = commentContent.getText().toString();
            // length() >= 2 already excludes empty text, and it counts characters, so two CJK
            // characters or two spaces pass while "a" does not.
            if (!TextUtils.isEmpty(mContent) && mContent.length() >= 2 && !isSendCommenting){
                // The flag is set before the request starts, so a second tap while the post is
                // pending gets the sending toast instead of a duplicate post.
                isSendCommenting = true;
                sendComment(mContent);
            }else{
                // The in-flight toast wins over the too-short toast even when the text is also too
                // short.
                if (isSendCommenting){
                    ToastHelper.showToastShort(R.string.comment_is_sending);
                } else {
                    ToastHelper.showToastShort("评论字数不能小于两个字");
                }
            }
        } else {
            ToastHelper.showToastShort(R.string.comment_need_login);
            Intent intent = new Intent(getContext(),UserLoginActivity.class);
            getContext().startActivity(intent);
        }
    }

    @Override
    protected BaseAdapter initAdapter() {
        // The adapter is built over the list from getListData, so refreshes that change that list
        // show up after the adapter is notified.
        return new CommentListAdapter(getContext(),getListData(),R.layout.comment_list_item);
    }

    @Override
    protected String initUrl() {
        return "http://www.media-portal.example/do/myapi/conmmentlist.php";
    }

    @Override
    protected OkHttpClientManager.ResultCallback<Result<Comment>> initResultCallBack() {
        return new OkHttpClientManager.ResultCallback<Result<Comment>>() {
            @Override
            public void onError(Request request, Exception e) {
                onError_(request,e);
            }

            @Override
            public void onResponse(Result<Comment> response) {
                onResponse_(response);
            }
        };
    }

    /**
     * Shared between onClick, which sets it, and the post callback's onAfter, which clears it.
     */
    private boolean isSendCommenting = false;

    /**
     * Posts uid, item id and text, tagged with this fragment, so cancelTag in onDestroy drops only
     * this instance's pending post.
     */
    private void sendComment(String paramContent){
        // getCurrentUser is not null-checked here; onClick only calls sendComment after confirming
        // a user is logged in.
        OkHttpClientManager.Param[] mParams = new OkHttpClientManager.Param[]{
                new OkHttpClientManager.Param("uid",SmartApplication.getInstance().getCurrentUser().getId()+""),
                new OkHttpClientManager.Param("id",getLmid()+""),
                new OkHttpClientManager.Param("content",paramContent),
        };
        OkHttpClientManager.postAsyn("http://www.media-portal.example/do/myapi/conmment.php", mParams, new OkHttpClientManager.ResultCallback<UploadResult>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastHelper.showToastShort(R.string.comment_exception);
            }

            @Override
            public void onResponse(UploadResult response) {
                // Three outcomes: an OK result refreshes the list, a failed result with an error
                // message shows that message, and anything else, including a null response, shows
                // the generic error string.
                if (response != null && response.isOK()) {
                    ToastHelper.showToastShort(R.string.comment_ok);
                    commentContent.setText("");
                    // Hides the soft keyboard using the decor view's window token, with no extra
                    // flags.
                    InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(getActivity().getWindow().peekDecorView().getWindowToken(), 0);
                    onRefresh();
                } else if (response != null && !StringUtil.isEmpty(response.getErrMessage())) {
                    ToastHelper.showToastLong(response.getErrMessage());
                } else {
                    ToastHelper.showToastLong(R.string.comment_error);
                }
            }

            @Override
            public void onAfter() {
                // The in-flight flag is cleared here so that a later tap can send again.
                isSendCommenting = false;
                super.onAfter();
            }
        },this);
    }


    @Override
    public void onDestroy() {
        // This fragment's pending post is cancelled before teardown.
        OkHttpClientManager.cancelTag(this);
        super.onDestroy();
    }
}
