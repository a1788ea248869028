/*
 * Builds a full-screen message dialog from intent extras: an HTML message, an optional drawable
 * name, a serializable map that describes an action button, and a finishApp flag. onCreate reads
 * the extras, then populateContent adds the image and text, and setupActionButton shows and wires
 * the button when the map has text. When finishApp is true, a "more" icon appears whose popup menu
 * leads to support, logout, subscription, terms and privacy. The click handlers read context,
 * contentLayout and the extras fields, which onCreate assigns before any handler can run. Caught
 * exceptions are sent to Sentry and printed.
 */
package gf.qapmultas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import util.AppUtils;
import app.util.NetworkChecker;
import app.util.SettingsStore;
import app.util.UserSession;

import gf.qapmultas.novoLayout.AssinaturaActivity;

import io.sentry.Sentry;

import java.util.HashMap;

public class DialogActivity extends AppCompatActivity
{

    /**
     * Made visible only when finishApp is true; its popup menu holds the extra options.
     */
    private ImageView moreImage;
    private Toolbar toolbar;
    private Button actionButton;
    private LinearLayout contentLayout;
    /**
     * Set to this activity in onCreate and used for every dialog, intent and resource lookup;
     * confirmLogout relies on it being an Activity.
     */
    private Context context;
    //widgets
    TextView qapLabel;
    //dados
    String message;
    /**
     * Stays null when the intent carries no extras; the unboxing check in onCreate then throws
     * into its catch, which reports the error and closes the screen.
     */
    Boolean finishApp;
    String imageName;
    /**
     * Raw map read by key: "texto" for the button label, "acao" for the action, "ref" and "link"
     * for its data, each cast to String.
     */
    HashMap buttonData;
    private Boolean defaultEnabled = true;

    /**
     * The catch also covers the case where no app can open the link, so the menu click does not
     * crash.
     */
    private void openPrivacyPolicy()
    {
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://conta.example/privacidade")));
        }
        catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }

    private void openTerms()
    {
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://conta.example/termos")));
        }
        catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }

    /**
     * Waits 500 ms on the main looper, then runs the connectivity check on a new worker thread; if
     * connected it opens the subscription screen, otherwise it shows a long snackbar anchored on
     * contentLayout.
     */
    public void openSubscription()
    {
        //pequeno delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run()
            {
                new Thread(new Runnable() {
                    public void run() {
                        try
                        {
                            if (new NetworkChecker(context).isConnected())
                            {
                                Intent i = new Intent(context, AssinaturaActivity.class);
                                startActivity(i);
                            }
                            else
                            {
                                Snackbar.make(contentLayout, "POR FAVOR, CONECTE-SE A INTERNET!",Snackbar.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Sentry.captureException(e);
                            e.printStackTrace();
                        }

                    }
                }).start();

            }
        },500);




    }

    /**
     * Non-cancelable confirmation: the negative button only dismisses, while the positive button
     * clears the saved user, opens MainActivity and closes this screen.
     */
    public void confirmLogout()
    {

        View view = LayoutInflater.from(context).inflate(R.layout.lightbox_alert, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        TextView titulo = view.findViewById(R.id.txtTeste);
        titulo.setText("Deseja realmente sair do aplicativo?");

        builder.setCancelable(false).setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        })
                .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //limpa o usuario salvo
                        SettingsStore.savePreference(context,"usuario", "");
                        Intent mainActivity = new Intent(context, MainActivity.class);
                        startActivity(mainActivity);
                        ((Activity)context).finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows a non-cancelable help dialog with a chat row and an email row, closed only through its
     * FECHAR button.
     */
    public void showSupportDialog()
    {
        View view = getLayoutInflater().inflate(R.layout.lightbox_help, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        RelativeLayout whats = view.findViewById(R.id.relWhats);
        RelativeLayout email = view.findViewById(R.id.relEmail);

        //whats
        whats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent("android.intent.action.VIEW");
                // The chat text comes from the msgSuporteWhats string formatted with the session
                // user's name, then URL-encoded into the text query parameter.
                intent.setData(Uri.parse("https://wa.me/5500000000000?text=" + AppUtils.urlEncode(String.format(context.getResources().getString(R.string.msgSuporteWhats),  new UserSession(context).getUser().getName()))));
                startActivity(intent);
            }
        });
        //email
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("mailto:contato@suporte.example?subject=Ajuda"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Nenhum aplicativo de e-mail encontrado.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // A TextView replaces the plain title so it can be centered, colored and sized at 25 sp.
        TextView title = new TextView(context);
        title.setText("Fale com a gente:");
        title.setPadding(20, 20, 20, 20);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(ContextCompat.getColor(context,R.color.azul));
        title.setTextSize(25);

        builder.setCustomTitle(title)
                .setCancelable(false)
                .setPositiveButton("FECHAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns early, leaving the button as the layout defines it, when the "texto" entry is null
     * or empty.
     */
    public void setupActionButton(Button button)
    {
        try
        {
            if (!AppUtils.isNullOrEmpty((String)buttonData.get("texto")))
            {
                button.setVisibility(View.VISIBLE);
                button.setText((String)buttonData.get("texto"));
            }
            else { return; }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        // A null "acao" makes the switch throw; the catch below reports it and the
                        // screen stays open.
                        switch (((String)buttonData.get("acao")))
                        {
                            // Opens the payment screen with the "ref" value and internalAccess set
                            // to true.
                            case "pagamento"://home pagamento
                                Intent pagIntent = new Intent(context, PagamentoActivity.class);
                                Bundle args = new Bundle();
                                args.putString("ref", (String) buttonData.get("ref"));
                                args.putBoolean("internalAccess", true);
                                pagIntent.putExtras(args);
                                context.startActivity(pagIntent);
                                break;

                            case "link":
                                Intent linkIntent = new Intent( Intent.ACTION_VIEW, Uri.parse((String)buttonData.get("link")));
                                context.startActivity(linkIntent);
                                break;

                            // Tries the store page for this app's own package first; if starting
                            // it throws, the "link" URL is opened instead.
                            case "intent":
                                final String appPackageName = context.getPackageName();
                                try {
                                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                                    context.startActivity(rateIntent);

                                } catch (Exception anfe) {
                                    Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse((String)buttonData.get("link")));
                                    context.startActivity(i);
                                }
                                break;
                            // Unknown actions do nothing but still reach finish below.
                            default:
                                break;
                        }

                        // Any action that did not throw closes this screen afterward.
                        finish();
                    }
                    catch (Exception ex)
                    {
                        Sentry.captureException(ex);
                        ex.printStackTrace();
                    }
                }
            });

        }
        catch (Exception ex)
        {
            Sentry.captureException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Appends an optional image and then the message to the given layout, so the image comes
     * first.
     */
    public void populateContent(LinearLayout linearLayout)
    {
        //imagem
        if (!AppUtils.isNullOrEmpty(imageName)) {
            ImageView image = new ImageView(context);
            // The drawable is resolved by name through AppUtils.getDrawableId, with the
            // notification icon resource passed as its third argument.
            image.setImageResource(AppUtils.getDrawableId(context,imageName,R.drawable.ic_notifications_black_24dp));

            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.setMargins(AppUtils.dpToPx(context,40), AppUtils.dpToPx(context,0), AppUtils.dpToPx(context,40), AppUtils.dpToPx(context,0));

            // The fixed 180 dp size replaces the WRAP_CONTENT set in the constructor, and the
            // margins above add 40 dp on each side.
            ll.width = AppUtils.dpToPx(context,180);
            ll.height = AppUtils.dpToPx(context,180);

            image.setLayoutParams(ll);

            linearLayout.addView(image);
        }

        //mensagem
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setMargins(AppUtils.dpToPx(context,40), AppUtils.dpToPx(context,10), AppUtils.dpToPx(context,40), AppUtils.dpToPx(context,10));

        TextView text = new TextView(context);
        // The message is parsed as HTML, so markup in the extra formats the text.
        text.setText(Html.fromHtml(message));
        text.setTextColor(ContextCompat.getColor(context,R.color.cinzaText));
        text.setLineSpacing(0,1.2f);
        text.setTextSize(18);
        text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        text.setLayoutParams(ll);

        linearLayout.addView(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        actionButton = findViewById(R.id.btn);
        contentLayout = findViewById(R.id.linLayout);
        toolbar = findViewById(R.id.toolbar);
        qapLabel = findViewById(R.id.lblQap);
        context = this;
        moreImage = findViewById(R.id.imgMore);

        //configuracoes
        qapLabel.setText(AppUtils.buildStyledTitle(context,"MULTAS",R.color.colorPrimary,R.color.cinzaQAP));
        //recuperar dados de entrada
        Intent args = getIntent();
        // Without an intent or extras, every data field stays null.
        if (args != null)
        {
            Bundle extra = args.getExtras();
            if (extra != null)
            {
                message = extra.getString("text");
                finishApp = extra.getBoolean("finishApp");
                imageName = extra.getString("imagem");
                // getSerializable returns the map that was put into the extras, cast to a raw
                // HashMap.
                buttonData= (HashMap)extra.getSerializable("botao");
            }
        }


        //montagem da tela

        try {
            // Any failure while building the content reports the error and closes the screen
            // rather than leaving it half built.
            populateContent(contentLayout);
            setupActionButton(actionButton);
            if (finishApp)
            {
                moreImage.setVisibility(View.VISIBLE);
            }
            // Clearing the navigation icon removes the toolbar's back arrow.
            toolbar.setNavigationIcon(null);
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
            finish();
        }

        // Attached unconditionally, but it is reachable only when finishApp made the icon visible.
        moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                PopupMenu popupMenu = new PopupMenu(context, v);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.menu_lightbox_maisopcoes, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each item maps to one helper; returning true marks any click, known or
                        // not, as handled.
                        switch (item.getItemId())
                        {
                            case R.id.suporte:
                                showSupportDialog();
                                break;
                            case R.id.logout:
                                confirmLogout();
                                break;
                            case R.id.assinatura:
                                openSubscription();
                                break;
                            case R.id.termos:
                                openTerms();
                                break;
                            case R.id.politica:
                                openPrivacyPolicy();
                                break;
                            default:
                                break;
                        }

                        return true;
                    }
                });
                popupMenu.show();
            }
        });


    }
}
