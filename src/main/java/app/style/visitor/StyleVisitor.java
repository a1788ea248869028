package app.style.visitor;

import player.ColorValue;
import player.EndMarker;
import player.OnPastaClickListener;
import player.PlaybackCallback;
import player.StartMarker;

/**
 * Each operation takes the playback callback as its first argument. setStroke takes a click
 * listener, not a color or width.
 */
public interface StyleVisitor {

    void reset(PlaybackCallback callback);

    void setStroke(PlaybackCallback callback, OnPastaClickListener listener);

    void setStrokeWidth(PlaybackCallback callback, float mStrokeWidth);

    void setFillColor(PlaybackCallback callback, ColorValue color);

    void clearStyle(PlaybackCallback callback);

    void setLabel(PlaybackCallback callback,String label);

    void setStartMarker(PlaybackCallback callback, StartMarker start);

    void setEndMarker(PlaybackCallback callback, EndMarker end);

    void setOpacity(PlaybackCallback callback, float opacity);

    void setRotation(PlaybackCallback callback, float rotation);
}
