/*
 * Handles a tap on the "yes" option of a contact message row. If the stored rating is not already
 * "S" and the device is connected, it highlights "yes" and clears "no". After 100 ms it posts a
 * YesFeedbackRunnable to the main looper, which calls ContactAdapter.sendFeedback with "S". When
 * offline it only shows a short toast.
 */
package app.adapters;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.model.ContactMessage;
import app.util.NetworkChecker;

import gf.qapmultas.R;

import io.sentry.Sentry;

class YesFeedbackListener implements View.OnClickListener {
    final ContactAdapter adapter;
    final ContactMessage message;
    final RelativeLayout yesLayout;
    final RelativeLayout noLayout;
    final CardView noCard;
    final CardView yesCard;

    /**
     * Views come in the order yesLayout, noLayout, noCard, yesCard, the same order sendFeedback
     * takes; this is not the order NoFeedbackListener uses.
     */
    YesFeedbackListener(ContactAdapter contactAdapter, ContactMessage contactMessage, RelativeLayout yesLayout, RelativeLayout noLayout, CardView noCard, CardView yesCard) {
        adapter = contactAdapter;
        message = contactMessage;
        this.yesLayout = yesLayout;
        this.noLayout = noLayout;
        this.noCard = noCard;
        this.yesCard = yesCard;
    }

    @Override
    public void onClick(View v) {
        try{

            // A repeat tap on the current choice does nothing, so no duplicate request is sent.
            if(!message.getEvaluation().equals("S")) {

                NetworkChecker checker = new NetworkChecker(adapter.context);

                if(checker.isConnected()) {

                    yesLayout.setBackgroundColor(ContextCompat.getColor(adapter.context, R.color.colorPrimary));
                    noLayout.setBackground(ContextCompat.getDrawable(adapter.context, R.drawable.borderavaliacao));
                    yesLayout.invalidate();
                    noLayout.invalidate();

                    noCard.setBackground(ContextCompat.getDrawable(adapter.context, R.drawable.borderavaliacao));
                    yesCard.setBackgroundColor(ContextCompat.getColor(adapter.context, R.color.colorPrimary));
                    yesCard.invalidate();
                    noCard.invalidate();

                    // Deferring the call hands control back to the main looper, so the highlight
                    // can be drawn before sendFeedback runs on that same thread.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new YesFeedbackRunnable(this), 100);

                } else {

                    adapter.showToast("Por favor, conecte-se à internet!", Toast.LENGTH_SHORT, 100);

                }
            }

        } catch (Exception e){
            // Errors are reported to Sentry, and the tap has no further effect.
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }
}
