/*
 * Backs a RecyclerView of attachments on a mail compose screen. setAttachDataList joins the
 * existing (isOrgin) attachments and newly added local files into one list. onBindViewHolder shows
 * each entry with a thumbnail or type icon, its name and its size; existing ones also look up
 * their download progress in progressMap. Tapping a row offers a preview through
 * OnOpenFileListener, and the delete icon confirms and then reports the position to
 * OnFileChooserListner. The adapter never removes items itself, so the listener has to update the
 * list and refresh the view.
 */
package com.meltano.eamp.mail.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltano.eamp.mail.R;
import core.eamp.cc.base.utils.GlideUtil;
import com.meltano.eamp.mail.bean.MailAttachSendBean;
import com.meltano.eamp.mail.utils.MailUtils;
import com.meltano.eamp.mail.views.RingProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MailSendAttachsAdapter extends RecyclerView.Adapter<MailSendAttachsAdapter.MailAttachsHolder> {

    private Context context;
    /**
     * Stays null until setAttachDataList is called; getItemCount treats null as an empty list, so
     * binding never runs before then.
     */
    private List<MailAttachSendBean> data = null;

    private OnFileChooserListner listner;
    private OnOpenFileListener onOpenFileListener;
    /**
     * Maps an existing attachment's md5_name to its progress value; setProgressMap keeps the
     * caller's map itself, so later changes to that map show up on the next bind.
     */
    private HashMap<String, Integer> progressMap = new HashMap<>();

    public MailSendAttachsAdapter(Context context) {
        this.context = context;
    }

    public void setOnOpenFileListener(OnOpenFileListener onOpenFileListener) {
        this.onOpenFileListener = onOpenFileListener;
    }

    public void setKillerListener(OnFileChooserListner listner) {
        this.listner = listner;
    }

    /**
     * Does not refresh any rows; the caller must notify the adapter for new progress to appear.
     */
    public void setProgressMap(HashMap<String, Integer> map) {
        progressMap = map;
    }

    /**
     * Existing attachments come first and added files follow, and the positions passed to both
     * listeners index this combined order. With 2 existing and 1 added, the added file sits at
     * position 2. A null list is skipped, and a fresh list is built, so the caller's lists are not
     * modified. The view is not notified here.
     */
    public void setAttachDataList(List<MailAttachSendBean> orginAttachList, List<MailAttachSendBean> addAttachList) {
        List<MailAttachSendBean> temp = new ArrayList<>();
        if (orginAttachList != null) {
            temp.addAll(orginAttachList);
        }
        if (addAttachList != null) {
            temp.addAll(addAttachList);
        }
        data = temp;
    }

    /**
     * Returns the adapter's own list, not a copy; it is null until setAttachDataList runs.
     */
    public List<MailAttachSendBean> getMailAttachSendBeanList() {
        return data;
    }

    @Override
    public MailAttachsHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_item_send_attach, parent, false);
        MailAttachsHolder holder = new MailAttachsHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(final MailAttachsHolder holder, final int position) {
        final MailAttachSendBean bean = data.get(position);

        // Only .png, .jpg and .jpeg names get a thumbnail loaded from filePath; other files load a
        // null URL with the type icon res, so only that icon shows.
        if (bean.haveThumbnails) {
            GlideUtil.getInstance().loadImage(context, bean.filePath, holder.icon);
        } else {
            GlideUtil.getInstance().loadImage(context, null, holder.icon, bean.res);
        }

        holder.name.setText(MailUtils.o2s(bean.fileName));
        holder.size.setText(bean.fileSize);
        if (bean.isOrgin) {

            if (bean.attachmentName != null) {

                // -1 stands for "no entry in the map". Any value outside 0..99 hides the mask: for
                // example 45 shows the ring at 45, while 100 or a missing entry hides it.
                int progress = -1;
                if (progressMap.get(bean.attachmentName.md5_name) != null) {

                    progress = progressMap.get(bean.attachmentName.md5_name);
                }

                if (progress >= 0 && progress < 100) {
                    holder.loadMask.setVisibility(View.VISIBLE);
                    holder.ringProgressBar.setProgress(progress);
                } else {
                    holder.loadMask.setVisibility(View.GONE);
                }

            } else {
                // Every branch sets the mask visibility because rows are recycled; without this, a
                // mask left from an earlier item could stay on screen.
                holder.loadMask.setVisibility(View.GONE);
            }
        } else {
            holder.loadMask.setVisibility(View.GONE);
        }
        // Only newly added files can be deleted from this screen.
        holder.delete.setVisibility(bean.isOrgin ? View.GONE : View.VISIBLE);
        // The listeners capture the position at bind time, not a position looked up when the row
        // is clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context, R.style.CommDialog)
                        .setTitle("请选择对该文件的操作")
                        .setItems(new String[]{"预览文件"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The item list has a single entry, so index 0 is the only case.
                                switch (which) {
                                    case 0:
                                        if (onOpenFileListener != null) {
                                            onOpenFileListener.onOpenFile(position);
                                        }

                                        break;
                                }
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is fetched again by the captured position; the isOrgin check keeps
                // existing attachments from reaching the delete dialog.
                MailAttachSendBean bean = data.get(position);
                if (!bean.isOrgin) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CommDialog);
                    builder.setMessage("是否删除该文件?")
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (listner != null) {
                                        listner.isOverKill(position);
                                    }
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }


    /**
     * Adds 8dp of horizontal space on both sides of an item once the RecyclerView has attached
     * children. The dp value is converted to pixels on every call using the display density.
     */
    public class MyItemDecoration extends RecyclerView.ItemDecoration {
        Context context;

        public MyItemDecoration(Context context) {
            this.context = context;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                    , 8f, context.getResources().getDisplayMetrics());
            if (parent.getChildCount() > 0) {
                outRect.set(space, 0, space, 0);
            }
        }
    }

    /**
     * Looks up the row's child views once per inflated row, so binding only assigns values to
     * them.
     */
    class MailAttachsHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ImageView delete;
        TextView name;
        TextView size;
        View loadMask;
        RingProgressBar ringProgressBar;

        public MailAttachsHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_mail_send_attach_icon);
            delete = (ImageView) itemView.findViewById(R.id.iv_close);
            name = (TextView) itemView.findViewById(R.id.text_mail_send_attach_name);
            size = (TextView) itemView.findViewById(R.id.text_mail_send_attach_size);
            loadMask = itemView.findViewById(R.id.text_progress_layout);
            ringProgressBar = (RingProgressBar) itemView.findViewById(R.id.text_progress);
        }
    }

    /**
     * Called with the position of an added file after the user confirms deletion in the dialog.
     */
    public interface OnFileChooserListner {
        void isOverKill(int position);
    }

    /**
     * Called with the position of the tapped row when the user picks the preview entry.
     */
    public interface OnOpenFileListener {
        void onOpenFile(int position);
    }
}
