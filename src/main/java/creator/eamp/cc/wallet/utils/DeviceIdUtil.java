package creator.eamp.cc.wallet.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import core.eamp.cc.base.utils.StorageEngine;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.uuid.UUIDFactory;

public class DeviceIdUtil {
	/**
	 * Order is telephony device ID, then ANDROID_ID, then the id saved in the "deviceid" file on
	 * external storage. Returns an empty string when all three are blank.
	 */
	public String getClientID(Context context) {
		String clientId = getIMIEStatus(context);
		if (StrUtils.isBlank(clientId)) {
			clientId = getAndroidId(context);
			// "9774d56d682e549c" is a known shared ANDROID_ID and cannot identify a device
			if (StrUtils.isBlank(clientId) || "9774d56d682e549c".equals(clientId)) {
				clientId = UUIDFactory.readFileData(StorageEngine.getExternalPath() + "deviceid");
				if (StrUtils.isBlank(clientId)) {
					clientId = "";
				}
			}
		}
		return clientId;
	}

	private String getIMIEStatus(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs READ_PHONE_STATE, and may return null on devices without telephony; without the
		// permission (always from Android 10 on) there is no device id and ANDROID_ID is used.
		try {
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	private String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
