/*
 * Gates entry to the app on acceptance of the terms screen. Acceptance is stored as the preference
 * termo=Aceito. On later launches, onCreate sees that value and forwards straight to MainActivity,
 * or to the splash intent built from the launch extras, then finishes itself. Until then it checks
 * Google Play services and waits for the user's choice. Before that branch it reads the session
 * user's devMode and switches AppConfig to the dev server when the value is "true".
 */
package gf.qapmultas;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppConfig;
import util.AppUtils;
import app.util.SettingsStore;
import app.util.UserSession;

import io.sentry.Sentry;

import com.google.android.gms.common.GoogleApiAvailability;

public class TermoPrivacidadeActivity extends AppCompatActivity {
	
	Button btnConcordar, btnRecusar;	
	ImageView imgInfo; 
	
	AlertDialog alertDialog = null;	
	Dialog playServicesDialog;

	/**
	 * Returns true only when isGooglePlayServicesAvailable reports 0. On any other result it returns
	 * false, and shows a non-cancelable dialog (request code 2404) when isUserResolvableError accepts the code. That dialog is built once
	 * and reused.
	 */
	private boolean checkPlayServices() {
	    GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
	    int result = googleAPI.isGooglePlayServicesAvailable(this);
	    if(result != 0) {
	        if(googleAPI.isUserResolvableError(result)) {
	            if(playServicesDialog == null) {
	                playServicesDialog = googleAPI.getErrorDialog(this, result, 2404);
	                playServicesDialog.setCancelable(false);
	            }
	            if(!playServicesDialog.isShowing())
	                playServicesDialog.show();
	        }
	        return false;
	    }
	    return true;
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_termo_privacidade);
		
		// Keeps the display awake while the terms are on screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		btnConcordar = findViewById(R.id.btnConcordar);
		btnRecusar = findViewById(R.id.btnRecusar);
		imgInfo = findViewById(R.id.imgInfo);
		
		btnConcordar.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	
		    	// onCreate compares against this exact key and value on the next launch to skip
		    	// the terms.
		    	String key = "termo";
		    	String value = "Aceito";
		    	SettingsStore.savePreference(getApplicationContext(), key, value);
		    	
	        	Intent i = new Intent(TermoPrivacidadeActivity.this, MainActivity.class);
	            startActivity(i);
	         	finish();
	        }
		});
		
		btnRecusar.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Refusing only closes the screen and saves nothing, so the terms appear again on
		    	// the next launch.
		    	finish();
	        }
		});
		
		imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater inflater =LayoutInflater.from(TermoPrivacidadeActivity.this);
                View dialogView =inflater.inflate(R.layout.lightbox_alert,null);
                AlertDialog.Builder builder =new AlertDialog.Builder(TermoPrivacidadeActivity.this);
                builder.setView(dialogView);

                TextView txtTeste = (TextView)dialogView.findViewById(R.id.txtTeste);

                ImageView iconLightBox=(ImageView)dialogView.findViewById(R.id.iconLightBox);
                iconLightBox.setImageResource(R.drawable.info2);
                txtTeste.setText(Html.fromHtml(getResources().getString(R.string.msgSaibaMaisTermodeUso)));

                // Not cancelable: the dialog closes only through its single button.
                builder.setCancelable(false)
                .setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    // User clicked OK button

                    }
                  });

                alertDialog=builder.create();
                alertDialog.show();

            }
          });
		
        
        // These defaults stay in place if reading the session fails.
        String devMode = "";
        UserSession session = null;	
		
        // Runs before the redirect below, so the server choice is already set when MainActivity or
        // the splash screen starts. Any exception while reading the user is reported, and the dev
        // server setting is left untouched.
        try {
            session = new UserSession(getApplicationContext());
            // - pegar o modo de desenvolvedor
            devMode = session.getUser().getDevMode();
            if (devMode.equals("true")){
                AppConfig.setUseDevServer(true);
                
            } 
            
        }catch (Exception e){
        	Sentry.captureException(e);
            e.printStackTrace();
        }
        
        if(SettingsStore.readPreference(getApplicationContext(), "termo").equals("Aceito")){
        	Intent intent = getIntent();
			if (intent != null) { 
			    Bundle bundle = intent.getExtras(); 
			    if(bundle!=null) {
			    	// Missing extras default to empty strings before being passed to
			    	// buildSplashIntent.
			    	String action = bundle.getString("action", "");
	                String id = bundle.getString("id", "");
	                Intent notification = AppUtils.buildSplashIntent(this, action, id);	                
                    startActivity(notification);                    
                    finish();
			    } else{
			    	Intent i = new Intent(TermoPrivacidadeActivity.this, MainActivity.class);
		            startActivity(i);
		            finish();
			    }
			}
        }else{
        	// The return value is ignored; when Play services need user action, a non-cancelable
        	// dialog appears over the terms.
        	checkPlayServices();
        }

	}
	
}
