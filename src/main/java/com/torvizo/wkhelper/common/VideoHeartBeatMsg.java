/*
 * Packs seven int fields, three strings and two flag ints into a big-endian binary packet and also
 * carries a subset through Android Parcels. toByteArray writes a magic int, the seven ints,
 * length-prefixed title and privateId, currentVersion, openDanMu and a length-prefixed router;
 * fromByteArray reads the same order back. It returns null on a wrong magic or a malformed head.
 * The Parcel path carries only the seven ints, title and privateId, so currentVersion, openDanMu
 * and router come back at their defaults.
 */
package com.torvizo.wkhelper.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.nio.ByteBuffer;

/**
 * 与 WK SDK 交流的协议数据包
 */

public class VideoHeartBeatMsg implements Parcelable {
    /**
     * On decode a length-prefixed string is kept only when its length is 1 to 1023 bytes.
     */
    static final int MAX_PAYLOAD_LENGTH = 1024;
    /**
     * First int of every packet; fromByteArray rejects any other value.
     */
    static final int MAGIC = 0xB813;

    public static final int SDK_VERSION_DANMU = 229;
    public static final int SDK_VERSION_DANMU1 = 230;
    public int durationSeconds, progressSeconds, resolution, status, volume, currentEpisode, videoType;

    /**
     * Written as-is by toByteArray; fromByteArray compares the incoming version with
     * SDK_VERSION_DANMU but does not store it, so decoded messages keep 229.
     */
    public int currentVersion = SDK_VERSION_DANMU;
    /**
     * Defaults to 0, which equals DANMU_OPEN, so a packet with a version below 229 or no tail
     * decodes as open.
     */
    public int openDanMu;
    public static final int DANMU_OPEN = 0;
    public static final int DANMU_CLOSED = 1;

    public boolean isDanmuOpen() {
        return openDanMu == DANMU_OPEN;
    }

    public String title, privateId;
    public String router;

    public VideoHeartBeatMsg() {
    }

    /**
     * True only for a non-empty router that starts with the fixed danmu details prefix.
     */
    public boolean isDanmuRouterLegal() {
        return !TextUtils.isEmpty(router) && router.startsWith("torvizo://danmuvideodetails");
    }

    /**
     * Sizes the buffer from the string byte counts plus 52 fixed bytes. Example: title "ab",
     * privateId "xyz" and no router give 2 + 3 + 52 = 57 bytes.
     */
    public byte[] toByteArray() {
        int length = 0;
        if (!TextUtils.isEmpty(title))
            length += title.getBytes().length;
        if (!TextUtils.isEmpty(privateId))
            length += privateId.getBytes().length;
        if (!TextUtils.isEmpty(router))
            length += router.getBytes().length;
        // 固定的 int 字段
        length += 6 * 4;
        // The 52 bytes cover thirteen ints: magic, seven fields, two string lengths,
        // currentVersion, openDanMu and the router length; with no router that last int is never
        // written and stays zero, which the reader takes as length 0.
        length += 4 * 7;
        ByteBuffer buffer = ByteBuffer.allocate(length);
        buffer.putInt(MAGIC);
        buffer.putInt(durationSeconds);
        buffer.putInt(progressSeconds);
        buffer.putInt(resolution);
        buffer.putInt(status);
        buffer.putInt(volume);
        buffer.putInt(currentEpisode);
        buffer.putInt(videoType);
        if (!TextUtils.isEmpty(title)) {
            byte[] bytes = title.getBytes();
            int titleLength = bytes.length;
            buffer.putInt(titleLength);
            buffer.put(bytes, 0, titleLength);
        } else {
            // A null or empty title goes out as length 0 with no bytes.
            buffer.putInt(0);
        }
        if (!TextUtils.isEmpty(privateId)) {
            byte[] bytes = privateId.getBytes();
            int privateIdLength = bytes.length;
            buffer.putInt(privateIdLength);
            buffer.put(bytes, 0, privateIdLength);
        } else {
            buffer.putInt(0);
        }
        buffer.putInt(currentVersion);
        buffer.putInt(openDanMu);
        if (!TextUtils.isEmpty(router)) {
            byte[] bytes = router.getBytes();
            int routerLength = bytes.length;
            buffer.putInt(routerLength);
            buffer.put(bytes, 0, routerLength);
        }
        return buffer.array();
    }

    /**
     * Everything up to privateId is required: a short buffer or a skip past the end throws and
     * returns null. The tail is optional, so a packet that ends after privateId still yields a
     * message.
     */
    public static VideoHeartBeatMsg fromByteArray(byte[] bytes) {
        VideoHeartBeatMsg msg;
        ByteBuffer buffer;
        try {
            buffer = ByteBuffer.wrap(bytes);
            int magic = buffer.getInt();
            if (magic != MAGIC) {
                return null;
            }
            msg = new VideoHeartBeatMsg();
            msg.durationSeconds = buffer.getInt();
            msg.progressSeconds = buffer.getInt();
            msg.resolution = buffer.getInt();
            msg.status = buffer.getInt();
            msg.volume = buffer.getInt();
            msg.currentEpisode = buffer.getInt();
            msg.videoType = buffer.getInt();
            int titleLength = buffer.getInt();
            // Lengths 1 to 1023 are read; zero or negative reads nothing, and larger lengths are
            // skipped, which throws and returns null if the skip passes the end.
            if (titleLength > 0 && titleLength < MAX_PAYLOAD_LENGTH) {
                byte[] titleBytes = new byte[titleLength];
                buffer.get(titleBytes);
                msg.title = new String(titleBytes, "UTF-8");
            } else {
                // The bytes of a title too long to keep are skipped.
                buffer.position(buffer.position() + Math.max(titleLength, 0));
                msg.title = "";
            }
            int privateIdLen = buffer.getInt();
            if (privateIdLen > 0 && privateIdLen < MAX_PAYLOAD_LENGTH) {
                byte[] privateIdBytes = new byte[privateIdLen];
                buffer.get(privateIdBytes);
                msg.privateId = new String(privateIdBytes, "UTF-8");
            } else {
                buffer.position(buffer.position() + Math.max(privateIdLen, 0));
                msg.privateId = "";
            }
        } catch (Exception e) {
            return null;
        }

        // Failures here are swallowed, keeping any tail fields already read.
        try {
            int version = buffer.getInt();
            if (version >= SDK_VERSION_DANMU) {
                msg.openDanMu = buffer.getInt();
                int routerLength = buffer.getInt();
                if (routerLength > 0 && routerLength < MAX_PAYLOAD_LENGTH) {
                    byte[] routerBytes = new byte[routerLength];
                    buffer.get(routerBytes);
                    msg.router = new String(routerBytes, "UTF-8");
                } else {
                    // No bytes are skipped here because nothing is read after the router.
                    msg.router = "";
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return msg;
    }

    public static final Creator<VideoHeartBeatMsg> CREATOR = new Creator<VideoHeartBeatMsg>() {
        @Override
        public VideoHeartBeatMsg createFromParcel(Parcel in) {
            return new VideoHeartBeatMsg(in);
        }

        @Override
        public VideoHeartBeatMsg[] newArray(int size) {
            return new VideoHeartBeatMsg[size];
        }
    };

    /**
     * Must read in exactly the order writeToParcel writes.
     */
    protected VideoHeartBeatMsg(Parcel in) {
        this.durationSeconds = in.readInt();
        this.progressSeconds = in.readInt();
        this.resolution = in.readInt();
        this.status = in.readInt();
        this.volume = in.readInt();
        this.currentEpisode = in.readInt();
        this.videoType = in.readInt();
        this.title = in.readString();
        this.privateId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.durationSeconds);
        dest.writeInt(this.progressSeconds);
        dest.writeInt(this.resolution);
        dest.writeInt(this.status);
        dest.writeInt(this.volume);
        dest.writeInt(this.currentEpisode);
        dest.writeInt(this.videoType);
        dest.writeString(this.title);
        dest.writeString(this.privateId);
    }
}
