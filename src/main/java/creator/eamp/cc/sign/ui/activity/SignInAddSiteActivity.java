/*
 * Runs the on-site sign-in screen: a map centred on the device's position, a clock that ticks
 * forward from the server's time, and a button that posts a sign-in with the current position, its
 * distance to a site point and a token. onCreate reads an optional token and site coordinates from
 * the intent, binds the views, starts continuous location updates and asks the server for its
 * time. The time reply goes through signHandler, which starts a thread that posts a tick each
 * second. The button either signs in at once when a token is held, or gets camera permission and
 * opens the scanner, whose result fills the site point and token before calling userSignIn. A
 * failed sign-in clears the token, so the next press scans again.
 */
package creator.eamp.cc.sign.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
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
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.base.utils.DateUtil;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import creator.eamp.cc.sign.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 现场签到
 */
public class SignInAddSiteActivity extends BaseActivity implements LocationSource {
    private MapView mapView; //声明MapView对象
    private AMap aMap;
    private TextView signinAddressName; // 位置-名称
    private TextView signinAddress; // 位置-城市省市区以及街道
    private TextView currentTime; //签到的时间
    private TextView lastTime; // 上次签到时间
    /**
     * Set only by the location listener on a successful fix and never reset to null afterwards;
     * userSignIn reads it without a check, so every path into it first requires it to be non-null.
     */
    private AMapLocation currentLocation; // 当前的位置信息

    /**
     * Message codes for signHandler; UPDATE_TIME is the one CurrentTimeThread posts each second.
     */
    private final int SIGN_NOTICE_OK = 1001; // 签到成功后提示
    private final int SIGN_NOTICE_ERR = 1002; // 签到失败后提示
    private final int UPDATE_TIME = 1003; // 更新时间
    /**
     * Matched in onActivityResult to pick out the scanner's result from other activity results.
     */
    private final int SCAN_REQUEST_CODE = 10011; // 扫描二维码的请求Code
    private AMapLocationClient locationClient = null;

    /**
     * Starts at the server value from getSigninTime and grows by 1000 on each UPDATE_TIME tick, so
     * the label moves one second per one-second sleep.
     */
    private long servicesTime = 0; //服务器时间
    /**
     * Stays empty unless the server reply carries lastSigninTime, in which case it holds that
     * value already formatted by DateUtil.getHHMMSSByTime.
     */
    private String lastSigninTime = ""; //上次签到时间
    private int selectPosition = 0;

    private TextView addSignInText; // 签到按钮
    /**
     * A non-blank value switches the button to confirm mode, where a press signs in directly
     * instead of opening the scanner.
     */
    private String token = ""; // 扫描到指定数据中应该包含token，便于用于现场签到
    /**
     * Kept as strings and parsed with Double.parseDouble in userSignIn; replaced by intent extras
     * when a token is passed in, or by the la and lo values of a scanned code.
     */
    private String siteLatitude = "28.231834852430556"; // 签到地点纬度
    private String siteLongitude = "112.87911702473959"; // 签到地点经度

    /**
     * activity入口
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_add_site);

        // The site coordinates are taken from the intent only when a token comes with it;
        // otherwise the field defaults stay until a scan replaces them.
        if (!StrUtils.isBlank(getIntent().getStringExtra("token"))){
            this.token = getIntent().getStringExtra("token");

            this.siteLatitude = getIntent().getStringExtra("siteLatitude");
            this.siteLongitude = getIntent().getStringExtra("siteLongitude");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.signin_toolbar);
        toolbar.setTitle("现场签到");
        toolbar.setNavigationIcon(R.drawable.sign_top_return_arrow);
        toolbar.inflateMenu(R.menu.sign_in_menu);
        // The history item just opens SignHistoryActivity; the activity itself stays open
        // underneath.
        MenuItem historyButton = toolbar.getMenu().findItem(R.id.history_button);
        historyButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent();
                intent.setClass(SignInAddSiteActivity.this, SignHistoryActivity.class);
                startActivity(intent);
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获取地图控件引用
        mapView = (MapView) findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mapView.onCreate(savedInstanceState);
        // Views are bound first because the location listener and signHandler write into them; the
        // map and its listener come next, and the server time request last.
        initLayoutView();
        initMapView();
        initTimeData();
    }


    /**
     * Sends an empty-parameter request; the callback only parses values and posts GET_DATA_OK or
     * GET_DATA_ERR, leaving all view changes to signHandler.
     */
    private void initTimeData() {
        Map<String, Object> params = new HashMap<>();
        ServerEngine.serverCall("getSigninTime", params, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request_params) {
                if (success) {
                    servicesTime = Long.parseLong(StrUtils.o2s(data.get("serverTime")));
                    if (data.get("lastSigninTime") != null) {
                        // lastSigninTime is read only when the reply holds that key, so a
                        // first-time user keeps the empty string and the label stays hidden.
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


    /**
     * 初始化视图
     */
    private void initLayoutView() {
        signinAddressName = (TextView) findViewById(R.id.signin_address_name);
        signinAddress = (TextView) findViewById(R.id.signin_address);
        currentTime = (TextView) findViewById(R.id.current_time);
        lastTime = (TextView) findViewById(R.id.last_sign_time);

        // Placeholder shown until GET_DATA_OK puts in the server time.
        currentTime.setText("--:--:--");

        addSignInText = (TextView) findViewById(R.id.sign_add_text);
        // The label follows the token read in onCreate: confirm when a token came with the intent,
        // scan otherwise.
        if(!StrUtils.isBlank(token)){
            addSignInText.setText("确认签到");
        }else{
            addSignInText.setText("扫码签到");
        }
        addSignInText.setOnClickListener(onClickAvoidForceListener);
    }

    /**
     * Disables scroll and zoom gestures so the view stays on the marker placed by the listener,
     * and makes this activity the map's LocationSource, which routes activate and deactivate here.
     */
    private void initMapView() {
        aMap = mapView.getMap();
        UiSettings settings = aMap.getUiSettings();
        //设置地图不可滑动
        settings.setScrollGesturesEnabled(false);
        //设置地图默认的定位按钮是否显示
        settings.setMyLocationButtonEnabled(true);
        //设置地图默认的缩放按钮是否显示
        settings.setZoomControlsEnabled(false);
        //设置地图默认的缩放功能是否可用
        settings.setZoomGesturesEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.setLocationSource(this);

        //初始化定位
        locationClient = new AMapLocationClient(this);
        //设置定位参数
        locationClient.setLocationOption(getDefaultOption());
        //设置定位回调监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // An error code of 0 is a valid fix; anything else or a null location shows the
                // error text, while currentLocation keeps the last good fix.
                if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                    currentLocation = amapLocation;
                    LatLng latlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));
                    // Clearing before adding keeps a single marker on the map, even though the
                    // listener fires on every two-second update.
                    aMap.clear();
                    aMap.addMarker(getMarkerOptions(amapLocation));
                    // moveCamera has already centred the view, so this animation only brings the
                    // zoom to 17 over 1000 ms.
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 17), 1000, null);
                    // The address parts depend on setNeedAddress(true) in getDefaultOption; the
                    // two labels shown here are later sent as signinAddress and signinPosition.
                    String cityArea = amapLocation.getProvince() + amapLocation.getCity() + amapLocation.getDistrict();
                    String signInAddress = amapLocation.getStreet() + amapLocation.getStreetNum();
                    String addrName = amapLocation.getPoiName();
                    if (currentLocation != null) {
                        signinAddress.setText(cityArea + signInAddress);
                        signinAddressName.setText(addrName);
                    }
                } else {
                    signinAddress.setText(R.string.sign_position_error);
                    signinAddressName.setText(R.string.sign_position_error);
                }

            }
        });

        // Location mode is continuous (setOnceLocation(false), 2000 ms interval), so the listener
        // keeps refreshing the fix and labels until onDestroy stops the client.
        locationClient.startLocation();
    }

    /**
     * Needs a non-null currentLocation and site strings that parse as doubles; a blank or
     * malformed coordinate would throw in parseDouble before any request is made.
     */
    private void userSignIn(){

        LatLng labLngA = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        LatLng labLngB = new LatLng(Double.parseDouble(siteLatitude), Double.parseDouble(siteLongitude));
        // calculateLineDistance gives the straight-line distance in metres between the fix and the
        // site point, sent below as the string "ranges".
        float distance = AMapUtils.calculateLineDistance(labLngA, labLngB);

        // The progress dialog opened here is closed in both branches of the callback.
        showProgress();
        Map<String, Object> params = new HashMap<>();
        String longitude = String.valueOf(currentLocation.getLongitude());
        String latitude = String.valueOf(currentLocation.getLatitude());

        params.put("longitude", longitude);
        params.put("latitude", latitude);
        // Whatever the labels hold is sent, including the position-error text if the latest
        // location update failed.
        params.put("signinAddress", signinAddress.getText().toString());
        params.put("signinPosition", signinAddressName.getText().toString());
        params.put("signinReason", "8");
        params.put("message", "");
        params.put("sign",token);
        params.put("ranges", String.valueOf(distance));

        ServerEngine.serverCallRest("POST", "/app/v1/signinscene", null, params, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, final Map<String, Object> data, final boolean success, int code, String desc, Map<String, Object> request_params) {
                if (success) {
                    // The UI work is posted with runOnUiThread, so it runs on the main thread
                    // whichever thread the callback arrives on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            ToastManager.getInstance(SignInAddSiteActivity.this.getApplicationContext()).showToast(SignInAddSiteActivity.this.getString(R.string.sign_success));
                            Intent intent = new Intent(SignInAddSiteActivity.this, SignHistoryActivity.class);
                            SignInAddSiteActivity.this.startActivity(intent);
                            SignInAddSiteActivity.this.finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            if(data != null) {
                                // A toast is shown only when data and its errorData map are both
                                // present; the fallback sign_fail text applies only when
                                // errorMessage is empty.
                                Map<String, Object> errorData = (Map<String, Object>) data.get("errorData");
                                if(errorData != null) {
                                    String errorMsg = StrUtils.o2s(errorData.get("errorMessage"));
                                    if(!TextUtils.isEmpty(errorMsg)) {
                                        ToastManager.getInstance(SignInAddSiteActivity.this.getApplicationContext()).showToast(errorMsg);
                                    } else {
                                        ToastManager.getInstance(SignInAddSiteActivity.this.getApplicationContext()).showToast(SignInAddSiteActivity.this.getString(R.string.sign_fail));
                                    }
                                }
                            }
                            // Dropping the token and resetting the label sends the next button
                            // press to the scanner again.
                            SignInAddSiteActivity.this.token = "";
                            SignInAddSiteActivity.this.addSignInText.setText("扫码签到");
                        }
                    });
                }
                return false;
            }
        });
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Only shows a toast; the listener passed in is not kept, so the map's own location layer
        // receives no fixes from here.
        ToastManager.getInstance(this).showToast("重新定位");
    }

    @Override
    public void deactivate() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mapView.onDestroy();
        // The location client is destroyed and set to null so a repeated call does nothing more.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * 获取AMapLocationClientOption对象
     *
     * @return
     */
    private AMapLocationClientOption getDefaultOption() {
        // Builds the continuous high-accuracy setup used by initMapView: GPS first, updates every
        // 2000 ms, addresses included.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setGpsFirst(true);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.setInterval(2000);//可选，设置定位间隔。默认为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
        mOption.setOnceLocation(false);//可选，设置是否单次定位。默认是false
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        // This is a static call, so it sets the protocol for the location client class as a whole
        // rather than on mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        mOption.setSensorEnable(true);//可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true
        return mOption;
    }

    /**
     * The marker uses the sign_radio_on drawable at the fix's coordinates; its title and other
     * options stay at their defaults.
     */
    private MarkerOptions getMarkerOptions(AMapLocation amapLocation) {
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.sign_radio_on));
        options.position(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
        return options;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    private static final int GET_DATA_OK = 1004;
    private static final int GET_DATA_ERR = 1005;

    /**
     * Created as a field with no Looper argument, so it is bound to the thread that builds the
     * activity, the main thread, and all view updates from the time thread and server callback
     * land there.
     */
    private Handler signHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SIGN_NOTICE_OK:
                    ToastManager.getInstance(SignInAddSiteActivity.this.getApplicationContext()).showToast(SignInAddSiteActivity.this.getString(R.string.sign_success));
                    Intent intent = new Intent(SignInAddSiteActivity.this, SignHistoryActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case SIGN_NOTICE_ERR:
                    ToastManager.getInstance(SignInAddSiteActivity.this.getApplicationContext()).showToast(SignInAddSiteActivity.this.getString(R.string.sign_fail));
                    break;
                case UPDATE_TIME:
                    // Example: servicesTime 36000000 becomes 36001000, and the label is
                    // reformatted one second later than before.
                    servicesTime += 1000;
                    String time = DateUtil.getHHMMSSByTime(servicesTime);
                    currentTime.setText(time);
                    break;
                case GET_DATA_OK:
                    if (!StrUtils.isBlank(lastSigninTime)) {
                        lastTime.setText("上次签到时间：" + lastSigninTime);
                        lastTime.setVisibility(View.GONE);
                    } else {
                        lastTime.setVisibility(View.GONE);
                    }
                    // Shows the server time at once, then starts the ticking thread; initTimeData
                    // runs only from onCreate, so a single thread is started.
                    currentTime.setText(DateUtil.getHHMMSSByTime(servicesTime));
                    new CurrentTimeThread().start();
                    break;
                case GET_DATA_ERR:
                    ToastManager.getInstance(SignInAddSiteActivity.this).showToast("未获取数据，请检查网络设置");
                    break;
            }
            return true;
        }
    });

    private OnClickAvoidForceListener onClickAvoidForceListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View view) {
            // A press does nothing until a location fix exists; then a held token signs in
            // directly, otherwise camera permission is requested and the scanner opens on success.
            if(view.getId() == R.id.sign_add_text){
                if (currentLocation != null) {
                    if(!StrUtils.isBlank(token)){
                        userSignIn();
                    }else{
                        AndPermission.with(SignInAddSiteActivity.this).permission(Permission.CAMERA).callback(
                                new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                        Intent intent = new Intent(SignInAddSiteActivity.this, CaptureActivity.class);
                                        startActivityForResult(intent, SCAN_REQUEST_CODE);
                                    }

                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                        ToastManager.getInstance(SignInAddSiteActivity.this).showToast("未获取到照相机权限,请去设置里面授予！");
                                    }
                                }).start();
                    }
                } else {
                    ToastManager.getInstance(SignInAddSiteActivity.this).showToast(SignInAddSiteActivity.this.getString(R.string.sign_error_again));
                }
            }
        }
    };


    /**
     * Sleeps a second before each post, so the first tick comes one second after the server time
     * is shown.
     */
    private class CurrentTimeThread extends Thread {
        @Override
        public void run() {
            super.run();
            // It posts one UPDATE_TIME per second until the page is closed.
            while (!isFinishing() && !isDestroyed()) {
                try {
                    Thread.sleep(1000);
                    signHandler.sendEmptyMessage(UPDATE_TIME);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged; the loop goes on and still exits only
                    // when the activity is finishing or destroyed.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (requestCode == SCAN_REQUEST_CODE) {
            // A null result intent, as when the scanner closes with no result, is ignored.
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // 扫描结果类型：1 为成功，2 为失败
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");

                    // Only the part before the query is compared. A code without la or lo is
                    // refused, since they are parsed as doubles straight away in userSignIn.
                    String url = StrUtils.UrlPage(result);

                    // Only the exact scheme, host and path match; any other scanned text gets the
                    // parse-failure toast.
                    if("qijia://opennative/xianchang".equals(url)){
                        Map<String, String> params = StrUtils.URLRequest(result);
                        siteLatitude = params.get("la");
                        siteLongitude = params.get("lo");
                        if (StrUtils.isBlank(siteLatitude) || StrUtils.isBlank(siteLongitude)) {
                            ToastManager.getInstance(this).showToast("二维码解析失败，请重新扫码");
                            return;
                        }
                        // The token is taken only after both coordinates pass the blank check, so
                        // a refused code leaves the earlier token as it was.
                        token = params.get("token");

                        // currentLocation was non-null when the scanner opened and is never
                        // cleared, so userSignIn can use it here.
                        userSignIn();
                    }else{
                        ToastManager.getInstance(this).showToast("二维码解析失败，请重新扫码");
                    }
                } else if (bundle.getInt("result_type") == 2) {
                    ToastManager.getInstance(this).showToast("解析二维码失败");
                }
            }
        }
    }
}
