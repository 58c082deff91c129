package org.brivono.madhelix.utils;

/**
 * Versions of this program and of the SoundHelix library it uses.
 */
public class VersionUtils {
    public static final byte MAJOR = 0;
    public static final byte MINOR = 4;
    public static final byte BUGFIX = 0;
    public static final String VERSION_NAME = "Adaptable Edition";

    /**
     * @return The version of Mad Helix as a string
     */
    public static String getMadHelixVersionAsString() {
        // Formats the byte fields as, for example, "0.4.0".
        return String.format("%d.%d.%d", MAJOR, MINOR, BUGFIX);
    }

    /**
     * @return The version of SoundHelix as a string
     */
    public static String getSoundHelixVersionAsString() {
        return com.soundhelix.util.VersionUtils.getVersion();
    }
}
