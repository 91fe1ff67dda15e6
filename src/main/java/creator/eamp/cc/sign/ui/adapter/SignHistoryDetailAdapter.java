/*
 * Binds sign-in records, each a string-keyed map, into RecyclerView rows. Each row shows the time,
 * a status colour, an optional message, a title and address that depend on the sign-in type, the
 * reason, and a horizontal strip of pictures. Tapping the type icon of a location record opens a
 * position screen, and tapping a picture opens an image viewer. A tap on the whole row goes
 * through setListener to the optional OnItemClickListener. setDataList only swaps the backing
 * list, so the caller must notify the adapter afterwards.
 */
package creator.eamp.cc.sign.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import core.eamp.cc.base.ui.adapter.BaseRecyclerAdapter;
import core.eamp.cc.base.ui.adapter.BaseViewHolder;
import core.eamp.cc.base.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.base.utils.DateUtil;
import core.eamp.cc.base.utils.GlideUtil;
import core.eamp.cc.base.utils.StrUtils;

import creator.eamp.cc.sign.R;
import creator.eamp.cc.sign.ui.activity.SignInImageShowActivity;
import creator.eamp.cc.sign.ui.activity.SignInShowPositionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 签到历史详情
 */
public class SignHistoryDetailAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private LayoutInflater inflater;
    private Context mContext;
    protected int mItemLayoutId;
    /**
     * Starts empty so getItemCount is 0 before any data arrives. If setDataList passes null,
     * getItemCount still returns 0, but getItem and binding would throw.
     */
    private List<Map<String, Object>> signDetail = new ArrayList<>();
    protected OnItemClickListener mOnItemClickListener;

    public SignHistoryDetailAdapter(Context context, int mItemLayoutId) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.mItemLayoutId = mItemLayoutId;
    }

    /**
     * Keeps the caller's list reference and does not notify, so later changes to that list show up
     * on the next bind.
     */
    public void setDataList(List<Map<String, Object>> data) {
        signDetail = data;
    }

    public Object getItem(int position) {
        return signDetail.get(position);
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row click listener is attached once, when the holder is created. It looks up the
        // position at click time, so recycled holders still report the right row.
        BaseViewHolder baseViewHolder = BaseViewHolder.createViewHolder(mContext, parent, mItemLayoutId);
        setListener(parent, baseViewHolder);
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int i) {
        final Map<String, Object> itemData = signDetail.get(i);
        // createTime must be stored as a Double; any other type fails this cast with
        // ClassCastException.
        long time = DateUtil.DoubleToLong((Double) itemData.get("createTime"));
        ((TextView) holder.getView(R.id.sign_history_time)).setText(DateUtil.getHHMMSSByTime(time));
        // Only the string "true" counts as success. A Boolean true, a missing key or any other
        // value turns the time red.
        if (!"true".equals(itemData.get("result"))) {
            ((TextView) holder.getView(R.id.sign_history_time)).setTextColor(ContextCompat.getColor(mContext, android.R.color.holo_red_dark));
        } else {
            ((TextView) holder.getView(R.id.sign_history_time)).setTextColor(ContextCompat.getColor(mContext, R.color.notice_text_main));
        }
        // The message line is collapsed with GONE when blank, so it takes up no space in the row.
        if (StrUtils.isBlank(itemData.get("message"))) {
            ((TextView) holder.getView(R.id.record_text)).setVisibility(View.GONE);
        } else {
            ((TextView) holder.getView(R.id.record_text)).setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.record_text)).setText(StrUtils.o2s(itemData.get("message")));
        }
        // Only the type "location" gets a position title and a clickable map icon. Every other
        // type is shown as an attendance-machine record. When signinPosition is absent, the title
        // falls back to the sign_plot string.
        if ("location".equals(StrUtils.o2s(itemData.get("signinType")))) {
            ((TextView) holder.getView(R.id.sign_history_title)).setText(StrUtils.o2s(itemData.get("signinPosition") == null ? mContext.getString(R.string.sign_plot) : itemData.get("signinPosition")));
            ((ImageView) holder.getView(R.id.sign_type)).setImageResource(R.drawable.icon_sign_type_position);
            ((TextView) holder.getView(R.id.sign_history_addr)).setText(StrUtils.o2s(itemData.get("signinAddress")));
            // The listener is set again on every bind, so a recycled view always opens the
            // coordinates of the record bound to it now.
            holder.getView(R.id.sign_type).setOnClickListener(new OnClickAvoidForceListener() {
                @Override
                public void onClickAvoidForce(View view) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, SignInShowPositionActivity.class);
                    intent.putExtra("longitude", StrUtils.o2s(itemData.get("longitude")));
                    intent.putExtra("latitude", StrUtils.o2s(itemData.get("latitude")));
                    intent.putExtra("address", StrUtils.o2s(itemData.get("signinAddress")));
                    // NEW_TASK lets the activity start even when mContext is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });

        } else {
            ((TextView) holder.getView(R.id.sign_history_title)).setText("考勤机");
            ((ImageView) holder.getView(R.id.sign_type)).setImageResource(R.drawable.icon_sign_type_punch_card);

            // Clears any listener left from a location record that this recycled view showed
            // before. Below this, a signinMode of "1" means fingerprint, and every other value is
            // shown as face recognition.
            holder.getView(R.id.sign_type).setOnClickListener(null);
            ((TextView) holder.getView(R.id.sign_history_addr)).setText("1".equals(StrUtils.o2s(itemData.get("signinMode"))) ? "指纹打卡" : "脸部识别打卡");
        }

        ((TextView) holder.getView(R.id.sign_history_reason)).setText(StrUtils.o2s(itemData.get("signinReason")));

        RecyclerView mRecyclerView = (RecyclerView) holder.getView(R.id.up_pic);
        // pic is a comma-separated string of URLs. For example, "a.jpg,,b.jpg" becomes [a.jpg,
        // b.jpg] because blank pieces are skipped.
        if (itemData.get("pic") == null) {
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            List<String> picList = new ArrayList<>();
            String[] picArr = StrUtils.o2s(itemData.get("pic")).split(",");
            for (String pic : picArr) {
                if (!StrUtils.isBlank(pic)) {
                    picList.add(pic);
                }
            }
            // A new inner adapter is built on every bind, so each row's strip holds only its own
            // record's pictures.
            final BaseRecyclerAdapter mAdapter = new BaseRecyclerAdapter<String>(mContext, picList, R.layout.item_picture_recyclerview) {
                @Override
                public void convert(BaseViewHolder holder, String picUrl) {
                    GlideUtil.getInstance().loadImage(mContext, picUrl, (ImageView) holder.getView(R.id.picture));
                }
            };
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

            mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int pos) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, SignInImageShowActivity.class);
                    // The item at the tapped position is the picture URL passed to the viewer.
                    intent.putExtra("fileUrl", StrUtils.o2s(mAdapter.getItem(pos)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int pos) {
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    @Override
    public long getItemId(int i) {
        // IDs are plain positions, so they move when items are inserted or removed.
        return i;
    }

    @Override
    public int getItemCount() {
        return signDetail != null ? signDetail.size() : 0;
    }

    /**
     * @param parent viewGroup
     * @param viewHolder 子View
     */
    protected void setListener(final ViewGroup parent, final BaseViewHolder viewHolder) {
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a removal
                    // is pending layout, and that value is passed on unchanged.
                    int position = viewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v, viewHolder, position);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

    }
}
