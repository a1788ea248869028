/*
 * A click handler for the fragment's voice icon: when the search field holds text it works as a
 * clear button, and otherwise it starts speech recognition through the fragment's shared
 * activityLauncher. A successful result puts the first recognized phrase in the field and opens
 * results with the fragment's current ids. If no activity can handle recognition, it opens the
 * store listing for the package named in the URI, trying the market scheme first and then the web
 * URL.
 */
package app.welvinia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.View;

import io.sentry.Sentry;

import java.util.ArrayList;

class VoiceClickListener implements View.OnClickListener {

    final WelviniaSearchFragment fragment;

    VoiceClickListener(WelviniaSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        // Text in the field means the fragment's text watcher has shown the cancel drawable, so a
        // click clears the field; the watcher then switches the icon back to the voice drawable.
        if (fragment.searchText.getText().length() > 0) {
            fragment.searchText.setText("");
        } else {
            try {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Fale Pausadamente...");

                fragment.activityLauncher.launch(intent, result -> {
                    // Only RESULT_OK is handled, so a cancelled recognition leaves the field as it
                    // was.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent returnIntent = result.getData();
                        ArrayList<String> results = returnIntent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        String spokenText = results.get(0);
                        fragment.searchText.setText(spokenText);
                        fragment.openResults(fragment.ids);
                    }
                });

            } catch (ActivityNotFoundException e) {
                try {
                    fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "com.google.android.googlequicksearchbox")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.googlequicksearchbox")));
                }
            } catch (Exception ex) {
                // Any other failure is reported and dropped, so the click has no visible effect.
                Sentry.captureException(ex);
                ex.printStackTrace();
            }
        }
    }
}
