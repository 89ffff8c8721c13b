/*
 * Wraps SharedPreferences so that each key gets its own preference file named after the key,
 * holding a single entry under that same key. The string and boolean save methods use commit and
 * report whether the write succeeded, while activate uses apply and returns at once. Reads return
 * an empty string or false when the key is missing or any exception occurs. An activation flag
 * lives in the file named by CODE.
 */
package com.obvovik.basic.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvovik.basic.AppController;

public class Storage {
    /**
     * Not final, so activate and isActive both read its value when called and see the same file
     * only while it stays unchanged.
     */
    public static String CODE = "ACTIVE";

    protected Context c;

    public Storage() {
        // Uses the application instance so the stored context is not tied to a screen.
        c = AppController.getInstance();
    }

    public boolean save(String key, String value) {
        try {
            SharedPreferences preferences = c.getSharedPreferences(key, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);

            // commit writes synchronously and returns false if the write fails; an exception also
            // gives false.
            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    public static void activate() {
        Context context = AppController.getInstance();
        SharedPreferences preferences = context.getSharedPreferences(CODE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(CODE, true);
        // apply writes in the background and reports nothing, unlike save and saveBoolean.
        editor.apply();
    }

    public static boolean isActive() {
        Context context = AppController.getInstance();
        SharedPreferences preferences = context.getSharedPreferences(CODE, Context.MODE_PRIVATE);
        return preferences.getBoolean(CODE, false);
    }

    public String fetch(String key) {
        try {
            SharedPreferences preferences = c.getSharedPreferences(key, Context.MODE_PRIVATE);
            return preferences.getString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    public boolean saveBoolean(String key, boolean value) {
        try {
            SharedPreferences preferences = c.getSharedPreferences(key, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);

            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean fetchBoolean(String key) {
        try {
            SharedPreferences preferences = c.getSharedPreferences(key, Context.MODE_PRIVATE);
            return preferences.getBoolean(key, false);
        } catch (Exception e) {
            return false;
        }
    }
}
