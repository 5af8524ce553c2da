/*
 * Binds each Comment to a list row through SmartBaseAdapter's convert hook: content, post time and
 * a masked username.
 */
package com.smart.adapter;

import android.content.Context;

import com.smart.jiangyou.R;
import com.smart.model.Comment;
import com.smart.utils.DateUtil;
import com.smart.utils.StringUtil;
import com.smartlib.adapter.SmartBaseAdapter;
import com.smartlib.adapter.SmartViewHolder;

import java.util.List;

public class CommentListAdapter extends SmartBaseAdapter<Comment> {

	public CommentListAdapter(Context context, List<Comment> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(SmartViewHolder helper, Comment item) {
		helper.setText(R.id.comment_list_item_content, item.getContent());
		// posttime is multiplied by 1000 before formatting, so it is read as seconds (1 becomes
		// 1000 ms); a zero time shows the "time unknown" label instead.
		helper.setText(R.id.comment_list_item_time,
				item.getPosttime() == 0 ? "时间未知" : DateUtil
						.getDate(item.getPosttime() * 1000));
		helper.setText(R.id.comment_list_item_username,
				StringUtil.hidePhoneNumber(item.getUsername()));
	}

}
