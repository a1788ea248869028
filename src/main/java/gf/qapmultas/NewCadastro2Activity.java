/*
 * Second sign-up step: receives the email from the first step, collects full name, phone and
 * profession, and forwards all four to NewCadastro3Activity. The phone field is masked by
 * InputMask.forPhone while typing. The profession is picked from a dialog list over
 * AppCatalog.getProfessions instead of being typed. onResume finishes this step once both return
 * preferences are set.
 */
package gf.qapmultas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.util.InputMask;
import app.util.AppCatalog;
import util.AppUtils;
import app.util.SettingsStore;

import java.util.ArrayList;

import adapters.ProfessionAdapter;

public class NewCadastro2Activity extends AppCompatActivity {

    Toolbar toolbar;
    TextView professionField;
    EditText nameField, phoneField;
    Button nextButton;

    Context context;
    String email;

    ProfessionAdapter adapter;
    /**
     * A raw ArrayList filled when the field initializer runs, once per activity instance. Each
     * dialog builds a new adapter over it.
     */
    ArrayList professions = AppCatalog.getProfessions();
    /**
     * Shared between the field's click handler and the item listener, so choosing an item
     * dismisses the dialog that was last shown.
     */
    AlertDialog dialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_cadastro2);
        toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.azul));

        context = this;
        nextButton = findViewById(R.id.btnProximo);
        nameField = findViewById(R.id.txtNome);
        phoneField = findViewById(R.id.txtTelefone);
        professionField = findViewById(R.id.txtProfissao);

        Intent intentReceive = getIntent();
        if (intentReceive != null) {
            Bundle b = intentReceive.getExtras();
            if (b != null) {
                // email stays null when the activity starts without extras, and that null is
                // forwarded to the next step.
                email = b.getString("email");
            }
        }

        phoneField.addTextChangedListener(InputMask.forPhone(phoneField));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and stop at the first failure. The name test splits the
                // trimmed text on single spaces, so "A B" gives 2 parts and passes while "A" gives
                // 1 and fails. A double space between words adds an empty part and still counts.
                if(AppUtils.isNullOrEmpty(nameField.getText().toString()))
                    nameField.setError("Nome obrigatório");
                else if(nameField.getText().toString().trim().split(" ").length < 2)
                    nameField.setError("Nome e Sobrenome obrigatório");
                else if(AppUtils.isNullOrEmpty(phoneField.getText().toString()))
                    phoneField.setError("Telefone obrigatório");
                else if(AppUtils.isValidPhone(phoneField.getText().toString()) == false)
                    phoneField.setError("Telefone inválido");
                else if(AppUtils.isNullOrEmpty(professionField.getText().toString()))
                    professionField.setError("Selecione a profissão");
                else {

                    Intent intent = new Intent(getBaseContext(), NewCadastro3Activity.class);

                    Bundle b = new Bundle();
                    b.putString("email", email);
                    // Values are sent as the raw field text: the name is not trimmed, and the
                    // phone keeps any formatting the mask added.
                    b.putString("nome", nameField.getText().toString());
                    b.putString("telefone", phoneField.getText().toString());
                    b.putString("profissao", professionField.getText().toString());
                    intent.putExtras(b);

                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_from_left,
                            R.anim.exit_out_left);
                }
            }
        });

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        professionField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // A new dialog and adapter are built on each tap and replace the previous ones in
                // the fields.
                View dialogLayout = LayoutInflater.from(context).inflate(R.layout.lightboxlist, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(dialogLayout);

                ListView list = dialogLayout.findViewById(R.id.listlightbox);
                adapter = new ProfessionAdapter(context, professions);
                list.setAdapter(adapter);

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The adapter's item at the tapped position becomes the field text; its
                        // color changes to preto and the dialog closes.
                        String profession = adapter.getItem(position).toString();

                        professionField.setTextColor(ContextCompat.getColor(NewCadastro2Activity.this, R.color.preto));
                        professionField.setText(profession);
                        dialog.dismiss();
                    }
                });

                dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
        return true;
    }

    /**
     * Unlike the first step, this one finishes without setting a result when both return
     * preferences are non-empty, which uncovers NewCadastro1Activity, whose onResume reads the
     * same values.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String emailRetorno = SettingsStore.readPreference(getApplicationContext(), "RETORNO_EMAIL");
        String senhaRetorno = SettingsStore.readPreference(getApplicationContext(), "RETORNO_SENHA");

        if(emailRetorno.equals("") == false && senhaRetorno.equals("") == false) {
            finish();
        }
    }
}
