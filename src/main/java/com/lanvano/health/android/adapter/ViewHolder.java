/*
 * Caches the child views of one inflated row. get either inflates a new row and tags it with its
 * holder, or returns the holder already tagged on a recycled row. getView looks each id up in the
 * row once and then serves it from the SparseArray.
 */
package com.lanvano.health.android.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of one list row, kept as the row's tag and looked up once per id. */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false: the ListView adds the row itself, while passing parent still
        // applies the row's layout params.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // A recycled row must come from this class, because its tag is cast back to ViewHolder.
        // layoutId is not checked again.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public void setTextView(int viewId, String text) {
        this.<TextView>getView(viewId).setText(text);
    }

    public void setTextView(int viewId, int stringRes) {
        this.<TextView>getView(viewId).setText(stringRes);
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }
}
