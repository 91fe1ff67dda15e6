/*
 * Shows a map-based sign-in screen: the user gets a location fix, optionally picks a nearby
 * address, chooses a sign-in reason, attaches up to three uploaded photos and submits them to the
 * "userSignIn" server call. onCreate sets up the views, starts continuous location updates, asks
 * the server for its time and the last sign-in time, and loads the reason list from "queryDict".
 * Each network callback posts a message to signHandler, which owns every view update and the
 * one-second clock. Photos pass from TakePhoto through takeSuccess and uploadFile into
 * signImgList, whose last entry is always the "signin_add" placeholder tile. userSignIn checks how
 * long the page has been open and how far the chosen address is from the fix before it sends
 * anything.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;

import core.eamp.cc.base.engine.DE;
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
import core.eamp.cc.base.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.base.utils.DateUtil;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;
import core.eamp.cc.net.upload.RestFileEngine;

import creator.eamp.cc.sign.R;
import creator.eamp.cc.sign.ui.adapter.SignInPicAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加签到界面
 */
public class SignInAddActivity extends BaseActivity implements TakePhoto.TakeResultListener,InvokeListener,LocationSource {
    // 控件
    // 地图控件
    private MapView mapView;
    // 地理位置
    private TextView signinAddressName;
    // 详细地址
    private TextView signinAddress;
    // 备注编辑控件
    private EditText signinMessageET;
    // 上传图片控件
    private RecyclerView upPicRecyclerView;
    /**
     * Message code posted after a photo upload succeeds; msg.obj carries the returned file URL.
     */
    private final int WHAT_UP_PICTRUE = 1000;
    private SignInPicAdapter upPicAdapter;
    private final int SIGN_NOTICE_OK = 1001;
    private final int SIGN_NOTICE_ERR = 1002;
    /**
     * Request code for the nearby-address picker; onActivityResult uses it to tell that result
     * apart from the photo results handed to TakePhoto.
     */
    private final int REQUEST_SIGN_IN_ADD_POSITION = 10012;
    /**
     * Posted once per second by CurrentTimeThread to advance the displayed server clock and the
     * stay counter.
     */
    private final int UPDATE_TIME = 1003;
    /**
     * QUERY_DICT_OK carries the dictionary map in msg.obj; QUERY_DICT_ERR carries a text message,
     * but signHandler has no case for it, so it is dropped.
     */
    private final int QUERY_DICT_OK = 1010;
    private final int QUERY_DICT_ERR = 1011;
    // 签到Label
    private TextView signType;
    // 当前时间
    private TextView currentTime;
    // 上次签到时间
    private TextView lastTime;
    // 定位控件
    private AMapLocationClient locationClient = null;
    // 签到选择图片路径
    private List<String> signImgList = new ArrayList<>();
    // 签到事由
    List<Map<String, Object>> sheetItem = new ArrayList<>();
    /**
     * 获取接口服务器时间
     */
    private long servicesTime = 0;
    /**
     * Outcome codes for the getSigninTime request made in initTimeData.
     */
    private static final int GET_DATA_OK = 1004;
    private static final int GET_DATA_ERR = 1005;
    /**
     * 页面驻留时间
     */
    private long currentStayTime = 0;
    /**
     * 上次签到时间
     */
    private String lastSigninTime = "";

    /**
     * 选择的签到事由
     */
    private int selectPosition = 0;

    /**
     * Set by getProjectTime from the response's "duration"; passed on to the history screen after
     * a successful sign-in unless it is blank or "-1".
     */
    private String workLogDuration = "";
    /**
     * 地图控件
     */
    private AMap aMap;

    /**
     * The latest successful location fix. It stays null until the first fix arrives, and again
     * after the user chooses to relocate; clicks that need a position check for null first.
     */
    private AMapLocation currentLocation;
    /**
     * Coordinates returned by the nearby-address picker. While it is non-null, new fixes stop
     * overwriting the address labels, and userSignIn measures the distance between it and
     * currentLocation.
     */
    private LatLonPoint choosedLocation;

    /**
     * Created lazily in getTakePhoto; invokeParam keeps the pending call while a permission
     * request is in flight so it can be resumed afterwards.
     */
    private TakePhoto takePhoto;
    private InvokeParam invokeParam;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the map view needs onCreate before initMapView reads its AMap.
        // The placeholder must be in signImgList before initLayoutView hands the list to the
        // adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_add);
        Toolbar toolbar = (Toolbar) findViewById(R.id.signin_toolbar);
        toolbar.setTitle(getString(R.string.sign_add));
        toolbar.setNavigationIcon(R.drawable.sign_top_return_arrow);
        toolbar.inflateMenu(R.menu.sign_in_menu);
        // The history menu item opens the sign-in history screen on top of this one without
        // finishing it.
        toolbar.getMenu().findItem(R.id.history_button).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent();
                intent.setClass(SignInAddActivity.this, SignHistoryActivity.class);
                startActivity(intent);
                return false;
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏软键盘
                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before closing so it does not stay on screen over the
                // previous activity.
                im.hideSoftInputFromWindow(SignInAddActivity.this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
            }
        });
        // 地图
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        // Sentinel entry rendered as the "add photo" tile. It is kept as the last element, and
        // real URLs are inserted before it.
        signImgList.add("signin_add");
        // 初始化布局控件
        initLayoutView();
        // 初始化地图
        initMapView();
        // 初始化签到时间
        initTimeData();

        // The consumed-duration request is made only when DateUtil reports that the current time
        // is past its configured threshold; otherwise workLogDuration stays empty.
        if(DateUtil.isCurrentAfterSpecifiedTime()){
            getProjectTime();
        }

        // Passes the saved state to TakePhoto so a capture in progress can survive the activity
        // being recreated.
        getTakePhoto().onCreate(savedInstanceState);
        queryDict();
    }


    // 初始化签到时间控件
    private void initTimeData() {
        // Asks the server for its clock so the page shows server time rather than device time. The
        // result goes through signHandler, which updates the labels and starts the ticking thread.
        ServerEngine.serverCall("getSigninTime", new HashMap<String, Object>(), new ServerCallback() {
            @Override
            public boolean serverCallback(String apiClient, Map<String, Object> mapResp,
                                          boolean isResp, int errCode, String errStr, Map<String, Object> param) {

                if (isResp) {
                    // 获取到时间 返回
                    servicesTime = Long.parseLong(StrUtils.o2s(mapResp.get("serverTime")));
                    if(mapResp.get("lastSigninTime") != null){
                        // The last sign-in time is optional; when it is absent, lastSigninTime
                        // stays "" and GET_DATA_OK hides the label.
                        lastSigninTime = DateUtil.getHHMMSSByTime(Long.parseLong(StrUtils.o2s(mapResp.get("lastSigninTime"))));
                    }
                    signHandler.sendEmptyMessage(GET_DATA_OK);
                } else {
                    signHandler.sendEmptyMessage(GET_DATA_ERR);
                }
                return true;
            }
        });
    }


    private void getProjectTime() {
        // Fetches the user's consumed project duration from the project endpoint built from the
        // user id. The callback only stores the "duration" field from the nested "data" map, so no
        // view is touched here.
        ServerEngine.serverProjectCall("GET", "/project/v1/erp/consumed/" + DE.getUserId(), null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean isResp, int errCode, String errStr, Map<String, Object> param) {

                if (isResp && data != null) {
                    Map<String, Object> map = (Map<String, Object>) data.get("data");
                    workLogDuration = StrUtils.o2s(map.get("duration"));
                }
                return false;
            }
        });
    }


    /**
     * 初始化布局
     */
    private void initLayoutView() {
        signinAddressName = (TextView) findViewById(R.id.signin_address_name);
        signinAddress = (TextView) findViewById(R.id.signin_address);
        signinMessageET = (EditText) findViewById(R.id.signin_message);
        upPicRecyclerView = (RecyclerView) findViewById(R.id.up_pic);
        signType = (TextView) findViewById(R.id.signin_type);
        currentTime = (TextView) findViewById(R.id.current_time);
        lastTime = (TextView) findViewById(R.id.last_sign_time);
        // Placeholder shown until GET_DATA_OK writes the first server time.
        currentTime.setText("--:--:--");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        upPicRecyclerView.setLayoutManager(linearLayoutManager);
        LinearLayoutManager selectLayoutManager = new LinearLayoutManager(this);
        selectLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Thumbnails scroll horizontally. The adapter shares the signImgList instance, so each
        // change is followed by setDataList and notifyDataSetChanged.
        upPicAdapter = new SignInPicAdapter(this, 50);
        upPicAdapter.setDataList(signImgList);
        upPicRecyclerView.setAdapter(upPicAdapter);

        signinAddress.setOnClickListener(onClickAvoidForceListener);
        findViewById(R.id.sign_add_text).setOnClickListener(onClickAvoidForceListener);
        signinAddressName.setOnClickListener(onClickAvoidForceListener);
        findViewById(R.id.select_sign_type).setOnClickListener(onClickAvoidForceListener);
        upPicAdapter.setOnItemClickLitener(new SignInPicAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Tapping the placeholder offers to add a picture; tapping any other tile deletes
                // that picture at once.
                if ("signin_add".equals(signImgList.get(position))) {
                    // The size includes the placeholder, so 4 entries means three real pictures,
                    // and the limit is reached. For example, ["u1","u2","u3","signin_add"] has
                    // size 4.
                    if(signImgList.size() >= 4){
                        ToastManager.getInstance(SignInAddActivity.this).showToast("最多上传三张图片");
                    }
                    else{
                        String [] items =getResources().getStringArray(R.array.sign_pic);
                        AlertDialog.Builder  builder = new AlertDialog.Builder(SignInAddActivity.this);
                        builder.setTitle(getString(R.string.sign_upload));
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 of the sign_pic array picks from the gallery; any other
                                // item takes a new photo with the camera.
                                if (which == 0) {
                                    //相册选取
                                    getTakePhoto().onPickFromGallery();
                                } else {
                                    // Each capture gets a new file named by the current
                                    // millisecond under EAMP/Camera on external storage, and the
                                    // folder is created on first use.
                                    String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                            + "/EAMP/Camera/";
                                    File file = new File(savePath + System.currentTimeMillis() + ".jpg");
                                    if (!file.getParentFile().exists()) {
                                        file.getParentFile().mkdirs();
                                    }
                                    Uri imageUri;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        imageUri = FileProvider.getUriForFile(SignInAddActivity.this, getApplicationContext().getPackageName() + ".fileprovider", file);
                                    } else {
                                        imageUri = Uri.fromFile(file);
                                    }
                                    //拍照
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
                } else {
                    //删除已选图片
                    signImgList.remove(position);
                    // The tapped picture has just been removed, so the adapter is refreshed with
                    // the shrunken list. The placeholder itself can't be removed this way, since
                    // tapping it opens the picker.
                    upPicAdapter.setDataList(signImgList);
                    upPicAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 初始化地址信息相关属性
     * // 定位控件
     */
    private void initMapView() {
        // Gestures are turned off so the map stays centred on the fix, while the my-location
        // button stays visible to trigger activate.
        aMap = mapView.getMap();
        //配置地图部分交互手势
        UiSettings uiSettings = aMap.getUiSettings();
        //设置是否允许滑动
        uiSettings.setScrollGesturesEnabled(false);
        // 是否显示定位按钮
        uiSettings.setMyLocationButtonEnabled(true);
        //是否显示缩放按钮
        uiSettings.setZoomControlsEnabled(false);
        //是否允许缩放
        uiSettings.setZoomGesturesEnabled(false);
        //显示定位层并可触发定位
        aMap.setMyLocationEnabled(true);
        //设置定位源
        aMap.setLocationSource(this);
        //初始化定位客户端
        locationClient = new AMapLocationClient(this);
        //配置
        locationClient.setLocationOption(getDefaultOption());
        //绑定监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // An error code of 0 means the fix is valid; any other code, or a null location,
                // replaces both address labels with the error string.
                if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    currentLocation = amapLocation;
                    // Every fix moves the camera, clears the old marker, adds a new one and then
                    // animates to zoom level 17 over 1000 ms.
                    LatLng latlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    //移动地图镜头到当前位置
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));
                    aMap.clear();
                    aMap.addMarker(getMarkerOptions(amapLocation));
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 17), 1000, null);
                    String cityArea = amapLocation.getProvince() + amapLocation.getCity() + amapLocation.getDistrict();
                    String signInAddress = amapLocation.getStreet() + amapLocation.getStreetNum();
                    String addrName = amapLocation.getPoiName();
                    // Once the user has picked a nearby address, later fixes leave the labels
                    // alone, so the picked address is kept even as the position updates every 2
                    // seconds.
                    if(choosedLocation == null){
                        signinAddress.setText(cityArea + signInAddress);
                        signinAddressName.setText(addrName);
                    }


                } else {
                    signinAddress.setText(R.string.sign_position_error);
                    signinAddressName.setText(R.string.sign_position_error);
                }
            }
        });
        //开始定位
        locationClient.startLocation();
    }

    /**
     * 事件防抖
     */
    private OnClickAvoidForceListener onClickAvoidForceListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View v) {
            // Tapping either address label opens the nearby-address picker with the current
            // coordinates and province; without a fix, only a toast is shown.
            if (v.getId() == R.id.signin_address || v.getId() == R.id.signin_address_name) {
                if (currentLocation != null) {
                    String longitude = String.valueOf(currentLocation.getLongitude());
                    String latitude = String.valueOf(currentLocation.getLatitude());
                    String city = currentLocation.getProvince();
                    Intent intent = new Intent(SignInAddActivity.this, SignNearbyAddActivity.class);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("city", city);
                    startActivityForResult(intent, REQUEST_SIGN_IN_ADD_POSITION);
                } else {
                    ToastManager.getInstance(SignInAddActivity.this).showToast(getString(R.string.sign_arround_error));
                }

            } else if (v.getId() == R.id.sign_add_text) {
                // Submitting needs both a location fix and a loaded reason list. The reason's
                // "dictdataName" is what gets sent, while "dictdataValue" is only displayed.
                if (currentLocation != null) {
                    if(sheetItem != null && sheetItem.size() > 0){
                        userSignIn(StrUtils.o2s(sheetItem.get(selectPosition).get("dictdataName")));
                    }
                    else{
                        ToastManager.getInstance(SignInAddActivity.this).showToast("获取签到类型失败");
                    }
                } else {
                    ToastManager.getInstance(SignInAddActivity.this).showToast(getString(R.string.sign_error_again));
                }
            } else if (R.id.select_sign_type == v.getId()) {
                showSignReasonDialog();
            }
        }
    };


    /**
     * Builds a single-choice list from each reason's display value with the current selectPosition
     * checked. Nothing is shown while the reason list is empty.
     */
    private void showSignReasonDialog() {

        if(sheetItem != null && sheetItem.size() > 0){
            String[] itemNames = new String[sheetItem.size()];
            for(int i = 0; i < sheetItem.size(); i++){
                itemNames[i] = StrUtils.o2s(sheetItem.get(i).get("dictdataValue"));
            }
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            // Picking an item stores its index for userSignIn, updates the label and closes the
            // dialog through the alertDialog field, which holds the dialog created just below.
            alertBuilder.setSingleChoiceItems(itemNames, selectPosition, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int index) {
                    selectPosition = index;
                    // 设置到赋值类型Label
                    signType.setText(StrUtils.o2s(sheetItem.get(index).get("dictdataValue")));
                    alertDialog.dismiss();// 关闭dialog
                }
            });
            alertDialog = alertBuilder.create();
            alertDialog.show();
        }
    }


    private AlertDialog alertDialog;

    /**
     * Created during field initialisation, so it runs on the thread that builds the activity.
     * Network and timer callbacks post here instead of touching views themselves.
     */
    private Handler signHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SIGN_NOTICE_OK:
                    ToastManager.getInstance(getApplicationContext()).showToast(getString(R.string.sign_success));
                    Intent intent = new Intent(SignInAddActivity.this, SignHistoryActivity.class);
                    // On success, the history screen is opened and this page finishes. The
                    // duration is attached only when it holds a real value, not blank and not
                    // "-1".
                    if(!StrUtils.isBlank(workLogDuration) && !"-1".equals(workLogDuration)){
                        intent.putExtra("workLogDuration", workLogDuration);
                    }

                    startActivity(intent);
                    finish();
                    break;
                case SIGN_NOTICE_ERR:
                    ToastManager.getInstance(getApplicationContext()).showToast(getString(R.string.sign_fail));
                    break;
                case WHAT_UP_PICTRUE:
                    // Inserts the new URL just before the trailing placeholder. For example,
                    // ["signin_add"] becomes ["u1","signin_add"], and then
                    // ["u1","u2","signin_add"].
                    signImgList.add(signImgList.size() - 1, StrUtils.o2s(msg.obj));
                    upPicAdapter.setDataList(signImgList);
                    upPicAdapter.notifyDataSetChanged();
                    break;
                case UPDATE_TIME:
                    currentStayTime++;
                    // Each tick adds one second to the stay counter and 1000 ms to the server
                    // clock, so the display follows server time without polling again. The counter
                    // counts seconds only after GET_DATA_OK has started the thread.
                    servicesTime += 1000;
                    /**
                     *  更新时间
                     */
                    String time = DateUtil.getHHMMSSByTime(servicesTime);
                    currentTime.setText(time);
                    break;
                case GET_DATA_OK:
                    if(!StrUtils.isBlank(lastSigninTime)){
                        lastTime.setText("上次签到时间：" + lastSigninTime);
                    }
                    else{
                        lastTime.setVisibility(View.GONE);
                    }
                    currentTime.setText(DateUtil.getHHMMSSByTime(servicesTime));
                    // The ticking thread starts only after the server time has arrived, so a
                    // failed request leaves both the clock and currentStayTime at zero.
                    CurrentTimeThread currentTimeThread = new CurrentTimeThread();
                    currentTimeThread.start();
                    break;
                case GET_DATA_ERR:
                    ToastManager.getInstance(SignInAddActivity.this).showToast("未获取数据，请检查网络设置");
                    break;
                case QUERY_DICT_OK:
                    Map<String, Object> signKeyMap = (Map<String, Object>) msg.obj;
                    // Reads the list stored under the reason dictionary's type name. A missing key
                    // or a non-list value leaves sheetItem as it was, and the label is set to the
                    // first reason's display value.
                    if(signKeyMap.get("签到事由") != null){
                        if(signKeyMap.get("签到事由") instanceof List){
                            sheetItem = (List<Map<String, Object>>) signKeyMap.get("签到事由");
                            if(sheetItem != null && sheetItem.size() > 0){
                                signType.setText(StrUtils.o2s(sheetItem.get(0).get("dictdataValue")));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });


    /**
     * 签到事件
     */
    private void userSignIn(String signinReason) {
        /**
         *  用户页面停留时间超过2分钟
         */
        if(currentStayTime > 120){
            // More than 120 ticks, about two minutes on the page, blocks the sign-in, because the
            // clock and the fix may be stale. The dialog can't be cancelled, and its only button
            // closes the page.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("警告");
            builder.setMessage("当前页面停留时间过长，请返回上级页面后重新进入");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //隐藏软键盘
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(SignInAddActivity.this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    finish();
                }

            });
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
        /**
         * 现场签到
         */
        else if ("8".equals(signinReason)) {
            // For this reason value, the user is sent to the on-site sign-in screen instead, and
            // this page finishes only when they confirm.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("【现场签到】类型请通过扫描现场二维码进行签到");
            builder.setPositiveButton("去现场签到", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setClass(SignInAddActivity.this, SignInAddSiteActivity.class);
                    startActivity(intent);
                    finish();
                }

            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            if (choosedLocation != null) {
                LatLng start = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                LatLng end = new LatLng(choosedLocation.getLatitude(), choosedLocation.getLongitude());
                // Straight-line distance in meters between the live fix and the picked address.
                // For example, points 1,250 m apart trigger the warning, which shows the distance
                // as [1250].
                float distance = AMapUtils.calculateLineDistance(start, end);


                if (distance >= 1000) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("警告");
                    builder.setMessage("当前定位地址与所选地址相差太远,无法签到！距离：【" + (int) distance + "】米");
                    builder.setPositiveButton("重新定位", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //重定位
                            choosedLocation = null;
                            // Relocating clears both positions, so the labels follow the next fix
                            // again and the sign button reports an error until that fix arrives.
                            currentLocation = null;
                            locationClient.startLocation();
                        }

                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return;
                }
            }

            // Without a picked address, or within 1000 m of it, the request is sent. Coordinates
            // always come from the live fix, while the address text comes from the labels, which
            // may show the picked address.
            showProgress();
            Map<String, Object> params = new HashMap<>();
            String longitude = String.valueOf(currentLocation.getLongitude());
            String latitude = String.valueOf(currentLocation.getLatitude());
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            params.put("signinAddress", signinAddress.getText().toString());
            params.put("signinPosition", signinAddressName.getText().toString());
            // Photos are sent as one comma-separated string of uploaded URLs, without the
            // placeholder.
            params.put("pic", getPicUrl(signImgList));
            params.put("signinReason", signinReason);
            params.put("message", signinMessageET.getText().toString());
            ServerEngine.serverCall("userSignIn", params, new ServerCallback() {
                public boolean serverCallback(String name, Map<String, Object> data, boolean success, int errCode, String errMsg, Map<String, Object> requestParams) {
                    // The progress indicator is closed before the result is posted, whether the
                    // call succeeded or failed.
                    closeProgress();
                    if (success) {
                        signHandler.sendEmptyMessage(SIGN_NOTICE_OK);
                    } else {
                        signHandler.sendEmptyMessage(SIGN_NOTICE_ERR);
                    }
                    return true;
                }
            });
        }
    }

    private void queryDict() {
        Map<String,Object> paraMap=new HashMap<String,Object>();
        paraMap.put("dictTypeNames","签到事由");
        // The final true argument lets serverCall return cached data at once. That cache is posted
        // straight away below, and the callback may post fresh data again later, so QUERY_DICT_OK
        // can run twice.
        Map<String,Object> dataCache=ServerEngine.serverCall("queryDict", paraMap, new ServerCallback() {
            public boolean serverCallback(String name, Map<String,Object> data, boolean success, int errCode, String errMsg, Map<String,Object> requestParams) {
                Message msg=Message.obtain();
                if (success&&data!=null) {
                    try {
                        msg.obj = data;
                        msg.what = QUERY_DICT_OK;
                    } catch (Exception e) {
                        msg.obj = "获取签到事由失败";
                        msg.what=QUERY_DICT_ERR;
                    }
                } else {
                    msg.obj = "获取签到事由失败";
                    msg.what=QUERY_DICT_ERR;
                }
                signHandler.sendMessage(msg);
                return true;
            }
        },true);
        if (dataCache!=null) {
            Message msg=Message.obtain();
            msg.obj=dataCache;
            msg.what=QUERY_DICT_OK;
            signHandler.sendMessage(msg);
        }

    }


    @Override
    public void activate(OnLocationChangedListener listener) {
        // The map calls this when location display starts or when its my-location button is
        // pressed. The listener isn't kept, since fixes are drawn by the location client's own
        // listener, so only a toast is shown.
        ToastManager.getInstance(this).showToast("重新定位");
    }

    @Override
    public void deactivate() {

    }


    /**
     * Posts UPDATE_TIME about once per second until the activity is finishing or destroyed. An
     * interrupt only prints the trace, and the loop continues.
     */
    private class CurrentTimeThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (!isFinishing() && !isDestroyed()) {
                try {
                    Thread.sleep(1000);
                    signHandler.sendEmptyMessage(UPDATE_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView does not watch the lifecycle itself, so each activity callback is forwarded
        // to it.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();

        // Releases the location client and clears the field so no further fixes are delivered to
        // this destroyed activity.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SIGN_IN_ADD_POSITION) {
            if (data != null) {
                // The picker returns coordinates under "lat", a place name and a street address.
                // The label prefixes that address with the province, city and district from the
                // live fix.
                choosedLocation = data.getParcelableExtra("lat");
                String addrName = data.getStringExtra("name");
                String signInAddress = data.getStringExtra("signInAddress");
                signinAddressName.setText(addrName);
                String cityArea = currentLocation.getProvince() + currentLocation.getCity() + currentLocation.getDistrict();
                signinAddress.setText(cityArea + signInAddress);
            }
        } else {
            // Any other request code belongs to TakePhoto's gallery or camera intents, which
            // report back through takeSuccess, takeFail or takeCancel.
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // High-accuracy mode with GPS first, a 30 s network timeout, 2 s continuous updates and
        // reverse-geocoded addresses, which fill the address labels.
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式为高精度
        mOption.setGpsFirst(true);//可选，设置是否gps优先
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间为30秒
        mOption.setInterval(2000);//可选，设置定位间隔为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新
        // This is a static setter, so it changes the protocol for every location client in the
        // process, not just this option.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议
        mOption.setSensorEnable(true);//可选，设置是否使用传感器
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        return mOption;
    }
    private MarkerOptions getMarkerOptions(AMapLocation amapLocation) {
        // The marker uses the sign_radio_on drawable, placed at the fix's coordinates.
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.sign_radio_on));
        options.position(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
        return options;
    }

    // 遍历list集合, 取出上传 pic
    private String getPicUrl(List<String> signImg) {
        String picUrls = "";
        // A size above 1 means at least one real URL besides the placeholder, so the buffer ends
        // with a comma that deleteCharAt can remove. For example, ["u1","u2","signin_add"] gives
        // "u1,u2", and ["signin_add"] gives "".
        if (signImg != null && signImg.size() > 1) {
            StringBuffer sb = new StringBuffer();

            for (String str : signImg) {
                if (!"signin_add".equals(str)) {
                    sb.append(str).append(",");
                }
            }
            sb.deleteCharAt(sb.length() - 1);
            picUrls = sb.toString();
        }
        return picUrls;
    }

    /**
     * Uploads the compressed image file. Only a successful response with data posts the "fileUrl"
     * to signHandler; a failure adds nothing and shows no message.
     */
    protected void uploadFile(String filePath) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("file", filePath);
        RestFileEngine.upLoadFile(params, null, new ServerCallback() {
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int errCode, String errMsg, Map<String, Object> requestParams) {
                Message msg = Message.obtain();
                if (success && data != null) {
                    msg.obj = data.get("fileUrl");
                    msg.what = WHAT_UP_PICTRUE;
                    signHandler.sendMessage(msg);
                }
                return false;
            }
        });
    }

    public TakePhoto getTakePhoto(){
        // The TakePhoto is wrapped by TakePhotoInvocationHandler so that its calls go through
        // invoke for permission checks before they run.
        if (takePhoto==null){
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this)
                    .bind(new TakePhotoImpl(this, this));
        }
        //压缩
        CompressConfig compressConfig =new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
        takePhoto.onEnableCompress(compressConfig, true);

        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
        // The compressed path, not the original, is uploaded, so the size limits from getTakePhoto
        // apply to every picture sent.
        uploadFile(result.getImage().getCompressPath());
    }

    @Override
    public void takeFail(TResult result, String msg) {
        Log.i("", "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        Log.i("", "cancel");
    }


    //权限处理
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam){
        // When the check says to wait for a runtime permission, the pending call is kept so
        // onRequestPermissionsResult can resume it once the user answers.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if(PermissionManager.TPermissionType.WAIT.equals(type)){
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves TakePhoto's state, such as a pending capture, and the map's state before the base
        // class writes its own.
        getTakePhoto().onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the grant results into a permission type, then resumes or drops the call saved in
        // invokeParam.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

}
