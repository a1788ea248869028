/*
 * Third step of a sign-up flow: it takes email, name, phone and profession from the launching
 * intent, collects a nickname, a state and a city, and passes all seven values on to
 * NewCadastro4Activity. States are shown in a dialog list, and the pick arrives through
 * onEstadoSelected, which stores its value in idEstado. When online, onEstadoSelected then starts
 * two background tasks that download states and that state's cities and insert or update them in
 * local tables. The city dialog reads cities for idEstado from CityDao and narrows them by typed
 * prefix. Both dialogs share the alerta field.
 */
package gf.qapmultas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.adapters.CityAdapter;
import app.adapters.StateAdapter;

import app.db.CityDao;
import app.db.EstadoDao;

import app.model.City;
import app.model.EstadoRepository;

import app.util.AppConfig;
import app.util.LocalDbUtil;
import util.AppUtils;
import app.util.NetworkChecker;
import app.util.SettingsStore;

import io.sentry.Sentry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import listeners.EstadoSelectionListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ClientProtocolException;

import org.apache.http.client.entity.UrlEncodedFormEntity;

import org.apache.http.client.methods.HttpPost;

public class NewCadastro3Activity extends AppCompatActivity implements EstadoSelectionListener {

    EditText txtApelido;
    TextView txtEstado;
    TextView txtMunicipio;
    Button btnProximo;
    Toolbar toolbar;
    /**
     * Values received from the previous screen; they stay null when the intent carries no extras
     * and are forwarded unchanged by the next button.
     */
    String email, nome, telefone, profissao;
    Context context;
    StateAdapter adapter;
    /**
     * Holds whichever dialog was created last, state or city; onEstadoSelected and the city item
     * click both dismiss through it, so it must point at the dialog that is open.
     */
    AlertDialog alerta;
    /**
     * Created in the state task's onPreExecute and dismissed in its onPostExecute; a new instance
     * is built on every run.
     */
    ProgressDialog progressEstados;
    /**
     * Same life cycle as progressEstados, but for the city download task.
     */
    ProgressDialog progressMunicipios;
    CityAdapter municipiosAdapter;
    /**
     * Raw list loaded once in onCreate and wrapped in a new StateAdapter each time the state
     * dialog opens; nothing in this class reloads it after a sync.
     */
    ArrayList estados = new ArrayList();
    /**
     * Empty until a state is chosen; it then filters every city query, is sent as the "uf" field
     * to the city endpoint, and is forwarded as "estado" to the next screen.
     */
    String idEstado = "";
    /**
     * City descriptions shared by the initial query and the prefix query: each query clears and
     * refills this same list before a fresh CityAdapter wraps it.
     */
    List municipios = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_cadastro3);

        toolbar = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is used here exactly as it stands, with two flags, before the title is cleared and
        // the toolbar colour is set.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setTitle("");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.azul));
        // Kept so the anonymous listeners below can reach the activity, since inside them this
        // refers to the listener.
        context = this;

        btnProximo = (Button) findViewById(R.id.btnProximo);
        txtApelido = (EditText) findViewById(R.id.txtApelido);
        txtEstado = (TextView) findViewById(R.id.txtEstado);
        txtMunicipio = (TextView) findViewById(R.id.txtMunicipio);

        //Carregando lista de estados
        EstadoRepository estadoRepository = new EstadoRepository();
        // Loaded a single time at creation; the state dialog always shows this list.
        estados = estadoRepository.findAll();

        //Resgatando dados da activity anterior
        Intent it = getIntent();
        // Either the intent or its extras may be missing; in both cases the four fields keep null
        // and are passed on as null.
        if (it != null){
            Bundle params = it.getExtras();
            if (params != null){
                email = params.getString("email");
                nome = params.getString("nome");
                telefone = params.getString("telefone");
                profissao = params.getString("profissao");
            }
        }

        // Tapping the toolbar only hides the soft keyboard, using the tapped view's window token.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        //Seleção estado
        txtEstado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the dialog is built so it does not stay over the
                // list.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                LayoutInflater inflater = LayoutInflater.from(context);
                View toastLayout = inflater.inflate(R.layout.lightbox_new_list, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(toastLayout);
                ListView listView = (ListView) toastLayout.findViewById(R.id.listlightbox);
                ImageView icon = (ImageView) toastLayout.findViewById(R.id.iconLightBox);
                icon.setImageResource(R.drawable.ic_consultar_uf);

                // No item click listener is set here; the activity implements
                // EstadoSelectionListener, and onEstadoSelected dismisses alerta, which is why
                // this dialog is stored in alerta below.
                adapter = new StateAdapter(context, estados);
                listView.setAdapter(adapter);

                alerta = builder.create();
                alerta.show();
            }
        });


        //Seleção municipio
        txtMunicipio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state label is only filled by onEstadoSelected, so an empty label means
                // idEstado is not set yet and the city dialog would have nothing to filter by.
                if (AppUtils.isNullOrEmpty(txtEstado.getText().toString())) {
                    txtEstado.setError("selecione o Estado primeiro");
                } else {
                    LayoutInflater inflater = LayoutInflater.from(NewCadastro3Activity.this);
                    View toastLayout = inflater.inflate(R.layout.lightbox_municipio, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewCadastro3Activity.this);
                    builder.setView(toastLayout);
                    final TextView tituloMunicipio = (TextView) toastLayout.findViewById(R.id.txtMunicipio);
                    final ListView listMunicipio = (ListView) toastLayout.findViewById(R.id.listMunicipio);

                    // The title view in the city dialog doubles as a search box: every change in
                    // its text reruns the city query.
                    tituloMunicipio.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            try {
                                CityDao cad = new CityDao(context);
                                cad.open();
                                //Limpando lista para receber itens do banco
                                municipios.clear();
                                // The typed text passes through AppUtils.stripAccents before the
                                // prefix search within idEstado, so the prefix is matched in that
                                // form.
                                List<City> _municipios = cad.findByStateAndPrefix(idEstado, AppUtils.stripAccents(editable.toString()));
                                for (City municipio : _municipios) {
                                    municipios.add(municipio.getDescricao());
                                }
                                cad.close();
                                // A new adapter is built on every keystroke; the item click
                                // handler reads the municipiosAdapter field, so it always indexes
                                // the latest filtered list.
                                municipiosAdapter = new CityAdapter(context, municipios);
                                listMunicipio.setAdapter(municipiosAdapter);
                            } catch (Exception e) {
                                // A failed query is sent to Sentry and the list keeps whatever
                                // adapter it had.
                                Sentry.captureException(e);
                                e.printStackTrace();
                            }
                        }
                    });
                    // Initial fill when the dialog opens: every city of idEstado, before any
                    // prefix is typed.
                    try {
                        CityDao cad = new CityDao(context);
                        cad.open();
                        //Limpando lista para receber itens do banco
                        municipios.clear();

                        List<City> _municipios = cad.findByState(idEstado);
                        for (City municipio : _municipios) {
                            municipios.add(municipio.getDescricao());
                        }
                        cad.close();
                        municipiosAdapter = new CityAdapter(context, municipios);

                        //Forçando re-criação do MUNICIPIOADAPTER
                        listMunicipio.invalidate();
                        listMunicipio.setAdapter(municipiosAdapter);
                        //Fim forçando re-criação

                        listMunicipio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long row) {
                                // The position refers to the current municipiosAdapter; e.g. after
                                // a prefix query leaves three cities, position 2 is the third of
                                // those three, not of the full list.
                                String municipio = municipiosAdapter.getItem(position).toString();
                                txtMunicipio.setTextColor(ContextCompat.getColor(NewCadastro3Activity.this, R.color.preto));
                                txtMunicipio.setText(municipio);
                                // alerta is assigned this city dialog at creation below, before
                                // any item can be tapped, so this closes the city dialog.
                                alerta.dismiss();
                            }
                        });

                    } catch (Exception e) {
                        // Even when loading fails, the dialog is still built and shown, with
                        // whatever the list already holds.
                        Sentry.captureException(e);
                        e.printStackTrace();
                    }

                    // Tapping outside cannot close the dialog; the OK button, whose handler is
                    // empty, closes it through the default AlertDialog button behaviour, and
                    // picking a city closes it through alerta.
                    builder.setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    // Overwrites alerta, so from here on it refers to the city dialog, not the
                    // state dialog.
                    alerta = builder.create();
                    alerta.show();
                }
            }
        });

        //Passando para próxima tela
        btnProximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in this order, nickname, then state, then city; only the
                // first empty one gets an error and the screen does not advance.
                if (AppUtils.isNullOrEmpty(txtApelido.getText().toString())) {
                    txtApelido.setError("Campo obrigatório");
                } else if (AppUtils.isNullOrEmpty(txtEstado.getText().toString())) {
                    txtEstado.setError("Selecione o Estado");
                } else if (AppUtils.isNullOrEmpty(txtMunicipio.getText().toString())) {
                    txtMunicipio.setError("Selecione o municipio");
                } else {
                    Intent it = new Intent(getBaseContext(), NewCadastro4Activity.class);
                    Bundle params = new Bundle();
                    params.putString("email", email);
                    params.putString("nome", nome);
                    params.putString("telefone", telefone);
                    params.putString("profissao", profissao);
                    params.putString("apelido", txtApelido.getText().toString());
                    // The state is sent as its stored value (idEstado), not as the label shown in
                    // txtEstado.
                    params.putString("estado", idEstado);
                    params.putString("municipio", txtMunicipio.getText().toString());
                    it.putExtras(params);

                    startActivity(it);
                    // Slides in from the left; going back uses the opposite pair of animations in
                    // onOptionsItemSelected.
                    overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home/up arrow enabled in onCreate, closes the screen with
        // the reverse slide and reports the event as handled.
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When both stored preferences hold non-empty text, the screen closes itself on every
        // resume, for example when the user returns to it from a later step.
        if (!SettingsStore.readPreference(getApplicationContext(), "RETORNO_EMAIL").equals("") && !SettingsStore.readPreference(getApplicationContext(), "RETORNO_SENHA").equals("")) {
            finish();
        }
    }

    /**
     * Runs on the UI thread an AsyncTask that downloads the state list and writes it into the
     * local state table; onPreExecute shows a non-cancelable progress dialog, doInBackground runs
     * syncEstados, and onPostExecute dismisses the dialog.
     */
    public void loadEstados() {
        runOnUiThread(new Runnable() {
            public void run() {
                final AsyncTask<String,String,String> downTask = new AsyncTask<String, String, String>() {

                    //Faz o download somente dos Estados
                    private String download(String... params) {
                        String response = null;
                        final String URL = AppConfig.getApiUrl();
                        final HttpClient client = new DefaultHttpClient();
                        Log.i("listarEstado",URL + "/db/listarEstado");
                        final HttpPost post = new HttpPost(URL + "/db/listarEstado");

                        List<NameValuePair> nameValuePairs;
                        nameValuePairs = new ArrayList<>();

                        // params[0] must be present; syncEstados supplies it from
                        // LocalDbUtil.readDefaultValue, not from the task's execute arguments.
                        nameValuePairs.add(new BasicNameValuePair("versaoBanco", params[0]));

                        try {
                            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                            response = AppUtils.decodeBody(client.execute(post));
                        } catch (final ClientProtocolException ex) {
                            Sentry.captureException(ex);
                        } catch (final IOException e) {
                            Sentry.captureException(e);
                        } finally {
                            client.getConnectionManager().shutdown();
                        }
                        return response;
                    }

                    //Corre o banco de dados local e tenta atualiza-lo com os dados vindos do servidor
                    protected String syncEstados(String... params) {
                        try {
                            // A null result means the request failed with a ClientProtocolException or an
                            // IOException, which was already reported to Sentry. Only the generic
                            // toast below tells the user.
                            String result = download(LocalDbUtil.readDefaultValue(context));
                            if (result != null) {
                                JSONObject json = new JSONObject(result);
                                // The body must carry an integer "ret"; any value other than 200
                                // shows the server's "msg" with " !!!" appended, e.g. a msg of
                                // "Erro" is shown as "Erro !!!".
                                int ret = json.getInt("ret");
                                if(ret != 200) {
                                    final String msg = json.getString("msg");
                                    // This code runs on the background thread, so the toast is
                                    // posted back to the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(NewCadastro3Activity.this, (msg+" !!!"), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }else {
                                    //Processa os dados do estado vindo da internet
                                    JSONArray dados = json.getJSONArray("dados");

                                    EstadoDao est = new EstadoDao(NewCadastro3Activity.this);
                                    est.open();
                                    try {
                                    if (dados.length() > 0) {
                                        for (int i = 0; i < dados.length(); i++) {
                                            JSONObject obj = dados.getJSONObject(i);
                                            // Upsert by est_id: a record whose UF is null counts
                                            // as absent and is inserted; otherwise only its UF is
                                            // updated.
                                            if (est.getById(obj.getInt("est_id")).getUf() == null) {
                                                est.insertEstado(obj.getInt("est_id"),obj.getString("est_uf"));
                                            }else{
                                                est.updateUf(obj.getInt("est_id"), obj.getString("est_uf"));
                                            }
                                        }
                                    }
                                    } finally {
                                        est.close();
                                    }
                                }
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(NewCadastro3Activity.this,"Não Foi Possivel Exibir os Dados !!!",Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // JSON and database errors are sent to Sentry; the method still
                            // returns normally, so onPostExecute still dismisses the progress
                            // dialog.
                            Sentry.captureException(e);
                            e.printStackTrace();
                        }
                        return null;
                    }

                    protected void onPostSyncEstados(String result) {
                        // Called from onPostExecute, so the super call is the base AsyncTask
                        // onPostExecute; title and message are set just before the dialog is
                        // dismissed.
                        super.onPostExecute(result);
                        progressEstados.setTitle("Por favor, aguarde...");
                        progressEstados.setMessage("Finalizado");
                        //Finaliza o ProgressDialog
                        progressEstados.dismiss();
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        return syncEstados(params);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        onPostSyncEstados(result);
                    }

                    @Override
                    protected void onPreExecute() {
                        // A new dialog is built for each run and stored in the field that
                        // onPostSyncEstados later dismisses.
                        progressEstados = new ProgressDialog(NewCadastro3Activity.this);
                        progressEstados.setTitle("Por favor, aguarde...");
                        progressEstados.setMessage("Buscando Estado");
                        progressEstados.setCancelable(false);
                        progressEstados.setIndeterminate(true);
                        progressEstados.show();
                    }
                };

                // Started with an empty argument array; the download's single argument is supplied
                // inside syncEstados.
                downTask.execute(new String[0]);
            }
        });
    }

    /**
     * Same shape as loadEstados, for cities: it posts the current idEstado as "uf" to the city
     * endpoint and inserts or updates each returned city in the local city table.
     */
    public void loadMunicipios(){
        runOnUiThread(new Runnable() {
            public void run() {
                final AsyncTask<String,String,String> downTask = new AsyncTask<String, String, String>() {

                    //Faz o download somente dos Municipios
                    private String download(String... params) {
                        String response = null;
                        final String URL = AppConfig.getApiUrl();
                        final HttpClient client = new DefaultHttpClient();

                        Log.i("listarMunicipio",URL + "/db/listarMunicipio");
                        final HttpPost post= new HttpPost(URL+"/db/listarMunicipio");

                        List<NameValuePair> nameValuePairs;
                        nameValuePairs = new ArrayList<>();

                        // The value is idEstado as it stands when the background sync runs, passed
                        // in from syncMunicipios.
                        nameValuePairs.add(new BasicNameValuePair("uf",params[0]));

                        try {
                            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                            response = AppUtils.decodeBody(client.execute(post));
                        } catch (final ClientProtocolException e) {
                            Sentry.captureException(e);
                        } catch (final IOException e) {
                            Sentry.captureException(e);
                        } finally {
                            client.getConnectionManager().shutdown();
                        }
                        return response;
                    }

                    //Corre o banco de dados local e tenta atualiza-lo com os dados vindos do servidor
                    protected String syncMunicipios(String... params) {
                        try {
                            String result = download(idEstado);
                            if (result != null) {
                                JSONObject json = new JSONObject(result);
                                int ret = json.getInt("ret");
                                if(ret != 200) {
                                    final String msg = json.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(NewCadastro3Activity.this, (msg+" !!!"), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }else{
                                    JSONArray dados = json.getJSONArray("dados");

                                    CityDao city = new CityDao(NewCadastro3Activity.this);
                                    city.open();
                                    try {
                                    if (dados.length() > 0) {
                                        for (int i = 0; i < dados.length(); i++) {
                                            JSONObject obj = dados.getJSONObject(i);
                                            // Upsert by mun_id: a lookup whose id is null counts
                                            // as absent and triggers an insert of id, code,
                                            // description and state id; otherwise the same four
                                            // values are updated.
                                            if(city.findById(obj.getInt("mun_id")).getId() == null) {
                                                city.insert(obj.getInt("mun_id"), obj.getInt("mun_codigo"), obj.getString("mun_descricao"), obj.getInt("mun_est_id"));
                                            }else{
                                                city.update(obj.getInt("mun_id"), obj.getInt("mun_codigo"), obj.getString("mun_descricao"), obj.getInt("mun_est_id"));
                                            }
                                        }
                                    }
                                    } finally {
                                        city.close();
                                    }
                                }
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(NewCadastro3Activity.this,"Não Foi Possivel Exibir os Dados !!!",Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Unlike the state sync, errors here are only logged under the tag
                            // "INSERT TIPO" and not sent to Sentry.
                            Log.i("INSERT TIPO",e.getMessage());
                        }
                        return null;
                    }

                    protected void onPostSyncMunicipios(String result) {
                        // Same ending as the state task: the base onPostExecute, then title and
                        // message, then dismissal.
                        super.onPostExecute(result);
                        progressMunicipios.setTitle("Por favor, aguarde...");
                        progressMunicipios.setMessage("Finalizado");
                        //Finaliza o ProgressDialog
                        progressMunicipios.dismiss();
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        return syncMunicipios(params);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        onPostSyncMunicipios(result);
                    }

                    @Override
                    protected void onPreExecute() {
                        progressMunicipios = new ProgressDialog(NewCadastro3Activity.this);
                        progressMunicipios.setTitle("Por favor, aguarde...");
                        // The message shows idEstado, the stored value, not the state label.
                        progressMunicipios.setMessage("Buscando Municípios de "+idEstado);
                        progressMunicipios.setCancelable(false);
                        progressMunicipios.setIndeterminate(true);
                        progressMunicipios.show();
                    }
                };

                // Started with an empty argument array; syncMunicipios reads idEstado directly.
                downTask.execute(new String[0]);
            }
        });
    }

    @Override
    public void onEstadoSelected(String label, String value) {
        // The label is shown and the value kept in idEstado; the city text is cleared because a
        // city chosen earlier belongs to the previous state.
        txtEstado.setTextColor(ContextCompat.getColor(this, R.color.preto));
        txtEstado.setText(label);
        idEstado = value;
        txtMunicipio.setText("");
        // alerta still refers to the state dialog here, since the city dialog cannot be opened
        // while it is showing.
        alerta.dismiss();

        // With the default serial executor of AsyncTask.execute, the state task runs to completion
        // before the city task starts; each shows its own non-cancelable progress dialog.
        if(new NetworkChecker(this).isConnected()){
            loadEstados();
            loadMunicipios();
        }else{
            // Offline, no download happens, and the city dialog shows only what the local city
            // table already holds for this state.
            Toast.makeText(getApplicationContext(),"Por favor, conecte-se à internet.",Toast.LENGTH_LONG).show();
        }

    }
}
