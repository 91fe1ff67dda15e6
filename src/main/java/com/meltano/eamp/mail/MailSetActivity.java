/*
 * Shows and edits the mail server settings stored on the current login user: receive host and
 * port, send host and port, and an SSL flag. onCreate reads the five stored values into valueList
 * in that order. initView then builds a toolbar, a logout button and a list whose adapter copies
 * each shown value into its editParams array. The toolbar menu runs verityFromat, which writes
 * editParams back onto the login user and, on success, opens SystemMailActivity and closes this
 * screen. The logout button blanks the stored address and password after a confirmation dialog and
 * returns RESULT_OK.
 */
package com.meltano.eamp.mail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.base.ui.listener.OnClickItemListener;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;

import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.LoginUser;

import java.util.ArrayList;

public class MailSetActivity extends BaseActivity {

    /**
     * Loaded once in onCreate and shared by the save path and the logout path; both put values
     * into it and persist it through LoginUserHelper.initLoginBean.
     */
    private LoginUser loginUser;
    /**
     * Stored values in adapter position order: 0 receive host, 1 receive port, 2 send host, 3 send
     * port, 4 SSL flag. The adapter calls valueList.get(position) for every row it binds, so this
     * list needs at least as many entries as there are row titles.
     */
    private ArrayList<String> valueList;
    private RecyclerView recyclerView;
    private MyRecyclerViewAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_set);
        setImageToolbar(R.id.mail_appbar, R.drawable.appbar_head_bac, true);


        // loginUser may be null. Every read below falls back to an empty string, the save is
        // refused and the logout has nothing to blank.
        loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
        String email_host = "";
        if (loginUser != null) {
            email_host = StrUtils.o2s(loginUser.getValue("emailReceiveHost"));
        }
        String email_port = "";
        if (loginUser != null) {
            // verityFromat writes this same key string, so changing the key in one place but not
            // the other would stop a saved receive port from being read back here.
            email_port = StrUtils.o2s(loginUser.getValue("emailReveivePort"));
        }
        String email_s_host = "";
        if (loginUser != null) {
            email_s_host = StrUtils.o2s(loginUser.getValue("emailSendHost"));
        }
        String email_s_port = "";
        if (loginUser != null) {
            email_s_port = StrUtils.o2s(loginUser.getValue("emailSendPort"));
        }
        String s = "";
        if (loginUser != null) {
            s = StrUtils.o2s(loginUser.getValue("emailSsl"));
        }
        // The order of these adds fixes which row shows which value; entries are empty strings
        // when loginUser is null, and the adapter replaces blank entries with defaults.
        valueList = new ArrayList<>();
        valueList.add(email_host);
        valueList.add(email_port);
        valueList.add(email_s_host);
        valueList.add(email_s_port);
        valueList.add(s);
        initView();

    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.mail_set_toolbar);
        toolbar.setNavigationIcon(R.drawable.top_return_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle("邮箱设置");
        toolbar.inflateMenu(R.menu.menu_contacts_mult_select_contact);
        // Every item of the inflated menu triggers the save, because the listener does not look at
        // the item id.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // On failure the screen stays open. A blank field also shows a toast from
                // verityFromat, while a missing adapter or login user fails without any message.
                boolean b = verityFromat();
                if (b) {
                    Intent intent = new Intent();
                    intent.setClass(MailSetActivity.this, SystemMailActivity.class);
                    startActivity(intent);
                    finish();
                }
                return false;
            }
        });
        findViewById(R.id.btn_login_out).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MailSetActivity.this, R.style.CommDialog);
                builder.setTitle("退出当前账号");
                builder.setMessage("您即将退出当前邮箱账号并回到邮箱登录界面。");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the address and password are blanked; the host, port and SSL values
                        // are left on the user when it is persisted.
                        if (loginUser != null) {
                            loginUser.putValue("emailAddress", "");
                            loginUser.putValue("emailPwd", "");
                            LoginUserHelper.initLoginBean(loginUser);
                        }
                        // RESULT_OK is returned whether or not a login user existed to be changed.
                        MailSetActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // getButton is called after show() because AlertDialog creates its buttons while
                // the dialog is being shown; before that it returns null.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(MailSetActivity.this, R.color.common_text_gray));
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.mail_set_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST, R.drawable.system_default_recycler_divider));

        // The string array supplies the row titles and, through getItemCount, the number of rows.
        String[] names = getResources().getStringArray(R.array.mail_set);
        adapter = new MyRecyclerViewAdapter(names);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Copies the first four edited values onto loginUser and persists them. It returns false if
     * any of them is blank or the adapter or the login user is missing. Index 4, the SSL flag, is
     * checked but never written back here.
     */
    private boolean verityFromat() {
        boolean result = true;
        if (adapter != null && loginUser != null) {
            String[] editParams = adapter.getItemEditParams();
            // Reads the adapter's live array rather than the text fields. For example,
            // {"mail.company.example", "143", "mail.company.example", "25", "0"} passes and the
            // first four are stored. If the user deletes the port text, the watcher ignores the
            // blank text, so slot 1 still holds "143" and the save still succeeds.
            if (!StrUtils.isBlank(editParams[0]) && !StrUtils.isBlank(editParams[1]) && !StrUtils.isBlank(editParams[2]) && !StrUtils.isBlank(editParams[3])) {
                loginUser.putValue("emailReceiveHost", editParams[0]);
                loginUser.putValue("emailReveivePort", editParams[1]);
                loginUser.putValue("emailSendHost", editParams[2]);
                loginUser.putValue("emailSendPort", editParams[3]);
                // Persists the whole user, so the new server values take effect wherever
                // LoginUserHelper is read later.
                LoginUserHelper.initLoginBean(loginUser);
            } else {
                result = false;
                ToastManager.getInstance(this).showToast("请完善所有信息！");
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * 自定义的适配器
     */
    class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.MyHolder> {

        LayoutInflater inflater = getLayoutInflater();
        String[] names;
        OnClickItemListener onClickItemListener;

        /**
         * Current value per row, indexed by position. A slot stays null until its row is first
         * bound. Binding fills it from valueList or a default, and edits and switch clicks then
         * overwrite it.
         */
        private String[] editParams = new String[5];

        //有参构造方法
        MyRecyclerViewAdapter(String[] names) {
            this.names = names;
        }

        /**
         * Returns the array itself, not a copy, so its contents keep changing after the call as
         * the user types.
         */
        public String[] getItemEditParams() {
            return editParams;
        }

        //ViewHolder
        class MyHolder extends RecyclerView.ViewHolder {
            TextView title;
            EditText content;
            SwitchCompat switchCompat;

            //有参构造方法
            public MyHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.mail_set_main_text);
                content = (EditText) itemView.findViewById(R.id.mail_set_main_content);
                switchCompat = (SwitchCompat) itemView.findViewById(R.id.mail_set_main_switch);
                // Keeps host and port entries on one line.
                content.setSingleLine(true);

            }
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_mail_set, parent, false);
            MyHolder holder = new MyHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyHolder holder, final int position) {
            //1.设置数据，就是赋值
            holder.title.setText(names[position]);
            // Only rows 0 to 3 take the else branch, which shows the text field and hides the
            // switch. Row 4 keeps the visibility its layout gives it and is collapsed by its
            // height.
            if (position == 4) {
                //第5项（SSL开关）整行隐藏
                holder.itemView.getLayoutParams().height = 0;
            } else {
                holder.content.setVisibility(View.VISIBLE);
                holder.switchCompat.setVisibility(View.GONE);
            }
            switch (position) {
                case 0:
                    // For a blank stored value, the default is both shown and put into editParams,
                    // so saving without touching the field stores the default. Rows 0 and 2 get
                    // the same host text, row 1 gets "143" and row 3 gets "25".
                    if (StrUtils.isBlank(valueList.get(position))) {
                        holder.content.setText("mail.company.example");
                        editParams[position] = "mail.company.example";
                    } else {
                        holder.content.setText(valueList.get(position));
                    }
                    break;
                case 1:
                    if (StrUtils.isBlank(valueList.get(position))) {
                        holder.content.setText("143");
                        editParams[position] = "143";
                    } else {
                        holder.content.setText(valueList.get(position));
                    }
                    break;
                case 2:
                    if (StrUtils.isBlank(valueList.get(position))) {
                        holder.content.setText("mail.company.example");
                        editParams[position] = "mail.company.example";
                    } else {
                        holder.content.setText(valueList.get(position));
                    }
                    break;
                case 3:
                    if (StrUtils.isBlank(valueList.get(position))) {
                        holder.content.setText("25");
                        editParams[position] = "25";
                    } else {
                        holder.content.setText(valueList.get(position));
                    }
                    break;
                // With nothing stored, the switch is off and the slot is "0". Otherwise the switch
                // is on only when the stored value is exactly "1".
                case 4:
                    if (StrUtils.isBlank(valueList.get(position))) {
                        holder.switchCompat.setChecked(false);
                        editParams[position] = "0";
                    } else {
                        holder.switchCompat.setChecked("1".equals(valueList.get(position)));
                    }
                    break;
                default:
                    break;
            }
            // Runs after the switch, so any non-blank stored value, the SSL flag included, becomes
            // the row's starting editParams entry.
            if (!StrUtils.isBlank(valueList.get(position))) {
                editParams[position] = valueList.get(position);
            }
            // Blank text is ignored, so clearing a field leaves its previous value in editParams
            // and verityFromat still accepts it.
            holder.content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!StrUtils.isBlank(s)) {
                        editParams[position] = s.toString();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            holder.switchCompat.setOnClickListener(new OnClickAvoidForceListener() {
                @Override
                public void onClickAvoidForce(View v) {
                    // Records the switch as "1" or "0" in the row's slot.
                    editParams[position] = holder.switchCompat.isChecked() ? "1" : "0";
                }
            });


        }

        @Override
        public int getItemCount() {
            //返回数组的长度
            return names.length;
        }
    }


    /**
     * 分隔线
     */
    class DividerItemDecoration extends RecyclerView.ItemDecoration {


        /**
         * The only two values setOrientation accepts.
         */
        public static final int HORIZONTAL_LIST = 0;
        public static final int VERTICAL_LIST = 1;
        private Drawable mDivider;
        private int mOrientation;

        //传入上下文对象和屏幕的方向  以及被用来做分割线的Drawable对象
        public DividerItemDecoration(Context context, int orientation, int drwaiD) {

            // The drawable is loaded once from the resource id drwaiD and reused for every divider
            // drawn.
            mDivider = ContextCompat.getDrawable(context, drwaiD);
            setOrientation(orientation);
        }

        public void setOrientation(int orientation) {
            if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
                // Any value other than 0 or 1 is rejected, including from the constructor.
                throw new IllegalArgumentException("invalid orientation");
            }
            mOrientation = orientation;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

            //当前显示在屏幕上的是垂直布局的时候 绘制垂直的分割线
            if (mOrientation == VERTICAL_LIST) {
                // onDraw paints beneath the item views, so an opaque row background covers the
                // part of a divider that lies under it.
                drawVertical(c, parent);
                //否则 绘制水平的分割线
            } else {
                drawHorizontal(c, parent);
            }
        }

        //绘制垂直分割线
        public void drawVertical(Canvas c, RecyclerView parent) {
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The horizontal extent uses the child's own padding. For example, a 1080 px wide
                // child with 48 px padding on each side gets a divider from 48 to 1032.
                final int left2 = child.getPaddingLeft();
                final int right2 = child.getWidth() - child.getPaddingRight();

                // The divider starts just below the child's bottom margin. For example, a bottom
                // of 200, a margin of 0 and a 2 px drawable give bounds from 200 to 202.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left2, top, right2, bottom);
                mDivider.draw(c);
            }
        }

        //绘制水平分割线
        public void drawHorizontal(Canvas c, RecyclerView parent) {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The drawable's intrinsic height is used as the strip's width here. For example,
                // a child ending at 300 with a 2 px drawable gets a strip from 300 to 302,
                // spanning the parent's padded height.
                final int left = child.getRight() + params.rightMargin;
                final int right =
                        left + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }

        /**
         * outRect is left at zero, so no space is reserved between rows and each divider is
         * painted into the area of the row that follows.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        }


    }
}
