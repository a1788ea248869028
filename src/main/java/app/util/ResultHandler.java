package app.util;

import androidx.activity.result.c_2;
import androidx.activity.result.d_2;

/**
 * Wraps one launcher registered at construction with a swappable listener.
 */
public class ResultHandler {
    public interface ResultListener {
        void onResult(Object result);
    }

    private final d_2 launcher;
    private ResultListener callback;

    private ResultHandler(c_2 caller, c.a_2 contract, ResultListener callback) {
        this.callback = callback;
        // The launcher is bound once here, so later launches only swap the listener; a result
        // arriving with no listener is dropped silently.
        launcher = caller.o(contract, this::onResult);
    }

    private void onResult(Object result) {
        if(callback != null) {
            callback.onResult(result);
        }
    }

    public static ResultHandler createWithDefaultCallback(c_2 caller) {
        return createWithCallback(caller, new c.c_2());
    }

    public static ResultHandler createWithCallback(c_2 caller, c.a_2 contract) {
        return ResultHandler.create(caller, contract, null);
    }

    public static ResultHandler create(c_2 caller, c.a_2 contract, ResultListener callback) {
        return new ResultHandler(caller, contract, callback);
    }

    public void launch(Object input, ResultListener newCallback) {
        // A null listener keeps the previous one, so repeated launches can share one callback.
        if(newCallback != null) {
            this.callback = newCallback;
        }
        launcher.a(input);
    }
}
