package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Holds one MMAPI player a slot. Slots whose load failed stay empty and are skipped.
 */
public final class AudioPlayer {

	public AudioPlayer(int slots) {
		players = new Player[slots];
	}

	/**
	 * Makes the player of a slot for the stream, with its loop count and volume (0..100).
	 */
	public final void load(int slot, byte volume, InputStream stream, String contentType, int loopCount) throws Exception {
		Player player = Manager.createPlayer(stream, contentType);
		if (player == null)
			throw new MediaException("No player for " + contentType);
		player.setLoopCount(loopCount);
		player.realize();
		VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
		if (control != null)
			control.setLevel(volume);
		players[slot] = player;
	}

	/**
	 * Gets every loaded player ready to start at once.
	 */
	public final void prepare() {
		for (int i = 0; i < players.length; i++) {
			try {
				if (players[i] != null)
					players[i].prefetch();
			} catch (Exception e) {
				System.out.println("Sound " + i + " not ready: " + e);
			}
		}
	}

	/**
	 * Starts the sound of a slot from its beginning.
	 */
	public final void play(int slot) {
		try {
			if (players[slot] != null) {
				players[slot].stop();
				players[slot].setMediaTime(0);
				players[slot].start();
			}
		} catch (Exception e) {
			System.out.println("Sound " + slot + " not played: " + e);
		}
	}

	public final void stop(int slot) {
		try {
			if (players[slot] != null)
				players[slot].stop();
		} catch (Exception e) {
			System.out.println("Sound " + slot + " not stopped: " + e);
		}
	}

	private final Player[] players;
}
