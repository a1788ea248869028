package gf.qapmultas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.util.QapMultasDbHelper;
import app.util.SettingsStore;
import stubserver.StubServer;

/**
 * Shared steps for the tests: the stand-in server, launching activities as Android would, and running
 * the main looper in real time while the app's background work goes on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static int accounts;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Launches an activity through its whole start (create, start, resume, visible). */
    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Runs the main looper for about ms milliseconds of real time. */
    protected static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        } while (System.currentTimeMillis() < end);
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Runs the looper until the app starts an activity of the given class (launching the ones it starts
     * on the way), for at most seconds; returns it, or null.
     */
    protected static <T extends Activity> T follow(Class<T> target, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            idle(200);
            Intent next;
            while ((next = nextStarted()) != null) {
                if (next.getComponent() == null) continue;
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity a = launch(cls, next);
                if (target.isInstance(a)) return target.cast(a);
            }
        }
        return null;
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** Taps the view as a user can: refused when, laid out, it is not shown or has no size. */
    protected static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        String name = v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
        if (!v.isShown()) throw new AssertionError(name + " is not shown");
        if (v.getWidth() == 0 || v.getHeight() == 0) throw new AssertionError(name + " has no size");
        v.performClick();
    }

    /** Makes an account on the stand-in (test setup), returning its e-mail; the password is "senha123". */
    protected static String newAccount() throws Exception {
        String email = "agente" + (++accounts) + "." + System.nanoTime() + "@teste.example";
        Map<String, String> p = new HashMap<>();
        p.put("email", email);
        p.put("pass", "senha123");
        p.put("nome", "Agente de Teste");
        p.put("apelido", "Agente");
        p.put("estado", "SP");
        p.put("residencia", "Campinas");
        p.put("profissao", "Agente de trânsito");
        synchronized (StubServer.class) {
            StubServer.createAccount(p);
        }
        return email;
    }

    /** The login screen with its form shown: "JÁ TENHO CADASTRO" tapped and the logo's slide over. */
    protected static MainActivity loginScreen() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.btnCadastrado);
        idle(800);
        return main;
    }

    /** Logs in on the login screen as a user would; returns the activity the app ends on. */
    protected static Activity login(String email, String password, Class<? extends Activity> until) throws Exception {
        SettingsStore.savePreference(RuntimeEnvironment.getApplication(), "termo", "Aceito");
        MainActivity main = loginScreen();
        type(main, R.id.txtEmail, email);
        type(main, R.id.txtSenha, password);
        click(main, R.id.btnEntrar);
        return follow(until, 60);
    }

    /** Logs the account in, sets it paid (test code) and opens the hub afresh, past the gate; returns its controller. */
    protected static org.robolectric.android.controller.ActivityController<gf.qapmultas.novoLayout.NovoMenu> paidHub(String email) throws Exception {
        login(email, "senha123", gf.qapmultas.novoLayout.NovoMenu.class);
        setUserPaid();
        new app.util.UserSession(RuntimeEnvironment.getApplication()).clearUser();
        drainStarted();
        return Robolectric.buildActivity(gf.qapmultas.novoLayout.NovoMenu.class).setup();
    }

    /** Test code setting the stored session user to a paid plan that runs for another 30 days. */
    protected static void setUserPaid() {
        SQLiteDatabase db = new QapMultasDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("UPDATE Usuario SET usr_tipoAcesso = ?, usr_statusAcesso = ?, usr_validade = ?",
                new Object[]{"assinante cartao", "ativo", utc(System.currentTimeMillis() + 30L * 86400000L)});
    }

    protected static String utc(long millis) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(millis));
    }

    /** Runs the looper until the app starts an activity (not launching it), for at most seconds; returns its intent, or null. */
    protected static Intent awaitStarted(int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        Intent next;
        while ((next = nextStarted()) == null && System.currentTimeMillis() < end) idle(200);
        return next;
    }

    /**
     * Logs a new account in, sets it paid, and taps the Materials tile with the given label on the hub;
     * returns the activity the tile opens (or null).
     */
    protected static <T extends Activity> T openMaterialTile(String label, Class<T> target) throws Exception {
        gf.qapmultas.novoLayout.NovoMenu hub = (gf.qapmultas.novoLayout.NovoMenu) login(newAccount(), "senha123", gf.qapmultas.novoLayout.NovoMenu.class);
        setUserPaid();
        while (nextStarted() != null) { } // the gate's dialog, opened while the user was unpaid
        click(hub, R.id.menu_material);
        idle(300);
        androidx.recyclerview.widget.RecyclerView grid = hub.findViewById(R.id.contentMaterial).findViewById(R.id.list);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        for (int i = 0; i < grid.getChildCount(); i++) {
            android.widget.TextView tile = grid.getChildAt(i).findViewById(R.id.lblGridItem);
            if (tile != null && label.contentEquals(tile.getText())) grid.getChildAt(i).performClick();
        }
        return follow(target, 10);
    }

    /** Taps the row at the adapter position of the activity's RecyclerView (scrolling it into view). */
    protected static void clickListRow(Activity a, int recyclerId, int position) {
        androidx.recyclerview.widget.RecyclerView rv = a.findViewById(recyclerId);
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The visible texts under a view, in layout order, joined by " | ". */
    protected static String visibleTexts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0)
            sb.append(((android.widget.TextView) v).getText()).append(" | ");
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) sb.append(visibleTexts(g.getChildAt(i)));
        }
        return sb.toString();
    }

    /** The first column of the first row the query gives on the app's database (null when none). */
    protected static String sqlValue(String sql, String... args) {
        SQLiteDatabase db = new QapMultasDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (android.database.Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Runs the looper until the condition holds, for at most seconds; returns whether it held. */
    protected static boolean idleUntil(java.util.concurrent.Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) return false;
            idle(200);
        }
        return true;
    }

    /**
     * Test code standing for a reinstall on the same device: the app's database and preferences are
     * wiped and the cached session user forgotten (the stand-in keeps its accounts).
     */
    protected static void freshInstall() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.deleteDatabase("qapmultas.db");
        SettingsStore.clearPreferences(app);
        new app.util.UserSession(app).clearUser();
    }

    /**
     * Test code writing the stored session user's plan, status and end of access (UTC millis), and
     * forgetting the cached session user so the next read sees it.
     */
    protected static void setUser(String plan, String status, long until) {
        SQLiteDatabase db = new QapMultasDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("UPDATE Usuario SET usr_tipoAcesso = ?, usr_statusAcesso = ?, usr_validade = ?",
                new Object[]{plan, status, utc(until)});
        db.close();
        new app.util.UserSession(RuntimeEnvironment.getApplication()).clearUser();
    }

    /** Test code giving the stored session user a key the stand-in does not know. */
    protected static void revokeKey() {
        SQLiteDatabase db = new QapMultasDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("UPDATE Usuario SET usr_apiKey = 'chave-revogada'");
        db.close();
        new app.util.UserSession(RuntimeEnvironment.getApplication()).clearUser();
    }

    /** Runs the looper a little and forgets the activities started so far. */
    protected static void drainStarted() {
        idle(300);
        while (nextStarted() != null) { }
    }
}
