/*
 * Carries one snapshot of playback state and moves it between processes as a Parcelable.
 * writeToParcel and the private Parcel constructor must handle the fields in exactly the same
 * order, because Parcel values are read by position. The two trailing values, the version and the
 * danmu switch, are read under a version check and inside a catch. The nested enums map their int
 * codes back through fromCode, and each falls back to a fixed default for unknown codes.
 */
package com.torvizo.sdk.video;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 封装视频播放的状态
 */
public class VideoInfo implements Parcelable {

    //视频类型：直播
    public static final int VIDEO_TYPE_ZHIBO = 1;
    //视频类型：点播
    public static final int VIDEO_TYPE_DIANBO = 2;
    //视频类型：推送
    public static final int VIDEO_TYPE_PUSH = 3;
    //视频类型：音乐
    public static final int VIDEO_TYPE_MUSIC = 4;
    
    // SDK版本升级新增功能：弹幕
    public static final int SDK_VERSION_DANMU = 229;

    /**
     * 视频标题
     */
    public String title;

    /**
     * 视频的图片URL
     */
    public String posterImageUrl;

    /**
     * 视频长度，单位秒
     */
    public int durationSeconds;

    /**
     * 当前视频播放到的位置
     */
    public int progressSeconds;

    /**
     * Written into every parcel. The reader reads openDanMu back only when this value is 229
     * (SDK_VERSION_DANMU) or above.
     */
    public  int currentVersion = 229;



    /**
     * 分辨率
     */
    public VideoResolution resolution;

    /**
     * 设备支持的分辨率
     */
    public int supportResolutionFlag;

    /**
     * 私有属性字段
     */
    public String privateId;

    /**
     * 视频播放状态
     */
    public VideoPlayStatus status;

    /**
     * 剧集总数
     */
    public int episodeNum;

    /**
     * 剧集内容,视频提供者的剧集信息
     */
    public String[] episodeNames;

    /**
     * 第几集
     */
    public int currentEpisode;

    /**
     * 最大音量值
     */
    public int volumeMax;

    /**
     * 当前音量值
     */
    public int volume;

    /**
     * 需要分享出去的内容
     */
    public String shareUrl;

    /**
     * 需要分享出去的文本内容
     */
    public String shareTxt;

    /**
     * Sent as router in both the heartbeat and the JSON form, but not written to the parcel.
     */
    public String sdkrouter;

    /**
     * 视频类型，见VIDEO_TYPE_*
     */
    public int videoType;

    /**
     * 弹幕开启与关闭
     */
    public int openDanMu;

    public VideoInfo() {}

    /**
     * Leaves shareUrl, shareTxt, sdkrouter and openDanMu unset and currentVersion at its
     * initialised value; setShareInfo fills the share pair.
     */
    public VideoInfo(String title, String posterImageUrl, int durationSeconds, int progressSeconds, VideoResolution resolution, int supportResolutionFlag, String privateId, VideoPlayStatus status, int volumeMax, int volume, int episodeNum, int currentEpisode, String[] episodeNames, int videoType) {
        this.title = title;
        this.posterImageUrl = posterImageUrl;
        this.durationSeconds = durationSeconds;
        this.progressSeconds = progressSeconds;
        this.resolution = resolution;
        this.supportResolutionFlag = supportResolutionFlag;
        this.privateId = privateId;
        this.status = status;
        this.volumeMax = volumeMax;
        this.volume = volume;
        this.episodeNum = episodeNum;
        this.currentEpisode = currentEpisode;
        this.episodeNames = episodeNames;
        this.videoType = videoType;
    }

    /**
     * Takes the text first and the URL second, the reverse of the order in which the parcel writes
     * them.
     */
    public void setShareInfo(String shareTxt, String shareUrl) {
        this.shareUrl = shareUrl;
        this.shareTxt = shareTxt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.posterImageUrl);
        dest.writeInt(this.durationSeconds);
        dest.writeInt(this.progressSeconds);
        // resolution and status are written by their codes, so both must be non-null here.
        dest.writeInt(this.resolution.code);
        dest.writeInt(this.supportResolutionFlag);
        dest.writeString(this.privateId);
        dest.writeInt(this.status.code);
        dest.writeInt(this.episodeNum);
        // Null and empty arrays both become the marker -1 with no array data, so the reader sees
        // null for either. Otherwise the length goes ahead of the array itself.
        if (episodeNames == null || episodeNames.length == 0) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(episodeNames.length);
            dest.writeStringArray(episodeNames);
        }
        dest.writeInt(this.currentEpisode);
        dest.writeInt(this.volumeMax);
        dest.writeInt(this.volume);
        dest.writeString(this.shareUrl);
        dest.writeString(this.shareTxt);
        dest.writeInt(this.videoType);
        // Written last, matching the reader, which reads these two inside its own try block.
        dest.writeInt(this.currentVersion);
        dest.writeInt(this.openDanMu);

    }

    private VideoInfo(Parcel in) {
        this.title = in.readString();
        this.posterImageUrl = in.readString();
        this.durationSeconds = in.readInt();
        this.progressSeconds = in.readInt();
        // Unknown codes fall back through fromCode instead of failing: resolution becomes HIGH and
        // status becomes UNKNOWN.
        this.resolution = VideoResolution.fromCode(in.readInt());
        this.supportResolutionFlag = in.readInt();
        this.privateId = in.readString();
        this.status = VideoPlayStatus.fromCode(in.readInt());
        this.episodeNum = in.readInt();
        // Only a positive count allocates the array, so the -1 marker leaves episodeNames null.
        // readStringArray then fills an array already sized to that count.
        int episodeNamesCount = in.readInt();
        if (episodeNamesCount > 0) {
            this.episodeNames = new String[episodeNamesCount];
            in.readStringArray(this.episodeNames);
        }
        this.currentEpisode = in.readInt();
        this.volumeMax = in.readInt();
        this.volume = in.readInt();
        this.shareUrl = in.readString();
        this.shareTxt = in.readString();
        this.videoType = in.readInt();
        // If the version read throws, the exception is dropped and currentVersion keeps its
        // initialised 229. In any failure here openDanMu stays 0, and a version read as 228 skips
        // the openDanMu read entirely.
        try {
            this.currentVersion = in.readInt();
            // Only versions from SDK_VERSION_DANMU on carry openDanMu.
            if(this.currentVersion >= SDK_VERSION_DANMU) {
                this.openDanMu = in.readInt();
            }
        } catch (Exception e) {

        }
    }

    public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    /**
     * 当前播放视频的一些状态
     */
    public static enum VideoPlayStatus {
        UNKNOWN(0x3003),
        PAUSED(0x3004),
        BUFFERING(0x3005),
        PLAYING(0x3006),
        STOPPED(0x3007),;

        public final int code;

        private VideoPlayStatus(int code) {
            this.code = code;
        }

        /**
         * Scans the five constants in turn; any code without a match, such as 0, returns UNKNOWN.
         */
        public static VideoPlayStatus fromCode(int code) {
            for (VideoPlayStatus vps : values()) {
                if (code == vps.code) {
                    return vps;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * 视频支持分辨率定义
     */
    public static enum VideoResolution {
        NOT_SUPPORTED(0x0),
        LOW(0x1),
        MEDIUM(0x2),
        HIGH(0x4),
        EXTRA_HIGH(0x8),
        BLUE_RAY(0x10);

        public final int code;

        private VideoResolution(int code) {
            this.code = code;
        }

        /**
         * The codes are distinct single bits, so a combined value such as 0x3 matches no constant.
         * Like any unmatched code, it returns HIGH rather than NOT_SUPPORTED.
         */
        public static VideoResolution fromCode(int code) {
            for (VideoResolution vr : values()) {
                if (code == vr.code) {
                    return vr;
                }
            }
            return HIGH;
        }
    }

}
