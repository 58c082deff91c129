/*
 * Holds one play record (song name, style, length in seconds and an epoch-second timestamp) and
 * formats it for the history table.
 */
package org.brivono.madhelix.models;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

public class SongEntry {

    public final String SONG_NAME;
    public final String STYLE_NAME;
    public final int LENGTH;
    public final long TIMESTAMP;

    public SongEntry(String songName, String styleName, int length, long timeStamp) {
        SONG_NAME = songName;
        STYLE_NAME = styleName;
        LENGTH = length;
        TIMESTAMP = timeStamp;
    }

    public String getLengthAsString() {
        // Minutes are not folded into hours: 3725 seconds gives 62:05.
        return String.format("%02d:%02d", LENGTH / 60, LENGTH % 60);
    }

    public String getTimePlayedAsString() {
        // The timestamp is read as UTC, not the local zone, then formatted in the default locale's
        // medium style.
        LocalDateTime ldt = Instant.ofEpochSecond(TIMESTAMP).atOffset(ZoneOffset.UTC).toLocalDateTime();
        return ldt.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM));
    }

    @Override
    public String toString() {
        return "'" + SONG_NAME + "' with style '" + STYLE_NAME + "' was played on " + getTimePlayedAsString();
    }
}
