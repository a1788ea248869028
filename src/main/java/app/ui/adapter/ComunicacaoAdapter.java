/*
 * Backs a ListView of communication preference sections, where position 0 is an introductory
 * header and each later position is an expandable card for a Section. Each card contains a nested
 * list of channel entries built by buildTypeLayout, each with a label, an icon and a switch.
 * Flipping a switch updates that entry's enabled flag, refreshes the list, and schedules
 * syncCommunicationTypes on the items list. That method posts the sections to the server and
 * reports failures in a Snackbar on anchorView. The switches change entries reached through each
 * Section's getItems(), and the sync reads the same items list back.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.google.android.material.snackbar.Snackbar;

import app.model2.Section;
import app.model2.PastaAdapter;
import app.net.HttpRequests;
import app.util.TaskScheduler;
import app.util.UserSession;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComunicacaoAdapter extends BaseAdapter {

    /**
     * One scheduler for the whole adapter. Every switch change calls schedule on it with a 2500 ms
     * delay.
     */
    final TaskScheduler scheduler = new TaskScheduler();
    Context context;
    List items;
    LayoutInflater inflater;
    /**
     * All result and error Snackbars are shown on this view.
     */
    View anchorView;

    public ComunicacaoAdapter(Context context, List dados, LayoutInflater inflater, View anchorView) {
        super();
        this.context = context;
        this.items = dados;
        this.inflater = inflater;
        this.anchorView = anchorView;
    }

    /**
     * Elements are cast to Section. Those whose getId() is null are left out of the itens array.
     */
    public void syncCommunicationTypes(List tipos) {
        try {

            HashMap<String, String> data = new HashMap<String, String>();
            JSONArray array = new JSONArray();
            for (Section s : (List<Section>) tipos) {
                if (s.getId() != null) array.put(s.toJson());
            }

            // The request carries the session user's apiKey and the itens array serialized as a
            // JSON string.
            data.put("apiKey", new UserSession(context).getUser().getApiKey());
            data.put("itens", array.toString());

            String response = HttpRequests.post(context, "/service/sincronizaTiposComunicacao", data);

            // A null response and the literal "socketTimeout" are handled alike with the
            // maintenance message. Only other responses are parsed as JSON.
            if (response != null) {

                if (!response.equals("socketTimeout")) {

                    JSONObject json = new JSONObject(response);

                    // A response whose "ret" is not 200 shows the server's own "msg", and a 200
                    // shows nothing. Bad JSON or missing keys throw JSONException and fall to the
                    // generic catch.
                    if (json.getInt("ret") != 200) {
                        Snackbar.make(anchorView, json.getString("msg"), Snackbar.LENGTH_LONG).show();
                    }

                } else {
                    Snackbar.make(anchorView, R.string.servidorEmManutencao, Snackbar.LENGTH_LONG).show();
                }

            } else {
                Snackbar.make(anchorView, R.string.servidorEmManutencao, Snackbar.LENGTH_LONG).show();
            }

        } catch (InterruptedException e) {
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
            Snackbar.make(anchorView, R.string.servidorEmManutencao, Snackbar.LENGTH_LONG).show();
        }
    }

    public LinearLayout buildTypeLayout(List<PastaAdapter> listTipo) {

        // An empty list returns null instead of an empty layout, and getView checks for that
        // before adding it.
        if (listTipo.size() > 0) {

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            for (PastaAdapter t : listTipo) {

                try {

                    // Each channel row is inflated with no parent and then added to the vertical
                    // container below.
                    View view = LayoutInflater.from(context).inflate(R.layout.list_item_tipocomunicacao, null);
                    ImageView img = (ImageView) view.findViewById(R.id.imgTipo);
                    TextView title = (TextView) view.findViewById(R.id.titleTipo);
                    SwitchCompat switchTipo = (SwitchCompat) view.findViewById(R.id.checkedTipo);

                    title.setText(t.getLabel());

                    // The checked state is set before the listener is attached, so restoring the
                    // saved state during a bind does not trigger a sync.
                    switchTipo.setChecked(t.isEnabled());

                    switchTipo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            t.setEnabled(isChecked);
                            // notifyDataSetChanged makes getView rebuild this card's nested layout
                            // from the updated flags.
                            ComunicacaoAdapter.this.notifyDataSetChanged();

                            // Send the changed preferences to the server after a short delay
                            scheduler.schedule(Void.class, new Runnable() {
                                @Override
                                public void run() {
                                    // Passes the whole items list, so the request reflects every
                                    // section's state when it runs, not only the entry that was
                                    // toggled.
                                    syncCommunicationTypes(items);
                                }
                            }, 2500L, TimeUnit.MILLISECONDS);

                        }
                    });

                    // The icon is chosen by the channel type string, and any unlisted type gets
                    // the default icon. A null type throws in the switch. Like any failure in this
                    // row, it is reported to Sentry, and this row is not added while the other
                    // rows still are.
                    switch (t.getType()) {

                        case "telefone":
                            img.setImageDrawable(context.getResources().getDrawable(R.drawable.comunicacao_tipo_telefone));
                            break;
                        case "sms":
                            img.setImageDrawable(context.getResources().getDrawable(R.drawable.comunicacao_tipo_sms));
                            break;
                        case "email":
                            img.setImageDrawable(context.getResources().getDrawable(R.drawable.comunicacao_tipo_email));
                            break;
                        case "push":
                            img.setImageDrawable(context.getResources().getDrawable(R.drawable.comunicacao_tipo_push));
                            break;
                        case "facebook":
                            img.setImageDrawable(context.getResources().getDrawable(R.drawable.comunicacao_tipo_facebook));
                            break;
                        case "instagram":
                            img.setImageDrawable(context.getResources().getDrawable(R.drawable.comunicacao_tipo_instagram));
                            break;
                        case "signal":
                            img.setImageDrawable(context.getResources().getDrawable(R.drawable.comunicacao_tipo_signal));
                            break;
                        case "telegram":
                            img.setImageDrawable(context.getResources().getDrawable(R.drawable.comunicacao_tipo_telegram));
                            break;
                        case "whatsapp":
                            img.setImageDrawable(context.getResources().getDrawable(R.drawable.comunicacao_tipo_whatsapp));
                            break;
                        default:
                            img.setImageDrawable(context.getResources().getDrawable(R.drawable.comunicacao_tipo_default));
                            break;

                    }

                    linearLayout.addView(view);

                } catch (Exception e) {
                    Sentry.captureException(e);
                }
            }

            return linearLayout;
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when the list changes.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        // Must agree with getView's i == 0 test so ListView only hands back a convertView of the
        // same kind. Otherwise a header view could be reused for a card.
        return i == 0 ? 0 : 1;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        final Section item = (Section) items.get(i);

        if (i == 0) {
            // The header is inflated anew each time and any convertView is ignored, so it always
            // has the header layout.
            view = LayoutInflater.from(context).inflate(R.layout.list_item_titulo_comunicacao, null);
            TextView title = (TextView) view.findViewById(R.id.txtTitulo);
            TextView descricao = (TextView) view.findViewById(R.id.txtDescricao);

            title.setText(item.getTitle());
            descricao.setText(item.getDescription());
        } else {

            // Card rows reuse convertView. The code below resets the texts, the nested list, the
            // click listener and the icon, so nothing from the previous section remains.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.list_item_comunicacao, null);
            }

            try {

                ImageView img = (ImageView) view.findViewById(R.id.img);
                TextView title = (TextView) view.findViewById(R.id.title);
                TextView shortDesc = (TextView) view.findViewById(R.id.shorDescricao);
                TextView desc = (TextView) view.findViewById(R.id.descricao);
                final CardView childCurdView = (CardView) view.findViewById(R.id.childCard);
                LinearLayout layoutItens = (LinearLayout) view.findViewById(R.id.layoutItens);
                final ImageView arrow = (ImageView) view.findViewById(R.id.arrow);

                if (layoutItens != null) {

                    // Cleared before rebuilding so a reused view does not keep the previous
                    // section's channel rows.
                    layoutItens.removeAllViews();

                    LinearLayout l = buildTypeLayout(item.getItems());

                    if (l != null) {
                        layoutItens.addView(l);
                    }
                }

                title.setText(item.getTitle());
                shortDesc.setText(item.getShortDescription());
                desc.setText(item.getDescription());

                // A tap toggles childCard between VISIBLE and GONE and flips the arrow icon. The
                // expanded state lives only in the view's visibility, not in the Section.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (childCurdView.getVisibility() == View.VISIBLE) {
                            childCurdView.setVisibility(View.GONE);
                            arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
                        } else {
                            childCurdView.setVisibility(View.VISIBLE);
                            arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
                        }
                    }
                });

                // The section's icon key picks the card image. Unknown keys get the default
                // drawable.
                switch (item.getIcon()) {
                    case "oferta":
                        img.setImageDrawable(context.getResources().getDrawable(R.drawable.comunicacao_oferta));
                        break;
                    case "pesquisa":
                        img.setImageDrawable(context.getResources().getDrawable(R.drawable.comunicacao_pesquisa));
                        break;
                    case "novidade":
                        img.setImageDrawable(context.getResources().getDrawable(R.drawable.comunicacao_novidade));
                        break;
                    case "atualizacao":
                        img.setImageDrawable(context.getResources().getDrawable(R.drawable.comunicacao_atualizacao));
                        break;
                    default:
                        img.setImageDrawable(context.getResources().getDrawable(R.drawable.comunicacao_default));
                        break;
                }

            } catch (Exception e) {
                // A failure while filling a card is reported to Sentry, and the partly filled view
                // is still returned.
                Sentry.captureException(e);
            }
        }

        return view;
    }
}
