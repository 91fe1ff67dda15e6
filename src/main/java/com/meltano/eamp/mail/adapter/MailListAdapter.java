/*
 * Lists the mails of one folder and chooses which fields to show from folderType. INBOX shows the
 * sender, while the sent ('已发送') and drafts ('草稿箱') folders show recipient names joined from the
 * JSON stored in to_person_name. Each row also gets an initial on a palette circle, a star from
 * is_mark, and a highlighted background with the selectHead image when its mail_uiid is in
 * selectMail. setColors must be called before any bind. The list, folder type and selection set
 * are held by reference, so callers change them and then notify the adapter.
 */
package com.meltano.eamp.mail.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltano.eamp.mail.R;
import com.meltano.eamp.mail.data.local.entity.MailReceiver;
import com.meltano.eamp.mail.utils.MailUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MailListAdapter extends RecyclerView.Adapter<MailListAdapter.MailItemViewHolder> {
    private List<MailReceiver> dataList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Compared against 'INBOX', '已发送' and '草稿箱'. Any other value fills none of the text fields and
     * leaves the star unmarked.
     */
    private String folderType;
    private Gson gson = new Gson();
    /**
     * Holds the mail_uiid values of selected mails; a row is highlighted only while its id is in
     * this set.
     */
    private HashSet<Long> selectMail = new HashSet<>();
    private int[] colors;

    public MailListAdapter(List<MailReceiver> datas, String folderType) {
        this.dataList = datas;
        this.folderType = folderType;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setSelectMail(HashSet<Long> selectMail) {
        this.selectMail = selectMail;
    }

    /**
     * Swaps the folder and the data together so that each row binds with the matching branch. The
     * caller still has to notify the adapter.
     */
    public void setListData4Folder(List<MailReceiver> datas, String fType) {
        this.folderType = fType;
        this.dataList = datas;
    }

    @Override
    public MailItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_item_folder_list, parent, false);
        return new MailItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MailItemViewHolder holder, int position) {
        MailReceiver mailReceiver = dataList.get(position);
        // colors must be set and non-empty because the modulo divides by its length. The palette
        // cycles by position, so position 7 with 5 colors uses index 2.
        int headColorIndex = position % colors.length;
        boolean isMarked = false;
        if ("INBOX".equals(folderType)) {
            holder.send_user_name.setText(mailReceiver.send_user_name);
            TextPaint paint = holder.send_user_name.getPaint();
            // An is_read of '0' draws the sender bold and any other value draws it plain. This is
            // set on every bind because a recycled row keeps its previous paint.
            paint.setFakeBoldText("0".equals(mailReceiver.is_read)); // 注意粗体是使用FakeBoldText实现的
            holder.send_time.setText(mailReceiver.send_date);
            holder.mail_title.setText(mailReceiver.mail_subject);
            // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
            holder.is_has_attach.setVisibility("1".equals(mailReceiver.is_attachment) ? View.VISIBLE : View.INVISIBLE);
            // The unread marker is hidden only when is_read is exactly '1'; null or any other
            // value shows it.
            holder.is_read_mail.setVisibility("1".equals(mailReceiver.is_read) ? View.GONE : View.VISIBLE);
            //设置发件人姓名首字母
            String sendUserName = MailUtils.o2s(mailReceiver.getSend_user_name());
            // An empty sender string shows no initial; otherwise, for example, 'zhang' shows 'Z'.
            holder.head.setText(sendUserName.isEmpty() ? "" : sendUserName.substring(0, 1).toUpperCase());
            GradientDrawable gd = (GradientDrawable) holder.head.getBackground();
            gd.setColor(colors[headColorIndex]);
            //判断是否已经加了 星号
            if (!MailUtils.isBlank(mailReceiver.getIs_mark()) && "1".equals(mailReceiver.getIs_mark())) {
                isMarked = true;
            }
        } else if ("已发送".equals(folderType)) {
            // Holds the recipients' names separated by spaces, or '无' when there are none. The
            // same text supplies the head initial below.
            String nameStr = setMailAddressFromDBJson(mailReceiver.getTo_person_name());
            holder.send_user_name.setText(nameStr);
            holder.send_time.setText(mailReceiver.send_date);
            holder.mail_title.setText(mailReceiver.mail_subject);
            holder.is_has_attach.setVisibility("1".equals(mailReceiver.is_attachment) ? View.VISIBLE : View.INVISIBLE);
            holder.is_read_mail.setVisibility("1".equals(mailReceiver.is_read) ? View.GONE : View.VISIBLE);
            //设置收件人姓名首字母
            holder.head.setText(nameStr.substring(0, 1).toUpperCase());
            GradientDrawable gd = (GradientDrawable) holder.head.getBackground();
            gd.setColor(colors[headColorIndex]);
            //判断是否已经加了 星号
            if (!MailUtils.isBlank(mailReceiver.getIs_mark()) && "1".equals(mailReceiver.getIs_mark())) {
                isMarked = true;
            }
        } else if ("草稿箱".equals(folderType)) {
            // Same layout as the sent branch: drafts also show recipients, not a sender.
            String nameStr = setMailAddressFromDBJson(mailReceiver.getTo_person_name());
            holder.send_user_name.setText(nameStr);
            holder.send_time.setText(mailReceiver.send_date);
            holder.mail_title.setText(mailReceiver.mail_subject);
            holder.is_has_attach.setVisibility("1".equals(mailReceiver.is_attachment) ? View.VISIBLE : View.INVISIBLE);
            holder.is_read_mail.setVisibility("1".equals(mailReceiver.is_read) ? View.GONE : View.VISIBLE);
            //设置接收人姓名首字母
            holder.head.setText(nameStr.substring(0, 1).toUpperCase());
            GradientDrawable gd = (GradientDrawable) holder.head.getBackground();
            gd.setColor(colors[headColorIndex]);
            //判断是否已经加了 星号
            if (!MailUtils.isBlank(mailReceiver.getIs_mark()) && "1".equals(mailReceiver.getIs_mark())) {
                isMarked = true;
            }
        }
        holder.marked.setBackgroundResource(isMarked ? R.drawable.email_marked : R.drawable.email_not_marked);
        // Both branches set the background and selectHead, so a recycled row always takes this
        // mail's selection state.
        if(selectMail.contains(mailReceiver.getMail_uiid())){
            holder.rl.setBackgroundResource(R.color.email_border_color);
            holder.selectHead.setVisibility(View.VISIBLE);
        }else {
            holder.rl.setBackgroundResource(R.color.email_item_white);
            holder.selectHead.setVisibility(View.GONE);
        }
        // Listeners get the position captured here and are attached only if they are set before
        // the row binds.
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
                    // The listener's result is not used. Returning false also lets the normal
                    // click fire when the finger lifts.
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

    class MailItemViewHolder extends RecyclerView.ViewHolder {
        TextView send_user_name;
        TextView send_time;
        TextView mail_title;
        TextView head;
        ImageView marked;
        ImageView selectHead;
        View is_has_attach, is_read_mail, rl;

        MailItemViewHolder(View holder) {
            super(holder);
            send_user_name = (TextView) holder.findViewById(R.id.send_user_name);
            send_time = (TextView) holder.findViewById(R.id.send_time);
            mail_title = (TextView) holder.findViewById(R.id.mail_title);
            head = (TextView) holder.findViewById(R.id.tv_circle);
            marked = (ImageView) holder.findViewById(R.id.is_marked);
            selectHead= (ImageView) holder.findViewById(R.id.iv_circle);
            is_has_attach = holder.findViewById(R.id.is_has_attach);
            is_read_mail = holder.findViewById(R.id.is_read_mail);
            rl = holder.findViewById(R.id.rootView);
        }
    }

    /**
     * 将收件人字符串解析成 姓名 空格 姓名 的样式
     *
     * @param mailWithSemicolon
     * @return
     */
    public String setMailAddressFromDBJson(String mailWithSemicolon) {
        // Joins the value of every entry in every object with a trailing space, so
        // [{"k1":"Li"},{"k2":"Wang"}] gives 'Li Wang '. Null input returns '无'. Malformed JSON is
        // logged and leaves an empty join, which then goes through the same isBlank check before
        // falling back to '无'.
        if (mailWithSemicolon != null) {
            //使用gson 解析数据库的key-value对
            List<Map<String, String>> mailInfoList = null;
            try {
                mailInfoList = gson.fromJson(mailWithSemicolon, List.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            StringBuffer sb = new StringBuffer();
            if (mailInfoList != null && mailInfoList.size() > 0) {
                for (int i = 0; i < mailInfoList.size(); i++) {
                    Map<String, String> mailInfo = mailInfoList.get(i);
                    Iterator<Map.Entry<String, String>> iterator = mailInfo.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        //获取姓名
                        sb.append((Object) entry.getValue()).append(" ");
                    }
                }
            }
            return MailUtils.isBlank(sb.toString()) ? "无" : sb.toString();
        } else {
            return "无";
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
