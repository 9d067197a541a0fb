/*
 * Device stand-in for the Nokia UI API's Sound, which no registry serves: it keeps its state and
 * hands a WAV clip (type 5) to MicroEmulator's javax.microedition.media player. Where the machine
 * has no sound, playing fails quietly.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class Sound implements PlayerListener {
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private final byte[] data;
    private Player player;
    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public void play(int loops) {
        stop();
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            player.addPlayerListener(this);
            player.setLoopCount(loops);
            player.start();
            state = SOUND_PLAYING;
        } catch (Exception e) {
            // no sound on this machine
        }
    }

    public void stop() {
        state = SOUND_STOPPED;
        if (player != null) {
            player.close();
            player = null;
        }
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        if (player == this.player && PlayerListener.END_OF_MEDIA.equals(event)) {
            state = SOUND_STOPPED;
        }
    }
}
