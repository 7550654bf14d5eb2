/*
 * Plays one voice message at a time through a single static MediaPlayer and reports each stage to
 * the caller's OnPlayListener. play cancels the previous listener, then either plays the stored
 * file at once or downloads it on a background thread. The download result is posted back to the
 * main looper. playCount and currentListener let a late download be ignored after a newer play,
 * clear or onDestroy. OtherPlayerManagerImpl requests transient audio focus, so other apps pause
 * their audio.
 */
package com.dornemex.eas.eclite;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Base64InputStream;

import com.melvenix.android.config.MelvenixConfiguration;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.model.RecMessageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Plays voice messages, one at a time. The voice file of a message is kept Base64-encoded under
 * MessageUtils.genMsgFileName(msgId); a missing file is first downloaded from the server.
 */
public class VoicePlayer {

	/** Events of one playback, e.g. to animate the row of the voice message. */
	public interface OnPlayListener {
		void setRecMessageItem(RecMessageItem item);

		String getPublicId();

		void onDownloadBegin();

		void onDownloadEnd();

		void onPlayBegin(MediaPlayer player);

		void onCompletion(MediaPlayer player);

		void onReplay();

		void onCancel();

		void onError();
	}

	/**
	 * Null when nothing is playing. clear stops and releases it before each new playback.
	 */
	public static MediaPlayer player;

	private static OnPlayListener currentListener;
	/**
	 * Raised by each play. A finished download plays only if its number is still the latest.
	 */
	private static int playCount;
	/**
	 * Read only when start builds a player, so a mode change affects the next playback, not the
	 * one already playing.
	 */
	private static int audioMode = AudioManager.MODE_NORMAL;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Stops the playing voice, if any, and plays the voice of item. */
	public static void play(final RecMessageItem item, final OnPlayListener listener, final Context context) {
		// Only a different listener is told it was cancelled. Playing again through the same
		// listener skips onCancel.
		if (player != null && currentListener != null && currentListener != listener) {
			currentListener.onCancel();
		}
		clear();
		currentListener = listener;
		listener.setRecMessageItem(item);
		// For example, play A gets 1. If play B comes before A's download ends, B gets 2, and A's
		// result is dropped when it arrives.
		final int playId = ++playCount;
		final File stored = new File(MessageUtils.genMsgFileName(item.msgId));
		if (stored.exists()) {
			start(stored, listener, context);
			return;
		}
		listener.onDownloadBegin();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File part = new File(stored.getPath() + "." + Thread.currentThread().getId() + ".part");
				// Each thread writes its own .part file, so two downloads of one message never
				// share a file. A failed rename still counts as success if the stored file already
				// exists, for example one written by another download.
				final boolean ok = download(item.msgId, listener.getPublicId(), part)
						&& (part.renameTo(stored) || stored.exists());
				// After a successful rename the part name no longer exists, so this delete only
				// cleans up failures.
				part.delete();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Every listener that began a download gets onDownloadEnd, even one that
						// has since been replaced.
						listener.onDownloadEnd();
						// Results of a superseded play are dropped without onError.
						if (currentListener != listener || playId != playCount) {
							return;
						}
						if (ok) {
							start(stored, listener, context);
						} else {
							listener.onError();
						}
					}
				});
			}
		}).start();
	}

	private static boolean download(String msgId, String publicId, File stored) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			String url = MelvenixConfiguration.ip + "/ecLite/convers/getFile.action?msgId=" + msgId;
			if (publicId != null && publicId.length() > 0) {
				url += "&publicId=" + publicId;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 is a failure, and no file is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(stored);
			// start later reads this output back through a Base64 decoder.
			MessageUtils.encrypt(in, out);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a half-written part file.
			stored.delete();
			return false;
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Decodes the stored file to a temporary audio file and plays it. */
	private static void start(File stored, final OnPlayListener listener, Context context) {
		InputStream in = null;
		OutputStream out = null;
		try {
			// One fixed cache file, so each playback overwrites the previously decoded audio.
			File audio = new File(context.getCacheDir(), "voice_play.amr");
			in = new Base64InputStream(new FileInputStream(stored), Base64.NO_WRAP);
			out = new FileOutputStream(audio);
			IOUtils.copy(in, out);
			// Closed before prepare so the player reads the complete file.
			out.close();
			player = new MediaPlayer();
			// In-call mode uses the voice-call stream, and any other mode uses the music stream.
			player.setAudioStreamType(audioMode == AudioManager.MODE_IN_CALL ? AudioManager.STREAM_VOICE_CALL
					: AudioManager.STREAM_MUSIC);
			player.setDataSource(audio.getAbsolutePath());
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					listener.onCompletion(mp);
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					listener.onError();
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});
			// prepare blocks the calling thread, which is the main thread when start runs after a
			// download.
			player.prepare();
			player.start();
			listener.onPlayBegin(player);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError();
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	/** Records the audio mode (normal or in-call) the next playback routes to. */
	public static void setAudioManagerMode(int mode) {
		audioMode = mode;
	}

	/** Stops and releases the player. */
	public static void clear() {
		if (player != null) {
			try {
				// stop can throw IllegalStateException in some player states. It is ignored so
				// that release still runs.
				player.stop();
			} catch (IllegalStateException e) {
			}
			player.release();
			player = null;
		}
		// With no current listener, a running download's posted result drops itself.
		currentListener = null;
	}

	/** Stops a playing voice when its screen goes away, telling its listener. */
	public static void onDestroy() {
		OnPlayListener l = currentListener;
		// Only a listener with a live player is told onCancel. A listener still waiting for its
		// download gets only onDownloadEnd.
		if (player != null && l != null) {
			l.onCancel();
		}
		clear();
	}

	/**
	 * Pauses other apps' audio (music) while a voice plays, and lets it go on afterwards.
	 */
	public static class OtherPlayerManagerImpl {
		private static OtherPlayerManagerImpl instance;
		private final AudioManager audioManager;
		/**
		 * Ignores focus changes. The same object must be passed to abandonAudioFocus to release
		 * the request.
		 */
		private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
			}
		};

		private OtherPlayerManagerImpl(Context context) {
			// Uses the application context, so the activity that first calls getInstance is not
			// kept by the singleton.
			audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		}

		public static synchronized OtherPlayerManagerImpl getInstance(Context context) {
			if (instance == null) {
				instance = new OtherPlayerManagerImpl(context);
			}
			return instance;
		}

		public void pauseOtherPlayer() {
			// Transient focus asks other players to pause until replyOtherPlayer abandons the
			// focus.
			audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}

		public void replyOtherPlayer() {
			audioManager.abandonAudioFocus(focusListener);
		}
	}
}
