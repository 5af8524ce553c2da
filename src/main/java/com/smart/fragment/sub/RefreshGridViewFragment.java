/*
 * Loads one list of items from a URL into a GridView with swipe-to-refresh, without paging.
 * startGetData and onRefresh set curType and call getData, which shows a progress dialog only on
 * the first load and sends an asynchronous GET. The subclass callback must pass results to
 * onResponse_ or onError_, which stop both loading indicators and replace the whole list.
 * Subclasses supply the URL, the adapter and the callback, and may set lmid to add a query
 * parameter.
 */
package com.smart.fragment.sub;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.smart.common.OkHttpClientManager;
import com.smart.helpers.ToastHelper;
import com.smart.jiangyou.R;
import com.smart.model.Base;
import com.smart.model.Result;
import com.smartlib.fragment.SmartFragment;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public abstract class RefreshGridViewFragment<T extends Base> extends SmartFragment implements
        SwipeRefreshLayout.OnRefreshListener, android.widget.AdapterView.OnItemClickListener {

    /**
     * 下拉刷新控件
     */
    private SwipeRefreshLayout mRefreshLayout;
    private GridView mGridView;
    /**
     * 适配器
     */
    private BaseAdapter mAdapter;
    /**
     * 数据List
     */
    private List<T> mListData = new ArrayList<T>();
    /**
     * 栏目ID
     */
    private int lmId = -1;
    /**
     * 当前获取数据的状态
     * -1:表示没有获取数据
     * 0:表示获取的数据是首次获取
     * 1:表示获取的数据是刷新获取的
     * 2:表示获取的数据是加载更多获取的
     */
    private int curType = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.gridview_layout, null);
            mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.gv_fragment_rl);
            mRefreshLayout.setOnRefreshListener(this);
            mRefreshLayout.setColorSchemeResources(R.color.pl_primary, R.color.refresh_green, R.color.refresh_red, R.color.refresh_yellow);
            mGridView = (GridView) mRootView.findViewById(R.id.fragment_gv);
            // initAdapter runs once per root view and subclasses give it getListData(), so
            // mListData must only be changed in place and never reassigned, or the adapter would
            // keep showing the old list.
            mAdapter = initAdapter();
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void startGetData() {
        curType = 0;
        getData();
    }

    @Override
    public void onRefresh() {
        curType = 1;
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        if (curType == 0) {
            // A refresh already shows the swipe spinner, so the dialog appears only when curType
            // is 0.
            showProgressDialog();
        }
        OkHttpClientManager.getAsyn(makeUrl(), initResultCallBack(), initUrl());
    }

    /**
     * 当获取数据失败时候需要手动调用此方法来提供已经获取失败的UI显示和return
     * 
     * @param request
     * @param e
     */
    public void onError_(Request request, Exception e) {
        showLoadFail();
        loadFinish();
        // GET 请求没有 body，需判空
        ToastHelper.showToastShort("数据获取失败:"
                + (request != null && request.body() != null ? request.body().toString() : ""));
    }

    /**
     * 当获取数据成功时候需要手动调用此方法来提供已经获取成功的UI显示和return
     * 
     * @param response
     */
    public void onResponse_(Result<T> response) {
        loadFinish();
        // A status other than 1 leaves the previous items on screen and only shows a toast, while
        // a null response also shows the load-fail view.
        if (response != null) {
            if (response.getStatus() == 1) {
                // Each successful response replaces the whole list, because this grid never loads
                // further pages.
                mListData.clear();
                mListData.addAll(response.getList());
                mAdapter.notifyDataSetChanged();
            } else {
                ToastHelper.showToastShort(R.string.data_no);
            }
        } else {
            ToastHelper.showToastShort(R.string.data_error);
            showLoadFail();
        }
    }

    /**
     * 加载完成后调用关闭刷新和进度条的方法
     */
    private void loadFinish() {
        // Runs on both success and failure, so neither the spinner nor the dialog stays up,
        // whichever one started the load.
        mRefreshLayout.setRefreshing(false);
        hideProgressDialog();
    }

    /**
     * 通过判断LMID是否为-1来组建url
     * 
     * @return
     */
    private String makeUrl() {
        // For example, if initUrl() returns ".../getsublmbyid.php" and lmId is 12, the request
        // goes to ".../getsublmbyid.php?lmid=12". With lmId -1 the bare URL is used.
        return lmId != -1 ? initUrl() + "?" + "lmid" + "=" + lmId : initUrl();
    }

    /**
     * 初始化地址
     * 
     * @return
     */
    protected abstract String initUrl();

    /**
     * 返回一个Adapater
     * 
     * @return
     */
    protected abstract BaseAdapter initAdapter();

    /**
     * 获取请求结果集的CallBack实例
     * 
     * @return
     */
    protected abstract OkHttpClientManager.ResultCallback<Result<T>> initResultCallBack();

    /**
     * 获取存储数据的List
     * 
     * @return
     */
    public List<T> getListData() {
        return mListData;
    }

    /**
     * 设置LMID
     * 
     * @param lmid
     */
    public void setLmid(int lmid) {
        this.lmId = lmid;
    }

    /**
     * 获取LMID
     * 
     * @return
     * @see #setLmid(int)
     */
    public int getLmid() {
        return this.lmId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid has no header, so the clicked position is used directly as the index into
        // mListData.
        listItemClick(mListData.get(position));
    }

    /**
     * 当AdapterView中的item被点击时候调用(item的position从0开始)
     */
    protected void listItemClick(T item) {};

}
