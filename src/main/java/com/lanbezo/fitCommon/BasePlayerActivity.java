/*
 * Abstract activity that plays a video in a WukongVideoView, chooses among alternative source
 * URLs, and keeps timing totals for buffering, rendering, pauses and seeking. PlaylistParseTask
 * fetches a JSON array of URLs in the background, plays the first, and arms a 15-second check
 * (message 293); if the position is still below 500 when the check fires, PlaybackHandler moves to
 * the next entry, or after the last one resolves fallbackUrl through UrlResolveTask. Message 2081
 * repeats every second to sample lastPosition and call the subclass's updateProgress. onPause
 * saves the position and cancels both messages, onResume restarts playback and re-posts them, and
 * onStop releases the media player and clears the handler. Subclasses supply bindViews,
 * updateProgress and the buffering hooks.
 */
package com.lanbezo.fitCommon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbezo.lc.LcAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public abstract class BasePlayerActivity extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnSeekCompleteListener {
	/**
	 * Set by every playUrl call; ErrorListener checks its "http" prefix to choose between local
	 * and network error handling.
	 */
	String videoUrl;
	private String title;
	public WukongVideoView videoView;
	boolean playbackStarted = false;
	/**
	 * Sampled each second by message 2081; playUrl seeks here, so a switched source continues near
	 * where the previous one stopped (0 on the very first play).
	 */
	int lastPosition = 0;
	/**
	 * Only the first info event 2080 records firstBufferStart; later ones close a render interval
	 * instead.
	 */
	boolean firstPlay = true;
	/**
	 * Replaced with a parsed list by PlaylistParseTask; playlistIndex is reset to 0 there and
	 * advanced by each stalled 293 check.
	 */
	List<String> playlist = new ArrayList<String>();
	int playlistIndex = 0;
	/**
	 * Cleared by playUrl and set by ErrorListener; onCompletion reads it.
	 */
	Boolean hasError = false;
	/**
	 * True from onPause until the end of onResume; UrlResolveTask will not start playback while it
	 * is set.
	 */
	private boolean paused = false;
	protected String sourceUrl = null;

	// data
	private long bufferTime = 0;
	/**
	 * Each *Start field holds System.currentTimeMillis() while its interval is open and 0
	 * otherwise; closing passes the start to TimeUtils.addElapsed with the matching total, then
	 * resets the start to 0.
	 */
	private long bufferStart = 0;
	private long renderTime = 0;
	private long renderStart = 0;
	private long totalResumeTime = 0;
	private long pauseStart = 0;
	private long totalForwardTime = 0;
	private long forwardStart = 0;
	private long totalRewindTime = 0;
	private long rewindStart = 0;
	private long firstBufferStart = 0;

	// UI
	protected ViewGroup rootView;

	/**
	 * Registered in onResume and unregistered in onPause, so it exists only while the activity is
	 * in the foreground.
	 */
	private SystemDialogReceiver systemDialogReceiver;
	/**
	 * onStop unregisters it inside a try, so it works whether or not a subclass registered it.
	 */
	protected NetworkReceiver screenReceiver;

	/**
	 * Screen-off pauses the video and finishes the activity; a connectivity change finishes it
	 * with a toast only when no network is available and offlineAllowed is false.
	 */
	public final class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				// 屏幕
				Log.i("PlayerLog", "ACTION_SCREEN_OFF");
				videoView.pause();
				BasePlayerActivity.this.finish();
			} else if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 网络
				if (!NetworkUtils.isNetworkAvailable(context) && !offlineAllowed) {
					Toast.makeText(getApplicationContext(),
							ResourceIds.StringIds.player_network,
							Toast.LENGTH_SHORT).show();
					BasePlayerActivity.this.finish();
				}
			}
		}
	}

	/**
	 * Resolves one URL on a worker thread, returning null without a network; the result is played
	 * only when non-empty and the activity is not paused, and the disclaimer then shows the
	 * player_settings_disclaimer_tengxun text.
	 */
	final class UrlResolveTask extends AsyncTask<String, Integer, Object> {
		@Override
		protected Object doInBackground(String... params) {
			String unResolvedUrl = params[0];
			if (NetworkUtils.isNetworkAvailable(BasePlayerActivity.this)) {
				return NetworkUtils.resolveUrl(unResolvedUrl);
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object url) {
			String resolvedUrl = (String) url;

			// A URL that arrives while paused is dropped here.
			if (!TextUtils.isEmpty(resolvedUrl) && !paused) {
				playUrl(resolvedUrl);
				disclaimerView
						.setText(getResources()
								.getString(
										ResourceIds.StringIds.player_settings_disclaimer_tengxun));
			} else {
				if (paused) {

				}
			}

		}
	}

	/**
	 * Returning true tells MediaPlayer the error is handled, so the completion listener is not
	 * called for it.
	 */
	public final class ErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			hasError = true;
			if(!videoUrl.startsWith("http")) {
				(new PlaylistParseTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, localPath);
				Toast.makeText(BasePlayerActivity.this, getString(ResourceIds.StringIds.local_play_error), Toast.LENGTH_SHORT).show();
			} else {
				if(what != MediaPlayer.MEDIA_ERROR_SERVER_DIED && playlistIndex < playlist.size()) {
				}

			}

			return true;
		}
	}

	// ///////////////////////////////////////////////////////////////////
	// ///////////////// life cycle
	// /////////////////////////////
	// ///////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("PlayerLog", "savedInstanceState :" + savedInstanceState);
		LcAgent.init(this);

		rootView = (ViewGroup) View.inflate(this,
				ResourceIds.LayoutIds.activity_newplayer, null);
		setContentView(rootView);
	}

	public abstract void bindViews(ViewGroup rootView);

	/**
	 * Each call attaches a new PlayerController and this activity's completion and info listeners,
	 * seeks to lastPosition, then starts; the seek callbacks time forward and rewind presses into
	 * their totals.
	 */
	public final void playUrl(String url) {
		hasError = false;

		videoUrl = url;

		videoView.setVideoPath(url);
		PlayerController controller = new PlayerController(this);
		videoView.setMediaController(controller);
		videoView.setOnCompletionListener(this);
		videoView.setOnInfoListener(this);
		videoView.requestFocus();
		videoView.seekTo(lastPosition);
		controller
				.setRawAndFfwdCallBack(new PlayerController.SeekCallback() {
					@Override
					public void onForwardStart() {
						forwardStart = System.currentTimeMillis();
					}

					@Override
					public void onRewindStart() {
						rewindStart = System.currentTimeMillis();
					}

					@Override
					public void onForwardEnd() {
						totalForwardTime = TimeUtils.addElapsed(totalForwardTime, forwardStart);
						forwardStart = 0;
					}

					@Override
					public void onRewindEnd() {
						totalRewindTime = TimeUtils.addElapsed(totalRewindTime, rewindStart);
						rewindStart = 0;
					}
				});
		controller.setTitle(title);

		videoView.start();
	}

	@Override
	protected void onPause() {

		super.onPause();

		if (systemDialogReceiver != null) {
			unregisterReceiver(systemDialogReceiver);// 取消注册系统广播
		}

		// data
		bufferTime = TimeUtils.addElapsed(bufferTime, bufferStart);
		bufferStart = 0;
		paused = true;// 标记为已经暂停播放
		pauseStart = System.currentTimeMillis();

		// lifecycle
		if (videoView != null) {
			// Read by onResume to restart from the same point.
			savedPosition = videoView.getCurrentPosition();
			Log.i("PlayerLog", " onPause 当前进度为:" + savedPosition);
			// Detached so info events while paused do not move the timing fields; onResume
			// reattaches it.
			videoView.setOnInfoListener(null);
			videoView.pause();
		}
		// Stops the one-second poll and any pending source check while paused.
		if (handler != null) {
			handler.removeMessages(293);
			handler.removeMessages(2081);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// savedPosition starts at 0, so this also runs on the first resume once videoView exists.
		if (savedPosition >= 0 && videoView != null) {
			videoView.start();
			videoView.seekTo(savedPosition);
			videoView.setOnInfoListener(this);
		}

		totalResumeTime = TimeUtils.addElapsed(totalResumeTime, pauseStart);
		pauseStart = 0;
		Log.i("PlayerLog", "mTotalResumeTime :" + totalResumeTime);

		systemDialogReceiver = new SystemDialogReceiver();
		IntentFilter systemDialogFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(systemDialogReceiver, systemDialogFilter);

		// Both branches post message 2081 after 1 s and message 293 after 15 s; the handler is
		// created on the first resume.
		if (handler != null) {
			handler.sendEmptyMessageDelayed(293, 15000L);
			handler.sendEmptyMessageDelayed(2081, 1000L);
		} else {
			handler = new PlaybackHandler();
			handler.sendEmptyMessageDelayed(2081, 1000L);// 1s
			handler.sendEmptyMessageDelayed(293, 15000L);
		}

		paused = false;

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		Log.i("PlayerLog", "onSaveInstanceState");
		// The position is stored only while the view is in a playback state; restore then defaults
		// to 0.
		if (videoView != null && videoView.isInPlaybackState()) {
			savedInstanceState.putInt("com.torvizo.player.playing_progress",
					videoView.getCurrentPosition());
		}
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i("PlayerLog", "onRestoreInstanceState");
		int position = savedInstanceState.getInt("com.torvizo.player.playing_progress", 0);
		// onResume, which comes next, seeks to it as well.
		savedPosition = position;
		if (position != 0 && videoView != null) {
			videoView.seekTo(position);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!hasError) {
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// 2073 cancels the pending 293 check and opens a render interval; 2080 records
		// firstBufferStart the first time, closes the render interval on later calls, and re-arms
		// the check each time.
		switch (what) {
		case 2073:
			handler.removeMessages(293);
			renderStart = System.currentTimeMillis();
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
		// Both the platform buffering-end constant and 1006 call the subclass hook, then close the
		// buffering interval.
		case 1006:
			onBufferingEnd();
			bufferTime = TimeUtils.addElapsed(bufferTime, bufferStart);
			bufferStart = 0;
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
		case 1005:
			bufferStart = System.currentTimeMillis();
			onBufferingStart();
			break;
		case 2080:
			if (firstPlay) {
				firstPlay = false;
				firstBufferStart = System.currentTimeMillis();
			} else {
				renderTime = TimeUtils.addElapsed(renderTime, renderStart);
				renderStart = 0;
			}
			handler.sendEmptyMessageDelayed(293, 15000L);
			break;
		default:
			break;
		}
		// false reports the event as not handled to the player.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Center key gives the video view focus before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			videoView.requestFocus();
		}

		return super.onKeyDown(keyCode, event);
	}

	public abstract void updateProgress();

	// ///////////////////////////////////////////////////////////////////
	// ////////////////抽象写法 /////////////////////////////
	// ///////////////////////////////////////////////////////////////////

	public abstract void onBufferingStart();

	public abstract void onBufferingEnd();

	@Override
	protected void onStop() {
		super.onStop();

		// unregisterReceiver throws when the receiver is not registered; the try lets onStop
		// continue in that case.
		if (screenReceiver != null) {
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {
			}
		}

		// Stops and releases the player directly and zeroes the view's state fields; any exception
		// is ignored.
		if (videoView != null && videoView.mediaPlayer != null && videoView.isInPlaybackState()) {
			try {
				videoView.mediaPlayer.stop();
				videoView.mediaPlayer.release();
				videoView.mediaPlayer = null;
				videoView.currentState = 0;
				videoView.targetState = 0;
			} catch (Exception e) {
			}
		}

		// Removes every message, so the 2081 loop stays stopped until onResume posts it again.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);

	}

	public final class PlaylistParseTask extends
			AsyncTask<String, Integer, Object> {
		@Override
		protected Object doInBackground(String... playlistToParse) {
			return parseUrls(playlistToParse);
		}

		@Override
		protected void onPostExecute(Object playlistToParse) {
			// A null or empty result falls back to resolving fallbackUrl when one is set.
			ArrayList<String> playlist = (ArrayList<String>) playlistToParse;
			int playlistSize = null == playlist ? 0 : playlist.size();
			if (0 < playlistSize) {
				playUrl(playlist.get(0));
				BasePlayerActivity.this.playlist = playlist;
				playlistIndex = 0;

				// Only entries after the first are reached through the 293 check in
				// PlaybackHandler.
				if (handler != null) {
					// Replaces a check still pending from onResume, so one timer runs.
					handler.removeMessages(293);
					handler.sendEmptyMessageDelayed(293, 15000L);
				}
			} else {
				if (!TextUtils.isEmpty(fallbackUrl)) {
					UrlResolveTask asyncTask = new UrlResolveTask();
					asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							fallbackUrl);
				}
			}
		}

		/**
		 * Fetches the text, retrying once if empty, and reads it as a JSON array of strings; e.g.
		 * ["a","b"] gives [a, b], while a body that cannot be parsed leaves only the entries read
		 * before the failure.
		 */
		private static ArrayList<String> parseUrls(String... playlistToParse) {
			String playlistUrl = playlistToParse[0];
			ArrayList<String> urls = new ArrayList<String>();
			String m3u8Playlist = HttpFetcher.fetch(playlistUrl);
			if (TextUtils.isEmpty(m3u8Playlist)) {
				m3u8Playlist = HttpFetcher.fetch(playlistUrl);
			}

			try {
				JSONArray array = new JSONArray(m3u8Playlist);
				for (int i = 0; i < array.length(); i++) {
					urls.add(array.getString(i));
				}
			} catch (Exception e) {
			}

			return urls;
		}
	}

	/**
	 * Created in onResume; null until the first resume.
	 */
	protected Handler handler;

	public final class PlaybackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2081) {

				// playbackStarted becomes true once the video plays, is not buffering and has
				// moved past the last sample.
				if (videoView.isPlaying()
						&& !videoView.buffering
						&& videoView.getCurrentPosition() > lastPosition) {
					if (!playbackStarted) {
						playbackStarted = true;
					}

				}

				lastPosition = videoView.getCurrentPosition();
				updateProgress();
				handler.sendEmptyMessageDelayed(2081, 1000L);
			} else if (msg.what == 293) {
				// Example: with three entries at index 2 and position 300, the index becomes 3,
				// not below 3, so fallbackUrl is resolved; an empty list goes straight to
				// fallback. The disclaimer and toast appear on every stalled check.
				if (videoView.getCurrentPosition() < 500) {
					playlistIndex++;

					if (playlistIndex < playlist.size()) {
						playUrl(playlist.get(playlistIndex));
						// Only a switch to the next entry re-arms the check here; after fallback,
						// onInfo event 2080 can re-arm it.
						handler.sendEmptyMessageDelayed(293, 15000L);
					} else if (!TextUtils.isEmpty(fallbackUrl)) {
						UrlResolveTask task = new UrlResolveTask();
						task.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, fallbackUrl);
					}
					disclaimerView.setText(getResources().getString(
							ResourceIds.StringIds.player_settings_disclaimer));
					Toast.makeText(BasePlayerActivity.this,
							ResourceIds.StringIds.change_m3u8,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Only logs the action of each close-system-dialogs broadcast.
	 */
	public final class SystemDialogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("PlayerLog", "onReceive: action: " + action);
		}
	}

	/**
	 * ErrorListener parses this as a playlist when a non-http source fails.
	 */
	protected String localPath;
	private String fallbackUrl;
	/**
	 * When false, NetworkReceiver finishes the activity as soon as no network is available.
	 */
	protected boolean offlineAllowed = false;
	public TextView disclaimerView;
	/**
	 * Written by onPause and onRestoreInstanceState and read by onResume.
	 */
	private int savedPosition = 0;

}
