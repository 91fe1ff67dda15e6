/*
 * Binds a list of approval request maps to rows that show who applied for what and when. The owner
 * passes the list through setDataList and then calls notifyDataSetChanged. getView reuses rows
 * through a ViewHolder kept in the view's tag, looks up the applicant in the local contact store
 * by createUserId, and turns createTime into a display timestamp.
 */
package creator.eamp.cc.creator_approval.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import core.eamp.cc.base.utils.DateUtil;
import core.eamp.cc.base.utils.StrUtils;

import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.creator_approval.R;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

public class ApprovalFragmentAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String,Object>> dataList;

    public ApprovalFragmentAdapter(Context context){
        this.context = context;
    }
    public void setDataList(List<Map<String,Object>> dataList){
        this.dataList = dataList;
    }
    @Override
    public int getCount() {
        // A list that was never set counts as empty, so no rows show before the first load.
        return dataList != null ? dataList.size():0;
    }

    @Override
    public Map<String,Object> getItem(int position) {
        return dataList != null ? dataList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        // A row is inflated only when there is none to recycle; a recycled row brings its
        // ViewHolder in the tag, which saves the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_approval_list,null);
            viewHolder = new ViewHolder();
            viewHolder.textViewContent = (TextView) convertView.findViewById(R.id.approval_content);
            viewHolder.textViewTime = (TextView) convertView.findViewById(R.id.approval_time);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Map<String,Object> map = dataList.get(position);
        Contact contact = ContactDaoHelper.queryContactById(StrUtils.o2s(map.get("createUserId")));
        String applyType ;
        // Any other spApplyType, including a missing one, is labelled as a leave request.
        if ("workOvertimeApply".equals(StrUtils.o2s(map.get("spApplyType")))) {
            applyType = "加班申请";
        } else {
            applyType = "请假申请";
        }
        // With no matching contact the row shows only the request type, without a name.
        if(contact!=null){
            viewHolder.textViewContent.setText(contact.getEmp_name()+" 的 "+applyType);
        }else {
            viewHolder.textViewContent.setText(applyType);
        }
        try {
            // createTime is parsed with the pattern yy-MM-dd HH:mm:ss, and text that fails to
            // parse is shown as it arrived.
            String createTime = DateUtil.getMessageTimestamp(context,DateUtil.stringToLong(StrUtils.o2s(map.get("createTime")),"yy-MM-dd HH:mm:ss"));
            viewHolder.textViewTime.setText(createTime);
        } catch (ParseException e) {
            viewHolder.textViewTime.setText(StrUtils.o2s(map.get("createTime")));
            e.printStackTrace();
        }
        return convertView;
    }
    public static class ViewHolder{
        TextView textViewContent;
        TextView textViewTime;
    }
}
