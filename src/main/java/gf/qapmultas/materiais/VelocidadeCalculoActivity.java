/*
 * Lets the user pick a road speed limit from a horizontal carousel and type a measured speed, then
 * opens VelocidadeResultadoActivity with both. The limits are code strings from buildVelocidades,
 * shown by PlacaCardAdapter inside a DiscreteScrollView. When Calcular is tapped, the selected
 * string is read back from the adapter at the picker's current position. The picker's scroll and
 * item-change callbacks are cast to PlacaViewHolder and forwarded to typed hooks whose bodies are
 * empty.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.PlacaCardAdapter;
import util.AppUtils;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

import gf.qapmultas.R;

import java.util.ArrayList;
import java.util.List;

import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

public class VelocidadeCalculoActivity extends AppCompatActivity implements DiscreteScrollView.OnItemChangedListener, DiscreteScrollView.ScrollStateChangeListener, View.OnClickListener {

	Toolbar toolbar;
	Context context;
	TextView qapLabel;
	TextView orientacaoView;
	TextView calcularButton;
	EditText valorAferidoEdit;

	PlacaCardAdapter speedAdapter;
	private DiscreteScrollView pickerView;

	public void onItemClicked(PlacaCardAdapter.PlacaViewHolder holder, int adapterPosition) {
	}

	/**
	 * The cast assumes every holder comes from PlacaCardAdapter; a holder of another type would
	 * throw ClassCastException here and in the other forwarding callbacks.
	 */
	@Override
	public void onScrollStart(RecyclerView.ViewHolder holder, int adapterPosition) {
		onItemClicked((PlacaCardAdapter.PlacaViewHolder) holder, adapterPosition);
	}

	public void onItemIdle(PlacaCardAdapter.PlacaViewHolder holder, int adapterPosition) {
	}

	@Override
	public void onScrollEnd(RecyclerView.ViewHolder holder, int adapterPosition) {
		onItemIdle((PlacaCardAdapter.PlacaViewHolder) holder, adapterPosition);
	}

	public void onItemScrolled(
			float scrollPosition,
			int currentPosition,
			int newPosition,
			PlacaCardAdapter.PlacaViewHolder currentHolder,
			PlacaCardAdapter.PlacaViewHolder newCurrentHolder) {

	}

	@Override
	public void onScroll(
			float scrollPosition,
			int currentPosition,
			int newPosition,
			RecyclerView.ViewHolder currentHolder,
			RecyclerView.ViewHolder newCurrentHolder) {
		onItemScrolled(scrollPosition, currentPosition, newPosition, (PlacaCardAdapter.PlacaViewHolder) currentHolder, (PlacaCardAdapter.PlacaViewHolder) newCurrentHolder);
	}

	public void onItemSelected(PlacaCardAdapter.PlacaViewHolder item, int adapterPosition) {
	}

	@Override
	public void onCurrentItemChanged(RecyclerView.ViewHolder holder, int adapterPosition) {
		onItemSelected((PlacaCardAdapter.PlacaViewHolder) holder, adapterPosition);
	}

	/**
	 * Order matters, because list positions are what the picker scrolls to and reports. Each
	 * string must also match a case in VelocidadeResultadoActivity.showResultado, which maps r1920
	 * to 20 through r19120 to 120; an unmatched string leaves the limit at 0 there.
	 */
	public List buildVelocidades() {

		List velocidades = new ArrayList();

		velocidades.add("r1920");
		velocidades.add("r1930");
		velocidades.add("r1940");
		velocidades.add("r1950");
		velocidades.add("r1960");
		velocidades.add("r1970");
		velocidades.add("r1980");
		velocidades.add("r1990");
		velocidades.add("r19100");
		velocidades.add("r19110");
		velocidades.add("r19120");

		return velocidades;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_velocidade_calculo);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		context = this;

		qapLabel = (TextView) findViewById(R.id.lblQap);
		qapLabel.setText(AppUtils.getAppTitle(context));

		pickerView = (DiscreteScrollView) findViewById(R.id.picker);

		calcularButton = (TextView) findViewById(R.id.txtCalcular);
		orientacaoView = (TextView) findViewById(R.id.txtOrientacao);
		valorAferidoEdit = (EditText) findViewById(R.id.txtValorAferido);

		speedAdapter = new PlacaCardAdapter(context, buildVelocidades());
		pickerView.setAdapter(speedAdapter);
		// The centred card is drawn at 1.2 times its size, and cards moving away shrink towards
		// 0.8, scaling about their centre.
		pickerView.setItemTransformer(new ScaleTransformer.Builder()
				.setMaxScale(1.2f)
				.setMinScale(0.8f)
				.setPivotX(Pivot.X.CENTER)
				.setPivotY(Pivot.Y.CENTER)
				.build());
		// A fling may slide past several cards instead of stopping at the next one.
		pickerView.setSlideOnFling(true);
		pickerView.addOnItemChangedListener(this);
		pickerView.addScrollStateChangeListener(this);
		// Index 5 of buildVelocidades is r1970, so the picker opens on the 70 km/h card.
		pickerView.scrollToPosition(5);


		calcularButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only empty text is rejected here. Non-numeric text, or text with spaces, is
				// passed on, and the result screen stops before filling its views when parseInt
				// fails.
				if (valorAferidoEdit.getText().toString().equals("")) {
					Toast.makeText(context, "Por favor, digite a velocidade medida.", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(context, VelocidadeResultadoActivity.class);
					Bundle bundle = new Bundle();
					// The keys valorVia and valorAferido are the ones
					// VelocidadeResultadoActivity.onCreate reads.
					bundle.putString("valorVia", speedAdapter.getItem(pickerView.getCurrentItem()));
					bundle.putString("valorAferido", valorAferidoEdit.getText().toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});


		valorAferidoEdit.requestFocus();
		// ADJUST_PAN moves the window so the focused speed field stays visible when the keyboard
		// opens, without resizing the layout.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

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
	
	/**
	 * Required by View.OnClickListener; the Calcular button has its own anonymous listener, so
	 * this body is not what runs for it.
	 */
	@Override
	public void onClick(View v) {

	}
}
