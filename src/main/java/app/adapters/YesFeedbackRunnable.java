/*
 * Runs after a "yes" tap and calls sendFeedback with "S". The listener's views are already in the
 * adapter's parameter order, and the request is made only after the highlight was applied.
 */
package app.adapters;

class YesFeedbackRunnable implements Runnable {
    final YesFeedbackListener yesFeedbackListener;

    YesFeedbackRunnable(YesFeedbackListener yesFeedbackListener) {
        this.yesFeedbackListener = yesFeedbackListener;
    }

    @Override
    public void run() {
        yesFeedbackListener.adapter.sendFeedback(yesFeedbackListener.message, "S", yesFeedbackListener.yesLayout, yesFeedbackListener.noLayout, yesFeedbackListener.noCard, yesFeedbackListener.yesCard);
    }
}
