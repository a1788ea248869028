/*
 * Shows a menu screen whose three buttons open list screens, plus an info dialog, and keeps a
 * local resolutions table that can be refilled from the server. onCreate picks the dark or light
 * theme, wires the buttons and the info icon, then calls applyTheme. Tapping the resolutions
 * button reads the table through ResolucaoDao. When the table is empty, showUpdateDialog offers a
 * download, and downloadUpdate shows a progress dialog and runs syncResolucoes. A separate thread
 * then waits on the loadsDone counter before dismissing that dialog, so progressDialog and
 * loadsDone are the state the two tasks share.
 */
package gf.qapmultas.materiais;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.net.HttpRequests;

import util.AppUtils;
import app.util.NetworkChecker;
import app.util.SettingsStore;
import app.util.UserSession;

import app.db.ResolucaoDao;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NormasActivity extends AppCompatActivity {

	Toolbar toolbar;
	TextView textResolucoes,textOrientacao,textPortarias,textDeliberacoes,labelQap;
	ImageView imageInfo;
	Context context;

	RelativeLayout rootLayout;
	AlertDialog infoDialog = null;

	/**
	 * Recolours the toolbar, background, navigation icon, text buttons and info icon for the
	 * current dark or light mode. It reads fields that onCreate fills, so it must run after those
	 * findViewById calls. The navigation icon can be null when the toolbar shows none, hence the
	 * check.
	 */
	private void applyTheme(){
		if(AppUtils.isDarkMode(context)){
			//dark
			toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
			rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));

			Drawable drawable = toolbar.getNavigationIcon();
			if (drawable != null) {
				drawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
			}

			textOrientacao.setTextColor(context.getResources().getColor(R.color.textFuncoesDark));
			textDeliberacoes.setBackground(context.getResources().getDrawable(R.drawable.borderfunctiondark));
			textDeliberacoes.setTextColor(context.getResources().getColor(R.color.textBotaoFuncoesDark));
			textPortarias.setBackground(context.getResources().getDrawable(R.drawable.borderfunctiondark));
			textPortarias.setTextColor(context.getResources().getColor(R.color.textBotaoFuncoesDark));
			textResolucoes.setBackground(context.getResources().getDrawable(R.drawable.borderfunctiondark));
			textResolucoes.setTextColor(context.getResources().getColor(R.color.textBotaoFuncoesDark));

			// Tints the info icon through DrawableCompat so the tint also applies on platform
			// versions without native drawable tinting.
			Drawable wrappedDrawable = DrawableCompat.wrap(imageInfo.getDrawable());
			DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, R.color.colorIconInfoDark));


		}else{
			//light
			toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
			rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));

			Drawable drawable = toolbar.getNavigationIcon();
			if (drawable != null) {
				drawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
			}

			textOrientacao.setTextColor(context.getResources().getColor(R.color.textFuncoes));
			textOrientacao.setTextColor(context.getResources().getColor(R.color.textFuncoes));
			textDeliberacoes.setBackground(context.getResources().getDrawable(R.drawable.borderfunction));
			textDeliberacoes.setTextColor(context.getResources().getColor(R.color.textBotaoFuncoes));
			textPortarias.setBackground(context.getResources().getDrawable(R.drawable.borderfunction));
			textPortarias.setTextColor(context.getResources().getColor(R.color.textBotaoFuncoes));
			textResolucoes.setBackground(context.getResources().getDrawable(R.drawable.borderfunction));
			textResolucoes.setTextColor(context.getResources().getColor(R.color.textBotaoFuncoes));

			Drawable wrappedDrawable = DrawableCompat.wrap(imageInfo.getDrawable());
			DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, R.color.colorIconInfo));

		}
	}

	 /**
	  * Returns true as soon as the sync task has been queued. The result does not say whether the
	  * download worked, since syncResolucoes only posts the work to the UI thread and returns.
	  */
	 public Boolean runSyncResolucoes() {
		syncResolucoes();
        return true;
    }

	/**
	 * Asks whether to download, in a dialog that back or outside taps cannot dismiss. "NÃO" just
	 * closes it. "SIM" starts downloadUpdate only when NetworkChecker reports a connection, and
	 * otherwise shows a toast.
	 */
	public void showUpdateDialog() {
		LayoutInflater factoryRel = LayoutInflater.from(context);
		final View viewRel = factoryRel.inflate(R.layout.lightbox_alert, null);
		AlertDialog.Builder alertDialogBuilderRel = new AlertDialog.Builder(context);
		alertDialogBuilderRel.setView(viewRel);
		TextView txtTeste = (TextView) viewRel.findViewById(R.id.txtTeste);
		ImageView icon = (ImageView) viewRel.findViewById(R.id.iconLightBox);
		icon.setImageResource(R.drawable.warning);
		txtTeste.setText("Notamos que esta funcionalidade está desatualizada. Gostaria de atualizar agora?");
		alertDialogBuilderRel.setCancelable(false)
				.setNegativeButton("NÃO",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
					}
				}).setPositiveButton("SIM",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						NetworkChecker networkChecker = new NetworkChecker(context);
						if(networkChecker.isConnected()){
							downloadUpdate();
						}else{
							Toast.makeText(context, "Por favor, conecte-se à internet.", Toast.LENGTH_LONG).show();
						}
					}
				});
		AlertDialog alertDialogRel = alertDialogBuilderRel.create();
		alertDialogRel.show();
	}

	/**
	 * Created by downloadUpdate or, if still null, by the onPreExecute of syncResolucoes. It is
	 * dismissed by the waiting thread in downloadUpdate.
	 */
	ProgressDialog progressDialog;
	/**
	 * Counts finished sync attempts. syncResolucoes increments it on every outcome (success,
	 * server error, timeout, null response, exception), so the waiting loop in downloadUpdate ends
	 * whichever way the sync finishes. It is volatile because that loop reads it from a different
	 * thread than the one writing it.
	 */
	volatile int loadsDone = 0;
	/**
	 * Downloads the whole resolutions list in the background and replaces the local table with it.
	 * Wrapping the task in runOnUiThread lets a worker thread call this, as downloadUpdate does,
	 * because an AsyncTask has to be executed from the UI thread.
	 */
	public void syncResolucoes() {
		runOnUiThread(new Runnable() {
			public void run() {
				new AsyncTask<String, Void, String>() {
					@Override
					protected String doInBackground(String... params) {
						ResolucaoDao rd = null;
						try {

							HashMap<String, String> postParam = new HashMap<>();
							postParam.put("versaoBanco", "0");
							postParam.put("apiKey", new UserSession(context).getUser().getApiKey());

							String response = HttpRequests.postQuick(NormasActivity.this,"/db/listarResolucao", postParam);
							// A null response and the "socketTimeout" marker both count as
							// failure. The dbResolucao preference is cleared, so the table is not
							// marked as loaded.
							if(response!=null){
								if(!response.equals("socketTimeout")){
									JSONObject json = new JSONObject(response);
									int ret = json.getInt("ret");
									if(ret==200) {
										JSONArray dados = json.getJSONArray("dados");

										rd = new ResolucaoDao(context);
										rd.open();
										// An empty dados array leaves the existing rows and the
										// preference untouched, but still counts as a finished
										// load.
										if(dados.length()>0){
											// Deletes before inserting so the table holds exactly
											// the server's list: with 3 rows stored and 5
											// received, it ends with 5, not 8.
											rd.deleteAll();
											rd.insertAll(dados);

											SettingsStore.savePreference(context,"dbResolucao","ok");
										}
										loadsDone++;

									}else{
										// For any ret other than 200, the server message is shown
										// in a toast on the UI thread and the preference keeps its
										// old value.
										final String msg = json.getString("msg");
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(context, msg + " !!!", Toast.LENGTH_LONG).show();
											}
										});
										loadsDone++;
									}
								}else{
									SettingsStore.savePreference(context,"dbResolucao","");
									loadsDone++;
								}
							}else{
								SettingsStore.savePreference(context,"dbResolucao","");
								loadsDone++;
							}

						} catch (Exception e) {
							Sentry.captureException(e);
							e.printStackTrace();
							SettingsStore.savePreference(context,"dbResolucao","");
							loadsDone++;
						} finally {
							// Closes the DAO on every path, including when parsing or inserting
							// fails after open.
							if (rd != null) rd.close();
						}

						return null;
					}


					// Runs once the download is done and only changes the shared dialog's title.
					// Dismissing it is left to the thread that downloadUpdate starts.
					protected void onPostExecute(String result){
						super.onPostExecute(result);
						progressDialog.setTitle("Por favor, aguarde...");
						progressDialog.setMessage("Este processo é bem rápido. Em instantes isso terá terminado.");
					}

					@Override
					protected void onPreExecute() {
						// When downloadUpdate has already shown a dialog, this skips building a
						// second one, so both tasks use the same progressDialog.
						if(progressDialog==null) {
							progressDialog = new ProgressDialog(context);
							progressDialog.setTitle("Conectando...");
							progressDialog.setMessage("Este processo é bem rápido. Em instantes isso terá terminado.");
							progressDialog.setCancelable(false);
							progressDialog.setIndeterminate(true);
							progressDialog.show();
						}
					}
				}.execute();
			}
		});
	}

	/**
	 * Resets the counter, shows the progress dialog and runs the sync from a background task.
	 * syncResolucoes only queues its own task, so this task's onPostExecute can run before the
	 * download ends. That is why it starts a thread that polls loadsDone.
	 */
	public void downloadUpdate() {
		runOnUiThread(new Runnable() {
			public void run() {
				new AsyncTask<String, Void, String>() {
					@Override
					protected String doInBackground(String... params) {
						runSyncResolucoes();
						return null;
					}

					protected void onPostExecute(String result){
						super.onPostExecute(result);
						new Thread(new Runnable() {
						    public void run() {
						        //background thread
						        try {
									// Checks every 2000 ms until syncResolucoes reports one
									// finished attempt. For a download taking 5 s, the checks at
									// 0, 2 and 4 s still see 0, and the one at about 6 s ends the
									// loop.
									while (loadsDone < 1){
										Thread.sleep(2000);
									}
									if(progressDialog!=null){
										progressDialog.dismiss();
									}

						        }catch (Exception e){
									Sentry.captureException(e);
									e.printStackTrace();
								}
						    }
						  }).start();
					}

					@Override
					protected void onPreExecute() {
						// Reset before each download so a count left over from an earlier run
						// cannot end the wait at once.
						loadsDone = 0;
						progressDialog = new ProgressDialog(context);
						progressDialog.setTitle("Conectando...");
						progressDialog.setMessage("Este processo é bem rápido. Em instantes isso terá terminado.");
						progressDialog.setCancelable(false);
						progressDialog.setIndeterminate(true);
						progressDialog.show();
					}
				}.execute();
			}
		});
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views use it.
        if(AppUtils.isDarkMode(getApplicationContext())){
            setTheme(R.style.AppThemeDark);
        }else{
            setTheme(R.style.AppTheme);
        }

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normas);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The up arrow is what gives the toolbar a navigation icon for applyTheme to recolour.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		context = this;

		textResolucoes = (TextView) findViewById(R.id.txtResolucoes);
		textPortarias = (TextView) findViewById(R.id.txtPortarias);
		textDeliberacoes = (TextView) findViewById(R.id.txtDeliberacoes);
		textOrientacao = (TextView) findViewById(R.id.txtOrientacao);
		labelQap = (TextView) findViewById(R.id.lblQap);
		imageInfo = (ImageView) findViewById(R.id.imgInfo);

        labelQap.setText(AppUtils.getAppTitle(context));

		rootLayout = (RelativeLayout) findViewById(R.id.layout);

		textOrientacao.setText(Html.fromHtml(getResources().getString(R.string.msgDenatran)));

		// Builds the dialog on a themed context that matches the mode, and only its close button
		// dismisses it. The most recent dialog is kept in infoDialog.
		imageInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater factoryRel = LayoutInflater.from(context);
				final View viewRel = factoryRel.inflate(R.layout.lightbox_alert, null);

				Context c;
				AlertDialog.Builder alertDialogBuilderRel;
				if(AppUtils.isDarkMode(context)){
					c = new ContextThemeWrapper(context, R.style.AlertDialogDark);
					alertDialogBuilderRel = new AlertDialog.Builder(c);
				}else{
					c = new ContextThemeWrapper(context, R.style.AlertDialog);
					alertDialogBuilderRel = new AlertDialog.Builder(c);
				}
				alertDialogBuilderRel.setView(viewRel);

				//aviso
				TextView txtTeste = (TextView) viewRel.findViewById(R.id.txtTeste);
				ImageView icon = (ImageView) viewRel.findViewById(R.id.iconLightBox);
				RelativeLayout relTop = (RelativeLayout) viewRel.findViewById(R.id.rel);

				relTop.setBackgroundColor(context.getResources().getColor(AppUtils.isDarkMode(context)?R.color.relTopLightboxDark:R.color.relTopLightbox));
				icon.setImageResource(R.drawable.info2);

				txtTeste.setText(Html.fromHtml(getResources().getString(R.string.msgSaibaMaisDenatran)));
				txtTeste.setTextColor(context.getResources().getColor(AppUtils.isDarkMode(context)?R.color.textLightboxDark:R.color.textLightbox));
				//end aviso
				alertDialogBuilderRel.setCancelable(false)
						.setPositiveButton("FECHAR",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
							}
						});
				infoDialog = alertDialogBuilderRel.create();
				infoDialog.show();


			}
		});



		textResolucoes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ResolucaoDao rd = null;
				try{
					rd = new ResolucaoDao(context);
					rd.open();
					List resolucoes = rd.listWithRelatedDocs();

					// Opens the list only when the DAO returns at least one row. An empty table
					// leads to the download prompt instead.
					if(resolucoes.size()>0){
						Intent intent =  new Intent(context,ResolucaoListaActivity.class);
						startActivity(intent);
					}else{
                        showUpdateDialog();
					}

				}catch (Exception e){
					Sentry.captureException(e);
					e.printStackTrace();
				} finally {
					if (rd != null) rd.close();
				}
			}
		});

		textPortarias.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent =  new Intent(context,PortariaListaActivity.class);
				startActivity(intent);
			}
		});


		textDeliberacoes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent =  new Intent(context,DeliberacaoListaActivity.class);
				startActivity(intent);
			}
		});

		// Called last because it reads every view field found above.
		applyTheme();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

}
