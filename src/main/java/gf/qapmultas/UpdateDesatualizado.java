/*
 * Tells the user the local database is behind the latest known one and lets them request an
 * import. The old value comes from LocalDbUtil.readDefaultValue and the new one from the
 * ultimaVersaoDB preference. Both fill the message and are compared as integers on tap. If the new
 * value is larger and the user confirms, a worker thread checks connectivity and returns
 * ACTION=IMPORTAR to the caller. Nothing in this screen changes the database itself.
 */
package gf.qapmultas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import app.util.LocalDbUtil;
import app.util.NetworkChecker;
import app.util.SettingsStore;

import io.sentry.Sentry;

public class UpdateDesatualizado extends AppCompatActivity {
		
		  Toolbar toolbar;
		  Context context;
		  RelativeLayout relImportarDados;
		  TextView textView;
		  LinearLayout layout;
		  /**
		   * Shared dialog reference that the OnShowListener reads back when coloring the confirm
		   * button.
		   */
		  AlertDialog alertDialog = null;
		  
		@Override
		  protected void onCreate(Bundle savedInstanceState) {
		      super.onCreate(savedInstanceState);
		      setContentView(R.layout.activity_update_desatualizado);
		      //montando a actionbar
		      toolbar = (Toolbar) findViewById(R.id.toolbar);
		      setSupportActionBar(toolbar);
		      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		      getSupportActionBar().setDisplayShowTitleEnabled(false);
		      setTitle("BANCO DE DADOS");
		      toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.azul));
		  
		      //recuperando o contexto da activity
		      context = this;
		      
		      //mapear VIEWS entre os objetos do .XML e .JAVA
		      textView=(TextView)findViewById(R.id.text);
		      relImportarDados=(RelativeLayout)findViewById(R.id.relImportarDados);
		      layout = findViewById(R.id.layout);
		      // Both values are read once at creation; the click handler compares these captured
		      // strings, not fresh reads.
		      String bancoDeDadosOld = LocalDbUtil.readDefaultValue(context);
		      final String bancoDeDadosNew = SettingsStore.readPreference(getApplicationContext(), "ultimaVersaoDB");
		      
		      // Both values must be non-null here, because String.replace receives them directly.
		      String msgDesatualizado = getResources().getString(R.string.msgDesatualizado).replace("@@BDOLD@@", bancoDeDadosOld).replace("@@BDNEW@@", bancoDeDadosNew);
		      textView.setText(Html.fromHtml(msgDesatualizado));
		      
		      relImportarDados.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  
		        	  // Values that are not plain integers make parseInt throw
		        	  // NumberFormatException. The outer catch reports it, so neither a dialog nor
		        	  // a Snackbar appears. Example: old 41 and new 42 open the confirm dialog,
		        	  // while 42 and 42, or 43 and 42, show the already-updated Snackbar.
		        	  try {
		        		  
		        		  if(Integer.parseInt(bancoDeDadosNew) > Integer.parseInt(bancoDeDadosOld)){

			              LayoutInflater inflater = LayoutInflater.from(UpdateDesatualizado.this);
			              View dialogView = inflater.inflate(R.layout.lightbox_alert, null);
			              AlertDialog.Builder builder = new AlertDialog.Builder(UpdateDesatualizado.this);
			              builder.setView(dialogView);

			              TextView txtTeste = (TextView)dialogView.findViewById(R.id.txtTeste);

			              ImageView iconLightBox=(ImageView)dialogView.findViewById(R.id.iconLightBox);
			              iconLightBox.setImageResource(R.drawable.warning);
			              txtTeste.setText("Deseja realmente atualizar o banco de dados do aplicativo?");

			              // Not cancelable, so the user must answer NÃO or SIM; NÃO only closes
			              // the dialog.
			              builder.setCancelable(false)
			              .setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
			
			                  public void onClick(DialogInterface dialog, int id) {
			                  // User cancelled the dialog
			                  	}
			              	}).
			                 setPositiveButton("SIM", new DialogInterface.OnClickListener() {
					        	public void onClick(DialogInterface dialog,int which) {
					        		
					        		// A 100 ms wait on the main thread comes first; the
					        		// connectivity check then runs on a new worker thread.
					        		Handler delay = new Handler(Looper.getMainLooper());
		    	                    delay.postDelayed(new Runnable() {
						                @Override
						                public void run() { 
						                	
						                	new Thread(new Runnable() {
					                		    @Override
					                		    public void run() {
					                		      // When connected, only the result is set and the
					                		      // screen closes; no local data is cleared here. When
					                		      // offline, a Snackbar shows the server message and
					                		      // the screen stays open. Exceptions go to Sentry.
					                		      try{
					                		        // verifica se o servidor está disponível
					                		        if(new NetworkChecker(UpdateDesatualizado.this).isConnected()){
					                		        	
					                		        	Intent i=new Intent();
														i.putExtra("ACTION","IMPORTAR");
														setResult(RESULT_OK,i); 
														
														//FINALIZANDO A ATIVIDADE E RETORNANDO PARA QUEM CHAMOU A MESMA				
														finish();
														// ANIMAÇÃO DE VOLTA PARA A ACTIVITY PRINCIPAL	
														overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
					                		        	
											                
					                		        }else{ 
					                		        		                		        			                		        	
					                		        	Snackbar.make(layout, getResources().getString(R.string.servidorEmManutencao), Snackbar.LENGTH_LONG).show();	                		        	
					                		        	                		        	
					                		        }
					                		        
					                		      }catch (Exception e) {
					                		    	  Sentry.captureException(e);
					                		    	  e.printStackTrace();
					                		      }
					                		    }
					                		  }).start();
						                	
						                }
						            },100);
				        		}
		                    })
			              ;
		        	  
			         alertDialog=builder.create();

			       // The color is applied in onShow, once the dialog has created its buttons.
			       alertDialog.setOnShowListener(new DialogInterface.OnShowListener()    
			        {
			            @Override
			            public void onShow(DialogInterface arg0) {
			                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(UpdateDesatualizado.this,R.color.verde));
			            }
			        });
			          alertDialog.show();
		        	  
		        	  }else{		        		  
		        		 Snackbar.make(layout, "Aplicativo já está atualizado!", Snackbar.LENGTH_LONG).show();
		        	  }
		        	  
		              } catch (Exception e) {
		               Sentry.captureException(e);
		            	   e.printStackTrace();
		            }
	        	
		          }
		          
		          });

		  }
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// No menu resource is inflated here.
			super.onCreateOptionsMenu(menu);
		    return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle presses on the action bar items
		    switch (item.getItemId()) {
		    // Every menu item, including the up arrow, closes the screen with the slide-right
		    // transition and sets no result.
		    default: finish();
		    		// ANIMAÇÃO DE VOLTA PARA A ACTIVITY PRINCIPAL	
					overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
		    		return true;	
		    }
		}
		  
	}
