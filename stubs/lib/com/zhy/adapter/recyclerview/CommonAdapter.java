// Stand-in for the RecyclerView adapter library com.zhy base-rvadapter (not served): the
// adapter whose rows all share one layout.
package com.zhy.adapter.recyclerview;

import android.content.Context;

import java.util.List;

public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
    private final int mLayoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        mLayoutId = layoutId;
    }

    @Override
    protected int layoutId(int viewType) {
        return mLayoutId;
    }
}
