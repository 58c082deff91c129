/*
 * Stand-in for the SoundHelix library, which no registry here serves: only the members that
 * MadHelix calls, written from its callers.
 */
package com.soundhelix.misc;

/**
 * The length and tick resolution of a generated song.
 */
public class Structure {
    private final int ticks;
    private final int ticksPerBeat;

    public Structure(int ticks, int ticksPerBeat) {
        this.ticks = ticks;
        this.ticksPerBeat = ticksPerBeat;
    }

    /**
     * @return The song's length in ticks
     */
    public int getTicks() {
        return ticks;
    }

    /**
     * @return The number of ticks in one beat
     */
    public int getTicksPerBeat() {
        return ticksPerBeat;
    }
}
