package org.brivono.madhelix;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.stream.XMLStreamException;

import org.brivono.madhelix.concurrency.SoundHelixThread;
import org.brivono.madhelix.dialogs.AboutBox;
import org.brivono.madhelix.dialogs.PrefsDialog;
import org.brivono.madhelix.models.HistoryTableModel;
import org.brivono.madhelix.utils.PathUtils;
import org.brivono.madhelix.utils.VersionUtils;

/**
 * Main MadHelix class.
 */
public class MadHelix extends JFrame {
	/** The styles folder. */
	private final File stylesDir = new File(PathUtils.getStylesDirPath());
	
	/** 
	 * In order to actually play the sounds, we spawn a separate thread.
	 * @see #playSong();
	 */
	private SoundHelixThread soundHelix = new SoundHelixThread(this, 
			"MadHelix-SoundHelix");
	
	/** The main panel. */
	private JPanel mainPanel = new JPanel();
	
	/** 
	 * The status label.
	 * Displays the current status.
	 * @see #setStatus(String);
	 */
	private JLabel statusLabel = new JLabel(" ");
	
	/** 
	 * The playing song label.
	 * Displays the playing song.
	 * @see #setStatus(String);
	 */
	private JLabel playingSongLabel = new JLabel(" ");
	
	/** 
	 * The playing song style label.
	 * Displays the playing song's style.
	 * @see #setStatus(String);
	 */
	private JLabel playingSongStyleLabel = new JLabel(" ");
	
	/** The timer label. */
	private JLabel timerLabel = new JLabel("00:00");
	
	/** The length label. */
	private JLabel lengthLabel = new JLabel("00:00");
	
	/** The seek bar. */
	private JSlider seekBar = new JSlider(0, 0, 0);
	
	/**
	 * The song name entry label.
	 * @see #initInputsPanel();
	 */
	private JLabel songNameLabel = new JLabel("Song name");
	
	/** 
	 * The song name entry.
	 * Allows the user to choose the song name.
	 * @see #initInputsPanel();
	 * @see #playSongFromInputs();
	 */
	private JTextField songNameEntry = new JTextField(24);
	
	/**
	 * The style label.
	 * @see #initInputsPanel();
	 */
	private JLabel styleLabel = new JLabel("Style");
	
	/** 
	 * The style list.
	 * Allows the user to choose the style of the song.
	 * @see #initInputsPanel();
	 * @see #playSongFromInputs();
	 */
	private JComboBox<String> styleChoice = new JComboBox<String>();
	
	/** The `play` icon to appear on the `play` button. */
	private ImageIcon playIcon;
	
	/** The `stop` icon to appear on the `stop` button. */
	private ImageIcon stopIcon;
	
	/** The `skip back` icon to appear on the `skip back` button. */
	private ImageIcon skipBackIcon;
	
	/** The `skip forward` icon to appear on the `skip forward` button. */
	private ImageIcon skipForwardIcon;
	
	/** The preferences icon to appear on the preferences button. */
	private ImageIcon prefsIcon;
	
	/** The about icon to appear on the about button. */
	private ImageIcon aboutIcon;
	
	/** 
	 * When pressed, fires the `play` button event.
	 * @see #initPlayControlsPanel();
	 */
	private JButton playButton;
	
	/** 
	 * When pressed, fires the `stop` button event.
	 * @see #initPlayControlsPanel();
	 */
	private JButton stopButton;
	
	/** 
	 * When pressed, fires the `skip back` button event.
	 * @see #initPlayControlsPanel();
	 */
	private JButton skipBackButton;
	
	/** 
	 * When pressed, fires the `skip forward` button event.
	 * @see #initPlayControlsPanel();
	 */
	private JButton skipForwardButton;
	
	/** 
	 * Pane for the history table.
	 * Inside contains the history table.
	 * @see #initHistoryPanel();
	 * @see #historyTable;
	 */
	private JScrollPane historyScrollPane = null;
	
	/**
	 * The history table.
	 * See {@link HistoryTableModel} for further details.
	 */
	private JTable historyTable = null;
	
	/**
	 * The history table model
	 * See {@link HistoryTableModel} for further details.
	 */
	private HistoryTableModel historyTableModel = null;
	
	/**
	 * The buttons are created here, before initMadHelix, because the panel builders set their
	 * tooltips, key bindings and listeners. Each icon path must exist on the classpath.
	 */
	public MadHelix() {
		playIcon = new ImageIcon(getClass().getResource("/icons/media-playback-start-symbolic.png"),
				"Play");
		stopIcon = new ImageIcon(getClass().getResource("/icons/media-playback-stop-symbolic.png"),
				"Stop");
		skipBackIcon = new ImageIcon(getClass().getResource("/icons/object-rotate-left-symbolic.png"),
				"Skip back");
		skipForwardIcon = new ImageIcon(getClass().getResource("/icons/object-rotate-right-symbolic.png"),
				"Skip forward");
		
		prefsIcon = new ImageIcon(getClass().getResource("/icons/preferences-system-symbolic.png"),
				"Preferences");
		aboutIcon = new ImageIcon(getClass().getResource("/icons/help-about-symbolic.png"),
				"About MadHelix");
		
		playButton = new JButton(playIcon);
		stopButton = new JButton(stopIcon);
		skipBackButton = new JButton(skipBackIcon);
		skipForwardButton = new JButton(skipForwardIcon);
		
		initMadHelix();
	}
	
	/**
	 * Private method initializing MadHelix and laying out the GUI
	 * Only called from the MadHelix constructor.
	 * Sets the title/closing operations/closing listeners/
	 * size/location/and visibility of it. Also adds components & starts the 
	 * SoundHelix thread.
	 */
	private void initMadHelix() {
		// Components are built before the thread starts. initHistoryPanel may switch off song
		// logging, and that setting is then in place when the thread begins.
		addComponents();
		
		// setDaemon must be called before start, or Thread throws IllegalThreadStateException. As
		// a daemon, the thread does not keep the JVM alive once the disposed frame was the last
		// window.
		soundHelix.setDaemon(true);
		soundHelix.start();
		
		this.setTitle("MadHelix");
		
		// Stop the song when the window is closed
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.addWindowListener(new WindowListener() {

			public void windowActivated(WindowEvent e) {	
			}

			public void windowClosed(WindowEvent e) {
			}

			// The song is stopped before DISPOSE_ON_CLOSE disposes the frame.
			public void windowClosing(WindowEvent e) {
				soundHelix.stopSong();
			}

			public void windowDeactivated(WindowEvent e) {	
			}

			public void windowDeiconified(WindowEvent e) {	
			}

			public void windowIconified(WindowEvent e) {
			}

			public void windowOpened(WindowEvent e) {	
			}
			
		});
		
		// Packing comes before centering, so setLocationRelativeTo(null) uses the final size. The
		// frame is shown only after layout is complete.
		this.pack();
		this.setMinimumSize(new Dimension(220, 280));
		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}
	
	/**
	 * Determines the current status of MadHelix, as well as a check to 
	 * make sure that there are files in the styles directory. 
	 * 
	 * @see setStatus(String);
	 */
	private void determineStatus() {
		// "Ready" is posted first and is overwritten when no styles are found. Both updates go
		// through invokeLater, so they apply in this order.
		setStatus("Ready");
		
		// list() returns null when the path is not a readable directory. That case is treated the
		// same as an empty directory.
		if (stylesDir.list() == null || stylesDir.list().length == 0) {
			// No styles found!
			setStatus("No styles available.");
			setControlsEnabled(false);
			
			JOptionPane.showMessageDialog(
				null,
				"No .xml files found in the styles directory",
				"Error",
				JOptionPane.ERROR_MESSAGE
			);
		}
	}
	
	/**
	 * Private method adding components to panel.
	 * Only called from {@link #initMadHelix()}.
	 * Does all the GUI layout. Adds controls/labels/etc. 
	 * to a primary {@link javax.swing.JPanel JPanel}.
	 */
	private void addComponents() {
		mainPanel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		
		// The status and option buttons panel
		JPanel optionButtonsPanel = initOptionButtonsPanel();
		// The now-playing panel
		JPanel statusPanel = initStatusPanel();
		// The timer panel
		JPanel timerPanel = initTimerPanel();
		// The inputs panel
		JPanel inputsPanel = initInputsPanel();
		// The play controls panel
		JPanel playControlsPanel = initPlayControlsPanel();
		// The history panel
		JPanel historyPanel = initHistoryPanel();
		
		// Rows are placed top to bottom in this order, regardless of the order in which the panels
		// were built.
		constraints.gridy = 0;
		mainPanel.add(optionButtonsPanel, constraints);
		constraints.gridy++;
		mainPanel.add(statusPanel, constraints);
		constraints.gridy++;
		mainPanel.add(inputsPanel, constraints);
		constraints.gridy++;
		mainPanel.add(playControlsPanel, constraints);
		constraints.gridy++;
		mainPanel.add(timerPanel, constraints);
		constraints.gridy++;
		// Only the history row gets vertical weight and fills both ways, so it absorbs any extra
		// height of the window.
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		mainPanel.add(historyPanel, constraints);
		
		this.add(mainPanel);
	}
	
	/**
	 * Initalize the status panel.
	 * 
	 * @return A panel with the current MadHelix status.
	 * @see #setStatus(String);
	 */
	private JPanel initStatusPanel() {
		JPanel panel = new JPanel();
		
		// This runs during construction on the event dispatch thread. Any error dialog appears
		// before the frame is visible. The disabling of controls is queued through invokeLater and
		// runs after the constructor has created all buttons.
		determineStatus();
		
		panel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		
		constraints.gridy = 0;
		panel.add(playingSongLabel, constraints);
		constraints.gridy = 1;
		panel.add(playingSongStyleLabel, constraints);
		
		return panel;
	}
	
	/**
	 * May be called from the SoundHelix thread. The label updates are posted to the event dispatch
	 * thread, and they run in the order they were posted.
	 */
	public void setStatus(final String newStatus, final String newSongPlaying, final String newSongStyle) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				statusLabel.setText(newStatus);
				playingSongLabel.setText(newSongPlaying);
				playingSongStyleLabel.setText(newSongStyle);
			}
			
		});
	}
	
	/**
	 * Set the status of the program.
	 * @param newStatus - The new status to set.
	 * 
	 * @see #statusLabel;
	 */
	public void setStatus(String newStatus) {
		// A single space rather than an empty string keeps the song and style labels at their text
		// height, matching their initial " ".
		this.setStatus(newStatus, " ", " ");
	}
	
	private JPanel initOptionButtonsPanel() {
		JPanel panel = new JPanel();
		
		JButton prefsButton = new JButton(prefsIcon);
		JButton aboutButton = new JButton(aboutIcon);
		
		prefsButton.setToolTipText("Preferences");
		aboutButton.setToolTipText("About MadHelix");
		
		statusLabel.setFont(new Font("sans-serif", Font.BOLD, 18));
		
		panel.setLayout(new GridBagLayout());
		
		prefsButton.addActionListener(event -> {
			PrefsDialog prefsDialog = new PrefsDialog(this, 
					soundHelix);
			prefsDialog.setVisible(true);
		});
		
		aboutButton.addActionListener(event -> {
			AboutBox about = new AboutBox(this);
			about.setVisible(true);
		});
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		
		panel.add(statusLabel, constraints);
		constraints.weightx = 1;
		// The empty panel takes all the spare width, which pushes the preferences and about
		// buttons to the right edge.
		panel.add(new JPanel(), constraints);
		constraints.weightx = 0;
		panel.add(prefsButton, constraints);
		panel.add(aboutButton, constraints);
		
		return panel;
	}
	
	/**
	 * Initialize the panel holding the song timer and seek bar.
	 * 
	 * @return The JPanel for the timer and seek bar.
	 * @see #timerLabel;
	 * @see #lengthLabel;
	 * @see #seekBar;
	 */
	private JPanel initTimerPanel() {
		JPanel panel = new JPanel();
		
		seekBar.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent event) {
				try {
					// Seeks only while the user drags. refreshTimer's programmatic setValue leaves
					// getValueIsAdjusting false, so the playback position does not feed back into
					// a seek.
					if (seekBar.getValueIsAdjusting())
						soundHelix.seek(seekBar.getValue());
				} catch (NullPointerException nPE) {
				}
			}
			
		});
		
		panel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(2, 2, 2, 2);
		
		constraints.gridx = 0;
		constraints.weightx = 0;
		panel.add(timerLabel, constraints);
		constraints.gridx = 1;
		constraints.weightx = 1;
		panel.add(seekBar, constraints);
		constraints.gridx = 2;
		constraints.weightx = 0;
		panel.add(lengthLabel, constraints);
		
		return panel;
	}
	
	/**
	 * Initialize the panel holding the initial inputs.
	 * 
	 * @return The JPanel for song name/style input entries.
	 * @see #songNameLabel;
	 * @see #styleLabel;
	 * @see #songNameEntry;
	 * @see #styleChoice;
	 */
	private JPanel initInputsPanel() {
		JPanel panel = new JPanel();
		
		// Fill the choice box with the available styles.
		String[] styles = PathUtils.getStyles();
		// "Random" must stay first, because playSongFromInputs treats index 0 as a random pick.
		styleChoice.addItem("Random");
		for (String style : styles) {
			styleChoice.addItem(style);
		}
		
		panel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(2, 2, 2, 2);
		
		constraints.gridy = 0;
		constraints.weightx = 0;
		panel.add(songNameLabel, constraints);
		constraints.weightx = 1;
		panel.add(songNameEntry, constraints);
		constraints.gridy = 1;
		constraints.weightx = 0;
		panel.add(styleLabel, constraints);
		constraints.weightx = 1;
		panel.add(styleChoice, constraints);
		
		return panel;
	}
	
	/**
	 * Initialize the panel holding the play control buttons.
	 * 
	 * @return The JPanel for the play control buttons.
	 * @see #playButton;
	 * @see #stopButton;
	 * @see #skipBackButton;
	 * @see #skipForwardButton;
	 */
	private JPanel initPlayControlsPanel() {
		JPanel panel = new JPanel();
		
		// Assign the buttons their actions/tooltips/etc.
		playButton.setToolTipText("Play");
		stopButton.setToolTipText("Stop");
		skipBackButton.setToolTipText("Skip back");
		skipForwardButton.setToolTipText("Skip forward");
		
		// Handle Ctrl+P and Enter as well.
		playButton.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK), 
				"play");
		
		playButton.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), 
				"play");
		
		playButton.getActionMap().put("play", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				playSongFromInputs();
			}
			
		});
		// Play button pressed
		playButton.addActionListener(new ActionListener() {				
			@Override
			public void actionPerformed(ActionEvent e) {
				playSongFromInputs();
			}
				
		});
		// Stop button pressed
		stopButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				soundHelix.stopSong();
			}
			
		});
		// Skip back button pressed
		skipBackButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Skip back and skip forward use the same seek call with opposite signs.
				soundHelix.seek(soundHelix.getSongTimeDelta(-30));
			}
			
		});
		// Skip forward button pressed
		skipForwardButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				soundHelix.seek(soundHelix.getSongTimeDelta(30));
			}	
		});
		
		panel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		
		panel.add(skipBackButton, constraints);
		panel.add(playButton, constraints);
		panel.add(stopButton, constraints);
		panel.add(skipForwardButton, constraints);
		
		return panel;
	}
	
	/**
	 * Initialize the panel holding the history table.
	 * 
	 * @return The JPanel for the history table.
	 */
	private JPanel initHistoryPanel() {
		JPanel panel = new JPanel();
		
		try {
			JLabel label = new JLabel("History");
			label.setFont(new Font("sans-serif", Font.BOLD, 18));
			
			historyTableModel = new HistoryTableModel();
			historyTable = new JTable(historyTableModel);
			
			// Allow song replaying by selecting it
			// and hitting Enter
			historyTable.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
					KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
					"history-play");
			// Replaces the table's own Enter binding. Ancestor-of-focused bindings are checked
			// before WHEN_IN_FOCUSED_WINDOW ones, so Enter inside the table replays the selected
			// row instead of firing the play button.
			historyTable.getActionMap().put("history-play", new AbstractAction() {				
				@Override
				public void actionPerformed(ActionEvent event) {
					playSongFromHistory();
				}
				
			});
			
			// Double clicking
			historyTable.addMouseListener(new MouseListener() {
				@Override
				public void mouseClicked(MouseEvent event) {
					// Only a left double click replays a song; single clicks just select a row.
					if (event.getButton() == MouseEvent.BUTTON1 && 
							event.getClickCount() == 2)
						playSongFromHistory();
				}

				@Override
				public void mouseEntered(MouseEvent event) {
				}

				@Override
				public void mouseExited(MouseEvent event) {	
				}

				@Override
				public void mousePressed(MouseEvent event) {
				}

				@Override
				public void mouseReleased(MouseEvent event) {
				}
				
			});
			
			// Single selection ensures that Enter or a double click replays exactly one row.
			historyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Let the last column absorb width changes
			historyTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

			// Stop it from going too small
			// in terms of width
			historyTable.getColumn("Song name").setPreferredWidth(96);
			// getColumn looks columns up by header identifier and throws IllegalArgumentException
			// if a name does not match one of the model's column names.
			historyTable.getColumn("Style").setPreferredWidth(96);
			historyTable.getColumn("Length").setPreferredWidth(8);
			historyTable.getColumn("Time played").setPreferredWidth(96);
			
			historyScrollPane = new JScrollPane(historyTable);	
			
			panel.setLayout(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			
			constraints.gridy = 0;
			constraints.insets = new Insets(2, 0, 2, 0);
			panel.add(label, constraints);
			constraints.gridy = 1;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.insets = new Insets(0, 0, 0, 0);
			constraints.weightx = 1;
			constraints.weighty = 1;
			panel.add(historyScrollPane, constraints);
		} catch (IOException i) {
			// On an I/O failure the panel is returned without the label and table, and songs are
			// no longer logged.
			JOptionPane.showMessageDialog(this, i.getMessage(),
			"I/O Error opening history.xml, disabling logging of songs.", JOptionPane.ERROR_MESSAGE);
			soundHelix.setLoggingSongs(false);
		} catch (NullPointerException | XMLStreamException x) {
			int choice = 
			JOptionPane.showConfirmDialog(this,
	    		"Malformed history.xml file, do you wish to overwrite it? Choosing no will disable the logging of songs.",
	    		"I/O error",
	    		JOptionPane.YES_NO_OPTION);
			
			// Yes drops the file and builds the panel again with an empty history, which the next
			// logged song overwrites. No, or closing the dialog, disables logging, as there is no
			// history to log to.
			if (choice != JOptionPane.YES_OPTION) {
				soundHelix.setLoggingSongs(false);
			} else {
				new File(PathUtils.getHistoryPath()).delete();
				return initHistoryPanel();
			}				
		}
		
		return panel;
	}
	
	
	/**
	 * Controls if the controls are in a disabled or enabled state.
	 * For play controls, this is immediate.
	 * 
	 * @param enabled - If the controls are enabled or disabled.
	 */
	public void setControlsEnabled(final boolean enabled) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// The enabled flag applies only to the four play buttons. The style box, name
				// field and option buttons are unaffected.
				playButton.setEnabled(enabled);
				stopButton.setEnabled(enabled);
				skipBackButton.setEnabled(enabled);
				skipForwardButton.setEnabled(enabled);
				
				if (enabled) {
					// Focus goes to the play button so keyboard use can continue once playback is
					// possible.
					playButton.requestFocusInWindow();
				}
			}
			
		});
	}
	
	/**
	 * Converts ticks to whole seconds. For example, 960 ticks at 4 ticks per beat and 120000
	 * milliBPM gives 960 * 60000 / (4 * 120000) = 120 seconds. Multiplying before dividing keeps
	 * fractional beats until the final integer division, which truncates. This method locks the
	 * same monitor as playSong.
	 */
	public synchronized int getCurrentSongLength() {
		try {
			/*
			 * Converts the song length from ticks to seconds:
			 *   ticks / ticksPerBeat beats at milliBPM / 1000 beats per minute.
			 */
			return (int) (soundHelix.songLength()
					* 60000L / (soundHelix.getTicksPerBeat() * soundHelix.getMilliBPM()));
		} catch (NullPointerException nPE) {
			// This exception is thrown if the
			// soundHelixThread hasn't started.
			return 0;
		}
	}
	
	/**
	 * Replay a song from the history table.
	 * 
	 * @see #historyTable
	 */
	private void playSongFromHistory() {
		// getSelectedRow returns -1 when nothing is selected. No row sorter is installed, so the
		// view row equals the model row.
		int selectedRow = historyTable.getSelectedRow();
		if (selectedRow >= 0) {
			// Column 0 holds the song name and column 1 the style.
			playSong((String) historyTableModel.getValueAt(selectedRow, 0), 
					(String) historyTableModel.getValueAt(selectedRow, 1));
		}
	}
	
	/**
	 * Handle case where the user wishes to play a song from the inputs in 
	 * {@link #initInputsPanel()}.
	 * 
	 * @see #songNameEntry
	 * @see #styleChoice
	 */
	private void playSongFromInputs() {
		String style;
		
		// Index 0 is always the "Random" entry added first in initInputsPanel. Any other index is
		// used as a style name directly.
		if (styleChoice.getSelectedIndex() == 0) {
			String[] styles = PathUtils.getStyles();
			// nextInt() can be negative, and % keeps the sign, so Math.abs folds the remainder
			// into 0..length-1. For example, -7 % 3 = -1 gives index 1. This needs at least one
			// style in the array.
			style = styles[Math.abs(new Random().nextInt() % styles.length)];
		} else {
			style = styleChoice.getSelectedItem().toString();
		}
		
		playSong(songNameEntry.getText(), style);
	}
	
	/**
	 * Cue the song and start playing it.
	 * 
	 * @param title - The title of the song.
	 * @param style - The style to use for the song.
	 */
	private synchronized void playSong(String title, String style) {
		// cued is set last, after title and style. The whole update is under this object's lock.
		soundHelix.nextSong.title = title;
		soundHelix.nextSong.style = style;
		soundHelix.nextSong.cued = true;		
		// Handle song playing
		soundHelix.playSong();
	}
	
	/**
	 * Log the song to the history table.
	 * 
	 * @param songName - The song name to log.
	 * @param style - The style of the song logged.
	 * @throws IOException 
	 * @throws XMLStreamException 
	 */
	public void logSong(String songName, String style) throws IOException, XMLStreamException {		
		// The length is read from the current song at the moment of logging.
		int currentSongLength = getCurrentSongLength();
		historyTableModel.logSong(songName, style, currentSongLength);
	}
	
	/**
	 * Clear the history table model.
	 */
	public void clearHistoryModel() {
		historyTableModel.clear();
	}
	
	/**
	 * Zero-reset the timer.
	 * 
	 * @see #timerLabel;
	 * @see #lengthLabel;
	 * @see #seekBar;
	 */
	public void zeroTimer() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				timerLabel.setText("00:00");
				// Both value and maximum drop to 0, so the slider shows an empty range until
				// refreshLength sets the new song's tick count.
				lengthLabel.setText("00:00");
				seekBar.setValue(0);
				seekBar.setMaximum(0);
			}
			
		});
	}
	
	public void refreshTimer() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// currentPos is in seconds. For example, 125 formats as "02:05". Minutes above 99
				// simply widen the field.
				int currentPos = soundHelix.getCurrentPos();
				// Update the timer
				timerLabel.setText(
					String.format("%02d:%02d", 
						currentPos / 60,
						currentPos % 60
					)
				);
				// Update the slider
				seekBar.setValue(soundHelix.getCurrentTick());
			}
			
		});
		
	}
	
	public void refreshLength() {		
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				int currentSongLength = getCurrentSongLength();
				// Update the length display
				lengthLabel.setText(
					String.format("%02d:%02d", 
						currentSongLength / 60, 
						currentSongLength % 60
					)
				);
				// Update the slider length
				seekBar.setMaximum(soundHelix.songLength());
			}
			
		});
		
	}
	
	/**
	 * Kicks off the GUI and SoundHelix threads.
	 * 
	 * @param args - The arguments passed to the MadHelix jar
	 */
	public static void main(String[] args) {
		// Parse the command line options
		LongOpt[] opts = {
			new LongOpt("help", LongOpt.NO_ARGUMENT, null, 'h'),
			new LongOpt("version", LongOpt.NO_ARGUMENT, null, 'v')
		};
		
		// The short-option string is empty, so only --help and --version are recognised. Only the
		// first option is examined. With no options, or an unknown one, getopt returns a value
		// that falls to default, and the GUI starts.
		Getopt getopt = new Getopt("MadHelix", args, "", opts);
		switch (getopt.getopt()) {
			case 'v':
				// version
				System.out.println("MadHelix version " + 
						VersionUtils.getMadHelixVersionAsString());
				System.out.println(
						"Copyright (C) 2017-2019, 2023 Sample Developer");
				System.out.println(
						"Licensed under the GNU General Public License, version 3 only.");
				break;
			case 'h':
				// help
				System.out.println("Usage: java -jar " 
						+ System.getProperty("java.class.path") 
						+ " [options]");
				System.out.println();
				
				System.out.println("Options:");
				System.out.println("        --help     Show this message");
				System.out.println(
						"        --version  Show the version of MadHelix being executed.");
				System.out.println();
				
				break;
			default:
				// perform regular MadHelix activity
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						new MadHelix();
					}
					
				});
		}
	}
}
