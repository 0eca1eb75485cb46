package com.torvizo.wkhelper.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The device's media framework for the platform VideoView, which Robolectric replaces with a
 * recorder (ShadowVideoView) that plays nothing. A video given to a VideoView of the activity in
 * front is fetched (http, or a file path) on a worker thread; its MP4 header gives the length
 * (mvhd) and the frame size (tkhd), and then the view's prepared listener runs with a MediaPlayer of
 * that size, or its error listener where the video can't be fetched or read. While started, the
 * position follows real time, and at the end the completion listener runs. Nothing is decoded:
 * shots show a plain stand-in picture (the frame size written on it) where the video's surface lies.
 */
final class VideoHost {
    /** The video each view was given, and {length in ms, width, height} once its header was read. */
    private final Map<VideoView, String> sources = new WeakHashMap<>();
    private final Map<VideoView, int[]> formats = new WeakHashMap<>();

    void tick(Activity activity, long elapsed) {
        if (activity == null) {
            return;
        }
        for (VideoView view : videoViews(activity.getWindow().getDecorView(), new ArrayList<VideoView>())) {
            ShadowVideoView shadow = shadowOf(view);
            String source = shadow.getVideoURIString() != null ? shadow.getVideoURIString() : shadow.getVideoPath();
            if (source == null) {
                continue;
            }
            if (!source.equals(sources.get(view))) {
                sources.put(view, source);
                formats.remove(view);
                open(view, source);
            } else if (formats.containsKey(view) && shadow.getCurrentVideoState() == ShadowVideoView.START) {
                int duration = view.getDuration();
                int position = (int) Math.min(duration, view.getCurrentPosition() + elapsed);
                view.seekTo(position);
                if (position >= duration) {
                    view.stopPlayback();
                    if (shadow.getOnCompletionListener() != null) {
                        shadow.getOnCompletionListener().onCompletion(player(formats.get(view)));
                    }
                }
            }
        }
    }

    private void open(final VideoView view, final String source) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] format;
                try {
                    format = readFormat(source);
                } catch (IOException e) {
                    System.out.println("video: " + source + ": " + e);
                    format = null;
                }
                final int[] found = format;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!source.equals(sources.get(view))) {
                            return;
                        }
                        ShadowVideoView shadow = shadowOf(view);
                        if (found == null) {
                            if (shadow.getOnErrorListener() != null) {
                                shadow.getOnErrorListener().onError(player(null), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                            }
                            return;
                        }
                        System.out.println("video: " + source + ": " + found[0] + " ms, " + found[1] + "x" + found[2]);
                        formats.put(view, found);
                        shadow.setDuration(found[0]);
                        if (shadow.getOnPreparedListener() != null) {
                            shadow.getOnPreparedListener().onPrepared(player(found));
                        }
                    }
                });
            }
        }, "video-host").start();
    }

    private static MediaPlayer player(int[] format) {
        MediaPlayer player = new MediaPlayer();
        if (format != null) {
            ReflectionHelpers.setField(Shadow.extract(player), "videoWidth", format[1]);
            ReflectionHelpers.setField(Shadow.extract(player), "videoHeight", format[2]);
        }
        return player;
    }

    /** {length in ms, width, height} from the moov box of an MP4 (ISO BMFF) file. */
    static int[] readFormat(String source) throws IOException {
        InputStream stream;
        if (source.startsWith("http:") || source.startsWith("https:")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            stream = connection.getInputStream();
        } else {
            stream = new java.io.FileInputStream(source.startsWith("file:") ? source.substring(5) : source);
        }
        try (DataInputStream in = new DataInputStream(stream)) {
            while (true) {
                long size = in.readInt() & 0xffffffffL;
                int type = in.readInt();
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                }
                if (type == 0x6d6f6f76) { // moov
                    byte[] moov = new byte[(int) (size - header)];
                    in.readFully(moov);
                    int[] format = new int[3];
                    parse(java.nio.ByteBuffer.wrap(moov), format);
                    if (format[0] <= 0) {
                        throw new IOException("no length in the MP4 header");
                    }
                    return format;
                }
                if (size < header || in.skip(size - header) < size - header) {
                    throw new EOFException("no MP4 header (moov)");
                }
            }
        }
    }

    private static void parse(java.nio.ByteBuffer box, int[] format) {
        while (box.remaining() >= 8) {
            int start = box.position();
            int size = box.getInt();
            int type = box.getInt();
            if (size < 8 || start + size > box.limit()) {
                return;
            }
            int version = box.get(box.position()) & 0xff;
            if (type == 0x6d766864) { // mvhd: timescale and duration
                box.position(box.position() + 4 + (version == 1 ? 16 : 8));
                long timescale = box.getInt() & 0xffffffffL;
                long duration = version == 1 ? box.getLong() : box.getInt() & 0xffffffffL;
                format[0] = timescale == 0 ? 0 : (int) (duration * 1000 / timescale);
            } else if (type == 0x746b6864 && format[1] == 0) { // tkhd: width and height, 16.16
                box.position(box.position() + 4 + (version == 1 ? 32 : 20) + 52);
                format[1] = box.getInt() >>> 16;
                format[2] = box.getInt() >>> 16;
            } else if (type == 0x7472616b) { // trak
                java.nio.ByteBuffer inner = box.slice();
                inner.limit(size - 8);
                parse(inner, format);
            }
            box.position(start + size);
        }
    }

    /**
     * Paints the stand-in pictures of the prepared videos under the window of decor and takes the
     * window's background away for the shot (the video's surface lies under the window); gives that
     * background back for restore.
     */
    Drawable underlay(View decor, Canvas canvas, int width, int height) {
        List<VideoView> views = videoViews(decor, new ArrayList<VideoView>());
        Drawable background = null;
        boolean any = false;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        for (VideoView view : views) {
            int[] format = formats.get(view);
            if (format == null || !view.isShown()) {
                continue;
            }
            any = true;
            int left = 0;
            int top = 0;
            for (View v = view; v != decor && v != null; v = (View) v.getParent()) {
                left += v.getLeft() - (v == view ? 0 : v.getScrollX());
                top += v.getTop() - (v == view ? 0 : v.getScrollY());
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(0x45, 0x5a, 0x64));
            canvas.drawRect(left, top, left + view.getWidth(), top + view.getHeight(), paint);
            paint.setColor(Color.rgb(0x78, 0x90, 0x9c));
            paint.setStrokeWidth(4);
            canvas.drawLine(left, top, left + view.getWidth(), top + view.getHeight(), paint);
            canvas.drawLine(left + view.getWidth(), top, left, top + view.getHeight(), paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(36);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("video " + format[1] + "x" + format[2] + " shown " + view.getWidth() + "x"
                    + view.getHeight() + " (stand-in picture)", left + view.getWidth() / 2f, top + 60, paint);
        }
        if (any) {
            background = decor.getBackground();
            decor.setBackground(null);
        }
        return background;
    }

    void restore(View decor, Drawable background) {
        if (background != null) {
            decor.setBackground(background);
        }
    }

    private static List<VideoView> videoViews(View view, List<VideoView> found) {
        if (view instanceof VideoView) {
            found.add((VideoView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                videoViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
