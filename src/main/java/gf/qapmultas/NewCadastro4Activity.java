/*
 * Final sign-up step. It collects a password, its confirmation and a CPF, adds the profile fields
 * passed in as intent extras, and posts them all to the registration service. onCreate reads the
 * extras, makes the CPF hint and the terms label clickable, attaches the CPF mask and wires the
 * finish button. A press of that button runs client-side checks in a fixed order, and only when
 * all of them pass does startValidation lock the button and schedule submitRegistration. That
 * method either stores the credentials, logs a sign-up event and closes, or shows the server's
 * message and unlocks the button.
 */
package gf.qapmultas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.net.HttpRequests;

import util.AppUtils;
import app.util.BackspaceAwareMaskWatcher;
import app.util.SettingsStore;

import io.sentry.Sentry;

import java.util.HashMap;

import org.json.JSONObject;

public class NewCadastro4Activity extends AppCompatActivity {

    Context context;

    Toolbar toolbar;

    EditText passwordInput;
    EditText confirmPasswordInput;
    EditText cpfInput;
    CheckBox termsCheckBox;
    TextView cpfInfoText;
    Button concluirButton;

    /**
     * Profile values from the earlier steps, filled from intent extras in onCreate; an absent
     * extra leaves its field null.
     */
    String name;
    String phone;
    String email;
    String profession;
    String nickname;
    String state;
    String city;

    /**
     * Holds the most recent server-error dialog created by submitRegistration.
     */
    AlertDialog alertDialog = null;

    /**
     * Puts the button into a busy, disabled state so a second press cannot start another
     * submission, then hands off to submitRegistration.
     */
    public void startValidation() {

        concluirButton.setText("VALIDANDO...");
        concluirButton.setTextColor(this.getResources().getColor(R.color.colorPrimary));
        concluirButton.setEnabled(false);
        concluirButton.setClickable(false);
        concluirButton.invalidate();

        // Posting with a 100 ms delay on the main looper returns control first, so the
        // "VALIDANDO..." label can be drawn before submitRegistration runs on the same thread.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                submitRegistration();
            }
        }, 100);

    }

    /**
     * Builds the request from the stored profile fields, the typed inputs and device data, posts
     * it, and branches on the reply. Every failure path restores the button to its enabled
     * "CONCLUIR" state.
     */
    public void submitRegistration() {

        try {

            HashMap<String, String> mParams = new HashMap<>();
            mParams.put("nome", this.name);
            mParams.put("telefone", this.phone);
            mParams.put("email", this.email);
            mParams.put("profissao", this.profession);
            mParams.put("estado", this.state);
            // The password is read from the field at send time, so it is the value that passed the
            // length and match checks.
            mParams.put("pass", this.passwordInput.getText().toString());
            mParams.put("residencia", this.city);
            mParams.put("apelido", this.nickname);
            mParams.put("versaoApp", AppUtils.getAppVersion(this.context));
            // The CPF is sent as typed, including the mask's dots and dash, not the digits-only
            // form used for validation.
            mParams.put("cpf", this.cpfInput.getText().toString());
            mParams.put("imei", AppUtils.getDeviceImei(this.context));
            mParams.put("ip", AppUtils.getLocalIpAddress(this.context));
            mParams.put("notificationToken", SettingsStore.readPreference(this.getApplicationContext(), "notificationToken"));

            // The call's result is used directly here, so this method waits on it before any UI
            // update.
            String response = HttpRequests.post(this, "/service/usuarioNovo", mParams);

            // A null reply and the literal "socketTimeout" both count as a transport failure and
            // lead to the toast branch rather than to JSON parsing.
            if (response != null && !response.equals("socketTimeout")) {

                JSONObject userObj = new JSONObject(response);

                // "ret" is read as an int and turned into text, so a reply of {"ret":200,...}
                // becomes "200". A missing or non-numeric "ret" throws and lands in the catch
                // block.
                String returnCode = userObj.getInt("ret") + "";

                if (returnCode.equals("200")) {

                    // Email and password are saved under these preference keys before the screen
                    // closes, so they are available once this activity is gone.
                    SettingsStore.savePreference(this.getApplicationContext(), "RETORNO_EMAIL", this.email);
                    SettingsStore.savePreference(this.getApplicationContext(), "RETORNO_SENHA", this.passwordInput.getText().toString());

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.METHOD, "sign_up");
                    FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
                    // Success closes only this screen and leaves the previous activities on the
                    // back stack.
                    finish();

                } else {

                    // Any non-200 code shows the server's "msg" text in a non-cancelable dialog.
                    // The button stays locked until "OK, ENTENDI" is tapped.
                    LayoutInflater factory = LayoutInflater.from(this);
                    final View textEntryView = factory.inflate(R.layout.lightbox_alert, null);

                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setView(textEntryView);

                    TextView txtTest = (TextView) textEntryView.findViewById(R.id.txtTeste);
                    ImageView imgTest = (ImageView) textEntryView.findViewById(R.id.iconLightBox);
                    imgTest.setImageResource(R.drawable.warning);

                    txtTest.setText(userObj.getString("msg"));

                    adb.setCancelable(false).setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            concluirButton.setEnabled(true);
                            concluirButton.setClickable(true);
                            concluirButton.setText("CONCLUIR");
                            concluirButton.setTextColor(getResources().getColor(R.color.branco));
                            concluirButton.invalidate();

                        }
                    });

                    alertDialog = adb.create();
                    alertDialog.show();

                }

            } else {

                Toast.makeText(this, "Não Foi Possivel realizar cadastro !!!", Toast.LENGTH_LONG).show();

                concluirButton.setEnabled(true);
                concluirButton.setClickable(true);
                concluirButton.setText("CONCLUIR");
                concluirButton.setTextColor(this.getResources().getColor(R.color.branco));
                concluirButton.invalidate();

            }

        } catch (Exception e) {

            // Catches JSON errors and any other exception from building or sending the request,
            // reports it, and then restores the button just as the transport-failure branch does.
            Sentry.captureException(e);
            e.printStackTrace();
            concluirButton.setEnabled(true);
            concluirButton.setClickable(true);
            concluirButton.setText("CONCLUIR");
            concluirButton.setTextColor(this.getResources().getColor(R.color.branco));
            concluirButton.invalidate();
            Toast.makeText(this, "Não Foi Possivel realizar cadastro !!!", Toast.LENGTH_LONG).show();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_cadastro4);

        toolbar = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setTitle("");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.azul));

        // Kept for the AppUtils calls in submitRegistration, which take this context.
        this.context = this;

        concluirButton = (Button) findViewById(R.id.btnConcluir);
        passwordInput = (EditText) findViewById(R.id.txtSenha);
        confirmPasswordInput = (EditText) findViewById(R.id.txtConfSenha);
        cpfInput = (EditText) findViewById(R.id.txtCpf);
        termsCheckBox = (CheckBox) findViewById(R.id.checkTermo);
        cpfInfoText = (TextView) findViewById(R.id.txtInfoCPF);

        // Extras are optional here. Without them every profile field stays null, and the checks
        // below still run.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                this.email = bundle.getString("email");
                this.name = bundle.getString("nome");
                this.phone = bundle.getString("telefone");
                this.profession = bundle.getString("profissao");
                this.nickname = bundle.getString("apelido");
                this.state = bundle.getString("estado");
                this.city = bundle.getString("municipio");
            }
        }


        // The whole CPF hint becomes one clickable span that opens an explanatory dialog filled
        // with HTML from a string resource.
        String info = cpfInfoText.getText().toString();
        Spannable sp = new SpannableString(info);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                LayoutInflater factory = LayoutInflater.from(NewCadastro4Activity.this);
                final View textEntryView = factory.inflate(R.layout.lightbox_alert, null);

                AlertDialog.Builder adb = new AlertDialog.Builder(NewCadastro4Activity.this);
                adb.setView(textEntryView);

                TextView txtTest = (TextView) textEntryView.findViewById(R.id.txtTeste);
                txtTest.setText(Html.fromHtml(getResources().getString(R.string.msgCPF)));

                adb.setCancelable(false).setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                });

                AlertDialog ad = adb.create();
                ad.show();

            }
        };
        // A string's indexOf of itself is always 0, so the span runs from 0 to the full length.
        // For a 20-character hint that is 0 to 20.
        int startPos = info.indexOf(info);
        int endPos = startPos + info.length();
        sp.setSpan(clickableSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes a TextView deliver taps to its ClickableSpans. Without
        // it the spans would render but ignore touches.
        cpfInfoText.setLinksClickable(true);
        cpfInfoText.setMovementMethod(LinkMovementMethod.getInstance());
        cpfInfoText.setText(sp, TextView.BufferType.SPANNABLE);

        // Only the phrase "Termos de Uso e Privacidade" inside the checkbox label becomes a link
        // that opens the terms page in a browser.
        String text = termsCheckBox.getText().toString();
        Spannable termsText = new SpannableString(text);
        ClickableSpan termsLink = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://minhaconta.example/termos-e-privacidade"));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }
            }
        };
        // The label must contain the exact phrase. Otherwise termsStart is -1 and setSpan rejects
        // the range.
        int termsStart = text.indexOf("Termos de Uso e Privacidade");
        int termsEnd = termsStart + "Termos de Uso e Privacidade".length();
        termsText.setSpan(termsLink, termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsCheckBox.setLinksClickable(true);
        termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        termsCheckBox.setText(termsText, TextView.BufferType.SPANNABLE);

        // Only the button's colour follows the checkbox. The button stays pressable either way,
        // and an unchecked box is caught later in the click handler.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    concluirButton.setBackgroundColor(ContextCompat.getColor(NewCadastro4Activity.this, R.color.botaoEnquadramentoTexto));
                } else {
                    concluirButton.setBackgroundColor(ContextCompat.getColor(NewCadastro4Activity.this, R.color.cinzaTitulo));
                }
            }
        });


        // The mask "###.###.###-##" formats digits as they are typed, so "12345678909" shows as
        // "123.456.789-09".
        cpfInput.addTextChangedListener(BackspaceAwareMaskWatcher.createMaskWatcher("###.###.###-##", cpfInput));

        // Checks run in this order and stop at the first failure: CPF present, CPF valid, password
        // present, password at least 8 characters, confirmation equal, terms accepted.
        concluirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the keyboard first so any error marker or toast is not covered.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                if (AppUtils.isNullOrEmpty(cpfInput.getText().toString())) {
                    cpfInput.setError("CPF obrigatório");
                } else {

                    // Stripping every non-digit turns "123.456.789-09" into "12345678909" before
                    // the validity check.
                    String cpf = cpfInput.getText().toString().replaceAll("[^0-9]", "");

                    if (!AppUtils.isValidCpf(cpf)) {
                        cpfInput.setError("CPF inválido");
                    } else {
                        if (AppUtils.isNullOrEmpty(passwordInput.getText().toString())) {
                            passwordInput.setError("Senha obrigatória");
                        } else if (passwordInput.getText().toString().length() < 8) {
                            passwordInput.setError("Senha deve ter 8 ou mais caracteres");
                        } else if (!confirmPasswordInput.getText().toString().equals(passwordInput.getText().toString())) {
                            confirmPasswordInput.setError("Senhas devem ser iguais");
                        } else if (!termsCheckBox.isChecked()) {
                            Toast.makeText(NewCadastro4Activity.this, "Por favor, concorde para prosseguir.", Toast.LENGTH_LONG).show();
                        } else {
                            startValidation();
                        }
                    }

                }

            }
        });
    }

    /**
     * Every menu item, including the toolbar's up arrow, closes the screen with a right-slide
     * transition.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
        return true;

    }

}
