/*
 * Drives GETrack in the emulator through Handset. Each test starts a midlet, presses commands by
 * their labels, checks the screen that shows, and ends with Exit. One test checks that Exit really
 * ends the midlet. Settings are checked across two starts of the midlet.
 */
package getrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Start, Settings and Exit; and Set GPS device where Bluetooth is off. */
public class StartTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// Runs once for the whole class; each test then starts its own midlet.
		Handset.setUp("start", false);
	}

	@Test
	public void startShowsTheWelcomeScreenWithItsCommands() throws Exception {
		Handset h = Handset.start();
		assertEquals("GETrack", h.current().getTitle());
		assertEquals("NOT RECORDING", h.midlet.getWelcomeScreen().lines()[0]);
		assertEquals("Start, Send track, Save track as file, Send as MMS, Send as MMS(Email), "
				+ "Delete/rename track, Set GPS device, Settings, Exit", Handset.labels(h.current()));
		h.press("Exit");
	}

	@Test
	public void settingsAreKeptAtExitAndReadAtTheNextStart() throws Exception {
		Handset h = Handset.start();
		Form form = (Form) h.press("Settings").showing("Settings");
		((TextField) form.get(1)).setString("btspp://0B1000000001:1");
		((TextField) form.get(2)).setString("2");
		((ChoiceGroup) form.get(3)).setSelectedIndex(1, true);
		ChoiceGroup export = (ChoiceGroup) form.get(form.size() - 1);
		export.setSelectedIndex(1, true);
		h.press("OK").showing("GETrack");
		h.press("Exit");

		// A new start must read back what the first midlet stored before its Exit.
		h = Handset.start();
		assertEquals("btspp://0B1000000001:1", h.midlet.gpsUrl);
		assertEquals(2, h.midlet.timeOffset);
		assertFalse(h.midlet.isMetric);
		assertEquals("file:///card/", h.midlet.getBaseDir());
		form = (Form) h.press("Settings").showing("Settings");
		assertEquals("btspp://0B1000000001:1", ((TextField) form.get(1)).getString());
		assertEquals(1, ((ChoiceGroup) form.get(form.size() - 1)).getSelectedIndex());
		h.press("OK").press("Exit");
	}

	@Test
	public void setGpsDeviceWithBluetoothOffGoesBack() throws Exception {
		Handset h = Handset.start();
		// The device list still opens here, and Back must lead to the welcome screen.
		h.press("Set GPS device").showing("Bluetooth devices");
		h.press("Back").showing("GETrack");
		h.press("Exit");
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Handset h = Handset.start();
		h.press("Exit");
		// Once Exit has run, the emulator's current midlet is no longer this one.
		assertNotSame(h.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
