/*
 * Playback controls that float in their own application-panel window over an anchor view, showing
 * a title, a progress bar and time labels, and driving a MediaPlayerControl. setAnchorView builds
 * the child views and must run before show can attach anything. show adds this view to the
 * WindowManager at the anchor's bottom edge, and hide removes it. A handler that holds the view
 * weakly carries two messages: FADE_OUT hides the controls after a timeout, and
 * MSG_UPDATE_SEEK_BAR refreshes progress about once a second while playing. D-pad left/right keys
 * move the bar in growing steps with a floating time preview, seek on release and notify a
 * ControllerCallback; other media keys play, pause or hide.
 */
package com.torvizo.wkhelper.player.ijkplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.WeakHandler;
import com.torvizo.wkhelper.util.LiveToast;

import java.util.Formatter;
import java.util.Locale;

public class MediaControllerView extends FrameLayout implements MediaControllerInterface{
    private MediaController.MediaPlayerControl mediaPlayer;
    private View anchor;
    private ControllerCallback seekCallback;
    private ImageView seekImage;
    private View seekLayout;
    private TextView titleView;
    /**
     * When true, the next no-argument show() is dropped and the flag is cleared, so exactly one
     * show request is skipped.
     */
    public boolean suppressHide;
    /**
     * fastSeeking is true while a D-pad seek key is down; the delayed runnable in hideMoveTime
     * checks it so that a new press cancels the pending hide of the preview label.
     */
    private boolean showing, seeking, fastSeeking = false;
    private View controlsView;
    private String title;
    private SeekBar progressBar;
    private Context context;
    private TextView totalTimeView, currentTimeView, moveTimeView;
    /**
     * formatTime clears this buffer before each use, because the formatter writes into it and
     * would otherwise append to earlier text.
     */
    StringBuilder timeBuilder;
    Formatter formatter;
    /**
     * updatePosition fills in the width and position; show passes these params to addView and the
     * anchor listener passes them to updateViewLayout.
     */
    private WindowManager.LayoutParams windowParams;
    private View rootView;
    private WindowManager windowManager;
    /**
     * Tracks moves and resizes of the anchor; the live window is only updated while showing, since
     * updateViewLayout needs a view that is already attached.
     */
    private View.OnLayoutChangeListener anchorLayoutListener = new View.OnLayoutChangeListener() {
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // new layout size, re position
            updatePosition();
            if (showing) {
                windowManager.updateViewLayout(rootView, windowParams);
            }
        }
    };
    /**
     * Returning false lets the view's own onTouchEvent still run after a down touch hides the
     * controls.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (showing) {
                    hide();
                }
            }
            return false;
        }
    };
    /**
     * ControllerHandler reads the view through reference.get() and drops any message once that
     * returns null.
     */
    private Handler handler = new ControllerHandler(this);
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout keeps the controls up during the drag, and polling stops so the
            // timer does not move the thumb under the user's finger.
            show(3600000);
            seeking = true;
            Log.i("tester", "onStartTrackingTouch");
            handler.removeMessages(MSG_UPDATE_SEEK_BAR);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            Log.i("tester", "onProgressChanged");
            long duration = mediaPlayer.getDuration();
            // The bar runs from 0 to 10000. For example, duration 200000 ms and progress 2500 give
            // 200000*2500/10000 = 50000 ms; long math keeps duration*progress from overflowing.
            long newPosition = (duration * progress) / (1000L * 10);

            // Every user change seeks immediately, so a drag seeks continuously rather than only
            // on release.
            mediaPlayer.seekTo((int) newPosition);
            if (currentTimeView != null)
                currentTimeView.setText(formatTime((int) newPosition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // seeking must be cleared before updateProgress, which returns early while it is set;
            // then the fade timer is reset to 3 s and polling resumes.
            seeking = false;
            updateProgress();
            show(3000);
            Log.i("tester", "onStopTrackingTouch");
            handler.sendEmptyMessage(MSG_UPDATE_SEEK_BAR);
        }
    };
    private static final int FADE_OUT = 1;
    private static final int MSG_UPDATE_SEEK_BAR = 2;
    /**
     * Counts steps taken while a seek key is held; getSeekStep raises it by one per step and caps
     * it at 80, and each key release sets it to 10.
     */
    private int fastSeekCount = 0;
    /**
     * backReady and forwardReady make onRewindStart/onForwardStart fire once per press; they are
     * re-armed on key up.
     */
    private boolean backReady = true;
    private boolean forwardReady = true;

    public MediaControllerView(Context context, String title) {
        super(context);

        this.context = context;
        this.title = title;

        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP;
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.x = 0;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
        windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        windowParams.token = null;
        windowParams.windowAnimations = 0;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        // Focus is requested so that key events arrive at dispatchKeyEvent.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        requestFocus();

        // The view itself is what show adds to the WindowManager and hide removes.
        rootView = this;
        rootView.setOnTouchListener(touchListener);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onFinishInflate() {
        // Only rebinds when setAnchorView has already inflated controlsView; otherwise nothing is
        // bound here.
        if (controlsView != null) {
            bindControls(controlsView);
        }
    }

    /**
     * Measures at most the anchor's size and aligns the window's bottom with the anchor's bottom.
     * For example, an anchor at y=100 with height 600 and a measured height of 600 gives y = 100.
     */
    private void updatePosition() {
        if (rootView == null || anchor == null) {
            return;
        }

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // left-bottom + bottom
        // measure fake size
        rootView.measure(MeasureSpec.makeMeasureSpec(anchor.getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(anchor.getHeight(), MeasureSpec.AT_MOST));

        windowParams.width = anchor.getWidth();
        // Because the width equals the anchor width, the centering term is 0 and x is the anchor's
        // left edge.
        windowParams.x = location[0] + (anchor.getWidth() - windowParams.width) / 2;
        windowParams.y = location[1] + anchor.getHeight() - rootView.getMeasuredHeight();
    }

    @Override
    public void setAnchorView(View view) {
        // The layout listener moves from the old anchor to the new one, so only the current anchor
        // can reposition the window.
        if (anchor != null) {
            anchor.removeOnLayoutChangeListener(anchorLayoutListener);
        }
        anchor = view;
        if (anchor != null) {
            anchor.addOnLayoutChangeListener(anchorLayoutListener);
        }

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Clears earlier children so that repeated calls do not stack several control layouts.
        removeAllViews();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so frameParams provides the layout params when the view is
        // added below.
        controlsView = inflater.inflate(R.layout.media_controller_layout, null);
        seekLayout = controlsView.findViewById(R.id.seek_layout);
        seekImage = (ImageView) controlsView.findViewById(R.id.seek_image);
        titleView = (TextView) controlsView.findViewById(R.id.name);
        if (titleView != null && !TextUtils.isEmpty(title))
            titleView.setText(title);
        bindControls(controlsView);
        addView(controlsView, frameParams);
    }

    /**
     * Looks up the bar and time labels in the given view. The max of 10000 matches the scale used
     * by seekListener, updateProgress, updatePreview and getSeekStep.
     */
    private void bindControls(View view) {
        progressBar = (SeekBar) view.findViewById(R.id.mediacontroller_progress);
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(seekListener);
            progressBar.setKeyProgressIncrement(1);
            progressBar.setMax(1000 * 10);
        }

        totalTimeView = (TextView) view.findViewById(R.id.time);
        currentTimeView = (TextView) view.findViewById(R.id.time_current);
        moveTimeView = (TextView) view.findViewById(R.id.move_time_textview);
        timeBuilder = new StringBuilder();
        formatter = new Formatter(timeBuilder, Locale.getDefault());
    }

    @Override
    public final void show() {
        if (suppressHide) {
            suppressHide = false;
            return;
        }
        show(3000);
    }

    @Override
    public final void show(int timeOut) {
        // The window is attached only when not already showing and an anchor exists; if addView
        // throws, the error is swallowed and showing stays false.
        if (!showing && anchor != null) {
            updateProgress();
            updatePosition();
            if (rootView != null) {
                if (!showing) {
                    try {
                        windowManager.addView(rootView, windowParams);
                        showing = true;
                    } catch (Exception ex) {
                    }
                }
            }
        }

        // Polling starts even when the controls were already shown or attaching failed.
        handler.sendEmptyMessage(MSG_UPDATE_SEEK_BAR);

        // Any pending fade is replaced; a timeout of 0 schedules none, so the controls stay up
        // until hide is called.
        Message msg = handler.obtainMessage(FADE_OUT);
        handler.removeMessages(FADE_OUT);
        if (timeOut != 0)
            handler.sendMessageDelayed(msg, timeOut);
    }

    @Override
    public final boolean isShowing() {
        return showing;
    }

    @Override
    public final void hide() {
        if (showing) {
            try {
                // Polling stops before the window is removed; if removeView throws, showing stays
                // true.
                handler.removeMessages(MSG_UPDATE_SEEK_BAR);
                windowManager.removeView(rootView);
                showing = false;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Each start/end pair is fired by dispatchKeyEvent once for each press-and-release of D-pad
     * left or right.
     */
    public interface ControllerCallback {
        void onForwardStart();

        void onForwardEnd();

        void onRewindStart();

        void onRewindEnd();
    }

    /**
     * For example, 3725000 ms is 3725 s, giving "1:02:05"; 65000 ms gives "01:05".
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        timeBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format(
                "%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Returns the position in ms, or 0 when there is no player or a drag is in progress. For
     * example, position 30000 and duration 120000 give 30*10000/120 = 2500.
     */
    private int updateProgress() {
        if (mediaPlayer == null || seeking) {
            return 0;
        }

        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (progressBar != null) {
            float progress = 0;
            if (duration > 0) {
                float positionSec = position / 1000f;
                float durationSec = duration / 1000f;
                if (durationSec > 0) {
                    progress = positionSec * 10000 / durationSec;
                    progressBar.setProgress((int) progress);
                }
            }

            // The secondary progress mirrors the playback position, or 0 when the duration is
            // unknown; updatePreview measures the preview against it.
            progressBar.setSecondaryProgress((int) progress);
        }

        if (totalTimeView != null)
            totalTimeView.setText(formatTime(duration));
        if (currentTimeView != null)
            currentTimeView.setText(formatTime(position));

        return position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calls mediaPlayer without a null check, so setMediaPlayer must come first.
        mediaPlayer.pause();
        show(3000);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        show(3000);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean handle = false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // A zero duration leaves nothing to seek in; LiveToast.show is called instead and the
            // key is consumed.
            if (mediaPlayer != null && mediaPlayer.getDuration() == 0) {
                LiveToast.show(context);
                handle = true;
            } else {
                // A held key repeats ACTION_DOWN, and each repeat moves further with a step that
                // grows through getSeekStep.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (moveTimeView != null) {
                        fastSeeking = true;
                        moveTimeView.setVisibility(View.VISIBLE);
                    }
                    if (progressBar != null) {
                        // The first step starts tracking just as a drag would: one-hour show,
                        // seeking set, polling stopped.
                        if (!seeking && seekListener != null) {
                            seekListener.onStartTrackingTouch(progressBar);
                        }
                        int now = progressBar.getProgress();
                        // A step can go below 0; SeekBar clamps setProgress to its range.
                        if (now > 0) {
                            now -= getSeekStep();
                        }
                        progressBar.setProgress(now);
                        // Only the bar and the labels move here; the real seek waits for
                        // ACTION_UP.
                        updatePreview(now);
                    }

                    if (backReady && seekCallback != null) {
                        backReady = false;
                        seekCallback.onRewindStart();
                    }

                    // seekLayout and seekImage are used without null checks, so setAnchorView must
                    // have found them.
                    seekLayout.setVisibility(View.VISIBLE);
                    seekImage.setImageResource(R.drawable.player_fast_back);
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    backReady = true;
                    if (moveTimeView != null) {
                        hideMoveTime();
                    }
                    // From 10 the next hold starts slowly again: 11*11/320+1 = 1 unit.
                    fastSeekCount = 10;
                    // Replays the end of a drag: onProgressChanged with fromuser true seeks to the
                    // bar position, then onStopTrackingTouch resumes polling with a 3 s fade.
                    if (seekListener != null && progressBar != null) { // seekTo. the rw ff function
                        seekListener.onProgressChanged(progressBar, progressBar.getProgress(), true);
                        seekListener.onStopTrackingTouch(progressBar);
                    }
                    if (seekCallback != null) {
                        seekCallback.onRewindEnd();
                    }
                    seekLayout.setVisibility(View.GONE);
                }
                handle = true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (mediaPlayer != null && mediaPlayer.getDuration() == 0) {
                LiveToast.show(context);
                handle = true;
            } else {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (moveTimeView != null) {
                        fastSeeking = true;
                        moveTimeView.setVisibility(View.VISIBLE);
                    }
                    if (progressBar != null) {
                        if (!seeking && seekListener != null) {
                            seekListener.onStartTrackingTouch(progressBar);
                        }
                        int now = progressBar.getProgress();
                        // Mirror of the rewind branch; steps stop once the bar reaches its max.
                        if (now < progressBar.getMax()) {
                            now += getSeekStep();
                        }
                        progressBar.setProgress(now);
                        updatePreview(now);
                    }

                    if (forwardReady && seekCallback != null) {
                        forwardReady = false;
                        seekCallback.onForwardStart();
                    }

                    seekLayout.setVisibility(View.VISIBLE);
                    seekImage.setImageResource(R.drawable.player_fast_forward);
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    forwardReady = true;
                    if (moveTimeView != null) {
                        hideMoveTime();
                    }
                    fastSeekCount = 10;
                    if (seekListener != null && progressBar != null) { // seekTo. the rw ff function
                        seekListener.onProgressChanged(progressBar, progressBar.getProgress(), true);
                        seekListener.onStopTrackingTouch(progressBar);
                    }
                    if (seekCallback != null) {
                        seekCallback.onForwardEnd();
                    }
                    seekLayout.setVisibility(View.GONE);
                }
                handle = true;
            }
        }

        if (handle) {
            return true;
        } else {
            int code = event.getKeyCode();
            // Only the first ACTION_DOWN counts, so a held key acts once and key-up events do
            // nothing.
            boolean uniqueDown = event.getRepeatCount() == 0
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (code == KeyEvent.KEYCODE_HEADSETHOOK
                    || code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || code == KeyEvent.KEYCODE_SPACE
                    || code == KeyEvent.KEYCODE_DPAD_CENTER
                    || code == KeyEvent.KEYCODE_ENTER) {
                if (uniqueDown) {
                    // Pausing uses show(0) so the controls stay up while paused; starting restores
                    // the 3 s fade.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        show(0);
                    } else {
                        mediaPlayer.start();
                        show(3000);
                    }
                }
                return true;
            } else if (code == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (uniqueDown && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    show(3000);
                }
                return true;
            } else if (code == KeyEvent.KEYCODE_MEDIA_STOP
                    || code == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (uniqueDown && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    show(0);
                }
                return true;
            } else if (code == KeyEvent.KEYCODE_VOLUME_DOWN
                    || code == KeyEvent.KEYCODE_VOLUME_UP
                    || code == KeyEvent.KEYCODE_VOLUME_MUTE
                    || code == KeyEvent.KEYCODE_CAMERA) {
                // Volume and camera keys pass through without resetting the fade timer.
                return super.dispatchKeyEvent(event);
            } else if (code == KeyEvent.KEYCODE_BACK
                    || code == KeyEvent.KEYCODE_ESCAPE
                    || code == KeyEvent.KEYCODE_MENU) {
                // Back, escape and menu are consumed here, so they go no further; they hide the
                // controls on the first press.
                if (uniqueDown) {
                    hide();
                }
                return true;
            }
            // Any other key resets the 3 s fade and then passes on.
            show(3000);
            return super.dispatchKeyEvent(event);
        }
    }

    static final class ControllerHandler extends WeakHandler<MediaControllerView> {
        public ControllerHandler(MediaControllerView view) {
            super(view);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaControllerView view = reference.get();
            if (view == null) {
                return;
            }

            int pos;
            switch (msg.what) {
                case FADE_OUT:
                    view.hide();
                    break;
                case MSG_UPDATE_SEEK_BAR:
                    pos = view.updateProgress();
                    // Polling continues only while shown, playing and not seeking. The delay 1000
                    // - pos%1000 lands on the next whole second: pos 12345 waits 655 ms.
                    if (!view.seeking && view.showing && view.mediaPlayer.isPlaying()) {
                        msg = obtainMessage(MSG_UPDATE_SEEK_BAR);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }

    /**
     * Returns the larger of an accelerating step, count*count/320+1 (1 to 21 units), and a floor
     * of 10 s for media over 10 minutes or 5 s otherwise. For example, at 7200000 ms the floor is
     * 1e8/7200000 = 13 units; the count must reach 62 before acceleration passes it, topping out
     * at 21 units, about 15 s.
     */
    private int getSeekStep() {
        fastSeekCount += 1;
        if (fastSeekCount > 80) {
            fastSeekCount = 80;
        }

        int current = fastSeekCount * fastSeekCount / 320 + 1;
        // With zero duration only the count-based step applies, which also avoids dividing by
        // zero.
        if (mediaPlayer == null || mediaPlayer.getDuration() == 0) {
            return current;
        }
        long duration = mediaPlayer.getDuration();
        if (duration > 10 * 60 * 1000) {
            int secondStep = (int) (100 * 1000000 / duration);
            if (secondStep > current) {
                return secondStep;
            } else {
                return current;
            }
        }

        int secondStep = (int) (50 * 1000000 / duration);
        if (secondStep > current) {
            return secondStep;
        } else {
            return current;
        }
    }

    /**
     * Sets both time labels to the target time and slides the preview label over the bar. For
     * example, duration 600000 and move 5000: 6000*5000/10000*100 = 300000 ms, shown as 05:00.
     */
    private void updatePreview(int move) {
        int duration = mediaPlayer.getDuration() / 100;
        int bar = progressBar.getWidth();
        int labelWidth = moveTimeView.getWidth();

        int second = progressBar.getSecondaryProgress();
        int s, p;
        // s is the pixel x of the playback position, taken from the secondary progress.
        s = (int) (second * bar / 10000L);
        p = (int) (move * duration / 10000L * 100L);

        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(p));
        }
        if (moveTimeView != null) {
            moveTimeView.setText(formatTime(p));
            float offset = move * bar / 10000L;
            // Clamps the label so its right edge stays within the bar; its color depends on
            // whether it lies past the playback position.
            float cursor = offset > bar - labelWidth ? bar - labelWidth : offset;
            if (cursor > s) {
                moveTimeView.setBackgroundColor(Color.parseColor("#017fff"));
            } else {
                moveTimeView.setBackgroundColor(Color.parseColor("#3499ff"));
            }
            moveTimeView.setX(cursor);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling also stops the bar from accepting drags.
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        // Must be set before touches or keys arrive, since onTouchEvent, the play/pause keys and
        // updatePreview use it without a null check.
        mediaPlayer = player;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        if (event != null) {
            event.setClassName(MediaControllerView.class.getName());
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    @TargetApi(14)
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        info.setClassName(MediaControllerView.class.getName());
    }

    public void setSeekCallback(ControllerCallback callBack) {
        seekCallback = callBack;
    }

    public void setTitle(String title) {
        // Does not store the title, so a later setAnchorView re-inflates with the constructor's
        // title; before setAnchorView there is no titleView and nothing changes.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    private void hideMoveTime() {
        // The label hides 500 ms later unless a key-down has set fastSeeking again in the
        // meantime.
        fastSeeking = false;
        moveTimeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!fastSeeking) {
                    moveTimeView.setVisibility(View.INVISIBLE);
                }
            }
        }, 500);
    }
}
