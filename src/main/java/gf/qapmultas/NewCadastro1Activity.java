/*
 * First sign-up step: collects an email typed twice, checks it locally, then asks the server
 * whether it can be used. On a tap, the fields are trimmed and checked in order. Only when all
 * checks pass is the button locked in a "VALIDANDO..." state and checkEmailExists queued on the
 * main looper. A reply with "ret" 200 opens NewCadastro2Activity with the email, any other outcome
 * shows a toast, and the button is restored either way. onResume closes this step and hands back
 * stored credentials once both return preferences are set.
 */
package gf.qapmultas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.net.HttpRequests;

import util.AppUtils;
import app.util.SettingsStore;

import io.sentry.Sentry;

import java.util.HashMap;

import org.json.JSONObject;

public class NewCadastro1Activity extends AppCompatActivity {

    Toolbar toolbar;
    EditText emailField, confirmEmailField;
    Button nextButton;
    Context context;

    /**
     * Posts the email, device IMEI and local IP to /service/usuarioExiste and parses the body as
     * JSON. A null body or the literal "socketTimeout" counts as a failed query, and a parse error
     * or missing "ret" falls into the catch. The call runs on the caller's thread, which here is
     * the main thread through the Handler in onCreate.
     */
    public void checkEmailExists(String email) {

        try {
            HashMap<String, String> data = new HashMap<>();
            data.put("email", email);
            data.put("imei", AppUtils.getDeviceImei(context));
            data.put("ip", AppUtils.getLocalIpAddress(context));

            String result = HttpRequests.post(this, "/service/usuarioExiste", data);

            if(result != null && result.equals("socketTimeout") == false) {
                JSONObject obj = new JSONObject(result);

                // Only ret 200 moves on; for example, a reply with ret 400 shows its msg followed
                // by " !!!".
                if(obj.getInt("ret") == 200) {

                    Intent intent = new Intent(getBaseContext(), NewCadastro2Activity.class);

                    Bundle b = new Bundle();
                    // The extra is read from emailField while the request used confirmEmailField;
                    // the click handler has already required both to be equal.
                    b.putString("email", emailField.getText().toString());
                    intent.putExtras(b);

                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

                } else {
                    Toast.makeText(this, obj.getString("msg") + " !!!", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Não foi possível consultar dados !!!", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
            Toast.makeText(this, "Não foi possível consultar dados !!!", Toast.LENGTH_LONG).show();
        } finally {
            nextButton.setEnabled(true);
            nextButton.setClickable(true);
            nextButton.setText("PRÓXIMO");
            nextButton.setTextColor(getResources().getColor(R.color.branco));
            nextButton.invalidate();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_cadastro1);
        toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setTitle("");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.azul));

        context = this;
        nextButton = findViewById(R.id.btnProximo);
        confirmEmailField = findViewById(R.id.txtConfEmail);
        emailField = findViewById(R.id.txtEmail);
        confirmEmailField.setLongClickable(false);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // Writing the trimmed text back means the checks and the request use the same
                    // value the user now sees.
                    emailField.setText(emailField.getText().toString().trim());
                    confirmEmailField.setText(confirmEmailField.getText().toString().trim());

                    // Checks stop at the first failure, so only one error shows at a time; for
                    // example, an empty email never reaches the match check.
                    if(AppUtils.isNullOrEmpty(emailField.getText().toString()))
                        emailField.setError("E-mail obrigatório");
                    else if(AppUtils.isValidEmail(emailField.getText().toString()) == false)
                        emailField.setError("E-mail inválido");
                    else if(confirmEmailField.getText().toString().equals(emailField.getText().toString()) == false)
                        confirmEmailField.setError("E-mails devem ser iguais");
                    else {
                        // Locking the button before posting blocks a second tap from queuing
                        // another request while this one is pending.
                        nextButton.setText("VALIDANDO...");
                        nextButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                        nextButton.setEnabled(false);
                        nextButton.setClickable(false);
                        nextButton.invalidate();

                        // The 100 ms post returns control to the UI loop first, so the changed
                        // label can be drawn before checkEmailExists runs.
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {

                                        checkEmailExists(confirmEmailField.getText().toString());
                                    }
                                }, 100);
                    }
                }
                catch (Exception e)
                {
                    Sentry.captureException(e);
                }
            }
        });


        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try
                {
                    // Tapping the toolbar only hides the soft keyboard.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                catch (Exception e)
                {
                    Sentry.captureException(e);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any options item, including up, leaves without a result and with a right-slide exit.
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When both stored values are non-empty, this step returns them as RESULT_OK extras and
        // finishes. They are read again for the extras and are not cleared here, so later resumes
        // see them too.
        String emailRetorno = SettingsStore.readPreference(getApplicationContext(), "RETORNO_EMAIL");
        String senhaRetorno = SettingsStore.readPreference(getApplicationContext(), "RETORNO_SENHA");

        if(emailRetorno.equals("") == false && senhaRetorno.equals("") == false) {

            Intent returnIntent = new Intent();

            returnIntent.putExtra("RETORNO_EMAIL", SettingsStore.readPreference(getApplicationContext(), "RETORNO_EMAIL"));
            returnIntent.putExtra("RETORNO_SENHA", SettingsStore.readPreference(getApplicationContext(), "RETORNO_SENHA"));
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }
}
