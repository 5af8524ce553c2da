/*
 * Lists one kind of saved favourites. On each resume a background task reads the files under path
 * whose names start with type, parses them with Gson as CollectionNews<News>, and sorts them
 * newest first by collection time, then by file time; onPostExecute swaps them into the list and
 * toggles the empty text. SetInitPara must run before the fragment resumes, and the host must be a
 * CollectionActivity, whose progress dialog brackets each load. Tapping a row opens its News in
 * NewsPlayer.
 */
package com.smart.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.activity.CollectionActivity;
import com.smart.adapter.InformationAdapter;
import com.smart.jiangyou.R;
import com.smart.model.CollectionNews;
import com.smart.model.News;
import com.smart.player.NewsPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One kind of favourites: the CollectionNews files NewsPlayer saves under path, newest first.
 */
public class CollectionFragment extends Fragment implements AdapterView.OnItemClickListener {
	private String type;
	private String path;
	private ListView mListView;
	private TextView mEmptyView;
	private InformationAdapter mAdapter;
	private List<News> mListData = new ArrayList<News>();
	/**
	 * Non-null only while a load runs; set in onResume and cleared by onPostExecute or check.
	 */
	private LoadTask mTask;

	/**
	 * type is the file name prefix NewsPlayer uses ("type_news", "type_video"), path the folder.
	 */
	public void SetInitPara(String type, String path) {
		this.type = type;
		this.path = path;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is built in code: a FrameLayout stacks the list and an empty-state text that
		// shows only after a load finds nothing.
		FrameLayout layout = new FrameLayout(getActivity());
		mListView = new ListView(getActivity());
		mAdapter = new InformationAdapter(getActivity(), mListData, R.layout.information_listview_item);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		layout.addView(mListView);
		mEmptyView = new TextView(getActivity());
		mEmptyView.setText("暂无收藏");
		mEmptyView.setTextSize(16);
		mEmptyView.setTextColor(0xff999999);
		mEmptyView.setGravity(Gravity.CENTER);
		mEmptyView.setVisibility(View.GONE);
		layout.addView(mEmptyView);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume, so a favourite saved in NewsPlayer shows on return.
		((CollectionActivity) getActivity()).ShowProgressDialog();
		mTask = new LoadTask();
		mTask.execute();
	}

	/**
	 * Back on the screen: a load in progress is cancelled and the press is used up.
	 */
	public boolean check() {
		// Returns false when no load runs, so the activity can handle back as usual.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
			((CollectionActivity) getActivity()).CancleProgressDialog();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		// A cancelled AsyncTask skips onPostExecute, so results never reach a destroyed fragment.
		if (mTask != null)
			mTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), NewsPlayer.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("send_object", mListData.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private static class Item {
		News news;
		String time;
		long modified;
	}

	private class LoadTask extends AsyncTask<Void, Void, List<News>> {
		@Override
		protected List<News> doInBackground(Void... params) {
			List<Item> items = new ArrayList<Item>();
			// listFiles gives null when path is missing or not a folder, which ends in an empty
			// list.
			File[] files = new File(path).listFiles();
			if (files != null) {
				Type t = new TypeToken<CollectionNews<News>>() {}.getType();
				for (File file : files) {
					// Only regular files with the type prefix are read, e.g. with type "type_news"
					// a file named type_video_1 is skipped.
					if (!file.isFile() || !file.getName().startsWith(type))
						continue;
					try {
						CollectionNews<News> col = new Gson().fromJson(readFile(file), t);
						Item item = new Item();
						item.news = col.getT();
						// A missing time becomes "" so compareTo never meets null; such items sort
						// after every dated one.
						item.time = col.getCollection_time() == null ? "" : col.getCollection_time();
						item.modified = file.lastModified();
						items.add(item);
					} catch (Exception e) {
						// an unreadable file is left out
					}
				}
			}
			Collections.sort(items, new Comparator<Item>() {
				@Override
				public int compare(Item a, Item b) {
					// Descending string order on the time, e.g. "10" before "09"; equal times fall
					// back to the newer file first.
					int c = b.time.compareTo(a.time);
					return c != 0 ? c : Long.compare(b.modified, a.modified);
				}
			});
			List<News> list = new ArrayList<News>();
			for (Item item : items) {
				list.add(item.news);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<News> result) {
			mTask = null;
			// The list is refilled in place because the adapter was constructed with this same
			// list object.
			mListData.clear();
			mListData.addAll(result);
			mAdapter.notifyDataSetChanged();
			mEmptyView.setVisibility(mListData.isEmpty() ? View.VISIBLE : View.GONE);
			((CollectionActivity) getActivity()).CancleProgressDialog();
		}
	}

	/**
	 * Reads as UTF-8 and joins lines without separators, dropping line breaks, which JSON allows
	 * only between tokens; the reader is closed even when reading fails.
	 */
	private static String readFile(File file) throws Exception {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}
}
