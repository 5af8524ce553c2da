/*
 * Shows a pull-to-refresh, load-more list of BaoLiao items through the base list fragment, inside
 * a layout that adds a floating button. onCreateView inflates this layout first, so the base class
 * reuses that root view instead of its own default list layout. The floating button opens
 * BaoLiaoActivity and passes the current lmid, and network results go straight back to the base
 * class handlers.
 */
package com.smart.fragment.sub;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.smart.activity.BaoLiaoActivity;
import com.smart.adapter.TalkAboutListViewAdapter;
import com.smart.common.OkHttpClientManager;
import com.smart.jiangyou.R;
import com.smart.model.BaoLiao;
import com.smart.model.Result;
import com.smart.widget.ButtonFloat;
import com.squareup.okhttp.Request;

public class ListTalkaboutFragment extends RefreshListFragment<BaoLiao> {

    private ButtonFloat mButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (mRootView == null) {
            // Because mRootView is set here, super.onCreateView skips its own inflate and looks up
            // fragment_rl and fragment_lv in this layout, so this layout must contain both ids.
            mRootView = inflater.inflate(R.layout.fragment_talkabout_layout, null);
            mButton = (ButtonFloat) mRootView.findViewById(R.id.handle_button);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startToBaoLiao();
                }
            });
            mButton.setDrawableIcon(getResources().getDrawable(R.drawable.baoliao_btn_bg));

        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected BaseAdapter initAdapter() {
        return new TalkAboutListViewAdapter(getActivity(), getListData(),
                R.layout.talkabout_listview_item);
    }

    @Override
    protected String initUrl() {
        return "http://www.news-portal.example/do/myapi/baoliao.php";
    }

    @Override
    protected OkHttpClientManager.ResultCallback<Result<BaoLiao>> initResultCallBack() {
        // Passes both outcomes to the base handlers, which check that the fragment is still
        // attached before they touch any view.
        return new OkHttpClientManager.ResultCallback<Result<BaoLiao>>() {

            @Override
            public void onResponse(Result<BaoLiao> response) {
                onResponse_(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                onError_(request, e);
            }
        };
    }

    private void startToBaoLiao() {
        Intent i = new Intent(getActivity(), BaoLiaoActivity.class);
        // getLmid() returns -1 when setLmid was never called.
        i.putExtra("send_int", getLmid());
        startActivity(i);
    }

}
