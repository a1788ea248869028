/*
 * Shows a screen with an info dialog and two buttons that open PolicialMilitarDetalheActivity,
 * each passing a different "type" extra. onCreate reads every entry from ItemStore and makes a
 * button visible for each type it finds, so the buttons shown follow the stored entries. The store
 * is opened and closed within onCreate only.
 */
package gf.qapmultas.materiais;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.db.ItemStore;

import app.model2.ItemEntry;

import util.AppUtils;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.List;

public class PolicialMilitarActivity extends AppCompatActivity {

	Toolbar toolbar;
	TextView textTerritorial,textRodoviario,textOrientacao,labelQap;
	ImageView imageInfo;
	Context context;
	AlertDialog infoDialog = null;

	/**
	 * The two open methods differ only in the constant stored under the "type" key, which the
	 * detail screen receives in its extras.
	 */
	private void openTerritorial(View v){
		Intent intent =  new Intent(context,PolicialMilitarDetalheActivity.class);
		Bundle b = new Bundle();
		b.putString("type", ItemEntry.TERRITORIAL);
		intent.putExtras(b);
		startActivity(intent);
	}

	private void openRodoviario(View v){
		Intent intent =  new Intent(context,PolicialMilitarDetalheActivity.class);
		Bundle b = new Bundle();
		b.putString("type", ItemEntry.RODOVIARIO);
		intent.putExtras(b);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policial_militar);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		context = this;
		labelQap = (TextView) findViewById(R.id.lblQap);

		labelQap.setText(AppUtils.getAppTitle(context));

		textTerritorial = (TextView) findViewById(R.id.txtTerritorial);
		textRodoviario = (TextView) findViewById(R.id.txtRodoviario);
		textOrientacao = (TextView) findViewById(R.id.txtOrientacao);
		imageInfo = (ImageView) findViewById(R.id.imgInfo);

		textOrientacao.setText(Html.fromHtml(getResources().getString(R.string.msgPolicialMilitar)));

		// Builds the dialog on a themed context that matches the mode, and only the close button
		// dismisses it. The last dialog built is kept in infoDialog.
		imageInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater factoryRel = LayoutInflater.from(context);
				final View viewRel = factoryRel.inflate(R.layout.lightbox_alert, null);

				Context c;
				AlertDialog.Builder alertDialogBuilderRel;
				if(AppUtils.isDarkMode(context)){
					c = new ContextThemeWrapper(context, R.style.AlertDialogDark);
					alertDialogBuilderRel = new AlertDialog.Builder(c);
				}else{
					c = new ContextThemeWrapper(context, R.style.AlertDialog);
					alertDialogBuilderRel = new AlertDialog.Builder(c);
				}
				alertDialogBuilderRel.setView(viewRel);

				//aviso
				TextView txtTeste = (TextView) viewRel.findViewById(R.id.txtTeste);
				ImageView icon = (ImageView) viewRel.findViewById(R.id.iconLightBox);
				RelativeLayout relTop = (RelativeLayout) viewRel.findViewById(R.id.rel);

				relTop.setBackgroundColor(context.getResources().getColor(AppUtils.isDarkMode(context)?R.color.relTopLightboxDark:R.color.relTopLightbox));
				icon.setImageResource(R.drawable.info2);

				txtTeste.setText(Html.fromHtml(getResources().getString(R.string.msgSaibaObservacoesPM)));
				txtTeste.setTextColor(context.getResources().getColor(AppUtils.isDarkMode(context)?R.color.textLightboxDark:R.color.textLightbox));
				//end aviso
				alertDialogBuilderRel.setCancelable(false)
						.setPositiveButton("FECHAR",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
							}
						});
				infoDialog = alertDialogBuilderRel.create();
				infoDialog.show();
			}
		});

		// Only ever sets visibility to VISIBLE. An entry of type TERRITORIAL reveals the
		// territorial button, and any other type, not just RODOVIARIO, reveals the road button.
		// With no entries, neither button's visibility is touched.
		ItemStore lm = null;
		try{
			lm = new ItemStore(context);
			lm.open();
			for (ItemEntry item : (List<ItemEntry>) lm.listAll()) {
				if(item.getType().equals(ItemEntry.TERRITORIAL)){
					textTerritorial.setVisibility(View.VISIBLE);
				}else{
					textRodoviario.setVisibility(View.VISIBLE);
				}
			}

			// Listeners are attached inside the try, so if opening or listing the store throws,
			// neither button responds to taps.
			textTerritorial.setOnClickListener(view -> openTerritorial(view));

			textRodoviario.setOnClickListener(view -> openRodoviario(view));

		}catch (Exception e){
			Sentry.captureException(e);
			e.printStackTrace();
		}finally {
			// Closes the store whether or not the listing succeeded.
			if(lm!=null)lm.close();
		}


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

}
