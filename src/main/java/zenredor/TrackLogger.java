package zenredor;

import getrack.GETrack;

/**
 * The logger: every logIntervalSeconds adds the current fix to the track,
 * while the fix is valid and the logger is neither paused nor told to stop.
 * At softLimitSamples it adds no more and sets limitReached.
 */
public class TrackLogger extends Thread {

	public boolean stopped = false;

	public boolean limitReached = false;

	public boolean paused = false;

	private GETrack midlet;

	public TrackLogger(GETrack midlet) {
		this.midlet = midlet;
	}

	public void run() {
		while (!stopped) {
			try {
				// The interval is read every round, so a change takes effect after the current
				// sleep.
				Thread.sleep(1000L * midlet.logIntervalSeconds);
			} catch (InterruptedException e) {
			}
			GpsFix info = midlet.getInfo();
			// stopped is checked again after the sleep. Paused or invalid fixes skip the round but
			// keep the thread alive.
			if (stopped || paused || info == null || !info.valid)
				continue;
			GETrack.TrackPoint tp = new GETrack.TrackPoint();
			tp.setLon(info.longitude);
			tp.setLat(info.latitude);
			tp.setSpeed(info.speed);
			tp.setAltitude(info.altitude);
			tp.setTime(info.time);
			midlet.track.add(tp);
			midlet.getWelcomeScreen().setSamples("" + midlet.track.size());
			// Reaching the limit ends this thread, so nothing more is added.
			if (midlet.track.size() >= midlet.softLimitSamples) {
				limitReached = true;
				midlet.setState("RECORDING STOPPED");
				return;
			}
		}
	}
}
