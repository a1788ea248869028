/*
 * Drives sign-up through Robolectric by building each screen by hand from the intent the screen
 * before it launched, filling its fields and pressing its button, then checks what the following
 * login stores. Steps after the first are built only through next(), so extras one step sets, such
 * as the state code, reach the next one as the app passed them. pick() and dialogList() work on
 * whichever picker dialog was opened last. A second test feeds the steps bad input and reads each
 * field's error, and a third checks the blocking dialog a fresh account meets at the hub.
 */
package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.QapMultasDbHelper;
import app.util.SettingsStore;
import gf.qapmultas.novoLayout.NovoMenu;

/** Create an account (MainActivity → NewCadastro1..4Activity → login) and the access gate a new account meets at the hub. */
public class SignUpTest extends AppTestBase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity the app asked for, keeping its controller to bring it back later. */
    private static <T extends Activity> ActivityController<T> next(Class<T> cls) {
        // Building from the intent the app asked for, not a blank one, keeps its extras; step
        // four, for example, reads the state code step three put there.
        Intent intent = awaitStarted(30);
        assertNotNull(cls.getSimpleName() + " not started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so its views and listeners
        // exist before the test types or clicks.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Taps a row of a picker list as the user does: scrolled to it, on its shown row. */
    private static void pick(ListView list, String label) {
        ListAdapter adapter = list.getAdapter();
        // Each row is inflated on its own to read its label, so rows not yet on screen are
        // searched too; only the match is then scrolled to.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (!label.equals(((TextView) adapter.getView(i, null, list).findViewById(R.id.lblListItem)).getText().toString())) continue;
            // A ListView holds children only for rows on screen, so after scrolling the child
            // index is the offset from the first visible row: a match at 12 with row 10 first
            // visible is child 2.
            list.setSelection(i);
            idle(200);
            android.view.View row = list.getChildAt(i - list.getFirstVisiblePosition());
            android.view.View target = row.findViewById(R.id.itemSobre);
            // Rows with an itemSobre view are tapped there, as a finger would; rows without one
            // get the list's own item click, with the index as both position and id.
            if (target != null) tap(target);
            else list.performItemClick(row, i, i);
            return;
        }
        // Reached only when no row's text equals the label exactly, case and accents included.
        throw new AssertionError(label + " not in the list");
    }

    private static ListView dialogList(int id) {
        // It reads the most recent dialog, so it must follow the click that opens the picker; the
        // isShowing check fails if that dialog was already closed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(id);
    }

    @Test
    public void signUpInFourStepsThenLogsTheNewAccountIn() throws Exception {
        // nanoTime makes a new address each run, so step one's taken-address check does not refuse
        // it.
        String email = "nova" + System.nanoTime() + "@teste.example";
        SettingsStore.savePreference(app(), "termo", "Aceito");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.btnCriarConta);
        // The request is kept because step one's result is later handed to MainActivity against
        // it.
        Intent request = awaitStarted(5);
        assertEquals(NewCadastro1Activity.class.getName(), request.getComponent().getClassName());

        ActivityController<NewCadastro1Activity> step1 = Robolectric.buildActivity(NewCadastro1Activity.class, request).setup();
        type(step1.get(), R.id.txtEmail, email);
        type(step1.get(), R.id.txtConfEmail, email);
        click(step1.get(), R.id.btnProximo);

        ActivityController<NewCadastro2Activity> step2 = next(NewCadastro2Activity.class);
        type(step2.get(), R.id.txtNome, "Ana Souza");
        type(step2.get(), R.id.txtTelefone, "11987654321");
        click(step2.get(), R.id.txtProfissao);
        pick(dialogList(R.id.listlightbox), "AGENTE MUNICIPAL DE TRÂNSITO");
        click(step2.get(), R.id.btnProximo);

        ActivityController<NewCadastro3Activity> step3 = next(NewCadastro3Activity.class);
        click(step3.get(), R.id.txtEstado);
        pick(dialogList(R.id.listlightbox), "São Paulo");
        // The choice reaches the screen after 600 ms; it then fetches the states and that state's cities.
        for (int i = 0; i < 300 && (step3.get().progressMunicipios == null || step3.get().progressMunicipios.isShowing()); i++) idle(100);
        click(step3.get(), R.id.txtMunicipio);
        ListView cities = dialogList(R.id.listMunicipio);
        // The unfiltered count lets the prefix searches below be checked as narrowing the list.
        int all = cities.getAdapter().getCount();
        // The search field narrows the state's cities by prefix.
        TextView search = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtMunicipio);
        search.setText("são"); // accents typed are stripped before the lookup
        // Exactly one match is required; any other count compares the empty string and fails, so
        // an over-broad match is caught too.
        assertEquals("Sao Paulo", cities.getAdapter().getCount() == 1 ? cities.getAdapter().getItem(0).toString() : "");
        search.setText("camp");
        assertTrue(cities.getAdapter().getCount() > 0 && cities.getAdapter().getCount() < all);
        // Typing camp leaves only names beginning with Camp, so the match is by prefix and ignores
        // case.
        for (int i = 0; i < cities.getAdapter().getCount(); i++) assertTrue(cities.getAdapter().getItem(i).toString().startsWith("Camp"));
        pick(cities, "Campinas");
        type(step3.get(), R.id.txtApelido, "Ana");
        click(step3.get(), R.id.btnProximo);

        ActivityController<NewCadastro4Activity> step4 = next(NewCadastro4Activity.class);
        // The state chosen by its name on step three arrives here as its two-letter code.
        assertEquals("SP", step4.get().getIntent().getStringExtra("estado"));
        type(step4.get(), R.id.txtSenha, "senha1234");
        type(step4.get(), R.id.txtConfSenha, "senha1234");
        type(step4.get(), R.id.txtCpf, "11144477735");
        ((CheckBox) step4.get().findViewById(R.id.checkTermo)).setChecked(true);
        click(step4.get(), R.id.btnConcluir);
        idle(1500);
        assertTrue(step4.get().isFinishing());

        // Back through the steps: each closes itself, the first hands the e-mail and password to the login screen.
        step3.pause().resume();
        step2.pause().resume();
        step1.pause().resume();
        assertTrue(step3.get().isFinishing() && step2.get().isFinishing() && step1.get().isFinishing());
        // The screens were built separately, so MainActivity gets step one's result through
        // receiveResult with the original request, as its activity result.
        assertEquals(Activity.RESULT_OK, shadowOf(step1.get()).getResultCode());
        shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, shadowOf(step1.get()).getResultIntent());

        // No table version is set in this test, and the login opens DownloadActivity; the user row
        // then shows how each field was stored, with phone and CPF formatted and the state as its
        // code.
        Intent download = awaitStarted(60);
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals(email, sqlValue("SELECT usr_login FROM Usuario"));
        assertEquals("Ana Souza", sqlValue("SELECT usr_nome FROM Usuario"));
        assertEquals("(11) 98765-4321", sqlValue("SELECT usr_telefone FROM Usuario"));
        assertEquals("AGENTE MUNICIPAL DE TRÂNSITO", sqlValue("SELECT usr_ocupacao FROM Usuario"));
        assertEquals("SP", sqlValue("SELECT usr_uf FROM Usuario"));
        assertEquals("Campinas", sqlValue("SELECT usr_mun_residencia FROM Usuario"));
        assertEquals("Ana", sqlValue("SELECT usr_apelido FROM Usuario"));
        assertEquals("111.444.777-35", sqlValue("SELECT usr_cpf FROM Usuario"));
    }

    @Test
    public void stepsRefuseATakenEmailAndBadFields() throws Exception {
        String taken = newAccount();
        ActivityController<NewCadastro1Activity> step1 = Robolectric.buildActivity(NewCadastro1Activity.class).setup();
        type(step1.get(), R.id.txtEmail, taken);
        // The upper-case copy of the same address is refused, so the comparison of the two e-mails
        // is case-sensitive.
        type(step1.get(), R.id.txtConfEmail, taken.toUpperCase());
        click(step1.get(), R.id.btnProximo);
        assertEquals("E-mails devem ser iguais", String.valueOf(((TextView) step1.get().findViewById(R.id.txtConfEmail)).getError()));
        type(step1.get(), R.id.txtConfEmail, taken);
        click(step1.get(), R.id.btnProximo);
        // A taken address is reported by a toast after the wait, and no next screen is started.
        idle(1500);
        assertEquals("E-mail já cadastrado. !!!", ShadowToast.getTextOfLatestToast());
        assertNull(awaitStarted(1));

        // Each step is built with no intent, so its checks run without data from earlier steps.
        ActivityController<NewCadastro2Activity> step2 = Robolectric.buildActivity(NewCadastro2Activity.class).setup();
        type(step2.get(), R.id.txtNome, "Ana");
        click(step2.get(), R.id.btnProximo);
        assertEquals("Nome e Sobrenome obrigatório", String.valueOf(((TextView) step2.get().findViewById(R.id.txtNome)).getError()));
        type(step2.get(), R.id.txtNome, "Ana Souza");
        // A ten-digit number is refused while the eleven-digit one below passes.
        type(step2.get(), R.id.txtTelefone, "1187654321");
        click(step2.get(), R.id.btnProximo);
        assertEquals("Telefone inválido", String.valueOf(((TextView) step2.get().findViewById(R.id.txtTelefone)).getError()));
        type(step2.get(), R.id.txtTelefone, "11987654321");
        click(step2.get(), R.id.btnProximo);
        assertEquals("Selecione a profissão", String.valueOf(((TextView) step2.get().findViewById(R.id.txtProfissao)).getError()));

        ActivityController<NewCadastro4Activity> step4 = Robolectric.buildActivity(NewCadastro4Activity.class).setup();
        // A CPF differing only in its last digit is refused; with the accepted one in place, a
        // seven-character password is then refused.
        type(step4.get(), R.id.txtCpf, "11144477736");
        click(step4.get(), R.id.btnConcluir);
        assertEquals("CPF inválido", String.valueOf(((TextView) step4.get().findViewById(R.id.txtCpf)).getError()));
        type(step4.get(), R.id.txtCpf, "11144477735");
        type(step4.get(), R.id.txtSenha, "senha12");
        click(step4.get(), R.id.btnConcluir);
        assertEquals("Senha deve ter 8 ou mais caracteres", String.valueOf(((TextView) step4.get().findViewById(R.id.txtSenha)).getError()));
        // No bad field lets step four start any screen.
        assertNull(awaitStarted(1));
    }

    @Test
    public void aNewAccountReachesTheHubAndIsBlockedThere() throws Exception {
        // Tables marked as at the server's version, so the login goes straight to the hub.
        new QapMultasDbHelper(app()).getWritableDatabase().execSQL("UPDATE TabelaVersao SET tav_versao = 3");
        // The login must open NovoMenu first; the gate only comes after it.
        assertNotNull(login(newAccount(), "senha123", NovoMenu.class));
        // The hub then opens DialogActivity, whose text extra must match msg0dias and whose button
        // offers the plans.
        DialogActivity gate = follow(DialogActivity.class, 10);
        assertNotNull("the ended trial is blocked at the hub", gate);
        assertEquals(app().getString(R.string.msg0dias), gate.getIntent().getStringExtra("text"));
        assertEquals("CONHECER PLANOS", ((TextView) gate.findViewById(R.id.btn)).getText().toString());
    }
}
