package com.torvizo.wkhelper.l;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.torvizo.sdk.VideoSessionManager;
import com.torvizo.sdk.video.VideoInfo;
import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.net.AppContext;

public class PlaybackTracker {
    private static PlaybackTracker instance;
    public Context context;
    private boolean stateKnown = false;
    private boolean durationKnown = false;
    private boolean progressKnown = false;
    public Handler handler;
    public boolean enabled = false;
    private boolean receiversRegistered = false;
    private boolean playing;
    private boolean started;
    private VideoInfo videoInfo;

    private PlaybackTracker() {
    }

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                if (intent == null || videoInfo == null) {
                    return;
                }
                switch (intent.getAction()) {
                    case "":
                        if (0 == intent.getIntExtra("", -1)) {
                            if (intent.getIntExtra("type", -1) == 3) {
                                videoInfo.progressSeconds = intent.getIntExtra("result", -1);
                                progressKnown = true;
                            } else if (intent.getIntExtra("type", -1) == 2) {
                                int duration = intent.getIntExtra("result", -1);
                                if (duration > 0) {
                                    videoInfo.durationSeconds = duration;
                                    durationKnown = true;
                                }
                            }
                        }
                        break;
                    case "com.tencent.videotv.play_state_change":
                        switch (intent.getIntExtra("state", -1)) {
                            case 2:
                                videoInfo.status = VideoInfo.VideoPlayStatus.PLAYING;
                                break;
                            case 0:
                            case 1:
                            case 4:
                                videoInfo.status = VideoInfo.VideoPlayStatus.BUFFERING;
                                break;
                            case 3:
                                videoInfo.status = VideoInfo.VideoPlayStatus.PAUSED;
                                break;
                            case 5:
                                videoInfo.status = VideoInfo.VideoPlayStatus.STOPPED;
                                playing = false;
                                PlaybackTracker.this.unregisterReceivers();
                                handler.removeCallbacks(reportTask);
                                handler.removeCallbacks(progressQuery);
                                handler.removeCallbacks(durationQuery);
                                AppContext.getInstance().disconnect();
                                started = false;
                                videoInfo = null;
                                PlaybackTracker.this.stateKnown = false;
                                PlaybackTracker.this.durationKnown = false;
                                PlaybackTracker.this.progressKnown = false;
                                break;
                            default:
                                videoInfo.status = VideoInfo.VideoPlayStatus.UNKNOWN;
                                break;
                        }
                        stateKnown = true;
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver infoReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                if (intent == null || videoInfo == null) {
                    return;
                }
                videoInfo.title = intent.getStringExtra("videoName");
                videoInfo.posterImageUrl = intent.getStringExtra("videoImgUrl");
                try {
                    String videoId = intent.getStringExtra("videoId");
                    String episodeId = intent.getStringExtra("episodeId");
                    videoInfo.privateId = videoId + episodeId;
                    videoInfo.currentEpisode = Integer.valueOf(episodeId) - 1;
                    int episodeCount = intent.getIntExtra("episodeCount", 0);
                    videoInfo.episodeNum = episodeCount;
                    if (episodeCount > 1) {
                        videoInfo.episodeNames = new String[episodeCount];
                        for (int i = 1; i <= episodeCount; i++) {
                            videoInfo.episodeNames[i - 1] = String.valueOf(i);
                        }
                    }
                } catch (Exception e) {
                    videoInfo.currentEpisode = 0;
                    videoInfo.episodeNum = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public BroadcastReceiver playStartReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            switch (intent.getAction()) {
                case "com.tencent.videotv.play_start":
                    playing = true;
                    //开始视频播放
                    if (!started) {
                        started = true;
                        PlaybackTracker.this.context.registerReceiver(stateReceiver, new IntentFilter(""));
                        PlaybackTracker.this.context.registerReceiver(stateReceiver, new IntentFilter("com.tencent.videotv.play_state_change"));
                        PlaybackTracker.this.context.registerReceiver(infoReceiver, new IntentFilter("com.tv.history.add"));
                        receiversRegistered = true;
                        videoInfo = new VideoInfo();
                        videoInfo.privateId = String.valueOf(System.currentTimeMillis());
                        videoInfo.title = PlaybackTracker.this.context.getString(R.string.tencent_video);
                        videoInfo.resolution = VideoInfo.VideoResolution.NOT_SUPPORTED;
                        videoInfo.videoType = 2;
                        videoInfo.status = VideoInfo.VideoPlayStatus.UNKNOWN;
                        handler.removeCallbacks(progressQuery);
                        handler.postDelayed(progressQuery, 2000);
                        handler.removeCallbacks(durationQuery);
                        handler.postDelayed(durationQuery, 2000);
                        handler.removeCallbacks(reportTask);
                        handler.postDelayed(reportTask, 3000);
                    }
                    break;
                case "com.tencent.videotv.play_complete":
                    playing = false;
                    unregisterReceivers();
                    handler.removeCallbacks(reportTask);
                    handler.removeCallbacks(progressQuery);
                    handler.removeCallbacks(durationQuery);
                    AppContext.getInstance().disconnect();
                    started = false;
                    videoInfo = null;
                    PlaybackTracker.this.stateKnown = false;
                    PlaybackTracker.this.durationKnown = false;
                    PlaybackTracker.this.progressKnown = false;
                    break;
                default:
                    break;
            }
        }
    };

    private Runnable progressQuery = new Runnable() {
        private Intent intent;

        @Override
        public final void run() {
            Context context = PlaybackTracker.this.context;
            if (intent == null) {
                intent = new Intent();
                intent.setAction("com.tencent.qqlivetv.play_query_req");
                intent.putExtra("type", 3);
            }
            context.sendBroadcast(intent);
            handler.postDelayed(progressQuery, 2000);
        }
    };
    private Runnable durationQuery = new Runnable() {
        private Intent intent;

        @Override
        public final void run() {
            Context context = PlaybackTracker.this.context;
            if (intent == null) {
                intent = new Intent();
                intent.setAction("com.tencent.qqlivetv.play_query_req");
                intent.putExtra("type", 2);
            }
            context.sendBroadcast(intent);
            handler.postDelayed(durationQuery, 2000);
        }
    };

    private Runnable reportTask = new Runnable() {
        @Override
        public final void run() {
            if (stateKnown && durationKnown && progressKnown
                    && videoInfo != null && videoInfo.status != VideoInfo.VideoPlayStatus.PAUSED) {
                AppContext.getInstance().sendMessage(VideoSessionManager.toHeartBeatMsg(videoInfo));
            }
            handler.postDelayed(reportTask, 3000);
        }
    };

    public static PlaybackTracker getInstance() {
        if (instance == null) {
            synchronized (PlaybackTracker.class) {
                if (instance == null) {
                    instance = new PlaybackTracker();
                }
            }
        }
        return instance;
    }

    public final void unregisterReceivers() {
        if (receiversRegistered) {
            context.unregisterReceiver(stateReceiver);
            context.unregisterReceiver(infoReceiver);
            receiversRegistered = false;
        }
    }

    public final boolean isPlaying() {
        return playing;
    }

    public final boolean control(int command, int extra) {
        return sendControl(command, extra);
    }

    private boolean sendControl(int command, int extra) {
        Intent intent = new Intent("com.tencent.qqlivetv.play_control_req");
        switch (command) {
            case 10502:
                intent.putExtra("type", 3);
                intent.putExtra("time", extra);
                break;
            case 10504:
                intent.putExtra("type", 5);
                intent.putExtra("sub_type", 3);
                intent.putExtra("index", extra + 1);
                break;
            default:
                return false;
        }
        context.sendBroadcast(intent);
        return true;
    }

    public final VideoInfo getVideoInfo() {
        return videoInfo;
    }

}
