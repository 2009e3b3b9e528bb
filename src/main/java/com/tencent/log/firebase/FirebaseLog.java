/*
 * Forwards named events with string parameters to Firebase Analytics, but only when the Firebase
 * Analytics class can be loaded at runtime and the send flag is on. One lazily created instance
 * holds the flag and the analytics handle. init must run after the flag is settled, because the
 * handle is fetched only there. sendCommonLog silently drops events while the handle is null.
 */
package com.tencent.log.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.ads.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

public class FirebaseLog {

    private static Context mContext = null;
    private boolean mIsSendFirebase;

    private FirebaseLog(){
        try{
            // Probing by class name lets the app run without the Firebase library; if loading
            // fails, the flag keeps its default false.
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");//判断FirebaseAnalytics所在的包名是否存在
            mIsSendFirebase = true;//若存在继续发送firebase，否则不发送
        }catch (Exception e){
            try{
                e.printStackTrace();
            }catch (Exception ee){
                ee.printStackTrace();
                mIsSendFirebase = false;
            }
        }
    }

    private FirebaseAnalytics mFirebaseAnalytics;

    private boolean isFirstLogin = false;

    private static FirebaseLog instance;

    public static FirebaseLog getInstance() {
        if (instance == null) {
            instance = new FirebaseLog();
        }
        return instance;
    }

    /**
     * Turning the flag on after init does not start sending until init runs again, because the
     * analytics handle was never fetched.
     */
    public void firebaseSwitch(boolean isSendFirebase){ mIsSendFirebase = isSendFirebase;}

    /**
     * Renders the full trace of throwable, causes included, into a string through an in-memory
     * writer.
     */
    public static String getStackTrace(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        try {
            throwable.printStackTrace(pw);
            return sw.toString();
        } finally {
            pw.close();
        }
    }

    public void init(Context context) {
        try {
            Logger.i("firebase init");
            mContext = context;
            if(mIsSendFirebase) mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendCommonLog(String key, HashMap<String, Object> params) {
        if(mIsSendFirebase){
            // A null params map still sends the event, with an empty bundle.
            if (params == null) {
                Bundle bundle = new Bundle();
                if (mFirebaseAnalytics != null){
                    logEvent(key,bundle);
                }
            } else {
                Bundle bundle = new Bundle();
                for (String paramKey : params.keySet()) {
                    // Every map value must be a String (null is allowed); any other type throws
                    // ClassCastException here, which is not caught and reaches the caller.
                    bundle.putString(paramKey, (String) params.get(paramKey));
                }
                if(mFirebaseAnalytics != null){
                    logEvent(key,bundle);
                }
            }
        }
    }

    /**
     * Callers check that the analytics handle is non-null before calling this.
     */
    private void logEvent(String key, Bundle params){
        mFirebaseAnalytics.logEvent(key,params);
    }

}
