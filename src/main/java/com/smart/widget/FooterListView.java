/*
 * ListView with a "load more" footer. Loading starts on a tap on the footer, or when scrolling
 * stops with the last position visible. mEnablePullLoad gates loading, and mPullLoading blocks
 * another request until stopLoadMore. The listener's onLoadMore is the only outward call, and the
 * caller has to call stopLoadMore when its load ends, or the footer stays in its loading state.
 */
package com.smart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.jiangyou.R;

/**
 * 带"加载更多"底部的ListView: 点击底部或滑动到最后一项时开始加载
 */
public class FooterListView extends ListView implements AbsListView.OnScrollListener {

	private View mFooterContent;
	private View mProgressBar;
	private TextView mHintView;
	private IXListViewListener mListener;
	private boolean mEnablePullLoad;
	/**
	 * Set by startLoadMore and cleared by stopLoadMore or by disabling. While it is set, further
	 * taps and scroll stops are ignored.
	 */
	private boolean mPullLoading;

	public FooterListView(Context context) {
		super(context);
		init(context);
	}

	public FooterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View footer = LayoutInflater.from(context).inflate(R.layout.widget_footer_listview, this, false);
		mFooterContent = footer.findViewById(R.id.widget_footer_content);
		mProgressBar = footer.findViewById(R.id.widget_footer_progressbar);
		mHintView = (TextView) footer.findViewById(R.id.widget_footer_hint);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Hidden until setPullLoadEnable(true). The footer view stays attached, and only its
		// content is gone.
		mFooterContent.setVisibility(View.GONE);
		// 底部不作为列表项参与点击,列表项的position不受影响
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	/**
	 * 设置是否允许加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			// Disabling clears a running load so that resetFooter below restores the idle hint.
			mPullLoading = false;
		}
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		resetFooter();
	}

	/**
	 * 加载结束,恢复底部
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		resetFooter();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	private void resetFooter() {
		// While a load is still running, for example when setPullLoadEnable(true) is called
		// mid-load, the progress state is left alone.
		if (!mPullLoading) {
			mProgressBar.setVisibility(View.GONE);
			mHintView.setText("加载更多");
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mProgressBar.setVisibility(View.VISIBLE);
		mHintView.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so count - 1 is the footer's position, and loading starts
		// once the footer is in view.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface IXListViewListener {
		void onLoadMore();
	}
}
