/*
 * Stores string settings twice: in a private SharedPreferences file named after MainActivity, and
 * in the database through ParameterDao. Writes go to both, and readPreference prefers the database
 * value, falling back to the preferences value. Each database call opens its own DAO and closes it
 * in finally. Errors there are reported to Sentry instead of thrown.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import gf.qapmultas.MainActivity;

import io.sentry.Sentry;

import app.model2.Parameter;

import app.db.ParameterDao;

public abstract class SettingsStore {

    public static void savePreference(Context context, String name, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(name, value);
        // apply writes the preferences asynchronously, while the database write below runs before
        // this method returns.
        editor.apply();

        saveToDatabase(context, name, value);
    }

    public static String readPreferenceOrEmpty(Context context, String name) {
        String value = getPreferences(context).getString(name, "");
        // Whitespace-only values come back as ""; other values keep their surrounding spaces.
        return value.trim().length() == 0 ? "" : value;
    }

    public static void clearPreferences(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Only the preferences file is cleared; database rows stay, so readPreference keeps
        // returning them.
        editor.clear();
        editor.apply();
    }

    public static String readPreference(Context context, String name) {
        // The preferences value is read first, as the argument, even when the database value ends
        // up being used.
        return readFromDatabaseOrDefault(context, name, readPreferenceOrEmpty(context, name));
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public static void saveToDatabase(Context context, String key, String value) {
        ParameterDao dao = null;
        try {
            dao = new ParameterDao(context);
            dao.open();
            Parameter foundParameter = dao.findByKey(key);
            // Chooses insert or update by whether the key is already found.
            if (foundParameter == null) {
                dao.insert(key, value);
            } else {
                dao.update(key, value);
            }
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        } finally {
            if (dao != null)
                dao.close();
        }
    }

    public static String readFromDatabaseOrDefault(Context context, String key, String defaultValue) {
        ParameterDao dao = null;
        try {
            dao = new ParameterDao(context);
            dao.open();
            Parameter parameter = dao.findByKey(key);

            if (parameter == null || parameter.getValue() == null)
                return defaultValue;

            return parameter.getValue();
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        } finally {
            if (dao != null) {
                dao.close();
            }
        }

        // Reached only after an exception, and returns "" rather than defaultValue.
        return "";
    }

    public static String readFromDatabase(Context context, String key) {
        ParameterDao dao = null;
        try {
            dao = new ParameterDao(context);
            dao.open();
            Parameter parameter = dao.findByKey(key);
            // Unlike readFromDatabaseOrDefault, a row with a null value returns null here.
            return parameter != null ? parameter.getValue() : "";
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        } finally {
            if (dao != null) {
                dao.close();
            }
        }

        return "";
    }

}
