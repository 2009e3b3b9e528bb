/*
 * Wraps Firebase Remote Config behind a lazily created singleton. initRemoteConfig runs only when
 * the manifest meta-data "logTypes" contains "1". It then sets a 10-second minimum fetch interval,
 * derives the init key from the package name, stores the ad and server keys, and starts
 * fetchAndActivate. When that completes, the three keys are read and each non-empty value is
 * passed to AdApi.remoteConfigResultCallback. The ad value is also handed to OnlineAdController
 * whether empty or not.
 */
package com.tencent.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.tencent.ads.Logger;
import com.tencent.ads.OnlineSDKAdApi;
import com.tencent.ads.toolbiz.OnlineAdController;
import com.tencent.sdk.AdApi;

public class FirebaseRemoteConfigUtil {
    private static FirebaseRemoteConfigUtil instance = null;

    private static FirebaseRemoteConfig firebaseRemoteConfig = null;

    private static FirebaseRemoteConfigSettings configSettings;
    /**
     * Set before the fetch completes, so reads after initialisation return whatever values are
     * active or default at that moment.
     */
    private boolean initSuccess = false;
    private String initKey = "";
    private String adKey = "";
    private String serverKey = "";
    /**
     * Overwritten with the manifest value on each initRemoteConfig call, before the gate check.
     */
    private static String logTypes = "1_2_3_4";

    private boolean fetchAndActivateSuccess = false;
    /**
     * Holds the task's Boolean result, true when newly fetched values were activated; it is set
     * only on success.
     */
    private boolean fetchAndActivateUpdated  = false;

    public static FirebaseRemoteConfigUtil getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfigUtil();
        }
        return instance;
    }

    public static FirebaseRemoteConfig getFirebaseRemoteConfig() {
        if (firebaseRemoteConfig == null) {
            firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        }
        return firebaseRemoteConfig;
    }

    /**
     * Reads the "logTypes" entry from the application meta-data; a missing entry or any exception
     * gives "".
     */
    public String getLogType(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("logTypes", ""); //对应AndroidManifest中 V的名字
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void initRemoteConfig(Activity activity, String adKey , String serverKey) {
        // Falls back to the SDK's current activity; with neither available nothing is initialised.
        if (activity == null && OnlineSDKAdApi.getActivity() == null) return;
        if (activity == null ) {
            activity = OnlineSDKAdApi.getActivity();
        }
        String types = getLogType(activity);
        logTypes = types;
        if (!types.contains("1")) {
            return;
        }
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(10)
                .build();
        getFirebaseRemoteConfig().setConfigSettingsAsync(settings);
        initSuccess = true;
        setKeys(activity,adKey,serverKey);
        fetchAndActivate(activity);
    }

    private void setKeys(Activity activity,String adKey,String serverKey){
        // Example: package "com.foo.bar" gives the key "com_foo_bar_init".
        initKey = activity.getPackageName().replace(".","_")+"_init";
        this.adKey = adKey;
        this.serverKey = serverKey;
    }

    private void fetchAndActivate(final Activity activity){
        getFirebaseRemoteConfig().fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        fetchAndActivateSuccess = task.isSuccessful();
                        if(fetchAndActivateSuccess){
                            fetchAndActivateUpdated = task.getResult();
                            getFirebaseRemoteConfig().getAll();
                        }
                        // These reads run even when the fetch failed, using previously activated
                        // or default values.
                        String init = getRemoteConfigString(initKey);
                        if(!TextUtils.isEmpty(init) && AdApi.remoteConfigResultCallback != null){
                            AdApi.remoteConfigResultCallback.OnInitSuccess(init);
                        }
                        String ads = getRemoteConfigString(adKey);
                        OnlineAdController.getInstance().saveNetData(activity,ads);
                        if(!TextUtils.isEmpty(ads) && AdApi.remoteConfigResultCallback != null){
                            AdApi.remoteConfigResultCallback.OnAdValueSuccess(ads);
                        }
                        String server = getRemoteConfigString(serverKey);
                        if(!TextUtils.isEmpty(server) && AdApi.remoteConfigResultCallback != null){
                            AdApi.remoteConfigResultCallback.OnServersSuccess(server);
                        }
                    }
                });
    }

    public String getRemoteConfigString(String key){
        String result = "";
        if (initSuccess) {
            // getString returns an empty string for a key with no value, so an unset key and an
            // uninitialised state both give "".
            result = getFirebaseRemoteConfig().getString(key);
        }
        Logger.i( "RemoteConfigMsg : key = " + key + " value = "+ result);
        return result;
    }

}
