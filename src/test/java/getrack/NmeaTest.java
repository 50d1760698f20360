/*
 * Checks that BluetoothGpsReader.parse fills one GpsFix from NMEA sentences. A GGA sentence adds
 * altitude and satellite count but returns false, and an RMC sentence completes the fix and
 * returns true.
 */
package getrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zenredor.FixedMath.value;

import org.junit.Test;

import zenredor.BluetoothGpsReader;
import zenredor.GpsFix;

/** The NMEA rules that recording rests on. */
public class NmeaTest {

	@Test
	public void ggaAndRmcMakeAFix() {
		GpsFix fix = new GpsFix();
		// GGA alone returns false, but its altitude and satellite count stay in the fix, as the
		// checks after the RMC show.
		assertFalse(BluetoothGpsReader.parse("$GPGGA,123519.00,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47", fix));
		assertTrue(BluetoothGpsReader.parse("$GPRMC,123519.00,A,4807.038,N,01131.000,E,022.4,084.4,230326,003.1,W*6A", fix));
		assertTrue(fix.valid);
		// RMC's ddmmyy date becomes ddmmyyyy and is followed by hhmmss without the fraction:
		// 230326 and 123519.00 give 23032026123519.
		assertEquals("23032026123519", fix.time);
		// Positions come as degrees then minutes: 4807.038 is 48 degrees plus 7.038/60.
		assertEquals(48 + 7.038 / 60, value(fix.latitude), 1e-12);
		assertEquals(11 + 31.0 / 60, value(fix.longitude), 1e-12);
		assertEquals(22.4, value(fix.speed), 1e-12);
		assertEquals(545.4, value(fix.altitude), 1e-12);
		assertEquals(8, fix.satellites);
	}

	@Test
	public void southAndWestAreNegativeAndStatusVIsInvalid() {
		GpsFix fix = new GpsFix();
		BluetoothGpsReader.parse("$GPRMC,235959,A,3351.500,S,15112.600,W,0.0,0.0,311226,,", fix);
		assertEquals(-(33 + 51.5 / 60), value(fix.latitude), 1e-12);
		assertEquals(-(151 + 12.6 / 60), value(fix.longitude), 1e-12);
		// Status V with empty position fields still returns true, but marks the fix invalid; the
		// time is still set.
		assertTrue(BluetoothGpsReader.parse("$GPRMC,000000,V,,,,,,,010127,,*4B", fix));
		assertFalse(fix.valid);
		assertEquals("01012027000000", fix.time);
	}
}
