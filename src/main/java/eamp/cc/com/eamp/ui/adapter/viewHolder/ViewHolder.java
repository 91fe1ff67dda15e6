/*
 * Application-level holder that adds nothing to BaseViewHolder. createViewHolder inflates the row
 * layout against the parent without attaching it, because RecyclerView adds the row itself.
 */
package eamp.cc.com.eamp.ui.adapter.viewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import core.eamp.cc.base.ui.adapter.BaseViewHolder;

/**
 * 应用模块的通用ViewHolder，即 BaseViewHolder
 */
public class ViewHolder extends BaseViewHolder {

    public ViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
    }
}
