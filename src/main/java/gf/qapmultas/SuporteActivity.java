/*
 * Shows a support screen with two actions on local data and one line of version info. A general
 * reset clears app data at once, shows a progress dialog for about three seconds and then a
 * completion dialog, and returns ACTION=ZERAR to the caller. A restore checks connectivity on a
 * worker thread, clears the local database and returns ACTION=IMPORTAR. Each description text gets
 * a clickable "SAIBA MAIS" range that opens an explanatory dialog. Every dialog built here is
 * stored in the single alertDialog field, which the show listeners read back to color the confirm
 * button.
 */
package gf.qapmultas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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

import util.AppUtils;
import app.util.LocalDbUtil;
import app.util.NetworkChecker;
import app.util.UserSession;

import io.sentry.Sentry;

public class SuporteActivity extends AppCompatActivity {
	
	  Toolbar toolbar;
	  Context context;
	  RelativeLayout relRestaurarDados,relResetGeral;
	  TextView infoText, txtResetGeral,txtRestaurarDados;

	  LinearLayout layout;
	  ProgressDialog progressDialog;
	  /**
	   * Read once in onCreate from the session user, before any reset can run, so the completion
	   * dialog can still insert it after AppUtils.clearAppData has run.
	   */
	  String email;
	  
	  /**
	   * Holds whichever dialog was built last; each flow overwrites it just before show. The
	   * OnShowListeners read this field rather than their argument, so it must still point at the
	   * dialog being shown when onShow fires.
	   */
	  AlertDialog alertDialog = null;
	  
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.activity_suporte);
	      //montando a actionbar
	      toolbar = (Toolbar) findViewById(R.id.toolbar);
	      setSupportActionBar(toolbar);
	      // getSupportActionBar is non-null here because setSupportActionBar was just given the
	      // toolbar.
	      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	      getSupportActionBar().setDisplayShowTitleEnabled(false);
	      setTitle("AJUSTES TÉCNICOS");
	      toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.azul));
	  
	      //recuperando o contexto da activity
	      context = this;
	      
	      //mapear VIEWS entre os objetos do .XML x .JAVA
	      relRestaurarDados = findViewById(R.id.relRestaurarDados);
	      relResetGeral = findViewById(R.id.relResetGeral);
	      txtRestaurarDados = findViewById(R.id.txtRestaurarDados);
	      txtResetGeral = findViewById(R.id.txtResetGeral);
	      infoText = findViewById(R.id.txtInfoApp);
	      
	      // Html.fromHtml renders the markup in the string resources; the plain characters of the
	      // result are read back below to find where the link goes.
	      txtRestaurarDados.setText(Html.fromHtml(getResources().getString(R.string.msgRestaurarDados)));
	      txtResetGeral.setText(Html.fromHtml(getResources().getString(R.string.msgResetGeral)));
	      
	      layout = findViewById(R.id.layout);	      
	      // Precondition: the session holds a user when this screen opens, since getUser() is
	      // dereferenced directly.
	      UserSession session = new UserSession(getApplicationContext());
	      email = session.getUser().getEmail();
	      
	      // toString keeps only the rendered characters, so indexes found in these strings match
	      // positions in the spannables built from them.
	      String strTextViewRestore = txtRestaurarDados.getText().toString();
	      String strTextViewReset = txtResetGeral.getText().toString();
	      
	      // Initialize a new spannable
	      final Spannable spannableRestore = new SpannableString(strTextViewRestore);
	      final Spannable spannableReset = new SpannableString(strTextViewReset);

	      // Initialize a new clickable span
	      ClickableSpan clickableRestore = new ClickableSpan() {
	          @Override
	          public void onClick(View widget) {
	              // Each tap inflates a fresh lightbox_alert view and builder, so no dialog view
	              // is shared between taps.
	              LayoutInflater inflaterRestore =LayoutInflater.from(SuporteActivity.this);
	              View dialogViewRestore =inflaterRestore.inflate(R.layout.lightbox_alert,null);
	              AlertDialog.Builder builderRestore =new AlertDialog.Builder(SuporteActivity.this);
	              builderRestore.setView(dialogViewRestore);

	              TextView txtTesteRestore = (TextView)dialogViewRestore.findViewById(R.id.txtTeste);
	              
	              ImageView iconLightBoxRestore=(ImageView)dialogViewRestore.findViewById(R.id.iconLightBox);
	              iconLightBoxRestore.setImageResource(R.drawable.warning);

	              txtTesteRestore.setText(Html.fromHtml(getResources().getString(R.string.msgSaibaMaisRestaurarDados)));

	              // Not cancelable: back and outside taps are ignored, so FECHAR is the only way
	              // to close it.
	              builderRestore.setCancelable(false)
	              .setPositiveButton("FECHAR", new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int which) {
	                  // the dialog just closes
	                  }
	                });

	              // Replaces any earlier reference in the shared field.
	              alertDialog=builderRestore.create();
	              alertDialog.show();
	          }
	      };

	   // Initialize a new clickable span
	      ClickableSpan clickableReset = new ClickableSpan() {
	          @Override
	          public void onClick(View widget) {
	              LayoutInflater inflaterReset =LayoutInflater.from(SuporteActivity.this);
	              View dialogViewReset =inflaterReset.inflate(R.layout.lightbox_alert,null);
	              AlertDialog.Builder builderReset =new AlertDialog.Builder(SuporteActivity.this);
	              builderReset.setView(dialogViewReset);

	              TextView txtTesteReset = (TextView)dialogViewReset.findViewById(R.id.txtTeste);

	              ImageView iconLightBoxReset=(ImageView)dialogViewReset.findViewById(R.id.iconLightBox);
	              iconLightBoxReset.setImageResource(R.drawable.warning);

	              txtTesteReset.setText(Html.fromHtml(getResources().getString(R.string.msgSaibaMaisResetGeral)));

	              builderReset.setCancelable(false)
	              .setPositiveButton("FECHAR", new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int which) {
	                  // the dialog just closes

	                  }
	                });

	              alertDialog=builderReset.create();
	              alertDialog.show();
	          }
	      };

	      
	      // Make the "SAIBA MAIS" text clickable
	      spannableRestore.setSpan(
	    		  clickableRestore,
	              strTextViewRestore.indexOf("SAIBA MAIS"),
	              strTextViewRestore.indexOf("SAIBA MAIS") + 10,
	              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
	      );
	      
	      // Make the "SAIBA MAIS" text clickable
	      spannableReset.setSpan(
	    		  clickableReset,
	              strTextViewReset.indexOf("SAIBA MAIS"),
	              strTextViewReset.indexOf("SAIBA MAIS") + 10,
	              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
	      );

	      // Set the TextView as clickable
	      txtRestaurarDados.setLinksClickable(true);
	      // The spans set above start at the first "SAIBA MAIS" and end 10 characters later, the
	      // length of that phrase. For example, in "Toque em SAIBA MAIS" indexOf gives 9, so the
	      // span covers 9 to 19. Each resource text must contain the phrase, because indexOf
	      // returns -1 when it is absent. LinkMovementMethod is needed for a tap on that range to
	      // reach the ClickableSpan.
	      txtRestaurarDados.setMovementMethod(LinkMovementMethod.getInstance());
	    // Set the new text to TextView
	      txtRestaurarDados.setText(spannableRestore, TextView.BufferType.SPANNABLE);

	    // Set the TextView as clickable
	      txtResetGeral.setLinksClickable(true);
	      // The same setup applies to the reset text; the following setText with the spannable
	      // replaces the HTML text set earlier.
	      txtResetGeral.setMovementMethod(LinkMovementMethod.getInstance());
	    // Set the new text to TextView
	      txtResetGeral.setText(spannableReset, TextView.BufferType.SPANNABLE);
	      
	      
	      // AÇÃO PARA O BOTAO ZERAR TUDO
	      relResetGeral.setOnClickListener(new View.OnClickListener() {

	          @Override
	          public void onClick(View arg0) {
	        	  
	              // Asks for confirmation before a general reset. NÃO only closes the dialog; SIM
	              // starts the timed sequence below.
	              LayoutInflater inflater=LayoutInflater.from(SuporteActivity.this);
	              View dialogView =inflater.inflate(R.layout.lightbox_alert,null);
	              AlertDialog.Builder builder =new AlertDialog.Builder(SuporteActivity.this);
	              builder.setView(dialogView);

	              TextView txtTeste = (TextView)dialogView.findViewById(R.id.txtTeste);
	              
	              ImageView iconLightBox=(ImageView)dialogView.findViewById(R.id.iconLightBox);
	              iconLightBox.setImageResource(R.drawable.warning);

	              txtTeste.setText("Deseja realmente prosseguir com o reset geral do aplicativo? ");

	              builder.setCancelable(false).setNegativeButton("NÃO",
	            		  new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int id) {
	                  // User cancelled the dialog
	                  }
	              }).setPositiveButton("SIM", new DialogInterface.OnClickListener() {

	            	  public void onClick(DialogInterface dialog,int which) {
	            		  
	            		  // Runs before both delayed steps are posted. The delays do no data work;
	            		  // they only time the progress and completion dialogs.
	            		  AppUtils.clearAppData(context); 
	            		  // Set now, so the caller starts over even when the screen is left during
	            		  // the wait below.
	            		  setResult(RESULT_OK, new Intent().putExtra("ACTION", "ZERAR"));
	            		  
	            		  // Both runnables run on the main thread. At 100 ms the progress dialog
	            		  // appears, and at 3000 ms it is dismissed and the result dialog shown,
	            		  // so progress stays visible for about 2.9 seconds.
	            		  Handler delay = new Handler(Looper.getMainLooper());
		                    delay.postDelayed(new Runnable() {
		                      @Override
		                      public void run() { 
		                      
		                    	  if(progressDialog == null){
				                        progressDialog = new ProgressDialog(SuporteActivity.this);
				                        progressDialog.setMessage("RESETANDO DADOS...");
				                        progressDialog.show();
				                      }
		                        }
		                      }, 100);		                    
		                    
		                    Handler delay2 = new Handler(Looper.getMainLooper());
		                    delay2.postDelayed(new Runnable() {
		                      @Override
		                      public void run() { 
		                      
		                    	  if(progressDialog != null) progressDialog.dismiss();
		                    	  // The user may have left the screen during the wait.
		                    	  if(isFinishing()) return;
		                        	                      	
		                    	  	LayoutInflater inflaterAtualizacao = LayoutInflater.from(SuporteActivity.this);
		                            View dialogAtualizacao = inflaterAtualizacao.inflate(R.layout.lightbox_alert, null);
		                            AlertDialog.Builder builderAtualizacao = new AlertDialog.Builder(SuporteActivity.this);
		                            builderAtualizacao.setView(dialogAtualizacao);
		                            TextView txtTesteAtualizacao =(TextView)dialogAtualizacao.findViewById(R.id.txtTeste);

		                            ImageView iconLightBoxAtualizacao=(ImageView)dialogAtualizacao.findViewById(R.id.iconLightBox);
		                            iconLightBoxAtualizacao.setImageResource(R.drawable.checked);

		                            // The template's @@EMAIL@@ token is replaced with the email
		                            // captured in onCreate; a template without the token is shown
		                            // unchanged.
		                            String textoRestaurar = getResources().getString(R.string.msgResetGeralConcluido).replace("@@EMAIL@@", email);
		                            txtTesteAtualizacao.setText(Html.fromHtml(textoRestaurar));

		                            builderAtualizacao.setCancelable(false).
		                            setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog, int id) {

		                                	// Repeats the result already set before the wait, then
		                                	// closes with the slide-out transition.
		                                	Intent i=new Intent();
											i.putExtra("ACTION","ZERAR");
											setResult(RESULT_OK,i); 
											//FINALIZANDO A ATIVIDADE E RETORNANDO PARA QUEM CHAMOU A MESMA				
											finish();
											// ANIMAÇÃO DE VOLTA PARA A ACTIVITY PRINCIPAL	
											overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);

		                                }
		                              });

		                            AlertDialog resetDialog=builderAtualizacao.create();
		                            // Also stored in the shared field, so it points at the dialog
		                            // now on screen.
		                            alertDialog=resetDialog;
		                            resetDialog.show();
		                        }
		                      }, 3000);
		                    
	            	  }
	            	  
	              });

	              alertDialog=builder.create();

	          // The button color is set in onShow because AlertDialog creates its buttons only
	          // when shown; getButton returns null before that.
	          alertDialog.setOnShowListener(new DialogInterface.OnShowListener()    
	        {
	            @Override
	            public void onShow(DialogInterface arg0) {
	                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(SuporteActivity.this,R.color.vermelho));

	            }
	        });

	          alertDialog.show();

	          }
	        });
	      
	      
		   // Asks before restoring. SIM waits 100 ms on the main thread, then runs the
		   // connectivity check, the database clear and the result on a new worker thread.
		   relRestaurarDados.setOnClickListener(new View.OnClickListener() {

			   @Override
			   public void onClick(View arg0) {
 
			       LayoutInflater inflater=LayoutInflater.from(SuporteActivity.this);
			       View dialogView =inflater.inflate(R.layout.lightbox_alert,null);
			       AlertDialog.Builder builder =new AlertDialog.Builder(SuporteActivity.this);
			       builder.setView(dialogView);

			       TextView txtTeste = (TextView)dialogView.findViewById(R.id.txtTeste);
			       ImageView iconLightBox=(ImageView)dialogView.findViewById(R.id.iconLightBox);
			       iconLightBox.setImageResource(R.drawable.warning);
			       txtTeste.setText("Deseja realmente restaurar os dados do aplicativo?");

			      builder.setCancelable(false).setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
			
			             public void onClick(DialogInterface dialog, int id) {
			                 // User cancelled the dialog
			             }
			         })
			         .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog,int which) {
				        	
				        	Handler delay = new Handler(Looper.getMainLooper());
	    	                delay.postDelayed(new Runnable() {
	    	            	
	    		              @Override
	    		              public void run() { 
	    		            	  
	    		            	  Thread thread = new Thread (new Runnable() {
			                		    @Override
			                		    public void run() {
			                		      // Only with a connection is the local database cleared
			                		      // and ACTION=IMPORTAR returned. Without one, nothing
			                		      // changes and a Snackbar shows the server message. Any
			                		      // exception, including one from the clear, is sent to
			                		      // Sentry and the screen is left as it is.
			                		      try{
			                		        // verifica se o servidor está disponível
			                		        if(new NetworkChecker(SuporteActivity.this).isConnected()){
			                		        	
			                		        	// resetando o banco de dados local
			                		        	LocalDbUtil.clearAll(context);
			                		        	
			                		        	// The ACTION value separates this flow (IMPORTAR)
			                		        	// from the reset flow (ZERAR).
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
			                		  });thread.start();
	    		            	  
	    	                		}
	    	                	},100);
				        }
				       });

			       alertDialog=builder.create();

			       // As in the reset dialog, the color can only be applied once the buttons exist.
			       alertDialog.setOnShowListener(new DialogInterface.OnShowListener()    
			        {
			            @Override
			            public void onShow(DialogInterface arg0) {
			                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(SuporteActivity.this,R.color.verde));

			            }
			        });

			          alertDialog.show();

			          }
			        });
		   
		   
		   // Fills the format resource in order with the app's versionName and the value from
		   // LocalDbUtil.readDefaultValue. If the package lookup fails, the exception is reported
		   // and the text view keeps its layout text.
		   try {
	            String appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	            String bbVersionNum = LocalDbUtil.readDefaultValue(context);
	            String textoInfo = String.format(getResources().getString(R.string.qap_multas_versoes), appVersionName, bbVersionNum);
	            infoText.setText(textoInfo);
	            
	        } catch (PackageManager.NameNotFoundException e) {
	        	Sentry.captureException(e);
	        	e.printStackTrace();
	        }
		   

	  }  
	  
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu resource is inflated, so the menu holds only what the superclass adds.
		super.onCreateOptionsMenu(menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
	    switch (item.getItemId()) {
	    // Every item, including the toolbar's up arrow, falls into default: the screen closes with
	    // the slide-right transition and no result is set unless a flow above already set one.
	    default: finish();
	    		// ANIMAÇÃO DE VOLTA PARA A ACTIVITY PRINCIPAL	
				overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
	    		return true;  		
	    }
	}
	  
}
