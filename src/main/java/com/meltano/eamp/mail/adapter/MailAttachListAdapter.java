/*
 * Shows a mail's attachments as rows with name, size and a background that MailUtils picks from
 * the file name. Download progress is kept in progressMap, keyed by each attachment's md5_name
 * with values from 0 to 100, and binding reads it to show or hide a ring overlay. The list and the
 * map are held by reference, so callers change them and then notify the adapter to redraw rows.
 * Click and long-click handlers are attached during binding, so listeners must be set before rows
 * are bound.
 */
package com.meltano.eamp.mail.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltano.eamp.mail.R;
import com.meltano.eamp.mail.data.local.entity.AttachmentName;
import com.meltano.eamp.mail.utils.MailUtils;
import com.meltano.eamp.mail.views.RingProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MailAttachListAdapter extends RecyclerView.Adapter<MailAttachListAdapter.AttcheHolder> {
    /**
     * 下载进度 0-100
     */
    private static final int PROCESS_INIT = 0;
    private static final int PROCESS_END = 100;
    /**
     * Means no progress is recorded. Any value outside 0 to 99, including this one and
     * PROCESS_END, hides the overlay.
     */
    private static final int PROCESS_PAUSE = -1;
    private List<AttachmentName> dataList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Progress per attachment, keyed by md5_name rather than by the display name.
     */
    private HashMap<String, Integer> progressMap = new HashMap<>();

    public MailAttachListAdapter(List<AttachmentName> datas) {
        this.dataList = datas;
    }

    /**
     * Replaces the list reference without notifying, so the caller must call a notify method
     * afterwards.
     */
    public void setAttachDataList(List<AttachmentName> datas) {
        this.dataList = datas;
    }

    /**
     * Returns the live map, so an entry put into it takes effect the next time the matching row is
     * bound.
     */
    public HashMap<String, Integer> getProgressMap() {
        return progressMap;
    }

    public void setProgressMap(HashMap<String, Integer> progressMap) {
        this.progressMap = progressMap;
    }

    @Override
    public AttcheHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_item_attachment_name,
                parent, false);
        return new AttcheHolder(view);
    }

    @Override
    public void onBindViewHolder(AttcheHolder holder, int position) {
        AttachmentName attachmentName = dataList.get(position);
        holder.attachName.setText(attachmentName.attachment_name);
        holder.containView.setBackgroundResource(MailUtils.getAttachBackgroundColor(attachmentName.attachment_name));
        holder.attachSize.setText(attachmentName.attachment_size);
        int progress;
        // For example, 42 shows the mask with the ring at 42, 100 hides it as finished, and a
        // missing key becomes -1 and hides it as well.
        if (progressMap.get(attachmentName.md5_name) != null) {
            progress = progressMap.get(attachmentName.md5_name);
        } else {
            progress = PROCESS_PAUSE;
        }
        if (progress >= PROCESS_INIT && progress < PROCESS_END) {
            //显示圆环，显示进度
            holder.loadMask.setVisibility(View.VISIBLE);
            holder.ringProgressBar.setProgress(progress);
        } else {
            //不显示圆环
            holder.loadMask.setVisibility(View.GONE);
        }
        // The position read at bind time is the one handed to the listeners. Handlers are attached
        // only if a listener is already set when the row binds.
        final int adapterPosition = holder.getAdapterPosition();
        if (mOnItemClickListener != null) {
            //为ItemView设置监听器
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v, adapterPosition);
                }
            });
        }
        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The listener's boolean result is ignored. Because false is returned, Android
                    // also delivers a click when the finger lifts after a long press.
                    mOnItemLongClickListener.onItemLongClick(v, adapterPosition);
                    //不消费长按事件
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class AttcheHolder extends RecyclerView.ViewHolder {
        TextView attachSize;
        TextView attachName;
        ImageView attachType;
        View containView;
        View loadMask;
        RingProgressBar ringProgressBar;

        AttcheHolder(View holder) {
            super(holder);
            attachSize = (TextView) holder.findViewById(R.id.attachemnt_size);
            attachName = (TextView) holder.findViewById(R.id.attachment_name);
            attachType = (ImageView) holder.findViewById(R.id.image_attachment_type);
            containView = holder.findViewById(R.id.view_mail_attach_backgroud);
            loadMask = holder.findViewById(R.id.text_progress_layout);
            ringProgressBar = (RingProgressBar) holder.findViewById(R.id.text_progress);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }


    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View v, int pos);
    }
}
