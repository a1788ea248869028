/*
 * Asks the user to rate the app, once a configured number of days has passed since first use and a
 * number of uses has been counted. The first-use time, the use count and a don't-show flag live in
 * the "PromptScheduler" SharedPreferences. The setters chain and are meant to be called before
 * schedule(). Each schedule() adds a use and may show the dialog; its buttons either set the flag
 * or restart both counts. openStore tries the store app's link and falls back to the web page.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Pede ao usuário que avalie o app na loja depois de um número de dias desde o primeiro uso e de
 * um número de usos. As contagens ficam em SharedPreferences; cada schedule() conta um uso.
 */
public class PromptScheduler {

    private static final String PREFS = "PromptScheduler";
    private static final String KEY_USES = "usos";
    private static final String KEY_FIRST_USE = "primeiroUso";
    private static final String KEY_DONT_SHOW = "naoMostrar";
    /**
     * A long, so daysThreshold * DAY_MILLIS is computed in long and does not overflow int.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final Activity activity;
    private boolean debug = false;
    private int daysThreshold = 7;
    private int usesThreshold = 10;

    public PromptScheduler(Activity activity) {
        this.activity = activity;
    }

    /** Com debug ligado o pedido aparece em todo schedule(). */
    public PromptScheduler setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public PromptScheduler setDaysThreshold(int days) {
        this.daysThreshold = days;
        return this;
    }

    public PromptScheduler setUsesThreshold(int uses) {
        this.usesThreshold = uses;
        return this;
    }

    /** Conta um uso e mostra o pedido quando os dois limites foram atingidos. */
    public void schedule() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        // After AVALIAR or NÃO, OBRIGADO, uses are no longer counted unless debug is on.
        if (prefs.getBoolean(KEY_DONT_SHOW, false) && !debug) {
            return;
        }

        long now = System.currentTimeMillis();
        long firstUse = prefs.getLong(KEY_FIRST_USE, 0);
        // 0 means no first use is stored, so the first call records now and its elapsed days are
        // 0.
        if (firstUse == 0) {
            firstUse = now;
        }
        int uses = prefs.getInt(KEY_USES, 0) + 1;
        prefs.edit().putLong(KEY_FIRST_USE, firstUse).putInt(KEY_USES, uses).apply();

        // Defaults: first use 8 days ago on the 10th call shows the dialog; 6 days ago does not,
        // even at 50 uses. Once both are reached, every call shows it until a button resets the
        // counts or sets the flag.
        boolean daysReached = now - firstUse >= daysThreshold * DAY_MILLIS;
        if (debug || (daysReached && uses >= usesThreshold)) {
            showPrompt(prefs);
        }
    }

    private void showPrompt(final SharedPreferences prefs) {
        // No dialog is built over an activity that is closing.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Avalie o aplicativo")
                .setMessage("Está gostando do aplicativo? Deixe sua avaliação na loja, leva só um minuto.")
                .setPositiveButton("AVALIAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                        openStore();
                    }
                })
                .setNeutralButton("MAIS TARDE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Recomeça a contagem de dias e de usos.
                        prefs.edit().putLong(KEY_FIRST_USE, System.currentTimeMillis()).putInt(KEY_USES, 0).apply();
                    }
                })
                .setNegativeButton("NÃO, OBRIGADO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                    }
                })
                .show();
    }

    private void openStore() {
        String packageName = activity.getPackageName();
        try {
            // The market: scheme opens the store app; if no activity handles it, the store's web
            // page opens instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
