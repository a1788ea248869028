/*
 * Drives the account screens under Robolectric and checks both the screen and what the server side
 * ends up holding. Each test reaches MeusDadosActivity through openMyData, which makes a new paid
 * account and goes hub drawer, Minha Conta, Meus Dados. The profile tests compare the form with
 * serverProfile, which posts the session's key to /service/consultaBanco. The password test proves
 * the change by logging in again with the new password. The avatar test plays the image picker by
 * answering the chooser with a PNG written to the cache directory.
 */
package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import app.net.HttpRequests;
import app.util.UserSession;
import gf.qapmultas.novoLayout.MinhaContaActivity;
import gf.qapmultas.novoLayout.NovoMenu;

/** My account: the profile form, the password change and the avatar, from the hub's drawer. */
public class MyAccountTest extends AppTestBase {

    /** Logs a new account in, sets it paid, and goes drawer → Minha Conta → Meus Dados. */
    private static MeusDadosActivity openMyData() throws Exception {
        // The controller from paidHub is unwrapped with get, and drainStarted runs before the
        // drawer tap so that the follow call below deals with what the tap starts.
        NovoMenu hub = paidHub(newAccount()).get();
        drainStarted();
        ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_acc, 0);
        MinhaContaActivity account = follow(MinhaContaActivity.class, 5);
        assertNotNull(account);
        // Meus Dados is a text entry on the account screen, tapped by its id.
        click(account, R.id.txtMeusDados);
        return follow(MeusDadosActivity.class, 5);
    }

    /**
     * Works for the EditText fields as well, since EditText extends TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The apiKey sent is whatever the session user's getDueDate returns. The reply is parsed as
     * one JSON object, so a reply that is not a JSON object throws JSONException and fails the
     * test.
     */
    private static JSONObject serverProfile() throws Exception {
        HashMap<String, String> p = new HashMap<>();
        p.put("apiKey", new UserSession(RuntimeEnvironment.getApplication()).getUser().getDueDate());
        return new JSONObject(HttpRequests.postQuick(RuntimeEnvironment.getApplication(), "/service/consultaBanco", p));
    }

    @Test
    public void profileEditIsSentStoredAndShownOnTheNextScreen() throws Exception {
        // Before any edit the screen shows the seeded profile: an e-mail in @teste.example, the
        // name Agente de Teste and the city Campinas.
        MeusDadosActivity data = openMyData();
        assertNotNull(data);
        String email = text(data, R.id.txtEmail);
        assertTrue(email, email.endsWith("@teste.example"));
        assertEquals("Agente de Teste", text(data, R.id.txtNome));
        assertEquals("Campinas", text(data, R.id.txtMunicipio));
        // The save button is hidden while nothing has been typed; the edits below make it visible.
        assertEquals(View.GONE, data.findViewById(R.id.btnSalvarDados).getVisibility());

        String newEmail = "novo." + email;
        type(data, R.id.txtNome, "Maria Souza");
        type(data, R.id.txtEmail, newEmail);
        type(data, R.id.txtTelefone, "11987654321");
        type(data, R.id.txtCpf, "52998224725");
        type(data, R.id.txtApelido, "Mari");
        // The phone field formats as it is typed, so 11987654321 reads back as (11) 98765-4321,
        // while the server gets the bare digits (checked below).
        assertEquals("(11) 98765-4321", text(data, R.id.txtTelefone));
        assertEquals(View.VISIBLE, data.findViewById(R.id.btnSalvarDados).getVisibility());
        click(data, R.id.btnSalvarDados);
        idle(300);
        // The button is hidden again after the save, the screen's sign that the request went
        // through.
        assertEquals("saved", View.GONE, data.findViewById(R.id.btnSalvarDados).getVisibility());

        JSONObject server = serverProfile();
        assertEquals("Maria Souza", server.getString("nome"));
        assertEquals("11987654321", server.getString("telefone"));
        assertEquals("52998224725", server.getString("cpf"));
        assertEquals(newEmail, server.getString("email"));

        // With the session user cleared, the values on the relaunched screen cannot come from the
        // session and must come from what was saved.
        new UserSession(RuntimeEnvironment.getApplication()).clearUser();
        MeusDadosActivity next = launch(MeusDadosActivity.class);
        assertEquals(newEmail, text(next, R.id.txtEmail));
        assertEquals("Maria Souza", text(next, R.id.txtNome));
        assertEquals("(11) 98765-4321", text(next, R.id.txtTelefone));
        // The CPF is stored bare (52998224725) and shown masked as 529.982.247-25.
        assertEquals("529.982.247-25", text(next, R.id.txtCpf));
        assertEquals("Mari", text(next, R.id.txtApelido));
    }

    @Test
    public void profileValidationsMarkBadFieldsAndSendNothing() throws Exception {
        // Every field is bad in its own way, and the server must still hold the seeded name
        // afterwards.
        MeusDadosActivity data = openMyData();
        type(data, R.id.txtNome, "Maria");
        type(data, R.id.txtEmail, "maria@");
        // Four digits are too short for a phone, and get the same message as an empty field.
        type(data, R.id.txtTelefone, "1198");
        type(data, R.id.txtCpf, "11111111112");
        type(data, R.id.txtApelido, "");
        click(data, R.id.btnSalvarDados);
        idle(300);
        assertEquals("Nome e Sobrenome", ((EditText) data.findViewById(R.id.txtNome)).getError().toString());
        assertEquals("e-mail incorreto.", ((EditText) data.findViewById(R.id.txtEmail)).getError().toString());
        assertEquals("Campo Necessário", ((EditText) data.findViewById(R.id.txtTelefone)).getError().toString());
        assertEquals("CPF Inválido", ((EditText) data.findViewById(R.id.txtCpf)).getError().toString());
        assertEquals("Campo Necessário", ((EditText) data.findViewById(R.id.txtApelido)).getError().toString());
        // The button stays visible because nothing was saved.
        assertEquals(View.VISIBLE, data.findViewById(R.id.btnSalvarDados).getVisibility());
        assertEquals("Agente de Teste", serverProfile().getString("nome"));
    }

    @Test
    public void passwordChangeAnswersWrongOldDifferentNewAndSuccess() throws Exception {
        // One dialog and four submits: empty fields, a wrong current password, a mismatch, then
        // success. The first three leave the dialog open.
        MeusDadosActivity data = openMyData();
        click(data, R.id.txtAlterarSenha);
        // The dialog may appear only after queued work runs, so the test polls for it instead of
        // reading it at once.
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5));
        idle(200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText old = dialog.findViewById(R.id.txtSenhaAtual);
        EditText pass = dialog.findViewById(R.id.txtSenha);
        EditText repeat = dialog.findViewById(R.id.txtConfSenha);

        // Submitting with all three fields empty only shows a toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("POR FAVOR, PREENCHA OS CAMPOS!", ShadowToast.getTextOfLatestToast());

        old.setText("errada1");
        pass.setText("nova123");
        repeat.setText("nova123");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Senha atual incorreta.", ShadowToast.getTextOfLatestToast());
        // A wrong current password keeps what was typed; a mismatch (below) clears the fields
        // instead.
        assertEquals("typed text kept", "errada1", old.getText().toString());
        assertTrue(dialog.isShowing());

        // senha123 is the password these tests log new accounts in with.
        old.setText("senha123");
        repeat.setText("outra123");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("As senhas não conferem.", ShadowToast.getTextOfLatestToast());
        assertEquals("fields cleared", "", old.getText().toString());
        assertTrue(dialog.isShowing());

        old.setText("senha123");
        pass.setText("nova123");
        repeat.setText("nova123");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        assertFalse(dialog.isShowing());
        // The change is proven by logging in: /service/usuarioLogar returns ret 200 for the e-mail
        // on screen and the new password.
        HashMap<String, String> p = new HashMap<>();
        p.put("user", text(data, R.id.txtEmail));
        p.put("pass", "nova123");
        assertEquals(200, new JSONObject(HttpRequests.postQuick(data, "/service/usuarioLogar", p)).getInt("ret"));
    }

    @Test
    public void pickedAvatarIsRotatedSavedAndShownInTheDrawer() throws Exception {
        // Flow: the permission is granted, the avatar is tapped, and the chooser is answered with
        // a 200x100 PNG. The editor dialog then turns it 90 degrees and saves it, and a fresh hub
        // shows the saved picture in the drawer header.
        MeusDadosActivity data = openMyData();
        // With the permission granted, the next activity the tap starts for a result is the
        // chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        click(data, R.id.meal_image_order);
        // The chooser was started for a result, so receiveResult below can answer that same
        // intent.
        Intent chooser = shadowOf(data).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // The test plays the picker: a 200x100 image chosen from a file.
        File picked = new File(data.getCacheDir(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with the file's Uri as data stands for the user's pick.
        shadowOf(data).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle(200);
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(editor);
        editor.findViewById(R.id.btnRotateAvatar).performClick();
        // One rotate press turns the preview by exactly 90 degrees; the delta of 0 allows no
        // rounding.
        assertEquals(90f, ((ImageView) editor.findViewById(R.id.imgAvatar)).getRotation(), 0f);
        editor.findViewById(R.id.btnSaveAvatar).performClick();
        idle(800);
        assertEquals("Carregamento concluído!", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isShowing());

        // A newly built hub fills its drawer header on start, so the avatar checked comes from the
        // save.
        NovoMenu hub = Robolectric.buildActivity(NovoMenu.class).setup().get();
        ImageView drawerAvatar = ((NavigationView) hub.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.meal_image_order);
        Bitmap shown = ((BitmapDrawable) drawerAvatar.getDrawable()).getBitmap();
        // After the quarter turn the 200x100 image is 100x200, a 1:2 ratio. The drawer shows it at
        // 256 by 512, the same ratio scaled by 2.56.
        assertEquals(256, shown.getWidth());
        assertEquals(512, shown.getHeight());
    }
}
