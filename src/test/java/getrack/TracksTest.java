/*
 * Tests the Delete/rename track screen and the three charts of TrackChartPainter on one Handset,
 * started once for the class. track() builds points from doubles through FixedMath.bits, one
 * second apart. draw() makes them the midlet's track and paints into Drawing, which keeps only
 * lines, rectangles and strings so that coordinates can be checked. Chart 1 is the map, 2
 * elevation and 3 speed. Because the midlet is shared, tests return to the welcome screen and
 * reset isMetric.
 */
package getrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import zenredor.FixedMath;
import zenredor.ObjectList;
import zenredor.TrackChartPainter;
import zenredor.TrackView;

/** Tracks (Info, View track, Rename, Delete), and the charts' rules. */
public class TracksTest {

	/** Keeps what a chart draws: lines and rectangles as {x1, y1, x2, y2}, and strings. */
	static class Drawing extends Graphics {
		/**
		 * Each line or rectangle is kept as an int array of corners; drawRect turns width and
		 * height into a far corner.
		 */
		Vector lines = new Vector(), rects = new Vector(), strings = new Vector();

		public void drawLine(int x1, int y1, int x2, int y2) {
			lines.addElement(new int[] { x1, y1, x2, y2 });
		}

		public void drawRect(int x, int y, int w, int h) {
			rects.addElement(new int[] { x, y, x + w, y + h });
		}

		public void drawString(String s, int x, int y, int anchor) {
			strings.addElement(s);
		}

		/**
		 * Fills and colours are not recorded, so no test checks them.
		 */
		public void fillRect(int x, int y, int w, int h) {
		}

		public void setColor(int rgb) {
		}
	}

	static Handset h;

	@BeforeClass
	public static void setUp() throws Exception {
		Handset.setUp("tracks", true);
		h = Handset.start();
	}

	/** A track of fixes {lat, lon, altitude, speed}, one a second from 10:00:00. */
	static ObjectList track(double[][] fixes) {
		ObjectList track = new ObjectList();
		for (int i = 0; i < fixes.length; i++) {
			GETrack.TrackPoint tp = new GETrack.TrackPoint();
			tp.setLat(FixedMath.bits(fixes[i][0]));
			tp.setLon(FixedMath.bits(fixes[i][1]));
			tp.setAltitude(FixedMath.bits(fixes[i][2]));
			tp.setSpeed(FixedMath.bits(fixes[i][3]));
			// The seconds come from the index: i=2 gives 10:00:02, the end time Info shows.
			tp.setTime("010820261000" + GETrack.formatInt(2, i));
			track.add(tp);
		}
		return track;
	}

	static Drawing draw(double[][] fixes, int chart) {
		// Replaces the midlet's track, so whatever runs after this sees the last track drawn.
		h.midlet.track = track(fixes);
		Drawing g = new Drawing();
		// A 200 by 100 view; the map test expects the track to reach the corners (0,100) and
		// (200,0).
		TrackChartPainter.drawChart(g, h.midlet, 200, 100, chart);
		return g;
	}

	static List tracks(String... names) throws Exception {
		for (int i = 0; i < names.length; i++) {
			// Every saved track has the same three points, so only the names differ.
			h.midlet.track = track(new double[][] { { 60, 10, 100, 5 }, { 60.01, 10.01, 120, 6 }, { 60.02, 10.03, 110, 4 } });
			h.midlet.saveTrack(names[i]);
		}
		return (List) h.press("Delete/rename track").showing("Delete/rename track");
	}

	static void select(List list, String name) {
		// Matches on the label; with no match the selection is left unchanged.
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(name))
				list.setSelectedIndex(i, true);
	}

	@Test
	public void infoViewRenameAndDelete() throws Exception {
		List list = tracks("first", "second");
		select(list, "first");
		Alert info = (Alert) h.press("Info").showing("first");
		// Info gives the point count and the times of the first and last points, 10:00:00 and
		// 10:00:02.
		assertEquals("Size: 3 \n2026-08-01 \n10:00:00 \n - \n2026-08-01 \n10:00:02 \n", info.getString());
		h.press("OK").showing("Delete/rename track");

		TrackView view = (TrackView) h.press("View track").current();
		// View track opens on the map. The pause after key 1 lets the emulator deliver the key
		// before chart 2 is checked.
		assertEquals(1, view.chart);
		h.display().keyPressed(Canvas.KEY_NUM1);
		Thread.sleep(300);
		assertEquals(2, view.chart);
		h.press("Back").showing("Delete/rename track");

		TextBox rename = (TextBox) h.press("Rename").current();
		assertEquals("first", rename.getString());
		rename.setString("second");
		// A name already in use brings an alert. After OK the same TextBox takes a new name.
		h.press("OK").showing("Already exists");
		h.press("OK");
		rename.setString("renamed");
		h.press("OK").showing("Delete/rename track");
		select(list, "renamed");
		assertEquals("renamed", list.getString(list.getSelectedIndex()));
		assertFalse(h.midlet.getTrackNames().contains("first"));

		// Deletes the selected "renamed" track, leaving "second"; the next Delete empties the
		// list.
		h.press("Delete");
		assertEquals("[second]", h.midlet.getTrackNames().toString());
		assertEquals(1, list.size());
		h.press("Delete");
		assertEquals(0, list.size());
		// With no tracks, each command must leave the list showing, and so must OK on Send track.
		String[] commands = { "View track", "Info", "Rename", "Delete" };
		for (int i = 0; i < commands.length; i++)
			assertSame(list, h.press(commands[i]).current());
		h.press("Back").showing("GETrack");
		List send = (List) h.press("Send track").showing("Send track");
		assertSame(send, h.press("OK").current());
		h.press("Back").showing("GETrack");
	}

	@Test
	public void liveViewShowsTheRunningTrack() throws Exception {
		// Start records from this Bluetooth URL. Index 0 picks the sample rate, and the test waits
		// for two samples.
		h.midlet.gpsUrl = "btspp://0B1000000000:1";
		((List) h.press("Start").showing("Select sample rate")).setSelectedIndex(0, true);
		h.press("OK");
		RecordTest.waitForSamples(h, 2);
		TrackView view = (TrackView) h.press("View track").current();
		Drawing g = new Drawing();
		view.paint(g);
		// The live map joins consecutive points, so n points give n-1 lines.
		assertEquals(h.midlet.track.size() - 1, g.lines.size());
		h.press("Back");
		// Back from a live view leads to the welcome screen. Recording is then stopped so that
		// later tests are not affected.
		assertSame(h.midlet.getWelcomeScreen(), h.current());
		h.midlet.dataSource.stop();
	}

	@Test
	public void theMapSaysTheDistanceInKmOrMi() {
		double[][] fixes = { { 60, 10.00, 0, 0 }, { 60, 10.02, 0, 0 } };
		h.midlet.isMetric = true;
		// Two points 0.02 degrees of longitude apart at 60 degrees north, about 1.11 km or 0.69
		// mi, must read 1.1 km and 0.6 mi.
		assertEquals("1.1 km", draw(fixes, 1).strings.lastElement());
		h.midlet.isMetric = false;
		assertEquals("0.6 mi", draw(fixes, 1).strings.lastElement());
		// Restores metric units for later tests on the shared midlet.
		h.midlet.isMetric = true;
	}

	@Test
	public void theMapHasNorthUpAndFillsTheViewWestOfGreenwich() {
		// The track runs north-east south of the equator and west of Greenwich; a larger y is
		// lower on screen, so the start marker must sit below the end one.
		Drawing g = draw(new double[][] { { -33.0, -70.2, 0, 0 }, { -32.9, -70.1, 0, 0 }, { -32.8, -70.0, 0, 0 } }, 1);
		int[] start = (int[]) g.rects.elementAt(0), end = (int[]) g.rects.elementAt(1);
		assertTrue(start[1] > end[1]);
		// The first segment starts at bottom-left (0,100) and the last ends at top-right (200,0),
		// so negative coordinates still fill the view.
		int[] first = (int[]) g.lines.elementAt(0), last = (int[]) g.lines.elementAt(1);
		assertEquals(0, first[0]);
		assertEquals(100, first[1]);
		assertEquals(200, last[2]);
		assertEquals(0, last[3]);
	}

	@Test
	public void elevationAndSpeedGrowUpwards() {
		// Altitude rises from 50 to 100 while speed falls from 10 to 5. The elevation line must go
		// up, to a smaller y, and the speed line down.
		double[][] fixes = { { 0, 0, 50, 10 }, { 0, 0, 100, 5 } };
		int[] line = (int[]) draw(fixes, 2).lines.elementAt(0);
		assertTrue(line[3] < line[1]);
		line = (int[]) draw(fixes, 3).lines.elementAt(0);
		assertTrue(line[3] > line[1]);
	}

	@Test
	public void elevationAndSpeedFitMoreSamplesThanPixelsInTheWidth() {
		// Thirty samples in a width of 20: the last line must still end within the width.
		double[][] fixes = new double[30][];
		for (int i = 0; i < fixes.length; i++)
			fixes[i] = new double[] { 0, 0, i, i };
		h.midlet.track = track(fixes);
		for (int chart = 2; chart <= 3; chart++) {
			Drawing g = new Drawing();
			TrackChartPainter.drawChart(g, h.midlet, 20, 100, chart);
			int right = ((int[]) g.lines.lastElement())[2];
			assertTrue(right + " is past the width", right <= 20);
		}
	}
}
