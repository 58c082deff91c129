/*
 * Checks the rules under the features: conversions between ticks and seconds and the clamping of
 * skip targets in SoundHelixThread, and how start-up treats bad history and preference files. The
 * player thread is read from the window by reflection and called from the test thread.
 */
package org.brivono.madhelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.SwingUtilities;

import org.brivono.madhelix.concurrency.SoundHelixThread;
import org.junit.Test;

/**
 * The rules that the jobs rest on.
 */
public class RulesTest extends WindowFixture {

	@Test
	public void ticksAndSecondsConvertAndDeltasClamp() throws Exception {
		// 1000 ticks a beat: 160000 ticks in 40 s, where ticks * 60000 no longer fits an int.
		write("styles/Fine.xml", "<SoundHelix><structure><bars>40</bars><beatsPerBar>4</beatsPerBar>"
				+ "<ticksPerBeat>1000</ticksPerBeat></structure><player><bpm>240</bpm></player></SoundHelix>");
		MadHelix window = open();
		SoundHelixThread helix = helix(window);
		// No song: nothing to skip to.
		assertEquals(0, helix.getSongTimeDelta(30));

		playing(window, "tune", "Long");
		// 640 ticks at 4 ticks a beat and 240 bpm.
		assertEquals(40, window.getCurrentSongLength());
		// 30 s back from the start clamps to tick 0.
		assertEquals(0, helix.getSongTimeDelta(-30));
		// 100 s ahead clamps to 639, the last of 640 ticks.
		assertEquals(639, helix.getSongTimeDelta(100));
		helix.seek(320);
		// Tick 320 at 16 ticks a second is 20 s.
		assertEquals(20, helix.getCurrentPos());
		// The song keeps playing between the two calls, so the difference may fall slightly short
		// of 160.
		int delta = helix.getSongTimeDelta(10) - helix.getCurrentTick();
		assertTrue("10 s is 160 ticks, not " + delta, delta > 150 && delta <= 160);

		playing(window, "fine", "Fine");
		assertEquals(40, window.getCurrentSongLength());
		// 120000 ticks at 4000 ticks a second is 30 s.
		helix.seek(120000);
		assertEquals(30, helix.getCurrentPos());
	}

	@Test
	public void historyWithABadNumberStartsEmpty() throws Exception {
		write("history.xml", "<madhelix-history><entry name=\"a\" style=\"Long\" length=\"x\" timestamp=\"1\"/></madhelix-history>");
		MadHelix window = open();
		assertTrue(rows(window).isEmpty());
		play(window, "tune", "Long");
		until("the file rewritten", () -> read("history.xml").contains("name=\"tune\""));
		assertFalse(read("history.xml").contains("length=\"x\""));
	}

	@Test
	public void preferencesWithAMissingElementKeepTheDefaults() throws Exception {
		write("preferences.xml", "<madhelix-preferences><timer-interval>250</timer-interval>"
				+ "<log-songs>false</log-songs></madhelix-preferences>");
		SwingUtilities.invokeLater(MadHelix::new);
		// The missing midi element makes loading fail, and this dialog reports it.
		answer("Error loading preferences", "OK");
		SoundHelixThread helix = helix(showing(MadHelix.class));
		// The values read before the missing midi element stay; the rest keep their defaults.
		assertEquals(250, helix.getTimerInterval());
		assertFalse(helix.isLoggingSongs());
		assertFalse(helix.isExportingMidi());
		assertEquals(new File(home, "midi"), helix.getMidiOutDir());
	}
}
