// Stand-in for Nokia's UI API class com.nokia.mid.sound.Sound, written from the
// game's calls: on a Nokia phone the device provides it. It plays through MIDP's
// javax.microedition.media, and stays silent where the machine has no audio line.
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;

public class Sound implements PlayerListener {
    public static final int FORMAT_WAV = 1;
    public static final int SOUND_PLAYING = 1;
    public static final int SOUND_STOPPED = 0;

    private static final boolean AUDIO = AudioSystem.isLineSupported(new Line.Info(SourceDataLine.class));

    private byte[] data;
    private int note;
    private int duration;
    private Player player;
    private boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    // A tone: the MIDI note nearest to freq (A4 = 440 Hz is note 69), duration in milliseconds.
    public Sound(int freq, long duration) {
        note = 69 + (int) Math.round(12 * Math.log(freq / 440.0) / Math.log(2));
        this.duration = (int) duration;
    }

    // The game plays each sound once (loop 1).
    public void play(int loop) {
        if (!AUDIO) {
            return;
        }
        try {
            if (data == null) {
                Manager.playTone(note, duration, 100);
                return;
            }
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            player.addPlayerListener(this);
            playing = true;
            player.start();
        } catch (Exception e) {
            playing = false;
        }
    }

    public void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (MediaException e) {
        }
        playing = false;
    }

    public int getState() {
        return playing ? SOUND_PLAYING : SOUND_STOPPED;
    }

    public void playerUpdate(Player p, String event, Object eventData) {
        if (PlayerListener.END_OF_MEDIA.equals(event)) {
            playing = false;
        }
    }
}
