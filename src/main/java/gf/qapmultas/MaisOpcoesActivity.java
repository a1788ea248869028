/*
 * Shows a "more options" screen with three entries: help, subscription and logout. Help opens a
 * dialog whose two rows launch a WhatsApp chat with a pre-filled support message or an email view.
 * Subscription checks connectivity, then opens AssinaturaActivity or shows a Snackbar. Logout asks
 * for confirmation and returns RESULT_OK with an "ACTION" extra of "LOGOFF" to the activity that
 * started this one. context is set in onCreate and must be set before either dialog method runs,
 * since both inflate and build with it.
 */
package gf.qapmultas;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import app.model.Term;
import app.util.NetworkChecker;
import app.util.UserSession;
import util.AppUtils;

import gf.qapmultas.novoLayout.AssinaturaActivity;

import io.sentry.Sentry;

public class MaisOpcoesActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView qapLabel, helpText, subscriptionText, logoutText;
    RelativeLayout logoutButton, helpButton, subscriptionButton;
    LinearLayout layout;

    Context context;
    /**
     * Holds the last logout dialog; showHelpDialog uses its own local dialog and leaves this field
     * untouched.
     */
    AlertDialog dialog = null;

    /**
     * Builds a non-cancelable confirmation from the lightbox_alert layout. "NÃO" only closes it,
     * while "SIM" sets the result and finishes. Nothing here clears the session; the caller
     * decides what LOGOFF means.
     */
    public void showLogoutDialog()
    {
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.lightbox_alert, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogLayout);

        TextView txtTeste = dialogLayout.findViewById(R.id.txtTeste);
        txtTeste.setText("Deseja realmente sair do aplicativo?");

        builder.setCancelable(false)
                .setNegativeButton("NÃO", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){ }
                } )
                .setPositiveButton("SIM", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("ACTION", "LOGOFF");
                        // The caller sees a successful result carrying the LOGOFF action.
                        setResult(RESULT_OK, returnIntent);
                        finish();
                        // Called after finish so the slide-out animation replaces the default exit
                        // transition.
                        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
                    }
                } );

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Inflates lightbox_help, wires its WhatsApp and email rows, and shows it with a centered
     * custom title and a "FECHAR" button. Because it is non-cancelable, back presses and outside
     * taps do not close it, and launching either app leaves it open.
     */
    public void showHelpDialog()
    {
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.lightbox_help, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogLayout);

        RelativeLayout whatsIcon = dialogLayout.findViewById(R.id.relWhats);
        RelativeLayout emailIcon = dialogLayout.findViewById(R.id.relEmail);

        whatsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent whatsIntent  = new Intent(Intent.ACTION_VIEW);

                // The session user is read at tap time, and its start date is the format argument
                // for the msgSuporteWhats string.
                UserSession session = new UserSession(context);
                Term obj = session.getUser();

                String txtMessage = String.format(context.getResources().getString(R.string.msgSuporteWhats), obj.getStartDate());
                String encodedText = AppUtils.urlEncode(txtMessage);


                String urlWhatsapp = "https://wa.me/5500000000000?text=" + encodedText;

                whatsIntent.setData(Uri.parse(urlWhatsapp));
                startActivity(whatsIntent);

            }
        });

        emailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent emailIntent = new Intent(Intent.ACTION_VIEW);

                String urlEmail = "mailto:contato@suporte.example" + "?subject=Ajuda";


                emailIntent.setData(Uri.parse(urlEmail));
                // With no app registered for mailto links, startActivity throws
                // ActivityNotFoundException, and a long toast shows instead.
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Nenhum aplicativo de e-mail encontrado.", Toast.LENGTH_LONG).show();
                }
            }
        });

        TextView myMsg = new TextView(context);
        myMsg.setText("Fale com a gente:");

        // Padding is in raw pixels, while setTextSize with one argument uses scaled pixels.
        myMsg.setPadding(20,20,20,20);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextColor(ContextCompat.getColor(context, R.color.azul));
        myMsg.setTextSize(25);
        builder.setCustomTitle(myMsg);

        builder.setCancelable(false)
                .setPositiveButton("FECHAR", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){ }
                } );

        AlertDialog dialog = builder.create();

        dialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mais_opcoes);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        context = this;

        qapLabel = findViewById(R.id.lblQap);
        qapLabel.setText(AppUtils.getAppTitle(context));

        subscriptionButton = findViewById(R.id.relAssinatura);
        subscriptionText = findViewById(R.id.txtAssinatura);

        logoutButton = findViewById(R.id.relSair);
        logoutText = findViewById(R.id.txtSair);

        helpButton = findViewById(R.id.relAjuda);
        helpText = findViewById(R.id.txtAjuda);

        layout = findViewById(R.id.layout);

        helpText.setText("Solicite ajuda da Equipe Exemplo\nclicando no botão Preciso de Suporte");
        subscriptionText.setText("Consulte a situação de sua assinatura\nclicando no botão Assinatura");
        logoutText.setText("Efetue logout do seu usuário (acesso)\nclicando no botão Desconectar Conta");

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        subscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The 500 ms delay runs on the main looper, and the connectivity check then runs
                // on a new background thread. Nothing disables the button in between, so each tap
                // schedules its own check.
                new android.os.Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            @Override

                            public void run() {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try
                                        {
                                            // isConnected alone decides between opening
                                            // AssinaturaActivity and showing the Snackbar on the
                                            // root layout.
                                            NetworkChecker netStats = new NetworkChecker(MaisOpcoesActivity.this);
                                            boolean hasNetwork = netStats.isConnected();

                                            if(hasNetwork) {

                                                Intent intent = new Intent(getBaseContext(), AssinaturaActivity.class);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

                                            } else {
                                                Snackbar.make(layout, "POR FAVOR, CONECTE-SE A INTERNET!", Snackbar.LENGTH_LONG).show();
                                            }
                                        }
                                        catch(Exception e)
                                        {
                                            // Failures in the check or the navigation are reported
                                            // and printed only; the user sees no message.
                                            Sentry.captureException(e);
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        }, 500);
            }
        });
    }

    /**
     * Every options item, the up arrow included, ends the activity without setting a result, so
     * the caller receives RESULT_CANCELED.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
