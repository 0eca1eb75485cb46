/*
 * Holds one process-wide session for reporting video playback state: the Messenger to the
 * receiving side, the latest VideoInfo and a ready flag. These are public fields that no method
 * here assigns, so callers set them before sending. sendCommand packs two ints into a Message and
 * hands it to sendMessage, which reports a missing Messenger or a RemoteException as false instead
 * of throwing. The two static converters turn a VideoInfo into either a heartbeat object or a JSON
 * string for the other side.
 */
package com.torvizo.sdk;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.torvizo.sdk.video.VideoInfo;
import com.torvizo.wkhelper.common.VideoHeartBeatMsg;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维护视频状态，发送消息给互动端
 */
public class VideoSessionManager {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile VideoSessionManager instance;
    public Messenger messenger;
    public String token;
    public boolean ready;
    public int state;
    /**
     * 当前视频的状态，包括标题、当前时长、当前进度等
     */
    public VideoInfo videoInfo;

    private VideoSessionManager() {
    }

    /**
     * Checks once without the lock for the common case, then again inside it, so two racing first
     * callers still create only one instance.
     */
    public static VideoSessionManager getInstance() {
        if (instance == null) {
            synchronized (VideoSessionManager.class) {
                if (instance == null) {
                    instance = new VideoSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false both when no Messenger has been set and when delivery throws RemoteException,
     * so callers cannot tell the two cases apart.
     */
    public final boolean sendMessage(Message msg) {
        if (messenger == null) {
            return false;
        }
        try {
            messenger.send(msg);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    public final boolean sendCommand(int command, int args) {
        // The command goes in arg1 and args in arg2 of a pooled Message that has no target
        // handler.
        Message msg = Message.obtain(null, 2117, command, args);
        return sendMessage(msg);
    }

    public final VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public final boolean isReady() {
        return ready;
    }

    /**
     * Null or empty title and privateId become empty strings. resolution and status are
     * dereferenced, so both must be non-null. The heartbeat carries only part of the state: no
     * poster, share texts, episode names or maximum volume.
     */
    public static VideoHeartBeatMsg toHeartBeatMsg(VideoInfo videoInfo) {
        VideoHeartBeatMsg videoHeartBeatMsg = new VideoHeartBeatMsg();
        if (TextUtils.isEmpty(videoInfo.title)) {
            videoHeartBeatMsg.title = "";
        } else {
            videoHeartBeatMsg.title = videoInfo.title;
        }

        if (TextUtils.isEmpty(videoInfo.privateId)) {
            videoHeartBeatMsg.privateId = "";
        } else {
            videoHeartBeatMsg.privateId = videoInfo.privateId;
        }

        videoHeartBeatMsg.durationSeconds = videoInfo.durationSeconds;
        videoHeartBeatMsg.progressSeconds = videoInfo.progressSeconds;
        videoHeartBeatMsg.resolution = videoInfo.resolution.code;
        videoHeartBeatMsg.status = videoInfo.status.code;
        videoHeartBeatMsg.volume = videoInfo.volume;
        videoHeartBeatMsg.currentEpisode = videoInfo.currentEpisode;
        videoHeartBeatMsg.videoType = videoInfo.videoType;
        videoHeartBeatMsg.currentVersion = videoInfo.currentVersion;
        videoHeartBeatMsg.router = videoInfo.sdkrouter;
        videoHeartBeatMsg.openDanMu = videoInfo.openDanMu;

        return videoHeartBeatMsg;
    }

    /**
     * Unlike the heartbeat, null strings are not replaced: org.json's put with a null value leaves
     * the key out. episodeNames is added only when it has at least one entry, and sdkrouter is
     * written under the key router. A JSONException is swallowed, so the string holds whatever
     * keys were put before it.
     */
    public static String toJson(VideoInfo videoInfo) {
        JSONObject object = new JSONObject();
        try {
            object.put("title", videoInfo.title);
            object.put("posterImageUrl", videoInfo.posterImageUrl);
            object.put("durationSeconds", videoInfo.durationSeconds);
            object.put("progressSeconds", videoInfo.progressSeconds);
            object.put("resolution", videoInfo.resolution.code);
            object.put("supportResolutionFlag", videoInfo.supportResolutionFlag);
            object.put("privateId", videoInfo.privateId);
            object.put("status", videoInfo.status.code);
            object.put("episodeNum", videoInfo.episodeNum);
            if (videoInfo.episodeNames != null && videoInfo.episodeNames.length > 0) {
                JSONArray array = new JSONArray();
                for (String name : videoInfo.episodeNames) {
                    array.put(name);
                }
                object.put("episodeNames", array);
            }
            object.put("currentEpisode", videoInfo.currentEpisode);
            object.put("volumeMax", videoInfo.volumeMax);
            object.put("volume", videoInfo.volume);
            object.put("shareTxt", videoInfo.shareTxt);
            object.put("shareUrl", videoInfo.shareUrl);
            object.put("videoType", videoInfo.videoType);
            object.put("currentVersion", videoInfo.currentVersion);
            object.put("router", videoInfo.sdkrouter);
            object.put("openDanMu", videoInfo.openDanMu);
        } catch (JSONException ignore) {

        }
        return object.toString();
    }

    public ConcurrentHashMap<String, Integer> counters = new ConcurrentHashMap<>();

}
