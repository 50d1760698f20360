/*
 * Draws the MIDlet's track full screen through TrackChartPainter, with the chart number chosen by
 * keys, and returns on Back to the screen it was given.
 */
package zenredor;

import getrack.GETrack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The track view: the map (1), elevation (2) or speed (3) chart of the
 * MIDlet's track; a key switches the chart, Back returns.
 */
public class TrackView extends Canvas implements CommandListener {

	public int chart = 1;

	private GETrack midlet;

	private Displayable back;

	private Command backCmd = new Command("Back", Command.BACK, 1);

	public TrackView(GETrack midlet, Displayable back) {
		this.midlet = midlet;
		this.back = back;
		setTitle("Track");
		addCommand(backCmd);
		setCommandListener(this);
	}

	public void paint(Graphics g) {
		if (midlet.track.size() == 0) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0);
			g.drawString("No samples", 0, 0, Graphics.TOP | Graphics.LEFT);
			return;
		}
		TrackChartPainter.drawChart(g, midlet, getWidth(), getHeight(), chart);
	}

	protected void keyPressed(int keyCode) {
		// Any key steps 1 to 2 to 3 and back to 1: 3 % 3 + 1 is 1.
		chart = chart % 3 + 1;
		repaint();
	}

	/**
	 * Back is the only command added, so every command leads back.
	 */
	public void commandAction(Command c, Displayable d) {
		midlet.getDisplay().setCurrent(back);
	}
}
