/*
 * Keeps recipient chips for a RecyclerView and draws each one with its name, an upper-case initial
 * on a palette circle, and a background that reflects selection and address validity. The list is
 * filled by appending one name and address, by appending entries parsed from a stored JSON array,
 * or by replacing it with the values of a LinkedHashMap. None of these notify the RecyclerView, so
 * the caller must do that after changing the data. Taps are forwarded to OnClickItemListener with
 * the bound position.
 */
package com.meltano.eamp.mail.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltano.eamp.mail.R;
import com.meltano.eamp.mail.bean.MailSendContactBean;
import com.meltano.eamp.mail.utils.MailUtils;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 收件人/抄送人/密送人布局适配器
 */

public class FlexMailBeanAdapter extends RecyclerView.Adapter<FlexMailBeanAdapter.BeanItemHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<MailSendContactBean> arrayList;
    /**
     * Starts at -1, which matches no position, so no chip is highlighted until setChoosedIndex is
     * called.
     */
    private int choosedIndex = -1;
    private OnClickItemListener onClickItemListener;
    /**
     * Palette read once from the email_head_color array; the initial circle of row n uses colors[n
     * % colors.length].
     */
    private int[] colors;

    public interface OnClickItemListener {
        void onClickItemListener(View v, int pos, boolean isDel);
    }

    public FlexMailBeanAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        colors = mContext.getResources().getIntArray(R.array.email_head_color);
    }

    /**
     * Appends one recipient with mail type 1 and creates the list on first use; mailName must be
     * non-null. A name holding '@' keeps only the text before the first '@', so 'Li Wei@home'
     * becomes 'Li Wei', then 'LiWei' once the characters below are stripped.
     */
    public void setMailBeanWithNameAddress(String mailName, String mailAddress) {
        if (arrayList == null) {
            arrayList = new ArrayList<MailSendContactBean>();
        }
        MailSendContactBean beanRecv = new MailSendContactBean();
        if (mailName.contains("@")) {
            mailName = mailName.substring(0, mailName.indexOf("@"));
        }
        // Quotes, spaces and apostrophes are stripped. A name made only of these becomes empty,
        // and its row shows no initial.
        mailName = mailName.replace("\"", "").replace(" ", "").replace("'", "");
        beanRecv.setName(mailName);
        beanRecv.setEmail(mailAddress);
        beanRecv.setMailType(1);
        arrayList.add(beanRecv);
    }

    /**
     * Expects a JSON array of objects whose keys are addresses and whose values are names; for
     * example, [{"k1":"Li"},{"k2":"Wang"}] appends two beans after any existing ones, so a second
     * call duplicates them. Null input leaves the list as it was, and malformed JSON is logged and
     * only creates an empty list.
     */
    public void setMailAddressFromDBJson(String mailWithSemicolon) {
        if (mailWithSemicolon != null) {
            Gson gson = new Gson();
            List<Map<String, String>> mailInfoList = null;
            try {
                mailInfoList = gson.fromJson(mailWithSemicolon, List.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (arrayList == null) {
                arrayList = new ArrayList<MailSendContactBean>();
            }
            if (mailInfoList != null && mailInfoList.size() > 0) {
                for (int i = 0; i < mailInfoList.size(); i++) {
                    Map<String, String> mailInfo = mailInfoList.get(i);
                    Iterator<Map.Entry<String, String>> iterator = mailInfo.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        MailSendContactBean beanRecv = new MailSendContactBean();
                        beanRecv.setName(MailUtils.o2sNoSymbol(entry.getValue()));
                        beanRecv.setEmail(MailUtils.o2sNoSymbol(entry.getKey()));
                        beanRecv.setMailType(1);
                        arrayList.add(beanRecv);
                    }
                }
            }
        }

    }

    /**
     * Returns the live list rather than a copy, or null if no setter has run yet.
     */
    public ArrayList<MailSendContactBean> getMailAccountBaneList() {
        return arrayList;

    }

    public void setChoosedIndex(int index) {
        this.choosedIndex = index;
    }

    /**
     * 设置邮件实体数据
     *
     * @param datas
     */
    public void setMailBeanData(LinkedHashMap<String, MailSendContactBean> datas) {
        ArrayList<MailSendContactBean> recvsSendTo = new ArrayList<MailSendContactBean>();
        // The values keep the map's insertion order, and the new list replaces the old one instead
        // of merging with it.
        recvsSendTo.addAll(datas.values());
        this.arrayList = recvsSendTo;
    }

    public void setOnClickItemListener(OnClickItemListener l) {
        this.onClickItemListener = l;
    }

    @Override
    public BeanItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BeanItemHolder(inflater.inflate(R.layout.mail_item_people_collection, parent, false));
    }


    @Override
    public void onBindViewHolder(final BeanItemHolder holder, final int position) {
        final MailSendContactBean bean = arrayList.get(position);
        holder.name.setText(bean.getName());
        // The name must be non-null. An empty name shows no initial; otherwise its first character
        // is shown upper-cased, so 'wang' shows 'W'.
        holder.firstName.setText(bean.getName().isEmpty() ? "" : bean.getName().substring(0,1).toUpperCase());
        ViewGroup.LayoutParams lp = holder.name.getLayoutParams();
        if (lp instanceof FlexboxLayoutManager.LayoutParams) {
            ((FlexboxLayoutManager.LayoutParams) lp).setAlignSelf(2);
        }
        // Precedence: the chip is gray by default, becomes the error shape when the address is
        // null or fails MailUtils.isMailFormat, and becomes the primary shape when it is the
        // chosen chip. A selected invalid address therefore shows as selected.
        Drawable drawable1 = ContextCompat.getDrawable(mContext,R.drawable.mail_shape_label_color_gray);

        if (bean.getEmail() == null || !MailUtils.isMailFormat(bean.getEmail().trim())) {
            drawable1 =ContextCompat.getDrawable(mContext,R.drawable.mail_shape_label_color_err);

        }
        if (position == choosedIndex) {
            drawable1 =ContextCompat.getDrawable(mContext,R.drawable.mail_shape_label_color_primary);

        }

        holder.container.setBackground(drawable1);
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemListener != null) {
                    onClickItemListener.onClickItemListener(v, position, false);
                }
            }
        };
        holder.container.setOnClickListener(onClickListener);
        // The first_name view's background must be a GradientDrawable, or this cast throws.
        GradientDrawable gd = (GradientDrawable) holder.firstName.getBackground();
        gd.setColor(colors[position%colors.length]);

    }

    @Override
    public int getItemCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    /**
     * Returns null when the list is null or empty; otherwise the position must be inside the list.
     */
    public MailSendContactBean getItem(int position) {
        if (arrayList != null && arrayList.size() > 0) {
            return arrayList.get(position);
        } else {
            return null;
        }

    }

    class BeanItemHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView firstName;
        RelativeLayout container;

        public BeanItemHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.bean_name);
            firstName = (TextView) itemView.findViewById(R.id.first_name);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
        }
    }
}
