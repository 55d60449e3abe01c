package managers.data.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The settings store, kept in the default shared preferences (the file that BackupAgent backs
 * up). A key that was never written reads as false, 0, "" or an empty list. Lists are stored as a
 * JSON array string, so they read back in the same order.
 */
public class LocalDataBase {

    private final SharedPreferences preferences;

    public LocalDataBase(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    /**
     * Returns a new list on every call, so callers may change it without touching the stored
     * value.
     */
    public ArrayList<String> getList(String key) {
        ArrayList<String> list = new ArrayList<>();
        // The null default tells a never-written key apart. The key must hold a string, since
        // getString throws on a key of another type.
        String json = preferences.getString(key, null);
        if (json == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * True only when the key holds an int. A value written by putDouble is kept as text, so it
     * does not count.
     */
    public boolean hasIntKey(String key) {
        // A missing key gives null, which is not an Integer, so this returns false.
        return preferences.getAll().get(key) instanceof Integer;
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates memory at once and writes the file in the background, so a read right
        // after sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putDouble(String key, double value) {
        // Read it back with getString, e.g. 0.5 is kept as "0.5".
        preferences.edit().putString(key, String.valueOf(value)).apply();
    }

    public void putList(String key, ArrayList<String> list) {
        preferences.edit().putString(key, new JSONArray(list).toString()).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
