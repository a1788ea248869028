/*
 * Plays one YouTube video in an embedded player and resumes from the last played second when the
 * activity is recreated. onCreate gets the video id and start second from saved state, or only the
 * id from the launching intent's extras. If there is no id, or there is no network connection, it
 * returns an ERROR result and finishes. Otherwise it builds the player on the UI thread. A player
 * listener keeps videoTime in step with playback, and onSaveInstanceState stores that value for
 * the next onCreate.
 */
package gf.qapmultas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import app.db.SentryNavigation;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import util.AppUtils;
import app.util.NetworkChecker;
import app.util.UserSession;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;

/**
 * Activity that plays a YouTube video.
 * Loads the video ID and position from saved state, or the video ID from the intent.
 */
public class VideoActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Stays null until onCreate fills it from saved state or intent extras; it is written back
     * into saved state for recreation.
     */
    private String videoId;
    /**
     * Start offset in seconds passed to loadVideo. It is 0 on a fresh launch and is updated during
     * playback.
     */
    private Float videoTime = 0f;
    YouTubePlayerView playerView;

    ProgressBar progressBar;
    Context context;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        playerView = findViewById(R.id.video);
        context = this;
        progressBar = findViewById((R.id.progress));

        // Load video ID and time from saved state, or the video ID from the intent.
        if(savedInstanceState != null) {
            // Saved state takes priority over the intent, so a recreated activity reopens the same
            // video at its saved second. This path also skips the navigation report below.
            videoTime = savedInstanceState.getFloat("videoTime", 0f);
            videoId = savedInstanceState.getString("videoId", "");
        } else {
            Intent callingIntent = getIntent();
            if (callingIntent != null) {
                Bundle bundle = callingIntent.getExtras();

                // The report runs before the bundle null check, so a launch without extras is
                // still reported, with a null bundle.
                SentryNavigation.reportNavigation(
                        context,
                        new UserSession(context).getUser().getUserId(),
                        bundle);

                if (bundle != null) {
                    videoId = bundle.getString("videoId", "");
                }
            }
        }

        // Failure is signalled with RESULT_OK plus an ERROR extra set to true, so callers must
        // read the extra rather than the result code. The return stops player setup.
        if (AppUtils.isNullOrEmpty(videoId)) {
            Intent intent= new Intent();
            intent.putExtra("ERROR", true);
            setResult(RESULT_OK,intent);
            finish();

            return;
        }

        // Setup waits 300 ms on the main looper, then runs the connectivity check on a separate
        // thread. Only the player creation goes back to the UI thread, through runOnUiThread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkChecker networkChecker = new NetworkChecker(context);

                        // Being offline ends the activity with the same ERROR result as a missing
                        // id.
                        if(!networkChecker.isConnected()) {
                            Intent intent2 = new Intent();
                            intent2.putExtra("ERROR", true);
                            setResult(RESULT_OK, intent2);
                            finish();
                        } else {

                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    // The spinner is hidden only once connectivity is confirmed.
                                    progressBar.setVisibility(View.GONE);

                                    AbstractYouTubePlayerListener listener = new AbstractYouTubePlayerListener() {
                                        @Override public void onReady(YouTubePlayer callback) {
                                            // Starts at videoTime, so a restored value of 42.5
                                            // resumes playback at 42.5 s, while a fresh launch
                                            // starts at 0.
                                            callback.loadVideo(videoId, videoTime);
                                        }

                                        @Override public void onStateChange(YouTubePlayer callback, PlayerState playerState) {
                                            super.onStateChange(callback, playerState);
                                        }

                                        @Override
                                        public void onCurrentSecond(YouTubePlayer callback, float time) {
                                            // Keeping this field current is what lets
                                            // onSaveInstanceState capture the position reached.
                                            videoTime = time;

                                            super.onCurrentSecond(callback, time);
                                        }
                                    };

                                    // initialize the youtube player view
                                    IFramePlayerOptions playbackOptions =
                                            new IFramePlayerOptions.Builder()
                                                    .controls(1)
                                                    .rel(0)
                                                    .build();
                                    playerView.initialize(listener, true, playbackOptions);
                                }
                            });
                        }
                    }
                });
                thread.start();
            }
        }, 300);
    }

    // Release the youtube player when the activity is destroyed
    @Override protected void onDestroy() {
        if (playerView != null) playerView.release();
        super.onDestroy();
    }

    // Saving instance state saves the current progress of the video.
    @Override protected void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys must match the ones read in onCreate, or resuming falls back to the defaults.
        savedInstanceState.putString("videoId", videoId);
        savedInstanceState.putFloat("videoTime", videoTime);
        super.onSaveInstanceState(savedInstanceState);
    }
}
