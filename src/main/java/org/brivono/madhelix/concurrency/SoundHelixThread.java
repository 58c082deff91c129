package org.brivono.madhelix.concurrency;

import com.soundhelix.component.player.impl.MidiPlayer;
import com.soundhelix.misc.SongContext;
import com.soundhelix.util.SongUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;
import java.util.Random;

import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.brivono.madhelix.MadHelix;
import org.brivono.madhelix.utils.PathUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A thread that acts as a wrapper for SoundHelix and its
 * accompanying song parameters.
 *
 */
public class SoundHelixThread extends Thread {

	//====================================================================================
	//
	// Variables
	//
	//====================================================================================

	/**
	 * A reference to MadHelix's main window instance.
	 */
	private MadHelix madHelix = null;

	/**
	 * Represents the state of SoundHelixThread.
	 */
	private volatile Status helixStatus = Status.STOPPED;
	
	/**
	 * The currently playing song.
	 */
	private SongContext currentSong = null;
	
	/**
	 * The parameters given to the thread to generate
	 * the next song.
	 */
	public final SongParams nextSong = new SongParams();
	
	/**
	 * Prevents simultaneous reads and writes
	 * of the user preferences file.
	 */
	private Object prefsFileLock = new Object();
	
	/*
	 * The user's preferences.
	 */

	/**
	 * The path in which MIDI files are placed.
	 */
	private volatile File midiOutDir = new File(PathUtils.getMidiDirPath());
	
	/**
	 * Determines if MIDI is exported during playback.
	 */
	private volatile boolean exportingMidi = false;
	/**
	 * Determines if played songs are logged.
	 */
	private volatile boolean loggingSongs = true;
	
	/**
	 * Fires every half second.
	 */
	private volatile Timer timer = new Timer(500, new ActionListener() {
		// Swing's Timer fires this listener on the event dispatch thread, so refreshTimer runs
		// there and not on this player thread.
		public void actionPerformed(ActionEvent ev) {
			madHelix.refreshTimer();
		}
	});
	
	//====================================================================================
	//
	// Constructor
	//
	//====================================================================================
	public SoundHelixThread(MadHelix madHelixInstance, String name) {
		super(name);
		madHelix = madHelixInstance;
		// As a daemon this thread does not keep the JVM alive on its own; setDaemon has to come
		// before start() or it throws.
		this.setDaemon(true);
		
		try {
			// If loading fails, the field defaults stay (export off, logging on, 500 ms timer).
			// Values read before the failing element may already have changed.
			loadPreferences();
		}
		catch(Exception ex) {
			JOptionPane.showMessageDialog(madHelix, Objects.toString(ex.getMessage(), ex.toString()), "Error loading preferences", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	//====================================================================================
	//
	// Enum
	//
	//====================================================================================
	/**
	 * Used to determine the state of the player.
	 */
	private enum Status {
		STOPPED,
		LOADING,
		PLAYING
	}
	
	//====================================================================================
	//
	// Inner classes
	//
	//====================================================================================
	/**
	 * Stores information about the next song to be generated.
	 * Shared between SoundHelixThread and the MadHelix instance.
	 */
	public class SongParams {
		/**
		 * Title to be used in song name generation, if any.
		 */
		public volatile String title = null;
		/**
		 * Style for generation.
		 */
		public volatile String style = null;
		/**
		 * When true, signals the start of song generation.
		 */
		public volatile boolean cued = false;
	}

	//====================================================================================
	//
	// Methods
	//
	//====================================================================================

	/**
	 * Gets the current status of the SoundHelixThread.
	 * @return The state of the SoundHelixThread thread.
	 */
	public Status getStatus() {
		return helixStatus;
	}
	
	/**
	 * Called after thread start() is called.
	 */
	public void run() {
		while(true) {
			// A song cued while startSoundHelix was still running starts straight away, without
			// waiting for another notify.
			if(!nextSong.cued) {
				synchronized(this) {
					try {
						// wait() releases this monitor, so the synchronized playSong can take it
						// and call notify. cued is checked again under the monitor, so a song
						// cued just after the check above is not missed.
						if(!nextSong.cued) wait();		//wait until playSong() is called
					}
					catch(InterruptedException ex) {
						// Interrupting the thread is the only way out of this loop; it ends the
						// thread.
						return;
					}
				}
			}
			
			startSoundHelix();
		}
	}
	
	/*
	 * Exporting
	 */
	/**
	 * Gets the current MIDI output directory
	 * @return A File representing the current MIDI output directory.
	 */
	public File getMidiOutDir() {
		return midiOutDir;
	}
	/**
	 * Sets the MIDI output directory. Does not save to preferences.
	 */
	public void setMidiOutDir(File f) {
		midiOutDir = f;
	}
	
	/**
	 * Gets the state of MIDI exporting.
	 * @return True if MIDI files are exported; otherwise false.
	 */
	public boolean isExportingMidi() {
		return exportingMidi;
	}
	
	/**
	 * Sets the state of MIDI exporting. Does not save to preferences.
	 */
	public void setExportingMidi(boolean onOff) {
		exportingMidi = onOff;
	}
	
	/*
	 * Logging songs
	 */
	/**
	 * Gets the status of song logging.
	 * @return True if songs are logged; otherwise false.
	 */
	public boolean isLoggingSongs() {
		return loggingSongs;
	}
	
	/**
	 * Sets the status of song logging. Does not save to preferences.
	 */
	public void setLoggingSongs(boolean onOff) {
		loggingSongs = onOff;
	}

	/**
	 * Gets the length of the timer in milliseconds.
	 * @return The length of the timer in milliseconds.
	 */
	public int getTimerInterval() {
		return timer.getDelay();
	}
	
	/**
	 * Sets the length of the timer in milliseconds.
	 */
	public void setTimerInterval(int interv) {
		timer.setDelay(interv);
	}
	
	/**
	 * Wakes the player thread if it is sleeping.
	 * If a song is already playing, cancel the song
	 * and start the new song.
	 */
	public synchronized void playSong() {
		// While a song is generating, the request is not acted on here. If the caller has set
		// nextSong.cued, run() sees it on its next pass.
		if(helixStatus != Status.LOADING) {
			stopSong();
			notify();
		}
	}
	
	/**
	 * Cancels playback of the current song.
	 */
	public synchronized void stopSong() {
		if(currentSong != null) currentSong.getPlayer().abortPlay();
	}
	
	/**
	 * Gets the currently playing song.
	 */
	public SongContext getSong() {
		return currentSong;
	}

	/**
	 * Attempts to seek the current song.
	 * @param ticks The number of ticks to attempt to seek.
	 */
	public void seek(int ticks) {
		// currentSong stays set after a song ends, so the status check, not a null check, is what
		// blocks seeking a stopped song.
		if(helixStatus == Status.PLAYING) {
			currentSong.getPlayer().skipToTick(ticks);
		}
	}

	/**
	 * Length of the currently playing song in ticks.
	 * @return The number of ticks in the currently playing song.
	 */
	public int songLength() {
		// Before the first song these getters return 0. Afterwards they report the last generated
		// song, even when stopped.
		if(currentSong == null) return 0;
		return currentSong.getStructure().getTicks();
	}
	
	/**
	 * Gets the current tick.
	 * @return The current tick position in the song.
	 */
	public int getCurrentTick() {
		if(currentSong == null) return 0;
		return currentSong.getPlayer().getCurrentTick();
	}
	
	/**
	 * Gets the current song's milli-beats per minute.
	 * @return The current song's milli-beats per minute.
	 */
	public int getMilliBPM() {
		if(currentSong == null) return 0;
		return currentSong.getPlayer().getMilliBPM();
	}
	
	/**
	 * Gets the current song's ticks per beat.
	 * @return The current song's ticks per beat.
	 */
	public int getTicksPerBeat() {
		if(currentSong == null) return 0;
		return currentSong.getStructure().getTicksPerBeat();
	}
	
	/**
	 * Converts a tick position in the song to seconds.
	 * @returns If no song is playing, 0. Otherwise, the number of seconds corresponding to the tick position.
	 */
	private int tickPositionToSeconds(int ticks) {
		if(currentSong == null || helixStatus != Status.PLAYING) return 0;
		// Example: tick 9600 at 120000 milli-BPM and 160 ticks per beat gives 9600*60000 /
		// (160*120000) = 30 s, truncated to whole seconds. The product is taken as a long, since
		// ticks * 60000 passes the int range beyond 35791 ticks.
		return (int) ((ticks * 60000L) / (getTicksPerBeat() * getMilliBPM()));
	}
	
	/**
	 * Converts seconds to tick position for the playing song.
	 * @returns If no song is playing, 0. Otherwise, the tick position of the song corresponding to the seconds value.
	 */
	private int secondsToTickPosition(int seconds) {
		if(currentSong == null || helixStatus != Status.PLAYING) return 0;
		// Inverse of the above: 30 s * 160 * 120000 / 60000 = 9600 ticks. Division truncates
		// toward zero, also for negative deltas.
		return (seconds * getTicksPerBeat() * getMilliBPM()) / 60000;
	}
	
	/**
	 * Gets the current song position in seconds.
	 */
	public int getCurrentPos() {
		return tickPositionToSeconds(getCurrentTick());
	}
	
	/**
	 * Given a delta value in seconds, calculate the tick delta
	 * and add that offset to the current tick position.
	 * @param delta The delta in seconds from the current position.
	 * @returns The tick corresponding to the location in song time
	 * delta seconds from the current tick position in the song.
	 */
	public int getSongTimeDelta(int delta) {
		// The result is clamped to [0, songLength-1]; for example, tick 100 with a delta of -30 s
		// gives 0. With no song, the upper bound is -1 and max() still returns 0.
		return Math.max(0, Math.min(songLength()-1, (getCurrentTick() + secondsToTickPosition(delta))));
	}
	
	/**
	 * Sets up the MIDI exporting before playback.
	 */
	private void setUpMidiExport(String songName, String style) {
		// The file is named <dir>/<song name>-<style>.mid. If the player is not a MidiPlayer, the
		// cast throws ClassCastException, which the catch reports.
		try {
			((MidiPlayer)currentSong.getPlayer()).setMidiFilename(midiOutDir + File.separator + songName + "-" + style + ".mid");
		}
		catch(Exception ex) {
			JOptionPane.showMessageDialog(madHelix, Objects.toString(ex.getMessage(), ex.toString()), "Could not set MIDI filename.", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Load user's preferences.
	 */
	public void loadPreferences() throws IOException, ParserConfigurationException, SAXException {
		//loading prefs is critical; get a lock on prefsFileLock
		synchronized(prefsFileLock) {
			// A missing preferences file is not an error; current values are kept.
			File prefs = new File(PathUtils.getPrefsPath());
			
			if(prefs.exists()) {
				//establish a domBuilder
				DocumentBuilderFactory domFact = DocumentBuilderFactory.newInstance();
				//the preferences file never needs a DOCTYPE; refuse one to block external entities
				domFact.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder domBuild = domFact.newDocumentBuilder();
				
				//use domBuilder to read xml file via dom parser
				Document doc = domBuild.parse(prefs);
				//create reference to document root node
				Element root = doc.getDocumentElement();
				
				// Every element must exist: item(0) is null for a missing tag, and the exception
				// reaches the caller. parseBoolean yields false for anything but "true".
				loggingSongs 	= Boolean.parseBoolean(root.getElementsByTagName("log-songs").item(0).getTextContent());
				// This goes through setTimerInterval so the live Swing Timer delay changes too.
				setTimerInterval(Integer.parseInt(root.getElementsByTagName("timer-interval").item(0).getTextContent()));
				// export-files and output-directory are looked up inside midi, matching the
				// nesting that savePreferences writes.
				Element exporting = (Element)root.getElementsByTagName("midi").item(0);
				exportingMidi 	= Boolean.parseBoolean(exporting.getElementsByTagName("export-files").item(0).getTextContent());
				Node midiPath	= exporting.getElementsByTagName("output-directory").item(0);
				midiOutDir = new File(midiPath.getTextContent());
			}
		}
	}
	
	/**
	 * Save user's preferences.
	 */
	public void savePreferences() throws IOException, XMLStreamException {
		//saving prefs is critical; get a lock on prefsFileLock
		synchronized(prefsFileLock) {
			// This overwrites the whole file. Tag names and nesting must stay in step with
			// loadPreferences.
			FileWriter outputFile = new FileWriter(PathUtils.getPrefsPath());
			XMLOutputFactory xmlFactory = XMLOutputFactory.newFactory();
			XMLStreamWriter xmlWriter = xmlFactory.createXMLStreamWriter(outputFile);
			
			xmlWriter.writeStartDocument();
			// The newline and space characters only indent the file; loadPreferences finds
			// elements by tag name.
			xmlWriter.writeCharacters("\n");
			xmlWriter.writeStartElement("madhelix-preferences");
			
			xmlWriter.writeCharacters("\n  ");
			xmlWriter.writeStartElement("midi");
			{
				xmlWriter.writeCharacters("\n    ");
				writeElementWithValue(xmlWriter, "export-files", exportingMidi);
				xmlWriter.writeCharacters("\n    ");
				writeElementWithValue(xmlWriter, "output-directory", midiOutDir.toString());
			}
			xmlWriter.writeCharacters("\n  ");
			xmlWriter.writeEndElement(); //midi
			xmlWriter.writeCharacters("\n  ");
			writeElementWithValue(xmlWriter, "timer-interval", getTimerInterval());
			xmlWriter.writeCharacters("\n  ");
			writeElementWithValue(xmlWriter, "log-songs", loggingSongs);
			
			xmlWriter.writeCharacters("\n");
			xmlWriter.writeEndElement(); //madhelix-preferences
			xmlWriter.writeCharacters("\n");
			xmlWriter.writeEndDocument();
			
			// Closing an XMLStreamWriter does not close the underlying Writer, so the FileWriter
			// is closed separately.
			xmlWriter.close();
			outputFile.close();
		}
	}
	
	/**
	 * Writes an element with text.
	 * @param writer The parent writer.
	 * @param tagName The name of the subelement to write.
	 * @param value The text value of the subelement to write.
	 */
	private void writeElementWithValue(XMLStreamWriter writer, String tagName, Object value) throws XMLStreamException {
		writer.writeStartElement(tagName);
		// Booleans become "true"/"false" and the interval its decimal digits, which is what
		// parseBoolean and parseInt expect back.
		writer.writeCharacters(value.toString());
		writer.writeEndElement();
	}
	
	/**
	 * Starts the song generation process using the information stored in {@link #nextSong}.
	 */
	private void startSoundHelix() {
		// Title and style are copied and cued cleared before generating, so a request made during
		// loading is kept for the next pass of run().
		String songTitle = nextSong.title;
		String songStyle = nextSong.style;
		nextSong.cued = false;
		//start working
		helixStatus = Status.LOADING;
		madHelix.setStatus("Loading...");
		madHelix.setTitle("Loading... - MadHelix");
		madHelix.setControlsEnabled(false);
		//fetch the style's xml file
		File stylePath = new File(PathUtils.getStylesDirPath() + File.separator + songStyle + ".xml");
		try {
			//determine if we should use a seed or a string
			if(songTitle == null || songTitle.equals("")) {
				currentSong = SongUtils.generateSong(stylePath.toURI().toURL(), new Random().nextLong());
			}
			else {
				currentSong = SongUtils.generateSong(stylePath.toURI().toURL(), songTitle);
			}
			// The MIDI filename has to be set before play() starts.
			if(exportingMidi) setUpMidiExport(currentSong.getSongName(), songStyle);
			
			if(loggingSongs) madHelix.logSong(currentSong.getSongName(), songStyle);
			
			//new song means new length
			madHelix.refreshLength();
			
			//go move it
			helixStatus = Status.PLAYING;
			timer.start();
			madHelix.setStatus("Playing", currentSong.getSongName(), songStyle);
			madHelix.setTitle(currentSong.getSongName() + " - MadHelix");
			madHelix.setControlsEnabled(true);
			currentSong.getPlayer().play(currentSong);
		}
		catch(NoClassDefFoundError ex) {
			JOptionPane.showMessageDialog(madHelix, "Cannot find module " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			madHelix.setStatus("Error");
		}
		catch(Exception ex) {
			System.out.println(ex.getClass());
			JOptionPane.showMessageDialog(madHelix, Objects.toString(ex.getMessage(), ex.toString()), "Exception occurred", JOptionPane.ERROR_MESSAGE);
			madHelix.setStatus("Error");
		}
		finally {
			// This runs on success and on failure, so status always returns to STOPPED and the
			// controls are re-enabled.
			madHelix.setControlsEnabled(true);
			madHelix.setTitle("MadHelix");
			madHelix.zeroTimer();
			helixStatus = Status.STOPPED;
		}
		
		// This also runs after either catch, so an "Error" status is replaced by "Ready" here.
		madHelix.setStatus("Ready");
		timer.stop();
	}
}
