/*
 * Lists Col entries in the refreshable grid from RefreshGridViewFragment and opens
 * VodContentListActivity for the tapped entry, passing its id as "send_int". The request callback
 * only forwards to the base class's onResponse_ and onError_, which refill the grid.
 */
package com.smart.fragment.sub;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.smart.activity.VodContentListActivity;
import com.smart.adapter.VodGridViewAdapter;
import com.smart.common.OkHttpClientManager;
import com.smart.jiangyou.R;
import com.smart.model.Col;
import com.smart.model.Result;
import com.squareup.okhttp.Request;

public class ListVodColFragment extends RefreshGridViewFragment<Col> {

    @Override
    protected BaseAdapter initAdapter() {
        // The adapter gets the base class's live list, which onResponse_ clears and refills in
        // place, so the adapter shows each new result after notifyDataSetChanged.
        return new VodGridViewAdapter(getContext(), getListData(), R.layout.vod_col_gridview_item);
    }

    @Override
    protected String initUrl() {
        return "http://www.news-portal.example/do/myapi/getsublmbyid.php";
    }

    @Override
    protected void listItemClick(Col item) {
        Intent i = new Intent(getActivity(), VodContentListActivity.class);
        i.putExtra("send_int", item.getId());
        getActivity().startActivity(i);
    }

    @Override
    protected OkHttpClientManager.ResultCallback<Result<Col>> initResultCallBack() {
        return new OkHttpClientManager.ResultCallback<Result<Col>>() {
            @Override
            public void onResponse(Result<Col> response) {
                onResponse_(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                onError_(request, e);
            }
        };
    }

}
