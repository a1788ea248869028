/*
 * Expands a comma-separated list of infraction codes into clickable rows appended to a given
 * layout. Each code is looked up in EnquadramentoDao. A found infraction gets the ArticleDao
 * result for its getFineValue() through setDeadline and is marked signed. FavoriteAdapter then
 * renders one row for each. Tapping a row opens EnquadramentoDetalheActivity with the row's id
 * under "enq_id". Any exception while building is reported to Sentry and printed.
 */
package app.util;

import util.AppUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gf.qapmultas.R;
import gf.qapmultas.funcoes.EnquadramentoDetalheActivity;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import app.adapters.FavoriteAdapter;
import app.db.ArticleDao;
import app.db.EnquadramentoDao;
import app.model.Infraction;

public abstract class EnquadramentoLayoutBuilder {
    public static void populateEnquadramentos(final Context context, final LinearLayout layout, String enquadramentoList) {

        if(AppUtils.isNullOrEmpty(enquadramentoList)) return;
        try {
            LinearLayout enquadramentosLayout = new LinearLayout(context);
            enquadramentosLayout.setOrientation(LinearLayout.VERTICAL);
            List<Infraction> enquadramentosList = new ArrayList<>();

            EnquadramentoDao enqDao = new EnquadramentoDao(context);
            enqDao.open();
            ArticleDao articleDao = new ArticleDao(context);
            articleDao.open();

            // Codes are not trimmed, so "1, 2" looks up "1" and " 2".
            String[] codigos = enquadramentoList.split(",");
            for (String codigo : codigos) {
                Infraction infraction = enqDao.getByCodigo(codigo);
                // Codes with no match are skipped without notice.
                if (infraction != null) {
                    infraction.setDeadline(articleDao.findById(infraction.getFineValue()));
                    infraction.setSigned(true);
                    enquadramentosList.add(infraction);
                }
            }

            FavoriteAdapter adapter = new FavoriteAdapter(context, enquadramentosList);
            for (int i = 0; i < enquadramentosList.size(); i++) {
                View row = adapter.getView(i, null, null);
                enquadramentosLayout.addView(row);

                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView tv = v.findViewById(R.id.grid_item_enquadramento_id);
                        Intent detalhe = new Intent(context, EnquadramentoDetalheActivity.class);

                        Bundle params = new Bundle();
                        // The id is read from the row's id TextView and must parse as an int; this
                        // runs at click time, outside the surrounding try.
                        params.putInt("enq_id", Integer.parseInt(tv.getText().toString()));

                        detalhe.putExtras(params);
                        context.startActivity(detalhe);
                    }
                });
            }

            // The container is attached only after every row is built, so a failure leaves the
            // target layout unchanged.
            layout.addView(enquadramentosLayout);
            enqDao.close();
            articleDao.close();
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        }
    }

}
