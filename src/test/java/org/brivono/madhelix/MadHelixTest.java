/*
 * Drives whole features end to end through real MadHelix windows: command-line output, the style
 * list and history at start, playing, stopping, skipping and seeking, history logging and replay,
 * MIDI export, preferences and the About box. Each test gets a fresh home from WindowFixture.
 * Tests act on Swing components found by type, text or tooltip, on the event thread. Because songs
 * load and play off the event thread, results are polled with until(). Modal dialogs are opened
 * with invokeLater, which leaves the test thread free to answer them.
 */
package org.brivono.madhelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.sound.midi.MidiSystem;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.brivono.madhelix.dialogs.AboutBox;
import org.brivono.madhelix.dialogs.PrefsDialog;
import org.junit.Test;

/**
 * One test a job, through real windows as main() joins them.
 */
public class MadHelixTest extends WindowFixture {

	@Test
	public void versionPrintsVersionAndLicence() {
		// run swaps System.out for a buffer while main runs, so the printed text can be checked.
		String printed = run("--version");
		assertTrue(printed, printed.startsWith("MadHelix version 0.4.0\n"));
		assertTrue(printed, printed.contains("GNU General Public License, version 3 only"));
	}

	@Test
	public void helpPrintsUsageWithBothOptions() {
		String printed = run("--help");
		assertTrue(printed, printed.startsWith("Usage: java -jar "));
		assertTrue(printed, printed.contains("--help     Show this message"));
		assertTrue(printed, printed.contains("--version  Show the version"));
	}

	@Test
	public void startListsSortedStylesAndLoadsHistory() throws Exception {
		// Names under four characters come among the styles and do not end the scan.
		write("styles/a", "");
		write("styles/x.y", "");
		// With Long and Short from the fixture there are five real styles, written here out of
		// order on purpose.
		style("Zed", 1);
		style("Bass", 1);
		style("Piano", 1);
		write("history.xml", "<madhelix-history>\n"
				+ "<entry name=\"new\" style=\"Long\" length=\"3700\" timestamp=\"2\"/>\n"
				+ "<entry name=\"old\" style=\"Short\" length=\"125\" timestamp=\"1\"/>\n"
				+ "<entry name=\"first\" style=\"Short\" length=\"5\" timestamp=\"0\"/>\n"
				+ "</madhelix-history>");
		MadHelix window = open();
		// state() joins the status, song, style, timer and length labels. Waiting for Ready lets
		// start-up finish before the combo box is read.
		until("Ready", () -> state(window).startsWith("Ready|"));
		List<String> styles = edt(() -> {
			JComboBox<?> choice = one(window, JComboBox.class);
			String[] items = new String[choice.getItemCount()];
			for (int i = 0; i < items.length; i++)
				items[i] = choice.getItemAt(i).toString();
			return Arrays.asList(items);
		});
		// Random comes first, then the styles sorted by name. The files a and x.y do not appear.
		assertEquals(Arrays.asList("Random", "Bass", "Long", "Piano", "Short", "Zed"), styles);
		// Rows keep the file's newest-first order. Lengths are seconds shown as minutes:seconds
		// with no hours, so 3700 s is 61:40 and 125 s is 02:05.
		assertEquals(Arrays.asList("new|Long|61:40", "old|Short|02:05", "first|Short|00:05"), rows(window));
	}

	@Test
	public void startWithoutStylesDisablesPlaying() throws Exception {
		// This deletes every style, including the fixture's Long and Short.
		for (File style : new File(home, "styles").listFiles())
			style.delete();
		// open() is not used, because the error message must be answered before the window is
		// shown.
		SwingUtilities.invokeLater(MadHelix::new);
		answer("No .xml files found in the styles directory", "OK");
		MadHelix window = showing(MadHelix.class);
		until("No styles", () -> state(window).startsWith("No styles available.|")
				&& !button(window, "Play").isEnabled() && !button(window, "Stop").isEnabled()
				&& !button(window, "Skip back").isEnabled() && !button(window, "Skip forward").isEnabled());
	}

	@Test
	public void playShowsTheSongAndErrors() throws Exception {
		// Gone is listed, but its file is missing when it is played.
		style("Gone", 1);
		MadHelix window = open();
		new File(home, "styles/Gone.xml").delete();
		play(window, "tune", "Long");
		// Long is 640 ticks at 16 ticks a second, so the length reads 00:40. The title gains the
		// song name while it plays.
		until("tune playing", () -> state(window).matches("Playing\\|tune\\|Long\\|00:01\\|00:40")
				&& window.getTitle().equals("tune - MadHelix"));

		// An empty name plays a generated one, in a style that Random picks.
		play(window, "", "Random");
		// Play enabled again means loading has finished. The status must name the song just logged
		// in the newest row.
		until("a second song playing", () -> rows(window).size() == 2 && button(window, "Play").isEnabled()
				&& state(window).startsWith("Playing|" + rows(window).get(0).split("\\|")[0] + "|"));
		// A generated name is made of word characters, and Random picks one of the playable
		// styles.
		assertTrue(rows(window).get(0), rows(window).get(0).matches("\\w+\\|(Long|Short)\\|.*"));

		play(window, "lost", "Gone");
		// answer() returns the dialog's message, which names the missing file.
		String message = answer("Exception occurred", "OK");
		assertTrue(message, message.contains("Gone.xml"));
		// After the error, the song and style labels hold a single space and both times reset to
		// 00:00.
		until("Ready", () -> state(window).equals("Ready| | |00:00|00:00"));
	}

	@Test
	public void stopReturnsToReady() throws Exception {
		MadHelix window = open();
		playing(window, "tune", "Long");
		press(window, "Stop");
		// Stopping also restores the plain title.
		until("Ready", () -> state(window).equals("Ready| | |00:00|00:00")
				&& window.getTitle().equals("MadHelix"));
	}

	@Test
	public void skipAndSeekMoveThePosition() throws Exception {
		MadHelix window = open();
		playing(window, "tune", "Long");
		press(window, "Skip forward");
		// Playing keeps advancing, so any second in the thirties of the 40-second song is
		// accepted.
		until("00:3x", () -> state(window).matches("Playing\\|.*\\|00:3\\d\\|00:40"));
		press(window, "Skip back");
		until("00:00", () -> state(window).matches("Playing\\|.*\\|00:00\\|00:40"));
		// A drag of the seek bar to tick 320, 20 s in.
		edt(() -> {
			JSlider seekBar = one(window, JSlider.class);
			// The value is set between the adjusting flags, as a mouse drag would do it.
			seekBar.setValueIsAdjusting(true);
			seekBar.setValue(320);
			seekBar.setValueIsAdjusting(false);
			return null;
		});
		// 320 ticks at 16 a second is 20 s.
		until("00:20", () -> state(window).matches("Playing\\|.*\\|00:2\\d\\|00:40"));
	}

	@Test
	public void playsAreLoggedNewestFirst() throws Exception {
		MadHelix window = open();
		playing(window, "one", "Long");
		// A 40-second song is logged as 00:40, and a one-second one as 00:01.
		assertEquals(Arrays.asList("one|Long|00:40"), rows(window));
		play(window, "two", "Short");
		// The row is added before the file is written.
		until("two logged", () -> rows(window).equals(Arrays.asList("two|Short|00:01", "one|Long|00:40"))
				&& read("history.xml").matches("(?s).*name=\"two\" style=\"Short\" length=\"1\".*\"one\".*"));

		// A new window must rebuild the same rows from history.xml alone.
		edt(() -> {
			window.dispose();
			return null;
		});
		assertEquals(Arrays.asList("two|Short|00:01", "one|Long|00:40"), rows(open()));
	}

	@Test
	public void enterOnAHistoryRowReplaysIt() throws Exception {
		MadHelix window = open();
		playing(window, "tune", "Long");
		edt(() -> {
			// The name and style fields are changed first, so the replay can only have taken its
			// values from the row.
			one(window, JTextField.class).setText("other");
			one(window, JComboBox.class).setSelectedItem("Short");
			JTable table = one(window, JTable.class);
			table.setRowSelectionInterval(0, 0);
			// The key event goes straight to the table, so no keyboard focus is needed.
			table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			return null;
		});
		// The replay is logged again, giving two identical rows.
		until("replayed", () -> state(window).startsWith("Playing|tune|Long|")
				&& rows(window).equals(Arrays.asList("tune|Long|00:40", "tune|Long|00:40")));
	}

	@Test
	public void exportWritesTheSongAsMidi() throws Exception {
		// The folder is two levels deep and does not exist yet.
		File folder = new File(home, "out/midi");
		MadHelix window = open();
		PrefsDialog prefs = openPrefs(window);
		edt(() -> {
			checkBox(prefs, "Export MIDI files when playing").doClick();
			fileField(prefs).setText(folder.getPath());
			return null;
		});
		closePrefs(prefs);
		play(window, "tune", "Short");
		// Exported files are named song-style.mid.
		File midi = new File(folder, "tune-Short.mid");
		// Short lasts one second, so the song ends and the status returns to Ready.
		until("the song to end", () -> midi.exists() && state(window).startsWith("Ready|"));
		// 1 bar of 4 beats at 4 ticks a beat is 16 ticks.
		assertEquals(16, MidiSystem.getSequence(midi).getTickLength());
	}

	@Test
	public void preferencesAreSavedAndRestored() throws Exception {
		MadHelix window = open();
		PrefsDialog prefs = openPrefs(window);
		edt(() -> {
			// Export starts off and logging starts on, so one click each gives true and false.
			checkBox(prefs, "Export MIDI files when playing").doClick();
			fileField(prefs).setText(new File(home, "songs").getPath());
			one(prefs, JSpinner.class).setValue(250);
			checkBox(prefs, "Log played songs to history").doClick();
			return null;
		});
		closePrefs(prefs);
		// Closing the dialog writes the file.
		assertTrue(new File(home, "preferences.xml").exists());
		edt(() -> {
			window.dispose();
			return null;
		});

		// A fresh window must read every value back from preferences.xml.
		MadHelix next = open();
		PrefsDialog restored = openPrefs(next);
		assertEquals("true " + new File(home, "songs").getPath() + " 250 false", edt(() ->
				checkBox(restored, "Export MIDI files when playing").isSelected() + " "
				+ fileField(restored).getText() + " " + one(restored, JSpinner.class).getValue() + " "
				+ checkBox(restored, "Log played songs to history").isSelected()));
		closePrefs(restored);
		playing(next, "tune", "Long");
		// With logging off, playing adds no row and creates no history file.
		assertTrue(rows(next).isEmpty());
		assertFalse(new File(home, "history.xml").exists());
	}

	@Test
	public void clearHistoryDeletesTheLog() throws Exception {
		write("history.xml", "<madhelix-history><entry name=\"old\" style=\"Long\" length=\"40\" timestamp=\"1\"/></madhelix-history>");
		MadHelix window = open();
		assertEquals(1, rows(window).size());
		PrefsDialog prefs = openPrefs(window);
		// The confirmation is modal, so the click is queued to keep this thread free to answer it.
		SwingUtilities.invokeLater(() -> button(prefs, "Clear history").doClick());
		answer("Are you sure you wish to clear your song history?", "Yes");
		until("an empty table", () -> rows(window).isEmpty());
		assertFalse(new File(home, "history.xml").exists());

		// A second clear with nothing logged brings up a different message.
		SwingUtilities.invokeLater(() -> button(prefs, "Clear history").doClick());
		answer("The log is already clear.", "OK");
	}

	@Test
	public void aboutShowsVersionsCreditsAndLicense() throws Exception {
		MadHelix window = open();
		press(window, "About MadHelix");
		AboutBox about = showing(AboutBox.class);
		// The first label holds the program name and version.
		assertEquals("MadHelix 0.4.0", edt(() -> all(about, JLabel.class).get(0).getText()));
		// The third text area reports the library version.
		assertTrue(edt(() -> all(about, JTextArea.class).get(2).getText().startsWith("Using SoundHelix version: ")));
		assertEquals("Credits License", edt(() -> {
			JTabbedPane tabs = one(about, JTabbedPane.class);
			return tabs.getTitleAt(0) + " " + tabs.getTitleAt(1);
		}));
	}

	/** Presses Preferences; the dialog is modal, so the press is queued. */
	private static PrefsDialog openPrefs(MadHelix window) throws Exception {
		SwingUtilities.invokeLater(() -> button(window, "Preferences").doClick());
		return showing(PrefsDialog.class);
	}

	/** Closes the dialog as the window's close button does. */
	private static void closePrefs(PrefsDialog prefs) throws Exception {
		edt(() -> {
			// WINDOW_CLOSING runs the dialog's close handling, which dispose alone would skip.
			prefs.dispatchEvent(new WindowEvent(prefs, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		until("the dialog to close", () -> !prefs.isShowing());
	}

	/**
	 * Matches the exact label text and fails the test rather than returning null.
	 */
	private static JCheckBox checkBox(PrefsDialog prefs, String text) {
		for (JCheckBox box : all(prefs, JCheckBox.class))
			if (box.getText().equals(text))
				return box;
		throw new AssertionError("no check box " + text);
	}

	/** The folder field, not the spinner's own text field. */
	private static JTextField fileField(PrefsDialog prefs) {
		// A JSpinner's editor holds a JFormattedTextField, a JTextField subclass, so only the
		// exact class is taken.
		for (JTextField field : all(prefs, JTextField.class))
			if (field.getClass() == JTextField.class)
				return field;
		throw new AssertionError("no folder field");
	}
}
