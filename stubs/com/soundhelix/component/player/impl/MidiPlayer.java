/*
 * Stand-in for the SoundHelix library, which no registry here serves: only the members that
 * MadHelix calls, written from its callers.
 */
package com.soundhelix.component.player.impl;

import java.io.File;
import java.io.IOException;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequencer;

import com.soundhelix.component.player.Player;
import com.soundhelix.misc.SongContext;

/**
 * Plays a song through the JDK's sequencer, which is connected to no synthesizer (these machines
 * have no sound device), and can first write it as a standard MIDI file.
 */
public class MidiPlayer implements Player {
    private final int bpm;
    private volatile String midiFilename = null;
    private volatile Sequencer sequencer = null;
    private volatile boolean aborted = false;

    public MidiPlayer(int bpm) {
        this.bpm = bpm;
    }

    /**
     * The next play writes the whole song to this path first.
     */
    public void setMidiFilename(String midiFilename) {
        this.midiFilename = midiFilename;
    }

    @Override
    public void play(SongContext song)
            throws IOException, MidiUnavailableException, InvalidMidiDataException, InterruptedException {
        if (midiFilename != null) {
            File file = new File(midiFilename).getAbsoluteFile();
            file.getParentFile().mkdirs();
            MidiSystem.write(song.getSequence(), 1, file);
        }

        Sequencer opened = MidiSystem.getSequencer(false);
        opened.open();
        try {
            opened.setSequence(song.getSequence());
            sequencer = opened;
            opened.start();
            // The sequencer stops by itself at the end of the song.
            while (!aborted && opened.isRunning()) {
                Thread.sleep(20);
            }
        } finally {
            opened.close();
        }
    }

    @Override
    public void abortPlay() {
        aborted = true;
    }

    @Override
    public void skipToTick(int tick) {
        Sequencer current = sequencer;
        if (current != null) {
            current.setTickPosition(tick);
        }
    }

    @Override
    public int getCurrentTick() {
        Sequencer current = sequencer;
        return current == null ? 0 : (int) current.getTickPosition();
    }

    @Override
    public int getMilliBPM() {
        return bpm * 1000;
    }
}
