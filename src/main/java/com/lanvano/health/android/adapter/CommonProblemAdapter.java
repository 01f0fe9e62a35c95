/*
 * Supplies rows for a list widget from a list of CommonProblemBean entries, and each row shows the
 * entry's problemtypename in a single text view. The list is kept by reference, so changes made by
 * the caller appear once the list view is refreshed, and a row's position serves as its item id.
 */
package com.lanvano.health.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvano.health.android.entity.CommonProblemBean;
import com.lanvofen.sector.s03.R;

import java.util.List;

public class CommonProblemAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<CommonProblemBean> mList;


	public CommonProblemAdapter(Context context, List<CommonProblemBean> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CommonProblemBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position,View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView, so rows are never recycled.
		// Because the parent passed is null, the root layout params of the row layout are not
		// applied.
		View view = mInflater.inflate(R.layout.item_common_problem, null);
		final CommonProblemBean c=getItem(position);
		TextView mTextView = view.findViewById(R.id.value_tv);
		mTextView.setText(c.problemtypename);
		return view;
	}

}
