/*
 * Shows, when posted from SplashScreen, a non-cancellable warning dialog that asks whether to
 * update the local database. It reads the activity's idAction, action and versaoDb fields, so the
 * activity must have set them before posting. Each answer starts the next activity and finishes
 * the splash screen.
 */
package gf.qapmultas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gf.qapmultas.novoLayout.NovoMenu;

import io.sentry.Sentry;

/**
 * Outdated-database dialog of the SplashScreen, shown when the local database version differs
 * from the server's versaoDB. SIM opens DownloadActivity with that version (as the other routes
 * to it do); NÃO goes on to the menu, where the drawer still offers the update.
 */
class OutdatedDatabaseRunnable implements Runnable {
    final SplashScreen activity;

    OutdatedDatabaseRunnable(SplashScreen activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try{
            // Skips the dialog if the activity reference is gone or the activity is finishing.
            if (null == activity.selfReference.get() || ((Activity) activity.selfReference.get()).isFinishing()) {
                return;
            }

            View view = LayoutInflater.from(activity).inflate(R.layout.lightbox_alert, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            TextView txt = (TextView) view.findViewById(R.id.txtTeste);
            ImageView img = (ImageView) view.findViewById(R.id.iconLightBox);
            img.setImageResource(R.drawable.warning);
            txt.setText("Notamos que o banco de dados do aplicativo está desatualizado. Gostaria de atualizar agora?");

            builder.setCancelable(false).setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(activity.getBaseContext(), NovoMenu.class);
                    // An empty idAction means no pending action; otherwise id_action and action
                    // are both forwarded to the menu. A null idAction also counts as present here
                    // and is forwarded as null.
                    if (!"".equals(activity.idAction)) {
                        intent.putExtra("id_action", activity.idAction);
                        intent.putExtra("action", activity.action);
                    }
                    activity.startActivity(intent);
                    activity.finish();
                }
            }).setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(activity.getBaseContext(), DownloadActivity.class);
                    Bundle dados = new Bundle();
                    // Only the version travels on this path; the pending action is not forwarded
                    // to DownloadActivity.
                    dados.putString("versaoDB", activity.versaoDb);
                    intent.putExtras(dados);
                    activity.startActivity(intent);
                    // Finishing keeps the splash screen out of the back stack, so back does not
                    // return to it.
                    activity.finish();
                }
            });
            builder.create().show();
        }catch (Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }
}
