/*
 * Lists news items for one category, with a swipeable header of top stories above the list. The
 * inherited refresh list gets this class's adapter, list URL and a callback forwarding to onError_
 * and onResponse_. initHeadView builds the header once, and loadHeadData fetches the top stories
 * for the same lmid. That fetch refills mListData and rebuilds one page view per entry in mListIV,
 * the list the pager adapter reads. A page tap is matched to its index in mListIV, the TopImg at
 * that index becomes a News, and listItemClick opens it in NewsPlayer just as a list row would.
 */
package com.smart.fragment.sub;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.adapter.InformationAdapter;
import com.smart.adapter.TopImgViewPagerAdapter;
import com.smart.common.OkHttpClientManager;
import com.smart.helpers.ToastHelper;
import com.smart.jiangyou.R;
import com.smart.model.News;
import com.smart.model.Result;
import com.smart.model.TopImg;
import com.smart.player.NewsPlayer;
import com.smart.utils.DeviceUtil;
import com.smart.utils.ImageUtil;
import com.squareup.okhttp.Request;

import io.vov.vitamio.radio.CircleIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListInformationFragment extends RefreshListFragment<News> implements View.OnClickListener {

    /**
     * mListIV and mListData are parallel: page view i shows and stands for TopImg i. mListIV is
     * the same list object given to mTopAdapter.
     */
    private List<View> mListIV = new ArrayList<>();
    private List<TopImg> mListData = new ArrayList<>();

    private TopImgViewPagerAdapter mTopAdapter;
    private ViewPager vp;
    private CircleIndicator ci;
    private RelativeLayout rl;

    public static ListInformationFragment createFragment(int paramLmid){
        ListInformationFragment mFragment = new ListInformationFragment();
        mFragment.setLmid(paramLmid);
        return mFragment;
    }

    @Override
    protected BaseAdapter initAdapter() {
        return new InformationAdapter(getActivity(), getListData(), R.layout.information_listview_item);
    }

    @Override
    protected String initUrl() {
        return "http://www.media-portal.example/do/myapi/xwlist.php";
    }

    @Override
    protected OkHttpClientManager.ResultCallback<Result<News>> initResultCallBack() {
        return new OkHttpClientManager.ResultCallback<Result<News>>() {

            @Override
            public void onError(Request request, Exception e) {
                onError_(request, e);
            }

            @Override
            public void onResponse(Result<News> response) {
                onResponse_(response);
            }
        };
    }

    @Override
    protected View initHeadView() {
        rl = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.top_layout, null);
        // The header is screen width by 9/16 of it; for a 1080-pixel-wide screen, 1080*9/16 = 607
        // after integer division.
        rl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, DeviceUtil.getScreenWidth(getContext())*9/16));
        ci = (CircleIndicator) rl.findViewById(R.id.top_indicator);
        ci.setRefreshLayout(getRefrshLayout());
        vp = (ViewPager) rl.findViewById(R.id.top_viewpager);
        // The adapter is created here but only set on the pager once top data arrives.
        mTopAdapter = new TopImgViewPagerAdapter(mListIV);
        return rl;
    }

    private void createView_(int paramSize){
        // The list is cleared and rebuilt in place so mTopAdapter keeps seeing the same object;
        // paramSize must not exceed mListData.size().
        mListIV.clear();
        for (int i = 0 ; i < paramSize; i++){
            View iv = LayoutInflater.from(getContext()).inflate(R.layout.homepage_large_item,null);
            ImageUtil.displayImageLarge(mListData.get(i).getPicurl(), (ImageView) iv.findViewById(R.id.homepage_large_iv));
            ((TextView)iv.findViewById(R.id.homepage_large_tv)).setText(mListData.get(i).getTitle());
            // Each page shares this fragment as its listener; onClick tells pages apart by object
            // identity.
            iv.setOnClickListener(this);
            mListIV.add(iv);
        }
    }

    private void startGetTopData(){
        OkHttpClientManager.getAsyn("http://www.media-portal.example/do/myapi/xwimg.php?id="+getLmid(),new OkHttpClientManager.ResultCallback<Result<TopImg>>() {
            @Override
            public void onError(Request request, Exception e) {
                loadError();
            }

            @Override
            public void onResponse(Result<TopImg> response) {
                // A null response marks the current pages as failed, while a non-null response
                // whose status is not 1 leaves the header untouched.
                if (response != null){
                    if (response.getStatus() == 1){
                        // Old page views are removed before the data and views are rebuilt and the
                        // adapter is set again.
                        vp.removeAllViewsInLayout();
                        mListData.clear();
                        mListData.addAll(response.getList());
                        createView_(mListData.size());
                        vp.setAdapter(mTopAdapter);
                        // The first successful load binds the indicator to the pager; later loads
                        // call createIndicators on the same pager so the dots follow the new page
                        // count.
                        if (ci.getViewPager() == null){
                            ci.setViewPager(vp);
                        }else{
                            ci.createIndicators(vp);
                        }
                        mTopAdapter.notifyDataSetChanged();
                    }
                }else{
                    loadError();
                }
            }
        });
    }

    @Override
    protected void loadHeadData() {
        startGetTopData();
    }

    private void  loadError(){
        // Only pages already built get the failure image; before the first successful load mListIV
        // is empty and nothing changes.
        for (View view : mListIV){
            ((ImageView)view.findViewById(R.id.homepage_large_iv)).setImageResource(R.drawable.default_load_image_fail_large);
        }
    }

    @Override
    public void onClick(View v) {
        // Compares by reference, so v must be one of the views in mListIV; the matching index
        // selects the same entry in mListData.
        for (int i = 0 ; i < mListIV.size(); i ++){
            if (mListIV.get(i)==v)
                listItemClick(createNews(mListData.get(i)));
        }
    }

    private News createNews(TopImg paramTop){
        News mNews ;
        if (paramTop == null){
            mNews = null;
        }else {
            mNews = new News();
            mNews.setId(paramTop.getId());
            mNews.setDescription(paramTop.getDescription());
            mNews.setPosttime(paramTop.getPosttime());
            mNews.setTitle(paramTop.getTitle());
            mNews.setVodid(paramTop.getVodid());
            // The single picture value is wrapped with Arrays.asList, which gives a fixed-size
            // list, to fit the list-typed picurl on News.
            mNews.setPicurl(Arrays.asList(paramTop.getPicurl()));
            mNews.setIfvote(paramTop.getIfvote());
        }
        return mNews;
    }

    @Override
    protected void listItemClick(News item) {
        // An id of -1 means no content: a toast is shown instead of opening the player.
        if (item.getId() != -1) {
            Intent intent = new Intent(getActivity(), NewsPlayer.class);
            Bundle bundle = new Bundle();
            // The News travels as a Serializable extra under "send_object".
            bundle.putSerializable("send_object", item);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            ToastHelper.showToastShort("内容不存在");
        }
    }
}
