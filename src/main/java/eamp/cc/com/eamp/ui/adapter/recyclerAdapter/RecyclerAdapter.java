/*
 * Narrows the base recycler adapter to the app's ViewHolder type. onCreateViewHolder always builds
 * a ViewHolder, and the final bridge overrides cast the base holder back to it. Subclasses
 * therefore implement convert, and onBindViewHolder if needed, with ViewHolder parameters only.
 */
package eamp.cc.com.eamp.ui.adapter.recyclerAdapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import core.eamp.cc.base.ui.adapter.BaseRecyclerAdapter;
import core.eamp.cc.base.ui.adapter.BaseViewHolder;
import eamp.cc.com.eamp.ui.adapter.viewHolder.ViewHolder;

/**
 * 应用模块的通用列表适配器，即以 ViewHolder 绑定的 BaseRecyclerAdapter
 */
public abstract class RecyclerAdapter<T> extends BaseRecyclerAdapter<T> {

    public RecyclerAdapter(Context context, List<T> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public abstract void convert(ViewHolder holder, T t);

    @Override
    public final void convert(BaseViewHolder holder, T t) {
        // The cast holds because every holder this adapter hands out comes from onCreateViewHolder
        // below.
        convert((ViewHolder) holder, t);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = ViewHolder.createViewHolder(mContext, parent, mLayoutId);
        setListener(parent, holder);
        return holder;
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        onBindViewHolder((ViewHolder) holder, position);
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        // The super call runs the base implementation directly, so it does not loop back through
        // the final bridge above.
        super.onBindViewHolder(holder, position);
    }
}
