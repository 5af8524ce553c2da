/*
 * Lists radio channels on the shared refresh list, supplying an adapter, the list URL and a
 * callback that forwards results to onError_ and onResponse_. Tapping a row opens RadioPlayer with
 * the chosen Live.
 */
package com.smart.fragment.sub;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.smart.adapter.RadioListViewAdapter;
import com.smart.common.OkHttpClientManager;
import com.smart.jiangyou.R;
import com.smart.model.Live;
import com.smart.model.Result;
import com.smart.player.RadioPlayer;
import com.squareup.okhttp.Request;

public class ListRadioFragment extends RefreshListFragment<Live> {

    @Override
    protected BaseAdapter initAdapter() {
        return new RadioListViewAdapter(getContext(), getListData(), R.layout.homepage_samll_item);
    }

    @Override
    protected String initUrl() {
        return "http://www.media-portal.example/do/myapi/radiolist.php";
    }

    @Override
    protected OkHttpClientManager.ResultCallback<Result<Live>> initResultCallBack() {
        // setLoadEnable(false) runs as part of building the callback, so it is applied whenever
        // initResultCallBack is called.
        setLoadEnable(false);
        return new OkHttpClientManager.ResultCallback<Result<Live>>() {
            @Override
            public void onError(Request request, Exception e) {
                onError_(request, e);
            }

            @Override
            public void onResponse(Result<Live> response) {
                onResponse_(response);
            }
        };
    }

    @Override
    protected void listItemClick(Live item) {
        Intent intent = new Intent(getActivity(), RadioPlayer.class);
        Bundle bundle = new Bundle();
        // The Live goes as a Serializable extra under "send_object", the same key the news list
        // uses for NewsPlayer.
        bundle.putSerializable("send_object", item);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
