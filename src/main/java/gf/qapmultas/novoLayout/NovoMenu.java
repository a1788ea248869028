/*
 * Runs the app's main screen: a navigation drawer, a bottom tab bar that switches four fragment
 * containers or starts a separate list activity, and a subscription banner with a countdown.
 * onCreate binds views into fields, some of them static so the static startCountdown can reach
 * them. It also adds the four tab fragments on first creation, loads the session user into the
 * static currentUser, and fills the drawer header, menu items and banner. onResume reloads the
 * user, recounts drawer badges from local DAOs, starts background sync and notification fetch,
 * shows one queued remote message, resumes an interrupted Play update and shows blocking dialogs
 * for disabled, restricted or expired accounts. Activity results come back through
 * activityResultLauncher with a callback per launch, and permission outcomes come back to
 * onRequestPermissionsResult by request code.
 */
package gf.qapmultas.novoLayout;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import app.welvinia.WelviniaSearchFragment;
import app.model.Term;
import app.model2.NotificationQueueItem;
import app.db.FaleConoscoDao;
import app.db.NotificationDao;
import app.db.NotificationQueueDao;
import fullscreen.DialogRequest;
import app.fullscreen.FullscreenDialog;
import fullscreen.RemoteMessage;
import app.net.HttpRequests;
import util.AppUtils;
import app.util.CountBadgeDrawable;
import app.util.LocalDbUtil;
import util.PromptScheduler;
import app.util.ResultHandler;
import app.util.SettingsStore;
import app.util.SyncHelper;
import app.util.TrialCountdownTimer;
import app.util.UserSession;
import ui.materials.MaterialsFragment;
import favorito.FavoritoPastaFragment;
import historico.HistoricoFragment;
import legacy.LegacyMigrator;

import com.google.android.material.navigation.NavigationView;

import de.hdodenhof.circleimageview.CircleImageView;

import gf.qapmultas.DialogActivity;
import gf.qapmultas.DownloadActivity;
import gf.qapmultas.FaleConoscoActivity;
import gf.qapmultas.InitialSplashScreen;
import gf.qapmultas.MainActivity;
import gf.qapmultas.NotificacaoActivity;
import gf.qapmultas.NotificacaoDetalheActivity;
import gf.qapmultas.PagamentoActivity;
import gf.qapmultas.R;
import gf.qapmultas.SuporteActivity;
import gf.qapmultas.UpdateDesatualizado;
import gf.qapmultas.funcoes.EnquadramentoDetalheActivity;
import gf.qapmultas.materiais.CtbListaActivity;

import io.sentry.ITransaction;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the drawer's item listener so taps arrive at onNavigationItemSelected; onCreate
 * registers this same instance on the NavigationView.
 */
public class NovoMenu extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Serves as the support action bar and is read by applyThemeColors to tint its navigation icon
     * per theme.
     */
    public Toolbar toolbar;
    /**
     * Created in onCreate with the toolbar and drawer; updateMenuBadges later installs
     * actionBarHelper as its arrow drawable so the toolbar icon carries the unread badge.
     */
    ActionBarDrawerToggle drawerToggle;
    String           userName;
    /**
     * Static and shared by instance and static code (startCountdown passes it to the timer).
     * onCreate loads it from UserSession and onResume replaces it when the session user is no
     * longer equal. Most methods dereference it without a null check, so they expect onCreate to
     * have loaded it.
     */
    static Term currentUser;
    NavigationView      navigationView;
    View                headerView;
    TextView            txtNome;
    TextView            txtEmail;
    TextView            txtValidade;
    /**
     * These banner views are static because the static startCountdown hands them to the countdown
     * timer; each onCreate overwrites them with the current activity's views.
     */
    static RelativeLayout bannerContent;
    static RelativeLayout banner;
    static RelativeLayout bannerRenovacao;
    static TextView       dias;
    static TextView       horas;
    static TextView       textBanner;
    static TextView       bannerBotao;
    static TextView       bannerRenovacaoBotao;
    /**
     * One container per bottom tab; hideAllContainers sets all four to GONE and selectMenuTab
     * makes only the chosen one visible again.
     */
    FrameLayout           contentWelvinia;
    FrameLayout           contentHistorico;
    FrameLayout           contentFavorito;
    FrameLayout           contentMaterial;
    /**
     * Clickable tab areas; onCreate attaches listeners that call selectMenuTab with the keys
     * favorito, welvinia, historico, material and ctb.
     */
    RelativeLayout        menuFavorito;
    RelativeLayout        menuWelvinia;
    RelativeLayout        menuHistorico;
    RelativeLayout        menuMaterial;
    RelativeLayout        menuCtb;
    ImageView             imgMenuFavorito;
    ImageView             imgMenuWelvinia;
    ImageView             imgMenuHistorico;
    ImageView             imgMenuMateriais;
    ImageView             imgMenuCtb;
    TextView              txtMenuFavorito;
    TextView              txtMenuHistorico;
    TextView              txtMenuCtb;
    TextView txtMenuMateriais;
    TextView             lblQap;
    View                 line;

    int menuCount = 0;
    /**
     * Key of the last tab passed to selectMenuTab. When the same key arrives again, the tab's
     * fragment is replaced with a new instance. It starts at welvinia because that container is
     * the one visible after onCreate.
     */
    String      selectedTab = "welvinia";
    /**
     * Obtained while the activity is constructed; onCreate uses it to add the tab fragments and
     * showRemoteMessage uses it for the fullscreen dialog, while selectMenuTab calls
     * getSupportFragmentManager itself.
     */
    FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Each field holds the most recent dialog of its kind; permissionDialog is read back inside
     * every OnShowListener to recolor that dialog's positive button.
     */
    AlertDialog              alertDialog          = null;
    AlertDialog              logoutDialog         = null;
    AlertDialog              permissionDialog     = null;
    AlertDialog              infoDialog           = null;
    ImageView               avatarImage          = null;
    /**
     * Badge drawable built from the action bar's themed context in onCreate; updateMenuBadges sets
     * its text and visibility from the attention count.
     */
    CountBadgeDrawable       actionBarHelper;
    /**
     * Full-resolution bitmap decoded from the picked image, kept while the avatar dialog is open;
     * the dialog itself shows a copy scaled to 512 px wide.
     */
    Bitmap pendingAvatar;
    /**
     * Set in onCreateOptionsMenu to the menu the framework passes in.
     */
    Menu optionsMenu;
    /**
     * Latest fullscreen controller created by showRemoteMessage; each call replaces the reference.
     */
    FullscreenDialog dialogController = null;
    /**
     * Static, and onCreate assigns this activity to it, so it is an Activity context rather than
     * the application context. DAOs, dialog builders, intents and the static helpers all use it,
     * so nothing that reads it may run before that assignment in onCreate.
     */
    private static  Context appContext;
    /**
     * Created during construction with a default callback; each launch passes its own callback,
     * namely onAvatarImagePicked, onImportResult, refreshHeader or onDataResetResult.
     */
    protected final ResultHandler activityResultLauncher =
            ResultHandler.createWithDefaultCallback(this);
    /**
     * Weak reference to this activity, checked together with isFinishing by showNewFeatureAlert
     * before it builds its dialog from the delayed post in onCreate.
     */
    WeakReference activityRef = new WeakReference<>(this);

    /**
     * Posts the user's apiKey to the notification service on a one-off worker thread. When the
     * response's ret is 200, its dados array goes to NotificationQueueDao.insertFromServer.
     * loadRemoteSettings later shows stored items one at a time. onResume calls this and then
     * loadRemoteSettings without waiting for the request.
     */
    public void fetchUserNotifications() {
        // The transaction is finished in the worker's finally block, so it spans the network call
        // and the database insert, not only the scheduling.
        ITransaction transaction = Sentry.startTransaction("consulta-notificacao-usuario", "notificacao-usuario");
        // A fresh single-thread executor per call; shutdown right after execute lets the one
        // queued task run to completion and then releases the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            String retornoWS;
            JSONObject jsonObject = null;
            try {
                HashMap<String, String> webParam = new HashMap<>();
                // Runs on the worker thread and reads the static currentUser; if it is null the
                // NullPointerException lands in the generic catch below and is reported.
                webParam.put("apiKey", currentUser.getApiKey());
                // The timeout is 1000 * 10 ms, that is 10 seconds. A null result or the
                // socketTimeout marker skips parsing, so a slow or failed request leaves the local
                // queue unchanged and reports nothing.
                retornoWS = HttpRequests.postWithTimeout(NovoMenu.this, "/service/consultaNotificacoes", webParam,1000 * 10);
                if (retornoWS != null && !retornoWS.equals("socketTimeout")) {
                    jsonObject = new JSONObject(retornoWS);
                    // Only ret 200 stores anything; other ret values are dropped silently, while
                    // malformed JSON or a missing key throws into the reporting catch.
                    if (jsonObject.getInt("ret") == 200) {

                        JSONArray dados = jsonObject.getJSONArray("dados");

                        NotificationQueueDao dao = new NotificationQueueDao(appContext);
                        dao.open();
                        // close sits in finally so the DAO is released even when insertFromServer
                        // throws; that exception still propagates to the outer catch and is
                        // reported.
                        try {
                            dao.insertFromServer(dados, appContext);
                        } finally {
                            dao.close();
                        }
                    }
                }
            } catch (TimeoutException e) {
            } catch (Exception e) {
                transaction.setThrowable(e);
                transaction.setStatus(SpanStatus.INTERNAL_ERROR);
                Sentry.captureException(e);
                e.printStackTrace();
            }
            finally {
                transaction.finish();
            }
        });
        executor.shutdown();
    }

    /**
     * Counts drawer entries that need attention and shows the total on the toolbar icon. Example:
     * item 0 visible, item 1 hidden, new feature not yet seen, one unread notification and no
     * unread answers gives 1 + 0 + 1 + 1 + 0 = 3, so the badge reads 3. With a total of 0 the
     * badge is hidden. Called from onResume, so the count is rebuilt on every return to this
     * screen.
     */
    private void updateMenuBadges() {
        //Carrega NotViewed: se houver Funcionalidade Nova
        //Carrega Qtd Notificações não lidas
        //Carrega Qtd respostas do Fale Conosco não lidas

        if(navigationView == null){
            return;
        }
        if(currentUser == null){
            return;
        }
        if(actionBarHelper == null){
            return;
        }
        if(navigationView.getMenu() == null){
            return;
        }

        //Funcionalidade Nova
        int countMenu = 0;

        // Items 0 and 1 are the subscribe and update entries that onCreate and
        // refreshSubscriptionBanner show or hide; each adds one only while visible.
        if(navigationView.getMenu().getItem(0).isVisible()){
            countMenu++;
        }
        if(navigationView.getMenu().getItem(1).isVisible()){
            countMenu++;
        }
        // A value of 0 counts as a feature not yet seen; onCreate marks drawer item 2 under the
        // same condition.
        if(currentUser.getNewFeatureViewed() == 0){
            countMenu++;
        }

        //Notificações
        NotificationDao notDao = null;
        try{
            notDao = new NotificationDao(appContext);
            notDao.open();
            // Group 5's submenu is addressed by position: item 0 takes the unread-notification
            // marker and item 2 the unread-answer marker below, so reordering that menu changes
            // which entries get marked.
            if(notDao.listUnread(currentUser.getTermNumber()).size()>0){
                navigationView.getMenu().getItem(5).getSubMenu().getItem(0).setActionView(R.layout.menu_image);
                countMenu++;
            }else{
                // Clearing the action view when nothing is unread removes a marker left by an
                // earlier resume.
                navigationView.getMenu().getItem(5).getSubMenu().getItem(0).setActionView(null);
            }
        }catch (Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        }
        finally {
            if(notDao != null){
                notDao.close();
            }
        }

        //Fale Conosco
        FaleConoscoDao fcDao = null;
        try{
            fcDao = new FaleConoscoDao(appContext);
            fcDao.open();
            if(fcDao.getUnreadAnswered(currentUser.getTermNumber()).size()>0) {

                // Same marker layout as the notification entry, driven by answered contact-form
                // messages that the user has not read yet.
                navigationView.getMenu().getItem(5).getSubMenu().getItem(2).setActionView(R.layout.menu_image);
                countMenu++;
            }else{
                navigationView.getMenu().getItem(5).getSubMenu().getItem(2).setActionView(null);
            }
        }catch (Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        }
        finally {
            if(fcDao != null){
                fcDao.close();
            }
        }


        // The integer becomes the badge text by string concatenation, the badge shows only for a
        // positive count, and installing the drawable on the toggle makes the drawer icon render
        // it.
        actionBarHelper.setBadgeText(countMenu+"");
        actionBarHelper.setBadgeVisible(countMenu > 0);
        drawerToggle.setDrawerArrowDrawable(actionBarHelper);
    }

    /**
     * Shows at most one queued remote message per call. findNext picks the user's next item, its
     * payload is parsed as JSON and shown fullscreen, and only then is the row deleted, so each
     * item is shown once. If parsing or display throws, the delete is skipped and the item stays
     * queued for the next resume.
     */
    private void loadRemoteSettings(){
        NotificationQueueDao dao = null;
        try {
            dao = new NotificationQueueDao(appContext);
            dao.open();
            NotificationQueueItem item = dao.findNext(currentUser.getTermNumber());
            if(item != null){
                showRemoteMessage(new JSONObject(item.getPayload()));
                dao.deleteById(item.getId());
            }
        }catch (Exception e){
            Sentry.captureException(e);
        }finally {
            // dao stays null when the constructor throws, hence the check before closing in
            // finally.
            if(dao != null) {
                dao.close();
            }
        }
    }

    /**
     * getPackageInfo throws when the app is not installed, which moves control to the catch and
     * opens the web page instead. A failure of the first startActivity also falls back there, and
     * a failure in the catch propagates to the caller.
     */
    public static void openFacebook(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"+"100000000000000")));
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"+"exampleapp")));
        }
    }

    /**
     * Same install check as openFacebook: the /_u/ profile path is opened when the app is present
     * and the plain profile path otherwise.
     */
    public static void openInstagram(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.instagram.android", 0);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + "exampleapp")));
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + "exampleapp")));
        }
    }

    /**
     * Either branch opens the channel with ACTION_VIEW; an exception thrown from the catch branch
     * reaches onNavigationItemSelected, which reports it.
     */
    public static void openYoutube (Context context){
        try {
            context.getPackageManager().getPackageInfo("com.google.android.youtube", 0);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000")));
        }
        catch(Exception e){
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000")));
        }
    }


    public void openImagePicker() {
        Intent pictureActionIntent = null;

        pictureActionIntent = new Intent();
        pictureActionIntent.setType("image/*");
        pictureActionIntent.setAction(Intent.ACTION_GET_CONTENT);

        activityResultLauncher.launch(Intent.createChooser(pictureActionIntent, "Select Picture"), this::onAvatarImagePicked);
    }

    /**
     * Decodes the chosen image and shows it in a dialog with rotate, save and cancel buttons whose
     * listeners receive this activity. Any failure (no data, an unreadable stream, or an image
     * that decodes to null and then fails at getHeight) ends in the catch, which reports it and
     * shows an error toast.
     */
    private void onAvatarImagePicked(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();

            try {
                Uri chosenImageUri = data.getData();
                Bitmap mBitmap;
                // try-with-resources closes the content stream as soon as decoding ends, even when
                // decodeStream throws.
                try (InputStream imageStream = appContext.getContentResolver().openInputStream(chosenImageUri)) {
                    mBitmap = BitmapFactory.decodeStream(imageStream);
                }

                LayoutInflater inflater = LayoutInflater.from(appContext);
                // Inflated without a parent because the AlertDialog supplies the container once
                // setView is applied.
                View view = inflater.inflate(R.layout.lightbox_avatar, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                builder.setView(view);

                ImageView imgRotate = (ImageView) view.findViewById(R.id.btnRotateAvatar);
                ImageView imgSalvar = (ImageView) view.findViewById(R.id.btnSaveAvatar);
                ImageView imgSair = (ImageView) view.findViewById(R.id.btnExitAvatar);
                ImageView imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);

                imgRotate.setImageResource(R.drawable.ic_rotate);
                imgSalvar.setImageResource(R.drawable.ic_save);
                imgSair.setImageResource(R.drawable.ic_cancel);

                // Scales to 512 px wide and keeps the aspect ratio: a 2000x1500 image gives 1500 *
                // (512.0 / 2000) = 384, so 512x384. The 512.0 literal forces floating-point
                // division; with integers, 512 / 2000 would be 0 and the height would collapse to
                // 0.
                Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap, 512, (int) (mBitmap.getHeight() * (512.0 / mBitmap.getWidth())), true);
                imgAvatar.setImageBitmap(bitmap);
                // The unscaled bitmap, not the preview, is what stays in pendingAvatar for the
                // dialog's listeners.
                pendingAvatar = mBitmap;

                //Defini rotação
                imgRotate.setOnClickListener(new RotateClickListener(this, imgAvatar));

                //Defini listener image view
                imgAvatar.setOnClickListener(new ConfirmClickListener(this));

                //Desiste do upload
                imgSair.setOnClickListener(new CancelClickListener(this));

                imgSalvar.setOnClickListener(new LoadImageClickListener(this));


                // setCancelable(false) keeps back presses and outside taps from closing the
                // dialog, so it ends through its own controls.
                builder.setTitle("Selecione uma Imagem").setCancelable(false);
                alertDialog = builder.create();
                alertDialog.show();
            } catch (Exception e) {
                Sentry.captureException(e);
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Encontramos um erro ao carregar imagem!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Result callback for the account screen. On RESULT_OK it rewrites the header email and name
     * from currentUser. It shows the full name when the nickname is empty, whereas onCreate shows
     * only the first word of the name.
     */
    private void refreshHeader(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            View headerView = navigationView.getHeaderView(0);
            TextView txtEmail = (TextView) headerView.findViewById(R.id.txtEmail);
            TextView txtNome = (TextView) headerView.findViewById(R.id.txtNome);
            txtEmail.setText(currentUser.getEmail());
            txtNome.setText(currentUser.getNickname().equals("") ? currentUser.getName() : currentUser.getNickname());
        }
    }

    /**
     * Result callback for the support screen: an ACTION of ZERAR or IMPORTAR restarts at
     * InitialSplashScreen and finishes this activity; any other action or a non-OK result leaves
     * the menu as it is.
     */
    private void onDataResetResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();

            String action = data.getStringExtra("ACTION");
            if (action.equals("ZERAR") || action.equals("IMPORTAR")) {
                startActivity(new Intent(getBaseContext(), InitialSplashScreen.class));
                finish();
            }
        }
    }

    /**
     * Result callback for the update screen: IMPORTAR opens DownloadActivity with the stored
     * ultimaVersaoDB under the key versaoDB and finishes this activity; other results keep the
     * menu open.
     */
    private void onImportResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            String action = data.getStringExtra("ACTION");
            if (action.equals("IMPORTAR")) {
                Intent intent = new Intent(getBaseContext(), DownloadActivity.class);
                Bundle args = new Bundle();
                args.putString("versaoDB", SettingsStore.readPreference(getApplicationContext(), "ultimaVersaoDB"));
                intent.putExtras(args);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Run on a background executor from onResume. Annotations sync before favorites under one
     * transaction, so an exception in the annotation sync skips the favorite sync for that resume
     * and marks the transaction failed.
     */
    private static void synchronizeFavorites() {
        ITransaction transaction = Sentry.startTransaction("anotation-favorite", "synchronize-anotation-favorite");

        try {
            SyncHelper.syncAnnotations(appContext, transaction);

            SyncHelper.syncFavorites(appContext, transaction);
        }
        catch (Exception e){
            transaction.setThrowable(e);
            transaction.setStatus(SpanStatus.INTERNAL_ERROR);
            Sentry.captureException(e);
            e.printStackTrace();
        }
        finally {
            transaction.finish();
        }
    }


    /**
     * Runs from onResume on every resume. startImmediateUpdate runs once per creation through
     * checkForAppUpdate. Both use the same request code, 9999.
     */
    private void completeUpdate(AppUpdateManager appUpdateManager, AppUpdateInfo appUpdateInfo) {
        // DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS reports that an immediate update was started
        // earlier and not finished; starting the IMMEDIATE flow again resumes it. Any other
        // availability state does nothing here.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                int code = 9999;
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, (Activity) this, code);
            } catch (IntentSender.SendIntentException e) {
                Sentry.captureException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the fullscreen IMMEDIATE flow only when an update is available and that type is
     * allowed for it; otherwise the app simply continues on the installed version.
     */
    private void startImmediateUpdate(AppUpdateManager appUpdateManager, AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    int code = 9999;
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, (Activity) this, code);
                } catch (Exception e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Queries Play for update information asynchronously and returns at once. The success listener
     * passes the result to startImmediateUpdate and failures go to ignoreError, so a store error
     * never interrupts onCreate.
     */
    public void checkForAppUpdate() {
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(appContext);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> startImmediateUpdate(appUpdateManager, appUpdateInfo));
        appUpdateInfoTask.addOnFailureListener(e -> ignoreError(e));
    }

    private static void ignoreError(Exception e) {
        String errorMessage = e.getMessage();
    }

    /**
     * The infraction icon is set to its selected form in both themes because "welvinia" is the tab
     * shown first.
     */
    private void applyThemeColors() {
        // The colored background goes on the inner header layout of the drawer header, so
        // this.headerView must already be assigned in onCreate when this runs.
        LinearLayout headerView = (LinearLayout) this.headerView.findViewById(R.id.header);

        // Both branches touch the same views and differ only in which color and drawable resources
        // they use; a view styled in one branch needs its counterpart in the other, or switching
        // theme leaves it unstyled.
        if (AppUtils.isDarkMode(appContext)) { // Dark
            menuFavorito.setBackgroundColor(appContext.getResources().getColor(R.color.fundoPadraoDark));
            menuMaterial.setBackgroundColor(getResources().getColor(R.color.fundoPadraoDark));
            menuWelvinia.setBackgroundColor(getResources().getColor(R.color.fundoPadraoDark));
            menuHistorico.setBackgroundColor(getResources().getColor(R.color.fundoPadraoDark));

            imgMenuWelvinia.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_infracoes_selected, null));
            imgMenuHistorico.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_historico, null));
            imgMenuFavorito.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_favoritos, null));
            imgMenuMateriais.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_materiais, null));
            imgMenuCtb.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_ctb, null));

            // Only three tab labels are recolored here; txtMenuCtb keeps the color from its
            // layout.
            txtMenuMateriais.setTextColor(this.getResources().getColor(R.color.textMenuDark));
            txtMenuFavorito.setTextColor(this.getResources().getColor(R.color.textMenuDark));
            txtMenuHistorico.setTextColor(this.getResources().getColor(R.color.textMenuDark));

            line.setBackgroundColor(this.getResources().getColor(R.color.lineMenuDark));
            banner.setBackgroundColor(this.getResources().getColor(R.color.fundoBannerDark));
            textBanner.setTextColor(getResources().getColor(R.color.textBannerDark));
            dias.setTextColor(getResources().getColor(R.color.textBannerDark));
            horas.setTextColor(getResources().getColor(R.color.textBannerDark));
            bannerBotao.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.borderbanner_dark, null));
            bannerBotao.setTextColor(this.getResources().getColor(R.color.textBotaoBannerDark));

            //Mannage the colors of navigation drawer icon and the action bar icon
            Drawable upArrow = toolbar.getNavigationIcon();
            if (upArrow != null) {
                upArrow.setColorFilter(this.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            }

            //Mannage the color of the drawer header and navigation view
            headerView.setBackgroundColor(this.getResources().getColor(R.color.colorPrimaryDark));
            navigationView.setBackgroundColor(this.getResources().getColor(R.color.fundoNavDark));
            // The item text style is switched with the theme so drawer labels stay readable on the
            // themed background.
            navigationView.setItemTextAppearance(R.style.MenuItemsDark);
            txtEmail.setTextColor(this.getResources().getColor(R.color.textNavMenuDark));
            txtNome.setTextColor(this.getResources().getColor(R.color.textNavMenuDark));
            txtValidade.setTextColor(this.getResources().getColor(R.color.textNavMenuDark));

        } else { //Light
            menuFavorito.setBackgroundColor(appContext.getResources().getColor(R.color.fundoPadrao));
            menuMaterial.setBackgroundColor(getResources().getColor(R.color.fundoPadrao));
            menuWelvinia.setBackgroundColor(getResources().getColor(R.color.fundoPadrao));
            menuHistorico.setBackgroundColor(getResources().getColor(R.color.fundoPadrao));

            imgMenuWelvinia.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_infracoes_selected, null));
            imgMenuHistorico.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_historico, null));
            imgMenuFavorito.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_favoritos, null));
            imgMenuMateriais.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_materiais, null));
            imgMenuCtb.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_ctb, null));

            txtMenuMateriais.setTextColor(this.getResources().getColor(R.color.textMenu));
            txtMenuFavorito.setTextColor(this.getResources().getColor(R.color.textMenu));
            txtMenuHistorico.setTextColor(this.getResources().getColor(R.color.textMenu));

            line.setBackgroundColor(this.getResources().getColor(R.color.lineMenu));
            banner.setBackgroundColor(this.getResources().getColor(R.color.fundoBanner));
            textBanner.setTextColor(getResources().getColor(R.color.textBanner));
            dias.setTextColor(getResources().getColor(R.color.textBanner));
            horas.setTextColor(getResources().getColor(R.color.textBanner));
            bannerBotao.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.borderbanner, null));
            bannerBotao.setTextColor(this.getResources().getColor(R.color.textBotaoBanner));

            //Mannage the colors of navigation drawer icon and the action bar icon
            Drawable upArrow = toolbar.getNavigationIcon();
            if (upArrow != null) {
                upArrow.setColorFilter(this.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            }

            //Mannage the color of the drawer header and navigation view
            headerView.setBackgroundColor(this.getResources().getColor(R.color.colorPrimary));
            navigationView.setBackgroundColor(this.getResources().getColor(R.color.fundoNav));
            navigationView.setItemTextAppearance(R.style.MenuItems);
            txtEmail.setTextColor(this.getResources().getColor(R.color.textNavMenu));
            txtNome.setTextColor(this.getResources().getColor(R.color.textNavMenu));
            txtValidade.setTextColor(this.getResources().getColor(R.color.textNavMenu));
        }
    }

    /**
     * Changes only the translucent-status bit: |= adds it and &= ~bits clears just that bit,
     * leaving every other window flag as it was. Writing the params back with setAttributes is
     * what applies the change.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim,exitAnim);
    }

    /**
     * Back first closes an open drawer and drops translucent status; only when the drawer is
     * already closed does it restore translucency and run the default back handling.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawer.isDrawerOpen(Gravity.START)) {
            mDrawer.closeDrawer(Gravity.START);
            setTranslucentStatus(false);
        }
        else {
            setTranslucentStatus(true);
            super.onBackPressed();

        }
    }

    /**
     * Wraps the JSON payload in a RemoteMessage and shows it fullscreen through this activity's
     * fragment manager, keeping the controller in dialogController.
     */
    public void showRemoteMessage(JSONObject message){

        RemoteMessage remoteMessage = new RemoteMessage(appContext, message);

        dialogController = new FullscreenDialog(appContext, currentUser, remoteMessage);
        dialogController.showFullscreen(fragmentManager);

    }

    /**
     * Sends the message, finish flag, image key and button map to DialogActivity as extras named
     * text, finishApp, imagem and botao. Callers fill the map with texto, acao, link and ref
     * entries. finishApp is true for the blocking dialogs in onResume and false for the optional
     * update notice in onCreate.
     */
    public void showDialogActivity(String msg, Boolean finishApp, String imagem, HashMap botao) {
        DialogRequest dialogRequest = new DialogRequest(appContext, msg, finishApp, imagem, botao);

        Intent intent = new Intent(appContext, DialogActivity.class);
        Bundle b = new Bundle();
        b.putString("text", msg);
        b.putBoolean("finishApp", finishApp);
        b.putString("imagem", imagem);
        b.putSerializable("botao", botao);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is chosen before super.onCreate and setContentView so the inflated views and
        // the action bar pick up the dark or light styles.
        if (AppUtils.isDarkMode(getApplicationContext())){
            this.setTheme(R.style.AppThemeDark);
        }else{
            this.setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novo_menu);
        setTranslucentStatus(true);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // appContext is set only here, after setSupportActionBar; every later step that uses it,
        // including the static helpers, depends on this assignment coming first.
        appContext = this;
        final DrawerLayout    mDrawer    = (DrawerLayout) findViewById(R.id.drawer_layout);
        // syncState after registering the listener makes the toggle icon match the drawer's
        // current closed state.
        drawerToggle  = new ActionBarDrawerToggle(this, mDrawer, this.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // The themed context of the action bar lets the badge drawable match the toolbar colors.
        actionBarHelper = new CountBadgeDrawable(getSupportActionBar().getThemedContext());

        mDrawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();


        menuFavorito        = (RelativeLayout) findViewById(R.id.menu_favorito);
        menuWelvinia        = (RelativeLayout) findViewById(R.id.menu_welvinia);
        menuHistorico       = (RelativeLayout) findViewById(R.id.menu_historico);
        menuMaterial        = (RelativeLayout) findViewById(R.id.menu_material);
        menuCtb             = (RelativeLayout) findViewById(R.id.menu_ctb);

        imgMenuFavorito     = (ImageView) findViewById(R.id.imgMenuFavorito);
        imgMenuWelvinia     = (ImageView) findViewById(R.id.imgMenuWelvinia);
        imgMenuHistorico    = (ImageView) findViewById(R.id.imgMenuHistorico);
        imgMenuMateriais    = (ImageView) findViewById(R.id.imgMenuMateriais);
        imgMenuCtb          = (ImageView) findViewById(R.id.imgMenuCtb);

        txtMenuFavorito     = (TextView) findViewById(R.id.txtMenuFavorito);
        txtMenuHistorico    = (TextView) findViewById(R.id.txtMenuHistorico);
        txtMenuMateriais    = (TextView) findViewById(R.id.txtMenuMateriais);
        txtMenuCtb          = (TextView) findViewById(R.id.txtMenuCtb);

        contentWelvinia     = (FrameLayout) findViewById(R.id.contentWelvinia);
        contentHistorico    = (FrameLayout) findViewById(R.id.contentHistorico);
        contentFavorito     = (FrameLayout) findViewById(R.id.contentFavorito);
        contentMaterial     = (FrameLayout) findViewById(R.id.contentMaterial);


        line                = (View) findViewById(R.id.line);
        lblQap              = (TextView) findViewById(R.id.lblQap);

        lblQap.setText(AppUtils.getAppTitle(appContext));

        // Each tab forwards its key to selectMenuTab; the ctb key opens an activity instead of a
        // container.
        menuFavorito.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectMenuTab("favorito");
            }
        });




        menuMaterial.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectMenuTab("material");
            }
        });




        menuHistorico.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectMenuTab("historico");
            }
        });


        menuWelvinia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectMenuTab("welvinia");
            }
        });


        menuCtb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectMenuTab("ctb");
            }
        });

        // Stored filters are cleared on every creation; selectMenuTab passes this key's value to a
        // rebuilt search fragment.
        SettingsStore.savePreference(appContext, "filtrosAtivos", "");

        // On recreation the fragment manager restores these fragments from saved state by tag, so
        // adding them again would stack duplicates in the containers.
        if (savedInstanceState == null) { // First creation: add the fragments

            // Each fragment is added in its own transaction with a tag matching its tab key:
            // welvinia, material, favorito and historico.
            WelviniaSearchFragment welviniaSearchFragment = new WelviniaSearchFragment();
            FragmentTransaction transaction1 = fragmentManager.beginTransaction();
            transaction1.add(R.id.contentWelvinia, welviniaSearchFragment, "welvinia");
            transaction1.commit();

            MaterialsFragment materialsFragment = new MaterialsFragment();
            FragmentTransaction transaction3 = fragmentManager.beginTransaction();
            transaction3.add(R.id.contentMaterial, materialsFragment, "material");
            transaction3.commit();

            FavoritoPastaFragment fragmentFavoritoPasta = new FavoritoPastaFragment();
            FragmentTransaction transaction4 = fragmentManager.beginTransaction();
            transaction4.add(R.id.contentFavorito, fragmentFavoritoPasta, "favorito");
            transaction4.commit();

            HistoricoFragment fragmentHistorico = new HistoricoFragment();
            FragmentTransaction transaction5 = fragmentManager.beginTransaction();
            transaction5.add(R.id.contentHistorico, fragmentHistorico, "historico");
            transaction5.commit();
        }

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        headerView = navigationView.getHeaderView(0);
        // A null tint list keeps the drawer icons in their own drawable colors instead of a single
        // tint.
        navigationView.setItemIconTintList(null);
        txtEmail = (TextView) headerView.findViewById(R.id.txtEmail);
        txtNome = (TextView) headerView.findViewById(R.id.txtNome);
        txtValidade = (TextView) headerView.findViewById(R.id.txtValidade);
        avatarImage = (ImageView) headerView.findViewById(R.id.meal_image_order);

        bannerContent     = (RelativeLayout) findViewById(R.id.bannerContent);
        bannerRenovacao      = (RelativeLayout) findViewById(R.id.bannerRenovacao);
        bannerRenovacaoBotao      = (TextView) findViewById(R.id.bannerRenovacaoBotao);
        banner      = (RelativeLayout) findViewById(R.id.banner);
        dias        = (TextView) findViewById(R.id.dias);
        horas       = (TextView) findViewById(R.id.horas);
        textBanner  = (TextView) findViewById(R.id.textBanner);
        bannerBotao = (TextView) findViewById(R.id.bannerBotao);

        try {
            //carrega o avatar salvo do usuario
            Bitmap profileAvatar = BitmapFactory.decodeFile(getApplicationContext().getFilesDir().getAbsolutePath()+"/avatar"+new UserSession(appContext).getUser().getTermNumber() +".png");
            if(profileAvatar==null){
                avatarImage.setImageResource(R.mipmap.avatar);
            }else{
                avatarImage.setImageBitmap(profileAvatar);
            }

            avatarImage.invalidate();

        } catch (Exception e) {
            avatarImage.setImageResource(R.mipmap.avatar);
        }
        // A tap goes through the permission check first; the picker opens only once access is
        // granted.
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                requestPhotoPermission();
            }
        });



        // A tap on the countdown banner opens the payment screen through openPayment.
        banner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openPayment();
            }
        });
        // Opens the renewal help page with ACTION_VIEW; a failure, such as no app able to handle
        // it, is reported instead of crashing.
        bannerRenovacaoBotao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse("https://pagamento.exampleapp.example/ajuda/renovacao-em-atraso");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }
            }
        });

        try {

            // Loaded here, after the banner views are bound, because refreshSubscriptionBanner
            // below reads both.
            currentUser = new UserSession(getApplicationContext()).getUser();

            txtEmail.setText(currentUser.getEmail());
            // Shows the nickname when present; otherwise the first space-separated word of the
            // name, so a name of Ana Maria Souza shows Ana.
            txtNome.setText(AppUtils.isNullOrEmpty(currentUser.getNickname()) ? currentUser.getName().split(" ")[0] : currentUser.getNickname());
            userName = currentUser.getNickname();
            Menu m                   = navigationView.getMenu();
            // Items 0 and 1 are later counted by updateMenuBadges whenever they are visible.
            MenuItem assinar = m.getItem(0);
            MenuItem entregas = m.getItem(1);


            // The color span runs from 0 to the text length, so the whole title is colored.
            SpannableString s = new SpannableString("Assinar QAP Multas");
            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.vinho)), 0, s.length(), 0);

            assinar.setTitle(s);

            s = new SpannableString("Atualização");
            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.vinho)), 0, s.length(), 0);

            entregas.setTitle(s);

            // Item 1 always gets the marker view; it is hidden below when the stored database
            // version equals the default, in which case updateMenuBadges does not count it.
            navigationView.getMenu().getItem(1).setActionView(R.layout.menu_image);
            String versaoBD = SettingsStore.readPreference(getApplicationContext(), "ultimaVersaoDB");

            if(versaoBD.equals(LocalDbUtil.readDefaultValue(appContext))){
                entregas.setVisible(false);
            }

            // Needs currentUser and the banner and header views, all set above.
            refreshSubscriptionBanner();

            //Colocando imagens
            if(currentUser.getNewFeatureViewed() == 0){
                // The same unseen-feature condition adds one to the badge count in
                // updateMenuBadges.
                navigationView.getMenu().getItem(2).setActionView(R.layout.menu_image);
            }



        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }

        try{
            // Configured with debug off, a 7-day threshold and a 10-use threshold; a failure is
            // reported and does not stop onCreate.
            new PromptScheduler(this)
                .setDebug(false)
                .setDaysThreshold(7)
                .setUsesThreshold(10)
                .schedule();
        }catch (Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        }

        /*
            Verifica se deve exibir o aviso para atualizar o aplicativo
         */
        try{
            // Both versions are parsed as integers; a missing or non-numeric value throws
            // NumberFormatException, which the empty catch swallows so no notice appears. Example:
            // a stored 120 against an installed 118 shows the notice with finishApp false, so it
            // can be dismissed.
            int versaoUltimaVersao      = Integer.parseInt(SettingsStore.readPreference(getApplicationContext(),"ultimaVersaoApp"));
            int versaoVersaoInstalada   = Integer.parseInt(AppUtils.getAppVersion(appContext));

            if(versaoUltimaVersao > versaoVersaoInstalada){
                showDialogActivity(
                        appContext.getString(R.string.aplicativoDesatualizado),
                        false,
                        "atualizacao",
                        new HashMap<String,String>(){{
                            put("texto","ATUALIZAR AGORA");
                            put("acao","intent");
                            put("link",
                                    "https://play.google.com/store/apps/details?id="+appContext.getPackageName()
                            );
                            put("ref","appDesatualizado");
                        }}
                );
            }
        }catch (Exception e) {
        }


        // Runs once per creation; onResume handles the interrupted-update case through
        // completeUpdate.
        checkForAppUpdate();

        migrateLegacyData();

        // Runs after every view it styles has been bound above.
        applyThemeColors();

        Intent launchIntent = getIntent();
        if(launchIntent !=null) {
            Bundle bd = launchIntent.getExtras();

            // Deep-link extras are honored only while time remains; with id_action present the
            // action switch runs, otherwise the new-feature alert may be scheduled.
            if(currentUser.getSecondsRemaining() > 0){
                if(( bd != null )&&bd.containsKey("id_action")){
                    // enquadramento parses id_action as an int and opens the detail screen, link
                    // opens id_action as a URI, noticia opens the notification detail with
                    // id_action as the title; any other action does nothing.
                    switch (bd.getString("action")){
                        case "enquadramento":
                            startActivity(
                                new Intent(NovoMenu.appContext, EnquadramentoDetalheActivity.class)
                                    .putExtra("enq_id",Integer.parseInt(bd.getString("id_action")))
                            );
                            break;
                        case "link":
                            Uri uri = Uri.parse(bd.getString("id_action"));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            break;
                        case "noticia":
                            startActivity(
                                new Intent(NovoMenu.appContext, NotificacaoDetalheActivity.class).putExtra("notTitle", bd.getString("id_action"))
                            );
                            break;
                    }
                }
                else if(AppUtils.isNullOrEmpty(SettingsStore.readPreference(NovoMenu.appContext,"checkAlertFiltroFuncaoNova"))){
                    // Posted 500 ms later on the main looper; showNewFeatureAlert checks whether
                    // the activity is finishing before showing anything.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNewFeatureAlert();
                        }
                    }, 500);
                }
            }
        }

        //Para apps rodando em Android 13 >= deve-se pedir permissão
        try {
            // POST_NOTIFICATIONS exists only from API 33 (TIRAMISU), so older versions skip the
            // request entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestNotificationPermission();
            }
        } catch (Exception e) {
            Sentry.captureException(e);
        }
    }

    /**
     * Asks only when the permission is not yet granted. Request code 3 has no case in
     * onRequestPermissionsResult, so a denial brings no follow-up dialog.
     */
    public void requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 3);
        }
    }

    /**
     * From API 33 photo access is READ_MEDIA_IMAGES, while older versions request
     * WRITE_EXTERNAL_STORAGE. The choice is made once when the activity is constructed.
     */
    String photoPermission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES: android.Manifest.permission.WRITE_EXTERNAL_STORAGE ;
    /**
     * Opens the picker directly when access is granted. Otherwise
     * shouldShowRequestPermissionRationale picks the dialog: true after an earlier denial shows
     * the general ask-for-all text, and false shows the photo-specific text. Either positive
     * button requests with code 2, handled in onRequestPermissionsResult.
     */
    public void requestPhotoPermission() {
        if(ContextCompat.checkSelfPermission(this, photoPermission)  == PackageManager.PERMISSION_GRANTED){
            openImagePicker();
        }
        else{
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,photoPermission)){
                LayoutInflater inflater = LayoutInflater.from(this);
                View v = inflater.inflate(R.layout.lightbox_permissoes, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(v);
                TextView txt = (TextView) v.findViewById(R.id.txt);
                ImageView img = (ImageView) v.findViewById(R.id.iconLightBox);

                img.setImageResource(R.drawable.camera);

                // fillMessageTemplate fills the @@nome@@ placeholder from currentUser, and
                // Html.fromHtml then renders the bold and colored markup.
                txt.setText(Html.fromHtml(
                        AppUtils.fillMessageTemplate("QAP <font color='#00AA45'>" +
                                        "<b>@@nome@@</b>" +
                                        "</font>, tudo bem?" +
                                        "<br><br>" +
                                        "<b>Ative todas as Permissões</b>" +
                                        "<br><br>" +
                                        "Para melhorar sua experiência com o QAP Multas, por favor, <b>ative</b> todas as permissões solicitadas." +
                                        "<br><br>" +
                                        "As funções e recursos disponíveis no aplicativo <b>rodam melhor</b> se as permissões estiverem ativadas." +
                                        "<br><br>" +
                                        "Agora é com você!"
                                ,
                                currentUser,
                                appContext
                        ))
                );

                // Not cancelable, so the user must choose a button; the negative button only
                // closes the dialog.
                builder.setCancelable(false)
                        .setPositiveButton("ESTÁ TUDO BEM", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(NovoMenu.this, new String[]{photoPermission}, 2);
                            }
                        })
                        .setNegativeButton("DEPOIS", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog dialog = builder.create();
                // Kept in permissionDialog because the OnShowListener reads that field.
                // AlertDialog buttons exist only once the dialog is shown, which is why the color
                // is applied in onShow.
                permissionDialog = dialog;
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(NovoMenu.this, R.color.verde));
                    }
                });
                dialog.show();
            }else{
                // Same dialog structure as the rationale branch, with the photo-specific text and
                // the button order reversed.
                LayoutInflater inflater   = LayoutInflater.from(this);
                View v              = inflater.inflate(R.layout.lightbox_permissoes, null);
                AlertDialog.Builder builder  = new AlertDialog.Builder(this);
                builder.setView(v);
                TextView txt = (TextView) v.findViewById(R.id.txt);
                ImageView img = (ImageView) v.findViewById(R.id.iconLightBox);

                img.setImageResource(R.drawable.camera);

                txt.setText(Html.fromHtml(
                        AppUtils.fillMessageTemplate("QAP <font color='#00AA45'>" +
                                        "<b>@@nome@@</b>" +
                                        "</font>, tudo bem?" +
                                        "<br><br>" +
                                        "<b>Permissão de Fotos</b>" +
                                        "<br><br>" +
                                        "Para aproveitar o QAP Multas em sua totalidade, clique em <b>Permitir</b>." +
                                        "<br><br>" +
                                        "Esta permissão faz com que você <b>possa usar fotos</b> em seu perfil." +
                                        "<br><br>" +
                                        "É você quem decide. Forte abraço!"
                                ,
                                currentUser,
                                appContext
                        ))
                );
                builder.setCancelable(false)
                        .setNegativeButton("DEPOIS", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .setPositiveButton("OK, VOU PERMITIR", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(NovoMenu.this, new String[]{photoPermission}, 2);
                            }
                        });
                AlertDialog dialog = builder.create();
                permissionDialog = dialog;
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(NovoMenu.this, R.color.verde));
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps a reference to the menu; returning true lets the framework display it.
        super.onCreateOptionsMenu(menu);
        optionsMenu  = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles code 1 (phone state) and code 2 (photo access); other codes, including 3 from the
     * notification request, skip the switch. A denial in case 1 continues into case 2, which
     * checks grantResults[0] again and consults the rationale for photoPermission. An empty
     * grantResults, from a cancelled request, shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // With rationale available the dialog asks again with code 1; otherwise, when the
                // system will no longer show the prompt, the dialog sends the user to the app
                // settings screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)){
                        LayoutInflater inflater   = LayoutInflater.from(this);
                        View v              = inflater.inflate(R.layout.lightbox_permissoes, null);
                        AlertDialog.Builder builder  = new AlertDialog.Builder(this);
                        builder.setView(v);
                        TextView txt = (TextView) v.findViewById(R.id.txt);
                        ImageView img = (ImageView) v.findViewById(R.id.iconLightBox);

                        img.setImageResource(R.drawable.ic_phone_black_24dp);

                        txt.setText(Html.fromHtml(
                                AppUtils.fillMessageTemplate("QAP <font color='#00AA45'>" +
                                                "<b>@@nome@@</b>" +
                                                "</font>, tudo bem?" +
                                                "\n<br><br>" +
                                                "<b>Ative todas as Permissões</b>" +
                                                "\n<br><br>" +
                                                "Para melhorar sua experiência com o QAP Multas, por favor, <b>ative</b> todas as permissões solicitadas." +
                                                "\n<br><br>" +
                                                "As funções e recursos disponíveis no aplicativo <b>rodam melhor</b> se as permissões estiverem ativadas." +
                                                "\n<br><br>" +
                                                "Agora é com você!"
                                        ,
                                        currentUser,
                                        appContext
                                ))
                        );

                        builder.setCancelable(false)
                                .setPositiveButton("ESTÁ TUDO BEM", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ActivityCompat.requestPermissions(NovoMenu.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                                    }
                                })
                                .setNegativeButton("DEPOIS", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        AlertDialog dialog = builder.create();
                        permissionDialog = dialog;
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(NovoMenu.this, R.color.verde));
                            }
                        });
                        dialog.show();

                    }
                    else {
                        LayoutInflater inflater   = LayoutInflater.from(this);
                        View v              = inflater.inflate(R.layout.lightbox_permissoes, null);
                        AlertDialog.Builder builder  = new AlertDialog.Builder(this);
                        builder.setView(v);
                        TextView txt = (TextView) v.findViewById(R.id.txt);
                        ImageView img = (ImageView) v.findViewById(R.id.iconLightBox);

                        img.setImageResource(R.drawable.ic_phone_black_24dp);

                        txt.setText(Html.fromHtml(
                                AppUtils.fillMessageTemplate("QAP <font color='#00AA45'>" +
                                                "<b>@@nome@@</b>" +
                                                "</font>, tudo bem?" +
                                                "<br><br>" +
                                                "<b>Permissões do Aplicativo</b>" +
                                                "\n<br><br>" +
                                                "Ative a permissão <b>Telefone</b> para que possamos coletar informações e promover melhorias na segurança, no layout e na interação do App." +
                                                "<br><br>" +
                                                "Para ativar a permissão clique no botão <b>Configurações</b>, depois em <b>Permissões</b> e, então, marque a opção <b>Telefone</b> como ativada." +
                                                "<br><br>" +
                                                "Deixaremos de exibir esta mensagem quando a permissão for ativada. Você decide! Nós respeitamos.\n" +
                                                "<br><br>" +
                                                "<B>Equipe QAP Multas</b>"
                                        ,
                                        currentUser,
                                        appContext
                                ))
                        );

                        builder.setCancelable(false)
                                .setPositiveButton("CONFIGURAÇÕES", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Opens the system app-details screen for the package
                                        // named in the URI, where the permission can be switched
                                        // on by hand.
                                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:gf.qapmultas")));
                                    }
                                })
                                .setNegativeButton("DEPOIS", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        permissionDialog = dialog;
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(NovoMenu.this, R.color.verde));
                            }
                        });
                        dialog.show();

                    }
                }
                // falls through to case 2
            }

            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

                    // Rationale true means asking again can still show the system prompt, so the
                    // button repeats the request with code 2; false leads to the settings-screen
                    // variant below.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this,photoPermission)){
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View v = inflater.inflate(R.layout.lightbox_permissoes, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setView(v);
                        TextView txt = (TextView) v.findViewById(R.id.txt);
                        ImageView img = (ImageView) v.findViewById(R.id.iconLightBox);

                        img.setImageResource(R.drawable.camera);

                        txt.setText(Html.fromHtml(
                                AppUtils.fillMessageTemplate("QAP <font color='#00AA45'>" +
                                                "<b>@@nome@@</b>" +
                                                "</font>, tudo bem?" +
                                                "<br><br>" +
                                                "<b>Permissão de Fotos</b>" +
                                                "\n<br><br>" +
                                                "Para aproveitar o QAP Multas em sua totalidade, clique no botão <b>Permitir</b>." +
                                                "\n<br><br>" +
                                                "Esta permissão faz com que você <b>possa usar fotos</b> em seu perfil." +
                                                "\n<br><br>" +
                                                "É você quem decide. Forte abraço!"
                                        ,
                                        currentUser,
                                        appContext
                                ))
                        );

                        builder.setCancelable(false)
                                .setPositiveButton("PERMITIR MEMÓRIA", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ActivityCompat.requestPermissions(NovoMenu.this, new String[]{photoPermission}, 2);
                                    }
                                })
                                .setNegativeButton("DEPOIS", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        AlertDialog dialog = builder.create();
                        permissionDialog = dialog;
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(NovoMenu.this, R.color.verde));
                            }
                        });
                        dialog.show();

                    }
                    else{
                        LayoutInflater inflater   = LayoutInflater.from(this);
                        View v              = inflater.inflate(R.layout.lightbox_permissoes, null);
                        AlertDialog.Builder builder  = new AlertDialog.Builder(this);
                        builder.setView(v);
                        TextView txt = (TextView) v.findViewById(R.id.txt);
                        ImageView img = (ImageView) v.findViewById(R.id.iconLightBox);

                        img.setImageResource(R.drawable.camera);

                        txt.setText(Html.fromHtml(
                                AppUtils.fillMessageTemplate("QAP <font color='#00AA45'>" +
                                                "<b>@@nome@@</b>" +
                                                "</font>, tudo bem?" +
                                                "<br><br>" +
                                                "<b>Permissões do Aplicativo</b>" +
                                                "<br><br>"+
                                                "Ative a permissão <b>Memória</b> para que você possa usar suas fotos no perfil do aplicativo QAP Multas." +
                                                "<br><br>" +
                                                "Para ativar a permissão clique em <b>Configurações</b>, logo depois em <b>Permissões</b> e, então, marque a opção <b>Memória</b> como ativada."+
                                                "<br><br>" +
                                                "Deixaremos de exibir esta mensagem quando a permissão for ativada. Você decide! Nós respeitamos."
                                        ,
                                        currentUser,
                                        appContext
                                ))
                        );
                        builder.setCancelable(false)
                                .setPositiveButton("CONFIGURACOES", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Opens the app-details settings screen; the negative
                                        // button only closes the dialog.
                                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:gf.qapmultas")));
                                    }
                                })
                                .setNegativeButton("MAIS TARDE", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        AlertDialog dialog = builder.create();
                        permissionDialog = dialog;
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(NovoMenu.this, R.color.verde));
                            }
                        });
                        dialog.show();


                    }


                }
                // Returning here ends handling after the photo dialogs, whichever case led into
                // this block.
                return;

            }
        }

    }

    /**
     * Runs after onCreate and on every return to this screen. It refreshes the user, badges,
     * background sync, notifications and the queued message. It then resumes interrupted updates,
     * restarts the countdown and shows at most one blocking dialog, in priority: app disabled,
     * user restricted, no time left.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A fresh read of the session; the banner is rebuilt only when the stored user no longer
        // equals the cached one.
        Term newUser = new UserSession(getApplicationContext()).getUser();

        if (!currentUser.equals(newUser)) {
            currentUser = newUser;
            refreshSubscriptionBanner();
        }

        // Badge failures are reported so the rest of the resume still runs.
        try {
            updateMenuBadges();
        }catch (Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        }

        // A new executor per resume runs the favorite sync off the main thread; shutdown lets that
        // one task finish.
        ExecutorService syncExecutor = Executors.newSingleThreadExecutor();
        syncExecutor.execute(() -> synchronizeFavorites());
        syncExecutor.shutdown();
        fetchUserNotifications();
        // Reads the queue right away, without waiting for the fetch started on the line above.
        loadRemoteSettings();

        try {
            final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(appContext);

            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> completeUpdate(appUpdateManager, appUpdateInfo));
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }

        try{
            // Trial, boleto, pix, collective and card plans get a countdown; free, student and
            // instructor plans do not. startCountdown cancels the previous timer first, so
            // repeated resumes keep one running timer.
            if(currentUser.getPlan().equals(UserSession.planTrial)
            || currentUser.getPlan().equals(UserSession.planBoleto)
            || currentUser.getPlan().equals(UserSession.planPix)
            || currentUser.getPlan().equals(UserSession.planCollective)
            || currentUser.getPlan().equals(UserSession.planCard)
                    ){
                startCountdown(currentUser.getSecondsRemaining());
            }

            // Any appAtivo value other than 1 shows a dialog with finishApp true. Because of the
            // else-if chain this check takes precedence over every account check below.
            if(!SettingsStore.readPreference(getApplicationContext(),"appAtivo").equals("1")){
                showDialogActivity(
                        appContext.getString(R.string.aplicativoDesatualizadoBloqueado),
                        true,
                        "atualizacao",
                        new HashMap<String,String>(){{
                            put("texto","ATUALIZAR AGORA");
                            put("acao","intent");
                            put("link",
                                    "https://play.google.com/store/apps/details?id="+appContext.getPackageName()
                            );
                            put("ref","appBloqueado");
                        }}
                );
            }
            else if(currentUser.getStatus().equals(UserSession.statusRestricted)) {
                showDialogActivity(
                    appContext.getString(R.string.usuarioBloqueado),
                    true,
                    "usuario_bloqueado",
                    new HashMap<String,String>(){{
                        put("texto","RENOVAR AGORA");
                        put("acao","pagamento");
                        put("link","");
                        put("ref","userRestrito");
                    }}
                );
            }
            else if(currentUser.getSecondsRemaining() <= 0) {
                banner.setVisibility(View.GONE);

                if(currentUser.getPlan().equals(UserSession.planFree)){
                    return;
                }
                if(!currentUser.getPlan().equals(UserSession.planTrial)){
                    showDialogActivity(
                            appContext.getString(R.string.msg0diasAssinante),
                            true,
                            "usuario_bloqueado",
                            new HashMap<String,String>(){{
                                put("texto","RENOVAR AGORA");
                                put("acao","pagamento");
                                put("link","");
                                put("ref","zeroDiasAssinante");
                            }}
                    );
                }
                else{
                    // Only the exact string true selects the multiple-devices message; anything
                    // else shows the ordinary trial-ended message.
                    if (SettingsStore.readPreference(appContext, "multiplos").equals("true")){
                        showDialogActivity(
                                appContext.getString(R.string.msg0diasMultiplosDispositivos),
                                true,
                                "usuario_bloqueado",
                                new HashMap<String,String>(){{
                                    put("texto","ASSINAR AGORA");
                                    put("acao","pagamento");
                                    put("link","");
                                    put("ref","multiplosDispositivos");
                                }}
                        );
                    }
                    else{
                        showDialogActivity(
                                appContext.getString(R.string.msg0dias),
                                true,
                                "usuario_bloqueado",
                                new HashMap<String,String>(){{
                                    put("texto","CONHECER PLANOS");
                                    put("acao","pagamento");
                                    put("link","");
                                    put("ref","zeroDiasTrial");
                                }}
                        );

                    }
                }

            }

        }catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }

    /**
     * Opens payment with internalAccess true, the same as the drawer's nav_pagar entry, then
     * applies the slide animation right after startActivity.
     */
    public void openPayment() {
        startActivity(new Intent(getBaseContext(), PagamentoActivity.class).putExtra("internalAccess",true));
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
    }

    /**
     * ctb starts CtbListaActivity and returns before any state changes, so the visible container
     * and selectedTab stay as they were. Other keys reset every icon to unselected, hide all
     * containers and reset the labels' typeface, then show the chosen container with its selected
     * icon. An unknown key leaves all containers hidden and is still stored in selectedTab.
     */
    public void selectMenuTab(String tab) {
        if(tab.equals("ctb")){
            startActivity(new Intent(appContext, CtbListaActivity.class));
            return;
        }


        if (AppUtils.isDarkMode(appContext)){
            imgMenuWelvinia.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_infracoes, null));
            imgMenuHistorico.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_historico, null));
            imgMenuFavorito.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_favoritos, null));
            imgMenuMateriais.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_materiais, null));
            imgMenuCtb.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_ctb, null));
        }else{
            imgMenuWelvinia.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_infracoes, null));
            imgMenuHistorico.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_historico, null));
            imgMenuFavorito.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_favoritos, null));
            imgMenuMateriais.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_materiais, null));
            imgMenuCtb.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_ctb, null));
        }
        // Hiding everything first guarantees that only the container shown in the switch below
        // stays visible.
        hideAllContainers();

        txtMenuHistorico.setTypeface(null);
        txtMenuFavorito.setTypeface(null);
        txtMenuMateriais.setTypeface(null);

        switch (tab) {
            case "welvinia":
                if (AppUtils.isDarkMode(appContext)){
                    imgMenuWelvinia.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_infracoes_selected, null));
                }else{
                    imgMenuWelvinia.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_infracoes_selected, null));
                }

                contentWelvinia.setVisibility(View.VISIBLE);
                // popBackStack drops one back-stack entry; the IllegalStateException it throws
                // once state is saved is swallowed so switching tabs never crashes.
                try{getSupportFragmentManager().popBackStack();} catch(IllegalStateException e) {}

                // selectedTab starts as "welvinia", so even the first tap on that tab replaces the
                // fragment with a fresh one.
                if (tab.equals(selectedTab)) { // reload the fragment when the same tab is chosen again

                    WelviniaSearchFragment welviniaFragment = new WelviniaSearchFragment();
                    FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
                    transaction1.replace(R.id.contentWelvinia, welviniaFragment).commit();
                    // The fresh search fragment receives fpa_id 0 and the stored filtrosAtivos
                    // value, which onCreate clears on every creation.
                    Bundle args = new Bundle();
                        args.putInt("fpa_id", 0);
                        args.putString("filtrosAtivos", SettingsStore.readPreference(appContext, "filtrosAtivos"));
                    welviniaFragment.setArguments(args);
                }
                break;
            case "historico":
                if (AppUtils.isDarkMode(appContext)){
                    imgMenuHistorico.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_historico_selected, null));
                }else{
                    imgMenuHistorico.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_historico_selected, null));
                }

                contentHistorico.setVisibility(View.VISIBLE);
                try{getSupportFragmentManager().popBackStack();} catch(IllegalStateException e) {}

                // Only a repeated tap replaces the history fragment; the first tap just reveals
                // the container and keeps the existing fragment.
                if (tab.equals(selectedTab)) { // reload the fragment when the same tab is chosen again

                    HistoricoFragment fragment = new HistoricoFragment();
                    FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                    transaction2.replace(R.id.contentHistorico, fragment).commit();
                }
                break;

            case "favorito":
                if (AppUtils.isDarkMode(appContext)){
                    imgMenuFavorito.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_favoritos_selected, null));
                }else{
                    imgMenuFavorito.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_favoritos_selected, null));
                }

                contentFavorito.setVisibility(View.VISIBLE);
                try{getSupportFragmentManager().popBackStack();} catch(IllegalStateException e) {}

                if (tab.equals(selectedTab)) { // reload the fragment when the same tab is chosen again

                    FavoritoPastaFragment fragment = new FavoritoPastaFragment();
                    FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                    transaction2.replace(R.id.contentFavorito, fragment).commit();
                }
                break;

            case "material":
                if (AppUtils.isDarkMode(appContext)){
                    imgMenuMateriais.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_materiais_selected, null));
                }else{
                    imgMenuMateriais.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu_bottom_materiais_selected, null));
                }

                contentMaterial.setVisibility(View.VISIBLE);
                try{getSupportFragmentManager().popBackStack();} catch(IllegalStateException e) {}

                if (tab.equals(selectedTab)) { // reload the fragment when the same tab is chosen again
                    MaterialsFragment fragment = new MaterialsFragment();
                    FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                    transaction2.replace(R.id.contentMaterial, fragment).commit();
                }
                break;
        }

        // Reached by every key except ctb, so the next call can tell whether the same tab was
        // chosen again.
        selectedTab = tab;
    }

    /**
     * GONE rather than INVISIBLE, so hidden containers take no layout space while their fragments
     * stay attached.
     */
    private void hideAllContainers() {
        contentWelvinia.setVisibility(View.GONE);
        contentHistorico.setVisibility(View.GONE);
        contentFavorito.setVisibility(View.GONE);
        contentMaterial.setVisibility(View.GONE);
    }

    /**
     * Each migration runs only when its stored marker differs from the current term number, and
     * the marker is saved only when the migration returns true. A failed migration is therefore
     * retried on the next creation, and a different user triggers it again. Example: marker 41
     * with user 42 migrates and stores 42, so the next launch skips it.
     */
    private void migrateLegacyData() {

        //Get User Logged
        Term currentUser = new UserSession(getApplicationContext()).getUser();
        // Without a term number there is no marker value to compare or save, so both migrations
        // are skipped.
        if(currentUser.getTermNumber() == null) {
            return;
        }
        //Migrate Anotações
        if ((AppUtils.isNullOrEmpty(SettingsStore.readPreference(appContext, "legacyAnotacoes")) ||
                !SettingsStore.readPreference(appContext, "legacyAnotacoes").equals(currentUser.getTermNumber().toString()))
                && new LegacyMigrator().migrateAnnotations(appContext)) {

            SettingsStore.savePreference(appContext, "legacyAnotacoes", currentUser.getTermNumber().toString());
        }

        //Migrate Favoritos
        if((AppUtils.isNullOrEmpty(SettingsStore.readPreference(appContext, "legacyFavoritos")) ||
                !SettingsStore.readPreference(appContext, "legacyFavoritos").equals(currentUser.getTermNumber().toString()))
                && new LegacyMigrator().migrateFavorites(appContext)) {

            SettingsStore.savePreference(appContext, "legacyFavoritos", currentUser.getTermNumber().toString());
        }
    }

    // Banner
    private static TrialCountdownTimer countDownTimer;
    /**
     * Converts seconds to milliseconds with a 1000 ms tick, so 90061 seconds becomes 90,061,000
     * ms. It reads the static banner views and currentUser, so onCreate must have bound them
     * first.
     */
    private static void startCountdown(final long secondsTime){
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new TrialCountdownTimer(
            appContext,
            banner,
            dias,
            horas,
            currentUser,
            1000 * secondsTime,
            1000
        );

        countDownTimer.start();
    }
    /**
     * Chooses the header subscription text, banner visibility and subscribe entry by plan. An
     * empty plan throws into the catch and leaves the text unchanged. A trial shows the banner and
     * marks the subscribe entry. Paid and license plans show premium or license text. Any other
     * plan is shown as a guest.
     */
    private void refreshSubscriptionBanner() {
        // The renewal banner starts hidden on every call; only the overdue card case below can
        // show it again.
        bannerRenovacao.setVisibility(View.GONE);
        MenuItem assinar = navigationView.getMenu().getItem(0);
        try {
            String dataassinatura = "";
            if(AppUtils.isNullOrEmpty(currentUser.getPlan())){
                throw new Exception("Usuario não encontrado");
            }

            else if (currentUser.getPlan().equals(UserSession.planTrial)) {
                dataassinatura += "EXPERIMENTAÇÃO GRÁTIS";
                // For a trial the subscribe entry is visible and marked, so updateMenuBadges
                // counts it.
                assinar.setVisible(true);
                assinar.setActionView(R.layout.menu_image);
                banner.setVisibility(View.VISIBLE);
                textBanner.setText("GRATUIDADE\n" + " TERMINA EM");
                bannerBotao.setText("ASSINAR AGORA");

            } else if (
                    currentUser.getPlan().equals(UserSession.planBoleto)
                    || currentUser.getPlan().equals(UserSession.planCollective)
                    || currentUser.getPlan().equals(UserSession.planCard)
                    || currentUser.getPlan().equals(UserSession.planPix)
                    || currentUser.getPlan().equals(UserSession.planStudent)
                    || currentUser.getPlan().equals(UserSession.planInstructor)
            ) {

                dataassinatura += "Plano contratado: " + currentUser.getPlanName();
                dataassinatura = dataassinatura+"\nPróxima renovação: " + currentUser.getNextRenewal();
                dataassinatura = "ASSINANTE PREMIUM \n" + dataassinatura;

                // Defaults for the paid group: premium text with plan and next renewal, the banner
                // hidden and the subscribe entry hidden, which the checks below may change.
                txtValidade.setTextSize(12);
                assinar.setVisible(false);
                banner.setVisibility(View.GONE);
                bannerBotao.setText("RENOVAR AGORA");

                // An overdue card plan is left out of this block and handled by the renewal-banner
                // check further down.
                if (currentUser.getPlan().equals(UserSession.planBoleto)
                || currentUser.getPlan().equals(UserSession.planCollective)
                || currentUser.getPlan().equals(UserSession.planPix)
                || currentUser.getPlan().equals(UserSession.planInstructor)
                || currentUser.getPlan().equals(UserSession.planStudent)
                || (currentUser.getPlan().equals(UserSession.planCard)&&!currentUser.getStatus().equals(UserSession.statusOverdue))
                ) {

                    // Integer division by 86400 seconds per day truncates: 500000 s gives 5 days,
                    // which is under 7, and any negative value gives 0 or less, so an expired
                    // account also takes the under-7 branch.
                    long remainingDays = currentUser.getSecondsRemaining()/86400;
                    if (remainingDays < 7) {
                        assinar.setVisible(true);
                        assinar.setActionView(R.layout.menu_image);
                        // Inside the under-7 branch the banner is shown only while seconds remain,
                        // so an expired account sees the subscribe entry but no countdown.
                        if(currentUser.getSecondsRemaining() <= 0){
                            banner.setVisibility(View.GONE);
                        }else{
                            banner.setVisibility(View.VISIBLE);
                        }
                        textBanner.setText("SEU ACESSO\n" + " TERMINA EM");

                        // The text is rebuilt from scratch; if date parsing throws, the header
                        // shows only the premium line.
                        dataassinatura = "";
                        try {
                            dataassinatura += "Término do acesso: " + AppUtils.formatUtcDate(AppUtils.parseUtcDateTime(currentUser.getExpirationDate()), "dd/MM/yyyy");
                            dataassinatura = dataassinatura+"\nVocê tem " + (currentUser.getSecondsRemaining()/86400) + " dia(s) restante(s)";
                        } catch (Exception e) {
                            Sentry.captureException(e);
                            e.printStackTrace();
                        }
                        dataassinatura = "ASSINANTE PREMIUM \n" + dataassinatura;
                    }
                    else{

                        // With 7 or more days left the header carries only the premium line, or
                        // for student and instructor a license line with its validity date. These
                        // date parses have no try of their own, so a failure jumps to the outer
                        // catch and leaves the previous text.
                        dataassinatura = "ASSINANTE PREMIUM \n" + "";

                        if(currentUser.getPlan().equals(UserSession.planStudent)){
                            dataassinatura = "Valido até: "+AppUtils.formatUtcDate(AppUtils.parseUtcDateTime(currentUser.getExpirationDate()), "dd/MM/yyyy");
                            dataassinatura = "LICENÇA ESTUDANTE \n"+dataassinatura;
                        }

                        if(currentUser.getPlan().equals(UserSession.planInstructor)){
                            dataassinatura = "Valido até: "+AppUtils.formatUtcDate(AppUtils.parseUtcDateTime(currentUser.getExpirationDate()), "dd/MM/yyyy");
                            dataassinatura = "LICENÇA INSTRUTOR \n"+dataassinatura;
                        }

                        banner.setVisibility(View.GONE);
                    }

                }
                // For an overdue card plan the renewal banner appears only when AppUtils.daysSince
                // returns more than 1 for the next-renewal date parsed as dd/MM/yyyy.
                if(currentUser.getPlan().equals(UserSession.planCard) && currentUser.getStatus().equals(UserSession.statusOverdue)){
                    if(!AppUtils.isNullOrEmpty(currentUser.getNextRenewal())){
                        try {
                            Date proximaRenovacao = AppUtils.parseUtcDate(currentUser.getNextRenewal(),"dd/MM/yyyy");

                            if( AppUtils.daysSince(proximaRenovacao) > 1 ){
                                this.bannerRenovacao.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            Sentry.captureException(e);
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Any other plan value is labeled Convidado with both the subscribe entry and the
                // banner hidden.
                dataassinatura+="Convidado";
                assinar.setVisible(false);
                banner.setVisibility(View.GONE);
            }

            txtValidade.setText(dataassinatura);

        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns true for every handled id so the drawer marks the item as selected, and false for
     * unknown ids. Three entries launch through activityResultLauncher with result callbacks, and
     * the rest start activities or build dialogs directly; the drawer is not closed here.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.nav_notificacao:
                startActivity(new Intent(getBaseContext(), NotificacaoActivity.class));
                return true;

            case R.id.nav_bd:
                Intent intent = new Intent(getBaseContext(), UpdateDesatualizado.class);
                // The update screen's result goes to onImportResult, which may continue to
                // DownloadActivity and finish this activity.
                activityResultLauncher.launch(intent, this::onImportResult);
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                return true;

            case R.id.nav_acc:
                Intent intentminhaconta = new Intent(getBaseContext(), MinhaContaActivity.class);
                // The account screen's result goes to refreshHeader so edits to the name or email
                // show in the drawer header.
                activityResultLauncher.launch(intentminhaconta, this::refreshHeader);
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                return true;

            case R.id.nav_pagar:
                startActivity(new Intent(getBaseContext(), PagamentoActivity.class).putExtra("internalAccess",true));
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                return true;

            case R.id.nav_send:

            startActivity(new Intent(getBaseContext(), FaleConoscoActivity.class));
                return true;

            case R.id.nav_share:
                // The store link is built from the running package name, so it follows the
                // application id of each build.
                final String appName = appContext.getPackageName();
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "QAP Multas");
                    String shareText = "Aplicativo QAP Multas\n\n";
                    shareText += "https://play.google.com/store/apps/details?id=" + appName + "\n\n";
                    shareText += "1. BAIXE o App;\n";
                    shareText += "2. CADASTRE-SE nele;\n";
                    shareText += "3. E EXPERIMENTE-O.\n\n";
                    shareText += "A melhor ferramenta de consulta às infrações de trânsito do Brasil!";
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    // Wrapping the share intent in a chooser lets the user pick the target app;
                    // failures are reported instead of crashing.
                    startActivity(Intent.createChooser(sendIntent, "Recomendar QAP Multas via..."));
                } catch (Exception e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }
                return true;

            case R.id.nav_suport:

                Intent intentSuporte = new Intent(getBaseContext(), SuporteActivity.class);
                // The support screen's result goes to onDataResetResult, which restarts at the
                // splash screen after a reset or import.
                activityResultLauncher.launch(intentSuporte, this::onDataResetResult);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                return true;

            case R.id.nav_face:
                try {
                    // The helper's own fallback may throw from its catch; that exception is
                    // reported here.
                    openFacebook(appContext);
                } catch (Exception e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }
                return true;
            case R.id.nav_youtube:
                try {
                    openYoutube(appContext);
                } catch (Exception e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }
                return true;
            case R.id.nav_insta:
                try {
                    openInstagram(appContext);
                } catch (Exception e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }
                return true;
            case R.id.nav_termo:
                try {
                    Intent intentTermo = null;
                    // Opens the terms page in whatever app handles ACTION_VIEW; a failure is
                    // reported instead of crashing.
                    intentTermo = new Intent(Intent.ACTION_VIEW, Uri.parse("https://minhaconta.exampleapp.example/termos"));
                    startActivity(intentTermo);


                } catch (Exception e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }
                return true;
            case R.id.nav_privacidade:
                try {
                    Intent intentPrivacidade = null;
                    intentPrivacidade = new Intent(Intent.ACTION_VIEW, Uri.parse("https://minhaconta.exampleapp.example/privacidade"));
                    startActivity(intentPrivacidade);

                } catch (Exception e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }
                return true;
            case R.id.nav_sobre:
                LayoutInflater inflater   = LayoutInflater.from(appContext);
                View v                 = inflater.inflate(R.layout.lightbox_qapmultas, null);
                AlertDialog.Builder builder  = new AlertDialog.Builder(appContext);
                builder.setView(v);
                TextView   txtQap  = (TextView) v.findViewById(R.id.txtqapmultas);
                ImageView img = v.findViewById(R.id.imgLogo);
                CircleImageView circleImageViewDl        = (CircleImageView) v.findViewById(R.id.team_img_one);
                CircleImageView circleImageViewRh        = (CircleImageView) v.findViewById(R.id.team_img_two);
                CircleImageView circleImageViewGf        = (CircleImageView) v.findViewById(R.id.team_img_three);
                img.setImageResource(R.mipmap.logo_info2);

                circleImageViewDl.setImageResource(R.mipmap.dl);
                circleImageViewRh.setImageResource(R.mipmap.rh);
                circleImageViewGf.setImageResource(R.mipmap.gf);

                // The installed version string is formatted into the qap_multas string resource
                // before Html.fromHtml renders it.
                txtQap.setText(Html.fromHtml(String.format(getResources().getString(R.string.qap_multas), AppUtils.getAppVersion(appContext))));
                builder.setCancelable(false)
                        .setPositiveButton("FECHAR", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                alertDialog = builder.create();
                alertDialog.show();

                return true;

            case R.id.nav_logout:
                LayoutInflater inflaterLogout   = LayoutInflater.from(appContext);
                View vLogout = inflaterLogout.inflate(R.layout.lightbox_alert, null);
                AlertDialog.Builder builderLogout  = new AlertDialog.Builder(appContext);
                builderLogout.setView(vLogout);
                TextView   txtInfo  = (TextView) vLogout.findViewById(R.id.txtTeste);

                txtInfo.setText("Deseja realmente sair do aplicativo?");
                builderLogout.setCancelable(false)
                        .setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                            // Clears the stored usuario preference, opens MainActivity and
                            // finishes this activity; the NÃO button only closes the dialog.
                            public void onClick(DialogInterface dialog, int id) {
                                SettingsStore.savePreference(getApplicationContext(), "usuario", "");
                                Intent intent = new Intent(NovoMenu.this.getBaseContext(), MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                logoutDialog = builderLogout.create();
                logoutDialog.show();


                return true;
        }
        return false;
    }

    /**
     * Posted 500 ms after onCreate through a handler and skipped when the activity is finishing.
     * The checkbox decides what is stored: checked saves ok, so onCreate's emptiness check no
     * longer schedules the alert. Unchecked saves an empty value, so the alert returns on the next
     * creation without deep-link extras while time remains.
     */
    public void showNewFeatureAlert(){
        if(activityRef.get() == null || ((Activity)activityRef.get()).isFinishing()){
            return;
        }
        else {
            LayoutInflater inflater = LayoutInflater.from(appContext);
            View v = inflater.inflate(R.layout.lightbox_nao_exibir_novamente_nova_funcao, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setView(v);

            TextView txt = (TextView) v.findViewById(R.id.txt);
            CheckBox check = (CheckBox) v.findViewById(R.id.check);
            ImageView image = (ImageView) v.findViewById(R.id.iconLightBox);

            txt.setText(Html.fromHtml(getResources().getString(R.string.msgInstrucoesIniciais)));
            check.setChecked(false);
            builder.setCancelable(false)
                .setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Either outcome writes the preference, so an earlier ok is overwritten
                        // with an empty value when the box is left unticked.
                        if (check.isChecked() == true) {
                            SettingsStore.savePreference(appContext, "checkAlertFiltroFuncaoNova", "ok");
                        } else {
                            SettingsStore.savePreference(appContext, "checkAlertFiltroFuncaoNova", "");
                        }
                    }
                });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }
}
