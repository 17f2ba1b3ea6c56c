/*
 * The game's sounds: players for the entries of a sound pack, played on channels through the
 * MMAPI. Playing a sound that is not loaded does nothing, and stopping never throws.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class Sound
{
	/** Content type of the sound entries, read from the sound pack by BaseCanvas.openSoundPack. */
	static String contentType = null;
	private static Player[] sounds = null;
	private static Player[] channels = new Player[1];

	public static void init(int count)
	{
		sounds = new Player[count];
	}

	public static void load(String pack, int index) throws Exception
	{
		BaseCanvas.openPackage(pack);
		byte[] data = BaseCanvas.readEntry(index);
		BaseCanvas.closePackage();
		Player player = Manager.createPlayer(new ByteArrayInputStream(data), contentType);
		player.realize();
		player.prefetch();
		sounds[index] = player;
	}

	public static void unload(int index)
	{
		if (sounds[index] != null)
		{
			sounds[index].close();
			sounds[index] = null;
		}
	}

	/** Plays sound on channel loops times, 0 meaning until stopped, at volume 0-100. */
	public static void play(int channel, int sound, int loops, int volume, int priority)
	{
		Player player = sounds == null ? null : sounds[sound];
		if (player == null || !BaseCanvas.soundEnabled)
		{
			return;
		}
		try
		{
			if (channels[channel] != null)
			{
				channels[channel].stop();
			}
			player.setLoopCount(loops == 0 ? -1 : loops);
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null)
			{
				control.setLevel(volume);
			}
			player.setMediaTime(0);
			player.start();
			channels[channel] = player;
		} catch (Exception e)
		{
			TextRenderer.logError("play", "sound " + sound, e);
		}
	}

	public static boolean isPlaying(int channel)
	{
		return channels[channel] != null && channels[channel].getState() == Player.STARTED;
	}

	public static void stopAll()
	{
		for (int i = 0; i < channels.length; i++)
		{
			try
			{
				if (channels[i] != null)
				{
					channels[i].stop();
				}
			} catch (Exception e)
			{
			}
			channels[i] = null;
		}
	}
}
