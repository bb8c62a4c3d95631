/*
 * Wraps one realized media player for a bundled resource. When creating it fails, player stays
 * null and every call does nothing, because play checks for null and the other methods swallow the
 * exception. enabled, flipped by resume, gates only play.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final public class MidiPlayer {
    public Player player;
    public boolean enabled = true;

    // without a sound output the game goes on silently
    public MidiPlayer(String resource, String type) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(resource), type);
            player.realize();
        } catch (Exception e) {
            player = null;
        }
    }

    public void setVolume(int level) {
        try {
            VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
            // Maps 0-255 onto the control's 0-100 scale: 255 gives 100, and 128 gives 50 after
            // integer division.
            volume.setLevel(level * 100 / 255);
        } catch (Exception e) {
        }
    }

    public void play(int loops) {
        if (enabled && player != null) {
            try {
                // Stopping and rewinding first makes every play start from the beginning, even
                // while the tune is running.
                player.stop();
                player.setMediaTime(0);
                player.setLoopCount(loops);
                player.start();
            } catch (Exception e) {
            }
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (Exception e) {
        }
    }

    // the music switch: turning it off stops the sound
    public void resume() {
        enabled = !enabled;
        if (!enabled) {
            stop();
        }
    }
}
