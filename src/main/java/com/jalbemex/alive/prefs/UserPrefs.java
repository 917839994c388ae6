/*
 * Holds the user's settings as public fields and offers static helpers that read and write single
 * SharedPreferences values. Lists and arrays are stored as one string, with each element followed
 * by a semicolon, and are split back with StringTokenizer. loadUser copies stored values, or
 * defaults, into the fields, while saveUser writes back only the cache flag, name and avatar.
 * Water alert settings travel as a four-field comma string. Every write goes through Editor.apply,
 * so later reads see the value at once while the disk write happens in the background.
 */
package com.jalbemex.alive.prefs;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalbemex.alive.data.WaterAlerts;

import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class UserPrefs extends BasePrefs {

    public boolean subscribed = false;
    public int theme = 0;

    public boolean userCached;
    public String userName;
    public String userAvatar;
    public boolean pinEnabled;
    public boolean localEncryption;
    public long subscriptionExpiry;

    public String userEmail;
    public long userSyncTime;

    public boolean notificationsActive;
    public long notificationInterval;
    public String privateKey;

    public int programFilter;
    public boolean newsAlertEnabled;
    public int libraryFilter;
    public int supportFilter;
    public int loginOnboarding;
    public int mainDashVisibility;

    public static void setBoolean(SharedPreferences prefs, String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setInt(SharedPreferences prefs, String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Writes each element followed by ';', so {3, 14} becomes "3;14;" and an empty array becomes
     * an empty string.
     */
    public static void setIntArray(SharedPreferences prefs, String key, int value[]) {
        SharedPreferences.Editor editor = prefs.edit();
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < value.length; i++) {
            data.append(value[i]).append(";");
        }
        editor.putString(key, data.toString());
        editor.apply();
    }

    public static void setIntList(SharedPreferences prefs, String key, ArrayList<Integer> value) {
        SharedPreferences.Editor editor = prefs.edit();
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < value.size(); i++) {
            data.append(value.get(i)).append(";");
        }
        editor.putString(key, data.toString());
        editor.apply();
    }

    /**
     * Elements that contain ';' and empty strings don't survive a round trip. For example, ["a",
     * "", "b;c"] is stored as "a;;b;c;" and read back as ["a", "b", "c"], because StringTokenizer
     * skips empty tokens.
     */
    public static void setStringList(SharedPreferences prefs, String key, ArrayList<String> value) {
        SharedPreferences.Editor editor = prefs.edit();
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < value.size(); i++) {
            data.append(value.get(i)).append(";");
        }
        editor.putString(key, data.toString());
        editor.apply();
    }

    public static int[] getIntArray(SharedPreferences prefs, String key) {
        String str = prefs.getString(key, "");
        // A missing key yields an empty string and so an empty array. A token that isn't an
        // integer makes parseInt throw NumberFormatException.
        StringTokenizer tokenizer = new StringTokenizer(str, ";");
        int[] ids = new int[tokenizer.countTokens()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Integer.parseInt(tokenizer.nextToken());
        }
        return ids;
    }

    public static ArrayList<Integer> getIntList(SharedPreferences prefs, String key) {
        String str = prefs.getString(key, "");
        StringTokenizer tokenizer = new StringTokenizer(str, ";");
        ArrayList<Integer> ids = new ArrayList<>();
        // The count is taken once before the loop because countTokens shrinks as nextToken
        // consumes tokens; testing it in the loop condition would stop halfway.
        int count = tokenizer.countTokens();
        for (int i = 0; i < count; i++) {
            ids.add(Integer.parseInt(tokenizer.nextToken()));
        }
        return ids;
    }

    public static ArrayList<String> getStringList(SharedPreferences prefs, String key) {
        String str = prefs.getString(key, "");
        StringTokenizer tokenizer = new StringTokenizer(str, ";");
        ArrayList<String> ids = new ArrayList<>();
        int count = tokenizer.countTokens();
        for (int i = 0; i < count; i++) {
            ids.add(tokenizer.nextToken());
        }
        return ids;
    }

    public static void setLong(SharedPreferences prefs, String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(SharedPreferences prefs, String key) {
        // A missing key reads as -1, unlike getInt, which returns 0.
        return prefs.getLong(key, -1);
    }

    public static int getInt(SharedPreferences prefs, String key) {
        return prefs.getInt(key, 0);
    }

    public static boolean getBoolean(SharedPreferences prefs, String key) {
        return prefs.getBoolean(key, false);
    }

    public static String getString(SharedPreferences prefs, String key) {
        return prefs.getString(key, "");
    }

    public static void setString(SharedPreferences prefs, String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void saveUser(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        // Only these three fields are written; the theme, flags and filters that loadUser reads
        // are not saved here.
        editor.putBoolean("hUserCached", userCached);
        editor.putString("hUserName", userName);
        editor.putString("hUserAvatar", userAvatar);
        // userEmail and userSyncTime are not stored: their key is blank here and one key can't
        // hold four values of different types, so they live only as long as this object.
        editor.apply();
    }

    public void loadUser(SharedPreferences prefs) {
        // Each read supplies its own default for a missing key: notificationsActive and
        // newsAlertEnabled default to true, and the other flags default to false.
        theme = prefs.getInt("hTheme", 0);
        userCached = prefs.getBoolean("hUserCached", false);
        userName = prefs.getString("hUserName", "");
        userAvatar = prefs.getString("hUserAvatar", "");
        userEmail = prefs.getString("", "");
        userSyncTime = prefs.getLong("", 0);
        notificationsActive = prefs.getBoolean("hNotifActive", true);
        newsAlertEnabled = prefs.getBoolean("hNewsAlert", true);
        // Set to a fixed value, not read from the preferences.
        notificationInterval = 30600000L;
        privateKey = prefs.getString("hPrivateKey", "");
        pinEnabled = prefs.getBoolean("hEnterPin", false);
        localEncryption = prefs.getBoolean("hLocalEncryption", false);
        subscribed = prefs.getBoolean("", false);
        subscriptionExpiry = prefs.getLong("", 0);
        programFilter = prefs.getInt("hProgFilter", 0);
        libraryFilter = prefs.getInt("hLibFilter", 0);
        supportFilter = prefs.getInt("hSuppFilter", 0);
        loginOnboarding = prefs.getInt("hLoginOnboarding", 0);
    }

    public void saveSubscription(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        // Not stored either, for the same reason as in saveUser.
        subscribed = subscriptionExpiry >= (new Date().getTime());
        editor.apply();
    }

    public void saveWaterAlerts(WaterAlerts waterAlerts, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as active flag, interval, start and end, so active with interval 60, start 8 and
        // end 22 gives "1,60,8,22".
        editor.putString("hWaterAlerts", (waterAlerts.isActive() ? "1," : "0,") + waterAlerts.getInterval() + "," + waterAlerts.getStart() + "," + waterAlerts.getEnd());
        editor.apply();
    }

    public WaterAlerts loadWaterAlerts(SharedPreferences prefs) {
        String data = prefs.getString("hWaterAlerts", "");
        String fields[] = TextUtils.split(data, ",");
        // A missing key gives an empty string, which splits into no fields, so it returns null as
        // any field count other than four does.
        if (fields.length != 4)
            return null;
        try {
            // Only "1" reads as active. Any numeric field that isn't an integer returns null
            // through the catch below.
            return new WaterAlerts("1".equals(fields[0]),
                    Integer.parseInt(fields[1]),
                    Integer.parseInt(fields[2]),
                    Integer.parseInt(fields[3]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void loadMainDashVisibility(SharedPreferences prefs) {
        // Kept out of loadUser, so this field stays 0 until this method is called; a missing key
        // gives 63.
        mainDashVisibility = prefs.getInt("hMainDashVisibility", 63);
    }
}
