/*
 * Screen that asks the server to start a password reset for an e-mail address. onCreate wires two
 * click handlers: a tap on the background hides the keyboard, and a tap on the send button checks
 * the address, locks and greys the button, checks connectivity, posts the address to the recovery
 * service and reacts to the reply. A reply with ret 200 opens a non-cancelable dialog whose OK
 * button closes the screen. Every other outcome after the lock shows a snackbar and restores the
 * button's enabled look, so the button state marks whether a request is in progress.
 */
package gf.qapmultas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import app.net.HttpRequests;

import util.AppUtils;
import app.util.NetworkChecker;

import io.sentry.Sentry;

import java.util.HashMap;

import org.json.JSONObject;

public class EsqueciSenhaActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Holds the address the user typed; its text is both checked and sent as the user argument.
     */
    EditText emailField;
    Button sendButton;
    Context context;
    Toolbar toolbar;
    RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esqueci_senha);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow shown here is handled by onOptionsItemSelected, which closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.azul));

        context = this;

        sendButton = (Button) findViewById(R.id.btnEnviar);
        emailField = (EditText) findViewById(R.id.txtEmailEsqueci);

        // The root layout is the anchor for every snackbar below and also the target for
        // background taps.
        rootLayout = (RelativeLayout)findViewById(R.id.activity_esqueciSenha);


        // A tap anywhere outside the input fields hides the soft keyboard.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden before anything else so it does not cover the error or
                // snackbar shown next.
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // An invalid address stops here with an inline error; the button is never locked,
                // so no request is made and nothing needs restoring.
                if (!AppUtils.isValidEmail(emailField.getText().toString())){
                    emailField.setError("email invalido.");
                } else {
                    // Locking the button first keeps a second tap from sending a duplicate reset
                    // request; button3 with white text is the locked look, and each failure branch
                    // below undoes these four settings with button and azul.
                    sendButton.setEnabled(false);
                    sendButton.setClickable(false);
                    sendButton.setBackground(androidx.core.content.ContextCompat.getDrawable(EsqueciSenhaActivity.this,R.drawable.button3));
                    sendButton.setTextColor(androidx.core.content.ContextCompat.getColor(EsqueciSenhaActivity.this,R.color.branco));

                    // When there is no connection the request is skipped and the branch at the end
                    // unlocks the button.
                    NetworkChecker nc = new NetworkChecker(EsqueciSenhaActivity.this);
                    if (nc.isConnected()) {

                        HashMap<String, String> args = new HashMap<>();
                        // The server reads the e-mail address under the key user.
                        args.put("user", emailField.getText().toString());

                        try {

                            // The reply comes in three shapes: null, the literal socketTimeout
                            // marker, or a JSON body; the first two both lead to the maintenance
                            // message.
                            final String retorno = HttpRequests.post(EsqueciSenhaActivity.this, "/service/recuperarSenha", args);

                            if (retorno == null) {
                                Snackbar.make(rootLayout,R.string.servidorEmManutencao, Snackbar.LENGTH_LONG).show();
                                sendButton.setEnabled(true);
                                sendButton.setClickable(true);
                                sendButton.setBackground(androidx.core.content.ContextCompat.getDrawable(EsqueciSenhaActivity.this,R.drawable.button));
                                sendButton.setTextColor(androidx.core.content.ContextCompat.getColor(EsqueciSenhaActivity.this,R.color.azul));
                            } else if (retorno.equals("socketTimeout")) {
                                Snackbar.make(rootLayout,R.string.servidorEmManutencao, Snackbar.LENGTH_LONG).show();
                                sendButton.setEnabled(true);
                                sendButton.setClickable(true);
                                sendButton.setBackground(androidx.core.content.ContextCompat.getDrawable(EsqueciSenhaActivity.this,R.drawable.button));
                                sendButton.setTextColor(androidx.core.content.ContextCompat.getColor(EsqueciSenhaActivity.this,R.color.azul));
                            } else {

                                // getInt throws if ret is missing or not a number, and so does a
                                // body that is not JSON; both fall into the catch below, which
                                // shows the maintenance message.
                                JSONObject obj = new JSONObject(retorno);
                                int ret = obj.getInt("ret");

                                // Only ret 200 counts as success; any other value goes to the
                                // branch that shows the server's msg.
                                if (ret == 200) {


                                    LayoutInflater layoutInflaterAndroid = LayoutInflater.from(EsqueciSenhaActivity.this);
                                    // Inflated with a null parent because the dialog supplies its
                                    // own container once setView is called.
                                    View promptView = layoutInflaterAndroid.inflate(R.layout.lightbox_alert, null);
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EsqueciSenhaActivity.this);
                                    alertDialogBuilder.setView(promptView);

                                    TextView text = (TextView) promptView.findViewById(R.id.txtTeste);
                                    text.setText("Solicitação enviada com sucesso!\n\nAbra seu e-mail e siga as instruções para cadastrar uma nova senha.");

                                    // setCancelable(false) leaves OK as the only way out of the
                                    // dialog, and that handler is the one place on the success
                                    // path that unlocks the button before finish() closes the
                                    // screen.
                                    alertDialogBuilder.setCancelable(false).setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            sendButton.setEnabled(true);
                                            sendButton.setClickable(true);
                                            sendButton.setBackground(androidx.core.content.ContextCompat.getDrawable(EsqueciSenhaActivity.this,R.drawable.button));
                                            sendButton.setTextColor(androidx.core.content.ContextCompat.getColor(EsqueciSenhaActivity.this,R.color.azul));

                                            // Finaliza a activity atual
                                            finish();
                                        }
                                    });

                                    // create alert dialog
                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();

                                } else {

                                    // For any ret other than 200 the server's msg text is shown as
                                    // it arrives; a reply without msg throws here and ends in the
                                    // catch instead.
                                    Snackbar.make(rootLayout, obj.getString("msg"), Snackbar.LENGTH_LONG).show();

                                    sendButton.setEnabled(true);
                                    sendButton.setClickable(true);
                                    sendButton.setBackground(androidx.core.content.ContextCompat.getDrawable(EsqueciSenhaActivity.this,R.drawable.button));
                                    sendButton.setTextColor(androidx.core.content.ContextCompat.getColor(EsqueciSenhaActivity.this,R.color.azul));
                                }
                            }


                        } catch (Exception e) {
                            // Failures are reported and logged here, the user sees the maintenance
                            // message and the button is unlocked.
                            Sentry.captureException(e);
                            e.printStackTrace();
                            Snackbar.make(rootLayout,R.string.servidorEmManutencao, Snackbar.LENGTH_LONG).show();
                            sendButton.setEnabled(true);
                            sendButton.setClickable(true);
                            sendButton.setBackground(androidx.core.content.ContextCompat.getDrawable(EsqueciSenhaActivity.this,R.drawable.button));
                            sendButton.setTextColor(androidx.core.content.ContextCompat.getColor(EsqueciSenhaActivity.this,R.color.azul));
                        }
                    } else {
                        // The offline message is a literal string, not a resource like the
                        // maintenance message.
                        Snackbar.make(rootLayout, "Por favor, conecte-se à internet.", Snackbar.LENGTH_LONG).show();
                        sendButton.setEnabled(true);
                        sendButton.setClickable(true);
                        sendButton.setBackground(androidx.core.content.ContextCompat.getDrawable(EsqueciSenhaActivity.this,R.drawable.button));
                        sendButton.setTextColor(androidx.core.content.ContextCompat.getColor(EsqueciSenhaActivity.this,R.color.azul));
                    }
                }
            }
        });
    }

    /**
     * Any menu item, the toolbar's up arrow included, simply closes the screen and reports the
     * event as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
