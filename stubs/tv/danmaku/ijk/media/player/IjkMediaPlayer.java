package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's native player (tv.danmaku.ijk.media.player). Its native libraries are
 * not available, so it reports them as not loaded and not initialized, and the player code takes
 * its non-ijk (system player) paths.
 */
public final class IjkMediaPlayer implements IMediaPlayer {
    public static boolean mIsLibLoaded = false;
    public static boolean mIsNativeInitialized = false;

    private IjkMediaPlayer() {
    }
}
