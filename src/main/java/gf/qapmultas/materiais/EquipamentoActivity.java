package gf.qapmultas.materiais;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.db.AnnexBDao;
import app.db.AnnexDao;
import gf.qapmultas.R;
import app.net.HttpRequests;
import util.AppUtils;
import app.util.NetworkChecker;
import app.util.SettingsStore;
import app.util.UserSession;

import io.sentry.Sentry;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Representa a { EquipamentoActivity }. Tela de equipamentos */
public class EquipamentoActivity extends AppCompatActivity {
  Context context;
  TextView equipamentoButton;
  TextView orientationText;
  TextView qapLabel;
  Toolbar toolbar;
  ProgressDialog progressDialog;
  /**
   * Incremented once by each annex sync when it finishes, whatever the outcome; startUpdate waits
   * for it to reach 2. It is written by the two sync tasks and read by the watcher thread.
   */
  volatile int syncedTables = 0;

  /**
   * Inicializa a tela criando os componentes; Cria os Listeners necessários.
   *
   * @param savedInstanceState - Bundle de dados
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_equipamento);


    // Cria a barra de título da tela
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    context = this;
    // Cria variáveis que serão usadas na activity
    equipamentoButton = findViewById(R.id.txtEquipamento);
    orientationText = findViewById(R.id.txtOrientacao);
    qapLabel = findViewById(R.id.lblQap);
    qapLabel.setText(AppUtils.getAppTitle(context));
    Spanned orientacaoTexto =
        Html.fromHtml(getResources().getString(R.string.msgEquipamento));
    orientationText.setText(orientacaoTexto);

    // <editor-fold desc="Listener do equipamentoButton">
    equipamentoButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              AnnexDao db = new AnnexDao(context);
              db.open();

              List response = db.findActive();
              db.close();
              // Caso existam equipamentos na tabela, abre a tela de seleção de equipamentos
              if (response.size() > 0) {
                final Intent intent = new Intent(context, EquipamentoListaActivity.class);
                startActivity(intent);
                (EquipamentoActivity.this)
                    .overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                // Caso não existam, exibe uma mensagem de atualização e permite sincronizar o banco
                // de dados
              } else {
                showUpdateDialog();
              }
            } catch (Exception ex) {
              Sentry.captureException(ex);
              ex.printStackTrace();
            }
          }
        });
    // </editor-fold>
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Fecha a Activity
    finish();
    return true;
  }

  /** Realiza a sincronização dos dados (tabelas anexo A e B) do banco de dados */
  public Boolean syncAllTables() {
    // Both calls only schedule tasks and return at once, so true is returned before either table
    // is updated.
    syncAnexoA();
    syncAnexoB();

    return true;
  }

  // region UI
  /** Mostra a caixa de alerta: "Gostaria de atualizar?" Se o usuário clicar em "SIM", sincroniza o
   * banco de dados */
  public void showUpdateDialog() {
    LayoutInflater li = LayoutInflater.from(this);
    View promptsView = li.inflate(R.layout.lightbox_alert, null);

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder.setView(promptsView);

    TextView tv = promptsView.findViewById(R.id.txtTeste);
    ImageView icon = promptsView.findViewById(R.id.iconLightBox);
    icon.setImageResource(R.drawable.warning);

    String str =
        "Notamos que esta funcionalidade está desatualizada. Gostaria de atualizar agora?";
    tv.setText(str);

    // Not cancelable: only the SIM or NÃO buttons close this dialog.
    alertDialogBuilder
        .setCancelable(false)
        .setNegativeButton(
            "NÃO",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                // Do nothing if "NO" is selected
              }
            })
        .setPositiveButton(
            "SIM",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                // Sincroniza as tabelas se houver conexão
                NetworkChecker nc = new NetworkChecker(EquipamentoActivity.this);

                // Without a connection nothing is synced and only a message is shown.
                if (nc.isConnected()) {
                  startUpdate();
                } else {
                  Toast.makeText(
                          getApplicationContext(), "Por favor, conecte-se à internet.", Toast.LENGTH_LONG)
                      .show();
                }
              }
            });

    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }
  // endregion

  // region DB - AnexoA / B
  /** Sincroniza a tabela Anexo A do banco de dados */
  public void syncAnexoA() {
    // AsyncTask must be executed on the main thread. syncAnexoA is reached from startUpdate's
    // doInBackground, so execution is posted to the UI thread. This method therefore returns
    // before the request is even sent.
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            AsyncTask syncing =
                new AsyncTask() {
                  /**
                   * Método executado em segundo plano. Faz a requisição e sincronização do Banco de
                   * dados. Após isso, guarda um identificador de que a tabela anexo A foi
                   * atualizada
                   */
                  protected String syncInBackground(String... params) {
                    try {
                      // Monta o JSON com os dados da requisição http
                      HashMap<String, String> requestPayload = new HashMap<>();
                      requestPayload.put("versaoBanco", "0");
                      UserSession s = new UserSession(context);
                      String temp = s.getUser().getDueDate();
                      requestPayload.put("apiKey", temp);

                      // Envia a requisição http e armazena o resultado
                      String res =
                          HttpRequests.postQuick(EquipamentoActivity.this, "/db/listarAnexoA", requestPayload);

                      // Verifica se a requisição foi bem sucedida
                      if (res != null) {
                        // A "socketTimeout" reply, a null reply and any exception all reset the
                        // flag to empty. A non-200 reply shows the server message and leaves the
                        // flag as it was.
                        if (!res.equals("socketTimeout")) {
                          JSONObject response = new JSONObject(res);
                          if (response.getInt("ret") != 200) {
                            final String msg = response.getString("msg");
                            runOnUiThread(
                                new Runnable() {
                                  @Override
                                  public void run() {
                                    Toast.makeText(EquipamentoActivity.this, msg + " !!!", Toast.LENGTH_LONG)
                                        .show();
                                  }
                                });
                          } else {
                            JSONArray dados = response.getJSONArray("dados");
                            AnnexDao db = new AnnexDao(EquipamentoActivity.this);
                            db.open();
                            // Verifica se a requisição retorno os dados esperados
                            if (dados.length() > 0) {
                              db.deleteAll();
                              db.insertAll(dados);
                              SettingsStore.savePreference(context, "dbAnexoA", "ok");
                            }

                            db.close();
                          }
                        } else {
                          SettingsStore.savePreference(context, "dbAnexoA", "");
                        }
                      } else {
                        SettingsStore.savePreference(context, "dbAnexoA", "");
                      }
                    } catch (Exception ex) {
                      Sentry.captureException(ex);
                      ex.printStackTrace();
                      SettingsStore.savePreference(context, "dbAnexoA", "");
                    }
                    syncedTables++;
                    return null;
                  }
                  /** Executa o procedimento após o envio da requisição */
                  protected void handleResult(String result) {
                    super.onPostExecute(result);
                  }

                  @Override
                  protected Object doInBackground(Object[] params) {
                    return syncInBackground((String[]) params);
                  }

                  @Override
                  protected void onPostExecute(Object result) {
                    handleResult((String) result);
                  }

                  @Override
                  protected void onPreExecute() {}
                };
            // Passing a String[] makes it the params array itself, so the cast to String[] in
            // doInBackground holds. Calling execute() with no arguments would hand over an
            // Object[] and the cast would throw ClassCastException.
            syncing.execute(new String[0]);
          }
        });
  }

  /** Sincroniza a tabela Anexo B do banco de dados */
  public void syncAnexoB() {
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            AsyncTask syncing =
                new AsyncTask() {
                  /**
                   * Método executado em segundo plano. Faz a requisição e sincronização do Banco de
                   * dados. Após isso, guarda um identificador de que a tabela anexo B foi
                   * atualizada
                   */
                  protected String syncInBackground(String... params) {
                    try {
                      // Monta o JSON com os dados da requisição http
                      HashMap<String, String> requestPayload = new HashMap<>();
                      // Same flow as syncAnexoA, but it uses the annex B endpoint, AnnexBDao and
                      // the "dbAnexoB" flag.
                      requestPayload.put("versaoBanco", "0");
                      UserSession s = new UserSession(context);
                      String temp = s.getUser().getDueDate();
                      requestPayload.put("apiKey", temp);

                      // Envia a requisição http e armazena o resultado
                      String res =
                          HttpRequests.postQuick(EquipamentoActivity.this, "/db/listarAnexoB", requestPayload);

                      // Verifica se a requisição foi bem sucedida
                      if (res != null) {
                        if (!res.equals("socketTimeout")) {
                          JSONObject response = new JSONObject(res);
                          if (response.getInt("ret") != 200) {
                            final String msg = response.getString("msg");
                            runOnUiThread(
                                new Runnable() {
                                  @Override
                                  public void run() {
                                    Toast.makeText(EquipamentoActivity.this, msg + " !!!", Toast.LENGTH_LONG)
                                        .show();
                                  }
                                });
                          } else {
                            JSONArray dados = response.getJSONArray("dados");
                            AnnexBDao db = new AnnexBDao(EquipamentoActivity.this);
                            db.open();
                            // Verifica se a requisição retorno os dados esperados
                            if (dados.length() > 0) {
                              db.deleteAll();
                              db.insertAll(dados);
                              SettingsStore.savePreference(context, "dbAnexoB", "ok");
                            }

                            db.close();
                          }
                        } else {
                          SettingsStore.savePreference(context, "dbAnexoB", "");
                        }
                      } else {
                        SettingsStore.savePreference(context, "dbAnexoB", "");
                      }
                    } catch (Exception ex) {
                      Sentry.captureException(ex);
                      ex.printStackTrace();
                      SettingsStore.savePreference(context, "dbAnexoB", "");
                    }
                    syncedTables++;
                    return null;
                  }
                  /** Executa o procedimento após o envio da requisição */
                  protected void handleResult(String result) {
                    super.onPostExecute(result);
                  }

                  @Override
                  protected Object doInBackground(Object[] params) {
                    return syncInBackground((String[]) params);
                  }

                  @Override
                  protected void onPostExecute(Object result) {
                    handleResult((String) result);
                  }

                  @Override
                  protected void onPreExecute() {}
                };
            syncing.execute(new String[0]);
          }
        });
  }
  // endregion

  /** Mostra uma tela de Loading e realiza uma nova sincronização do banco de dados */
  public void startUpdate() {
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            AsyncTask syncing =
                new AsyncTask() {
                  // Envia uma nova requisição para sincronizar ambas as tabelas (anexo A e B)
                  protected String syncInBackground(String... arg0) {
                    syncAllTables();
                    return null;
                  }
                  protected void handleResult(String result) {
                    super.onPostExecute(result);

                    // Cria uma Thread para verificar a situação das tabelas e, caso já tenham sido
                    // sincronizadas, finaliza o processo e oculta a tela de Loading
                    new Thread(
                            new Runnable() {
                              public void run() {
                                // Repete o loop até que as tabelas sejam atualizadas
                                try {
                                  while (true) {
                                    // The loop ends only after both annex syncs have counted. Each
                                    // sync counts once it finishes, whether or not it stored rows,
                                    // so the progress dialog stays until both syncs are done. The
                                    // table state is checked every 2000 ms.
                                    if (syncedTables >= 2) {
                                      break;
                                    } else {
                                      Thread.sleep(2000);
                                    }
                                  }
                                  // progressDialog is set only in onPreExecute, hence the null
                                  // check.
                                  if (progressDialog != null) {
                                    progressDialog.dismiss();
                                  }
                                } catch (Exception ex) {

                                  Sentry.captureException(ex);
                                  ex.printStackTrace();
                                }
                              }
                            })
                        .start();
                  }

                  @Override
                  protected Object doInBackground(Object[] params) {
                    return syncInBackground((String[]) params);
                  }

                  @Override
                  protected void onPostExecute(Object result) {
                    handleResult((String) result);
                  }

                  protected void onPreExecute() {
                    // The progress dialog cannot be cancelled, so it stays on screen until the
                    // watcher thread dismisses it.
                    syncedTables = 0;
                    progressDialog = new ProgressDialog(EquipamentoActivity.this);
                    progressDialog.setTitle("Conectando...");
                    progressDialog.setMessage(
                        "Este processo é bem rápido. Em instantes isso terá terminado.");
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();
                  }
                };
            syncing.execute(new String[0]);
          }
        });
  }
}
