/*
 * Checks that choosing a device under Set GPS device stores its serial port URL in gpsUrl and
 * keeps it across a restart, and that a device without one leaves gpsUrl as it was. ExportTest
 * also uses select to pick a Bluetooth receiver.
 */
package getrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Set GPS device. */
public class GpsDeviceTest {

	@BeforeClass
	public static void setUp() throws Exception {
		Handset.setUp("gps", true);
	}

	/** Waits for the inquiry and selects the device with this name. */
	static void select(Handset h, String device) throws Exception {
		final List list = (List) h.showing("Bluetooth devices");
		Handset.waitFor("the inquiry", new Callable() {
			public Object call() {
				// The inquiry is done once both known devices are listed.
				return Boolean.valueOf(list.size() == 2);
			}
		});
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(device))
				list.setSelectedIndex(i, true);
		// Select starts a service search; the welcome screen returns when that search completes.
		h.press("Select").showing("GETrack");
	}

	@Test
	public void selectingTheGpsReceiverSetsItsSerialPortUrl() throws Exception {
		Handset h = Handset.start();
		select(h.press("Set GPS device"), "GPS receiver");
		assertTrue(h.midlet.gpsUrl, h.midlet.gpsUrl.startsWith("btspp://0B1000000000:1;"));
		h.press("Exit");
		// A new start that reads the same URL shows it was stored.
		assertEquals(h.midlet.gpsUrl, Handset.start().midlet.gpsUrl);
	}

	@Test
	public void aDeviceWithoutSerialPortLeavesTheUrl() throws Exception {
		Handset h = Handset.start();
		h.midlet.gpsUrl = "btspp://0B1000000009:1";
		select(h.press("Set GPS device"), "OBEX receiver");
		// The OBEX receiver offers no serial port, so the URL set above stays.
		assertEquals("btspp://0B1000000009:1", h.midlet.gpsUrl);
		h.press("Exit");
	}
}
