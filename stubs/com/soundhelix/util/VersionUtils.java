/*
 * Stand-in for the SoundHelix library, which no registry here serves: only the members that
 * MadHelix calls, written from its callers.
 */
package com.soundhelix.util;

/**
 * Version of this stand-in.
 */
public class VersionUtils {
    /**
     * @return The stand-in's own version string
     */
    public static String getVersion() {
        return "stand-in 1.0";
    }
}
