/*
 * Declares ten operations that an implementation must provide, each taking a PlaybackCallback as
 * its first argument. Eight also carry one value: a float, a String, or a PlayerConstants value
 * from the YouTube player library (state, quality, rate or error). reset and clearStyle take only
 * the callback.
 */
package app.style.visitor;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackQuality;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackRate;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;

import player.PlaybackCallback;

public interface StyleVisitor {

    void reset(PlaybackCallback callback);

    void setStroke(PlaybackCallback callback, PlayerState listener);

    void setStrokeWidth(PlaybackCallback callback, float mStrokeWidth);

    /**
     * The value passed here is a PlaybackQuality constant, not a color.
     */
    void setFillColor(PlaybackCallback callback, PlaybackQuality color);

    void clearStyle(PlaybackCallback callback);

    void setLabel(PlaybackCallback callback,String label);

    void setStartMarker(PlaybackCallback callback, PlaybackRate start);

    void setEndMarker(PlaybackCallback callback, PlayerError end);

    void setOpacity(PlaybackCallback callback, float opacity);

    void setRotation(PlaybackCallback callback, float rotation);
}
