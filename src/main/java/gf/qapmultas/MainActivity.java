/*
 * Drives the sign-in screen, which has a start panel with register and sign-in choices, a
 * credentials panel and a help dialog. login() validates the inputs and posts them with device
 * details to the sign-in service. On a 200 reply it stores the user row and preferences, rebuilds
 * local favorites and annotations from the reply and records a device account. It then opens the
 * menu or the download screen, depending on whether the local database version matches the
 * server's. The button label, its enabled state and the optional progressDialog are shared state
 * that every exit from login() restores. The sign-in button and LoginResultRunnable both reach
 * login() through a 100 ms delayed post on the main looper.
 */
package gf.qapmultas;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.net.HttpRequests;

import util.AppUtils;
import app.util.LocalDbUtil;
import app.util.NetworkChecker;
import app.util.ResultHandler;
import app.util.SettingsStore;
import app.util.UserSession;

import gf.qapmultas.novoLayout.NovoMenu;

import io.sentry.Sentry;

import java.text.ParseException;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model2.ContentStore;
import app.model2.ResourceMetadata;
import app.model2.Schedule;

import app.db.AnnotationDao;
import app.db.NoteDao;
import app.db.UsuarioDao;
import app.db.FavoritoDao;
import app.db.PastaDao;
import app.db.FavoritoPastaItemDao;

public class MainActivity extends AppCompatActivity {

    Button loginButton;
    TextInputEditText emailInput;
    TextInputEditText passwordInput;
    RelativeLayout rootLayout;
    ImageView logoImage;
    TextView forgotPasswordText;
    TextView helpText;
    ImageView helpImage;
    RelativeLayout startLayout;
    RelativeLayout loginLayout;
    Button registeredButton;
    Button createAccountButton;
    TextView versionText;
    Context context;
    /**
     * Shared with CadastroClickListener, which launches the registration screen through it and
     * passes a callback that receives the ActivityResult.
     */
    protected final ResultHandler activityLauncher = ResultHandler.createWithDefaultCallback(this);

    /**
     * Null until a registration result arrives, so every exit path of login() checks for null
     * before dismissing it.
     */
    ProgressDialog progressDialog;

    /**
     * Database version from the last successful reply, compared with the local value to pick the
     * next screen and passed to the download screen.
     */
    String dbVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        loginButton = findViewById(R.id.btnEntrar);
        emailInput = findViewById(R.id.txtEmail);
        passwordInput = findViewById(R.id.txtSenha);
        rootLayout = findViewById(R.id.loginActivity);
        logoImage = findViewById(R.id.imageView);
        forgotPasswordText = findViewById(R.id.txtEsqueciSenha);
        helpText = findViewById(R.id.txtHelp);
        helpImage = findViewById(R.id.imgHelp);
        startLayout = findViewById(R.id.relInicio);
        loginLayout = findViewById(R.id.relLogin);
        registeredButton = findViewById(R.id.btnCadastrado);
        createAccountButton = findViewById(R.id.btnCriarConta);
        versionText = findViewById(R.id.txtVersao);
        context = this;
        // The layout's text serves as a format pattern, and its placeholder is filled with the app
        // version.
        versionText.setText(String.format(versionText.getText().toString(), AppUtils.getVersion(context, true)));

        try {
            // A push token is registered only when none is stored yet, so later launches skip the
            // call; any failure is reported to Sentry and does not stop the screen from loading.
            if (AppUtils.isNullOrEmpty(SettingsStore.readPreference(getApplicationContext(), "notificationToken"))) {
                UserSession.registerPushToken(getApplicationContext());
            }
        }catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }

        registeredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the logo 97 pixels up over 500 ms. Because fillAfter is false it snaps
                // back when the animation ends, which is also when the start panel is hidden and
                // the credentials panel is shown.
                Animation animation = new TranslateAnimation(0, 0, 0, -97);
                animation.setDuration(500);
                animation.setFillAfter(false);
                animation.setFillEnabled(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        startLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                    }
                });

                logoImage.startAnimation(animation);
            }
        });

        // A separate listener handles registration and signs the new user in when the registration
        // screen reports success.
        createAccountButton.setOnClickListener(new CadastroClickListener(this));

        // OR-ing keeps the existing paint flags and only adds the underline.
        forgotPasswordText.setPaintFlags(forgotPasswordText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), EsqueciSenhaActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
            }
        });

        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });

        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });
        // Tapping the logo or the background dismisses the soft keyboard.
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The label doubles as a guard: while it reads VALIDANDO..., further taps do
                // nothing, so a second login cannot start before login() resets the label to
                // ENTRAR.
                if (loginButton.getText().equals("ENTRAR")) {
                    loginButton.setText("VALIDANDO...");
                    loginButton.setEnabled(false);
                    loginButton.setClickable(false);
                    loginButton.invalidate();

                    // The 100 ms delay lets the new label and disabled state be drawn before
                    // login() runs its synchronous request on the main thread.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            login();
                        }
                    }, 100);
                }
            }
        });
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);

    }

    /**
     * Both shown callers run this on the main thread, and every outcome leaves the button at
     * ENTRAR and any dialog dismissed. The checks before the try restore this state themselves,
     * and all later paths rely on the finally block.
     */
    public void login() {
        // Empties the preference values stored under the registration return keys before signing
        // in.
        SettingsStore.savePreference(getApplicationContext(), "RETORNO_EMAIL", "");
        SettingsStore.savePreference(getApplicationContext(), "RETORNO_SENHA", "");
        // Writes the trimmed e-mail back into the field, so the checks, the request and the stored
        // user row all see it without surrounding spaces.
        emailInput.setText(emailInput.getText().toString().trim());

        // Checks run in a fixed order and stop at the first failure: connectivity, empty fields, a
        // space in the password, then e-mail format.
        if (!new NetworkChecker(this).isConnected()) {
            Toast.makeText(getApplicationContext(), "Por favor, conecte-se à internet.", Toast.LENGTH_LONG).show();
            loginButton.setText("ENTRAR");

            loginButton.setEnabled(true);
            loginButton.setClickable(true);
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }

        if (AppUtils.isNullOrEmpty(emailInput.getText().toString()) || AppUtils.isNullOrEmpty(passwordInput.getText().toString())) {
            Toast.makeText(getApplicationContext(), "Ops, e-mail e/ou senha não informado(s).", Toast.LENGTH_LONG).show();
            loginButton.setText("ENTRAR");
            loginButton.setEnabled(true);
            loginButton.setClickable(true);
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }


        // Only this check also clears the password field, so the user retypes it.
        if (passwordInput.getText().toString().contains(" ")) {
            Toast.makeText(getApplicationContext(), "Sua senha não pode conter 'espaço'", Toast.LENGTH_LONG).show();
            passwordInput.setText("");
            loginButton.setText("ENTRAR");
            loginButton.setEnabled(true);
            loginButton.setClickable(true);
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }

        if (!AppUtils.isValidEmail(emailInput.getText().toString())) {
            Toast.makeText(getApplicationContext(), "Atenção, digite seu e-mail corretamente.", Toast.LENGTH_LONG).show();
            loginButton.setText("ENTRAR");
            loginButton.setEnabled(true);
            loginButton.setClickable(true);
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }

        try {

            // The request carries the credentials plus device model, OS release, manufacturer, app
            // version, device identifier, stored push token and default time zone ID, for example
            // America/Sao_Paulo.
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("user", emailInput.getText().toString());
            params.put("pass", passwordInput.getText().toString());
            params.put("modelo", android.os.Build.MODEL);
            params.put("versao", android.os.Build.VERSION.RELEASE);
            params.put("marca", android.os.Build.MANUFACTURER);
            params.put("versaoApp", AppUtils.getAppVersion(context));
            params.put("imei", AppUtils.getDeviceImei(context));
            params.put("notificationToken", SettingsStore.readPreference(getApplicationContext(), "notificationToken"));
            params.put("tz", TimeZone.getDefault().getID());

            // A null result and the literal socketTimeout are the two no-reply cases. Each shows
            // its own toast and returns, and the finally block still restores the button.
            String result = HttpRequests.post(this, "/service/usuarioLogar", params);

            if (result == null) {
                Toast.makeText(getApplicationContext(), R.string.servidorEmManutencao, Toast.LENGTH_LONG).show();
                return;
            }
            if (result.equals("socketTimeout")) {
                Toast.makeText(getApplicationContext(), R.string.servidorEmManutencao2, Toast.LENGTH_LONG).show();
                return;
            } else {
                // From here on, a missing key or a wrong type throws JSONException and lands in
                // the generic catch; writes already made by then stay in place.
                JSONObject returnObject = new JSONObject(result);

                // Any ret other than 200 shows the server's msg in a non-cancelable alert whose
                // button only closes it, and the user stays on this screen.
                if (returnObject.getInt("ret")!= 200) {

                    View view = LayoutInflater.from(this).inflate(R.layout.lightbox_alert, null);
                    AlertDialog.Builder alertDialog = new  AlertDialog.Builder(this);
                    alertDialog.setView(view);
                    TextView txtTeste = (TextView)view.findViewById(R.id.txtTeste);
                    txtTeste.setText(returnObject.getString("msg"));

                    alertDialog.setCancelable(false).setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog1, int id) {

                        }
                    });
                    alertDialog.create().show();
                    return;
                }

                // Written only when the reply carries multiplos as true; a false or missing value
                // leaves whatever was stored before.
                if (returnObject.has("multiplos") && returnObject.getBoolean("multiplos")) SettingsStore.savePreference(getApplicationContext(), "multiplos", String.valueOf(returnObject.getBoolean("multiplos")));

                dbVersion = returnObject.getString("versaoDB");

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.METHOD, "login");
                FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);

                SettingsStore.savePreference(getApplicationContext(), "ultimaVersaoDB", dbVersion);
                SettingsStore.savePreference(getApplicationContext(), "appAtivo", "1");
                // optString yields an empty string when versaoApp is absent, whereas the getString
                // calls around it would throw.
                SettingsStore.savePreference(getApplicationContext(), "ultimaVersaoApp", returnObject.optString("versaoApp"));
                UsuarioDao usuario = new UsuarioDao(getApplicationContext());

                usuario.open();
                // Upsert keyed by usr_id. A lookup that returns a row with a null id means no
                // local user exists yet, so one is inserted; otherwise the existing row is
                // overwritten with the reply's values.
                if (usuario.findById(returnObject.getInt("usr_id")).getId() == null)
                    usuario.insert(returnObject.getInt("usr_id"), emailInput.getText().toString(), returnObject.getString("apiKey"), returnObject.getString("nome"), returnObject.getString("dateValidade"), returnObject.getString("tipoAcesso"), returnObject.getString("uf"), returnObject.getString("ocupacao"), returnObject.getString("telefone"), returnObject.getInt("validado"), returnObject.getString("apelido"), returnObject.getString("residencia"), returnObject.getString("cpf"), returnObject.getString("planoContratado"), returnObject.getString("debug"), returnObject.getString("dataRenovacao"), returnObject.getString("statusAcesso"));
                else
                    usuario.updateById(returnObject.getInt("usr_id"), emailInput.getText().toString(), returnObject.getString("apiKey"), returnObject.getString("nome"), returnObject.getString("dateValidade"), returnObject.getString("tipoAcesso"), returnObject.getString("uf"), returnObject.getString("ocupacao"), returnObject.getString("telefone"), returnObject.getInt("validado"), returnObject.getString("apelido"), returnObject.getString("residencia"), returnObject.getString("cpf"), returnObject.getString("planoContratado"), returnObject.getString("debug"), returnObject.getString("dataRenovacao"), returnObject.getString("statusAcesso"));
                usuario.close();

                UserSession usuarioSessao = new UserSession(context);
                usuarioSessao.clearUser();

                // The user id is kept in preferences as text, and getString converts the numeric
                // value from the reply.
                SettingsStore.savePreference(getApplicationContext(), "usuario", returnObject.getString("usr_id"));

                // The four sync steps run in this order. Each needs its array key in the reply,
                // otherwise JSONException ends the sign-in before the account and navigation
                // steps.
                saveFavorites(returnObject.getJSONArray("favoritos"));
                saveAnnotations(returnObject.getJSONArray("anotacoes"));
                saveAnnotationsV2(returnObject.getJSONArray("anotacoes_v2"), returnObject);
                saveFavoritesV2(returnObject.getJSONArray("favoritos_v2"), returnObject);

                // The device account is added only after all local data has been saved, so a
                // failure in those steps adds no new account.
                addAccount(context, emailInput.getText().toString(), returnObject.getString("apiKey"));

                Intent intent;
                // Matching versions go straight to the menu. Otherwise the download screen gets
                // versaoDB in its extras: local 12 against server 13, for example, opens the
                // download screen.
                if (LocalDbUtil.readDefaultValue(context).equals(dbVersion)) {
                	intent = new Intent(getBaseContext(), NovoMenu.class);
                }else{
                	intent = new Intent(getBaseContext(), DownloadActivity.class);
                	Bundle extras = new Bundle();
                	extras.putString("versaoDB",dbVersion);
                	intent.putExtras(extras);
                }
                startActivity(intent);
                // finish() removes the login screen, so pressing back on the next screen does not
                // return here.
                finish();
            }
        } catch (SQLiteFullException e) {
            // Full device storage during any local write gets its own message. Every other
            // failure, including JSON and date parsing errors, shows the maintenance message, and
            // both cases are reported to Sentry.
            Toast.makeText(getApplicationContext(), R.string.memoriaCheia, Toast.LENGTH_LONG).show();
            Sentry.captureException(e);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.servidorEmManutencao, Toast.LENGTH_LONG).show();
            Sentry.captureException(e);

        }  finally {
            //restaura o botao e fecha o dialogo em todos os casos
            loginButton.setText("ENTRAR");
            loginButton.setEnabled(true);
            loginButton.setClickable(true);
            if (progressDialog != null) progressDialog.dismiss();
        }
    }

    /**
     * Keeps a single device account of the app's account type. On API 22 and above, every existing
     * account of that type is removed first. On older versions removal is skipped, so the new
     * account is added next to earlier ones. The API key is stored both as the account password
     * and in its user data. A SecurityException is ignored silently, and any other error is
     * reported without reaching login().
     */
    private void addAccount(Context context, String email, String apiKey) {

        try {
            String accountType = context.getString(R.string.accountType);
            AccountManager accountManager = AccountManager.get(context);

            Account[] availableAccounts = accountManager.getAccountsByType(accountType);
            for (Account account : availableAccounts) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    accountManager.removeAccountExplicitly(account);
                }
            }

            Bundle userdata = new Bundle();
            userdata.putString("apiKey", apiKey);
            accountManager.addAccountExplicitly(new Account(email, accountType), apiKey, userdata);
        } catch (SecurityException e) {
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }

    }

    /**
     * Builds a non-cancelable help dialog with a centered custom title. The chat row opens a
     * prefilled message link, the e-mail row opens a mail composer, and FECHAR only closes the
     * dialog.
     */
    public void showHelpDialog(){

        View view = LayoutInflater.from(context).inflate(R.layout.lightbox_help, null);
        AlertDialog.Builder alertDialog = new  AlertDialog.Builder(context);
        alertDialog.setView(view);
        RelativeLayout relWhats = (RelativeLayout)view.findViewById(R.id.relWhats);
        RelativeLayout relEmail = (RelativeLayout)view.findViewById(R.id.relEmail);

        relWhats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                // The support message is URL-encoded so that spaces and accented characters
                // survive as a query parameter.
                i.setData(Uri.parse("https://wa.me/5500000000000?text=" + AppUtils.urlEncode(context.getResources().getString(R.string.msgSuporteWhatsSemEmail)) ));
                startActivity(i);

            }
        });
        relEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("mailto:contato@suporte.example?subject=Ajuda"));
                // If no app can handle the mail intent, a toast is shown instead of letting the
                // exception escape.
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Nenhum aplicativo de e-mail encontrado.", Toast.LENGTH_LONG).show();
                }

            }
        });
        TextView tv = new TextView(context);
        tv.setText("Fale com a gente:");
        tv.setPadding(20, 20, 20, 20);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(ContextCompat.getColor(context, R.color.azul));
        tv.setTextSize(25);

        alertDialog.setCustomTitle(tv).setCancelable(false).setPositiveButton("FECHAR", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {

            }
        });
        alertDialog.create().show();
    }

    /**
     * Back from the credentials panel returns to the start panel; only from the start panel does
     * it leave the activity.
     */
    public void onBackPressed() {
        if(startLayout.getVisibility() == View.VISIBLE){
            super.onBackPressed();
        }else {
            startLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces all annotations in the NoteDao table. Because the table is emptied first, the
     * lookup before each insert only skips repeats within this array: two entries with enq 5 and
     * user 9 produce one row. Content is URL-decoded and every row is flagged S.
     */
    private void saveAnnotations(JSONArray annotationsObject) throws JSONException
    {
        NoteDao annotation = new NoteDao(this);
        annotation.open();
        annotation.deleteAll();

        if (annotationsObject.length() > 0) {
            for (int l = 0; l < annotationsObject.length(); l++) {
                JSONObject map = annotationsObject.getJSONObject(l);

                if (annotation.findByPollAndUser(map.getInt("min_enq_id"), map.getInt("min_usr_id")).getId() == null)
                    annotation.insert(map.getInt("min_enq_id"), AppUtils.urlDecode(map.getString("min_conteudo")), map.getString("min_data"), map.getInt("min_usr_id"), "S");

            }
        }
        annotation.close();

    }

    /**
     * Merges annotations into the AnnotationDao table for this user. The user's synced rows are
     * deleted first. Each server entry is then inserted when its external id is not found locally,
     * or it overwrites the local row when the local date is strictly earlier. For example, local
     * 10:00 and server 10:05 updates the row, while equal times keep the local one. A date that
     * fails to parse throws ParseException.
     */
    private void saveAnnotationsV2(JSONArray annotationsObject, JSONObject returnObject) throws ParseException, JSONException
    {
        AnnotationDao annotation = new AnnotationDao(this);
        annotation.open();

        //deleta anotacoes sincronizadas
        annotation.deleteSyncedByUser(returnObject.getInt("usr_id"));

        //insere as anotacoes sincronizadas
        if (annotationsObject.length() > 0) {
            for (int l = 0; l < annotationsObject.length(); l++) {
                JSONObject map = annotationsObject.getJSONObject(l);

                //verifica se ja existe a anotação na base de dados local
                ContentStore pollNote = annotation.findByExternalId(map.getInt("ano_external_id"));

                // Built before the branch so that the same object serves both the insert and the
                // update.
                ContentStore note = new ContentStore();
                note.setOrder(map.getInt("ano_external_id"));
                note.setCount(map.getInt("ano_tipo_id"));
                note.setCategory(map.getString("ano_tipo"));
                note.setStatus(1);
                note.setSummary(map.getString("ano_data"));

                // The content arrives as a JSON object and is stored through the ContentStore's
                // own encoding.
                note.storeEncodedContent(map.getJSONObject("ano_conteudo"));

                note.setRank(returnObject.getInt("usr_id"));

                //insere anotacao se não encontrou
                if (pollNote.getPageId() == null) {
                    annotation.insert(note);
                }else{
                    //compara data da anotacao caso existe
                    if (AppUtils.parseUtcDateTime(pollNote.getSummary()).before(AppUtils.parseUtcDateTime(note.getSummary()))) {
                        //atualiza a anotacao local com a versao mais recente
                        note.setPageId(pollNote.getPageId());
                        // The local page id copied just above makes this update target the
                        // existing row instead of creating a new one.
                        annotation.update(note);
                    }
                }

            }
        }
        annotation.close();
    }

    /**
     * Same replace-all pattern as saveAnnotations: after deleteAll, the existence check only drops
     * duplicate enq/user pairs within the reply.
     */
    private void saveFavorites(JSONArray favoritesObject) throws JSONException
    {
        FavoritoDao favoriteDao = new FavoritoDao(this);
        favoriteDao.open();
        favoriteDao.deleteAll();
        if (favoritesObject.length() > 0) {
            for (int l = 0; l < favoritesObject.length(); l++) {
                JSONObject map = favoritesObject.getJSONObject(l);
                if (favoriteDao.findByEnqAndUsuario(map.getInt("fav_enq_id"), map.getInt("fav_usr_id")).getId() == null) favoriteDao.insert(map.getInt("fav_usr_id"), map.getInt("fav_enq_id"));
            }
        }
        favoriteDao.close();
    }

    /**
     * Rebuilds the user's favorite folders. The user's existing folders are deleted, then each
     * folder is inserted, and the id returned by insert is stored on it and used as the link on
     * every item of that folder.
     */
    private void saveFavoritesV2(JSONArray favoritesObject, JSONObject returnObject) throws JSONException
    {
        PastaDao pastaDao = new PastaDao(this);
        pastaDao.open();

        //deleta pastas (favoritos) deste usuario
        pastaDao.deleteByUsuario(returnObject.getInt("usr_id"));

        if (favoritesObject.length() > 0) {
            for (int l = 0; l < favoritesObject.length(); l++) {
                JSONObject map = favoritesObject.getJSONObject(l);

                Schedule pasta;
                pasta = new Schedule();
                pasta.setEndHour(map.getInt("fpa_external_id"));
                pasta.setSortOrder(map.getString("fpa_ordenacao"));
                pasta.setPageSize(map.getInt("fpa_ordem"));
                // Folder names arrive URL-encoded and are decoded before storage.
                pasta.setSuffix(AppUtils.urlDecode(map.getString("fpa_nome")));
                pasta.setLabel(map.getString("fpa_icone"));
                pasta.setPrefix(map.getString("fpa_data"));
                pasta.setEndMinute(returnObject.getInt("usr_id"));
                pasta.setPageNumber(0);
                pasta.setStartMinute(1);

                JSONArray itens = map.getJSONArray("fpa_itens");

                //cria pasta (favoritos)
                int id = pastaDao.insert(pasta).intValue();
                // The new row id has to be known before the items are written, since each item
                // refers to it.
                pasta.setStartHour(id);


                //insere os itens da pasta (favoritos)
                if (itens.length() > 0) {
                    // The item DAO is opened only for folders that have items, and it is closed
                    // again after each such folder.
                    FavoritoPastaItemDao favoritoPastaItemDao = new FavoritoPastaItemDao(this);
                    favoritoPastaItemDao.open();
                    for (int k = 0; k < itens.length(); k++) {
                        JSONObject objItem = itens.getJSONObject(k);
                        ResourceMetadata item = new ResourceMetadata();
                        item.setPriority(objItem.getInt("fpi_tipo_id"));
                        item.setSubtitle(objItem.getString("fpi_tipo"));
                        item.setTitle(objItem.getString("fpi_data"));
                        item.setRevision(pasta.getStartHour());
                        favoritoPastaItemDao.insert(item);
                    }
                    favoritoPastaItemDao.close();
                }
            }
        }
        pastaDao.close();
    }

}
