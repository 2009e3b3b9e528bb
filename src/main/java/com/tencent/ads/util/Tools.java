/*
 * Static helpers for an ad SDK: device and network checks, installed-app lookups, launching
 * intents and browsers, MD5 hex digests, and a deterministic letter shift. getGameId reads the
 * channel id through OnlineBaseParam and caches it in a static field. confuseWord uses that id to
 * seed its shift, so the same game always maps a word the same way. isNetWorking and isInstall
 * turn lookup exceptions into false.
 */
package com.tencent.ads.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.ads.Logger;
import com.tencent.ads.OnlineSDKAdApi;

import java.security.MessageDigest;
import java.util.List;
import java.util.Random;

public class Tools {

    /**
     * When false, confuseWord returns its input unchanged.
     */
    public static boolean isConfuseWord;
    /**
     * Cache for getGameId; 0 means not yet resolved, so a resolved id of 0 or less is looked up
     * again on every call.
     */
    private static int gameId = 0;

    public static final boolean hasSdCard(Context context) {
        String status = Environment.getExternalStorageState();
        // SDCard had be mount
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            return true;
        } else {
            return false;
        }
    }


    public static String MD5(String string) {
        StringBuffer hexString = new StringBuffer();
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Each char is narrowed to its low 8 bits before hashing, so the digest matches MD5 of the
        // string's bytes only for characters below 256.
        char[] charArray = string.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }

        byte[] md5Bytes = digest.digest(byteArray);

        for (int i = 0; i < md5Bytes.length; i++) {
            int val = md5Bytes[i] & 0xff;
            // Pads single-digit bytes, so 0x0a gives "0a" and the result is always 32 hex
            // characters.
            if (val < 16) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(val));
        }
        return hexString.toString();
    }

    public static boolean isHomeStatus(Context context) {

        PackageManager packageManager = context.getPackageManager();
        Intent homeIntent = new Intent("android.intent.action.MAIN", null);
        homeIntent.addCategory("android.intent.category.HOME");
        homeIntent.addCategory("android.intent.category.DEFAULT");
        List<ResolveInfo> homeActivities = packageManager.queryIntentActivities(homeIntent, 0);
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Uses only the most recent task; true when its package belongs to any activity that
        // answers the home intent.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        for (int i = 0; i < homeActivities.size(); i++) {
            ActivityInfo activityInfo = homeActivities.get(i).activityInfo;
            if (cn.getPackageName().equals(activityInfo.applicationInfo.packageName)) {
                return true;
            }
        }
        return false;

    }

    public static boolean isGooglePlayUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // Any https link counts, not only market links; surrounding whitespace is ignored.
        return url.trim().startsWith("market://") || url.trim().startsWith("https://");

    }

    public static boolean isNetWorking(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            // No active network, or one that is not available, gives false; an exception from the
            // lookup also ends in false.
            if (networkinfo == null || !networkinfo.isAvailable()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void checkState_21(Context context) {

        ConnectivityManager connectManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiWork = connectManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        Boolean wifiworkb = wifiWork.isConnected();

        NetworkInfo mobWork = connectManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        Boolean mobworkb = mobWork.isConnected();
    }

    public void checkState_21orNew(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network networks[] = connectivityManager.getAllNetworks();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < networks.length; i++) {
            NetworkInfo networkInfo = connectivityManager
                    .getNetworkInfo(networks[i]);
            sb.append(networkInfo.getTypeName() + " connect is "
                    + networkInfo.isConnected());
        }
    }

    public static boolean isInstall(Context context, String url) {
        PackageInfo packageInfo = null;

        try {
            String packageName = url;
            // Everything from the first '&' on is dropped, so "com.a.b&ref=x" is looked up as
            // "com.a.b".
            if (url.contains("&")) {
                packageName = url.substring(0, url.indexOf("&"));
            }
            packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {

        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }

    }

    public static void startIntent(Context context, Uri uri, String p) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An empty p leaves the choice of handler to the system; p must not be null.
        if (!p.equals("")) {
            intent.setPackage(p);
        }
        context.startActivity(intent);

    }

    public static void openApp(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        // No launch intent for the package means nothing is started.
        if (intent == null) return;
        context.startActivity(intent);
    }

    public static void openApp(String packageName, Context context, Bundle bundle) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) return;
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void callWebBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);

    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static int getGameId() {
        if (gameId > 0) {
            return gameId;
        }
        String cgid = OnlineBaseParam.getCGid(OnlineSDKAdApi.GetContext());
        // The id is the part after the first underscore, so "abc_123_x" gives 123; a non-numeric
        // part makes parseInt throw.
        if (cgid != null && !cgid.equals("") && cgid.contains("_")) {
            gameId = Integer.parseInt(cgid.split("_")[1]);
        }
        return gameId;
    }

    public static String confuseWord(String target) {
        Logger.i(target);
        if (!isConfuseWord) return target;
        int game = getGameId();
        // Seeding with the game id makes the sequence of shifts, and so the output, the same on
        // every call for a given game.
        Random random = new Random(game);
        char[] chars = target.toCharArray();
        String result = "";
        for (int i = 0; i < chars.length; i++) {
            // Each char is shifted by 1 to 4 and the shifted char is kept only if it is an ASCII
            // letter: a shift of 3 turns 'a' into 'd', but 'z' with a shift of 2 would be '|' and
            // so stays 'z'.
            int interval = random.nextInt(4) + 1;
            char shifted = (char) (chars[i] + interval);
            if (("" + shifted).matches("[a-zA-Z]")) {
                result += shifted;
            } else {
                result += chars[i];
            }
        }
        return result;
    }
}
