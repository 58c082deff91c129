package org.brivono.madhelix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.brivono.madhelix.concurrency.SoundHelixThread;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Gives each test a temporary home for the program, with the tiny styles Long (40 s) and Short
 * (1 s), and drives real MadHelix windows on the event thread.
 */
public abstract class WindowFixture {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The program's home: the folder of the jar that java.class.path names. */
	protected File home;

	@Before
	public void newHome() throws IOException {
		home = tmp.newFolder("home");
		System.setProperty("java.class.path", new File(home, "madhelix.jar").getPath());
		style("Long", 40);
		style("Short", 1);
	}

	@After
	public void closeWindows() throws Exception {
		edt(() -> {
			for (Window window : Window.getWindows()) {
				window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
				window.dispose();
			}
			return null;
		});
	}

	/** Writes styles/name.xml: bars of 4 beats at 240 bpm, 4 ticks a beat, so 16 ticks a second. */
	protected void style(String name, int bars) throws IOException {
		write("styles/" + name + ".xml", "<SoundHelix><structure><bars>" + bars + "</bars>"
				+ "<beatsPerBar>4</beatsPerBar><ticksPerBeat>4</ticksPerBeat></structure>"
				+ "<player class=\"MidiPlayer\"><bpm>240</bpm></player></SoundHelix>");
	}

	protected File write(String path, String text) throws IOException {
		File file = new File(home, path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file;
	}

	protected String read(String path) throws IOException {
		return Files.readString(new File(home, path).toPath());
	}

	/** Runs MadHelix.main with the arguments and returns what it printed. */
	protected static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			MadHelix.main(args);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	protected static <T> T edt(Callable<T> call) throws Exception {
		if (SwingUtilities.isEventDispatchThread())
			return call.call();
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/** Waits, up to ten seconds, for the condition to hold on the event thread. */
	protected static void until(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!edt(condition)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Creates the main window on the event thread, as main() does, and waits for it. */
	protected static MadHelix open() throws Exception {
		SwingUtilities.invokeLater(MadHelix::new);
		return showing(MadHelix.class);
	}

	protected static <T extends Window> T showing(Class<T> type) throws Exception {
		List<T> found = new ArrayList<T>();
		until("a " + type.getSimpleName(), () -> {
			for (Window window : Window.getWindows())
				if (type.isInstance(window) && window.isShowing())
					found.add(type.cast(window));
			return !found.isEmpty();
		});
		return found.get(0);
	}

	/** Presses the button of the message dialog whose title or message holds the text. */
	protected static String answer(String text, String button) throws Exception {
		String[] message = new String[1];
		until("a dialog with " + text, () -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					for (JOptionPane pane : all((JDialog) window, JOptionPane.class)) {
						message[0] = pane.getMessage().toString();
						if (((JDialog) window).getTitle().contains(text) || message[0].contains(text)) {
							button(window, button).doClick();
							return true;
						}
					}
				}
			}
			return false;
		});
		return message[0];
	}

	protected static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : root.getComponents()) {
			if (type.isInstance(component))
				found.add(type.cast(component));
			if (component instanceof Container)
				found.addAll(all((Container) component, type));
		}
		return found;
	}

	protected static <T extends Component> T one(Container root, Class<T> type) {
		return all(root, type).get(0);
	}

	/** The button with this text or tooltip. */
	protected static JButton button(Container root, String name) {
		for (JButton button : all(root, JButton.class))
			if (name.equals(button.getText()) || name.equals(button.getToolTipText()))
				return button;
		throw new AssertionError("no button " + name);
	}

	/** Status, song, style, timer and length, joined by |. */
	protected static String state(MadHelix window) {
		List<JLabel> labels = all(window, JLabel.class);
		Container timerPanel = one(window, JSlider.class).getParent();
		return labels.get(0).getText() + "|" + labels.get(1).getText() + "|" + labels.get(2).getText()
				+ "|" + ((JLabel) timerPanel.getComponent(0)).getText()
				+ "|" + ((JLabel) timerPanel.getComponent(2)).getText();
	}

	/** Types the name, picks the style and presses Play. */
	protected static void play(MadHelix window, String name, String style) throws Exception {
		edt(() -> {
			one(window, JTextField.class).setText(name);
			one(window, JComboBox.class).setSelectedItem(style);
			button(window, "Play").doClick();
			return null;
		});
	}

	/** Plays the song and waits until it is playing and the buttons, disabled while it loads, are back. */
	protected static void playing(MadHelix window, String name, String style) throws Exception {
		play(window, name, style);
		until(name + " playing", () -> state(window).startsWith("Playing|" + name + "|" + style + "|")
				&& button(window, "Play").isEnabled());
	}

	protected static void press(Container root, String name) throws Exception {
		edt(() -> {
			button(root, name).doClick();
			return null;
		});
	}

	/** The history table's cells, a row each. */
	protected static List<String> rows(MadHelix window) throws Exception {
		return edt(() -> {
			JTable table = one(window, JTable.class);
			List<String> rows = new ArrayList<String>();
			for (int row = 0; row < table.getRowCount(); row++)
				rows.add(table.getValueAt(row, 0) + "|" + table.getValueAt(row, 1) + "|" + table.getValueAt(row, 2));
			return rows;
		});
	}

	/** The window's player thread. */
	protected static SoundHelixThread helix(MadHelix window) throws Exception {
		Field field = MadHelix.class.getDeclaredField("soundHelix");
		field.setAccessible(true);
		return (SoundHelixThread) field.get(window);
	}
}
