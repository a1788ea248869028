/*
 * Reads and writes the values kept through TabelaVersaoDao: a default version, a version per key,
 * a save per key and a reset.
 */
package app.util;

import android.content.Context;

import io.sentry.Sentry;

import app.db.TabelaVersaoDao;

/**
 * Each helper opens its own TabelaVersaoDao and closes it in finally; exceptions go to Sentry.captureException and
 * never reach the caller.
 */
public abstract class LocalDbUtil {
    public static String readDefaultValue(Context context) {
        TabelaVersaoDao dao = null;
        try {
            dao = new TabelaVersaoDao(context);
            dao.open();
            // Concatenating with an empty string turns whatever getVersion returns into its String
            // form. The finally block still closes the DAO after this value is computed.
            return "" + dao.getVersion();
        } catch (Exception ex) {
            Sentry.captureException(ex);
            // A failure also yields "0", so callers cannot tell a stored zero from a failed read.
            return "0";
        } finally {
            if(dao != null) {
                dao.close();
            }
        }
    }

    public static String readValueByKey(Context context, String versionKey) {
        TabelaVersaoDao dao = null;
        try {
            dao = new TabelaVersaoDao(context);
            dao.open();
            // The key goes unchanged to getVersionByName, and its result is turned into a String
            // the same way as the default read.
            return "" + dao.getVersionByName(versionKey);
        } catch (Exception ex) {
            Sentry.captureException(ex);
            return "0";
        } finally {
            if(dao != null) {
                dao.close();
            }
        }
    }

    /**
     * Failures are only reported to Sentry, so the caller gets no sign that the reset did not
     * happen.
     */
    public static void clearAll(Context context) {
        TabelaVersaoDao dao = null;
        try {
            dao = new TabelaVersaoDao(context);
            dao.open();
            dao.resetVersion();
        } catch (Exception ex) {
            Sentry.captureException(ex);
        } finally {
            if(dao != null) {
                dao.close();
            }
        }
    }

    public static void saveValue(Context context, String versionKey, String value) {
        TabelaVersaoDao dao = null;
        try {
            dao = new TabelaVersaoDao(context);
            dao.open();
            // As with the reset, a failed save returns normally and leaves the stored value
            // unchanged only as far as the DAO left it.
            dao.saveVersion(versionKey, value);
        } catch (Exception ex) {
            Sentry.captureException(ex);
        } finally {
            if(dao != null) {
                dao.close();
            }
        }
    }
}
