/*
 * Shows one stored notification in full and lets the user rate it and mark it as a favourite.
 * onCreate binds the views and reads the notification id from the launching intent, either
 * directly or by looking it up by title. loadNotificacao then reads the record, stamps its
 * last-read time, and fills in the date, group, title, source and HTML body. The loaded record is
 * kept in a field. The rating cards and the favourite menu item change it and write it back
 * through NotificationDao, and the share item reads it.
 */
package gf.qapmultas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.db.BaseDao;
import app.db.NotificationDao;
import app.db.UsuarioDao;
import app.model.NotificationItem;
import app.model.Term;
import util.AppUtils;
import app.util.UserSession;

import io.sentry.Sentry;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificacaoDetalheActivity extends androidx.appcompat.app.AppCompatActivity {

    Toolbar toolbar;
    Context context;
    /**
     * Loaded record shared by the rating clicks, the favourite toggle and sharing. It stays null
     * until loadNotificacao assigns it.
     */
    NotificationItem notificacao;
    CardView cardAvaliacaoNao, cardAvaliacaoSim;
    RelativeLayout relAvaliacaoNao, relAvaliacaoSim;
    WebView webTextoCompleto;
    TextView dataText, tituloText, grupoText, fonteText;
    /**
     * Session user, used to fill the placeholders in the title and body templates.
     */
    Term user;
    TextView lblQap;

    /**
     * Always reports RESULT_OK with an empty intent to the caller, then closes with the slide-out
     * animation. overridePendingTransition has to come after finish for it to apply to this exit.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
    }

    /**
     * Looks up a notification by its title, scoped to the current session user's term number, and
     * returns its id. Any failure, such as a missing session user or a failed lookup, is reported
     * and yields 0. onCreate still passes that 0 on to loadNotificacao.
     */
    private int findIdByTitle(String title) {
        // Declared outside the try so the finally block can close the DAO even when open or the
        // lookup throws.
        BaseDao dao = null;
        try {
            NotificationDao notificationDao = new NotificationDao(context);
            dao = notificationDao;
            notificationDao.open();
            Term token = new UserSession(context).getUser();
            return notificationDao.findByTitle(title, token.getTermNumber()).getId();
        } catch (Exception ex) {
            ex.printStackTrace();
            Sentry.captureException(ex);
        } finally {
            if (dao != null)
                dao.close();
        }
        return 0;
    }

    /**
     * Stores the rating ("S" or "N" from the card clicks) on the loaded record and writes the
     * whole record back. Errors are only reported, so the highlighted card can differ from what
     * was saved.
     */
    public void saveAvaliacao(String valor) {
        try {
            NotificationDao dao = new NotificationDao(context);
            dao.open();
            notificacao.setAvaliacao(valor);
            dao.update(notificacao);
            dao.close();
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Loads the notification with the given id and renders it into the views bound in onCreate.
     * Any exception outside the inner date block is reported and closes the screen instead of
     * leaving a half-filled view.
     */
    public void loadNotificacao(Integer notId) {
        try {
            NotificationDao dao = new NotificationDao(context);
            dao.open();
            notificacao = dao.findById(notId);

            // Opening the detail marks the notification as read. The current time is saved as the
            // last-read time, in the same yyyy-MM-dd HH:mm:ss form as the stored date, before
            // anything is shown.
            Date currentTime = new Date();
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String ultimaLeitura = format2.format(currentTime);

            notificacao.setUltimaLeitura(ultimaLeitura);
            dao.update(notificacao);
            dao.close();

            UsuarioDao userDao = new UsuarioDao(context);
            userDao.open();
            // The user comes from the session, not from userDao; the DAO is only opened and closed
            // around the call.
            UserSession session = new UserSession(context);
            user = session.getUser();
            userDao.close();

            // Reformats the stored yyyy-MM-dd HH:mm:ss date as dd/MM/yyyy ÀS HH:mm. If parsing
            // fails, only the date line is left unset and the rest still renders.
            try {
                Date recordDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(notificacao.getData());
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy 'ÀS' HH:mm");
                dataText.setText(sdf.format(recordDate));
            }
            catch (Exception ex) {
                Sentry.captureException(ex);
                ex.printStackTrace();
            }
            grupoText.setText(notificacao.getGrupo());
            // The title and body are templates; fillMessageTemplate fills them with the session
            // user's data before they are shown.
            tituloText.setText(AppUtils.fillMessageTemplate(notificacao.getTitulo(), user, context));
            fonteText.setText("FONTE: " + notificacao.getFonte());
            // Every link tapped in the body is handed to an outside app through ACTION_VIEW, and
            // returning true stops the WebView from loading it. If starting that activity throws,
            // returning false lets the WebView open the link itself.
            webTextoCompleto.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        );
                        return true;
                    } catch (Exception e) {
                        Sentry.captureException(e);
                        e.printStackTrace();
                    }
                    return false;
                }
            });
            // The filled HTML is passed to loadData directly, declared as UTF-8 so accented text
            // displays correctly.
            webTextoCompleto.loadData(AppUtils.fillMessageTemplate(notificacao.getTexto(), user, context), "text/html; charset=utf-8", "UTF-8");
            // Restores the saved rating. An empty value leaves both cards with the border
            // drawable, "S" highlights the yes card, and any other value highlights the no card.
            // This matches what the click listeners draw.
            if (AppUtils.isNullOrEmpty(notificacao.getAvaliacao())) {
                relAvaliacaoSim.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                relAvaliacaoNao.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                cardAvaliacaoNao.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                cardAvaliacaoSim.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
            }
            else {
                if (notificacao.getAvaliacao().equals("S")) {
                    relAvaliacaoSim.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    relAvaliacaoNao.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                    cardAvaliacaoNao.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                    cardAvaliacaoSim.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                }
                else {
                    relAvaliacaoNao.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    relAvaliacaoSim.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                    cardAvaliacaoSim.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                    cardAvaliacaoNao.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                }
            }
            // Redraws all four views so the new backgrounds show at once.
            relAvaliacaoSim.invalidate();
            relAvaliacaoNao.invalidate();
            cardAvaliacaoSim.invalidate();
            cardAvaliacaoNao.invalidate();
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
            finish();
        }
    }

    /**
     * context and the views must be set before the intent is read, because findIdByTitle uses
     * context and loadNotificacao writes into the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificacao_detalhe);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        context = this;
        lblQap = findViewById(R.id.lblQap);
        lblQap.setText(AppUtils.getAppTitle(context));
        dataText = findViewById(R.id.txtData);
        tituloText = findViewById(R.id.txtTitulo);
        grupoText = findViewById(R.id.txtGrupo);
        fonteText = findViewById(R.id.txtFonte);
        cardAvaliacaoSim = findViewById(R.id.grid_item_txtavaliacaosim);
        cardAvaliacaoNao = findViewById(R.id.grid_item_txtavaliacaonao);
        relAvaliacaoSim = findViewById(R.id.relavaliacaosim);
        relAvaliacaoNao = findViewById(R.id.relavaliacaonao);
        webTextoCompleto = findViewById(R.id.webTextoCompleto);

        Intent it = getIntent();

        if (it != null) {
            Bundle b = it.getExtras();

            if (b != null) {
                // notId takes precedence over notTitle. With neither key the id stays 0 and
                // loadNotificacao still runs with it. Without any extras nothing is loaded and
                // notificacao stays null.
                Integer notId = 0;

                if (b.containsKey("notId")) {
                    notId = b.getInt("notId");
                }
                else if (b.containsKey("notTitle")) {
                    String nomeTitulo = b.getString("notTitle");
                    notId = findIdByTitle(nomeTitulo);
                }
                loadNotificacao(notId);
            }
        }

        // Each card repaints both cards and saves its own value, so tapping the other card later
        // replaces the earlier rating.
        cardAvaliacaoNao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    relAvaliacaoNao.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    relAvaliacaoSim.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                    relAvaliacaoSim.invalidate();
                    relAvaliacaoNao.invalidate();
                    cardAvaliacaoSim.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                    cardAvaliacaoNao.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    cardAvaliacaoSim.invalidate();
                    cardAvaliacaoNao.invalidate();
                    saveAvaliacao("N");
                }
                catch (Exception ex) {
                    Sentry.captureException(ex);
                    ex.printStackTrace();
                }
            }
        });

        // Mirror of the no-card listener, highlighting the yes card and saving "S".
        cardAvaliacaoSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    relAvaliacaoSim.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    relAvaliacaoNao.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                    relAvaliacaoSim.invalidate();
                    relAvaliacaoNao.invalidate();
                    cardAvaliacaoNao.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                    cardAvaliacaoSim.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    cardAvaliacaoSim.invalidate();
                    cardAvaliacaoNao.invalidate();
                    saveAvaliacao("S");
                }
                catch (Exception ex) {
                    Sentry.captureException(ex);
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Inflates the notification menu and picks the star icon from the loaded record's favourite
     * flag.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_notificacao, menu);
        MenuItem item = menu.findItem(R.id.fav);
        // Only "S" counts as a favourite; any other value, or no notification, shows the empty star.
        if (notificacao != null && "S".equals(notificacao.getFavorito()))
            item.setIcon(R.drawable.starselected);
        else
            item.setIcon(R.drawable.ic_star_border_blue);
        return true;
    }

    /**
     * Handles the favourite toggle and sharing. Any other item, such as the toolbar up arrow,
     * exits the same way as the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.fav) {
            try {
                NotificationDao dao = new NotificationDao(context);
                dao.open();
                // The flag and the icon change together: "S" becomes "N", and any other value
                // becomes "S". The whole record is then saved. With no loaded record the call
                // throws and the error is only reported.
                if (notificacao.getFavorito().equals("S")) {
                    item.setIcon(R.drawable.ic_star_border_blue);
                    notificacao.setFavorito("N");
                }
                else {
                    item.setIcon(R.drawable.starselected);
                    notificacao.setFavorito("S");
                }
                dao.update(notificacao);
                dao.close();
            } catch (Exception ex) {
                Sentry.captureException(ex);
                ex.printStackTrace();
            }
        }
        else if (item.getItemId() == R.id.share) {
            try {
                // Builds a plain-text message with the app name, the notification title and its
                // link, and offers it through a share chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Radar Transito");
                String texto = "Aplicativo Radar Transito" + "\n\n";
                texto += "NOTIFICAÇÕES" + "\n";
                texto += notificacao.getTitulo() + "\n\n";
                texto += "Para saber mais, acesse:" + "\n";
                String urlNotificacao = notificacao.getLink();
                // Falls back to the news page when the notification has no link
                if (AppUtils.isNullOrEmpty(urlNotificacao))
                    urlNotificacao = "https://www.app.example/noticias.html";
                texto += urlNotificacao + "\n\n";
                texto += "Ainda não tem este App?" + "\n";
                texto += "BAIXE-O AGORA MESMO";
                intent.putExtra(Intent.EXTRA_TEXT, texto);
                context.startActivity(Intent.createChooser(intent, "Compartilhar Notificação via..."));
            } catch (Exception ex) {
                Sentry.captureException(ex);
                ex.printStackTrace();
            }
        }
        else {
            // Same exit as onBackPressed: RESULT_OK plus the slide-out animation.
            setResult(Activity.RESULT_OK, new Intent());
            finish();
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
        }

        return true;
    }
}
