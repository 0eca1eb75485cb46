package com.torvizo.wkhelper.player.ijkplayer;

import android.view.View;
import android.widget.MediaController;

/**
 * The controls a player page drives: anchored over the video view, shown for a while or until
 * hidden, and bound to the player they steer.
 */
public interface MediaControllerInterface {
    void setAnchorView(View view);

    void show();

    void show(int timeout);

    boolean isShowing();

    void hide();

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);
}
