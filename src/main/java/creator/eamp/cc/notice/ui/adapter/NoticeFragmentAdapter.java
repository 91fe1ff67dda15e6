/*
 * A ListView adapter for notice rows with two layouts chosen by type: 0 for received notices, and
 * any other value for sent notices. getView inflates the layout once per recycled view and stores
 * the view lookups in a ViewHolder kept as the view's tag. It then binds the title, content,
 * urgent flag and important flag from the row map. Received rows also show an unread dot and the
 * sender's name and avatar from the local contact store. Sent rows show the creation time plus an
 * unread count. setDataList only stores the list, so the caller must call notifyDataSetChanged
 * afterwards.
 */
package creator.eamp.cc.notice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import core.eamp.cc.base.utils.DateUtil;
import core.eamp.cc.base.utils.GlideUtil;
import core.eamp.cc.base.utils.StrUtils;

import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.notice.R;

import java.util.List;
import java.util.Map;

/**
 * 消息通知 Fragment列表数据适配器
 */
public class NoticeFragmentAdapter extends BaseAdapter {

    /**数据适配容器*/
    private List<Map<String, Object>> dataList;
    /**当前上下文*/
    private Context context;

    /**列表数据类型: 0表示接收通知列表、1表示发布通知列表*/
    private int type;

    /**
     * type is fixed at construction, so every recycled view has the same layout and its cached
     * ViewHolder always matches.
     */
    public NoticeFragmentAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Keeps the caller's list reference as it is and does not refresh the list view; the caller
     * must notify the change.
     */
    public void setDataList(List<Map<String, Object>> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A list that was never set counts as zero rows, so getView is only called once a list
        // exists.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A view is inflated and its children looked up only when there is no recycled view to
        // reuse.
        if (convertView == null) {
            if (type == 0) {
                // Inflating with a null parent means the root element's layout_ attributes are not
                // applied.
                convertView = LayoutInflater.from(this.context).inflate(R.layout.item_notice_receive_list, null);
                viewHolder = new ViewHolder();
                viewHolder.unreadFlag = convertView.findViewById(R.id.unread_flag);
                viewHolder.noticeTitle = (TextView) convertView.findViewById(R.id.notice_title);
                viewHolder.noticeContent = (TextView) convertView.findViewById(R.id.notice_content);
                viewHolder.senderNameAndTime = (TextView) convertView.findViewById(R.id.sender_name_and_time);
                viewHolder.senderHeader = (ImageView) convertView.findViewById(R.id.sender_header);
                viewHolder.noticeLevel = (TextView) convertView.findViewById(R.id.notice_level);//加急标志
                viewHolder.noticeStatus = (TextView) convertView.findViewById(R.id.notice_state);//重要标志
            } else {
                // The sent layout has no unread flag or sender header, so those ViewHolder fields
                // stay null; only the type 0 code below uses them.
                convertView = LayoutInflater.from(this.context).inflate(R.layout.item_notice_send_list, null);
                viewHolder = new ViewHolder();
                viewHolder.noticeTitle = (TextView) convertView.findViewById(R.id.notice_title);
                viewHolder.noticeContent = (TextView) convertView.findViewById(R.id.notice_content);
                // In the sent layout, senderNameAndTime points to the send-time view, which the
                // type != 0 branch fills with the time and unread count.
                viewHolder.senderNameAndTime = (TextView) convertView.findViewById(R.id.notice_send_time);
                viewHolder.noticeLevel = (TextView) convertView.findViewById(R.id.notice_level);//加急标志
                viewHolder.noticeStatus = (TextView) convertView.findViewById(R.id.notice_state);//重要标志
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> itemMap = dataList.get(position);
        viewHolder.noticeTitle.setText(StrUtils.o2s(itemMap.get("title")));
        viewHolder.noticeContent.setText(StrUtils.o2s(itemMap.get("content")));

        // The map value must be the String "1" to match; any other value, including a numeric 1,
        // hides the urgent flag.
        if ("1".equals(itemMap.get("noticeLevel"))) {
            viewHolder.noticeLevel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.noticeLevel.setVisibility(View.GONE);
        }

        if ("1".equals(itemMap.get("status"))) {
            viewHolder.noticeStatus.setVisibility(View.VISIBLE);
        } else {
            viewHolder.noticeStatus.setVisibility(View.GONE);
        }

        // createTime is cast to Double, so the row needs a Double value under that key.
        String createTime = DateUtil.getMessageTimestamp(context, DateUtil.DoubleToLong((Double)itemMap.get("createTime")));
        if (type == 0) {
            // An operateState of "0" marks the notice as unread and shows the dot; otherwise the
            // dot is INVISIBLE so it still keeps its space in the layout.
            if ("0".equals(itemMap.get("operateState"))) {
                viewHolder.unreadFlag.setVisibility(View.VISIBLE);
            } else {
                viewHolder.unreadFlag.setVisibility(View.INVISIBLE);
            }
            Contact contact = ContactDaoHelper.queryContactById(StrUtils.o2s(itemMap.get("createUserId")));
            if (contact != null) {
                viewHolder.senderNameAndTime.setText(contact.getEmp_name() + "  " + createTime);
                // An emp_sex of "2" picks the female placeholder avatar; every other value picks
                // the male one.
                if ("2".equals(contact.getEmp_sex())) {
                    GlideUtil.getInstance().loadCircleImage(context,R.drawable.default_contact_woman,contact.getHeadImg(),viewHolder.senderHeader);
                } else {
                    GlideUtil.getInstance().loadCircleImage(context,R.drawable.default_contact_man,contact.getHeadImg(),viewHolder.senderHeader);
                }
            } else {
                viewHolder.senderNameAndTime.setText("未知人员" + "  " + createTime);
                viewHolder.senderHeader.setImageResource(R.drawable.default_contact_man);
            }
        } else {
            // The count's text may contain a dot; only the part before it is kept, e.g.
            // "3.0" becomes "3".
            String unreadSize = StrUtils.o2s(itemMap.get("unreadSize")).replaceAll("\\..*$", "");
            // A count of "3" shows the time followed by "  3人未读"; a count of "0" shows only the
            // time.
            if (!"0".equals(unreadSize)) {
                viewHolder.senderNameAndTime.setText(createTime + "  " + unreadSize + "人未读");
            } else {
                viewHolder.senderNameAndTime.setText(createTime);
            }

        }
        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById; fields the sent layout
     * lacks stay null.
     */
    public static class ViewHolder {
        View unreadFlag;
        TextView noticeTitle;
        TextView noticeContent;
        TextView senderNameAndTime;
        ImageView senderHeader;
        //加急标志
        TextView noticeLevel;
        //重要标志
        TextView noticeStatus;
    }
}
