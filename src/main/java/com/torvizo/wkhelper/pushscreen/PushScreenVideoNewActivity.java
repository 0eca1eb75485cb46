package com.torvizo.wkhelper.pushscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.torvizo.sdk.VideoSessionManager;
import com.torvizo.sdk.video.VideoInfo;
import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.WeakHandler;
import com.torvizo.wkhelper.net.AppContext;
import com.torvizo.wkhelper.player.ijkplayer.MediaControllerView;
import com.torvizo.wkhelper.player.ijkplayer.VideoSizeMeasurer;
import com.torvizo.wkhelper.widget.player.PlayerProgressbar;
import com.torvizo.wkhelper.widget.player.PlayerSettingView;

/**
 * The push page for a video ("w" 274 or 276, the URL in "v"): plays it in the platform video view
 * with MediaControllerView as its controls, MENU opens the player settings, and a heartbeat tells
 * the phone the progress every second. 275 and BACK close it.
 */
public class PushScreenVideoNewActivity extends Activity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {

    static final int MSG_HEARTBEAT = 1;

    private AspectVideoView videoView;
    private MediaControllerView controller;
    private PlayerSettingView settingView;
    private View bufferingView;
    private PlayerProgressbar bufferingSpin;
    private TextView speedView;
    private VideoHandler handler;
    private String videoUrl = "";
    private boolean buffering;
    private long lastRxBytes;
    /** The decoder chosen in the settings (1: the system player, the only one here). */
    private int decoder = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_pushscreen_video_new);
        videoView = (AspectVideoView) findViewById(R.id.pushscreen_videoview);
        videoView.pauseView = findViewById(R.id.pause_layout);
        settingView = (PlayerSettingView) findViewById(R.id.player_setting_view);
        bufferingView = findViewById(R.id.buffering);
        bufferingSpin = (PlayerProgressbar) findViewById(R.id.buffering_spin);
        speedView = (TextView) findViewById(R.id.speed);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnInfoListener(this);
        controller = new MediaControllerView(this, null);
        controller.setMediaPlayer(videoView);
        controller.setAnchorView(findViewById(android.R.id.content));
        settingView.setCallback(new PlayerSettingView.PlayerSettingCallback() {
            @Override
            public int getSecondaryValue() {
                return videoView.measurer.aspectMode;
            }

            @Override
            public void setSecondaryValue(int value) {
                videoView.setAspectMode(value);
            }

            @Override
            public int getDecoderValue() {
                return decoder;
            }

            @Override
            public void setDecoderValue(int value) {
                decoder = value;
            }
        });
        handler = new VideoHandler(this);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        switch (intent.getIntExtra("w", 0)) {
            case 274:
            case 276:
                String url = intent.getStringExtra("v");
                // the video already playing is not started again
                if (!TextUtils.isEmpty(url) && !url.equals(videoUrl)) {
                    videoUrl = url;
                    setBuffering(true);
                    videoView.setVideoURI(Uri.parse(url));
                    videoView.start();
                }
                break;
            case 275:
                finish();
                break;
        }
    }

    private void setBuffering(boolean on) {
        buffering = on;
        bufferingView.setVisibility(on ? View.VISIBLE : View.GONE);
        if (on) {
            bufferingSpin.show();
            lastRxBytes = TrafficStats.getTotalRxBytes();
            speedView.setText("0KB/s");
        } else {
            bufferingSpin.hide();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setBuffering(false);
        videoView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
        videoView.start();
        controller.show();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setBuffering(true);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setBuffering(false);
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(getApplicationContext(), R.string.push_screen_error, Toast.LENGTH_SHORT).show();
        finish();
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Toast.makeText(getApplicationContext(), R.string.player_end, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if (code == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (settingView.getShowStatus() == 0) {
                    controller.hide();
                    settingView.setVisibility(View.VISIBLE);
                    settingView.primaryListView.showList();
                    settingView.showStatus = 1;
                } else {
                    closeSettings();
                }
            }
            return true;
        }
        // with the settings closed, the controls take the keys (and show on the first one)
        if (settingView.getShowStatus() == 0 && code != KeyEvent.KEYCODE_BACK
                && code != KeyEvent.KEYCODE_VOLUME_UP && code != KeyEvent.KEYCODE_VOLUME_DOWN
                && code != KeyEvent.KEYCODE_VOLUME_MUTE) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && !controller.isShowing()) {
                controller.show();
            }
            return controller.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    private void closeSettings() {
        if (settingView.getShowStatus() == 2) {
            settingView.dismissSecondary();
        } else {
            settingView.hide();
        }
    }

    @Override
    public void onBackPressed() {
        // BACK that the settings' lists left over closes the settings, not the page
        if (settingView.getShowStatus() != 0) {
            closeSettings();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.sendEmptyMessage(MSG_HEARTBEAT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeMessages(MSG_HEARTBEAT);
        controller.hide();
        if (isFinishing()) {
            videoView.stopPlayback();
            sendHeartBeat(VideoInfo.VideoPlayStatus.STOPPED);
        }
    }

    /** Tells the phone the title, length, position, state and volume of the video. */
    void sendHeartBeat(VideoInfo.VideoPlayStatus status) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        VideoInfo info = new VideoInfo();
        info.title = "";
        info.durationSeconds = Math.max(0, videoView.getDuration()) / 1000;
        info.progressSeconds = Math.max(0, videoView.getCurrentPosition()) / 1000;
        info.resolution = VideoInfo.VideoResolution.NOT_SUPPORTED;
        info.status = status;
        info.volumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        info.volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        info.videoType = VideoInfo.VIDEO_TYPE_PUSH;
        AppContext.getInstance().sendMessage(VideoSessionManager.toHeartBeatMsg(info));
    }

    static final class VideoHandler extends WeakHandler<PushScreenVideoNewActivity> {
        VideoHandler(PushScreenVideoNewActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PushScreenVideoNewActivity activity = reference.get();
            if (activity == null || msg.what != MSG_HEARTBEAT) {
                return;
            }
            if (activity.buffering) {
                // the download speed of the last second while the video loads
                long rx = TrafficStats.getTotalRxBytes();
                activity.speedView.setText(Math.max(0, rx - activity.lastRxBytes) / 1024 + "KB/s");
                activity.lastRxBytes = rx;
            }
            activity.sendHeartBeat(activity.buffering ? VideoInfo.VideoPlayStatus.BUFFERING
                    : activity.videoView.isPlaying() ? VideoInfo.VideoPlayStatus.PLAYING
                    : VideoInfo.VideoPlayStatus.PAUSED);
            sendEmptyMessageDelayed(MSG_HEARTBEAT, 1000);
        }
    }

    /**
     * The platform video view sized by VideoSizeMeasurer (the settings' aspect choice), which shows
     * the pause sign while paused.
     */
    public static class AspectVideoView extends VideoView {
        final VideoSizeMeasurer measurer = new VideoSizeMeasurer(this);
        View pauseView;

        public AspectVideoView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        void setVideoSize(int width, int height) {
            measurer.setVideoSize(width, height);
            requestLayout();
        }

        void setAspectMode(int mode) {
            measurer.aspectMode = mode;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measurer.doMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(measurer.measuredWidth, measurer.measuredHeight);
        }

        @Override
        public void start() {
            super.start();
            if (pauseView != null) {
                pauseView.setVisibility(GONE);
            }
        }

        @Override
        public void pause() {
            super.pause();
            if (pauseView != null) {
                pauseView.setVisibility(VISIBLE);
            }
        }
    }
}
