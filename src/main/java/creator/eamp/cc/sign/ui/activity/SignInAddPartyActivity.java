/*
 * Runs a sign-in screen: it shows the device's location on a 2D map, a clock that follows the
 * server's time, a picker for the sign-in reason and up to three uploaded photos, then submits the
 * sign-in. onCreate wires the views, starts continuous location updates and asks the server for
 * its time and for the reason list. Network callbacks only store results and post messages to
 * signHandler, which updates the views. Each successful fix replaces currentLocation, which the
 * address picker, the sign button and userSignIn all need to be non-null. Signing measures the
 * distance from currentLocation to choosedLocation and either warns or calls the /sign endpoint
 * and shows the result dialog.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.google.gson.Gson;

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

import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.LoginUser;
import creator.eamp.cc.sign.R;
import creator.eamp.cc.sign.ui.adapter.SignInPicAdapter;
import creator.eamp.cc.sign.ui.bean.PartySignBean;
import creator.eamp.cc.sign.ui.views.PartySignDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 年会签到
 */
public class SignInAddPartyActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener, LocationSource {

    /**
     * Message codes handled by signHandler, plus one activity request code. WHAT_UP_PICTRUE
     * carries an uploaded image URL in msg.obj. REQUEST_SIGN_IN_ADD_POSITION is the only request
     * code that onActivityResult handles itself; every other code is passed to TakePhoto.
     */
    private final int WHAT_UP_PICTRUE = 1000;
    private final int SIGN_NOTICE_OK = 1001;
    private final int SIGN_NOTICE_ERR = 1002;
    private final int REQUEST_SIGN_IN_ADD_POSITION = 10012;
    private final int UPDATE_TIME = 1003;
    private final int QUERY_DICT_OK = 1010;
    private final int QUERY_DICT_ERR = 1011;

    private TextView signinAddressName, signinAddress;
    private EditText signinMessageET;
    private RecyclerView upPicRecyclerView;
    private SignInPicAdapter upPicAdapter;
    private AlertDialog alertDialog;
    private TakePhoto takePhoto;
    private TextView signType, currentTime, lastTime;

    private InvokeParam invokeParam;

    private MapView mapView;
    private AMapLocationClient locationClient = null;
    private AMap aMap;
    /**
     * Latest successful location fix. It is null until the first fix arrives, and again after the
     * user picks relocate in the distance warning; signing and address picking are refused while
     * it is null.
     */
    private AMapLocation currentLocation;
    /**
     * Reference point that userSignIn measures the distance against. initMapView sets it to a
     * fixed coordinate, and the "lat" extra from the nearby-place picker replaces it.
     */
    private LatLonPoint choosedLocation;

    /**
     * Uploaded image URLs followed by the "signin_add" placeholder, which the adapter shows as the
     * add button. Uploads are inserted at size() - 1 and only non-placeholder entries are removed,
     * so in this class the placeholder stays last. With the placeholder counted, a size of 4 means
     * three images.
     */
    private List<String> signImgList = new ArrayList<>();
    /**
     * Sign-in reason rows from queryDict. "dictdataValue" is the text shown to the user and
     * "dictdataName" is the value passed to userSignIn. The list stays empty until QUERY_DICT_OK
     * arrives.
     */
    List<Map<String, Object>> sheetItem = new ArrayList<>();
    /**
     * Server time in epoch milliseconds from getSigninTime. Each UPDATE_TIME tick adds 1000, so
     * the clock follows the server rather than the device.
     */
    private long servicesTime = 0;
    /**
     * HH:MM:SS text of the previous sign-in, or empty when the server sent none.
     */
    private String lastSigninTime = "";

    private static final int GET_DATA_OK = 1004;
    private static final int GET_DATA_ERR = 1005;

    /**
     * Also preselects the radio item each time the reason dialog opens.
     */
    private int selectPosition = 0;// 签到类型选中的索引

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_add_party);
        //设置toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.signin_toolbar);
        toolbar.setTitle("年会签到");
        toolbar.setNavigationIcon(R.drawable.sign_top_return_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapView = (MapView) findViewById(R.id.map);
        // MapView has to receive onCreate with the saved state before initMapView calls getMap.
        mapView.onCreate(savedInstanceState);

        // The placeholder is added before initLayoutView binds the adapter, so the list starts
        // with only the add button.
        signImgList.add("signin_add");

        initLayoutView();
        initMapView();
        // Asynchronous: the clock shows "--:--:--" until GET_DATA_OK arrives.
        initTimeData();

        // Hands any saved state to TakePhoto; the getTakePhoto call also creates the instance the
        // first time it runs.
        getTakePhoto().onCreate(savedInstanceState);

        // Can post QUERY_DICT_OK twice, once from a returned map and once from the callback;
        // sheetItem ends up with whichever arrives last.
        queryDict();

    }

    private void initTimeData() {
        // The callback only stores fields and posts GET_DATA_OK or GET_DATA_ERR; views are changed
        // only inside signHandler.
        ServerEngine.serverCall("getSigninTime", new HashMap<String, Object>(), new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                if (success) {
                    // serverTime is parsed as epoch milliseconds. A non-numeric value makes
                    // parseLong throw NumberFormatException.
                    servicesTime = Long.parseLong(StrUtils.o2s(data.get("serverTime")));
                    if (data.get("lastSigninTime") != null) {
                        // lastSigninTime is optional. When it is absent the field keeps its empty
                        // value.
                        lastSigninTime = DateUtil.getHHMMSSByTime(Long.parseLong(StrUtils.o2s(data.get("lastSigninTime"))));
                    }
                    signHandler.sendEmptyMessage(GET_DATA_OK);
                } else {
                    signHandler.sendEmptyMessage(GET_DATA_ERR);
                }
                return true;
            }
        });
    }

    private void initLayoutView() {
        signinAddressName = (TextView) findViewById(R.id.signin_address_name);
        signinAddress = (TextView) findViewById(R.id.signin_address);
        signinMessageET = (EditText) findViewById(R.id.signin_message);
        upPicRecyclerView = (RecyclerView) findViewById(R.id.up_pic);
        signType = (TextView) findViewById(R.id.signin_type);

        currentTime = (TextView) findViewById(R.id.current_time);
        lastTime = (TextView) findViewById(R.id.last_sign_time);

        // Placeholder text shown until the server time arrives.
        currentTime.setText("--:--:--");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        upPicRecyclerView.setLayoutManager(linearLayoutManager);

        LinearLayoutManager selectLayoutManager = new LinearLayoutManager(this);
        selectLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        upPicAdapter = new SignInPicAdapter(this, 50);
        upPicAdapter.setDataList(signImgList);
        upPicRecyclerView.setAdapter(upPicAdapter);

        // All four clickable views share one listener, which tells them apart by view id.
        signinAddress.setOnClickListener(onClickAvoidForceListener);
        findViewById(R.id.sign_add_text).setOnClickListener(onClickAvoidForceListener);
        signinAddressName.setOnClickListener(onClickAvoidForceListener);
        findViewById(R.id.select_sign_type).setOnClickListener(onClickAvoidForceListener);

        upPicAdapter.setOnItemClickLitener(new SignInPicAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                String name = signImgList.get(position);
                if ("signin_add".equals(name)) {
                    // The size includes the placeholder. For example, [url1, url2, url3,
                    // signin_add] has size 4, so the toast appears instead of the picker.
                    if (signImgList.size() >= 4) {
                        ToastManager.getInstance(SignInAddPartyActivity.this).showToast("最多上传三张图片");
                        return;
                    }
                    // Option 0 of R.array.sign_pic picks from the gallery; any other index takes a
                    // photo.
                    String[] items = getResources().getStringArray(R.array.sign_pic);
                    AlertDialog.Builder builder = new AlertDialog.Builder(SignInAddPartyActivity.this);
                    builder.setTitle(getString(R.string.sign_upload));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {                // 从相册表读取
                                getTakePhoto().onPickFromGallery();
                            } else {                        // 拍照
                                // The photo file is named after the current time in milliseconds
                                // under EAMP/Camera on external storage. The parent directory is
                                // created first if it is missing.
                                String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + "/EAMP/Camera/";
                                File file = new File(savePath + System.currentTimeMillis() + ".jpg");
                                if (!file.getParentFile().exists()) {
                                    file.getParentFile().mkdirs();
                                }
                                Uri imageUri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    imageUri = FileProvider.getUriForFile(SignInAddPartyActivity.this, getApplicationContext().getPackageName() + ".fileprovider", file);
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
                } else {
                    // Tapping an uploaded image removes its URL from the local list and refreshes
                    // the adapter.
                    signImgList.remove(position);
                    upPicAdapter.setDataList(signImgList);
                    upPicAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    //初始化地图
    private void initMapView() {

        aMap = mapView.getMap();
        UiSettings settings = aMap.getUiSettings();
        // With scroll and zoom gestures off, the map stays where the location listener puts the
        // camera; only the my-location button is left.
        settings.setScrollGesturesEnabled(false);
        settings.setMyLocationButtonEnabled(true);
        settings.setZoomControlsEnabled(false);
        settings.setZoomGesturesEnabled(false);
        aMap.setMyLocationEnabled(true);

        // Pressing the my-location button calls activate, which only shows a toast. Positions come
        // from locationClient, not from the map's location layer.
        aMap.setLocationSource(this);// 设置定位监听

        // Initial reference point, kept until the nearby-place picker returns a place.
        choosedLocation = new LatLonPoint(28.14171847873264, 112.99497992621528);
        locationClient = new AMapLocationClient(this);

        // getDefaultOption asks for continuous fixes every 2 s with address fields, which the
        // labels below need.
        locationClient.setLocationOption(getDefaultOption());
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Error code 0 is a successful fix. A failed fix replaces both address labels with
                // the error text but leaves the previous currentLocation in place.
                if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                    currentLocation = amapLocation;
                    LatLng latlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
                            amapLocation.getLatitude(), amapLocation.getLongitude())));

                    // clear removes the previous marker, so only the latest fix is marked.
                    aMap.clear();
                    aMap.addMarker(getMarkerOptions(amapLocation));
                    // Animates to zoom level 17 over 1000 ms, after the instant move above.
                    aMap.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(latlng, 17.0f), 1000, null);

                    // The address label joins province, city and district, then street and number,
                    // with no separators. The name label gets the POI name.
                    String cityArea = amapLocation.getProvince() + amapLocation.getCity() + amapLocation.getDistrict();
                    String signInAddress = amapLocation.getStreet() + amapLocation.getStreetNum();
                    String addrName = amapLocation.getPoiName();
                    if (currentLocation != null) {
                        SignInAddPartyActivity.this.signinAddress.setText(cityArea + signInAddress);
                        SignInAddPartyActivity.this.signinAddressName.setText(addrName);
                    }

                } else {
                    SignInAddPartyActivity.this.signinAddress.setText(R.string.sign_position_error);
                    SignInAddPartyActivity.this.signinAddressName.setText(R.string.sign_position_error);
                }
            }
        });
        // Location runs continuously from here until onDestroy stops the client.
        locationClient.startLocation();
    }

    private void showSignReasonDialog() {
        // Builds the choice list from each row's "dictdataValue". Nothing happens while the reason
        // list is empty.
        if (sheetItem != null && sheetItem.size() > 0) {
            String[] itemNames = new String[sheetItem.size()];
            for (int i = 0; i < sheetItem.size(); i++) {
                itemNames[i] = StrUtils.o2s(sheetItem.get(i).get("dictdataValue"));
            }

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setSingleChoiceItems(itemNames, selectPosition, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stores the choice and updates the label. The click closes the dialog through
                    // the alertDialog field, which is assigned before show, so it is set by the
                    // time any click arrives.
                    selectPosition = which;
                    SignInAddPartyActivity.this.signType.setText(StrUtils.o2s(sheetItem.get(which).get("dictdataValue")));

                    alertDialog.dismiss();
                }
            });
            alertDialog = alertBuilder.create();
            alertDialog.show();
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // LocationSource callback. The listener passed in is not stored, so the map's own location
        // layer gets no positions from here.
        ToastManager.getInstance(this).showToast("重新定位");
    }

    @Override
    public void deactivate() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity lifecycle forwarded to it; onPause, onDestroy and
        // onSaveInstanceState do the same.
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
        // Stops the continuous location updates and drops the client, so no fix can reach the
        // listener after this.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SIGN_IN_ADD_POSITION) {
            if (data != null) {
                // The picker returns a LatLonPoint under "lat", which becomes the new reference
                // for the sign-in distance check.
                choosedLocation = data.getParcelableExtra("lat");
                String addrName = data.getStringExtra("name");
                String signInAddress = data.getStringExtra("signInAddress");
                signinAddressName.setText(addrName);

                // The picker returns only the street part, so the city area is taken from
                // currentLocation. The picker is opened only while currentLocation is non-null.
                String cityArea = currentLocation.getProvince() + currentLocation.getCity() + currentLocation.getDistrict();
                signinAddress.setText(cityArea + signInAddress);
            }

        } else {
            // Gallery and camera results are forwarded to TakePhoto, which reports back through
            // takeSuccess, takeFail or takeCancel.
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private OnClickAvoidForceListener onClickAvoidForceListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View v) {
            if (v.getId() == R.id.signin_address || v.getId() == R.id.signin_address_name) {
                if (currentLocation != null) {
                    // Coordinates go to the picker as strings, and the province is sent under the
                    // "city" key.
                    String longitude = String.valueOf(currentLocation.getLongitude());
                    String latitude = String.valueOf(currentLocation.getLatitude());
                    String city = currentLocation.getProvince();

                    Intent intent = new Intent(SignInAddPartyActivity.this, SignNearbyAddActivity.class);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("city", city);

                    // 起始Activity并等待返回结果
                    startActivityForResult(intent, REQUEST_SIGN_IN_ADD_POSITION);
                } else {
                    ToastManager.getInstance(SignInAddPartyActivity.this).showToast(getString(R.string.sign_arround_error));
                }
            } else if (v.getId() == R.id.sign_add_text) {
                // Signing needs both a location fix and a loaded reason list. The selected row's
                // "dictdataName" is passed on as the reason.
                if (currentLocation != null) {
                    if (sheetItem != null && sheetItem.size() > 0) {
                        userSignIn(StrUtils.o2s(sheetItem.get(selectPosition).get("dictdataName")));
                    } else {
                        ToastManager.getInstance(SignInAddPartyActivity.this).showToast("获取签到类型失败");
                    }

                } else {
                    ToastManager.getInstance(SignInAddPartyActivity.this).showToast(getString(R.string.sign_error_again));
                }
            } else if (R.id.select_sign_type == v.getId()) {
                showSignReasonDialog();
            }
        }
    };

    //签到
    private void userSignIn(final String signinReason) {
        LatLng start = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        LatLng end = new LatLng(choosedLocation.getLatitude(), choosedLocation.getLongitude());

        // Straight-line distance in meters between the current fix and the reference point.
        float distance = AMapUtils.calculateLineDistance(start, end);

        // Sign-in is blocked at 1000 m or more. For example, 1000.4 m shows "【1000】米" after the
        // int cast drops the fraction, while 999.9 m goes on to the request.
        if (distance >= 1000) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SignInAddPartyActivity.this);
            builder.setTitle("警告");
            builder.setMessage("当前定位地址与所选地址相差太远,无法签到！距离：【" + (int) distance + "】米");
            builder.setPositiveButton("重新定位", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing currentLocation makes the sign button and the picker refuse until
                    // the next successful fix restores it.
                    currentLocation = null;
                    locationClient.startLocation();
                }
            });
            builder.create().show();
        } else {

            // Shows a progress indicator; both callback branches close it on the UI thread.
            showProgress();
            Map<String, Object> params = new HashMap<>();


            final String longitude = String.valueOf(currentLocation.getLongitude());
            final String latitude = String.valueOf(currentLocation.getLatitude());
            String cityArea = currentLocation.getProvince() + currentLocation.getCity() + currentLocation.getDistrict();
            String streetAddress = currentLocation.getStreet() + currentLocation.getStreetNum();
            String addressName = currentLocation.getPoiName();
            // The logged-in user's "workno" is sent as "empno", the only request parameter.
            LoginUser loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
            String workno = (String) loginUser.getValue("workno");
            params.put("empno", workno);

            // GET /sign. Both result paths switch to the UI thread before touching dialogs or
            // toasts.
            ServerEngine.serverCallRest("GET", "/sign", params, null, new ServerCallback() {
                @Override
                public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                    if (success && data != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeProgress();
                                // Turns the generic response map back into JSON and parses it into
                                // a PartySignBean, so the dialog gets typed fields.
                                String json = new Gson().toJson(data);
                                PartySignBean partySignBean = new Gson().fromJson(json, PartySignBean.class);
                                final PartySignDialog dialog = new PartySignDialog(SignInAddPartyActivity.this,partySignBean);
                                dialog.setConfirmListener(new PartySignDialog.ConfirmListener() {
                                    @Override
                                    public void confirm() {
                                        dialog.dismiss();
                                        // Confirming closes both the dialog and this screen.
                                        finish();
                                    }
                                });
                                dialog.show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeProgress();
                                if (data != null) {
                                    // Failure details are read from errorData.errorMessage, with
                                    // R.string.sign_fail as the fallback text. When data or
                                    // errorData is null, no toast is shown.
                                    Map<String, Object> errorData = (Map<String, Object>) data.get("errorData");
                                    if (errorData != null) {
                                        String errorMsg = StrUtils.o2s(errorData.get("errorMessage"));
                                        if (!TextUtils.isEmpty(errorMsg)) {
                                            ToastManager.getInstance(getApplicationContext()).showToast(errorMsg);
                                        } else {
                                            ToastManager.getInstance(getApplicationContext()).showToast(getString(R.string.sign_fail));
                                        }
                                    }
                                }
                            }
                        });


                    }

                    return false;
                }
            });
        }

    }

    private void queryDict() {
        Map<String, Object> paraMap = new HashMap<>();
        // Asks for the dictionary type named "签到事由"; QUERY_DICT_OK reads the result under the same
        // key.
        paraMap.put("dictTypeNames", "签到事由");
        // A non-null return value is posted at once as QUERY_DICT_OK; the callback can post
        // another result later.
        Map<String, Object> dataCache = ServerEngine.serverCall("queryDict", paraMap, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                Message msg = Message.obtain();
                if (success && data != null) {
                    try {
                        msg.obj = data;
                        msg.what = QUERY_DICT_OK;
                    } catch (Exception e) {
                        msg.obj = "获取签到事由失败";
                        msg.what = QUERY_DICT_ERR;
                    }

                } else {
                    msg.obj = "获取签到事由失败";
                    msg.what = QUERY_DICT_ERR;
                }
                signHandler.sendMessage(msg);
                return true;
            }
        }, true);
        if (dataCache != null) {
            Message msg = Message.obtain();
            msg.obj = dataCache;
            msg.what = QUERY_DICT_OK;
            signHandler.sendMessage(msg);
        }
    }

    /**
     * Created while the activity is being built on the main thread, so it runs on the main looper.
     * Network callbacks and CurrentTimeThread go through it to reach views.
     */
    private Handler signHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case WHAT_UP_PICTRUE:
                    // Inserts before the placeholder: [signin_add] becomes [url1, signin_add].
                    signImgList.add(signImgList.size() - 1, StrUtils.o2s(msg.obj));
                    upPicAdapter.setDataList(signImgList);
                    upPicAdapter.notifyDataSetChanged();
                    break;
                //签到成功
                case SIGN_NOTICE_OK:
                    ToastManager.getInstance(getApplicationContext()).showToast(getString(R.string.sign_success));
                    Intent intent = new Intent(SignInAddPartyActivity.this, SignHistoryActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                //签到提交失败
                case SIGN_NOTICE_ERR:
                    ToastManager.getInstance(getApplicationContext()).showToast(getString(R.string.sign_fail));
                    break;
                case GET_DATA_OK:
                    if (!StrUtils.isBlank(lastSigninTime)) {
                        lastTime.setText("上次签到时间：" + lastSigninTime);
                        lastTime.setVisibility(View.GONE);
                    } else {
                        lastTime.setVisibility(View.GONE);
                    }
                    // Shows the server time right away, then starts the one-second ticker. Each
                    // GET_DATA_OK starts another CurrentTimeThread.
                    currentTime.setText(DateUtil.getHHMMSSByTime(servicesTime));

                    new CurrentTimeThread().start();
                    break;
                case GET_DATA_ERR:
                    ToastManager.getInstance(SignInAddPartyActivity.this).showToast("未获取数据，请检查网络设置");
                    break;
                case UPDATE_TIME:
                    // Moves the clock forward one second per tick, so 09:00:00 becomes 09:00:01.
                    servicesTime += 1000;
                    String time = DateUtil.getHHMMSSByTime(servicesTime);
                    currentTime.setText(time);
                    break;
                case QUERY_DICT_OK:
                    Map<String, Object> signKeyMap = (Map<String, Object>) msg.obj;
                    // sheetItem is replaced only when the key holds a List. When it does, the
                    // label shows the first entry, which matches selectPosition's default of 0.
                    if (signKeyMap.get("签到事由") != null && signKeyMap.get("签到事由") instanceof List) {
                        sheetItem = (List<Map<String, Object>>) signKeyMap.get("签到事由");
                        if (sheetItem != null && sheetItem.size() > 0) {
                            signType.setText(StrUtils.o2s(sheetItem.get(0).get("dictdataValue")));
                        }
                    }

                    break;
            }
            return true;
        }
    });

    private AMapLocationClientOption getDefaultOption() {
        // Settings for continuous high-accuracy fixes that include reverse-geocoded address
        // fields.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(true);//设置gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setInterval(2000);//设置定位间隔为2秒
        mOption.setNeedAddress(true);//返回逆地理地址信息
        mOption.setOnceLocation(false);//持续定位
        mOption.setOnceLocationLatest(false);//不等待wifi刷新
        // This is a static setter, so it is not stored in mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//网络请求使用HTTP协议
        mOption.setSensorEnable(true);//使用传感器
        mOption.setWifiScan(true); //开启wifi扫描
        mOption.setLocationCacheEnable(true); //使用缓存定位
        return mOption;
    }

    private MarkerOptions getMarkerOptions(AMapLocation amapLocation) {
        //当前位置标记
        MarkerOptions options = new MarkerOptions();
        // Marks the fix with the sign_radio_on icon.
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.sign_radio_on));
        options.position(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
        return options;
    }


    /**
     * Joins the uploaded URLs with commas and skips the placeholder, so [a, b, signin_add] gives
     * "a,b". A null list, or one holding only the placeholder, gives "".
     */
    private String getPicUrl(List<String> signImg) {
        String picUrl;
        if (signImg == null || signImg.size() <= 1) {
            picUrl = "";
        } else {
            StringBuffer sb = new StringBuffer();
            for (String img : signImg) {
                if (!"signin_add".equals(img)) {
                    sb.append(img).append(",");
                }
            }
            // Removes the trailing comma left by the loop.
            sb.deleteCharAt(sb.length() - 1);
            picUrl = sb.toString();
        }
        return picUrl;
    }

    /**
     * 上传图片文件（文件路径）
     */
    protected void uploadFile(String filePath) {
        Map<String, Object> params = new HashMap<>();
        // The "file" key holds the local path of the compressed image.
        params.put("file", filePath);

        RestFileEngine.upLoadFile(params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                Message msg = Message.obtain();
                // On success the returned "fileUrl" is posted as WHAT_UP_PICTRUE; a failed upload
                // posts nothing.
                if (success && data != null) {
                    msg.obj = data.get("fileUrl");
                    msg.what = WHAT_UP_PICTRUE;
                    signHandler.sendMessage(msg);
                }
                return false;
            }
        });
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // Created once, bound through TakePhotoInvocationHandler with this activity, which is
            // also the InvokeListener whose invoke runs the permission check.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }

        // The compression settings are built and applied on every call: max size 50 * 1024 = 51200
        // bytes and max pixel 800.
        CompressConfig compressConfig = new CompressConfig.Builder()
                .setMaxSize(50 * 1024)
                .setMaxPixel(800)
                .create();
        takePhoto.onEnableCompress(compressConfig, true);

        return takePhoto;
    }

    /**
     * Keeps going until the activity is finishing or destroyed. Each GET_DATA_OK starts one more
     * of these threads.
     */
    private class CurrentTimeThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (!isFinishing() && !isDestroyed()) {
                try {
                    // Sleeps one second, then posts UPDATE_TIME to the main-thread handler until
                    // the page is closed. The thread never touches views itself.
                    Thread.sleep(1000);
                    signHandler.sendEmptyMessage(UPDATE_TIME);
                } catch (InterruptedException e) {
                    // An interrupt is only printed, and the loop then checks the activity state
                    // again.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        // Uploads the compressed file rather than the original.
        uploadFile(result.getImage().getCompressPath());
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Failures and cancels are only logged; the image list is left as it is.
        Log.i("", "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        Log.i("", "cancel");
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // WAIT means a permission request is pending. The param is kept so
        // onRequestPermissionsResult can resume the original call.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // TakePhoto and MapView save their state into outState before the superclass saves its
        // own.
        getTakePhoto().onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the grant results into a permission type, then lets PermissionManager act on the
        // kept invokeParam.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }
}
