/*
 * Row holder for list adapters. A new holder inflates the row and stores itself as the row's tag,
 * so a recycled row hands its holder back. Child views found by id are cached in a SparseArray, so
 * findViewById runs once per id per row. The setters return the holder so calls can be chained.
 */
package com.smartlib.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a row's view and the child views already looked up in it.
 */
public class SmartViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private View mConvertView;

	private SmartViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * The holder of convertView, or a new row when there is none to reuse.
	 */
	public static SmartViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new SmartViewHolder(context, parent, layoutId);
		}
		// Every convertView passed here has to be a row made by this class; a view with another
		// tag fails the cast.
		return (SmartViewHolder) convertView.getTag();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		// An id that is not found caches null, and null reads as a miss, so it is looked up again
		// on the next call.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast to the caller's type is not checked here; a wrong type throws
		// ClassCastException where the result is assigned.
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public SmartViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public SmartViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}
}
