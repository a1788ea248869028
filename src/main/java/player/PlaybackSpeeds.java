package player;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackRate;

import kotlin.NoWhenBranchMatchedException;

public abstract class PlaybackSpeeds {
    // Maps a playback rate to its speed multiplier
    public static final float toFloat(PlaybackRate rate) {
        switch (rate) {
            // UNKNOWN plays at normal speed, like RATE_1; any constant not listed here throws
            // NoWhenBranchMatchedException.
            case UNKNOWN:
                return 1.0f;
            case RATE_0_25:
                return 0.25f;
            case RATE_0_5:
                return 0.5f;
            case RATE_1_5:
                return 1.5f;
            case RATE_2:
                return 2.0f;
            case RATE_1:
                return 1.0f;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
