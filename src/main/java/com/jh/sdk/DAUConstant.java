/*
 * Builds the query string that goes with each ad report and sends it, with an MD5 signature, to a
 * fixed report server on a background thread. getParam first calls setParam on the shared
 * singleton to refresh cached device, app, channel and attribution fields, then joins them with
 * the caller's ad zone type, platform and zone code. reportSever takes a finished string from a
 * caller and posts it from a cached thread pool, so reports can finish in any order. All fields
 * are plain shared state with no locking around setParam.
 */
package com.jh.sdk;

import android.os.Build;
import android.text.TextUtils;

import com.dbtsdk.common.DBTConstantReader;
import com.dbtsdk.common.utils.AFInfoUtils;
import com.jh.utils.ClassUtil;
import com.jh.utils.EncodeUtil;
import com.weltaria.common.AppType;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.utils.AdvertisingId;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.common.utils.UnionIdUtils;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DAUConstant {

    private static final String TAG = "DBT-DAUConstant";

    public static final double SDK_VER = 6.26;

    /**
     * Stored Base64-encoded and decoded in reportSever only when a report is sent.
     */
    public static final String Reprot_Server_Domain = "uNmL55WYtJXZoR3bn9GduAXdzRWY";
    public static final String Reprot_Server_Ip = "203.0.113.10";
    public static final int Reprot_Server_Port = 7001;

    /**
     * Copied into upVer on each full refresh in setParam, so changing it takes effect only on the
     * next full refresh.
     */
    public static String UP_VER = "2.8";

    private String appId;
    private String appVer;
    private String osVer;
    private String pkg;
    private String moreParam;
    private String deviceId;
    /**
     * Empty until the first full refresh, which is how setParam tells a first call apart.
     */
    private String upVer;
    private String chnl;
    private String chnl_ab;
    private String isbroken;
    static DAUConstant instance;
    private String insver;
    private String afId;
    private String media;
    private String camp;
    private String siteId;
    private String gaid;
    private String dbtid;
    private String uuid;

    ExecutorService service = Executors.newCachedThreadPool();

    /**
     * Lazily creates the singleton, checking again under the class lock so two racing first calls
     * create only one instance.
     */
    public static DAUConstant getInstance() {
        if (instance == null) {
            synchronized (DAUConstant.class) {
                if (instance == null) {
                    instance = new DAUConstant();
                }
            }
        }
        return instance;
    }

    /**
     * Signs the string with the lowercased MD5 of the unsigned text, appended as "&sign=", and
     * sends it through NetUtil. Any exception is printed and dropped, so a failed report is not
     * retried and the caller never sees it.
     */
    public void reportSever(final String param){
        // Recreates the pool if the field was cleared, so a report is never rejected for lack of
        // an executor.
        if(service == null) {
            service = Executors.newCachedThreadPool();
        }
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String respSign = EncryptUtil.getMD5String(param);
                    NetUtil.sendDataByDbtClient(param+"&sign="+respSign.toLowerCase(), EncodeUtil.getBase64Decode(Reprot_Server_Domain), Reprot_Server_Ip,Reprot_Server_Port);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Refreshes report fields in two tiers: slow-changing values and moreParam are rebuilt only
     * when needed, while channel, attribution ids, gaid, dbtid and uuid are reread on every call.
     */
    private void setParam() {
        // && binds tighter than ||, so the slow tier runs on the first call (upVer empty) or when
        // an app is current and the stored appId is empty or differs from DAUAdzManager's.
        if (TextUtils.isEmpty(upVer) || null != UserApp.curApp() && (TextUtils.isEmpty(appId) || !TextUtils.equals(appId, DAUAdzManager.getInstance().appId))) {
            appId = DAUAdzManager.getInstance().appId;
            appVer = UserApp.getVersionName(null);
            osVer = String.valueOf(Build.VERSION.SDK_INT);
            pkg = CommonUtil.getAppPkgName(UserApp.curApp());
            chnl_ab = ChannelUtil.instance().getUmengChannel();
            insver = BaseActivityHelper.getInstallVersion(UserApp.curApp());
            deviceId = UserApp.getDeviceId(false);
            if (UserApp.isRootSystem()) {
                isbroken = "1";
            } else {
                isbroken = "0";
            }
            // Each piece starts with "&" so it can be spliced straight into the query; only the
            // model is URL-encoded here.
            moreParam = "&aid=" + UserApp.getAndroidId() + "&model="
                    + ClassUtil.toURLEncoded(UserApp.getMode()) + "&imei="
                    + UserApp.getIMEI() + "&imsi=" + UserApp.getIMSI()
                    + "&idfa=&idfv=&ouid=&mac=" + UserApp.getLocalMacAddress(UserApp.curApp());
            upVer = UP_VER;
        }
        // This flag selects the channel and attribution id source: AFInfoUtils when set, otherwise
        // the app channel plus the A/B suffix and UserApp's AppsFlyer id.
        boolean isJJLDMode = DBTConstantReader.getAdsContantValueBool("isJJLDMode",false);
        if(isJJLDMode){
            DBTLogger.LogD(TAG,"九九乐动盒子模式上报");
            chnl = AFInfoUtils.getInstance().getAfChannel();
            afId = AFInfoUtils.getInstance().getAfUid();
        }else {
            chnl = ChannelUtil.instance().getAppChannel() + DAUAdzManager.getInstance().chanl_TestAB;
            afId = UserApp.getAppsflyerId();
        }

        media = UserApp.getAppsflyerMedia();
        camp = UserApp.getAppsflyerCamp();
        siteId = UserApp.getAppsflyerSetid();
        gaid = AdvertisingId.getIntance().getGAID();
        if(AppType.SDK.equals(UserAppHelper.getAppType())) {
            dbtid = UnionIdUtils.getDbtId(UserApp.curApp());
        }else {
            dbtid = UnionIdUtils.getInstance().getUmengAppKey();
        }
        // A new random UUID per call, so every report string carries its own uuid.
        uuid = UUID.randomUUID().toString();
    }

    /**
     * Returns an unsigned "key=value&..." string; channel, tchnl, media, camp and siteId are
     * URL-encoded, the rest are inserted as they are.
     */
    public String getParam(int adzType, int platFormType, String adzCode) {
        getInstance().setParam();
        String moreParamValue = "";
        // The device detail block is added only when the manager's adsUpMoreDtl is exactly "1";
        // any other value, including null, leaves it out.
        if (TextUtils.equals(DAUAdzManager.getInstance().adsUpMoreDtl, "1"))
            moreParamValue = getInstance().moreParam;

        String param = "appVer=" + getInstance().appVer + "&adzType=" + adzType
                + "&osVer=" + getInstance().osVer + "&platformId="
                + platFormType + "&adzId=" + adzCode + "&devType=1&appId="
                + getInstance().appId + "&pkg=" + getInstance().pkg + "&chnl="
                + ClassUtil.toURLEncoded(getInstance().chnl) + "&deviceId=" + getInstance().deviceId
                + "&isbroken=" + getInstance().isbroken + moreParamValue
                + "&upVer=" + getInstance().upVer + "&tchnl="+ClassUtil.toURLEncoded(getInstance().chnl_ab)
                + "&insver=" + getInstance().insver + "&afId=" + afId + "&media="
                + ClassUtil.toURLEncoded(media) + "&camp=" + ClassUtil.toURLEncoded(camp) + "&siteId=" + ClassUtil.toURLEncoded(siteId) + "&gaid="
                + gaid + "&dbtid=" + dbtid+ "&uuid=" + uuid;
        // The same SDK app-type test that picked dbtid also marks the report with proxy=1.
        if(AppType.SDK.equals(UserAppHelper.getAppType())){
            param += "&proxy=1";
        }
        return param;
    }


}
