/*
 * Handles a tap on the "no" option of a contact message row. If the stored rating is not already
 * "N" and the device is connected, it highlights "no" and clears "yes". After 100 ms it posts a
 * NoFeedbackRunnable to the main looper, which calls ContactAdapter.sendFeedback with "N". When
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

class NoFeedbackListener implements View.OnClickListener {
    final ContactAdapter adapter;
    final ContactMessage message;
    final RelativeLayout noLayout;
    final RelativeLayout yesLayout;
    final CardView yesCard, noCard;

    /**
     * Views come in the order noLayout, yesLayout, yesCard, noCard, which is not the order
     * YesFeedbackListener uses; callers must follow this list.
     */
    NoFeedbackListener(ContactAdapter adapter, ContactMessage message, RelativeLayout noLayout, RelativeLayout yesLayout, CardView yesCard, CardView noCard) {
        this.adapter = adapter;
        this.message = message;
        this.noLayout = noLayout;
        this.yesLayout = yesLayout;
        this.yesCard = yesCard;
        this.noCard = noCard;
    }

    @Override
    public void onClick(View v) {
        try{

            // A repeat tap on the current choice does nothing, so no duplicate request is sent.
            if(!message.getEvaluation().equals("N")) {

                NetworkChecker checker = new NetworkChecker(adapter.context);

                if(checker.isConnected()) {

                    noLayout.setBackgroundColor(ContextCompat.getColor(adapter.context, R.color.colorPrimary));
                    yesLayout.setBackground(ContextCompat.getDrawable(adapter.context, R.drawable.borderavaliacao));
                    yesLayout.invalidate();
                    noLayout.invalidate();

                    yesCard.setBackground(ContextCompat.getDrawable(adapter.context, R.drawable.borderavaliacao));
                    noCard.setBackgroundColor(ContextCompat.getColor(adapter.context, R.color.colorPrimary));
                    yesCard.invalidate();
                    noCard.invalidate();

                    // Deferring the call hands control back to the main looper, so the new
                    // backgrounds can be drawn before sendFeedback runs on that same thread.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new NoFeedbackRunnable(this), 100);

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
