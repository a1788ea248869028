/*
 * Builds and shows the help dialog from the lightbox_help layout when posted from SplashScreen,
 * with one chat contact and one e-mail contact. Each contact starts an external activity from its
 * own click listener; the dialog cannot be cancelled and its only button closes it. Errors while
 * building the dialog are sent to Sentry and printed.
 */
package gf.qapmultas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.util.UserSession;
import util.AppUtils;

import io.sentry.Sentry;

/**
 * Help dialog of the SplashScreen (button AJUDA of the connection-error dialog): chat and e-mail
 * contacts, as on the login and download screens. Tapping a contact does not close it; only
 * "FECHAR" does.
 */
class HelpRunnable implements Runnable {
    final SplashScreen activity;

    HelpRunnable(SplashScreen activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try{
            // The runnable may run after the activity went away, so it returns when the reference
            // is cleared or the activity is finishing rather than attach a dialog to a closing
            // window.
            if (null == activity.selfReference.get() || ((Activity) activity.selfReference.get()).isFinishing()) {
                return;
            }

            View view = LayoutInflater.from(activity).inflate(R.layout.lightbox_help, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            RelativeLayout relWhats = (RelativeLayout) view.findViewById(R.id.relWhats);
            RelativeLayout relEmail = (RelativeLayout) view.findViewById(R.id.relEmail);

            relWhats.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The support text carries the stored user's login (e-mail).
                    i.setData(Uri.parse("https://wa.me/5500000000000?text=" + AppUtils.urlEncode(String.format(activity.getResources().getString(R.string.msgSuporteWhats), new UserSession(activity).getUser().getStartDate()))));
                    activity.startActivity(i);
                }
            });
            relEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("mailto:contato@suporte.example?subject=Ajuda"));
                    try {
                        activity.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "Nenhum aplicativo de e-mail encontrado.", Toast.LENGTH_LONG).show();
                    }
                }
            });

            TextView tv = new TextView(activity);
            tv.setText("Fale com a gente:");
            tv.setPadding(20, 20, 20, 20);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(ContextCompat.getColor(activity, R.color.azul));
            tv.setTextSize(25);

            // The empty listener is enough because the positive button closes the dialog on its
            // own, and setCancelable(false) makes it the only way out.
            builder.setCustomTitle(tv).setCancelable(false).setPositiveButton("FECHAR", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.create().show();
        }catch (Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }
}
