/*
 * Shows one sign-in record and lets the user change its reason and pictures, then sends the
 * changes back. The record request and the dictionary request both run in the background, and
 * their results are posted to the UI-thread handler. The handler fills the views, rebuilds the
 * picture list and turns the stored reason name into display text through keyMap. Gallery or
 * camera images pass through TakePhoto to takeSuccess, are uploaded by uploadFile, and their URLs
 * are inserted before the add tile. Submitting sends signReson and the joined picture URLs with a
 * POST to the record's path.
 */
package creator.eamp.cc.sign.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import core.eamp.cc.base.takephoto.app.TakePhoto;
import core.eamp.cc.base.takephoto.app.TakePhotoImpl;
import core.eamp.cc.base.takephoto.compress.CompressConfig;
import core.eamp.cc.base.takephoto.model.InvokeParam;
import core.eamp.cc.base.takephoto.model.TContextWrap;
import core.eamp.cc.base.takephoto.model.TResult;
import core.eamp.cc.base.takephoto.permission.InvokeListener;
import core.eamp.cc.base.takephoto.permission.PermissionManager;
import core.eamp.cc.base.takephoto.permission.TakePhotoInvocationHandler;
import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.utils.DateUtil;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;
import core.eamp.cc.net.upload.RestFileEngine;

import creator.eamp.cc.sign.R;
import creator.eamp.cc.sign.ui.adapter.SignInPicAdapter;
import creator.eamp.cc.sign.ui.views.ActionSheetDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 *
 * 签到信息详情
 * */
public class SignInDetailActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener{

    /**
     * Message codes for the dictionary and upload results; the handler switch tells each result
     * apart by these values, so every code must be distinct.
     */
    private final int QUERY_DICT_OK = 1010;
    private final int QUERY_DICT_ERR = 1011;
    private final int WHAT_UP_PICTRUE = 1012;

    /**
     * Message codes for the sign-in detail request.
     */
    private static final int QUERY_SIGNIN_OK = 1000;
    private static final int QUERY_SIGNIN_ERR = 1001;

    /**
     * Record id taken from the "signinId" intent extra; it is used by the detail query and in the
     * update path.
     */
    private String signInId;

    private TextView timeTV;
    private TextView messageTV;
    private TextView addressTV;
    private TextView reasonTV;

    private SignInPicAdapter adapter;

    /**
     * Picture URLs followed by the "signin_add" sentinel, which the adapter shows as the add tile.
     * The code keeps the sentinel last, so uploads insert at size-1 and the size check counts it
     * as one extra entry.
     */
    private List<String> list = new ArrayList<>();

    /**
     * Dictionary entries for the reason action sheet. After the dictionary arrives, index 0 holds
     * a header entry that has only a dictdataValue.
     */
    private List<Map<String, Object>> sheetItem = new ArrayList<>();

    /**
     * Maps dictdataName to dictdataValue so that a stored reason name can be shown as its readable
     * value.
     */
    private Map<String, Object> keyMap = new HashMap<>();

    /**
     * dictdataName of the current reason; it is filled from the record or the action sheet and
     * sent as signinReason on update.
     */
    private String signReson = "";

    private TakePhoto takePhoto;
    /**
     * Call saved by invoke when the permission check returns WAIT; onRequestPermissionsResult
     * resumes it after the user answers.
     */
    private InvokeParam invokeParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sign_detial);
        setImageToolbar(R.id.detail_appbar, R.drawable.appbar_head_bac, true);
        signInId = getIntent().getStringExtra("signinId");
        // Restores TakePhoto state saved in onSaveInstanceState, so a camera or gallery pick can
        // still finish after the activity is recreated.
        getTakePhoto().onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.detail_toolbar);
        toolbar.setTitle(getString(R.string.sign_detail));
        toolbar.setNavigationIcon(R.drawable.sign_top_return_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Seeds the list with only the add tile, so the grid offers uploading before the record
        // loads.
        list.add("signin_add");
        timeTV = (TextView) findViewById(R.id.signin_time);
        messageTV= (TextView)findViewById(R.id.signin_message);
        addressTV = (TextView)findViewById(R.id.signin_address);
        reasonTV= (TextView)findViewById(R.id.signin_reason);
        RecyclerView recyclerViewSign = (RecyclerView) findViewById(R.id.pic_horizontalListView);
        // Three columns: three pictures plus the add tile take two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        adapter = new SignInPicAdapter(this.getApplicationContext(), 40);
        adapter.setDataList(list);
        //给RecyclerView设置适配器
        recyclerViewSign.setLayoutManager(gridLayoutManager);
        recyclerViewSign.setAdapter(adapter);
        //获取签到的详细信息
        getSignInData(signInId);
        //查询字典的数据
        queryDict();
        //签到事由点击
        findViewById(R.id.signin_reason_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(SignInDetailActivity.this);
                actionSheetDialog.setSheetItem(sheetItem);
                actionSheetDialog.setOnSheetItemClickListener(new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int parentPos, Map<String, Object> selectName) {
                        if (selectName != null) {
                            // The name is kept for submitting, while the readable value is what
                            // the user sees.
                            signReson = StrUtils.o2s(selectName.get("dictdataName"));
                            reasonTV.setText(StrUtils.o2s(selectName.get("dictdataValue")));
                        }
                    }
                }).builder().show();
            }
        });
        //签到事由修改
        findViewById(R.id.summit_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //修改信息
                updateSignDetail();
            }
        });

        adapter.setOnItemClickLitener(new SignInPicAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, final int position) {
                if (list != null && list.size()>0){
                    // A tap on the sentinel tile starts an upload; a tap on any other tile offers
                    // to delete that picture.
                    if ("signin_add".equals(list.get(position))){
                        //加号，签到上传
                        if (list.size() >= 4){
                            ToastManager.getInstance(SignInDetailActivity.this).showToast("最多上传三张图片");
                        }else{
                            final String[] items = getResources().getStringArray(R.array.sign_pic);
                            AlertDialog.Builder builder = new AlertDialog.Builder(SignInDetailActivity.this);
                            builder.setTitle(getString(R.string.sign_upload));
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Index 0 of the sign_pic array opens the gallery; any other
                                    // choice opens the camera.
                                    if (which == 0) {
                                        //相册
                                        getTakePhoto().onPickFromGallery();

                                    } else {
                                        //拍照  7.0兼容
                                        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EAMP/Camera/";
                                        // A new file named by the current time in milliseconds
                                        // under EAMP/Camera on external storage receives the
                                        // camera output.
                                        File file = new File(savePath + System.currentTimeMillis() + ".jpg");
                                        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                                        Uri imageUri;
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            imageUri = FileProvider.getUriForFile(
                                                    SignInDetailActivity.this,
                                                    getApplicationContext().getPackageName() + ".fileprovider",
                                                    file);
                                        } else {
                                            imageUri = Uri.fromFile(file);
                                        }
                                        getTakePhoto().onPickFromCapture(imageUri);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }else{
                        //已上传过签到照片
                        AlertDialog.Builder builder = new AlertDialog.Builder(SignInDetailActivity.this);
                        builder.setMessage("是否删除");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes only while position still falls inside the list as it
                                // stands when the user confirms.
                                if (list != null && (list.size()-1) >= position){
                                    list.remove(position);
                                    adapter.setDataList(list);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        });
    }

    /**
     * 获取签到的详情信息
     */
    private void getSignInData(String  signInId){
        showProgress();
        Map<String ,Object> params = new HashMap<>();
        params.put("signinId",signInId);
        ServerEngine.serverCall("querySignInDetail", params, new ServerCallback() {
            @Override
            public boolean serverCallback(String method, Map<String, Object> returnData, boolean suc, int code, String description, Map<String, Object> requstParams) {
                // Closes the progress indicator before posting, and posts to the handler so that
                // views are touched only on the UI thread.
                closeProgress();
                Message message = Message.obtain();
                if(suc){
                    message.obj = returnData;
                    message.what = QUERY_SIGNIN_OK;
                    handler.sendMessage(message);
                }else{
                    message.what =  QUERY_SIGNIN_ERR;
                    message.obj = description;
                    handler.sendMessage(message);
                }
                return true;
            }
        });
    }

    /***
     * 修改详情信息
     */

    private void updateSignDetail(){
        showProgress();
        // The record id goes into the REST path; the body carries the new reason name and the
        // comma-joined URLs.
        String path = String.format("/app/v1/signins/%s", signInId);
        Map<String ,Object> body = new HashMap<>();
        body.put("signinReason",signReson);
        body.put("pic",getPicUrl(list));
        ServerEngine.serverCallRest("POST", path, null, body, new ServerCallback() {
            @Override
            public boolean serverCallback(String method, Map<String, Object> resultData, boolean suc, int code, String description, Map<String, Object> requstParams) {
                // This callback touches views through runOnUiThread. On success it sets RESULT_OK
                // and finishes, so the caller can tell that the record changed.
                if (suc){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            ToastManager.getInstance(SignInDetailActivity.this).showToast("修改成功");
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            ToastManager.getInstance(SignInDetailActivity.this).showToast("修改失败");
                        }
                    });
                }

                return false;
            }
        },false);
    }


    private void queryDict(){
        Map<String, Object> paraMap = new HashMap<>();
        // Asks for the entries of the dictionary type "签到事由"; the result is keyed by that same
        // type name.
        paraMap.put("dictTypeNames","签到事由");
        //查询字典-根据字典类型名称查询字典项
        Map<String, Object> dataCache = ServerEngine.serverCall("queryDict", paraMap, new ServerCallback() {
            @Override
            public boolean serverCallback(String method, Map<String, Object> result, boolean suc, int code, String desc, Map<String, Object> param) {
                Message message = Message.obtain();
                if(suc && result!=null){
                    try {
                        message.obj = result;
                        message.what = QUERY_DICT_OK;
                    } catch (Exception e) {
                        message.obj="获取签到事由失败";
                        message.what = QUERY_DICT_ERR;
                    }
                }else{
                    message.obj="获取签到事由失败";
                    message.what = QUERY_DICT_ERR;
                }
                handler.sendMessage(message);
                return true;
            }
        }, true);
        // A non-null return is treated as cached dictionary data and posted the same way as a
        // callback result.
        if (dataCache != null) {
            //如果有缓存直接使用
            Message message = Message.obtain();
            message.obj = dataCache;
            message.what = QUERY_DICT_OK;
            handler.sendMessage(message);
        }
    }

    /****
     *
     * 图片的上传
     */

    protected void uploadFile(String filePath){
        Map<String, Object> params = new HashMap<>();
        params.put("file", filePath);
        // On success the returned fileUrl goes to the handler; on failure nothing is posted and
        // the list stays unchanged.
        RestFileEngine.upLoadFile(params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String method, Map<String, Object> resultData, boolean suc, int code, String description, Map<String, Object> requstParams) {
                Message message = Message.obtain();
                if(suc && resultData!=null){
                    message.obj = resultData.get("fileUrl");
                    message.what = WHAT_UP_PICTRUE;
                    handler.sendMessage(message);
                }
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes gallery and camera results to TakePhoto, which then calls takeSuccess, takeFail
        // or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Joins every entry except the sentinel with commas and removes the trailing comma. For
     * example, ["a","b","signin_add"] gives "a,b". A list of size one or less, such as the add
     * tile alone, gives "".
     */
    private String getPicUrl( List<String> signImg){
        String picStr = "";
        if (signImg != null && signImg.size()>1){
            StringBuffer sb = new StringBuffer();
            for (String pic:signImg) {
                if (!"signin_add".equals(pic)){
                    sb.append(pic).append(",");
                }
            }
            sb.deleteCharAt(sb.length()-1);
            picStr = sb.toString();
        }
        return picStr;
    }
    /**
     * Created during field initialisation on the thread that builds the activity, which is the
     * main thread, so every case below runs on the UI thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case QUERY_DICT_OK:
                    Map<String, Object> resultMap = (Map<String, Object>) message.obj;
                    // The entries arrive under the type name as a list; any other shape leaves
                    // sheetItem and keyMap as they are.
                    if(resultMap.get("签到事由")!=null && resultMap.get("签到事由") instanceof List){
                        sheetItem = (List<Map<String, Object>>) resultMap.get("签到事由");
                        if(sheetItem!=null){
                            Map<String, Object> headerItem = new HashMap<String, Object>();
                            headerItem.put("dictdataValue","选择事由并签到");
                            sheetItem.add(0, headerItem);
                        }
                        if(sheetItem!=null && sheetItem.size()>=0){
                            for (Map<String, Object> stringObjectMap : sheetItem) {
                                keyMap.put(StrUtils.o2s(stringObjectMap.get("dictdataName")), StrUtils.o2s(stringObjectMap.get("dictdataValue")));
                            }
                        }
                    }
                    // The record may have arrived first, so its reason is shown here once keyMap
                    // exists. QUERY_SIGNIN_OK does the same for the opposite order.
                    if (!StrUtils.isBlank(signReson)) {
                        reasonTV.setText(StrUtils.o2s(keyMap.get(signReson)));
                    }
                    break;
                case QUERY_SIGNIN_OK:
                    Map<String ,Object> signInData  = (Map<String, Object>) message.obj;
                    Map<String ,Object> signIn = (Map<String, Object>) signInData.get("signIn");
                    try {
                        // createTime arrives as a Double and DateUtil.double2Date converts it;
                        // values of any other type leave the time view unset.
                        if (signIn.get("createTime") instanceof Double) {
                            Date time = signIn.get("createTime") != null ? DateUtil.double2Date((Double) signIn.get("createTime")) : new Date();
                            timeTV.setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(time));
                        }
                    }catch (Exception e){
                        ToastManager.getInstance(SignInDetailActivity.this).showToast("获取数据失败，数据错误！");
                        e.printStackTrace();
                    }
                    // A missing message shows a fixed placeholder text; the address view shows the
                    // position and the address on two lines.
                    messageTV.setText(signIn.get("message") == null ? "这家伙很懒，什么话也没留下。":StrUtils.o2s(signIn.get("message")));
                    addressTV.setText(StrUtils.o2s(signIn.get("signinPosition"))+"\n" +StrUtils.o2s(signIn.get("signinAddress")));
                    // The server sends pictures as one comma-separated string. The list is rebuilt
                    // from it with the add tile put back at the end; an empty string has no
                    // pictures. When pic is null the current list stays as it is.
                    String pics = (String) signIn.get("pic");
                    if (pics != null){
                        String[] strs = pics.split(",");
                        list.clear();
                        for (String str:strs){
                            if (!str.isEmpty()) {
                                list.add(str);
                            }
                        }
                        list.add("signin_add");
                        adapter.setDataList(list);
                        adapter.notifyDataSetChanged();
                    }
                    // The reason name stays in signReson for a later submit; it can be shown as
                    // text only if keyMap is already filled.
                    signReson = StrUtils.o2s(signIn.get("signinReason"));
                    if (!StrUtils.isBlank(signReson)) {
                        reasonTV.setText(StrUtils.o2s(keyMap.get(signReson)));
                    }
                    break;
                case QUERY_SIGNIN_ERR:
                    ToastManager.getInstance(SignInDetailActivity.this).showToast("获取数据失败！"+StrUtils.o2s(message.obj));
                    break;
                case WHAT_UP_PICTRUE:
                    // Inserts before the sentinel so the add tile stays last. For example,
                    // ["a","signin_add"] with "b" gives ["a","b","signin_add"].
                    list.add(list.size()-1,StrUtils.o2s(message.obj));
                    adapter.setDataList(list);
                    adapter.notifyDataSetChanged();
                    break;
            }
            return true;
        }
    });

    //======================================TAKE PICTURE=====================================

    /***
     *
     * 获取 TakePhoto 实例
     */
    public TakePhoto getTakePhoto(){
        // Created lazily and wrapped by TakePhotoInvocationHandler, which makes permission checks
        // go through invoke before TakePhoto methods run. Compression is set again with a max size
        // of 50*1024 and a max pixel of 800 on every call.
        if (takePhoto==null){
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        CompressConfig config=new CompressConfig.Builder().setMaxSize(50*1024).setMaxPixel(800).create();
        takePhoto.onEnableCompress(config,true);
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult resultP) {
        // Compression is turned on in getTakePhoto, so the compressed file is the one uploaded.
        uploadFile(resultP.getImage().getCompressPath());
    }

    @Override
    public void takeFail(TResult resultP, String msg) {
        // Failures are only logged; the list stays unchanged.
        Log.i("", "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        Log.i("", "cancel");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves TakePhoto state, which onCreate restores.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * 权限申请有了结果后，继续等着权限的取图
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Resumes the saved invokeParam according to how the permission request turned out.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParamP) {
        // Checks the permission needed by the requested TakePhoto method. Only a WAIT result
        // stores the call, so it can be resumed after the permission dialog.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParamP.getMethod());
        if(PermissionManager.TPermissionType.WAIT.equals(type)){
            this.invokeParam = invokeParamP;
        }
        return type;
    }
}
