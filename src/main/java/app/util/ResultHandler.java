/*
 * Wraps an AndroidX ActivityResultLauncher so that the code handling a result can be chosen at
 * launch time rather than at registration. The constructor registers the contract with the caller
 * and routes every result through onResult to whichever listener is current.
 */
package app.util;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

public class ResultHandler {
    public interface ResultListener {
        void onResult(ActivityResult result);
    }

    private final ActivityResultLauncher launcher;
    private ResultListener callback;

    private ResultHandler(ActivityResultCaller caller, ActivityResultContract contract, ResultListener callback) {
        this.callback = callback;
        // registerForActivityResult must run while the caller is being set up, before it is
        // started. The factory methods therefore belong in initialization code, not at launch
        // time.
        launcher = caller.registerForActivityResult(contract, this::onResult);
    }

    private void onResult(Object result) {
        if(callback != null) {
            // The cast assumes the contract produces an ActivityResult, as StartActivityForResult
            // does. Another contract combined with a set listener fails here with
            // ClassCastException.
            callback.onResult((ActivityResult) result);
        }
    }

    public static ResultHandler createWithDefaultCallback(ActivityResultCaller caller) {
        return createWithCallback(caller, new ActivityResultContracts.StartActivityForResult());
    }

    public static ResultHandler createWithCallback(ActivityResultCaller caller, ActivityResultContract contract) {
        // Despite its name, no listener is attached here. One must be passed to launch, or the
        // null check in onResult drops results.
        return ResultHandler.create(caller, contract, null);
    }

    public static ResultHandler create(ActivityResultCaller caller, ActivityResultContract contract, ResultListener callback) {
        return new ResultHandler(caller, contract, callback);
    }

    public void launch(Object input, ResultListener newCallback) {
        // A null listener keeps the previous one, so the handler can be launched repeatedly with
        // the same callback.
        if(newCallback != null) {
            this.callback = newCallback;
        }
        launcher.launch(input);
    }
}
