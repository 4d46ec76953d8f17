/*
 * Plays one MIDI clip at a time through a single MMAPI Player chosen by a sound number, and
 * triggers device vibration. playSound loads a clip only when its number differs from
 * currentSound, then starts it. setSoundEnabled controls playback and starts or stops whatever is
 * loaded. The vibration flag is read from GameCore.gotouryStore under storageKey at construction
 * and written back on each change; the sound flag is never stored.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer implements AvatarParts {

  // Audio state
  public int currentSound = 0; // currently loaded sound identifier
  public boolean soundEnabled = false; // whether sound effects are enabled
  public boolean vibrationEnabled = false; // whether vibration is enabled

  // MIDI player components
  private Player player;

  // Persistence key
  private String storageKey = "MyMedia";

  // ================== Initialization and Resource Loading ==================

  public MidiPlayer() {
    Object[] cachedData;
    // Only a stored array of exactly one element is accepted, otherwise vibration stays off; that
    // element must be a Boolean or the cast throws.
    if ((cachedData = GameCore.gotouryStore.loadObjects(storageKey)) != null && cachedData.length == 1) {
      this.vibrationEnabled = ((Boolean) cachedData[0]).booleanValue();
    }
  }

  private boolean loadSound(String resourcePath, int loopCount) {
    boolean loaded = false;

    // The previous player is closed and cleared before a new one is created, with a short pause
    // after the close.
    if (player != null) {
      this.player.close();
      this.player = null;
      try {
        Thread.sleep(100L);
      } catch (Exception ex) {
        // Continue execution
      }
    }

    try {
      // Only a failure in createPlayer leaves player null and returns false; a failure in realize
      // or prefetch leaves a non-null player and still reports true.
      this.player = Manager.createPlayer(getClass().getResourceAsStream(resourcePath), "audio/midi");
      this.player.setLoopCount(loopCount);
      this.player.realize();
      this.player.prefetch();
      this.player.getControl("VolumeControl");
      this.player.getControl("ToneControl");
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (this.player != null) {
      loaded = true;
    }

    return loaded;
  }

  // ================== Playback Control ==================

  public final void release() {
    if (player != null) {
      player.close();
      player = null;
    }
  }

  private void play() {
    if (player != null) {
      try {
        player.start();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public final void pause() {
    if (player != null) {
      try {
        player.stop();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public final void setSoundEnabled(boolean enabled) {
    if (player != null) {
      if (enabled) {
        try {
          // Only a prefetched player, loaded but not running, is started; one that is already
          // started is left alone.
          if (player.getState() == Player.PREFETCHED) {
            player.start();
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      } else {
        try {
          player.stop();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    soundEnabled = enabled;
  }

  public final void playSound(int soundId) {
    if (!soundEnabled) {
      return;
    }

    // Repeating the same id skips reloading and restarts the current clip. An unknown id still
    // updates currentSound but loads nothing, so after playSound(1) then playSound(9) the Switch
    // clip plays again.
    if (currentSound != soundId) {
      currentSound = soundId;
      if (soundId == 1) {
        loadSound("/Switch.mid", 1);
      } else if (soundId == 4) {
        loadSound("/Help.mid", 1);
      } else if (soundId == 2) {
        loadSound("/Press.mid", 1);
      } else if (soundId == 3) {
        loadSound("/Alarm.mid", 1);
      } else if (soundId == 5) {
        loadSound("/Mess1.mid", 1);
      } else if (soundId == 6) {
        loadSound("/Mess2.mid", 1);
      } else if (soundId == 7) {
        // A loop count of -1 repeats the menu music indefinitely; all other clips play once.
        loadSound("/StartMenu.mid", -1);
      }
    }
    play();
  }

  // ================== Vibration Control ==================

  public final void setVibrationEnabled(boolean enabled) {
    vibrationEnabled = enabled;
    Object[] dataToStore = new Object[1];
    dataToStore[0] = new Boolean(vibrationEnabled);
    // Each change is saved immediately as a one-element array, the shape the constructor accepts.
    GameCore.gotouryStore.saveObjects(storageKey, dataToStore);
  }

  public final void vibrate() {
    if (vibrationEnabled) {
      GameCore.display.vibrate(150);
    }
  }
}
