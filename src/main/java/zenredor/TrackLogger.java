package zenredor;

import getrack.GETrack;

/**
 * The logger: every logIntervalSeconds adds the current fix to the track,
 * while the fix is valid and the logger is neither paused (c) nor told to
 * stop (a_2). At softLimitSamples it adds no more and sets b.
 */
public class TrackLogger extends Thread {

	/** told to stop */
	public boolean a_2 = false;

	/** the sample limit is reached */
	public boolean b = false;

	/** paused */
	public boolean c = false;

	private GETrack midlet;

	public TrackLogger(GETrack midlet) {
		this.midlet = midlet;
	}

	public void run() {
		while (!a_2) {
			try {
				Thread.sleep(1000L * midlet.logIntervalSeconds);
			} catch (InterruptedException e) {
			}
			GpsFix info = midlet.getInfo();
			if (a_2 || c || info == null || !info.valid)
				continue;
			GETrack.TrackPoint tp = new GETrack.TrackPoint();
			tp.setLon(info.longitude);
			tp.setLat(info.latitude);
			tp.setSpeed(info.speed);
			tp.setAltitude(info.altitude);
			tp.setTime(info.time);
			midlet.track.add(tp);
			midlet.getWelcomeScreen().c("" + midlet.track.size());
			if (midlet.track.size() >= midlet.softLimitSamples) {
				b = true;
				midlet.setState("RECORDING STOPPED");
				return;
			}
		}
	}
}
