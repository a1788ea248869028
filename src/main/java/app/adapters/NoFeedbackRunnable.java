/*
 * Runs after a "no" tap and calls sendFeedback with "N", passing the listener's views in the
 * adapter's parameter order.
 */
package app.adapters;

class NoFeedbackRunnable implements Runnable {
    final NoFeedbackListener listener;

    NoFeedbackRunnable(NoFeedbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.adapter.sendFeedback(listener.message, "N", listener.yesLayout, listener.noLayout, listener.noCard, listener.yesCard);
    }
}
