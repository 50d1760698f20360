package getrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import zenredor.WelcomeScreen;

/** Record, with the GPS receiver stand-in set as GPS device. */
public class RecordTest {

	@BeforeClass
	public static void setUp() throws Exception {
		Handset.setUp("record", true);
	}

	/** Starts GETrack and records from gpsUrl every second. */
	static Handset record(String gpsUrl) throws Exception {
		Handset h = Handset.start();
		h.midlet.gpsUrl = gpsUrl;
		List rates = (List) h.press("Start").showing("Select sample rate");
		// Index 0 is a sample every second.
		rates.setSelectedIndex(0, true);
		h.press("OK").showing("GETrack");
		return h;
	}

	static void waitForSamples(final Handset h, final int n) throws Exception {
		Handset.waitFor(n + " samples", new Callable() {
			public Object call() {
				return Boolean.valueOf(h.midlet.track.size() >= n);
			}
		});
	}

	@Test
	public void recordPauseChangeIntervalStopAndSave() throws Exception {
		Handset h = record("btspp://0B1000000000:1");
		WelcomeScreen screen = h.midlet.getWelcomeScreen();
		// The commands offered while recording.
		assertEquals("Exit, Stop, Pause/resume, Change interval, View track", Handset.labels(h.current()));
		waitForSamples(h, 2);
		assertEquals("RECORDING", screen.lines()[0]);
		assertTrue(screen.time, screen.time.startsWith("01.08.2026 10:00:"));
		assertTrue(screen.position, screen.position.startsWith("52.50"));
		assertEquals("Samples: " + h.midlet.track.size(), screen.lines()[5]);

		h.press("Pause/resume");
		assertEquals("PAUSED", screen.lines()[0]);
		int paused = h.midlet.track.size();
		// At one sample a second, samples would come in these 2.5 s unless paused.
		Thread.sleep(2500);
		assertEquals(paused, h.midlet.track.size());
		h.press("Pause/resume");
		waitForSamples(h, paused + 1);

		List intervals = (List) h.press("Change interval").showing("Change log interval");
		// Index 2 is a 3 second interval.
		intervals.setSelectedIndex(2, true);
		h.press("OK");
		assertEquals(3, h.midlet.logIntervalSeconds);

		h.press("Stop").showing("Really stop?");
		h.press("No").showing("GETrack");
		h.press("Stop").press("OK");
		TextBox name = (TextBox) h.showing("Trackname");
		// The proposed name has the form yyyy_MM_dd_HH_mm_ss.
		assertTrue(name.getString(), name.getString().matches("\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d"));
		String proposed = name.getString();
		int samples = h.midlet.track.size();
		h.press("OK").showing("GETrack");
		assertFalse(h.midlet.recording);
		assertTrue(h.midlet.getTrackNames().contains(proposed));
		h.midlet.loadTrack(proposed);
		assertEquals(samples, h.midlet.track.size());

		((List) h.press("Start").showing("Select sample rate")).setSelectedIndex(0, true);
		h.press("OK").press("Stop").press("OK").showing("Trackname");
		name.setString(proposed);
		// Saving under a name already taken is refused, and the name is asked for again.
		h.press("OK").showing("Already exists");
		h.press("OK").showing("Trackname");
	}

	@Test
	public void theLoggerAddsNoMoreAtTheSampleLimit() throws Exception {
		final Handset h = record("btspp://0B1000000000:1");
		assertEquals(50, h.midlet.softLimitSamples);
		// Lowered while recording; the logger compares with it after each sample.
		h.midlet.softLimitSamples = 2;
		Handset.waitFor("the limit", new Callable() {
			public Object call() {
				return Boolean.valueOf(h.midlet.getWelcomeScreen().state == 1);
			}
		});
		// Waits past the interval to show that no sample comes after the limit.
		Thread.sleep(1500);
		assertEquals(2, h.midlet.track.size());
		// Ends the reader so that it does not run on into later tests.
		h.midlet.dataSource.stop();
	}

	@Test
	public void exitWhileRecordingAutosavesTheTrack() throws Exception {
		Handset h = record("btspp://0B1000000000:1");
		waitForSamples(h, 1);
		h.press("Exit");
		h.midlet.dataSource.stop();
		String name = (String) Handset.start().midlet.getTrackNames().lastElement();
		assertTrue(name, name.startsWith("AUTOSAVE"));
	}

	@Test
	public void anUnreachableGpsLeavesRecording() throws Exception {
		// An address with no device: connecting fails and recording ends, with Start offered again
		// and Stop no longer.
		final Handset h = record("btspp://0B1000000009:1");
		Handset.waitFor("GPS PROBLEM", new Callable() {
			public Object call() {
				return Boolean.valueOf(!h.midlet.recording);
			}
		});
		String labels = Handset.labels(h.current());
		assertTrue(labels, labels.indexOf("Start") >= 0 && labels.indexOf("Stop") < 0);
		assertEquals("NO GPS", h.midlet.getWelcomeScreen().lines()[0]);
	}

	@Test
	public void aReceiverThatStopsSendingIsNoGps() throws Exception {
		FileOutputStream out = new FileOutputStream(new File(Handset.dir, ".microemulator/filesystem/photos/gps.nmea"));
		// One RMC, then the file ends. That end is shown as NO GPS (state 2), and the fix is
		// marked invalid.
		out.write("$GPRMC,100004.00,A,5230.0018,N,01324.0021,E,8.0,35.0,010826,,*0F\r\n".getBytes());
		out.close();
		final Handset h = record("file:///photos/gps.nmea");
		Handset.waitFor("NO GPS", new Callable() {
			public Object call() {
				return Boolean.valueOf(h.midlet.getWelcomeScreen().state == 2);
			}
		});
		Thread.sleep(1500);
		// The logger never saw a valid fix, so no sample was added.
		assertEquals(0, h.midlet.track.size());
	}
}
