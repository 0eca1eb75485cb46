package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's player interface (tv.danmaku.ijk.media.player, a native player that is
 * not available here). The player code only names the type.
 */
public interface IMediaPlayer {
}
