/*
 * Robolectric tests for the contact-us screen. The openFromDrawer helper builds the hub, fires the
 * drawer's nav_send item and follows to FaleConoscoActivity. The first test covers the compose
 * dialog's refusals, the subject picker, sending, and the answer arriving through a SplashScreen
 * sync into the FaleConosco table. It then marks the answer read, rates it, and sees a rating
 * refused for a message whose server id is unknown. The second test seeds rows with chosen dates
 * through the DAO and raw SQL, opens the screen, and checks which rows are left afterwards.
 */
package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.db.FaleConoscoDao;
import app.util.SettingsStore;
import app.util.UserSession;
import util.AppUtils;
import gf.qapmultas.novoLayout.NovoMenu;

/** Contact us: pick a subject, write, send; the answer synced back; rate it; empty fields refused; expiry. */
public class ContactTest extends AppTestBase {

    /**
     * Toast expected when the server refuses a rating; it is compared exactly, line break
     * included.
     */
    private static final String TRY_AGAIN = "Servidor indisponível neste momento,\ntente novamente em alguns instantes.";

    /**
     * Clears the record of started activities both before and after the hub's setup and idle. That
     * way, activities the hub starts while starting up are not taken for the contact screen.
     */
    private static FaleConoscoActivity openFromDrawer() throws Exception {
        drainStarted();
        NovoMenu hub = Robolectric.buildActivity(NovoMenu.class).setup().get();
        idle(300);
        drainStarted();
        Menu drawer = ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu();
        // performIdentifierAction runs the drawer item's action as a tap would, without opening
        // the drawer.
        drawer.performIdentifierAction(R.id.nav_send, 0);
        return follow(FaleConoscoActivity.class, 5);
    }

    private static View row(ListView list, int position) {
        // Passing a null convertView builds a fresh view each time, so every call reads the
        // adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void messageIsSentAnsweredBySyncAndRated() throws Exception {
        login(newAccount(), "senha123", NovoMenu.class);
        setUserPaid();
        new UserSession(RuntimeEnvironment.getApplication()).clearUser();
        FaleConoscoActivity contact = openFromDrawer();

        // No messages yet: the compose dialog opens by itself. Empty fields are refused.
        AlertDialog compose = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(compose.isShowing());
        Button send = compose.findViewById(R.id.btnEnviarContato);
        // The first send has no subject chosen and must be refused with a toast.
        send.performClick();
        idle(700);
        assertEquals("Por favor, selecione um assunto.", ShadowToast.getTextOfLatestToast());
        TextView subject = compose.findViewById(R.id.txtAssunto);
        subject.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView subjects = picker.findViewById(R.id.listlightbox);
        // The picker offers seven subjects; choosing position 3 fills the subject field and closes
        // the picker.
        assertEquals(7, subjects.getAdapter().getCount());
        subjects.performItemClick(null, 3, 3);
        assertEquals("RELATAR ERRO NO APLICATIVO", subject.getText().toString());
        assertFalse(picker.isShowing());
        ((TextView) compose.findViewById(R.id.txtMensagem)).setText("   ");
        send.performClick();
        idle(700);
        assertEquals("Por favor, digite uma mensagem.", ShadowToast.getTextOfLatestToast());

        ((TextView) compose.findViewById(R.id.txtMensagem)).setText("A busca não encontra o artigo 165.");
        send.performClick();
        // While the request is in flight, the button reads "ENVIANDO..." and is disabled.
        assertEquals("ENVIANDO...", send.getText().toString());
        assertFalse(send.isEnabled());
        // The dialog closes once the send finishes; the idle that follows lets the confirmation
        // toast appear.
        assertTrue(idleUntil(() -> !compose.isShowing(), 20));
        idle(700);
        assertEquals("Recebemos a sua mensagem. \nAgradecemos o seu contato!", ShadowToast.getTextOfLatestToast());
        ListView list = contact.findViewById(R.id.listFaleConosco);
        assertEquals(1, list.getAdapter().getCount());
        View sent = row(list, 0);
        assertEquals("RELATAR ERRO NO APLICATIVO", ((TextView) sent.findViewById(R.id.grid_item_txtAssunto)).getText().toString());
        // The answer view stays hidden while the message has no answer.
        assertEquals(View.GONE, sent.findViewById(R.id.grid_item_txtresposta).getVisibility());

        // The next start's sync brings the answer; it shows and marks the drawer until read.
        drainStarted();
        launch(SplashScreen.class);
        // coalesce makes both null and '' count as no answer, so the wait (limit 30) ends only
        // when the sync stores a real answer.
        assertTrue(idleUntil(() -> sqlValue("SELECT fal_resposta FROM FaleConosco WHERE coalesce(fal_resposta, '') <> ''") != null, 30));
        setUserPaid();
        new UserSession(RuntimeEnvironment.getApplication()).clearUser();
        drainStarted();
        NovoMenu hub = Robolectric.buildActivity(NovoMenu.class).setup().get();
        idle(300);
        // An action view on the drawer's contact item marks an unread answer.
        assertTrue(((NavigationView) hub.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_send).getActionView() != null);
        contact = openFromDrawer();
        list = contact.findViewById(R.id.listFaleConosco);
        View answered = row(list, 0);
        TextView answer = answered.findViewById(R.id.grid_item_txtresposta);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals("Recebemos sua mensagem sobre \"RELATAR ERRO NO APLICATIVO\" e vamos analisá-la.", answer.getText().toString());
        answered.findViewById(R.id.grid_item_cardAssunto).performClick(); // opens (reads) the answer
        // Opening the card records the reading date, stored as dd/MM/yyyy.
        assertTrue(sqlValue("SELECT fal_dataLeitura FROM FaleConosco").matches("\\d\\d/\\d\\d/\\d{4}"));

        // Rate it "yes": sent to the server and kept.
        answered.findViewById(R.id.grid_item_txtavaliacaosim).performClick();
        // The rating is stored as "S" only after the request finishes; the rating date is stamped
        // in the same dd/MM/yyyy form.
        assertTrue(idleUntil(() -> "S".equals(sqlValue("SELECT fal_avaliacao FROM FaleConosco")), 20));
        idle(700);
        assertEquals("Legal, agradecemos pelo seu feedback.", ShadowToast.getTextOfLatestToast());
        assertTrue(sqlValue("SELECT fal_dataAvaliacao FROM FaleConosco").matches("\\d\\d/\\d\\d/\\d{4}"));

        // A rating of a message the server doesn't know is refused and not kept.
        new app.util.QapMultasDbHelper(contact).getWritableDatabase().execSQL("UPDATE FaleConosco SET fal_idBanco = 999999");
        contact.onResume();
        row(list, 0).findViewById(R.id.grid_item_txtavaliacaonao).performClick();
        idle(1500);
        assertEquals(TRY_AGAIN, ShadowToast.getTextOfLatestToast());
        // The refused rating leaves the earlier "S" in place.
        assertEquals("S", sqlValue("SELECT fal_avaliacao FROM FaleConosco"));
    }

    @Test
    public void oldMessagesExpire() throws Exception {
        login(newAccount(), "senha123", NovoMenu.class);
        setUserPaid();
        String user = SettingsStore.readPreference(RuntimeEnvironment.getApplication(), "usuario");
        // 24 × 60 × 60 × 1000 = 86,400,000 milliseconds in a day.
        long day = 86400000L;
        long now = System.currentTimeMillis();
        FaleConoscoDao dao = new FaleConoscoDao(RuntimeEnvironment.getApplication());
        dao.open();
        // The user id is read as a string preference and parsed for the DAO.
        int u = Integer.parseInt(user);
        // Unanswered: kept 30 days from sending.
        dao.insert(u, "sem resposta 29", "m", "", date(now - 29 * day), "", "S", "", 1, "");
        dao.insert(u, "sem resposta 31", "m", "", date(now - 31 * day), "", "S", "", 2, "");
        // Answered, not read: kept 3 days from the answer.
        dao.insert(u, "respondida 2", "m", "r", date(now - 40 * day), date(now - 2 * day), "S", "", 3, "");
        dao.insert(u, "respondida 4", "m", "r", date(now - 40 * day), date(now - 4 * day), "S", "", 4, "");
        dao.close();
        android.database.sqlite.SQLiteDatabase db = new app.util.QapMultasDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Answered and read: kept 1 day from reading.
        db.execSQL("INSERT INTO FaleConosco (fal_usr_id, fal_assunto, fal_resposta, fal_dataMensagem, fal_dataResposta, fal_dataLeitura) VALUES (?, 'lida hoje', 'r', ?, ?, ?)",
                new Object[]{u, date(now - 40 * day), date(now - 40 * day), date(now)});
        // Read 2 days ago, which is past the 1-day rule, so this row must be removed.
        db.execSQL("INSERT INTO FaleConosco (fal_usr_id, fal_assunto, fal_resposta, fal_dataMensagem, fal_dataResposta, fal_dataLeitura) VALUES (?, 'lida 2', 'r', ?, ?, ?)",
                new Object[]{u, date(now - 40 * day), date(now - 40 * day), date(now - 2 * day)});
        // A row with no dates at all must survive the cleanup.
        db.execSQL("INSERT INTO FaleConosco (fal_usr_id, fal_assunto) VALUES (?, 'sem datas')", new Object[]{u});

        new UserSession(RuntimeEnvironment.getApplication()).clearUser();
        drainStarted();
        // Opening the screen runs the cleanup; the query orders by fal_id, which is insertion
        // order.
        launch(FaleConoscoActivity.class);
        StringBuilder left = new StringBuilder();
        try (android.database.Cursor c = db.rawQuery("SELECT fal_assunto FROM FaleConosco ORDER BY fal_id", null)) {
            while (c.moveToNext()) left.append(c.getString(0)).append(';');
        }
        assertEquals("sem resposta 29;respondida 2;lida hoje;sem datas;", left.toString());
    }

    /**
     * Formats in UTC as dd/MM/yyyy, the form the table holds; for example, 0 ms gives
     * "01/01/1970".
     */
    private static String date(long millis) {
        return AppUtils.formatUtcDate(new java.util.Date(millis), "dd/MM/yyyy");
    }
}
