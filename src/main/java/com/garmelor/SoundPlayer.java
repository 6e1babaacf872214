/*
 * Plays one sound resource at a time through a single shared instance. play releases any current
 * player, builds a new one from the resource stream, applies the stored volume if a volume control
 * exists, and starts it with the given loop count. While sound is disabled, play does nothing.
 */
package com.garmelor;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Single shared sound player
public final class SoundPlayer {

  private static final SoundPlayer instance = new SoundPlayer();

  private boolean enabled = true;
  private int volume = 50;

  private VolumeControl volumeControl = null;
  private Player player;

  public static final SoundPlayer getInstance() {
    return instance;
  }

  public final void setEnabled(boolean flag) {
    enabled = flag;
    if (!flag) {
      stop();
    }
  }

  public final boolean isEnabled() {
    return enabled;
  }

  public final void play(String file, String type, int loop) {
    if (!enabled) {
      return;
    }
    if (file == null) {
      return;
    }
    if (player != null) {
      release();
    }
    try {
      InputStream in = ScrollTextBox.openResource(file);
      player = Manager.createPlayer(in, type);
      // The player is realized and prefetched before getControl, since MMAPI players generally
      // offer their controls only once realized.
      player.realize();
      player.prefetch();
      volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
      if (volumeControl != null) {
        volumeControl.setLevel(volume);
      }
      player.setLoopCount(loop);
      player.start();
    } catch (IOException ex) {
      return;
    } catch (MediaException ex) {
      return;
    }
  }

  public final void stop() {
    if (player != null) {
      try {
        player.stop();
      }
      catch (Exception ex) {
        return;
      }
    }
  }

  public final void release() {
    // The finally block closes and clears the player even when stop throws, so the next play
    // starts fresh. stop on its own leaves the player open.
    if (player != null) {
      try {
        player.stop();
      }
      catch (Exception ex) {
        return;
      }
      finally {
        player.close();
        player = null;
        volumeControl = null;
      }
    }
  }
}
