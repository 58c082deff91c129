/*
 * Stand-in for the SoundHelix library, which no registry here serves: only the members that
 * MadHelix calls, written from its callers.
 */
package com.soundhelix.component.player;

import com.soundhelix.misc.SongContext;

/**
 * Plays one generated song.
 */
public interface Player {
    /**
     * Plays the song in real time; returns when it ends or {@link #abortPlay()} is called.
     */
    void play(SongContext song) throws Exception;

    /**
     * Ends the playing song, or the next call of play at once.
     */
    void abortPlay();

    /**
     * Moves the playing position to the tick.
     */
    void skipToTick(int tick);

    /**
     * @return The playing position in ticks
     */
    int getCurrentTick();

    /**
     * @return The tempo in beats per minute, times 1000
     */
    int getMilliBPM();
}
