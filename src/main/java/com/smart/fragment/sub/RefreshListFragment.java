/*
 * Loads pages of items into a FooterListView, with swipe-to-refresh at the top, load-more at the
 * bottom and an optional header from a subclass. startGetData, onRefresh and the footer's
 * onLoadMore set curType to 0, 1 or 2 and then call getData. getData reloads header data except on
 * load-more and sends a GET tagged with TAG. The subclass callback must pass results to
 * onResponse_ or onError_. A load-more appends its results, and any other load replaces the list.
 */
package com.smart.fragment.sub;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.smart.common.OkHttpClientManager;
import com.smart.helpers.ToastHelper;
import com.smart.jiangyou.R;
import com.smart.model.Base;
import com.smart.model.Result;
import com.smart.utils.DateUtil;
import com.smart.widget.FooterListView;
import com.smartlib.fragment.SmartFragment;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public abstract class RefreshListFragment<T extends Base> extends SmartFragment implements
        SwipeRefreshLayout.OnRefreshListener, android.widget.AdapterView.OnItemClickListener {

    /**
     * Set once per instance from DateUtil.getDateTime(). It tags every request in getData, and
     * onDetach cancels requests by the same tag.
     */
    private final String TAG = DateUtil.getDateTime();
    /**
     * 下拉刷新控件
     */
    private SwipeRefreshLayout mRefreshLayout;
    private FooterListView mListView;
    /**
     * 头部View
     */
    private View mHeaderView = null;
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
    /**
     * The query key that makeUrl uses for lmId. setLmidStr replaces it, and the change only
     * affects requests built after it.
     */
    private String LMID_STR = "lmid";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.listview_layout, null);
        }
        if (!isCreate) {
            mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.fragment_rl);
            mRefreshLayout.setOnRefreshListener(this);
            mRefreshLayout.setColorSchemeResources(R.color.pl_primary, R.color.refresh_green, R.color.refresh_red, R.color.refresh_yellow);
            mListView = (FooterListView) mRootView.findViewById(R.id.fragment_lv);
            mHeaderView = initHeadView();
            if (mHeaderView != null) {
                // The header is added before setAdapter, which older ListView versions require.
                mListView.addHeaderView(mHeaderView);
            }
            mAdapter = initAdapter();
            mListView.setAdapter(mAdapter);
            // Load-more starts enabled, and subclasses can turn it off with setIsLoadMore or
            // setLoadEnable.
            mListView.setPullLoadEnable(true);
            mListView.setOnItemClickListener(this);
            mListView.setXListViewListener(new FooterListView.IXListViewListener() {
                @Override
                public void onLoadMore() {
                    // curType 2 makes getData skip the header reload and makes onResponse_ append
                    // instead of replace.
                    curType = 2;
                    getData();
                }
            });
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
     * 设置列表是否允许加载更多
     * 
     * @param isLoadMore
     */
    protected void setIsLoadMore(boolean isLoadMore) {
        if (mListView != null) {
            mListView.setPullLoadEnable(isLoadMore);
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        if (curType == 0) {
            showProgressDialog();
        }
        if (curType != 2) {
            loadHeadData();
        }
        // Example: with lmId -1, a load-more after an item with id 42 requests initUrl()+"?id=42".
        // With lmId 7 the same call sends "?lmid=7&id=42", and other loads send only "?lmid=7". If
        // the list is empty, load-more uses the first-load URL and onResponse_ appends to the
        // empty list.
        OkHttpClientManager.getAsyn(makeUrl(curType), initResultCallBack(), TAG);
    }

    /**
     * 当获取数据失败时候需要手动调用此方法来提供已经获取失败的UI显示和return
     * 
     * @param request
     * @param e
     */
    protected void onError_(Request request, Exception e) {
        // A detached fragment takes no answer: its requests were cancelled in onDetach.
        if (getActivity() == null) {
            return;
        }
        showLoadFail();
        loadFinish();
        ToastHelper.showToastShort(R.string.netword_error);
    }

    /**
     * 当获取数据成功时候需要手动调用此方法来提供已经获取成功的UI显示和return
     * 
     * @param response
     */
    protected void onResponse_(Result<T> response) {
        // Like onError_, this ignores answers that arrive after the fragment has lost its
        // activity, before any view is touched.
        if (getActivity() == null) {
            return;
        }
        loadFinish();
        if (response != null) {
            if (response.getStatus() == 1) {
                // Only a load-more keeps the current items. A first load or a refresh drops every
                // page loaded so far and starts again from the first page.
                if (curType != 2) {
                    mListData.clear();
                }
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
        mRefreshLayout.setRefreshing(false);
        // Both the top spinner and the footer are stopped, because either one may have started the
        // load.
        mListView.stopLoadMore();
        hideProgressDialog();
    }

    /**
     * 提供加载头部的数据
     */
    protected void loadHeadData() {};

    /**
     * 初始化头部View 默认为没有
     * 
     * @return
     */
    protected View initHeadView() {
        return null;
    };

    /**
     * 通过判断LMID是否为-1来组建url
     * 
     * @param type
     * @return
     */
    private String makeUrl(int type) {
        // 因为要用到分页加载就需要注册此字段为数据的唯一标识
        // 否则就是默认使用lmid
        return lmId == -1 ? type == 2 && mListData.size() != 0 ? initUrl() + "?" + "id" + "="
                + mListData.get(mListData.size() - 1).getId() : initUrl() : type == 2
                && mListData.size() != 0 ? initUrl() + "?" + LMID_STR + "=" + lmId + "&" + "id"
                + "=" + mListData.get(mListData.size() - 1).getId() : initUrl() + "?" + LMID_STR
                + "=" + lmId;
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
        // Returns the live list, not a copy. Subclasses hand it to their adapter, so it must only
        // be changed in place.
        return mListData;
    }

    /**
     * 设置LMID默认为lmid 需要修改的话调用setLmidStr(String)方法
     * 
     * @param lmid
     */
    public void setLmid(int lmid) {
        // -1 leaves lmid out of the URL. Other values are read by makeUrl on each request.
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

    /**
     * 当需要修改LMID_STR字段的时候调用这个函数来修改默认的lmid
     * 
     * @param str
     */
    public void setLmidStr(String str) {
        this.LMID_STR = str;
    }

    /**
     * 获取SwipeRefreshLayout布局
     * 
     * @return
     */
    protected SwipeRefreshLayout getRefrshLayout() {
        return mRefreshLayout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header and the load-more footer are no items.
        if (position < mListView.getHeaderViewsCount() || position >= mListView.getHeaderViewsCount() + mListData.size()) {
            return;
        }
        // With a header, the first data row sits at list position 1, so position 3 maps to
        // mListData index 2. Without a header, positions equal indexes.
        if (mHeaderView != null) {
            listItemClick(mListData.get(position - 1));
        } else {
            listItemClick(mListData.get(position));
        }
    }

    /**
     * 当AdapterView中的item被点击时候调用(item的position从0开始)
     */
    protected void listItemClick(T item) {};

    public void setLoadEnable(boolean enable) {
        // Unlike setIsLoadMore, this has no null check, so it must only be called after
        // onCreateView has set mListView.
        mListView.setPullLoadEnable(enable);
    }

    @Override
    public void onDetach() {
        // Cancels requests sent under this fragment's TAG before the base class detaches.
        OkHttpClientManager.cancelTag(TAG);
        super.onDetach();
    }

}
