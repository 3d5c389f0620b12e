/*
 * Loads global SDK settings from two sources: URLs and a public key from the assets file
 * ok_config.cfg, and game id, channel version and channel id from the application's manifest
 * meta-data, which are also copied into User. Other code reads the results from the public static
 * fields, so init must run before they are used. getMetaDataByKey reads any other meta-data entry
 * with the same prefix handling.
 */
package com.taltevel.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import java.io.InputStream;
import java.util.Properties;

public class GlobalUtils {
    public static String GAME_ID = "";
    public static String CHANNEL_VERSION = "";
    public static String CHANNEL_ID = "";
    public static String PREPAY_URL = "";
    public static String PAY_PUBLICKEY = "";
    public static String LOGIN_AUTH_URL = "";
    public static void init(Context context) {
        try {
            Properties properties = new Properties();
            // try-with-resources closes the asset stream even if load fails. A missing file throws
            // and is caught below, leaving all three fields at their earlier values.
            try (InputStream inputStream = context.getAssets().open("ok_config.cfg")) {
                properties.load(inputStream);
            }
            // getProperty returns null for an absent key, so a file lacking one of these entries
            // sets that field to null rather than an empty string.
            PREPAY_URL = properties.getProperty("pre_pay_url");
            PAY_PUBLICKEY = properties.getProperty("publicKey");
            LOGIN_AUTH_URL = properties.getProperty("login_url");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when reading the config file failed.
        initMetaData(context);

    }

    private static void initMetaData(Context context) {
        try {
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // Null when the manifest declares no meta-data; then no field or User value is
            // touched.
            if (null != metaData) {
                // Bundle.get returns whatever type the manifest value was parsed as, such as an
                // Integer for a plain number, so toString is used to get text.
                Object gameId = metaData.get("GameId");
                if (null != gameId) {
                    String value = gameId.toString();
                    // A leading "<a>" marker is stripped: "<a>2471" becomes "2471", while "2471"
                    // is kept as is.
                    if (value.startsWith("<a>")) {
                        GAME_ID = value.substring(3);
                    } else {
                        GAME_ID = value;
                    }
                }
                Object channelVersion = metaData.get("ChannelVersion");
                if (null != channelVersion) {
                    String value = channelVersion.toString();
                    if (value.startsWith("<a>")) {
                        CHANNEL_VERSION = value.substring(3);
                    } else {
                        CHANNEL_VERSION = value;
                    }
                }
                Object channelId = metaData.get("ChannelId");
                if (null != channelId) {
                    String value = channelId.toString();
                    if (value.startsWith("<a>")) {
                        CHANNEL_ID = value.substring(3);
                    } else {
                        CHANNEL_ID = value;
                    }
                }
                // Copied even when some entries were absent; in that case the field's earlier
                // value, initially empty, is passed on.
                User.gameId = GAME_ID;
                User.channelVersion = CHANNEL_VERSION;
                User.channelId = CHANNEL_ID;
                Logger.i("GAME_ID：" + GAME_ID + "，CHANNEL_VERSION：" + CHANNEL_VERSION + "，CHANNEL_ID：" + CHANNEL_ID);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i("Not find in manifest.");
        }
    }

    /**
     * Returns the meta-data value for the key with any "<a>" prefix removed, or an empty string
     * when the key or the meta-data is absent.
     */
    public static String getMetaDataByKey(Context context, String key) {
        String value = "";
        try {
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (null != metaData) {
                Object obj = metaData.get(key);
                if (null != obj) {
                    value = obj.toString();
                    if (value.startsWith("<a>")) {
                        value = value.substring(3);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i("Not find in manifest.");
        }
        return value;
    }
}
