/*
 * Shows the detail screen for one concept entry: its name, definition and source text come from
 * the launching intent's extras, and example thumbnails open in a dialog with their caption.
 * onCreate sets the theme before inflating the layout, binds every view into fields, reports the
 * navigation, fills the text, and then wires the click listeners. The shared examples list links
 * loadExampleImages to the six thumbnail click handlers: position 0..5 in the list feeds
 * exampleImage1..6 in both places. applyTheme runs last and recolors the already-bound views for
 * dark or light mode, and the toolbar's up item closes the screen with a slide-out animation.
 */
package gf.qapmultas.materiais;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.github.chrisbanes.photoview.PhotoView;

import app.db.SentryNavigation;
import gf.qapmultas.R;
import model.ExemploItem;
import util.AppUtils;
import app.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public class ConceitoseDefinicoesDetalhe extends androidx.appcompat.app.AppCompatActivity
{
    Toolbar toolbar;

    TextView qapLabel, summaryLabel, examplesLabel;
    TextView nameText, sourceText, conceptText;

    ImageView summaryArrow, examplesArrow;

    /**
     * Six thumbnail slots in a grid. loadExampleImages either hides all of them or shows exactly
     * the first three or all six.
     */
    ImageView exampleImage1, exampleImage2, exampleImage3, exampleImage4, exampleImage5, exampleImage6;

    CardView summaryCard, examplesCard, examplesTextCard;

    TableRow examplesRow, summaryRow;
    TableLayout contentTable;

    Context context;

    RelativeLayout rootLayout;
    /**
     * Holds the most recently built example dialog; each thumbnail click replaces it with a new
     * instance.
     */
    AlertDialog dialog = null;

    /**
     * Raw list whose elements are cast to ExemploItem wherever they are read. The reference is
     * final, but onCreate clears its contents, and the click handlers index into it by fixed
     * positions 0 to 5.
     */
    final List examples = new ArrayList();

    /**
     * Hides all six slots first, so a list whose size is not exactly 3 or 6 (for example 0, 4 or
     * 7) leaves the grid empty. Each visible slot gets a mipmap whose name is built as "cat_" +
     * lowercased category + "_exemplo_" + index. For example, category "ABC" with index 2 gives
     * "cat_abc_exemplo_2", which AppUtils.getMipmapId resolves against the context.
     */
    private void loadExampleImages(List examples)
    {
        exampleImage1.setVisibility(View.GONE);
        exampleImage2.setVisibility(View.GONE);
        exampleImage3.setVisibility(View.GONE);
        exampleImage4.setVisibility(View.GONE);
        exampleImage5.setVisibility(View.GONE);
        exampleImage6.setVisibility(View.GONE);

        // Three items fill slots 1 to 3 only; slots 4 to 6 stay GONE from the reset above.
        if (examples.size() == 3) {
            exampleImage1.setVisibility(View.VISIBLE);
            exampleImage2.setVisibility(View.VISIBLE);
            exampleImage3.setVisibility(View.VISIBLE);

            // getCategory() must return non-null, or toLowerCase throws a NullPointerException
            // before any image is set.
            exampleImage1.setImageResource(AppUtils.getMipmapId(context,
                    "cat_" + ((ExemploItem) examples.get(0)).getCategory().toLowerCase() + "_exemplo_" + ((ExemploItem) examples.get(0)).getIndex()));
            exampleImage2.setImageResource(AppUtils.getMipmapId(context,
                    "cat_" + ((ExemploItem) examples.get(1)).getCategory().toLowerCase() + "_exemplo_" + ((ExemploItem) examples.get(1)).getIndex()));
            exampleImage3.setImageResource(AppUtils.getMipmapId(context,
                    "cat_" + ((ExemploItem) examples.get(2)).getCategory().toLowerCase() + "_exemplo_" + ((ExemploItem) examples.get(2)).getIndex()));
        }
        else if (examples.size() == 6) {
            // Six items map one-to-one onto the six slots, in list order.
            exampleImage1.setVisibility(View.VISIBLE);
            exampleImage2.setVisibility(View.VISIBLE);
            exampleImage3.setVisibility(View.VISIBLE);
            exampleImage4.setVisibility(View.VISIBLE);
            exampleImage5.setVisibility(View.VISIBLE);
            exampleImage6.setVisibility(View.VISIBLE);

            exampleImage1.setImageResource(AppUtils.getMipmapId(context,
                    "cat_" + ((ExemploItem) examples.get(0)).getCategory().toLowerCase() + "_exemplo_" + ((ExemploItem) examples.get(0)).getIndex()));
            exampleImage2.setImageResource(AppUtils.getMipmapId(context,
                    "cat_" + ((ExemploItem) examples.get(1)).getCategory().toLowerCase() + "_exemplo_" + ((ExemploItem) examples.get(1)).getIndex()));
            exampleImage3.setImageResource(AppUtils.getMipmapId(context,
                    "cat_" + ((ExemploItem) examples.get(2)).getCategory().toLowerCase() + "_exemplo_" + ((ExemploItem) examples.get(2)).getIndex()));
            exampleImage4.setImageResource(AppUtils.getMipmapId(context,
                    "cat_" + ((ExemploItem) examples.get(3)).getCategory().toLowerCase() + "_exemplo_" + ((ExemploItem) examples.get(3)).getIndex()));
            exampleImage5.setImageResource(AppUtils.getMipmapId(context,
                    "cat_" + ((ExemploItem) examples.get(4)).getCategory().toLowerCase() + "_exemplo_" + ((ExemploItem) examples.get(4)).getIndex()));
            exampleImage6.setImageResource(AppUtils.getMipmapId(context,
                    "cat_" + ((ExemploItem) examples.get(5)).getCategory().toLowerCase() + "_exemplo_" + ((ExemploItem) examples.get(5)).getIndex()));
        }
    }

    /**
     * Picks the dark or light palette through AppUtils.isDarkMode and applies it to the same set
     * of views in both branches, so every themed view is recolored whichever mode is active. It
     * reads the view fields and context, so it must run after onCreate has bound them; an earlier
     * call would hit null fields.
     */
    private void applyTheme()
    {
        if (AppUtils.isDarkMode(context))
        {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            contentTable.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));

            // The navigation icon exists only once the up button is enabled, which is why its
            // absence is checked. SRC_IN repaints the icon's opaque pixels in the toolbar icon
            // color and keeps its shape.
            final Drawable upArrow = toolbar.getNavigationIcon();

            if (upArrow != null)
                upArrow.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);

            nameText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            sourceText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            conceptText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            // The two collapsible cards, the examples text card and the summary row all share the
            // same dark border drawable.
            examplesCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            summaryCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            examplesTextCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            summaryRow.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            summaryLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            examplesLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
        }
        else
        {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            contentTable.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));

            final Drawable upArrow = toolbar.getNavigationIcon();

            if (upArrow != null)
                upArrow.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);

            nameText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            sourceText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            conceptText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            // Light-mode counterpart of the border set applied in the dark branch.
            examplesCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            summaryCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            examplesTextCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            summaryRow.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            summaryLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            examplesLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView so that the window and
        // the inflated views pick it up. The application context is used here because the context
        // field is not yet assigned.
        setTheme(AppUtils.isDarkMode(getApplicationContext()) ? R.style.AppThemeDark : R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conceitose_definicoes_detalhe);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null only after setSupportActionBar above. The up arrow is
        // shown and the toolbar title is hidden, because lblQap carries the app title instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Assigned before any helper runs, because loadExampleImages, applyTheme and every
        // listener read this field rather than "this".
        context = this;

        qapLabel = findViewById(R.id.lblQap);
        qapLabel.setText(AppUtils.getAppTitle(context));

        summaryCard = (CardView) findViewById(R.id.cvResumo);
        examplesCard = (CardView) findViewById(R.id.cvExemplos);

        summaryArrow = findViewById(R.id.arrowResumo);
        examplesArrow = findViewById(R.id.arrowExemplos);

        examplesRow = findViewById(R.id.rowExemplos);

        contentTable = findViewById(R.id.table);

        summaryLabel = findViewById(R.id.lblResumoCard);
        examplesLabel = findViewById(R.id.lblExemplorCard);

        exampleImage1 = findViewById(R.id.imgGrid1);
        exampleImage2 = findViewById(R.id.imgGrid2);
        exampleImage3 = findViewById(R.id.imgGrid3);
        exampleImage4 = findViewById(R.id.imgGrid4);
        exampleImage5 = findViewById(R.id.imgGrid5);
        exampleImage6 = findViewById(R.id.imgGrid6);

        examplesTextCard = findViewById(R.id.cvtxtExemplos);

        rootLayout = findViewById(R.id.layout);
        nameText = findViewById(R.id.lblNome);
        sourceText = findViewById(R.id.lblFonte);
        conceptText = findViewById(R.id.lblDefinicao);
        summaryRow = findViewById(R.id.txtResumo);

        Intent it = getIntent();

        if (it != null)
        {
            final Bundle extras = it.getExtras();
            // The navigation is reported with the signed-in user's term number before extras is
            // null-checked, so a launch without extras is still reported with a null bundle.
            SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getTermNumber(), extras);

            if (extras != null)
            {
                // Empties the list before the text fields are filled, so the thumbnails are built
                // from a fresh list each time onCreate runs.
                examples.clear();
                nameText.setText(extras.getString("nome"));
                conceptText.setText(extras.getString("conceito"));
                sourceText.setText(extras.getString("fonte"));

                // The examples row is made visible only when the "exemplos" extra is neither null
                // nor empty. Otherwise it keeps whatever visibility the layout gives it.
                if (!AppUtils.isNullOrEmpty(extras.getString("exemplos")))
                {
                    examplesRow.setVisibility(View.VISIBLE);
                    loadExampleImages(examples);
                }
            }
        }

        // Toggles the summary row and its arrow together. GONE rather than INVISIBLE collapses the
        // space the row takes in the table.
        summaryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (summaryRow.getVisibility() == View.VISIBLE)
                {
                    summaryRow.setVisibility(View.GONE);
                    summaryArrow.setVisibility(View.GONE);
                }
                else {
                    summaryRow.setVisibility(View.VISIBLE);
                    summaryArrow.setVisibility(View.VISIBLE);
                }
            }
        });

        // Opens a dialog showing example 0 at full size with its text. The lightbox layout is
        // inflated with a null root because the AlertDialog supplies the parent.
        // setCancelable(false) means back or an outside tap cannot dismiss it, so only the button
        // closes it; the listener is empty because AlertDialog dismisses itself after a button
        // click. examples.get(0) throws IndexOutOfBoundsException if the list is empty.
        exampleImage1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                final LayoutInflater inflater = LayoutInflater.from(context);

                View view = inflater.inflate(R.layout.lightbox_cat_exemplo, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(view);

                ImageView image = (ImageView) view.findViewById(R.id.imgExemplo);
                TextView exampleText = (TextView) view.findViewById(R.id.textExemplo);

                ExemploItem curItem = (ExemploItem) examples.get(0);

                String imageId = "cat_" + curItem.getCategory().toLowerCase() + "_exemplo_" + curItem.getIndex();
                int resID = AppUtils.getMipmapId(context, imageId);

                image.setImageResource(resID);
                exampleText.setText(curItem.getText());

                builder.setCancelable(false).setPositiveButton("OK, ENTENDI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                dialog = builder.create();
                dialog.show();
            }
        });

        // Same flow for list position 1. Here the imgExemplo view is read as a PhotoView, the
        // zoomable ImageView subclass from the PhotoView library.
        exampleImage2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                final LayoutInflater inflater = LayoutInflater.from(context);

                View view = inflater.inflate(R.layout.lightbox_cat_exemplo, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(view);

                PhotoView image = (PhotoView) view.findViewById(R.id.imgExemplo);
                TextView exampleText = (TextView) view.findViewById(R.id.textExemplo);

                ExemploItem curItem = (ExemploItem) examples.get(1);

                String imageId = "cat_" + curItem.getCategory().toLowerCase() + "_exemplo_" + curItem.getIndex();
                int resID = AppUtils.getMipmapId(context, imageId);

                image.setImageResource(resID);
                exampleText.setText(curItem.getText());

                builder.setCancelable(false).setPositiveButton("OK, ENTENDI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                dialog = builder.create();
                dialog.show();
            }
        });

        // Same flow for list position 2, the last slot that is visible when three examples are
        // loaded.
        exampleImage3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                final LayoutInflater inflater = LayoutInflater.from(context);

                View view = inflater.inflate(R.layout.lightbox_cat_exemplo, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(view);

                ImageView image = (ImageView) view.findViewById(R.id.imgExemplo);
                TextView exampleText = (TextView) view.findViewById(R.id.textExemplo);

                ExemploItem curItem = (ExemploItem) examples.get(2);

                String imageId = "cat_" + curItem.getCategory().toLowerCase() + "_exemplo_" + curItem.getIndex();
                int resID = AppUtils.getMipmapId(context, imageId);

                image.setImageResource(resID);
                exampleText.setText(curItem.getText());

                builder.setCancelable(false).setPositiveButton("OK, ENTENDI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                dialog = builder.create();
                dialog.show();
            }
        });

        // Same flow for list position 3. This slot is visible only when loadExampleImages was
        // given exactly six items, so the index exists whenever the thumbnail can be tapped.
        exampleImage4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                final LayoutInflater inflater = LayoutInflater.from(context);

                View view = inflater.inflate(R.layout.lightbox_cat_exemplo, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(view);

                ImageView image = (ImageView) view.findViewById(R.id.imgExemplo);
                TextView exampleText = (TextView) view.findViewById(R.id.textExemplo);

                ExemploItem curItem = (ExemploItem) examples.get(3);

                String imageId = "cat_" + curItem.getCategory().toLowerCase() + "_exemplo_" + curItem.getIndex();
                int resID = AppUtils.getMipmapId(context, imageId);

                image.setImageResource(resID);
                exampleText.setText(curItem.getText());

                builder.setCancelable(false).setPositiveButton("OK, ENTENDI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                dialog = builder.create();
                dialog.show();
            }
        });

        // Same flow for list position 4; like slot 4, it is shown only for a six-item list.
        exampleImage5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                final LayoutInflater inflater = LayoutInflater.from(context);

                View view = inflater.inflate(R.layout.lightbox_cat_exemplo, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(view);

                ImageView image = (ImageView) view.findViewById(R.id.imgExemplo);
                TextView exampleText = (TextView) view.findViewById(R.id.textExemplo);

                ExemploItem curItem = (ExemploItem) examples.get(4);

                String imageId = "cat_" + curItem.getCategory().toLowerCase() + "_exemplo_" + curItem.getIndex();
                int resID = AppUtils.getMipmapId(context, imageId);

                image.setImageResource(resID);
                exampleText.setText(curItem.getText());

                builder.setCancelable(false).setPositiveButton("OK, ENTENDI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                dialog = builder.create();
                dialog.show();
            }
        });

        // Same flow for list position 5, the last index of a six-item list.
        exampleImage6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                final LayoutInflater inflater = LayoutInflater.from(context);

                View view = inflater.inflate(R.layout.lightbox_cat_exemplo, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(view);

                ImageView image = (ImageView) view.findViewById(R.id.imgExemplo);
                TextView exampleText = (TextView) view.findViewById(R.id.textExemplo);

                ExemploItem curItem = (ExemploItem) examples.get(5);

                String imageId = "cat_" + curItem.getCategory().toLowerCase() + "_exemplo_" + curItem.getIndex();
                int resID = AppUtils.getMipmapId(context, imageId);

                image.setImageResource(resID);
                exampleText.setText(curItem.getText());

                builder.setCancelable(false).setPositiveButton("OK, ENTENDI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                dialog = builder.create();
                dialog.show();
            }
        });

        // Toggles the examples text card and its arrow together, mirroring the summary card
        // toggle. Only the text card collapses; the thumbnail grid in examplesRow is left as it
        // is.
        examplesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (examplesTextCard.getVisibility() == View.VISIBLE)
                {
                    examplesTextCard.setVisibility(View.GONE);
                    examplesArrow.setVisibility(View.GONE);
                }
                else {
                    examplesTextCard.setVisibility(View.VISIBLE);
                    examplesArrow.setVisibility(View.VISIBLE);
                }
            }
        });

        // Runs after every view is bound, so all the fields applyTheme recolors are non-null.
        applyTheme();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
        return true;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

}
