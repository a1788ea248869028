/*
 * Chooses the first screen at launch. When the stored "termo" preference reads "Aceito", a launch
 * carrying intent extras is sent to the intent that AppUtils.buildSplashIntent builds from its
 * "action" and "id" extras. Otherwise a stored user with a term number gets a device account
 * registered and goes to SplashScreen, and any other user gets a Play services check and then
 * MainActivity. Without that acceptance, StepperActivity opens after three seconds. Each branch
 * finishes this activity, so back navigation does not return to it, and any exception while
 * routing goes to Sentry.
 */
package gf.qapmultas;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import util.AppUtils;
import app.util.UserSession;
import app.util.SettingsStore;
import app.model.Term;

import gf.qapmultas.novoLayout.StepperActivity;

import io.sentry.Sentry;

public class InitialSplashScreen extends AppCompatActivity {

    LottieAnimationView splashAnimation;
    Context context;
    Dialog playServicesDialog;

    /**
     * Returns true only when Play services report SUCCESS. For a user-resolvable error it builds
     * the error dialog once, non-cancelable, with request code 2404, and shows it only if it is
     * not already visible, so repeated calls do not stack dialogs. Errors the user cannot resolve
     * just return false.
     */
    private boolean checkPlayServices() {

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                if (playServicesDialog == null) {
                    playServicesDialog = googleAPI.getErrorDialog(this, result, 2404);
                    playServicesDialog.setCancelable(false);
                }

                if (!playServicesDialog.isShowing()) playServicesDialog.show();
            }
            return false;
        }
        return true;
    }

    /**
     * Replaces every account of the app's account type with one new account named by the email
     * argument, storing apiKey both as its password and under the "apiKey" user-data key. Removal
     * runs only on API 22 and up, where removeAccountExplicitly exists, so older devices keep
     * earlier accounts beside the new one. A SecurityException is dropped without logging; other
     * failures go to Sentry.
     */
    private void registerAccount(Context context, String email, String apiKey)
    {
        try {
            AccountManager accountManager = AccountManager.get(context);
            Account[] oldAccounts = accountManager.getAccountsByType(context.getString(R.string.accountType));

            for (Account account : oldAccounts)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) accountManager.removeAccountExplicitly(account);
            }

            Bundle optionalData = new Bundle();
            optionalData.putString("apiKey", apiKey);

            Account account = new Account(email, context.getString(R.string.accountType));
            accountManager.addAccountExplicitly(account, apiKey, optionalData);
        }
        catch (SecurityException e){
        }
        catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_splash_screen);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        splashAnimation = findViewById(R.id.lottie);
        context = this;
        try{
            String termoAceito = SettingsStore.readPreference(getApplicationContext(), "termo");
            // If the stored value is null, equals throws and control lands in the catch below, so
            // no screen is started.
            if(termoAceito.equals("Aceito"))
            {
                Intent intent = getIntent();
                if(intent != null)
                {
                    Bundle bundle = intent.getExtras();
                    // Any extras at all take this path, even without "action" or "id"; missing
                    // keys default to empty strings.
                    if(bundle != null)
                    {
                        String action = bundle.getString("action", "");
                        String id = bundle.getString("id", "");
                        Intent intentPS = AppUtils.buildSplashIntent(context, action, id);

                        startActivity(intentPS);
                        finish();
                        return;
                    }
                }

                UserSession userSession = new UserSession(getApplicationContext());
                Term user = userSession.getUser();

                if(user.getTermNumber() != null)
                {
                    registerAccount(context, user.getStartDate(), user.getDueDate());
                    Intent intent2 = new Intent(getBaseContext(), SplashScreen.class);
                    startActivity(intent2);
                    overridePendingTransition(R.anim.stay, R.anim.stay);

                    finish();
                    return;
                }

                // The boolean is ignored: MainActivity starts whether or not Play services are
                // available.
                checkPlayServices();

                Intent intentMain = new Intent(context, MainActivity.class);
                startActivity(intentMain);
                finish();
                return ;
            }

            // The Handler binds to the looper of the thread running onCreate, so the runnable runs
            // there after 3000 ms; nothing removes it, so it still fires if the user leaves
            // earlier.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, StepperActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 3000);

        }catch (Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }
}
