package getrack;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stubs.Phone;

/**
 * Runs GETrack in MicroEmulator headless, as the README's start does in the
 * window, with its files under target/phone-NAME, and works its screens.
 */
public class Handset {
	public static File dir;

	public GETrack midlet;

	/** Readies the phone's folders and, with bluetooth, the stand-in devices. */
	public static void setUp(String name, boolean bluetooth) throws Exception {
		// Each test class gets its own folder, emptied first so nothing from an earlier run
		// remains.
		dir = new File("target/phone-" + name).getAbsoluteFile();
		delete(dir);
		new File(dir, ".microemulator/filesystem/photos").mkdirs();
		new File(dir, ".microemulator/filesystem/card").mkdirs();
		// The emulator keeps its .microemulator folder under user.home, so it lands inside dir.
		System.setProperty("user.home", dir.getPath());
		// The photos and memory card roots map to the folders made above.
		System.setProperty("fileconn.dir.photos", "file:///photos/");
		System.setProperty("fileconn.dir.memorycard", "file:///card/");
		System.setProperty("wireless.messaging.mms.mmsc", new File(dir, "mmsc").getPath());
		// The Bluetooth devices play stubs/track.nmea and receive files into dir/received.
		if (bluetooth)
			Phone.startBluetooth("stubs/track.nmea", 200, new File(dir, "received"));
	}

	static void delete(File f) {
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		f.delete();
	}

	/** Starts GETrack as a new start of the phone does, and waits for its welcome screen. */
	public static Handset start() throws Exception {
		// firstStart is reset before every start, so each start in this JVM runs as a first start.
		Field first = GETrack.class.getDeclaredField("firstStart");
		first.setAccessible(true);
		final Handset h = new Handset();
		for (int tries = 1;; tries++) {
			first.set(null, Boolean.TRUE);
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "--impl",
					"org.microemu.cldc.file.FileSystem", "getrack.GETrack" });
			try {
				waitFor("the welcome screen", new Callable() {
					public Object call() {
						// Read on every poll, because Headless sets the MIDlet asynchronously.
						h.midlet = (GETrack) MIDletBridge.getCurrentMIDlet();
						return Boolean.valueOf(h.current() == h.midlet.getWelcomeScreen());
					}
				});
				return h;
			} catch (AssertionError e) {
				// MicroEmulator lists the commands of the screen it shows on its event
				// thread, unsynchronized, while startApp still changes them; the thread
				// then dies and shows nothing more. Such a start is made again.
				if (tries == 3)
					throw e;
			}
		}
	}

	public static void waitFor(String what, Callable condition) throws Exception {
		// Polls every 50 ms for up to 20 s.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50))
			if (Boolean.TRUE.equals(condition.call()))
				return;
		fail("waited in vain for " + what);
	}

	public DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	public Displayable current() {
		return display().getCurrent();
	}

	public static Vector commands(Displayable d) throws Exception {
		// getCommands is not public in Displayable, so it is reached by reflection.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector) m.invoke(d);
	}

	public static String labels(Displayable d) throws Exception {
		StringBuffer s = new StringBuffer();
		Vector v = commands(d);
		for (int i = 0; i < v.size(); i++)
			s.append(i == 0 ? "" : ", ").append(((Command) v.elementAt(i)).getLabel());
		return s.toString();
	}

	/** Gives the current screen's command with this label, then waits for what it shows. */
	public Handset press(String label) throws Exception {
		final Displayable d = current();
		Vector v = commands(d);
		for (int i = 0; i < v.size(); i++) {
			Command c = (Command) v.elementAt(i);
			if (c.getLabel().equals(label)) {
				display().commandAction(c, d);
				// Gives the command time to act; callers then wait for the result with showing().
				Thread.sleep(300);
				return this;
			}
		}
		fail("no command " + label + " on " + d + ": " + labels(d));
		return this;
	}

	/** Waits until the screen has this title. */
	public Displayable showing(final String title) throws Exception {
		waitFor(title, new Callable() {
			public Object call() {
				return Boolean.valueOf(title.equals(current().getTitle()));
			}
		});
		return current();
	}
}
