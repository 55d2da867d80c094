package app.chat;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * The app's sounds: short clips from assets/sound (mic, ringtones, sound effects, a friend's
 * notification sound) and the notification ringtone, one at a time, and the ringer mode the
 * callers check before playing (AudioManager's: 2 normal, 1 vibrate, 0 silent).
 */
public class SoundSettings {

  private final Context context;
  private MediaPlayer player;

  public SoundSettings(Context context) {
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
  }

  private AudioManager audio() {
    return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  }

  /** The ringer mode. */
  public int getMode() {
    return audio().getRingerMode();
  }

  public int getState() {
    return getMode();
  }

  public int getChatState() {
    return getMode();
  }

  /** True when the notification stream is not muted. */
  public boolean isSoundOn() {
    return audio().getStreamVolume(AudioManager.STREAM_NOTIFICATION) > 0;
  }

  /** Plays a clip from assets/sound, e.g. "holdmic.mp3". */
  public synchronized void playSound(String name) {
    stopSound();
    try {
      AssetFileDescriptor fd = context.getAssets().openFd("sound/" + name);
      player = new MediaPlayer();
      player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
      fd.close();
      player.prepare();
      player.start();
    } catch (Exception e) {
      stopSound();
    }
  }

  /** Plays a clip from assets/sound, over and over when loop is set (the call's ringing). */
  public synchronized void play(String name, boolean loop) {
    playSound(name);
    if (player != null)
      player.setLooping(loop);
  }

  public void stop() {
    stopSound();
  }

  /** A friend's chosen notification sound (an asset name). */
  public void setSoundPath(String name) {
    playSound(name);
  }

  /** A chosen ringtone, played as a preview. */
  public void setRingtone(String name) {
    playSound(name);
  }

  /** Plays a sound by its URI (the default notification sound). */
  public synchronized void setSoundUri(Uri uri) {
    stopSound();
    try {
      player = MediaPlayer.create(context, uri);
      if (player != null)
        player.start();
    } catch (Exception e) {
      stopSound();
    }
  }

  public synchronized void stopSound() {
    if (player != null) {
      try {
        player.stop();
      } catch (IllegalStateException e) {
      }
      player.release();
      player = null;
    }
  }

  public void reset() {
    stopSound();
  }
}
