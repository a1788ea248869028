/*
 * Edits the user's profile. onCreate loads the session user into userData, fills the fields, and
 * wires pick dialogs for state, municipio and profession, plus a password-change dialog and the
 * avatar. Any edit or pick makes saveButton visible, and onOptionsItemSelected treats that
 * visibility as the unsaved-changes flag. saveProfile validates the form and posts it, and only
 * after a 200 reply copies the fields into userData and stores it through UsuarioDao. The avatar
 * flow runs requestPhotoPermission, pickImage and handleImageResult, then hands off to helper
 * listener classes that share avatarDialog, avatarBitmap, avatarRotation and avatarView with this
 * activity.
 */
package gf.qapmultas;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import app.net.HttpRequests;

import app.util.AppCatalog;
import util.AppUtils;
import app.util.BackspaceAwareMaskWatcher;
import app.util.NetworkChecker;
import app.util.InputMask;
import app.util.ResultHandler;
import app.util.SettingsStore;
import app.util.UserSession;

import io.sentry.Sentry;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapters.CityAdapter;
import adapters.ProfessionAdapter;
import app.adapters.StateAdapter;

import org.json.JSONObject;

import app.model.City;
import app.model.EstadoRepository;
import app.model.Term;

import app.db.CityDao;
import app.db.UsuarioDao;

import listeners.EstadoSelectionListener;

/**
 * StateAdapter is given this activity, and onEstadoSelected is where a chosen state is applied and
 * stateDialog is closed.
 */
public class MeusDadosActivity extends AppCompatActivity implements EstadoSelectionListener {

    Toolbar toolbar;
    Context context;
    RelativeLayout rootLayout;
    EditText emailField;
    EditText phoneField;
    EditText nameField;
    TextView stateView;
    TextView municipioView;
    EditText nicknameField;
    EditText cpfField;
    TextView professionView;
    TextView changePasswordButton;
    TextView qapLabel;
    TextView saveButton;

    /**
     * Session user loaded in onCreate. onEstadoSelected changes its state code at once, but the
     * other fields are copied in only by a successful saveProfile, so it can hold a state code
     * that was never saved.
     */
    Term userData;

    CityAdapter municipioAdapter;
    /**
     * Shared by the initial state query and the search filter. Each refill clears it first, and a
     * new CityAdapter is built over it.
     */
    List municipioNames = new ArrayList();
    AlertDialog municipioDialog = null;

    ProfessionAdapter professionAdapter;
    /**
     * Loaded once from AppCatalog when the activity instance is constructed. Every profession
     * dialog builds a fresh adapter over this same list.
     */
    ArrayList professions = AppCatalog.getProfessions();
    AlertDialog professionDialog = null;

    AlertDialog stateDialog = null;
    StateAdapter stateAdapter;
    /**
     * Replaced in onCreate by EstadoRepository().findAll() before any state dialog can open.
     */
    ArrayList states = new ArrayList();

    AlertDialog changePasswordDialog = null;
    AlertDialog permissionDialog = null;
    /**
     * Set by handleImageResult and dismissed by the avatar helper classes. They check it for null
     * because it stays null until the first image is picked.
     */
    AlertDialog avatarDialog = null;
    ImageView avatarView;
    /**
     * Full-size image as decoded from the picker. Only SaveAvatarRunnable scales and rotates it.
     */
    Bitmap avatarBitmap;
    /**
     * Degrees the saved avatar is turned. RotateAvatarListener steps it by 90, and
     * SaveAvatarRunnable applies it when writing the file.
     */
    int avatarRotation = 0;

    /**
     * Created during construction, before onCreate runs. pickImage launches through it and passes
     * handleImageResult as the callback for that launch.
     */
    protected final ResultHandler imagePickerLauncher = ResultHandler.createWithDefaultCallback(this);
    /**
     * API 33 and above ask for READ_MEDIA_IMAGES, older versions for WRITE_EXTERNAL_STORAGE.
     * requestPhotoPermission checks and requests only this one permission.
     */
    String storagePermission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_meus_dados);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because the toolbar was installed just before. The
        // up arrow arrives in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Keeps the keyboard closed when the screen opens, even though an EditText may take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Kept as a field so the anonymous listeners and dialogs below can reach the activity.
        context = this;

        qapLabel = (TextView) findViewById(R.id.lblQap);
        qapLabel.setText(AppUtils.getAppTitle(context));

        nameField = (EditText) findViewById(R.id.txtNome);
        emailField = (EditText) findViewById(R.id.txtEmail);
        phoneField = (EditText) findViewById(R.id.txtTelefone);
        nicknameField = (EditText) findViewById(R.id.txtApelido);
        stateView = (TextView) findViewById(R.id.txtEstado);
        municipioView = (TextView) findViewById(R.id.txtMunicipio);
        professionView = (TextView) findViewById(R.id.txtProfissao);
        cpfField = (EditText) findViewById(R.id.txtCpf);
        saveButton = (TextView) findViewById(R.id.btnSalvarDados);
        rootLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        changePasswordButton = (TextView) findViewById(R.id.txtAlterarSenha);
        avatarView = (ImageView) findViewById(R.id.meal_image_order);

        // Both masks are attached before the stored values are set, so the loaded phone and CPF
        // text passes through them. saveProfile later strips every non-digit before validating the
        // CPF and before sending both values.
        phoneField.addTextChangedListener(InputMask.forPhone(phoneField));
        cpfField.addTextChangedListener(BackspaceAwareMaskWatcher.createMaskWatcher("###.###.###-##", cpfField));

        // States must be loaded before any state dialog opens, since its adapter is built on this
        // list.
        states = new EstadoRepository().findAll();

        UserSession session = new UserSession(getApplicationContext());

        // userData must be non-null here, because every getter below is called on it without a
        // check.
        userData = session.getUser();

        // Fields take the session user's getters as they stand: getStartDate into email,
        // getWarningDate into name, getEndDate into phone and getExpiryDate into CPF. saveProfile
        // writes them back through the matching setters.
        emailField.setText(userData.getStartDate());
        nameField.setText(userData.getWarningDate());
        phoneField.setText(userData.getEndDate());

        cpfField.setText(userData.getExpiryDate());

        // A stored literal "null", in any letter case, means no municipio: the field is flagged
        // here and shown empty below. getDescription itself must not return null, or this call
        // throws.
        if (userData.getDescription().toLowerCase().equals("null")) {
            municipioView.setError("Campo Necessário");

        }

        // Same literal "null" rule for the nickname taken from getTitle.
        if (userData.getTitle().toLowerCase().equals("null")) {
            nicknameField.setError("Campo Necessário");

        }

        // Validation runs on the text after masking, so a missing or malformed stored phone is
        // flagged as soon as the screen opens.
        if (!AppUtils.isValidPhone(phoneField.getText().toString())) {
            phoneField.setError("Campo Necessário");

        }

        if (!AppUtils.isValidCpf(cpfField.getText().toString())) {
            cpfField.setError("Campo Necessário");

        }

        // The state is kept as a code in userData and shown by name. saveProfile turns the shown
        // name back into a code with getStateCode.
        stateView.setText(new EstadoRepository().getStateName(userData.getClosingNote()));

        municipioView.setText(!userData.getDescription().toLowerCase().equals("null") ? userData.getDescription() : "");

        professionView.setText(userData.getStatusText());

        nicknameField.setText(!userData.getTitle().toLowerCase().equals("null") ? userData.getTitle() : "");
        try {
            String path = getApplicationContext().getFilesDir().getAbsolutePath();

            // Same files-dir path that SaveAvatarRunnable writes, keyed by getTermNumber, so a
            // saved avatar reappears on the next visit.
            File pic = new File(path + "/avatar" + new UserSession(context).getUser().getTermNumber() + ".png");

            Bitmap bitmap = BitmapFactory.decodeFile(pic.getAbsolutePath());

            // decodeFile returns null when the file is missing or cannot be decoded, as before any
            // avatar was saved, so the bundled default is shown.
            if (bitmap == null) {
                avatarView.setImageResource(R.mipmap.avatar);

            } else {
                avatarView.setImageBitmap(bitmap);

            }

            avatarView.invalidate();

        } catch (Exception e) {
            // Any other failure is reported and falls back to the default image, so the screen
            // still opens.
            Sentry.captureException(e);

            e.printStackTrace();

            avatarView.setImageResource(R.mipmap.avatar);

        }

        avatarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Goes through the permission check first. When access is already granted, the
                // picker opens straight away.
                requestPhotoPermission();

            }

        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveProfile();

            }

        });

        municipioView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Switches the text to the active color, undoing the grey that resetTextColors
                // sets after a save.
                municipioView.setTextColor(getResources().getColor(R.color.preto));

                // The keyboard is hidden because the field opens a dialog instead of taking typed
                // text.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // The city queries use userData.getClosingNote(), so a state must be shown first.
                // Otherwise the state field gets the error and no dialog opens.
                if (AppUtils.isNullOrEmpty(stateView.getText().toString())) {
                    stateView.setError("selecione o Estado primeiro");

                } else {
                    municipioView.setError(null);

                    LayoutInflater inflater = LayoutInflater.from(MeusDadosActivity.this);

                    View dialogView = inflater.inflate(R.layout.lightbox_municipio, null);

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MeusDadosActivity.this);

                    builder.setView(dialogView);

                    TextView text = (TextView) dialogView.findViewById(R.id.txtMunicipio);
                    final ListView municipioList = (ListView) dialogView.findViewById(R.id.listMunicipio);

                    // On every edit of the search box, the list is rebuilt from
                    // findByStateAndPrefix for the current state and the accent-stripped text,
                    // opening and closing a new CityDao each time. A failure is only logged.
                    text.addTextChangedListener(new TextWatcher() {
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        public void afterTextChanged(Editable s) {
                            try {
                                CityDao municipioDao = new CityDao(context);

                                municipioDao.open();

                                municipioNames.clear();
                                
                                // The DAO result is cast unchecked: each element is expected to be
                                // a City, and only its name is kept.
                                for (City municipio : (List<City>) municipioDao.findByStateAndPrefix(userData.getClosingNote(), AppUtils.stripAccents(s.toString()))) {
                                    municipioNames.add(municipio.getName());

                                }

                                municipioDao.close();

                                municipioAdapter = new CityAdapter(context, municipioNames);

                                municipioList.setAdapter(municipioAdapter);

                            } catch (Exception e) {
                                Sentry.captureException(e);

                                e.printStackTrace();

                            }

                        }

                    });

                    // Initial contents: every city of the current state, before anything is typed.
                    try {
                        CityDao municipioDao = new CityDao(context);

                        municipioDao.open();

                        municipioNames.clear();

                        for (City municipio : (List<City>) municipioDao.findByState(userData.getClosingNote())) {
                            municipioNames.add(municipio.getName());

                        }

                        municipioDao.close();

                        municipioAdapter = new CityAdapter(context, municipioNames);

                        municipioList.invalidate();

                        municipioList.setAdapter(municipioAdapter);

                        municipioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> adapterView, View itemAt, int position, long id) {
                                // Reads through the municipioAdapter field, which the search
                                // watcher replaces, so a position always maps into the list
                                // currently on screen. municipioDialog is assigned before the
                                // dialog is shown, so it is set when this runs.
                                String inf = municipioAdapter.getItem(position).toString();

                                municipioView.setTextColor(ContextCompat.getColor(MeusDadosActivity.this, R.color.preto));

                                municipioView.setText(inf);

                                // Picking a municipio counts as an unsaved change.
                                saveButton.setVisibility(View.VISIBLE);

                                municipioDialog.dismiss();

                            }

                        });
                    } catch (Exception e) {
                        Sentry.captureException(e);

                        e.printStackTrace();

                    }

                    // OK has an empty handler, and AlertDialog dismisses on its buttons by
                    // default, so OK just closes without changing the selection. Back presses and
                    // outside taps cannot close the dialog.
                    builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }

                    });

                    municipioDialog = builder.create();

                    municipioDialog.show();

                }

            }

        });

        professionView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears any error left by a failed save before the list opens.
                professionView.setError(null);

                professionView.setTextColor(getResources().getColor(R.color.preto));

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                LayoutInflater layoutInflater = LayoutInflater.from(context);

                View dialogView = layoutInflater.inflate(R.layout.lightboxlist, null);

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

                builder.setView(dialogView);

                ListView professionList = (ListView) dialogView.findViewById(R.id.listlightbox);

                // A fresh adapter is built on every open, over the same professions list.
                professionAdapter = new ProfessionAdapter(context, professions);

                professionList.setAdapter(professionAdapter);

                professionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> adapterView, View itemAt, int position, long id) {
                        // Uses the adapter's item text for the chosen row. professionDialog is
                        // assigned before show, so it is set by the time a row is tapped.
                        String inf = professionAdapter.getItem(position).toString();

                        professionView.setTextColor(ContextCompat.getColor(MeusDadosActivity.this, R.color.preto));

                        professionView.setText(inf);

                        professionDialog.dismiss();

                        saveButton.setVisibility(View.VISIBLE);

                    }

                });

                professionDialog = builder.create();

                professionDialog.show();

            }
        });

        // No item listener is set here. The choice comes back through onEstadoSelected, which
        // dismisses stateDialog.
        stateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stateView.setError(null);

                stateView.setTextColor(getResources().getColor(R.color.preto));

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                LayoutInflater inflater = LayoutInflater.from(context);

                View dialogView = inflater.inflate(R.layout.lightbox_new_list, null);

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

                builder.setView(dialogView);

                final ListView stateList = (ListView) dialogView.findViewById(R.id.listlightbox);

                ImageView closeIcone = (ImageView) dialogView.findViewById(R.id.iconLightBox);

                closeIcone.setImageResource(R.drawable.ic_consultar_uf);

                // Besides the list, the adapter also receives the state name currently shown.
                stateAdapter = new StateAdapter(MeusDadosActivity.this, states, stateView.getText().toString());

                stateList.setAdapter(stateAdapter);

                stateDialog = builder.create();

                stateDialog.show();

            }

        });

        // highlightOnTouch returns false, so the touch carries on and the EditText still gains
        // focus and places the cursor.
        View.OnTouchListener backGroundClickListener = (view, event) -> highlightOnTouch(view, event);

        // Attached below, after the stored values were set, so loading the screen does not show
        // the save button; only later edits do.
        TextWatcher editTextListener = new TextWatcher() {
            public void afterTextChanged(Editable e) {
                saveButton.setVisibility(View.VISIBLE);

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };

        nameField.setOnTouchListener(backGroundClickListener);
        nameField.addTextChangedListener(editTextListener);

        nicknameField.setOnTouchListener(backGroundClickListener);
        nicknameField.addTextChangedListener(editTextListener);

        phoneField.setOnTouchListener(backGroundClickListener);
        phoneField.addTextChangedListener(editTextListener);

        emailField.setOnTouchListener(backGroundClickListener);
        emailField.addTextChangedListener(editTextListener);

        // CPF follows its own touch rule in onCpfTouch instead of the shared highlight.
        cpfField.setOnTouchListener((view, event) -> onCpfTouch(view, event));
        cpfField.addTextChangedListener(editTextListener);

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // After a 500 ms delay on the main thread, a new thread checks connectivity. The
                // dialog itself is built back on the UI thread, and when offline a Snackbar is
                // shown instead.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    final NetworkChecker networkChecker = new NetworkChecker(MeusDadosActivity.this);

                                    if (networkChecker.isConnected()) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                LayoutInflater inflater = LayoutInflater.from(MeusDadosActivity.this);

                                                View dialogView = inflater.inflate(R.layout.lightbox_alertsenha, null);

                                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MeusDadosActivity.this);

                                                builder.setView(dialogView);

                                                final EditText oldField = (EditText) dialogView.findViewById(R.id.txtSenhaAtual);
                                                final EditText passField = (EditText) dialogView.findViewById(R.id.txtSenha);
                                                final EditText repeatPasswordField = (EditText) dialogView.findViewById(R.id.txtConfSenha);

                                                // Both buttons get null listeners here. The positive
                                                // button's click is replaced in onShow, so the
                                                // dialog stays open on empty fields or a rejected
                                                // request.
                                                builder.setCancelable(false).setNeutralButton("CANCELAR", null).setPositiveButton("SALVAR", null);

                                                changePasswordDialog = builder.create();

                                                changePasswordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                    public void onShow(DialogInterface dialog) {
                                                        // getButton returns the button only after the dialog
                                                        // is shown.
                                                        Button b = changePasswordDialog.getButton(DialogInterface.BUTTON_POSITIVE);

                                                        b.setTextColor(ContextCompat.getColor(MeusDadosActivity.this, R.color.verde));

                                                        b.setOnClickListener(new View.OnClickListener() {
                                                            public void onClick(View view) {
                                                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                                                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                                                                try {
                                                                    // All three fields must be non-empty. Whether the
                                                                    // new password and its confirmation match is left to
                                                                    // the server, which receives both as senha1 and
                                                                    // senha2.
                                                                    if (AppUtils.isNullOrEmpty(oldField.getText().toString()) || AppUtils.isNullOrEmpty(passField.getText().toString()) || AppUtils.isNullOrEmpty(repeatPasswordField.getText().toString())) {
                                                                        Toast.makeText(context, "POR FAVOR, PREENCHA OS CAMPOS!", Toast.LENGTH_SHORT).show();

                                                                    } else {
                                                                        HashMap params = new HashMap<>();

                                                                        // The apiKey comes from getDueDate on a freshly read
                                                                        // session user.
                                                                        params.put("apiKey", new UserSession(context).getUser().getDueDate());

                                                                        params.put("senhaOld", oldField.getText().toString());

                                                                        params.put("senha1", passField.getText().toString());

                                                                        params.put("senha2", repeatPasswordField.getText().toString());

                                                                        // The reply is handled three ways: null as no
                                                                        // connection, the literal "socketTimeout" as the
                                                                        // service being unavailable, and anything else
                                                                        // parsed as JSON with an int ret and a string msg.
                                                                        String response = HttpRequests.post(MeusDadosActivity.this, "/service/alterarSenha", params);

                                                                        if (response != null) {
                                                                            if (!response.equals("socketTimeout")) {
                                                                                JSONObject jSONObject = new JSONObject(response);

                                                                                int ret = jSONObject.getInt("ret");

                                                                                // Only ret 200 closes the dialog. For 301 and 302,
                                                                                // msg is shown and focus returns to the old password
                                                                                // with the text kept; any other code shows msg and
                                                                                // clears all three fields.
                                                                                if (ret == 200) {
                                                                                    changePasswordDialog.dismiss();

                                                                                    Snackbar.make(rootLayout, "Senha alterada com Sucesso!", Snackbar.LENGTH_LONG).show();

                                                                                } else if (ret == 301) {
                                                                                    Toast.makeText(context, jSONObject.getString("msg"), Toast.LENGTH_SHORT).show();

                                                                                    oldField.requestFocus();

                                                                                } else if (ret == 302) {
                                                                                    Toast.makeText(context, jSONObject.getString("msg"), Toast.LENGTH_SHORT).show();

                                                                                    oldField.requestFocus();

                                                                                } else {
                                                                                    Toast.makeText(context, jSONObject.getString("msg"), Toast.LENGTH_SHORT).show();

                                                                                    passField.setText("");

                                                                                    oldField.setText("");

                                                                                    repeatPasswordField.setText("");

                                                                                    oldField.requestFocus();

                                                                                }

                                                                            } else {
                                                                                Toast.makeText(context, "SERVIÇO INDISPONÍVEL NO MOMENTO!", Toast.LENGTH_SHORT).show();

                                                                            }

                                                                        } else {
                                                                            Toast.makeText(context, "POR FAVOR, CONECTE-SE A INTERNET!", Toast.LENGTH_SHORT).show();

                                                                        }

                                                                    }

                                                                } catch (Exception e) {
                                                                    // A JSON or network error is only logged, and the
                                                                    // dialog stays open with its input.
                                                                    Sentry.captureException(e);

                                                                    e.printStackTrace();

                                                                }

                                                            }

                                                        });

                                                    }

                                                });

                                                changePasswordDialog.show();

                                            }

                                        });

                                    } else {
                                        Snackbar.make(rootLayout, "POR FAVOR, CONECTE-SE A INTERNET!", Snackbar.LENGTH_LONG).show();

                                    }

                                } catch (Exception e) {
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

    // The CPF can only be edited while the stored value is still empty.
    private boolean onCpfTouch(View view, MotionEvent event) {
        // Every touch hides the keyboard, and returning false still lets the touch reach the
        // field.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // The check reads the stored CPF in userData, not the field text, so typing does not lock
        // the field; it locks only once saveProfile has stored a CPF.
        if (AppUtils.isNullOrEmpty(userData.getExpiryDate())) {
            cpfField.setTextColor(getResources().getColor(R.color.preto));

        } else {
            // Once focus is removed, the field stays unfocusable for the rest of this screen.
            cpfField.setFocusable(false);

            Snackbar.make(rootLayout, "CPF não é possivel ser alterado.", Snackbar.LENGTH_LONG).show();

        }

        return false;
    }

    /**
     * Shared by name, nickname, phone and email to switch the text to the active color. The cast
     * holds because every field it is attached to is a TextView, and returning false leaves the
     * touch unconsumed.
     */
    private boolean highlightOnTouch(View view, MotionEvent event) {
        ((TextView) view).setTextColor(getResources().getColor(R.color.preto));

        return false;

    }

    /**
     * Any result other than RESULT_OK, such as a cancel, does nothing. A missing URI, or content
     * that is not an image (decodeStream then returns null), makes the following calls throw into
     * the catch, which shows the error toast.
     */
    private void handleImageResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();

            try {
                final Uri imageUri = data.getData();

                final InputStream imageStream = context.getContentResolver().openInputStream(imageUri);

                Bitmap bmp;

                // The stream is closed even when decoding throws.
                try {
                    bmp = BitmapFactory.decodeStream(imageStream);
                } finally {
                    imageStream.close();
                }

                LayoutInflater inflater = LayoutInflater.from(context);

                View dialogView = inflater.inflate(R.layout.lightbox_avatar, null);

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

                builder.setView(dialogView);

                final ImageView rotate = dialogView.findViewById(R.id.btnRotateAvatar);
                final ImageView save = dialogView.findViewById(R.id.btnSaveAvatar);
                final ImageView exit = dialogView.findViewById(R.id.btnExitAvatar);
                final ImageView img = dialogView.findViewById(R.id.imgAvatar);

                rotate.setImageResource(R.drawable.ic_rotate);
                save.setImageResource(R.drawable.ic_save);
                exit.setImageResource(R.drawable.ic_cancel);

                // The preview is 512 px wide, with the height scaled to keep the aspect ratio: a
                // 1024x768 image gives 768 * (512 / 1024) = 384. The cast truncates any fraction.
                img.setImageBitmap(Bitmap.createScaledBitmap(bmp, 512, (int) (bmp.getHeight() * (512d / bmp.getWidth())), true));

                // Keep the original image; it is scaled and rotated when saved.
                avatarBitmap = bmp;

                // Each helper gets this activity so it can share avatarDialog, avatarBitmap and
                // avatarRotation. Tapping the preview picks another image.
                rotate.setOnClickListener(new RotateAvatarListener(this, img));

                img.setOnClickListener(new ChangeAvatarListener(this));

                exit.setOnClickListener(new CloseAvatarDialogListener(this));

                save.setOnClickListener(new SaveAvatarListener(this));

                // The dialog is not cancelable, so only exit, save, or tapping the image to pick
                // again closes it.
                builder.setTitle("Selecione uma Imagem").setCancelable(false);

                avatarDialog = builder.create();

                // avatarDialog is replaced by this new dialog on each pick.
                avatarDialog.show();

            } catch (Exception e) {
                Sentry.captureException(e);

                e.printStackTrace();

                Toast.makeText(getApplicationContext(), "Encontramos um erro ao carregar imagem!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called after a successful save. It moves focus to the root layout so no field stays focused,
     * and greys every field back to R.color.cinza until it is touched again.
     */
    public void resetTextColors() {
        rootLayout.requestFocus();

        phoneField.setTextColor(getResources().getColor(R.color.cinza));
        emailField.setTextColor(getResources().getColor(R.color.cinza));
        nameField.setTextColor(getResources().getColor(R.color.cinza));
        stateView.setTextColor(getResources().getColor(R.color.cinza));
        municipioView.setTextColor(getResources().getColor(R.color.cinza));
        professionView.setTextColor(getResources().getColor(R.color.cinza));
        nicknameField.setTextColor(getResources().getColor(R.color.cinza));
        cpfField.setTextColor(getResources().getColor(R.color.cinza));

    }

    /**
     * Asks for any image type through GET_CONTENT inside a chooser, and routes the result to
     * handleImageResult.
     */
    public void pickImage() {
        Intent intent = new Intent();

        intent.setType("image/*");

        intent.setAction("android.intent.action.GET_CONTENT");

        imagePickerLauncher.launch(Intent.createChooser(intent, "Select Picture"), result -> handleImageResult(result));
    }

    /**
     * Returns true only when every check passes, the server replies with ret 200 and nothing
     * throws. The HTTP call runs on the calling thread, and the method waits for the reply.
     */
    public Boolean saveProfile() {
        // Errors from onCreate or a previous attempt are cleared first, so only current failures
        // remain.
        emailField.setError(null);
        phoneField.setError(null);
        nameField.setError(null);
        nicknameField.setError(null);
        stateView.setError(null);
        municipioView.setError(null);
        professionView.setError(null);
        cpfField.setError(null);

        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);

        // Despite its name, isValid turns true when any check fails. The checks do not stop early,
        // so every bad field gets its own error in one pass.
        Boolean isValid = false;

        if (!AppUtils.isValidEmail(emailField.getText().toString())) {
            emailField.setError("e-mail incorreto.");

            isValid = true;

        }

        if (!AppUtils.isValidPhone(phoneField.getText().toString())) {
            phoneField.setError("Campo Necessário");

            isValid = true;

        }

        if (AppUtils.isNullOrEmpty(stateView.getText().toString())) {
            stateView.setError("Campo Necessário");

            isValid = true;

        }

        if (AppUtils.isNullOrEmpty(municipioView.getText().toString())) {
            municipioView.setError("Campo Necessário");

            isValid = true;

        }

        if (AppUtils.isNullOrEmpty(nicknameField.getText().toString())) {
            nicknameField.setError("Campo Necessário");

            isValid = true;

        }

        if (AppUtils.isNullOrEmpty(professionView.getText().toString())) {
            professionView.setError("Campo Necessário");

            isValid = true;

        }

        // An empty name fails both this check and the next: "" splits into one part, so this
        // message is replaced by "Nome e Sobrenome".
        if (AppUtils.isNullOrEmpty(nameField.getText().toString())) {
            nameField.setError("Campo Necessário");

            isValid = true;

        }

        // At least two space-separated words: "Ana Souza" passes. "Ana", "Ana " and " Ana" fail.
        if (nameField.getText().toString().trim().split(" ").length < 2) {
            nameField.setError("Nome e Sobrenome");

            isValid = true;

        }

        // Validated as digits only, so "123.456.789-01" is checked as "12345678901".
        if (!AppUtils.isValidCpf(cpfField.getText().toString().replaceAll("[^0-9]", ""))) {
            cpfField.setError("CPF Inválido");

            isValid = true;

        }

        // Any failure stops here with a Snackbar; nothing is sent and userData is unchanged.
        if (isValid) {
            Snackbar.make(rootLayout, "PREENCHA OS CAMPOS MARCADOS!", Snackbar.LENGTH_LONG).show();

            return false;

        } else {
            try {
                HashMap params = new HashMap<>();

                params.put("nome", nameField.getText().toString());

                // Phone and CPF are sent as digits only. The state is sent as the code held in
                // userData, which onEstadoSelected sets, not as the shown name.
                params.put("telefone", phoneField.getText().toString().replaceAll("[^0-9]", ""));

                params.put("userNew", emailField.getText().toString());

                params.put("apiKey", userData.getDueDate());

                params.put("residencia", municipioView.getText().toString());

                params.put("apelido", nicknameField.getText().toString());

                params.put("profissao", professionView.getText().toString());

                params.put("uf", userData.getClosingNote());

                params.put("cpf", cpfField.getText().toString().replaceAll("[^0-9]", ""));

                // Blocks until the server replies. The same null and "socketTimeout" conventions
                // as the password request apply, and both show the maintenance message here.
                String response = HttpRequests.post(MeusDadosActivity.this, "/service/atualizarRegistro", params);

                if (response == null) {
                    Snackbar.make(rootLayout, R.string.servidorEmManutencao, Snackbar.LENGTH_LONG).show();

                    return false;
                } else if (response.equals("socketTimeout")) {
                    Snackbar.make(rootLayout, R.string.servidorEmManutencao, Snackbar.LENGTH_LONG).show();

                    return false;
                } else {
                    JSONObject jSONObject = new JSONObject(response);

                    if (jSONObject.getInt("ret") != 200) {
                        // Any ret other than 200 shows the server's msg with " !!!" appended and
                        // leaves userData as it was.
                        Snackbar.make(rootLayout, jSONObject.getString("msg") + " !!!", Snackbar.LENGTH_LONG).show();

                        return false;
                    } else {
                        Snackbar.make(rootLayout, "Atualização realizada com sucesso", Snackbar.LENGTH_LONG).show();

                        // userData changes only after the server accepts. Phone and CPF are stored
                        // as shown, mask included, unlike the digit-only values that were sent.
                        userData.setEndDate(phoneField.getText().toString());
                        userData.setStartDate(emailField.getText().toString());
                        userData.setWarningDate(nameField.getText().toString());
                        // The state code is derived again from the shown name through
                        // getStateCode.
                        userData.setClosingNote(new EstadoRepository().getStateCode(stateView.getText().toString()));
                        userData.setDescription(municipioView.getText().toString());
                        userData.setStatusText(professionView.getText().toString());
                        userData.setTitle(nicknameField.getText().toString());
                        userData.setExpiryDate(cpfField.getText().toString());

                        // setExpiryDate has just stored the CPF, so from now on onCpfTouch locks
                        // that field.
                        UsuarioDao usrDao = new UsuarioDao(context);

                        usrDao.open();

                        usrDao.update(userData);

                        usrDao.close();

                        resetTextColors();

                        // Clear the stored municipio when it no longer matches the saved one.
                        String uf = SettingsStore.readPreference(getApplicationContext(), "municipio");

                        // The comparison is exact: a stored "Santos" matches a shown "Santos", and
                        // any other text clears the preference to an empty string.
                        if (!uf.equals(municipioView.getText().toString())) {
                            SettingsStore.savePreference(getApplicationContext(), "municipio", "");

                        }

                        // Hiding the button marks that nothing is pending, so leaving through
                        // onOptionsItemSelected no longer asks to save.
                        saveButton.setVisibility(View.GONE);

                    }

                }

            } catch (Exception e) {
                Sentry.captureException(e);

                e.printStackTrace();

                return false;

            }

        }

        return true;
    }

    /**
     * Opens the picker directly when the permission is held. Otherwise it shows one of two
     * explanation dialogs built from the same layout, taking the first when Android reports the
     * request should come with a rationale. Both positive buttons request the permission with
     * request code 2, and DEPOIS just closes the dialog.
     */
    public void requestPhotoPermission() {
        if (ContextCompat.checkSelfPermission(this, storagePermission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, storagePermission)) {
                LayoutInflater inflater = LayoutInflater.from(this);

                View dialogView = inflater.inflate(R.layout.lightbox_permissoes, null);

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

                builder.setView(dialogView);

                TextView text = (TextView) dialogView.findViewById(R.id.txt);

                ImageView icone = (ImageView) dialogView.findViewById(R.id.iconLightBox);

                icone.setImageResource(R.drawable.camera);

                // The @@nome@@ token in the HTML is passed with userData to
                // AppUtils.fillMessageTemplate, and Html.fromHtml then renders the bold and
                // colored markup.
                text.setText(Html.fromHtml(AppUtils.fillMessageTemplate("QAP <font color='#00AA45'><b>@@nome@@</b></font>, tudo bem?<br><br>" +
                        "<b>Ative todas as Permissões</b><br><br>" +
                        "Para melhorar sua experiência com o QAP Multas, por favor, <b>ative</b> todas as permissões solicitadas.<br><br>" +
                        "As funções e recursos disponíveis no aplicativo <b>rodam melhor</b> se as permissões estiverem ativadas.<br><br>" +
                        "Agora é com você!", userData, context)));

                builder.setCancelable(false).setPositiveButton("ESTÁ TUDO BEM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(MeusDadosActivity.this, new String[]{storagePermission}, 2);

                    }

                }).setNegativeButton("DEPOIS", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }

                });

                permissionDialog = builder.create();

                permissionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    public void onShow(DialogInterface dialog) {
                        // The positive button is colored R.color.verde from onShow.
                        permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(MeusDadosActivity.this, R.color.verde));

                    }

                });

                permissionDialog.show();

            } else {
                LayoutInflater inflater = LayoutInflater.from(this);

                View dialogView = inflater.inflate(R.layout.lightbox_permissoes, null);

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

                builder.setView(dialogView);

                TextView text = (TextView) dialogView.findViewById(R.id.txt);

                ImageView icone = (ImageView) dialogView.findViewById(R.id.iconLightBox);

                icone.setImageResource(R.drawable.camera);

                // Same layout and template filling as the rationale branch, with different text.
                text.setText(Html.fromHtml(AppUtils.fillMessageTemplate("QAP <font color='#00AA45'><b>@@nome@@</b></font>, tudo bem?<br><br>" +
                        "<b>Permissão de Fotos</b><br><br>" +
                        "Para aproveitar o QAP Multas em sua totalidade, clique em <b>Permitir</b>.<br><br>" +
                        "Esta permissão faz com que você <b>possa usar fotos</b> em seu perfil.<br><br>" +
                        "É você quem decide. Forte abraço!", userData, context)));

                builder.setCancelable(false).setNegativeButton("DEPOIS", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }

                }).setPositiveButton("OK, VOU PERMITIR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(MeusDadosActivity.this, new String[]{storagePermission}, 2);

                    }

                });

                permissionDialog = builder.create();

                permissionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    public void onShow(DialogInterface dialog) {
                        permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(MeusDadosActivity.this, R.color.verde));

                    }

                });

                permissionDialog.show();

            }

        } else {
            // Permission already held: go straight to the picker.
            pickImage();

        }
    }

    /**
     * Handles every menu item the same way, including the up arrow, and always returns true. A
     * visible saveButton means unsaved edits, so the user is asked first; otherwise the screen
     * returns RESULT_OK with NOME and EMAIL and closes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (saveButton.getVisibility() == View.VISIBLE) {
            LayoutInflater inflater = LayoutInflater.from(this);

            View dialogView = inflater.inflate(R.layout.lightbox_alert, null);

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

            builder.setView(dialogView);

            TextView alert = (TextView) dialogView.findViewById(R.id.txtTeste);

            alert.setText("Deseja salvar as alterações?");

            builder.setCancelable(false).setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Leaving without saving sets no result, so the caller gets the default
                    // canceled result.
                    finish();

                    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
                }

            }).setPositiveButton("SIM, DESEJO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    // The screen closes only when saveProfile returns true. After a failed save
                    // the prompt closes anyway, and the user stays on the form with the errors
                    // shown.
                    if (saveProfile()) {
                        Intent returnIntent = new Intent();
                        // NOME is the nickname from getTitle unless that is empty, in which case
                        // it is the name from getWarningDate. saveProfile has already copied the
                        // new values into userData.
                        returnIntent.putExtra("NOME", userData.getTitle().equals("") ? userData.getWarningDate() : userData.getTitle());
                        returnIntent.putExtra("EMAIL", userData.getStartDate());

                        setResult(RESULT_OK, returnIntent);

                        finish();

                        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
                    }

                }

            });

            AlertDialog dialog = builder.create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                public void onShow(DialogInterface DialogInterface) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(MeusDadosActivity.this, R.color.verde));

                }

            });

            dialog.show();

        } else {
            Intent returnIntent = new Intent();

            // Same NOME and EMAIL values as the save path, taken from userData as it stands.
            returnIntent.putExtra("NOME", userData.getTitle().equals("") ? userData.getWarningDate() : userData.getTitle());

            returnIntent.putExtra("EMAIL", userData.getStartDate());

            setResult(RESULT_OK, returnIntent);

            finish();

            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);

        }

        return true;
    }

    /**
     * The first argument is shown in stateView, and the second is stored in userData at once. The
     * municipio is cleared because it belonged to the old state, so saveProfile flags it until a
     * new one is picked. stateDialog exists here because the state list was opened to make the
     * choice.
     */
    @Override
    public void onEstadoSelected(String codigoEstado, String uf) {
        stateView.setTextColor(ContextCompat.getColor(this, R.color.preto));

        stateView.setText(codigoEstado);

        userData.setClosingNote(uf);

        municipioView.setText("");

        stateDialog.dismiss();

        saveButton.setVisibility(View.VISIBLE);

    }

}
