/*
 * Shows a list of contact messages as rows that expand, and sends the user's yes/no rating of an
 * answer to the server. getView fills each recycled row from a ContactMessage, sets its status
 * icon and the highlight for its stored rating, and attaches a YesFeedbackListener and a
 * NoFeedbackListener. Those listeners highlight the chosen option and later call sendFeedback with
 * "S" or "N". sendFeedback posts the rating and, on a 200 reply, stores it and its date through
 * FaleConoscoDao; any other outcome clears both highlights. Opening an answered row for the first
 * time also stamps and stores its read date.
 */
package app.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.db.FaleConoscoDao;
import app.model.ContactMessage;
import app.net.HttpRequests;
import util.AppUtils;
import app.util.UserSession;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContactAdapter extends BaseAdapter {

    /**
     * Used for inflation, resources, the DAO and toasts; the listener classes in this package read
     * this field directly.
     */
    Context context;
    /**
     * Raw list whose elements getView casts to ContactMessage; a row's position doubles as its
     * item id.
     */
    List items;

    public ContactAdapter(Context context, List items) {
        this.context = context;
        // The list reference is kept as given, so later changes to it appear the next time the
        // rows are rebound.
        this.items = items;
    }

    /**
     * Does the network call and the database update on whichever thread calls it; the runnables in
     * this package call it from the main looper. avaliacao is stored on the message only after the
     * server replies with ret 200. The four views are the row's options. Every failure path resets
     * them to the plain border, which undoes the listener's early highlight. The message keeps its
     * earlier rating in that case, so the next bind redraws that one.
     */
    public void sendFeedback(ContactMessage contactMessage, String avaliacao,  RelativeLayout yesLayout, RelativeLayout noLayout, CardView noCard, CardView yesCard) {

        try {

            HashMap<String, String> params = new HashMap<String, String>();

            // Any exception from the session, the request or the parsing goes to the catch below,
            // which resets the options like the other failure paths.
            UserSession currentUser = new UserSession(this.context);

            params.put("apiKey", currentUser.getUser().getApiKey());

            params.put("idBanco", contactMessage.getBankId().toString());

            params.put("avaliacao", avaliacao);

            // The code treats a null result and the literal "socketTimeout" as two separate
            // failures; any other string must be JSON with an integer ret field, or parsing throws
            // into the catch.
            String content = HttpRequests.post(this.context, "/service/enviaFeedBackContato", params);

            // On any failure both options go back to the unselected look
            if(content == null){

                yesLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                noLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                yesLayout.invalidate();
                noLayout.invalidate();

                noCard.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                yesCard.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                yesCard.invalidate();
                noCard.invalidate();

                showToast("Servidor indisponível neste momento,\ntente novamente em alguns instantes.", Toast.LENGTH_LONG, 500);

            } else if(!content.equals("socketTimeout")) {

                JSONObject jsonObj = new JSONObject(content);

                // The boxed Integer is unboxed for the comparison below, so == 200 compares
                // values, not references.
                Integer statusCode = jsonObj.getInt("ret");

                if (statusCode == 200) {

                    Date dataAvaliacao = new Date();

                    // Stored as zero-padded day/month/four-digit-year text in the device's default
                    // time zone, the same pattern getView uses for the read date.
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

                    String strDataAvaliacao = format.format(dataAvaliacao);

                    // The model changes before the database write, so the in-memory list holds the
                    // new rating even if the update below throws.
                    contactMessage.setEvaluation(avaliacao);

                    contactMessage.setEvaluationDate(strDataAvaliacao);

                    FaleConoscoDao dao = new FaleConoscoDao(context);

                    // A new DAO is made for each call; open must come before update.
                    dao.open();

                    // close runs in finally so the DAO is closed whether or not update throws; the
                    // exception still reaches the outer catch.
                    try {
                        dao.update(contactMessage);
                    } finally {
                        dao.close();
                    }

                    showToast("Legal, agradecemos pelo seu feedback.", Toast.LENGTH_LONG, 500);

                } else {

                    // Any ret other than 200 is handled the same as an unreachable server.
                    yesLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                    noLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                    yesLayout.invalidate();
                    noLayout.invalidate();

                    noCard.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                    yesCard.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                    yesCard.invalidate();
                    noCard.invalidate();

                    showToast("Servidor indisponível neste momento,\ntente novamente em alguns instantes.", Toast.LENGTH_LONG, 500);

                }
            } else {

                // Reached only when the result is the "socketTimeout" string.
                yesLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                noLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                yesLayout.invalidate();
                noLayout.invalidate();

                noCard.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                yesCard.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
                yesCard.invalidate();
                noCard.invalidate();

                showToast("Servidor indisponível neste momento,\ntente novamente em alguns instantes.", Toast.LENGTH_LONG, 500);

            }

        } catch (Exception ex) {
            // Catches JSON, session and database errors alike and reports them to Sentry, then
            // resets the row as in the other failure paths.
            Sentry.captureException(ex);
            ex.printStackTrace();

            yesLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
            noLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
            yesLayout.invalidate();
            noLayout.invalidate();

            noCard.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
            yesCard.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
            yesCard.invalidate();
            noCard.invalidate();

            showToast("Servidor indisponível neste momento,\ntente novamente em alguns instantes.", Toast.LENGTH_LONG, 500);
        }
    }

    /**
     * Safe to call from any thread, because the toast is always built on the main looper after
     * delay milliseconds. duration is one of the Toast length constants.
     */
    public void showToast(final String text, final Integer duration, Integer delay) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        }, delay);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when the list shifts.
        return position;
    }

    /**
     * Each branch below sets visibility and background on every view it touches, because
     * convertView may be a recycled row still showing another message's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cast throws if the list holds anything other than ContactMessage.
        final ContactMessage message = (ContactMessage) items.get(position);

        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_faleconosco, null);

        final CardView card = (CardView) convertView.findViewById(R.id.grid_item_cardConteudo);
        TextView textViewAssunto = (TextView) convertView.findViewById(R.id.grid_item_txtAssunto);
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.grid_item_img);
        final ImageView arrow = (ImageView) convertView.findViewById(R.id.grid_item_arrow);
        // Each bind starts with the message body collapsed, so an expanded row that scrolls away
        // and is reused comes back closed.
        card.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);
        TextView textViewMensagem = (TextView) convertView.findViewById(R.id.grid_item_txtmensagem);
        TextView textViewResposta = (TextView) convertView.findViewById(R.id.grid_item_txtresposta);
        TextView textViewMensagemData = (TextView) convertView.findViewById(R.id.grid_item_txtmensagemdata);
        TextView textViewRespostaData = (TextView) convertView.findViewById(R.id.grid_item_txtrespostadata);

        final CardView cardViewAssunto = (CardView) convertView.findViewById(R.id.grid_item_cardAssunto);

        final RelativeLayout layoutFaleConoscoUtil = (RelativeLayout) convertView.findViewById(R.id.layoutFaleConoscoUtil);

        final CardView sim = (CardView) convertView.findViewById(R.id.grid_item_txtavaliacaosim);
        final CardView nao = (CardView) convertView.findViewById(R.id.grid_item_txtavaliacaonao);

        final RelativeLayout like = (RelativeLayout) convertView.findViewById(R.id.relavaliacaosim);
        final RelativeLayout dislike = (RelativeLayout) convertView.findViewById(R.id.relavaliacaonao);

        textViewAssunto.setText(message.getSubject());
        textViewMensagem.setText(message.getMessage());
        textViewResposta.setText(message.getAnswer());
        textViewRespostaData.setText(message.getAnswerDate());
        textViewMensagemData.setText(message.getDate());

        // Icon choice: no answer gives the waiting icon and hides the answer and rating area; an
        // answer with no read date gives the answered icon; an answer with a read date gives the
        // read icon.
        if(AppUtils.isNullOrEmpty(message.getAnswer())) {

            textViewResposta.setVisibility(View.GONE);
            textViewRespostaData.setVisibility(View.GONE);
            layoutFaleConoscoUtil.setVisibility(View.GONE);

            imageView.setImageResource(R.drawable.chat_aguardando);

        } else {

            textViewResposta.setVisibility(View.VISIBLE);
            textViewRespostaData.setVisibility(View.VISIBLE);
            layoutFaleConoscoUtil.setVisibility(View.VISIBLE);

            if(AppUtils.isNullOrEmpty(message.getReadDate())) {

                imageView.setImageResource(R.drawable.chat_respondido);

            } else {

                imageView.setImageResource(R.drawable.chat_lido);

            }

        }

        // Highlight the stored evaluation, if any
        if(AppUtils.isNullOrEmpty(message.getEvaluation())) {

            like.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
            dislike.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
            like.invalidate();
            dislike.invalidate();

            sim.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
            nao.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
            sim.invalidate();
            nao.invalidate();

        } else if(message.getEvaluation().equals("S")) {

            // "S" highlights the yes option; any other non-empty value, not only "N", falls to the
            // else branch and highlights no.
            like.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            dislike.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
            like.invalidate();
            dislike.invalidate();

            nao.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
            sim.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            sim.invalidate();
            nao.invalidate();

        } else {

            dislike.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            like.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
            like.invalidate();
            dislike.invalidate();

            sim.setBackground(ContextCompat.getDrawable(context, R.drawable.borderavaliacao));
            nao.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            sim.invalidate();
            nao.invalidate();

        }

        // Listeners are replaced on every bind, so clicks on a reused row act on the current
        // message and views. The two constructors take the views in different orders, and each
        // call matches its own parameter list.
        nao.setOnClickListener(new NoFeedbackListener(this, message, dislike, like, sim, nao));

        sim.setOnClickListener(new YesFeedbackListener(this, message, like, dislike, nao, sim));

        // Toggles the body card and the arrow together; only expanding can trigger the read
        // marking.
        cardViewAssunto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (card.getVisibility() == View.VISIBLE) {

                    card.setVisibility(View.GONE);
                    arrow.setVisibility(View.GONE);

                } else {

                    card.setVisibility(View.VISIBLE);
                    arrow.setVisibility(View.VISIBLE);

                    // First time an answered message is opened, mark it as read
                    if (!AppUtils.isNullOrEmpty(message.getAnswerDate()) && AppUtils.isNullOrEmpty(message.getReadDate())) {

                        Date dtNova = new Date();

                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

                        String strDataAltera = format.format(dtNova);

                        // Set on the model before the write, so a failed update still leaves the
                        // row marked read in memory, but the icon change below is skipped.
                        message.setReadDate(strDataAltera);

                        try {

                            FaleConoscoDao dao = new FaleConoscoDao(context);

                            dao.open();

                            try {
                                dao.update(message);

                                // The icon is changed directly here because this click does not
                                // bind the row again.
                                imageView.setImageResource(R.drawable.chat_lido);
                                imageView.invalidate();
                            } finally {
                                dao.close();
                            }

                        } catch (Exception ex) {
                            // A failed read update is only reported; the card stays open.
                            Sentry.captureException(ex);
                            ex.printStackTrace();
                        }
                    }

                }
            }
        });

        return convertView;
    }

}
