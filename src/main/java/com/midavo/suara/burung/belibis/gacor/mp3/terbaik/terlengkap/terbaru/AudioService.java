package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the screens' playlists with MediaPlayer: asset, file and remote tracks. Screens bind to it
 * to hand over their playlist and read its state, and start it with the actions from
 * getPlayAction() and its siblings. Every change is broadcast.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener
{
	public enum PlaybackState
	{
		Preparing,
		Playing,
		Paused,
		Stopped
	}

	private static final String PKG = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru";
	public static final String ACTION_START = PKG + ".audio.action.START";
	public static final String ACTION_PLAY = PKG + ".audio.action.PLAY";
	public static final String ACTION_PAUSE = PKG + ".audio.action.PAUSE";
	public static final String ACTION_STOP = PKG + ".audio.action.STOP";
	public static final String ACTION_PREVIOUS = PKG + ".audio.action.PREVIOUS";
	public static final String ACTION_NEXT = PKG + ".audio.action.NEXT";
	public static final String EXTRA_TRACK_INDEX = PKG + ".extra.TRACK_INDEX";
	public static final String EXTRA_PLAYER_TYPE = PKG + ".extra.PLAYER_TYPE";
	public static final String EXTRA_STATE = PKG + ".extra.STATE";
	public static final String EXTRA_CURRENT_ITEM = PKG + ".extra.CURRENT_ITEM";
	public static final String EXTRA_NOW_PLAYING_TEXT = PKG + ".extra.NOW_PLAYING_TEXT";
	public static final String EXTRA_SEEK_POSITION = PKG + ".extra.SEEK_POSITION";
	public static final String EXTRA_ERROR_MESSAGE = PKG + ".extra.ERROR_MESSAGE";
	public static final String BROADCAST_STATE_CHANGED = PKG + ".broadcast.STATE_CHANGED";
	public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PKG + ".broadcast.NOW_PLAYING_TEXT_CHANGED";
	public static final String BROADCAST_POSITION_CHANGED = PKG + ".broadcast.POSITION_CHANGED";
	public static final String BROADCAST_TRACK_CHANGED = PKG + ".broadcast.TRACK_CHANGED";
	public static final String BROADCAST_ERROR = PKG + ".broadcast.ERROR";

	/**
	 * Playback errors since the last track that played. After as many errors in a row as the
	 * playlist has tracks, the service stops instead of skipping on. Screens reset it when they
	 * hand over a playlist.
	 */
	public int errorCount;

	private boolean autoResume;
	private Playlist playlist;
	private MediaPlayer player;
	private PlaybackState state = PlaybackState.Stopped;
	private AudioItem currentItem;
	private boolean prepared;
	private boolean streaming;
	private int playerType;

	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder<AudioService>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action))
		{
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
			play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
		}
		else if (ACTION_PAUSE.equals(action))
			pause();
		else if (ACTION_STOP.equals(action))
			stop();
		else if (ACTION_PREVIOUS.equals(action))
		{
			if (playlist != null && playlist.previous())
				startTrack();
		}
		else if (ACTION_NEXT.equals(action))
		{
			if (playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL))
				startTrack();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		releasePlayer();
		super.onDestroy();
	}

	public String getPlayAction()
	{
		return ACTION_PLAY;
	}

	public String getPauseAction()
	{
		return ACTION_PAUSE;
	}

	public String getStopAction()
	{
		return ACTION_STOP;
	}

	public String getPreviousAction()
	{
		return ACTION_PREVIOUS;
	}

	public String getNextAction()
	{
		return ACTION_NEXT;
	}

	public Playlist getPlaylist()
	{
		return playlist;
	}

	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
	}

	/**
	 * With auto-resume on, a play of the paused track goes on from where it paused; with it off
	 * the track starts again. Pausing turns it on.
	 */
	public void setAutoResume(boolean autoResume)
	{
		this.autoResume = autoResume;
	}

	public PlaybackState getPlaybackState()
	{
		return state;
	}

	public boolean isPlaying()
	{
		return state == PlaybackState.Playing;
	}

	public boolean isPaused()
	{
		return state == PlaybackState.Paused;
	}

	public boolean isStopped()
	{
		return state == PlaybackState.Stopped;
	}

	/** A track is loaded, so its position and duration are known. */
	public boolean isPrepared()
	{
		return prepared;
	}

	/** The current track comes from the network. */
	public boolean isStreaming()
	{
		return prepared && streaming;
	}

	public AudioItem getCurrentItem()
	{
		return currentItem;
	}

	/** The current track's title, or R.string.no_track when nothing is loaded. */
	public String getNowPlayingText()
	{
		if (currentItem == null)
			return getString(R.string.no_track);
		if (currentItem.title != null && currentItem.title.length() > 0)
			return currentItem.title;
		return currentItem.uri;
	}

	/** Milliseconds; -1 when no track is prepared. */
	public int getCurrentPosition()
	{
		return prepared ? player.getCurrentPosition() : -1;
	}

	/** Milliseconds; -1 when no track is prepared. */
	public int getDuration()
	{
		return prepared ? player.getDuration() : -1;
	}

	public void seekTo(int millis)
	{
		if (prepared)
			player.seekTo(millis);
	}

	public Playlist.RepeatMode getRepeatMode()
	{
		return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
	}

	public void setRepeatMode(Playlist.RepeatMode mode)
	{
		if (playlist != null)
			playlist.repeatMode = mode;
	}

	public Playlist.ShuffleMode getShuffleMode()
	{
		return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
	}

	/** Plays the track at the index; -1 means the current track, or the first of the order. */
	private void play(int index)
	{
		if (playlist == null || playlist.size() == 0)
		{
			broadcastError(getString(R.string.no_track));
			return;
		}
		if (index == -1)
			index = playlist.getCurrentIndex();
		if (autoResume && prepared && state == PlaybackState.Paused && playlist.isCurrentIndex(index))
		{
			player.start();
			setState(PlaybackState.Playing);
			return;
		}
		if (playlist.isValidIndex(index))
			playlist.setCurrentIndex(index);
		else if (!playlist.isValidIndex(playlist.getCurrentIndex()))
			playlist.next(Playlist.AdvanceReason.MANUAL);
		startTrack();
	}

	private void pause()
	{
		if (state == PlaybackState.Playing)
		{
			player.pause();
			autoResume = true;
			setState(PlaybackState.Paused);
		}
	}

	private void stop()
	{
		releasePlayer();
		currentItem = null;
		setState(PlaybackState.Stopped);
		broadcastNowPlayingText();
		stopSelf();
	}

	/** Loads the playlist's current track and starts it once it is prepared. */
	private void startTrack()
	{
		releasePlayer();
		currentItem = playlist.getCurrentItem();
		autoResume = false;
		sendBroadcast(newBroadcast(BROADCAST_TRACK_CHANGED));
		broadcastNowPlayingText();
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnSeekCompleteListener(this);
		streaming = currentItem.isRemote();
		setState(PlaybackState.Preparing);
		try
		{
			if (currentItem.isAsset())
			{
				String path = playlist.audioFolder != null && playlist.audioFolder.length() > 0
						? playlist.audioFolder + "/" + currentItem.uri : currentItem.uri;
				AssetFileDescriptor afd = getAssets().openFd(path);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}
			else
			{
				player.setDataSource(currentItem.uri);
			}
			player.prepareAsync();
		}
		catch (IOException | RuntimeException e)
		{
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void releasePlayer()
	{
		prepared = false;
		if (player != null)
		{
			player.release();
			player = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		prepared = true;
		errorCount = 0;
		mp.start();
		setState(PlaybackState.Playing);
	}

	/** At a track's end: the next one by shuffle order and repeat mode, or stop. */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if (playlist != null && playlist.next(Playlist.AdvanceReason.AUTOMATIC))
			startTrack();
		else
			stop();
	}

	/** Reports the error and skips to the next track, until every track has failed in a row. */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		errorCount++;
		String title = currentItem != null ? currentItem.title : "";
		broadcastError(getString(R.string.unable_to_play_track, title));
		if (playlist != null && errorCount < playlist.size() && playlist.next(Playlist.AdvanceReason.MANUAL))
			startTrack();
		else
			stop();
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp)
	{
		Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
		intent.putExtra(EXTRA_SEEK_POSITION, getCurrentPosition());
		sendBroadcast(intent);
	}

	private void setState(PlaybackState newState)
	{
		state = newState;
		if (playlist != null)
			playlist.playbackState = newState;
		Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
		intent.putExtra(EXTRA_STATE, newState.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		if (currentItem != null)
			intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
		sendBroadcast(intent);
	}

	private void broadcastNowPlayingText()
	{
		Intent intent = newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		intent.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
		sendBroadcast(intent);
	}

	private void broadcastError(String message)
	{
		Intent intent = newBroadcast(BROADCAST_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(intent);
	}

	private Intent newBroadcast(String action)
	{
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		return intent;
	}
}
