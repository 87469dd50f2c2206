/*
 * Lazily created singleton over the app's private SharedPreferences file, which is named after the
 * package, with typed getters, apply-based setters and list storage. A list is stored as one
 * comma-joined string: putStringList joins it, getStringList splits it, and the Long variants
 * convert through those two, so an empty or missing value reads back as null.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kk.common.BaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preferences {

    private final static String SEPARATOR = ",";

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile Preferences instance = null;

    private SharedPreferences prefs;

    private Preferences() {
        prefs = BaseApp.getInstance()
                .getSharedPreferences(BaseApp.getInstance().getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The unlocked null test skips the lock once the instance exists; the locked test stops two
     * threads from each creating one.
     */
    public static Preferences getInstance() {
        if (instance == null) {
            synchronized (Preferences.class) {
                if (instance == null) {
                    instance = new Preferences();
                }
            }
        }
        return instance;
    }

    /**
     * Missing keys read as the empty string; getInt defaults to -1, getBoolean to false and
     * getLong to 0.
     */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key) {
        return prefs.getInt(key, -1);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply updates memory at once and writes to disk asynchronously, without reporting
        // failure.
        editor.apply();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }


    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Joins elements with commas through their toString, so [1, 2, 3] becomes "1,2,3". A null list
     * writes nothing, an empty list stores "", and an element that holds a comma comes back as two
     * elements on read.
     */
    public void putStringList(String key, List values) {
        if (values == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            sb.append(values.get(i));
            if (i != values.size() - 1) {
                sb.append(SEPARATOR);
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, sb.toString());
        editor.apply();
    }

    public List<String> getStringList(String key) {
        String str = prefs.getString(key, "");
        if (!TextUtils.isEmpty(str)) {
            // split drops trailing empty strings, so "a,," yields ["a"]; Arrays.asList returns a
            // fixed-size list that rejects add and remove.
            String[] arr = str.split(SEPARATOR);
            return Arrays.asList(arr);
        }
        return null;
    }

    public void putLongList(String key, List<Long> values) {
        // A null list is stored as "", so getLongList then returns null.
        if (values == null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, "");
            editor.apply();
            return;
        }
        List<String> strings = new ArrayList<String>();
        for (Long item : values) {
            strings.add(item + "");
        }
        putStringList(key, strings);
    }

    public List<Long> getLongList(String key) {
        List<String> strings = getStringList(key);
        if (strings != null) {
            List<Long> longs = new ArrayList<Long>();
            for (String item : strings) {
                // Long.valueOf throws NumberFormatException for any element that is not a decimal
                // long.
                longs.add(Long.valueOf(item));
            }
            return longs;
        }
        return null;
    }

}
