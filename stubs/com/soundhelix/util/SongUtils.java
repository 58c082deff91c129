/*
 * Stand-in for the SoundHelix library, which no registry here serves: only the members that
 * MadHelix calls, written from its callers.
 */
package com.soundhelix.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.soundhelix.component.player.impl.MidiPlayer;
import com.soundhelix.misc.SongContext;
import com.soundhelix.misc.Structure;

/**
 * Generates songs from a style file: root SoundHelix, a structure with bars, beatsPerBar and
 * ticksPerBeat, and a player with bpm.
 */
public class SongUtils {
    /** Notes of the major pentatonic scale, in semitones above the key. */
    private static final int[] SCALE = {0, 2, 4, 7, 9};

    /**
     * Generates a song whose name is made from the seed.
     */
    public static SongContext generateSong(URL styleFile, long randomSeed)
            throws IOException, ParserConfigurationException, SAXException, InvalidMidiDataException {
        return generateSong(styleFile, Long.toHexString(randomSeed));
    }

    /**
     * Generates a song whose notes are chosen by a Random seeded from the name, so the same name
     * and style always give the same song.
     */
    public static SongContext generateSong(URL styleFile, String songName)
            throws IOException, ParserConfigurationException, SAXException, InvalidMidiDataException {
        Element root;
        try (InputStream in = styleFile.openStream()) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        Element structure = child(root, "structure", styleFile);
        int bars = number(structure, "bars", styleFile);
        int beatsPerBar = number(structure, "beatsPerBar", styleFile);
        int ticksPerBeat = number(structure, "ticksPerBeat", styleFile);
        int bpm = number(child(root, "player", styleFile), "bpm", styleFile);
        int ticks = bars * beatsPerBar * ticksPerBeat;

        Sequence sequence = new Sequence(Sequence.PPQ, ticksPerBeat);
        Track track = sequence.createTrack();
        int microsPerBeat = 60000000 / bpm;
        byte[] tempo = {(byte) (microsPerBeat >> 16), (byte) (microsPerBeat >> 8), (byte) microsPerBeat};
        track.add(new MidiEvent(new MetaMessage(0x51, tempo, 3), 0));

        Random random = new Random(songName.hashCode());
        int key = 48 + random.nextInt(12);
        // Notes follow one another to the last tick, so the song is exactly ticks long.
        for (int tick = 0; tick < ticks; ) {
            int end = Math.min(ticks, tick + 1 + random.nextInt(2 * ticksPerBeat));
            int pitch = key + SCALE[random.nextInt(SCALE.length)] + 12 * random.nextInt(3);
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, pitch, 64 + random.nextInt(48)), tick));
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, pitch, 0), end));
            tick = end;
        }

        return new SongContext(songName, new Structure(ticks, ticksPerBeat), new MidiPlayer(bpm), sequence);
    }

    private static Element child(Element parent, String tag, URL styleFile) throws IOException {
        NodeList found = parent.getElementsByTagName(tag);
        if (found.getLength() == 0) {
            throw new IOException(styleFile + " has no <" + tag + ">");
        }
        return (Element) found.item(0);
    }

    private static int number(Element parent, String tag, URL styleFile) throws IOException {
        return Integer.parseInt(child(parent, tag, styleFile).getTextContent().trim());
    }
}
