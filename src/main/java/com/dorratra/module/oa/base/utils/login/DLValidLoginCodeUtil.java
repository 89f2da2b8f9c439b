/*
 * Builds a device identifier and uses it in blocking server calls that check, record or register
 * this device for login verification, plus one call that fetches a message string for the current
 * session. getLoginCode picks the identifier, and validLoginCode, addLoginCode and
 * registerLoginDevicedInfo each send it with the OS release and the app version name. Every
 * request runs synchronously through Retrofit's execute, so callers must run these methods off the
 * main thread. Each method reduces the server's HttpResult to a boolean or a string.
 */
package com.dorratra.module.oa.base.utils.login;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;
import com.dorratra.androidfwk.utils.system.DLSystemInfoUtil;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.HttpResult;
import com.tencent.bugly.crashreport.CrashReport;

import retrofit2.Call;
import retrofit2.Response;

public class DLValidLoginCodeUtil {

    /**
     * Falls back in order: telephony device id, then Wi-Fi MAC address, then Build.SERIAL on API
     * levels above FROYO. It returns null only when the first two are null on an older level. For
     * example, a tablet with no device id but a MAC address returns the MAC.
     */
    static String getLoginCode(Activity activity) {
        String deviceId;
        TelephonyManager telephonyManager = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifiManager = (WifiManager) activity
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String wifiMacAddress = info.getMacAddress();
        deviceId = telephonyManager.getDeviceId();
        if (deviceId != null) {// IMEI
            return deviceId;
        } else if (wifiMacAddress != null) {// WIFI MAC地址
            return wifiMacAddress;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {// 序列号 >8
            return Build.SERIAL;
        } else {
            return null;
        }
    }

    /**
     * True only when the request completes and the body reports success with message exactly
     * "true"; success with message "false" gives false. A null loginCode skips the request and
     * returns false. Any exception, including a null body, returns false without posting the
     * failure breadcrumb.
     */
    public static boolean validLoginCode(Activity activity) {
        String loginCode = getLoginCode(activity);
        String version = "Android " + android.os.Build.VERSION.RELEASE;
        String loginType = activity.getResources().getString(
                R.string.loginType);
        // Devices matched by either DLKJPropertiesUtils check are sent the other_device_loginType
        // string instead of the default loginType.
        if (DLKJPropertiesUtils.isEBenz(activity) || DLKJPropertiesUtils.isHuaweiPad(activity)) {
            loginType = activity.getResources().getString(R.string.other_device_loginType);
        }
        String clientVersionNo = DLSystemInfoUtil.getVersionName(activity);
        // These Throwables are not thrown; they are posted to the crash reporter as breadcrumbs
        // that trace how far verification got.
        CrashReport.postCatchedException(new Throwable("登录数据返回成功"));
        if (loginCode != null) {
            try {
                CrashReport.postCatchedException(new Throwable("开始验证登录Code"));
                Call<HttpResult> call = HttpUtil.getRequestService().userIsLoginSmsValid(loginType, loginCode, version, clientVersionNo, CommUtil.getSessionKey());
                Response<HttpResult> response = call.execute();
                HttpResult result = response.body();
                String msg = result.getMsg();
                boolean success = result.isSuccess();
                if (success && TextUtils.equals("true", msg)) {
                    CrashReport.postCatchedException(new Throwable("验证登录Code成功"));
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        CrashReport.postCatchedException(new Throwable("验证登录Code失败"));
        return false;
    }

    /**
     * Returns the reply's message only when the call succeeds and the message is non-empty.
     * Otherwise it returns null, including when execute throws, because the exception is only
     * printed.
     */
    public static String getValidCode(final Activity activity) {
        String sessionKey = CommUtil.getSessionKey();
        String resMsg = null;
        boolean success = false;
        Call<HttpResult> call = HttpUtil.getRequestService().userSendSmsValidCode(sessionKey);
        try {
            Response<HttpResult> response = call.execute();
            HttpResult result = response.body();
            resMsg = result.getMsg();
            success = result.isSuccess();
            if (TextUtils.isEmpty(resMsg)) {
                success = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (success) {
            return resMsg;
        }
        return null;
    }

    /**
     * Null brand or model are sent as empty strings. loginCode is sent even when null, and the
     * default loginType is used without the device checks in validLoginCode. The fixed "0000"
     * takes the slot that registerLoginDevicedInfo fills with the subscriber id. The result is the
     * body's success flag; the message is read but not used.
     */
    public static boolean addLoginCode(final Activity activity) {
        String brand = Build.BRAND;
        if (brand == null) {
            brand = "";
        }
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        boolean success = false;
        String loginCode = getLoginCode(activity);
        String version = "Android " + android.os.Build.VERSION.RELEASE;
        String clientVersionNo = DLSystemInfoUtil.getVersionName(activity);
        try {
            Call<HttpResult> call = HttpUtil.getRequestService().userAddLoginSmsValid(activity.getResources().getString(R.string.loginType), loginCode, version, clientVersionNo, CommUtil.getLoginConfig().getWebPort(), "0000", brand, model, CommUtil.getSessionKey());
            Response<HttpResult> response = call.execute();
            HttpResult body = response.body();
            String msg = body.getMsg();
            success = body.isSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (success) {

            return true;
        }
        return false;
    }

    /**
     * Registers the device with a numeric login type: 7 when the isEBenz check holds, otherwise 2.
     * It also sends the SIM subscriber id, brand, model and the login config's web port. An
     * exception or an unsuccessful body gives false.
     */
    public static boolean registerLoginDevicedInfo(final Activity activity) {
        String brand = Build.BRAND;
        if (brand == null) {
            brand = "";
        }
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        boolean success = false;
        //登录设备号
        String loginCode = getLoginCode(activity);
        //IMSI
        String subscriberId = telephonyManager.getSubscriberId();
        String version = "Android " + android.os.Build.VERSION.RELEASE;
        String clientVersionNo = DLSystemInfoUtil.getVersionName(activity);
        int loginTypeId = DLKJPropertiesUtils.isEBenz(activity) ? 7 : 2;
        try {
            Call<HttpResult> call = HttpUtil.getRequestService().userSetUserLoginDevice(loginTypeId, loginCode, version, clientVersionNo, CommUtil.getLoginConfig().getWebPort(), subscriberId, brand, model, CommUtil.getSessionKey());
            Response<HttpResult> response = call.execute();
            HttpResult result = response.body();
            String msg = result.getMsg();
            success = result.isSuccess();
            if (success) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }
}
