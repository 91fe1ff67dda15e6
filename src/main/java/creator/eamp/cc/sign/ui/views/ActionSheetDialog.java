/*
 * Builds a bottom-anchored action sheet: a list of string-keyed maps shown as rows, plus a cancel
 * button, inside a Dialog. setSheetItem must come before builder(), because builder reads
 * sheetItems once to fill the list. setCancelable, setCanceledOnTouchOutside and dismiss use the
 * dialog, so they need builder() first; show does nothing before it. Row 0 is a title that cannot
 * be selected. Picking another row reports its index and map, while cancel reports -1 and null.
 */
package creator.eamp.cc.sign.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import core.eamp.cc.base.ui.listener.OnClickAvoidForceListener;

import creator.eamp.cc.sign.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_cancel;
    private Display display;
    private List<Map<String, Object>> sheetItems = new ArrayList<>();
    /**
     * Read at click time, so it may be set before or after builder().
     */
    OnSheetItemClickListener itemClickListener;

    public ActionSheetDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

    }

    public ActionSheetDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_sign_action_sheet, null);

        ListView mListView = (ListView) view.findViewById(R.id.action_sheet_listview);

        // With no items only the cancel button is visible.
        if (sheetItems != null && sheetItems.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            ListViewAdapter<Map<String, Object>> listViewAdapter = new ListViewAdapter<>(context, R.layout.item_sign_actionsheet);
            listViewAdapter.setList(sheetItems);
            mListView.setAdapter(listViewAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Without a listener a row tap does nothing, and the dialog also stays open
                    // because dismiss is inside this check.
                    if (null != itemClickListener) {
                        // Bounds guard: a position of 3 needs at least 4 items before its map is
                        // passed on.
                        if (null != sheetItems && sheetItems.size() >= position + 1) {
                            itemClickListener.onClick(position, sheetItems.get(position));
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
            });
        } else {
            mListView.setVisibility(View.GONE);
        }

        // 获取自定义Dialog布局中的控件
        view.setMinimumWidth(display.getWidth());

        // The cancel button calls the listener, if any, with -1 and null, then dismisses.
        txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        txt_cancel.setText("取消");
        txt_cancel.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                if (null != itemClickListener) {
                    itemClickListener.onClick(-1, null);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // 创建Dialog并设置样式主题
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        // 设置底部居中
        Window dialogWindow = dialog.getWindow();
        // Combined with x and y of 0 below, the sheet sits flush at the bottom, horizontally
        // centred.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 设置Dialog距离底部的距离
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        dialogWindow.setAttributes(lp);

        return this;
    }

    public ActionSheetDialog setSheetItem(List<Map<String, Object>> listItems) {
        this.sheetItems = listItems;
        return this;
    }


    /**
     * Requires builder() to have run, since dialog is null until then.
     */
    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    /**
     * 设置选择条目的监听事件或点击取消的监听事件，参数position回调为-1的情况为点击取消返回
     *
     * 当用户选择某个选项或者点击取消的时候回调自定义监听的接口
     * @param listener 监听器
     * @return 控件
     */
    public ActionSheetDialog setOnSheetItemClickListener(OnSheetItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        // Unlike show, there is no null check here, so this needs builder() first.
        dialog.dismiss();
    }


    @SuppressWarnings("hiding")
    class ListViewAdapter<T> extends BaseAdapter {

        private List<T> mDatas = null;
        private Context mContext;
        private int mItemLayoutId;

        public ListViewAdapter(Context mContext, int itemLayoutId) {
            this.mContext = mContext;
            mItemLayoutId = itemLayoutId;

        }

        public void setList(List<T> mDatas) {
            this.mDatas = mDatas;
        }

        public List<T> getDatas() {
            return mDatas;
        }


        @Override
        public int getCount() {
            // Gives 0 for a null or empty list, otherwise the list size.
            return mDatas != null && mDatas.size() > 0 ? mDatas.size() : 0;
        }

        @Override
        public T getItem(int position) {
            return mDatas != null ? mDatas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(mItemLayoutId, null);
            }
            // Row 0 is styled as a title: taller, grey and 14sp. Other rows are normal height,
            // blue and 18sp. Layout params are set on every call because a reused view may have
            // been a different row. Row 0 is not selectable (isEnabled).
            android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, position == 0 ? (int) context.getResources().getDimension(R.dimen.sign_action_title_itemheight) : (int) context.getResources().getDimension(R.dimen.sign_action_normal_itemheight));
            // Any failure setting the size is only logged, and the row is still filled.
            try {
                convertView.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The cast assumes the rows are maps, as setSheetItem supplies. A null map shows empty
            // text, but a missing dictdataValue shows "null" because String.valueOf prints null
            // that way.
            Map<String, Object> content = (Map<String, Object>) getDatas().get(position);

            TextView textView = (TextView) convertView.findViewById(R.id.sign_reson_text);
            textView.setText(content != null ? String.valueOf(content.get("dictdataValue")) : "");

            textView.setTextColor(position == 0 ? Color.parseColor("#abb1b6") : Color.parseColor("#0C8AD2"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, position == 0 ? 14 : 18);


            return convertView;
        }

        /**
         * 第一行是标题，不能选
         */
        @Override
        public boolean isEnabled(int position) {
            return position != 0;
        }
    }

    public interface OnSheetItemClickListener {
       /**
        * A position of -1 with null data means the user pressed cancel.
        */
       void onClick(int position, Map<String, Object> data);
    }
}
