/*
 * Exposes the platform date and time pickers to React as the native module "RCTDateTimePicker".
 * Each method builds its dialog on the UI thread, preset to the current time, and answers through
 * the JavaScript callback once a value is set.
 */
package creator.eamp.cc.creator_extrawork.datetime;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ViewManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 日期与时间选择：React 端页面用系统的选择框取日期或时间
 */
public class RCTDateTimePickerPackage implements ReactPackage {

    /**
     * Dialogs need an Activity context, so the Activity given to the package is shared with its
     * module.
     */
    private final Activity activity;

    public RCTDateTimePickerPackage(Activity activity) {
        this.activity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A single picker module is created per call, sharing the package's Activity.
        return Collections.<NativeModule>singletonList(new DateTimePicker(reactContext, activity));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    public static class DateTimePicker extends ReactContextBaseJavaModule {
        private final Activity activity;

        DateTimePicker(ReactApplicationContext reactContext, Activity activity) {
            super(reactContext);
            this.activity = activity;
        }

        @Override
        public String getName() {
            // JavaScript finds the module by this name.
            return "RCTDateTimePicker";
        }

        /**
         * 选好后回调 (年, 月(1-12), 日)
         */
        @ReactMethod
        public void showDatePicker(final Callback callback) {
            // React methods are not called on the UI thread, so the dialog is built and shown
            // through runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both pickers open on the current date or time.
                    Calendar now = Calendar.getInstance();
                    new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // The platform month is 0-based, so March arrives as 2 and is sent as
                            // 3. Dismissing the dialog never invokes the callback.
                            callback.invoke(year, month + 1, dayOfMonth);
                        }
                    }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
                }
            });
        }

        /**
         * 选好后回调 (时, 分)
         */
        @ReactMethod
        public void showTimePicker(final Callback callback) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Calendar now = Calendar.getInstance();
                    new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            callback.invoke(hourOfDay, minute);
                        }
                    }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
                }
            });
        }
    }
}
