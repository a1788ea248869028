/*
 * Keeps the signed-in user's data in static state shared by every instance. The constructor stores
 * the Context that getUser reads preferences with, and getUser caches the user loaded from the
 * database under the id in the "usuario" preference. refreshUser drops that cache and reloads it.
 * registerPushToken separately replaces the Firebase messaging token and saves the new one in
 * preferences. Plan and status names are exposed as public static strings.
 */
package app.util;

import util.AppUtils;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import io.sentry.Sentry;

import app.db.UsuarioDao;
import app.model.Term;

public class UserSession {
    public static String planTrial = "trial";
    public static String planCard = "assinante cartao";
    public static String planBoleto = "assinante boleto";
    public static String planCollective = "assinante coletivo";
    public static String planPix = "assinante pix";
    public static String planFree = "gratuito";
    public static String planStudent = "assinante estudante";
    public static String planInstructor = "assinante instrutor";
    public static String statusActive = "ativo";
    public static String statusRestricted = "restrito";
    public static String statusOverdue = "atrasado";

    /**
     * This is static and set only by the constructor, so an instance must exist before getUser can
     * read preferences.
     */
    public static Context appContext = null;

    public static Term cachedUser;

    public UserSession(Context context) {
        appContext = context;
    }

    public static void registerPushToken(final Context context) {
        try {
            // The old token is deleted first, and a new one is fetched only if the deletion
            // succeeded. A failure at either step ends the chain without saving anything.
            FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    FirebaseMessaging.getInstance().getToken()
                            .addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(Task task) {
                                    if (!task.isSuccessful()) {
                                        return;
                                    }

                                    SettingsStore.savePreference(context, "notificationToken", (String) task.getResult());
                                }
                            });
                }
            });
        } catch (Exception ex) {
            // Only exceptions thrown while starting the chain reach this catch. Failures the tasks
            // report later arrive through the listeners instead.
            Sentry.captureException(ex);
            ex.printStackTrace();
        }
    }

    public Term getUser() {
        if(!AppUtils.isNullOrEmpty(SettingsStore.readPreference(appContext, "usuario"))) {
            // The database is read only while the cache is empty, and later calls return the same
            // Term until clearUser runs.
            if(cachedUser == null) {
                UsuarioDao mdao = null;
                try {
                    mdao = new UsuarioDao(appContext);
                    mdao.open();
                    // A preference value that is not an integer throws NumberFormatException. It
                    // is caught here, which leaves cachedUser null, so the method returns null.
                    cachedUser = mdao.findById(Integer.parseInt(SettingsStore.readPreference(appContext, "usuario")));
                    mdao.close();
                } catch(Exception ex) {
                    if (mdao != null) {
                        mdao.close();
                    }
                    Sentry.captureException(ex);
                    ex.printStackTrace();
                }
            }
        } else {
            // Without a stored id, each call returns a fresh empty Term and replaces any cached
            // user.
            cachedUser = new Term();
        }

        return cachedUser;
    }

    public void clearUser() {
        cachedUser = null;
    }

    public Term refreshUser() {
        clearUser();
        return getUser();
    }
}
