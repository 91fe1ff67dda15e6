/*
 * Base RecyclerView adapter for a list with one row layout. Every row is inflated from mLayoutId
 * through BaseViewHolder, click and long-click handlers are attached once per created holder, and
 * binding each element is left to the subclass's convert. The list is held as passed in, and
 * setList swaps it and redraws all rows.
 */
package core.eamp.cc.base.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：一种条目布局，子类在 convert 中绑定数据
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    protected Context mContext;
    /**
     * Never null: the constructor and setList replace null with an empty list, so getItemCount
     * returns 0 rather than failing.
     */
    protected List<T> mDatas;
    protected int mLayoutId;
    protected OnItemClickListener mOnItemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas == null ? new ArrayList<T>() : datas;
        mLayoutId = layoutId;
    }

    public abstract void convert(BaseViewHolder holder, T t);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = BaseViewHolder.createViewHolder(mContext, parent, mLayoutId);
        // Listeners are set here, once per holder, not in onBindViewHolder, so a recycled holder
        // keeps them; the position is therefore read at click time.
        setListener(parent, holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setList(List<T> datas) {
        mDatas = datas == null ? new ArrayList<T>() : datas;
        // Redraws every row; later changes made directly to the passed list show only after
        // another notify.
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * 条目的点击与长按，位置在点击时读取
     */
    protected void setListener(ViewGroup parent, final BaseViewHolder holder) {
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // getAdapterPosition reflects inserts and removes since binding; it is
                    // RecyclerView.NO_POSITION (-1) while the item is being removed, and that
                    // value is passed on as is.
                    mOnItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
                }
            }
        });
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false when no listener is set leaves the long press unconsumed, so the
                // click handler still runs when the finger lifts.
                return mOnItemClickListener != null
                        && mOnItemClickListener.onItemLongClick(v, holder, holder.getAdapterPosition());
            }
        });
    }
}
