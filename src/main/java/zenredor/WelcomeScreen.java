package zenredor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The welcome screen: the recording state, the last fix and the number of
 * samples.
 */
public class WelcomeScreen extends Canvas {

	/**
	 * Index 0 is empty, and the indices match the numbers setState takes; the screen starts at 6.
	 */
	public static final String[] STATES = { "", "RECORDING STOPPED", "NO GPS",
			"GPS INVALID", "PAUSED", "RECORDING", "NOT RECORDING" };

	public int state = 6;

	public String samples = "";

	public String position = "";

	public String altitude = "";

	public String time = "";

	public String speed = "";

	/** the state: 1 recording stopped, 2 no GPS, 3 GPS invalid, 4 paused, 5 recording, 6 not recording */
	public void setState(int state) {
		// state must be 0 to 6, or lines() throws.
		this.state = state;
		repaint();
	}

	/** the number of samples */
	public void setSamples(String samples) {
		this.samples = samples;
		repaint();
	}

	public void setSpeed(String speed) {
		this.speed = speed;
		repaint();
	}

	public void setPosition(String position) {
		this.position = position;
		repaint();
	}

	public void setAltitude(String altitude) {
		this.altitude = altitude;
		repaint();
	}

	public void setTime(String time) {
		this.time = time;
		repaint();
	}

	/**
	 * The lines that the screen shows.
	 */
	public String[] lines() {
		// The order is fixed: tests read the state from [0] and the samples from [5].
		return new String[] { STATES[state], time, position, speed, altitude,
				"Samples: " + samples };
	}

	public void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0);
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		g.setFont(font);
		String[] lines = lines();
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], 2, 2 + i * (font.getHeight() + 2),
					Graphics.TOP | Graphics.LEFT);
	}
}
