/*
 * Drives GETrack's export commands on a headless handset. setUp saves a two-point track named trip
 * and an empty one. Each test picks a command, track and type through pick, then checks the file
 * that appears under Handset.dir: received by Bluetooth, written to the photos folder, or written
 * by the MMS centre. All tests share the one Handset h and end on the welcome screen, which the
 * next pick waits for.
 */
package getrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/** Send track by Bluetooth, Save track as file, Send as MMS; and the formats. */
public class ExportTest {

	static Handset h;

	static final String KML = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\r<kml xmlns=\"http://www.google.com/earth/kml/2\">\r"
			+ "<Placemark>\r<name>trip</name>\r<LineString>\r<tessellate>1</tessellate>\r<coordinates>\r"
			+ "13.4,52.5,0\r13.625,52.75,0\r</coordinates>\r</LineString>\r</Placemark>\r</kml>\r";

	@BeforeClass
	public static void setUp() throws Exception {
		Handset.setUp("export", true);
		h = Handset.start();
		// Each row is latitude, longitude, altitude and speed, as the CSV in theFormats shows: the
		// row 52.5, 13.4, 34, 5 becomes 13.4,52.5,34.0,5.0.
		h.midlet.track = TracksTest.track(new double[][] { { 52.5, 13.4, 34, 5 }, { 52.75, 13.625, 36, 0.00005 } });
		h.midlet.saveTrack("trip");
		h.midlet.track = TracksTest.track(new double[0][]);
		h.midlet.saveTrack("empty");
	}

	static String read(File file) throws Exception {
		byte[] b = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		in.read(b);
		in.close();
		return new String(b, "ISO-8859-1");
	}

	static void waitForFile(final File file) throws Exception {
		Handset.waitFor(file.getPath(), new Callable() {
			public Object call() {
				return Boolean.valueOf(file.exists());
			}
		});
		// Existence alone does not show that writing is done; the pause gives it time before the
		// file is read.
		Thread.sleep(300);
	}

	/** Once the welcome screen is back, gives its command, picks the track and the type, and OK. */
	static void pick(String command, String track, int type) throws Exception {
		h.showing("GETrack");
		List tracks = (List) h.press(command).showing("Send track");
		TracksTest.select(tracks, track);
		List types = (List) h.press("OK").showing("Choose type");
		// Type indexes as these tests use them: 0 KML, 3 CSV, 4 GPX, 5 IGC; 1 leads to the
		// Demoversion screen.
		types.setSelectedIndex(type, true);
		h.press("OK");
	}

	@Test
	public void sendTrackByBluetoothInEachType() throws Exception {
		// Empty names skip types 1 and 2, which send no file; type 1 is checked after the loop.
		String[] names = { "trip.kml", "", "", "trip.csv", "trip.gpx", "trip.igc" };
		for (int type = 0; type < names.length; type++) {
			if (names[type].length() == 0)
				continue;
			pick("Send track", "trip", type);
			GpsDeviceTest.select(h, "OBEX receiver");
			waitForFile(new File(Handset.dir, "received/" + names[type]));
		}
		assertEquals(KML, read(new File(Handset.dir, "received/trip.kml")));
		pick("Send track", "trip", 1);
		h.showing("Demoversion");
		h.showing("Choose type");
		// The two Backs leave the type list and then the track list.
		h.press("Back").press("Back").showing("GETrack");
	}

	@Test
	public void aTrackOfSizeZeroIsRefused() throws Exception {
		pick("Send track", "empty", 0);
		assertEquals("Can not send/save a track of size 0.", ((Alert) h.showing("Error")).getString());
		h.showing("Choose type");
		h.press("Back").press("Back").showing("GETrack");
	}

	@Test
	public void saveTrackAsFileThenSendAsMms() throws Exception {
		pick("Save track as file", "trip", 3);
		// Saved with the name in capitals into the folder that fileconn.dir.photos points at.
		File csv = new File(Handset.dir, ".microemulator/filesystem/photos/TRIP.csv");
		waitForFile(csv);
		assertEquals("Export to file successful.", ((Alert) h.showing("Export")).getString());
		assertTrue(read(csv).startsWith("lon,lat,altitude,speed,timedate\r\n"));
		h.showing("GETrack");
		Thread.sleep(2000);

		pick("Send as MMS", "trip", 0);
		TextBox address = (TextBox) h.showing("Send to");
		h.press("OK");
		// An empty address is refused, and the Send to box comes back.
		assertEquals("Address is missing.", ((Alert) h.showing("Export")).getString());
		h.showing("Send to");
		address.setString("+4912345");
		h.press("OK");
		waitForFile(new File(Handset.dir, "mmsc/1.txt"));
		// The MMS centre numbers its messages from 1; the subject is the track name with the
		// type's extension.
		assertEquals("To: mms://+4912345\nSubject: trip.kml\nPart: 1-id1\n", read(new File(Handset.dir, "mmsc/1.txt")));
		assertEquals(KML, read(new File(Handset.dir, "mmsc/1-id1")));
		h.showing("GETrack");
		Thread.sleep(2000);

		// Type 4 sends GPX, as the subject checked below shows.
		pick("Send as MMS(Email)", "trip", 4);
		address.setString("me@example.com");
		h.press("OK");
		waitForFile(new File(Handset.dir, "mmsc/2.txt"));
		assertTrue(read(new File(Handset.dir, "mmsc/2.txt")).startsWith("To: mms://me@example.com\nSubject: trip.gpx\n"));
	}

	@Test
	public void theFormats() throws Exception {
		h.midlet.loadTrack("trip");
		assertEquals(KML, new String(h.midlet.convertData(0)));
		// 0.000050 is the plain decimal form of 5.0E-5, so no exponent reaches the CSV.
		assertEquals("lon,lat,altitude,speed,timedate\r\n13.4,52.5,34.0,5.0,2026-08-01 10:00:00\r\n"
				+ "13.625,52.75,36.0,0.000050,2026-08-01 10:00:01\r\n", new String(h.midlet.convertData(3)));
		String gpx = new String(h.midlet.convertData(4));
		assertTrue(gpx, gpx.endsWith("<trkseg>\r\n<trkpt lat=\"52.5\" lon=\"13.4\">\r\n<ele>34.0</ele><time>2026-08-01T10:00:00Z</time></trkpt>"
				+ "<trkpt lat=\"52.75\" lon=\"13.625\">\r\n<ele>36.0</ele><time>2026-08-01T10:00:01Z</time></trkpt></trkseg>\r\n</trk>\r\n</gpx>\r\n"));
		String igc = new String(h.midlet.convertData(5));
		// B records hold degrees and minutes with three decimals: 52.5 is 52°30.000' or 5230000N,
		// 13.4 is 013°24.000' or 01324000E, and altitude 34 ends the record as 00034.
		assertTrue(igc, igc.startsWith("AXXXZZZGETrack\r\nHFDTE010826\r\nHFPLTPILOT:Unknown\r\n"
				+ "B1000005230000N01324000EA0000000034\r\nB1000015245000N01337500EA0000000036\r\n"));
		h.midlet.track = TracksTest.track(new double[][] { { -22.902, -43.2, 108, 0 } });
		igc = new String(h.midlet.convertData(5));
		// South and west show as S and W: -22.902 is 22°54.120' (0.902 × 60), and -43.2 is
		// 043°12.000'.
		assertTrue(igc, igc.indexOf("\r\nB1000002254120S04312000WA0000000108\r\n") > 0);
	}
}
