/*
 * Robolectric tests for the communication-preferences screen, which is reached from the account
 * screen. The open helper taps the account screen's link, follows to the started
 * ComunicacaoActivity and waits until its list has an adapter. The first test reads the header row
 * and the "Ofertas e promoções" row and flips its E-mail switch. It then waits past the delayed
 * sync and opens a new screen to see that change come back. The second test removes the active
 * network and expects the error image to stay visible.
 */
package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.model2.Section;
import app.util.UserSession;
import gf.qapmultas.novoLayout.ComunicacaoActivity;
import gf.qapmultas.novoLayout.MinhaContaActivity;
import gf.qapmultas.novoLayout.NovoMenu;

/** Communication preferences: the types listed as toggles, a change sent and read back. */
public class CommunicationTest extends AppTestBase {

    private static ComunicacaoActivity open() throws Exception {
        // Empties the record of started activities first, so the follow call after the tap sees
        // the screen this tap opens.
        drainStarted();
        MinhaContaActivity account = launch(MinhaContaActivity.class);
        click(account, R.id.txtComunicacao);
        ComunicacaoActivity screen = follow(ComunicacaoActivity.class, 5);
        ListView list = screen.findViewById(R.id.listComunication);
        // The adapter is set after the activity is created, so this polls with a limit of 20 and
        // fails the test if no adapter ever appears.
        assertTrue(idleUntil(() -> list.getAdapter() != null, 20));
        return screen;
    }

    /**
     * The row's layoutItens holds one group whose children are the notification types. Index 0
     * must be titled "Push" and index 1 "E-mail", so a change in their order fails here before any
     * switch is returned.
     */
    private static SwitchCompat toggle(View row, int index) {
        View type = ((android.view.ViewGroup) ((android.view.ViewGroup) row.findViewById(R.id.layoutItens)).getChildAt(0)).getChildAt(index);
        assertEquals(index == 0 ? "Push" : "E-mail", ((TextView) type.findViewById(R.id.titleTipo)).getText().toString());
        return type.findViewById(R.id.checkedTipo);
    }

    @Test
    public void typesShownAsTogglesAndAChangeIsSyncedAndReadBack() throws Exception {
        login(newAccount(), "senha123", NovoMenu.class);
        setUserPaid();
        new UserSession(RuntimeEnvironment.getApplication()).clearUser();
        ComunicacaoActivity screen = open();
        ListView list = screen.findViewById(R.id.listComunication);
        // Three entries: the header at position 0 and two sections at positions 1 and 2, both used
        // below.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.imgError).getVisibility());
        // A one-element array lets the anonymous observer count calls, because a captured local
        // must be effectively final.
        int[] changes = {0};
        ((BaseAdapter) list.getAdapter()).registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("Controles de notificação", ((TextView) header.findViewById(R.id.txtTitulo)).getText().toString());
        View offers = list.getAdapter().getView(1, null, list);
        assertEquals("Ofertas e promoções", ((TextView) offers.findViewById(R.id.title)).getText().toString());
        assertEquals("Promoções", ((TextView) offers.findViewById(R.id.shorDescricao)).getText().toString());
        // Binding row 1 again with the old view as convertView covers the reuse path. Neither
        // binding may fire onChanged, which notifyDataSetChanged would cause.
        offers = list.getAdapter().getView(1, offers, list);
        assertEquals("drawing the rows asks for no new drawing", 0, changes[0]);
        assertTrue(toggle(offers, 0).isChecked());
        SwitchCompat email = toggle(offers, 1);
        assertFalse(email.isChecked());

        // The model changes at once: item 1 of the section at position 1 is enabled before any
        // sync has run.
        email.setChecked(true);
        Section sent = (Section) list.getAdapter().getItem(1);
        assertTrue(sent.getItems().get(1).isEnabled());

        // After the sync (2.5 s later) the screen opened again reads the change back from the server.
        idle(4000);
        // A new screen is opened, so the switch state shown must come back from the server rather
        // than from this activity.
        screen.finish();
        ComunicacaoActivity again = open();
        ListView list2 = again.findViewById(R.id.listComunication);
        View offers2 = list2.getAdapter().getView(1, null, list2);
        assertTrue(toggle(offers2, 1).isChecked());
        Section second = (Section) list2.getAdapter().getItem(2);
        assertTrue(second.getItems().get(0).isEnabled() && second.getItems().get(1).isEnabled());
    }

    @Test
    public void withoutNetworkTheNoInternetImageStays() throws Exception {
        login(newAccount(), "senha123", NovoMenu.class);
        setUserPaid();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the shadowed ConnectivityManager reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        ComunicacaoActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgError).getVisibility());
    }
}
