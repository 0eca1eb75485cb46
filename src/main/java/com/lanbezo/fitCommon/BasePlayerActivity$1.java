package com.lanbezo.fitCommon;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Error handler: flags the error and, for a non-http source, reloads the playlist from localPath.
 */
public final class BasePlayerActivity$1 implements MediaPlayer.OnErrorListener {
	final BasePlayerActivity this$0;

	public BasePlayerActivity$1(final BasePlayerActivity this$0) {
		this.this$0 = this$0;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		this$0.hasError = true;
		if(!this$0.videoUrl.startsWith("http")) {
			(this$0.new PlaylistParseTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{this$0.localPath});
			Toast.makeText(this$0, this$0.getString(ResourceIds.StringIds.local_play_error), 0).show();
		} else {
			if(what != 100 && this$0.playlistIndex < this$0.playlist.size()) {
			}

		}

		// true marks the error handled, so the completion listener is not called for it.
		return true;
	}
}
