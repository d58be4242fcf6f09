/*
 * Plays one sound at a time from the sound.o archive. loadSound extracts the first entry matching
 * a name, replaces any earlier Player, then realizes, prefetches and sets the volume before
 * startPlayback starts it looping. run offers the same start to a thread, and stopPlayback halts a
 * started player; all three share the player field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// sound player - manages midi/wav/mp3 playback

public final class SoundPlayer implements Runnable {

    // audio playback
    public VolumeControl volumeControl;
    private String mimeType = null;
    public Player player;

    // start looping playback once the player is prefetched
    private void startPlayback() {
        // Acts only in the PREFETCHED state (300); a started or closed player is left alone, so a
        // repeated start request does nothing.
        if (player != null ? player.getState() == 300 : false) {
            try {
                SoundPlayer self = this;
                if (player != null ? self.player.getState() != 400 && self.player.getState() != 0 : false) {
                    // A loop count of -1 repeats the sound until it is stopped.
                    self.player.setLoopCount(-1);
                }
                player.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void run() {
        startPlayback();
    }

    // load the first entry of sound.o whose name starts with the given name and play it
    public void loadSound(String name) {
        InputStream stream = GameUtil.openResource(Config.pathParts[0] + "sound.o");
        if (stream == null) {
            return;
        }
        byte[] data = null;
        ByteArrayInputStream soundStream = null;
        try {
            Decoder decoder = new Decoder(stream);
            Vector entries = decoder.listEntries();
            stream.close();

            for (int i = 0; i < entries.size(); i++) {
                String entry = (String) entries.elementAt(i);
                // Prefix match on entry names, and the first hit wins: asking for "bgm" plays
                // whichever of "bgm1.mid" or "bgm2.mid" is listed first.
                if (entry.startsWith(name)) {
                    data = decoder.readEntry(entry);
                    break;
                }
            }
            if (data == null) {
                // With no matching entry the method returns before touching player, so a sound
                // already playing keeps going.
                return;
            }
            soundStream = new ByteArrayInputStream(data);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                stream.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            return;
        }

        // detect MIME type from extension
        if (name.indexOf(".mid") == -1 && name.indexOf(".MID") == -1) {
            if (name.indexOf(".wav") == -1 && name.indexOf(".WAV") == -1) {
                if (name.indexOf(".mp3") != -1 || name.indexOf(".MP3") != -1) {
                    mimeType = "audio/x-mpeg";
                }
            } else {
                mimeType = "audio/x-wav";
            }
        } else {
            mimeType = "audio/midi";
        }

        try {
            if (player != null) {
                // Closing releases the old player's resources before its replacement is built.
                player.close();
                player = null;
            }

            // create new player
            player = Manager.createPlayer(soundStream, mimeType);
            player.realize();
            player.prefetch();
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            volumeControl.setLevel(WindowManager.getInstance().defaultLimit);
            startPlayback();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    // stop playback if the player is started
    public void stopPlayback() {
        SoundPlayer self = this;
        // Only a STARTED (400) player is stopped; it drops back to prefetched, so startPlayback
        // can resume it.
        if (player != null ? player.getState() == 400 : false) {
            try {
                self.player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }
}
