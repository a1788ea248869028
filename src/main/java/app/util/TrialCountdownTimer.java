/*
 * Counts down a remaining period and shows it as days plus HH:MM:SS in two TextViews. After
 * start(), CountDownTimer calls onTick every countDownInterval milliseconds with the time left,
 * and onFinish zeroes the display. When the user has no days remaining, it hides the container. It
 * then asks the NovoMenu context for a blocking dialog leading to payment, worded by whether the
 * notice equals UserSession.planTrial.
 */
package app.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gf.qapmultas.R;
import gf.qapmultas.novoLayout.NovoMenu;

import app.model.Term;

import java.util.Calendar;
import java.util.HashMap;

public class TrialCountdownTimer extends CountDownTimer {

    private TextView daysView;
    private TextView timeView;
    private Context context;
    private Term userInfo;
    private RelativeLayout container;

    /**
     * context must be a NovoMenu, since onFinish casts it.
     */
    public TrialCountdownTimer(Context context, RelativeLayout container, TextView daysView, TextView timeView, Term userInfo, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.daysView = daysView;
        this.timeView = timeView;
        this.context = context;
        this.userInfo = userInfo;
        this.container = container;
    }

    private String formatDays(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        // Whole days by integer division: 90,061,000 ms (1d 1h 1m 1s) gives "1d".
        return time / (86400 * 1000)+"d";

    }

    private String formatHours(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        long mseconds = time;
        // Hours within the current day, zero-padded: 90,061,000 ms gives 1, shown as "01".
        long hoursLeft = (mseconds / (60 * 60 * 1000)) % 24;

        return hoursLeft<10 ? "0"+hoursLeft : ""+hoursLeft;
    }

    private String formatMinutes(long time){
        long mseconds = time;
        long minutesLeft = (mseconds / (60 * 1000)) % 60;

        return minutesLeft<10 ? "0"+minutesLeft : ""+minutesLeft;
    }

    private String formatSeconds(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        // Seconds come from the Calendar SECOND field of the instant time ms after the epoch
        // rather than by division; with a whole-minute zone offset, 90,061,000 gives "01".
        return calendar.get(Calendar.SECOND)<10 ? "0"+calendar.get(Calendar.SECOND) : ""+calendar.get(Calendar.SECOND);
    }


    @Override
    public void onFinish() {

        // onTick is not called with zero remaining, so the final zeros are written here.
        timeView.setText("00:00:00");
        daysView.setText("0d");

        // The dialog is shown only if the Term reports zero or fewer days; otherwise the display
        // just stays at zero.
        if(userInfo.getDaysRemaining() <= 0) {
            container.setVisibility(View.GONE);

            // Both branches block the user with the action "pagamento"; they differ only in
            // message, button text and ref.
            if (userInfo.getNotice().equals(UserSession.planTrial)){
                ((NovoMenu)context).showDialogActivity(
                        context.getString(R.string.msg0dias),
                        true,
                        "usuario_bloqueado",
                        new HashMap() {{
                            put("texto","CONHECER PLANOS");
                            put("acao","pagamento");
                            put("link","");
                            put("ref","zeroDiasTrial");
                        }});
            } else {
                ((NovoMenu)context).showDialogActivity(
                        context.getString(R.string.msg0diasAssinante),
                        true,
                        "usuario_bloqueado",
                        new HashMap() {{
                            put("texto","RENOVAR AGORA");
                            put("acao","pagamento");
                            put("link","");
                            put("ref","zeroDiasAssinante");
                        }});
            }
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        timeView.setText(formatHours(millisUntilFinished)+":"+formatMinutes(millisUntilFinished)+":"+formatSeconds(millisUntilFinished));
        daysView.setText(formatDays(millisUntilFinished));
    }
}
