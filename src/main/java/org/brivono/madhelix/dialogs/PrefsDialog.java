package org.brivono.madhelix.dialogs;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.brivono.madhelix.MadHelix;
import org.brivono.madhelix.concurrency.SoundHelixThread;
import org.brivono.madhelix.utils.PathUtils;

/**
 * Dialog for managing the application's preferences.
 *
 */
public class PrefsDialog extends JDialog {

	//====================================================================================
	//
	// Constants
	//
	//====================================================================================
	/**
	 * The maximum milliseconds the timer can update at for the song.
	 */
	private final int MAX_TIMER_INTERVAL = 5000;
	/**
	 * The history path is resolved once, when the dialog is built.
	 */
	private final String HISTORY_PATH = PathUtils.getHistoryPath();
	
	//====================================================================================
	//
	// Variables
	//
	//====================================================================================
	private SoundHelixThread soundHelix;
	private MadHelix mainWindow;
	
	private JCheckBox fileExportCheckBox;
	private JCheckBox loggingSongsCheckBox;
	private JTextField fileLocationField = new JTextField();
	private JSpinner timerIntervalSpinner;
	
	//====================================================================================
	//
	// Constructor
	//
	//====================================================================================
	public PrefsDialog(MadHelix mainWindowRef, SoundHelixThread helixRef) {
		// The dialog is modal: the main window is blocked until it closes.
		super(mainWindowRef, true);
		
		mainWindow = mainWindowRef;
		soundHelix = helixRef;
		
		setUpPrefsDialog();
	}
	
	//====================================================================================
	//
	// Methods
	//
	//====================================================================================
	
	/**
	 * Construct the Preferences dialog panel.
	 */
	private void setUpPrefsDialog() {
		setTitle("MadHelix preferences");
		
		/**
		 * Window listener that saves the preferences when the window closes.
		 */
		addWindowListener(new WindowListener() {
			
			public void windowActivated(WindowEvent arg0) {}
			public void windowClosed(WindowEvent arg0) {}
			
			/**
			 * Saves the preferences to xml file when the dialog box closes.
			 */
			public void windowClosing(WindowEvent arg0) {
				// Setters take effect on the thread immediately but are written to disk only here,
				// on a user close request; dispose() alone does not fire windowClosing.
				try {
					soundHelix.savePreferences();
				}
				catch(Exception ex) {
					System.out.println(ex.getClass());
					JOptionPane.showMessageDialog(PrefsDialog.this, ex.getMessage().toString(), "Exception occurred", JOptionPane.ERROR_MESSAGE);
				}
			}
			
			public void windowDeactivated(WindowEvent arg0) {}
			public void windowDeiconified(WindowEvent arg0) {}
			public void windowIconified(WindowEvent arg0) {}
			public void windowOpened(WindowEvent arg0) {}
		});
		
		/**
		 * Set up the prefs panel for display.
		 */
		JPanel prefsPanel = setUpPrefsPanel();
		//add it to a JScrollPane
		JScrollPane scrollPane = new JScrollPane(prefsPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// There is never a horizontal scrollbar, so the panel width follows the dialog and only
		// height scrolls.
		add(scrollPane);
		
		//set minimum allowed dimensions
		setMinimumSize(new Dimension(240, 120));
		
		//pack the dialog box
		pack();
		
	    //center on the screen
		setLocationRelativeTo(null);
	}
	
	/**
	 * Set up the panel to display soundHelix related preferences.
	 * @return A JPanel with preferences laid out.
	 */
	private JPanel setUpPrefsPanel() {
		JPanel prefsPanel = new JPanel();
		
		JPanel fileLocationPanel = setUpFileLocationPanel();
		JPanel timerIntervalPanel = setUpTimerIntervalPanel();
		JPanel historyPanel = setUpHistoryPanel();
		
		//layout manager
		prefsPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		
		c.insets	= new Insets(4, 4, 4, 4);
		c.weightx	= 1;
		c.anchor	= GridBagConstraints.WEST;
		c.fill		= GridBagConstraints.HORIZONTAL;
		
		c.gridy		= 0;
		prefsPanel.add(fileLocationPanel, c);
		// The timer and history rows keep their natural width and sit at the left (WEST anchor).
		c.fill		= GridBagConstraints.NONE;
		c.gridy		= 1;
		prefsPanel.add(timerIntervalPanel, c);
		c.gridy		= 2;
		prefsPanel.add(historyPanel, c);
		// This empty filler row takes all spare height, pushing the real rows to the top.
		c.gridy		= 3;
		c.weighty	= 1;
		prefsPanel.add(new JPanel(), c);
		
		return prefsPanel;
	}
	
	/**
	 * Set up the file location field interface.
	 * @return A JPanel with the file location field displayed.
	 */
	private JPanel setUpFileLocationPanel() {
		//variables
		JPanel fileLocationPanel = new JPanel();
		JLabel fileLocationLabel = new JLabel("MIDI output directory", SwingConstants.LEFT);
		JButton fileBrowseButton = new JButton("Browse...");
		JFileChooser fileChooser = new JFileChooser();
		
		/**
		 * Get the current set midi state.
		 */
		boolean isExportingMidi = soundHelix.isExportingMidi();
		
		/**
		 * Watches the text field and updates MadHelix's MIDI output directory.
		 */
		fileLocationField.addCaretListener(new CaretListener() {
			
			// Every caret change updates the directory at once, including text set by the Browse
			// button; nothing waits for confirmation.
			public void caretUpdate(CaretEvent arg0) {
				soundHelix.setMidiOutDir(new File(fileLocationField.getText()));
			}
		});
		
		/**
		 * Checkbox to enable file exporting.
		 */
		fileExportCheckBox = new JCheckBox("Export MIDI files when playing", soundHelix.isExportingMidi());
		// Toggling export enables or disables the path field and Browse button together, matching
		// their initial state set below.
		fileExportCheckBox.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent arg0) {
				boolean doExport = fileExportCheckBox.isSelected();
				soundHelix.setExportingMidi(doExport);
				fileLocationField.setEnabled(doExport);
				fileBrowseButton.setEnabled(doExport);
			}
		});

		/**
		 * Configure file chooser.
		 */
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			
		/**
		 * Set up file location text field.
		 */
		fileLocationField.setText(soundHelix.getMidiOutDir().toString());
		// A zero preferred size stops a long path from widening the dialog; weightx 1 on this cell
		// gives the field the spare width instead.
		fileLocationField.setPreferredSize(new Dimension(0,0));
		fileLocationField.setEnabled(isExportingMidi);

		/**
		 * Set up Browse button so that it opens a file dialog.
		 */
		fileBrowseButton.setEnabled(isExportingMidi);
		fileBrowseButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent arg0) {
				int button = fileChooser.showOpenDialog(PrefsDialog.this);
				// Only an approved choice changes the field; cancelling leaves the directory as it
				// was.
				if(button == JFileChooser.APPROVE_OPTION) {
					fileLocationField.setText(fileChooser.getSelectedFile().toString());
				}
			}
		});
		
		//layout manager setup
		fileLocationPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		
		c.fill		= GridBagConstraints.BOTH;
		c.anchor	= GridBagConstraints.WEST;
		
		c.gridy		= 0;
		c.gridwidth	= 2;
		fileLocationPanel.add(fileExportCheckBox, c);
		c.gridy		= 1;
		fileLocationPanel.add(fileLocationLabel, c);
		c.gridwidth	= 1;
		c.gridy		= 2;
		c.gridx		= 0;
		c.weightx	= 1;
		fileLocationPanel.add(fileLocationField, c);
		c.gridx		= 1;
		c.weightx	= 0;
		fileLocationPanel.add(fileBrowseButton, c);
	
		return fileLocationPanel;
	}

	/**
	 * Set up the timer interval field interface.
	 * @return A JPanel with the timer interval field displayed.
	 */
	private JPanel setUpTimerIntervalPanel() {
		//variables
		JPanel timerIntervalPanel = new JPanel();
		JLabel timerIntervalLabel = new JLabel("Timer update interval");
		JLabel timerIntervalUnits = new JLabel("ms");
		
		// The spinner allows 0 to 5000 ms in steps of 1. SpinnerNumberModel throws if the stored
		// interval lies outside that range.
		timerIntervalSpinner = new JSpinner(new SpinnerNumberModel(soundHelix.getTimerInterval(), 0, MAX_TIMER_INTERVAL, 1));
		timerIntervalSpinner.setToolTipText("If MadHelix lags when playing songs, increase this value.");
		timerIntervalSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				// This changes the running timer at once; the value is saved when the dialog
				// closes.
				soundHelix.setTimerInterval((Integer)timerIntervalSpinner.getValue());
			}
		});
		
		//layout manager
		timerIntervalPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor	= GridBagConstraints.WEST;
		c.insets	= new Insets(0, 4, 0, 0);
		c.gridx		= 0;
		timerIntervalPanel.add(timerIntervalLabel, c);
		c.gridx		= 1;
		timerIntervalPanel.add(timerIntervalSpinner, c);
		c.gridx		= 2;
		timerIntervalPanel.add(timerIntervalUnits, c);
		
		return timerIntervalPanel;
	}

	/**
	 * Set up the history log interface.
	 * @return A JPanel with the history log interface displayed.
	 */
	private JPanel setUpHistoryPanel() {
		//variables
		JPanel historyPanel = new JPanel();
		
		//layout manager setup
		historyPanel.setLayout(new GridBagLayout());
		
		/**
		 * Setup logging song log checkbox.
		 */
		loggingSongsCheckBox = new JCheckBox("Log played songs to history", soundHelix.isLoggingSongs());
		loggingSongsCheckBox.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent arg0) {
				soundHelix.setLoggingSongs(loggingSongsCheckBox.isSelected());
			}
		});
		
		/**
		 * Set up history log clearing button.
		 */
		JButton clearLogButton = new JButton("Clear history");
		clearLogButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent arg0) {
				File history = new File(HISTORY_PATH);
				// A missing history file counts as already cleared.
				if(!history.exists()) {
					JOptionPane.showMessageDialog(PrefsDialog.this, "The log is already clear.", "MadHelix", JOptionPane.INFORMATION_MESSAGE);
				}
				else {
					//ask if they really want to delete it
					int answer = JOptionPane.showConfirmDialog(PrefsDialog.this, "Are you sure you wish to clear your song history? This action cannot be reversed.", "MadHelix", JOptionPane.YES_NO_OPTION);
					if(answer == JOptionPane.YES_OPTION) {
						//delete it
						if(!history.delete()) {
							JOptionPane.showMessageDialog(PrefsDialog.this, "MadHelix could not delete history.xml.", "I/O error", JOptionPane.ERROR_MESSAGE);
						}
						else {
							//clear MadHelix's in-memory log
							mainWindow.clearHistoryModel();
						}
					}
				}
			}
		});
		
		GridBagConstraints c = new GridBagConstraints();
		
		c.gridy = 0;
		c.insets	= new Insets(0, 4, 0, 0);
		c.anchor = GridBagConstraints.WEST;
		historyPanel.add(loggingSongsCheckBox, c);
		c.gridy = 1;
		historyPanel.add(clearLogButton, c);
		
		return historyPanel;
	}
}
