/*
 * Bridges JavaScript in a WebView to the app: the page can open a payment slip URL, copy a barcode
 * to the clipboard, and end the purchase flow. fecharCompra with login JSON writes the new access
 * data to the stored user and clears the session before finishing the activity. The deprecated
 * finalizarCompra stores payment details in SettingsStore and then either opens PagamentoActivity
 * for slips or shows a toast for card payments. Several methods cast the context to Activity, so
 * it must be one.
 */
package gf.qapmultas.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import app.util.SettingsStore;
import app.util.UserSession;
import util.AppUtils;

import app.model.Term;

import app.db.UsuarioDao;

import gf.qapmultas.PagamentoActivity;

import io.sentry.Sentry;

import org.json.JSONObject;

public class WebAppInterface {
    private Context context;

    public WebAppInterface(Context context){
        this.context = context;
    }

    @JavascriptInterface
    public void abrirUrlBoleto(String url){
        try {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            ((Activity)context).startActivity(i);
        }catch(Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void copiarCodigo(String codBarras){
        try {
            // Below Android M nothing is copied, and the page is not told.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", codBarras);
                clipboard.setPrimaryClip(clip);
            }
        }catch(Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void fecharCompra(){
        // The empty string fails the isNullOrEmpty check, so the activity just finishes without
        // touching the user.
        fecharCompra("");
    }

    @JavascriptInterface
    @Deprecated
    public void finalizarCompra(String codBarras, String msgPagamento, String dataVencimento){
        SettingsStore.savePreference(context, "msgPagamento", msgPagamento);
        // The payment type depends on the text: a message containing "dias", such as "3 dias
        // úteis", takes the slip path; any other text is treated as a card payment.
        if(msgPagamento.contains("dias")){
            SettingsStore.savePreference(context, "tipoPagamento", "Boleto");
            SettingsStore.savePreference(context, "barCode", codBarras);
            SettingsStore.savePreference(context, "dataVencimento", dataVencimento);
            SettingsStore.savePreference(context, "novoBoleto", "Sim");
            SettingsStore.savePreference(context, "statusPagamento", "Processando");
            ((Activity)context).finish();
            // The current activity finishes first, and internalAccess marks that PagamentoActivity
            // was opened from this flow.
            context.startActivity(new Intent(context, PagamentoActivity.class).putExtra("internalAccess", true));
        }else{
            SettingsStore.savePreference(context, "tipoPagamento", "Cartao");
            Toast.makeText(context, "Compra finalizada com Sucesso, Aprovação em até "+msgPagamento, Toast.LENGTH_LONG).show();
            ((Activity)context).finish();
        }
    }

    @JavascriptInterface
    public void fecharCompra(String dadosLogin){
        // Null or empty data skips the update, and the activity is finished in every case.
        if(!AppUtils.isNullOrEmpty(dadosLogin)) {
            UsuarioDao dbUsuario = null;
            try {
                JSONObject jsonResposta = new JSONObject(dadosLogin);
                dbUsuario = new UsuarioDao(context);
                dbUsuario.open();
                Term user = new UserSession(context).getUser();
                // Applies only when the JSON usr_id matches the session user's term number, and
                // optInt gives 0 when usr_id is missing. If a later key is missing, getString
                // throws before update, so the database row stays unchanged.
                if(user.getTermNumber().intValue() == jsonResposta.optInt("usr_id")) {
                    user.setNotice(jsonResposta.getString("tipoAcesso"));
                    user.setReason(jsonResposta.getString("statusAcesso"));
                    user.setComment(jsonResposta.getString("planoContratado"));
                    user.setComputedDate(jsonResposta.getString("dataRenovacao"));
                    user.setDeadline(jsonResposta.getString("dateValidade"));

                    dbUsuario.update(user);
                    new UserSession(context).clearUser();
                }

            }catch(Exception e){
                Sentry.captureException(e);
                e.printStackTrace();
            }finally{
                // The DAO is closed even after a failure; it stays null only if the JSON failed to
                // parse before it was created.
                if(dbUsuario != null){
                    dbUsuario.close();
                }
            }
        }
        ((Activity)context).finish();
    }
}
