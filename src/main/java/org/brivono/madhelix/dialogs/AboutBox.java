/*
 * Builds a non-modal About window: the constructor calls initAboutBox, which first fills the info
 * panel (version, edition, description, SoundHelix version) and the tabbed pane (Credits and
 * License tabs), then stacks the two vertically in one GridBagLayout container. The panel fields
 * are created empty and only filled by the setUp methods, so those methods must run before the
 * panels are added to the container.
 */
package org.brivono.madhelix.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.brivono.madhelix.utils.VersionUtils;

/**
 * The about dialog showing version, credits and license.
 * 
 */
public class AboutBox extends JDialog {

	/*
	 * Variables
	 */
	private JPanel infoPanel = new JPanel();
	private JTabbedPane mainPane = new JTabbedPane();
	
	private JPanel creditsPanel = new JPanel();
	private JPanel licensePanel = new JPanel();
	
	/*
	 * Constructor
	 */
	public AboutBox(JFrame parentFrame) {
		super(parentFrame, false); //make sure the dialog isn't modal
		
		initAboutBox();
	}
	
	/**
	 * Used to set up the components.
	 */
	private void initAboutBox() {
		setTitle("About");
		
		JPanel container = new JPanel();
		
		// Both panels must be populated here, before the container adds them below.
		setUpInfoPanel();
		setUpMainPane();

		//layout manager
		container.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		
		c.insets	= new Insets(4, 4, 4, 4);
		c.fill		= GridBagConstraints.BOTH;
		
		// weightx 1 with fill BOTH stretches both rows to the full width; weighty 0 keeps the info
		// row at its preferred height while weighty 1 gives the tab row all extra vertical space
		// when the dialog is resized.
		c.weightx	= 1;
		c.gridy		= 0;
		c.weighty	= 0;
		container.add(infoPanel, c);
		c.gridy		= 1;
		c.weighty	= 1;
		container.add(mainPane, c);
		
		add(container);
		
		//set proper size
		setMinimumSize(new Dimension(260, 260));
		setSize(540, 405);
		// Passing null centres the dialog on the screen rather than over the parent frame.
		setLocationRelativeTo(null);
	}
	
	/**
	 * Constructs the info panel.
	 */
	private void setUpInfoPanel() {
		infoPanel.setLayout(new GridBagLayout());
		
		JLabel versionStr = new JLabel("MadHelix " + VersionUtils.getMadHelixVersionAsString());
		JTextArea editionStr = new JTextArea("\"" + VersionUtils.VERSION_NAME + "\"");
		
		JTextArea descriptionStr = new JTextArea("A Java Swing frontend for the SoundHelix music generation tool.");
		
		JTextArea helixVersionStr = new JTextArea();
		// If SoundHelix classes are missing, the lookup throws NoClassDefFoundError, which is an
		// Error and not an Exception, so it needs its own catch; either way the area shows a
		// message instead of a version. Objects.toString falls back to ex.toString() when the
		// message is null.
		try {helixVersionStr.setText("Using SoundHelix version: " + VersionUtils.getSoundHelixVersionAsString());}
		catch(Exception ex) {helixVersionStr.setText(Objects.toString(ex.getMessage(), ex.toString()));}
		catch(NoClassDefFoundError ex) {helixVersionStr.setText("Cannot find module " + ex.getMessage());}
		
		// The text areas are read-only and transparent so they look like labels but, unlike the
		// JLabel above, can wrap long text.
		editionStr.setEditable(false);
		editionStr.setOpaque(false);
		descriptionStr.setEditable(false);
		descriptionStr.setOpaque(false);
		descriptionStr.setLineWrap(true);
		descriptionStr.setWrapStyleWord(true);
		helixVersionStr.setEditable(false);
		helixVersionStr.setOpaque(false);
		helixVersionStr.setLineWrap(true);
		helixVersionStr.setWrapStyleWord(true);
		
		versionStr.setFont(new Font("sans-serif", Font.BOLD, 24));
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		
		c.gridy	= 0;
		infoPanel.add(versionStr, c);
		c.gridy	= 1;
		infoPanel.add(editionStr, c);
		c.gridy	= 2;
		// Rows 0 and 1 keep the default fill NONE and weightx 0, so they stay centred at preferred
		// size; from row 2 on, HORIZONTAL fill with weightx 1 gives the wrapping text areas the
		// panel's width.
		c.fill	= GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		infoPanel.add(descriptionStr, c);
		c.gridy	= 3;
		infoPanel.add(helixVersionStr, c);
	}
	
	/**
	 * Constructs the main pane of the about dialog.
	 */
	private void setUpMainPane() {
		setUpCreditsPanel();
		setUpLicensePanel();
		
		// Tabs appear in the order they are added, so Credits is the first tab shown.
		mainPane.add("Credits", creditsPanel);
		mainPane.add("License", licensePanel);
	}
	
	/**
	 * Sets up the credits tab.
	 */
	private void setUpCreditsPanel() {
		JTextArea creditsArea = new JTextArea();
		
		creditsPanel.setLayout(new BorderLayout());
		
		creditsArea.setEditable(false);
		creditsArea.setLineWrap(true);
		creditsArea.setWrapStyleWord(true);
		creditsArea.setText(
					"MadHelix developer\n" +
					"Jane Doe\n" +
					"<jane.doe@mail.example>\n\n" +
					"SoundHelix developer\n" +
					"John Roe\n" +
					"<john.roe@mail.example>\n\n" +
					"Icons\n" +
					"GNOME Project\n" +
					"<http://www.gnome.org/>"
		);
		
		// With no constraint, BorderLayout places the scroll pane in CENTER, so it fills the whole
		// tab and scrolls the text when the tab is too small.
		creditsPanel.add(new JScrollPane(creditsArea));
	}
	
	/**
	 * Sets up the license tab.
	 */
	private void setUpLicensePanel() {
		JTextArea licenseArea = new JTextArea();
		
		licensePanel.setLayout(new BorderLayout());
		
		licenseArea.setEditable(false);
		licenseArea.setLineWrap(true);
		licenseArea.setWrapStyleWord(true);
		licenseArea.setText(
					"This program is free software: you can redistribute it and/or " +
					"modify it under the terms of the GNU General Public License " +
					"version 3 only, as published by the Free Software Foundation.\n\n" +
					
					"This program is distributed in the hope that it will be useful, " +
					"but WITHOUT ANY WARRANTY; without even the implied warranty of " +
					"MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  " +
					"See the GNU General Public License for more details.\n\n" +
					
					"You should have received a copy of the GNU General Public License " +
					"along with this program.  If not, see <http://www.gnu.org/licenses/>."
		);
		
		licensePanel.add(new JScrollPane(licenseArea));
	}
}
