/*
 * Stand-in for the SoundHelix library, which no registry here serves: only the members that
 * MadHelix calls, written from its callers.
 */
package com.soundhelix.misc;

import javax.sound.midi.Sequence;

import com.soundhelix.component.player.Player;

/**
 * A generated song: its name, structure, notes and the player that plays it.
 */
public class SongContext {
    private final String songName;
    private final Structure structure;
    private final Player player;
    private final Sequence sequence;

    public SongContext(String songName, Structure structure, Player player, Sequence sequence) {
        this.songName = songName;
        this.structure = structure;
        this.player = player;
        this.sequence = sequence;
    }

    public String getSongName() {
        return songName;
    }

    public Structure getStructure() {
        return structure;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * @return The song's notes, one tick per MIDI tick
     */
    public Sequence getSequence() {
        return sequence;
    }
}
