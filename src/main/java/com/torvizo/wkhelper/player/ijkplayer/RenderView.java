/*
 * Contract for a video drawing surface: it exposes its View, takes the video size, sample aspect
 * ratio, rotation and aspect mode, and reports surface creation, resizing and destruction to
 * RenderCallbacks through a RenderHolder that binds an IMediaPlayer.
 */
package com.torvizo.wkhelper.player.ijkplayer;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface RenderView {
    View getView();

    boolean isValid();

    void setVideoSize(int w, int h);

    void setVideoSampleAspectRatio(int num, int den);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(RenderCallback callback);

    void removeRenderCallback(RenderCallback callback);

    interface RenderHolder {
        RenderView getRenderView();

        void bindPlayer(IMediaPlayer mp);
    }

    interface RenderCallback {
        void onSurfaceCreated(RenderHolder holder);

        void onSurfaceChanged(RenderHolder holder, int width, int height);

        void onSurfaceDestroyed(RenderHolder holder);
    }
}
