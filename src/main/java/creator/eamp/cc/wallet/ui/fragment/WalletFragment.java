/*
 * Shows the wallet home: a balance header above a three-column grid of wallet functions, with
 * pull-to-refresh and a QR scan button. Building the view wires the grid, header and listeners. It
 * then registers the customer with the wallet server unless DE already holds a customerId, and
 * requests the balance. The balance reply is turned into a Message for mHandler, which stops the
 * spinners and writes the amount into the header. Grid taps and accepted payment codes open
 * WalletWebActivity with REQUEST_CODE_WALLET, and an OK result from it triggers another balance
 * query.
 */
package creator.eamp.cc.wallet.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.ui.fragment.BasicFragment;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.LoginUser;
import creator.eamp.cc.wallet.R;
import core.eamp.cc.base.ui.adapter.HeaderAndFooterWrapper;
import creator.eamp.cc.wallet.ui.activity.WalletWebActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletFragment extends BasicFragment {
    private View convertView;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View headerView;//头部布局
    private TextView walletBalanceTv;
    private HeaderAndFooterWrapper headerAndFooterWrapper;
    private MyRecyclerAdapter myRecyclerAdapter;
    /**
     * Message codes that queryBalance posts to mHandler; only QUERY_BALANCE_OK updates the header,
     * but an error reply still stops the spinners.
     */
    private final int QUERY_BALANCE_OK=1010;
    private final int QUERY_BALANCE_ERR=1011;
    /**
     * Request code for every WalletWebActivity launch, kept apart from 2000, the scanner's code,
     * so onActivityResult can tell the two returns apart.
     */
    private final int REQUEST_CODE_WALLET=10110;
    /**
     * Built at field initialization, so it is bound to the Looper of the thread that creates the
     * fragment, and handleMessage touches the views on that thread.
     */
    private Handler mHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Both outcomes end the progress dialog and the pull-to-refresh spinner before any
            // parsing.
            closeProgress();
            swipeRefreshLayout.setRefreshing(false);
            // Expected shape: the reply's data map holds a details list whose first entry carries
            // balance, so {details:[{balance:x}]} shows ¥ followed by StrUtils.o2s(x). Later
            // entries are ignored; a missing or empty list, or another type, leaves the old text
            // in place.
            if(msg.what==QUERY_BALANCE_OK&&msg.obj!=null&&msg.obj instanceof Map){
                Map<String,Object>data= (Map<String, Object>) msg.obj;
                if(data!=null&&data.get("details") instanceof List){
                    List<Map<String,Object>>dList= (List<Map<String, Object>>) data.get("details");
                    if(dList!=null&&dList.size()>0&&dList.get(0) instanceof Map){
                        Map<String,Object>bMap=dList.get(0);
                        if(bMap!=null&&walletBalanceTv!=null){
                            walletBalanceTv.setText("¥"+StrUtils.o2s(bMap.get("balance")));
                        }
                    }
                }
            }
            // Returning false lets the Handler go on to its own handleMessage, which is not
            // overridden and does nothing.
            return false;
        }
    });
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView=inflater.inflate(R.layout.fragment_wallet,container,false);
        // Inflated before initView because initView looks up walletBalanceTv and the scan button
        // inside this header.
        headerView=inflater.inflate(R.layout.item_wallet_header,container,false);
        initView(convertView);
        return convertView;
    }

    private void initView(View convertView){
        toolbar=(Toolbar)convertView.findViewById(R.id.wallet_toolbar);
        toolbar.setNavigationIcon(R.drawable.wallet_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the whole host activity rather than only this fragment.
                getActivity().finish();
            }
        });
        walletBalanceTv=(TextView)headerView.findViewById(R.id.wallet_balance_tv);
        swipeRefreshLayout = (SwipeRefreshLayout) convertView.findViewById(R.id.wallet_refresh);
        recyclerView = (RecyclerView) convertView.findViewById(R.id.pay_pub_recycler);
        myRecyclerAdapter=new MyRecyclerAdapter(getActivity());
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        myRecyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped label picks the page: 交易记录, 总资产 and 我的账户 map to tradeListqueryPage,
                // assets and accountSet under wallet_web_uri, each followed by the user's workno.
                // For example, workno A100 with 总资产 gives <wallet_web_uri>/assets/A100. Any other
                // label only shows a toast, and with no login user nothing happens.
                String name=myRecyclerAdapter.getItem(position);
                LoginUser loginUser= LoginUserHelper.getLoginUser(DE.getUserId());
                if(loginUser!=null){
                    String url;
                    if ("交易记录".equals(name)) {//交易记录
                        url=getString(R.string.wallet_web_uri) + "/tradeListqueryPage/"+StrUtils.o2s(loginUser.getValue("workno"));
                    } else if ("总资产".equals(name)) {//总资产
                        url=getString(R.string.wallet_web_uri) + "/assets/"+StrUtils.o2s(loginUser.getValue("workno"));
                    } else if ("我的账户".equals(name)) {//账户设置
                        url=getString(R.string.wallet_web_uri) + "/accountSet/"+StrUtils.o2s(loginUser.getValue("workno"));
                    } else {//此功能暂时不开发了
                        ToastManager.getInstance(getActivity()).showToast("亲，当前功能暂未开放，敬请期待");
                        return;
                    }
                    Intent intent=new Intent(getActivity(), WalletWebActivity.class);
                    intent.putExtra("url",url);
                    // Started for result so that an OK return refreshes the balance in
                    // onActivityResult.
                    startActivityForResult(intent,REQUEST_CODE_WALLET);
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The wrapper sits between the RecyclerView and the grid adapter so the balance header
        // scrolls with the grid. The header is added after the wrapper is attached, and the
        // wrapper is then notified so the header appears at once.
        headerAndFooterWrapper = new HeaderAndFooterWrapper(myRecyclerAdapter);
        recyclerView.setAdapter(headerAndFooterWrapper);
        headerAndFooterWrapper.addHeaderView(headerView);
        headerAndFooterWrapper.notifyDataSetChanged();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryBalance();
            }
        });
        headerView.findViewById(R.id.lin_wallet_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera permission is requested first. Only once it is granted is the capture
                // activity started by class name with request code 2000, and its result is parsed
                // in onActivityResult; a denial just shows a toast.
                AndPermission.with(getActivity())
                        .permission(Permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                Intent intent=new Intent();
                                intent.setClassName(getActivity(),"eamp.cc.com.eamp.ui.activity.capture.CaptureActivity");
                                startActivityForResult(intent,2000);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                ToastManager.getInstance(getContext()).showToast("未获取到照相机权限,请去设置里面授予！");
                            }
                        }).start();
            }
        });
        // Both calls run each time the view is created: registration is skipped once a customerId
        // is stored, but the balance is always fetched.
        queryCustomerId();
        queryBalance();
    }

    /**
     * Public so the host activity can refresh after a payment. Without a login user the request is
     * sent with no customerId. The callback only builds a Message and posts it, leaving all view
     * work to mHandler.
     */
    public void queryBalance(){
        Map<String,Object> params=new HashMap<>();
        LoginUser loginUser= LoginUserHelper.getLoginUser(DE.getUserId());
        if(loginUser!=null){
            params.put("customerId",StrUtils.o2s(loginUser.getValue("workno")));
        }
        ServerEngine.serverWalletCall("POST", "/account/queryBalance", params, getString(R.string.wallet_trade_uri), new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                Message message=Message.obtain();
                if(success&&data!=null){
                    message.what=QUERY_BALANCE_OK;
                    // On success the inner data map is sent; on failure desc is sent, which
                    // handleMessage does not read.
                    message.obj=data.get("data");
                }else {
                    message.what=QUERY_BALANCE_ERR;
                    message.obj=desc;
                }
                mHandler.sendMessage(message);
                return false;
            }
        },false);
    }

    private void queryCustomerId(){
        // Runs only while DE has no customerId. On success it stores the workno as customerId, so
        // later views skip the call; on failure nothing is stored and the next view creation tries
        // again.
        if(StrUtils.isBlank(DE.getGlobalVar("customerId"))){
            final LoginUser loginUser=LoginUserHelper.getLoginUser(DE.getUserId());
            if(loginUser!=null){
                Map<String,Object>params=new HashMap<>();
                params.put("custId",StrUtils.o2s(loginUser.getValue("workno")));
                params.put("custName",StrUtils.o2s(loginUser.getValue("realname")));
                String sex=StrUtils.o2s(loginUser.getValue("sex"));
                // The user record's sex code is mapped for the server: a stored 2 becomes 0, and
                // any other value, blank included, becomes 1.
                if("2".equals(sex)){
                    sex="0";
                }else{
                    sex="1";
                }
                params.put("sex",sex);
                // Declared final so the asynchronous callback can store it without reading the
                // user record again.
                final String workNo=StrUtils.o2s(loginUser.getValue("workno"));
                ServerEngine.serverWalletCall("POST", "/unifieduser/unifiedUserAccountImprove", params, getString(R.string.wallet_trade_uri), new ServerCallback() {
                    @Override
                    public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                        if(success){
                            //页面可能已关闭，不经getActivity()回到主线程
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    DE.setGlobalVar("customerId",workNo);
                                }
                            });
                        }
                        return false;
                    }
                },false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2000 matches the scanner launched from the header, and REQUEST_CODE_WALLET marks returns
        // from the wallet web pages.
        if(requestCode==2000){
            //扫描二维码回传
            if(data!=null){
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Only result_type 1 with a non-blank result_string is handled; anything else
                    // is dropped without notice.
                    if (bundle.getInt("result_type") == 1) {
                        String result = bundle.getString("result_string");
                        if(!StrUtils.isBlank(result)){
                            String collectMac="ccpay|merCollectMoneyQrCode|";
                            // Only text containing the collect-money marker is handled. The text
                            // from index collectMac.length() onward is decoded by
                            // ServerEngine.decodeCmd into a map whose busi_data is a JSON string.
                            if(result.indexOf(collectMac)!=-1){
                                //说明是收款码
                                String s=result.substring(collectMac.length(),result.length());
                                try {
                                    Map<String,Object>callMap= ServerEngine.decodeCmd(s,"KEY_HERE");
                                    if(callMap!=null){
                                        String busiDataStr=StrUtils.o2s(callMap.get("busi_data"));
                                        Gson gson=new Gson();
                                        // Gson turns busi_data into a plain Map, from which
                                        // payerScanUrl is read.
                                        Map<String,Object> busMap=gson.fromJson(busiDataStr, Map.class);
                                        if(busMap!=null){
                                            LoginUser loginUser=LoginUserHelper.getLoginUser(DE.getUserId());
                                            //只打开钱包自己的页面
                                            if(loginUser!=null&&WalletWebActivity.isWalletPage(getContext(),StrUtils.o2s(busMap.get("payerScanUrl")))){
                                                // The customer id is joined with &, so it extends
                                                // the URL's existing query; for example, ...?order=1
                                                // becomes ...?order=1&customerId=A100.
                                                String scanUrl=StrUtils.o2s(busMap.get("payerScanUrl"))+"&customerId="+loginUser.getValue("workno");
                                                Intent intent=new Intent(getActivity(), WalletWebActivity.class);
                                                intent.putExtra("url",scanUrl);
                                                startActivityForResult(intent,REQUEST_CODE_WALLET);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }else if(requestCode==REQUEST_CODE_WALLET){
            // Only RESULT_OK from a wallet page refreshes the balance; a cancel leaves the shown
            // value.
            if(resultCode== Activity.RESULT_OK){
                //刷新余额
                queryBalance();
            }
        }
    }

    class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int size;
        private Drawable mDivider;
        public GridSpaceItemDecoration() {
            size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            mDivider = new ColorDrawable(getResources().getColor(R.color.divider_line_color));

        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            if (mDivider == null || layoutManager.getChildCount() == 0) {
                return;
            }
            int childCount = parent.getChildCount();
            int left;
            int right;
            int top;
            int bottom;
            if (layoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    final int position = parent.getChildAdapterPosition(child);
                    float fLeft = (layoutManager.getLeftDecorationWidth(child) - size) / 2;
                    float fTop = (layoutManager.getTopDecorationHeight(child) - size) / 2;
                    if (position == 5 || position == 6 || position == 7||position == 8||position == 9||position == 10) {
                        //最后一行绘制Top
                        left = layoutManager.getLeftDecorationWidth(child);
                        right = parent.getWidth() - layoutManager.getLeftDecorationWidth(child);
                        top = (int) (child.getBottom() + params.bottomMargin + fTop);
                        bottom = top + size;
                        mDivider.setBounds(left, top, right, bottom);
                        mDivider.draw(c);
                    }
                    if (position==1|| position == 2 || position == 5 || position == 6||position==8||position==9) {
                        //绘制Right竖线
                        left = (int) (child.getRight() + params.rightMargin + fLeft);
                        right = left + size;
                        top = child.getTop() + params.topMargin;
                        if(position == 5 || position == 6|| position == 7){
                            top = (int) (top-fTop);
                        }
                        bottom = child.getBottom() - params.bottomMargin;
                        if(position == 1 || position == 2 || position == 3){

                        }else{
                            bottom = (int) (bottom+fTop);
                        }
                        mDivider.setBounds(left, top, right, bottom);
                        mDivider.draw(c);
                    }
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            if(position==8||position==9||position==10){
                outRect.set(0, 0, 0, size);
            }
        }
    }


    /**
     * Callback from the adapter to the fragment, carrying the position of the tapped cell.
     */
    interface OnItemClickListener{
        void onItemClick(int position);
    }

    class WalletHeadHolder extends RecyclerView.ViewHolder{
        public WalletHeadHolder(View itemView) {
            super(itemView);
        }
    }

    class TextHeadHolder extends RecyclerView.ViewHolder{
        TextView headerName;
        public TextHeadHolder(View itemView) {
            super(itemView);
            headerName=(TextView)itemView.findViewById(R.id.head_name);
        }
    }

    class AppViewHolder extends RecyclerView.ViewHolder{
        ImageView appImage;
        TextView appName;
        public AppViewHolder(View itemView) {
            super(itemView);
            appImage=(ImageView)itemView.findViewById(R.id.pub_img);
            appName=(TextView)itemView.findViewById(R.id.pub_text);
        }
    }

    /**
     * Grid adapter over the wallet_pubname string array and a parallel drawable array, both
     * indexed by the same position. Position 3 is a text header row and every other position is an
     * icon cell. getItemViewType, onCreateViewHolder and onBindViewHolder all depend on that index
     * 3, so moving the header means changing all three.
     */
    class MyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private Context mContext;
        private int[] pubDrawables;
        private String[] pubNames;
        private OnItemClickListener mOnItemClickListener;
        public MyRecyclerAdapter(Context mContext){
            this.mContext=mContext;
            initAdapterData();
        }

        @Override
        public int getItemCount() {
            // The count follows the names array, so the string resource decides how many cells
            // appear.
            return pubNames!=null?pubNames.length:0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Type 1 comes only from getItemViewType for position 3 and gets the text header
            // layout; type 0 gets the icon cell.
            if(viewType==1){
                View view= LayoutInflater.from(mContext).inflate(R.layout.item_grid_header,parent,false);
                holder=new TextHeadHolder(view);
            }else{
                View view=LayoutInflater.from(mContext).inflate(R.layout.item_wallet_pub,parent,false);
                holder=new AppViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The cast matches getItemViewType: position 3 was created as a TextHeadHolder and
            // every other position as an AppViewHolder.
            if(position==3){
                String pubName=pubNames[position];
                TextHeadHolder textHeadHolder=(TextHeadHolder)holder;
                textHeadHolder.headerName.setText(pubName);
            }else{
                AppViewHolder appViewHolder=(AppViewHolder)holder;
                String pubName=pubNames[position];
                int punDrawableRes=pubDrawables[position];
                appViewHolder.appImage.setImageResource(punDrawableRes);
                appViewHolder.appName.setText(pubName);
                // The listener is set again on each bind so a recycled view reports its current
                // position; if no listener is set, taps do nothing.
                appViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mOnItemClickListener!=null){
                            mOnItemClickListener.onItemClick(position);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            int rs=0;
            if(position==3){
                rs=1;
            }
            return rs;
        }

        public String getItem(int position){
            return pubNames[position];
        }

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        private void initAdapterData(){
            pubNames=getResources().getStringArray(R.array.wallet_pubname);
            // Index 3 holds 0 because that slot is the text header and shows no icon; the other
            // entries line up with pubNames by index.
            pubDrawables=new int[]{R.drawable.wallet_trade_record,R.drawable.wallet_pay_gather,R.drawable.wallet_bank_card,0,
            R.drawable.wallet_transfer_account,R.drawable.wallet_recharge,R.drawable.wallet_monthly_bill,R.drawable.wallet_payment_manager};
        }
    }

}
