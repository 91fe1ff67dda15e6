package eamp.cc.com.eamp.ui.activity.capture;

/**
 * 应用的扫码界面：即 lib_zxing 的扫码界面，结果为 result_type（1 成功，2 失败）与 result_string
 */
public class CaptureActivity extends com.uuzuche.lib_zxing.activity.CaptureActivity {
}
