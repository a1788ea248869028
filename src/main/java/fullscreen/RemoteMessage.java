/*
 * Shows a remote JSON message inside a FullscreenDialog by implementing FullscreenController. The
 * dialog passes itself in through setDialog, asks isNavigationEnabled and isExitOnClose, and calls
 * populateContent to add an optional image and the HTML text and setupActionButton to wire the
 * optional button. A button click starts the payment screen, a link or the store page, then
 * dismisses the stored dialog; a failure during the click is sent to Sentry and printed instead of
 * crashing.
 */
package fullscreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import app.fullscreen.FullscreenDialog;
import controller.FullscreenController;
import gf.qapmultas.PagamentoActivity;
import gf.qapmultas.R;
import io.sentry.Sentry;
import util.AppUtils;

/**
 * Mensagem recebida do servidor (fila NotificacaoFila) exibida no FullscreenDialog. O JSON traz
 * os mesmos dados que a DialogActivity recebe por extras: "text" (HTML), "imagem", "finishApp",
 * "botao" {"texto", "acao": pagamento|link|intent, "link", "ref"}; e "navegacao" (padrão true).
 */
public class RemoteMessage implements FullscreenController {

    private final Context context;
    private final JSONObject message;
    /**
     * Set by the dialog itself; while it is null, a button click runs its action but leaves the
     * dialog open.
     */
    private FullscreenDialog dialog;

    public RemoteMessage(Context context, JSONObject message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void setDialog(FullscreenDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public boolean isNavigationEnabled() {
        // A missing "navegacao" key counts as true, so navigation stays on unless the JSON turns
        // it off.
        return message.optBoolean("navegacao", true);
    }

    @Override
    public boolean isExitOnClose() {
        // Defaults to false, so closing keeps the host activity unless the message asks otherwise.
        return message.optBoolean("finishApp", false);
    }

    @Override
    public void populateContent(LinearLayout linearLayout) {
        //imagem
        String imageName = message.optString("imagem", "");
        // No image view is added when "imagem" is absent or empty; getDrawableId is given the
        // notification icon as its default for an unknown name.
        if (!AppUtils.isNullOrEmpty(imageName)) {
            ImageView image = new ImageView(context);
            image.setImageResource(AppUtils.getDrawableId(context, imageName, R.drawable.ic_notifications_black_24dp));

            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.setMargins(AppUtils.dpToPx(context, 40), AppUtils.dpToPx(context, 0), AppUtils.dpToPx(context, 40), AppUtils.dpToPx(context, 0));
            // A fixed 180dp square with 40dp side margins; setting width and height after the
            // constructor replaces the WRAP_CONTENT values.
            ll.width = AppUtils.dpToPx(context, 180);
            ll.height = AppUtils.dpToPx(context, 180);
            image.setLayoutParams(ll);

            linearLayout.addView(image);
        }

        //mensagem
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setMargins(AppUtils.dpToPx(context, 40), AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 40), AppUtils.dpToPx(context, 10));

        TextView text = new TextView(context);
        // The text is rendered as HTML, so tags such as <b> show as formatting; a missing "text"
        // gives an empty view.
        text.setText(Html.fromHtml(message.optString("text", "")));
        text.setTextColor(ContextCompat.getColor(context, R.color.cinzaText));
        text.setLineSpacing(0, 1.2f);
        text.setTextSize(18);
        text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        text.setLayoutParams(ll);

        linearLayout.addView(text);
    }

    @Override
    public void setupActionButton(Button button) {
        final JSONObject buttonData = message.optJSONObject("botao");
        // Sem "texto" o botão fica como o layout o deixou e sem ação.
        if (buttonData == null || AppUtils.isNullOrEmpty(buttonData.optString("texto", ""))) {
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(buttonData.optString("texto"));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getString throws when "acao" is missing, which lands in the catch and skips
                    // the dismiss; an unknown action falls to default and just dismisses.
                    switch (buttonData.getString("acao")) {
                        case "pagamento":
                            Intent pagIntent = new Intent(context, PagamentoActivity.class);
                            Bundle args = new Bundle();
                            // optString yields an empty ref when the key is absent.
                            args.putString("ref", buttonData.optString("ref"));
                            args.putBoolean("internalAccess", true);
                            pagIntent.putExtras(args);
                            context.startActivity(pagIntent);
                            break;

                        case "link":
                            // A missing "link" throws here, so the catch runs and the dialog stays
                            // open.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(buttonData.getString("link"))));
                            break;

                        // A página do app na loja; se não abrir, o endereço em "link".
                        case "intent":
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                            } catch (Exception anfe) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(buttonData.getString("link"))));
                            }
                            break;
                        default:
                            break;
                    }

                    // Reached only when the action started without throwing, so a failed action
                    // leaves the dialog up.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception ex) {
                    Sentry.captureException(ex);
                    ex.printStackTrace();
                }
            }
        });
    }
}
