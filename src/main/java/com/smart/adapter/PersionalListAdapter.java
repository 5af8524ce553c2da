/*
 * Shows profile fields. Each row's label is the string item, and its value comes from the current
 * user, chosen by the label's index in the list.
 */
package com.smart.adapter;

import android.content.Context;

import com.smart.common.SmartApplication;
import com.smart.jiangyou.R;
import com.smart.model.User;
import com.smart.utils.StringUtil;
import com.smartlib.adapter.SmartBaseAdapter;
import com.smartlib.adapter.SmartViewHolder;

import java.util.List;

public class PersionalListAdapter extends SmartBaseAdapter<String> {

	private List<String> mDatas;
	
	public PersionalListAdapter(Context context, List<String> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.mDatas = mDatas;
	}

	@Override
	public void convert(SmartViewHolder helper, String item) {
		// Linear search for the first equal label, so duplicate labels share the first index, and
		// a label not found gives -1, which falls to default and leaves an empty value.
		int position = getPosition(item);
		helper.setText(R.id.persional_list_name, item);
		User user = SmartApplication.getInstance().getCurrentUser();
		// With no logged-in user only the label is set, so the value view keeps whatever text it
		// already had.
		if (user != null) {
			String value = "";
			switch (position) {
			case 0:
				value = StringUtil.hidePhoneNumber(user.getName());
				break;
			case 1:
				value = StringUtil.isEmpty(user.getTruename())?"无":user.getTruename();
				break;
			case 2:
				// Sex 1 shows 男; any other value shows 女.
				value = user.getSex() == 1?"男":"女";
				break;
			case 3:
				value = "****";
				break;
			case 4:
				value = user.getEmail();
				break;
			case 5:
				value = "";
				break;
			default:
				break;
			}
			// Tagged by index, e.g. "value4" for the email row.
			helper.getView(R.id.persional_list_value).setTag("value"+position);
			helper.setText(R.id.persional_list_value, value);
		}
	}
	
	
	private int getPosition(String text)
	{
		for(int i = 0; i < mDatas.size(); i++)
		{
			if(text.equals(mDatas.get(i)))
			{
				return i;
			}
		}
		
		return -1;
	}

}
