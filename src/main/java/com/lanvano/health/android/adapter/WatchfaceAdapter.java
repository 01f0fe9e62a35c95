/*
 * Fills a grid with watch face entries, and each cell shows the entry's icon resource plus a check
 * box set from its isSelected flag. The list is kept by reference, so changing isSelected on an
 * entry and then refreshing redraws the checks.
 */
package com.lanvano.health.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lanvano.health.android.entity.WatchfaceBean;
import com.lanvofen.sector.s03.R;

import java.util.List;

public class WatchfaceAdapter extends BaseAdapter {
	private List<WatchfaceBean> mList;
	private Context context;
	private LayoutInflater Inflater;

	public WatchfaceAdapter(Context context, List<WatchfaceBean> list) {
		this.context = context;
		this.mList = list;
		Inflater=LayoutInflater.from(this.context);
	}

	public int getCount() {
		return mList.size();
	}

	public WatchfaceBean getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is discarded. The check box only
		// reflects isSelected and does not write back to it here.
		convertView = Inflater.inflate(R.layout.item_gridview, null);
		WatchfaceBean  watchfaceBean= getItem(position);
		ImageView iv=convertView.findViewById(R.id.iv);
		CheckBox cb=convertView.findViewById(R.id.cb);

		iv.setImageResource(watchfaceBean.iconId);
		cb.setChecked(watchfaceBean.isSelected);
		return convertView;
	}
}
