/*
 * Account hub screen with three cards that open ComunicacaoActivity, AssinaturaActivity and
 * MeusDadosActivity, each with the left-slide animation. onCreate wires the toolbar title, then
 * the three card listeners. The subscription card is hidden when the session user's getNotice()
 * equals UserSession.planFree. Any options-menu selection finishes the screen with RESULT_OK and
 * the right-slide animation.
 */
package gf.qapmultas.novoLayout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import util.AppUtils;
import app.util.UserSession;

import gf.qapmultas.MeusDadosActivity;
import gf.qapmultas.R;

public class MinhaContaActivity extends AppCompatActivity
{
    Toolbar toolbar;
    TextView qapLabel;

    ImageView img1;

    Context context;

    CardView communicationCard;
    CardView subscriptionCard;
    CardView personalDataCard;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minha_conta);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;

        qapLabel = (TextView)findViewById(R.id.lblQap);
        qapLabel.setText(AppUtils.getAppTitle(context));

        communicationCard = (CardView) findViewById(R.id.txtComunicacao);
        subscriptionCard = (CardView) findViewById(R.id.txtAssinatura);
        personalDataCard = (CardView) findViewById(R.id.txtMeusDados);
        img1 = (ImageView) findViewById(R.id.img1);

        communicationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The intent is built from the base context; the transition is applied right after
                // startActivity.
                Intent intent2 = new Intent(getBaseContext(), ComunicacaoActivity.class);
                startActivity(intent2);
                overridePendingTransition( R.anim.enter_from_left, R.anim.exit_out_left );
            }
        });

        // Free plan users have no subscription to manage
        if(new UserSession(context).getUser().getNotice().equals(UserSession.planFree)) {
            subscriptionCard.setVisibility(View.GONE);
        }

        // The listener is attached even when the card is hidden; a card with visibility GONE
        // cannot be clicked, so free users never reach AssinaturaActivity from here.
        subscriptionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent2 = new Intent(getBaseContext(), AssinaturaActivity.class);
                startActivity(intent2);
                overridePendingTransition( R.anim.enter_from_left, R.anim.exit_out_left );
            }
        });

        personalDataCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent2 = new Intent(getBaseContext(), MeusDadosActivity.class);
                startActivity(intent2);
                overridePendingTransition( R.anim.enter_from_left, R.anim.exit_out_left );
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including up, closes with RESULT_OK.
        setResult(RESULT_OK, new Intent());
        this.finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
        return true;
    }
}
