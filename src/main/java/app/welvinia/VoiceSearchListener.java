/*
 * Handles taps on a WelviniaArtigoFragment's voice icon. It keeps no state of its own and reads
 * and writes that fragment's package-visible fields (searchText, fpaId, filtrosAtivos, ids,
 * launcher). Recognised speech is written into the search field and passed to the fragment's
 * openResults, which rebuilds the results screen.
 */
package app.welvinia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import gf.qapmultas.R;

import io.sentry.Sentry;

/**
 * The voice icon acts as a clear button while the field has text. It replaces the screen with
 * WelviniaSearchFragment, carrying fpa id, filters and ids but not the query. An empty field
 * starts speech recognition instead.
 */
class VoiceSearchListener implements View.OnClickListener {
    final WelviniaArtigoFragment fragment;

    VoiceSearchListener(WelviniaArtigoFragment fragment) {
        this.fragment = fragment;
    }

    private void onSpeechResult(final ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            // EXTRA_RESULTS holds the recognizer's candidate transcriptions, and only the first is
            // used.
            String spokenText = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
            fragment.searchText.setText(spokenText);
            fragment.openResults(fragment.searchText.getText().toString());
        }
    }

    @Override
    public void onClick(View v) {
        if (fragment.searchText.getText().length() > 0) {
            Fragment fragment2 = new WelviniaSearchFragment();
            Bundle b = new Bundle();
            FragmentTransaction c = fragment.getParentFragmentManager().beginTransaction();
            c.replace(R.id.contentWelvinia, fragment2);
            // setArguments runs after commit, and commit only schedules the transaction, so the
            // bundle is attached before the new fragment builds its views.
            c.commit();
            b.putInt("fpa_id", fragment.fpaId);
            b.putString("filtrosAtivos", fragment.filtrosAtivos);
            b.putString("ids", fragment.ids);
            fragment2.setArguments(b);
        } else {
            try {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Fale Pausadamente...");
                // The result returns through the fragment's launcher to onSpeechResult; any code
                // other than RESULT_OK leaves the field unchanged.
                fragment.launcher.launch(intent, result -> onSpeechResult(result));
            } catch (ActivityNotFoundException e1) {
                try {
                    fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.googlequicksearchbox")));
                } catch (ActivityNotFoundException e2) {
                    fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.googlequicksearchbox")));
                }
            } catch (Exception e) {
                Sentry.captureException(e);
                e.printStackTrace();
            }
        }
    }
}
