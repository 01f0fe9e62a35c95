/*
 * Shows a grid of picked images for a post, with each cell sized as a square about a quarter of
 * the screen width. An entry whose localPath equals FLAG_CAMERA is drawn as an add-picture tile
 * with no delete button. Deleting an image removes its temporary file and its entry from the
 * shared list, and puts the add tile back when needed.
 */
package com.lanvano.health.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lanvano.health.android.entity.DynamicImageBean;
import com.lanvano.health.android.utils.DensityUtil;
import com.lanvofen.commcenter.utils.downloadutil.PathUtil;
import com.lanvofen.sector.s03.R;

import java.util.List;

public class PlazaDynamicImageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<DynamicImageBean> mList;
	RelativeLayout.LayoutParams params;
	public static final String FLAG_CAMERA = "-2";


	public PlazaDynamicImageAdapter(Context context, List<DynamicImageBean> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
		int screenWidth=DensityUtil.getScreenWidth(mContext);
		int space =4; //屏幕边距为5，item内间距为5*（N-1）
		// For example, on a 1080 px screen where 5 dp is 15 px, the side is (1080 - 15*4) / 4 =
		// 255 px.
		int size=(screenWidth-DensityUtil.dip2px(mContext,5)*space)/4;
		params = new RelativeLayout.LayoutParams(size,size);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public DynamicImageBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position,View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.item_dynamic_image, null);
		final DynamicImageBean item=getItem(position);
		ImageView imageView =view.findViewById(R.id.imageview);
		ImageView del_iv=view.findViewById(R.id.del_iv);
		imageView.setLayoutParams(params);
		if (FLAG_CAMERA.equals(item.localPath)) {//拍照的标志
			del_iv.setVisibility(View.GONE);
			imageView.setBackgroundResource(R.mipmap.bg_add_pic);
		}else {
			Glide.with(mContext).load(item.localPath)
					.into(imageView);
			del_iv.setVisibility(View.VISIBLE);
		}
		del_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the list holds three or more entries and the last one is not the add tile,
				// an add tile is appended before the removal. For example, deleting one of three
				// images leaves two images plus the add tile.
				if(mList.size() >= 3){
					if(!FLAG_CAMERA.equals(mList.get(mList.size() - 1).localPath)){
						mList.add(getCamera());
					}
				}
				// The temporary file is deleted first, and the entry is then removed by object,
				// not by position.
				PathUtil.deleteFile(item.localTmpPath);
				mList.remove(item);
				notifyDataSetChanged();
			}
		});
		return view;
	}
	private DynamicImageBean getCamera() {
		DynamicImageBean dynamicImageBean=new DynamicImageBean();
		dynamicImageBean.localPath=FLAG_CAMERA;
		return dynamicImageBean;
	}

}
