/*
 * Callbacks reporting playback start, stop and rate or speed changes, and asking whether a rate is
 * available or supported.
 */
package player;

import app.style.visitor.StyleVisitor;

public interface PlaybackCallback {

    void onPlaybackStart();



    boolean isRateAvailable(StyleVisitor styleVisitor);



    boolean isRateSupported(StyleVisitor styleVisitor);



    void onPlaybackStop();



    void onRateUpdated(String str, float rate);



    void onSpeedChanged(String str, float rate);
}
