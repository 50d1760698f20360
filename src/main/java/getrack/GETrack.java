/*
 * Runs a GPS track recorder on a MIDP phone: a welcome screen offers commands, commandAction
 * routes each command from each screen to small prepare and apply helpers, and those helpers
 * switch screens. Recording resets track to an empty list and starts a data source and a
 * TrackLogger; stopping or exiting stores the current track list as one record in the "tracks"
 * record store. Settings live in one record of the "settings" store, read in startApp and written
 * in destroyApp. Stored tracks are loaded back into the shared track field before info, view,
 * rename or export. Export converts the loaded track with convertData into KML, CSV, GPX or IGC
 * bytes and sends them by Bluetooth OBEX push, writes them to a file or sends them as an MMS, the
 * last two on background threads.
 */
package getrack;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

import zenredor.BluetoothGpsReader;
import zenredor.BluetoothListener;
import zenredor.BluetoothRegistry;
import zenredor.Controllable;
import zenredor.DataProvider;
import zenredor.DataSourceListener;
import zenredor.DebugLog;
import zenredor.FixedMath;
import zenredor.GpsFix;
import zenredor.LocationNmeaReader;
import zenredor.LocationReader;
import zenredor.ObexPushSender;
import zenredor.ObjectList;
import zenredor.TrackLogger;
import zenredor.TrackView;
import zenredor.WelcomeScreen;

/**
 * Serves as the CommandListener of every screen it builds and as the BluetoothListener whose
 * blueCommand handles the device list. It is also the DataSourceListener: setInfo takes GPS fixes
 * and setState takes status strings, and both update the welcome screen.
 */
public class GETrack extends MIDlet implements CommandListener, BluetoothListener, DataSourceListener {

	/**
	 * Result of getTrackInfo. The 14-zero defaults are as long as a stored point time, but
	 * showTrackInfo formats them only when size is above zero.
	 */
	private static class TrackSummary {
		String startTime = "00000000000000";

		String endTime = "00000000000000";

		int size = 0;
	}

	/**
	 * One stored sample: four longs that the code hands to FixedMath routines, and a 14-character
	 * time laid out as ddMMyyyyHHmmss, which every niceDate helper and getTimeFromString slice by
	 * position.
	 */
	public static class TrackPoint {
		private long lon;

		private long lat;

		private long speed;

		private long altitude;

		/**
		 * Must be exactly 14 single-byte characters, because saveTrack writes the characters with
		 * no length prefix and loadTrack reads back a fixed 14 bytes per point.
		 */
		private String time;

		public long lon() {
			return lon;
		}

		public void setLon(long lon) {
			this.lon = lon;
		}

		public long lat() {
			return lat;
		}

		public void setLat(long lat) {
			this.lat = lat;
		}

		public long speed() {
			return speed;
		}

		public void setSpeed(long speed) {
			this.speed = speed;
		}

		public long altitude() {
			return altitude;
		}

		public void setAltitude(long altitude) {
			this.altitude = altitude;
		}

		public String time() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}

	/**
	 * Cache entry built by loadDirectory, pairing a track name with its record id in the "tracks"
	 * store.
	 */
	private static class TrackEntry {
		int recordId;

		String name;
	}
	
	/**
	 * Static, so it lasts as long as the VM. startApp does its setup only on the first call, and
	 * later calls, such as a resume after a pause, return at once.
	 */
	private static boolean firstStart = true;

	/**
	 * Static and persisted in the settings record. startRecording and setInfo read it only
	 * together with isJSR179, which returns false.
	 */
	public static boolean parseNMEA = false;

	public TrackView trackViewScreen = null;

	public TrackView liveViewScreen = null;
	
	public boolean isMetric = true;
	
	/**
	 * Mode flags set by the welcome-screen send, export and MMS commands before the send list is
	 * shown. sendOrSaveTrack reads them: file export, MMS, or Bluetooth push when both are false.
	 */
	public boolean save2File = false;
	public boolean sendAsMMS = false;
	
	/**
	 * Set in startApp only when both the FileConnection version and the photo directory properties
	 * exist; it controls the export command and the export settings group.
	 */
	public boolean supportsFileExport = false;
	
	public final boolean DEBUG_VERSION = false;

	public final static int version = 5350667;

	/**
	 * Static cap on samples; the constructor may lower it, and applySettings clamps the soft limit
	 * to it.
	 */
	public static int maxSamples = 5000;

	/**
	 * Gauge value from 0 to 10, stored as one byte of the settings record.
	 */
	public int gpsReadDelay = 0;

	public boolean switchNMEA = true;
	
	/**
	 * Hours added to the clock when naming tracks. It is stored as one signed byte, so only values
	 * from -128 to 127 survive a restart.
	 */
	public int timeOffset = 0;
	
	/**
	 * Field initialisers run before the constructor body, so this takes maxSamples as it stands
	 * before any lowering there. startApp then resets it to maxSamples unless isOldPhone matches.
	 */
	public int softLimitSamples = maxSamples;

	/**
	 * Export directory URL. It defaults to the photo directory property, may be null, and is
	 * replaced by the settings record and by the settings choice.
	 */
	private String baseDir = System.getProperty("fileconn.dir.photos");

	public BluetoothRegistry bluetooth = null;

	public Controllable dataSource = null;

	public TrackLogger logger = null;

	/**
	 * Name of the track last saved or loaded; the exporters use it as the document or track name.
	 */
	public String trackName = "GETrackData";

	/**
	 * Bluetooth connection URL of the GPS. It is set by device selection or by the settings field
	 * and stays empty until one of them sets it.
	 */
	public String gpsUrl = "";

	/**
	 * Seconds between samples, taken from the index table in startRecording or
	 * applyIntervalChoice.
	 */
	public int logIntervalSeconds = 10;

	/**
	 * Shared working list. startRecording replaces it, and so does every loadTrack, so the info,
	 * view, rename and export actions all overwrite it.
	 */
	public ObjectList track = new ObjectList();

	/**
	 * True from startRecording until a stop, a "GPS PROBLEM" state or destroyApp. Most prepare
	 * helpers refuse to run while it is set.
	 */
	public boolean recording = false;

	/**
	 * Last fix passed to setInfo; null until the first one arrives.
	 */
	public GpsFix info = null;

	/**
	 * Lazy cache of stored track names and record ids. Null means stale, and the next lookup
	 * reloads it from the store.
	 */
	public Vector trackDirectory = null;

	private WelcomeScreen welcomeScreen;

	private Command exitCmd;

	private Command startCmd;

	private Command pauseCmd;

	private Command stopCmd;

	private Command sendTrackCmd;

	private Command deleteTrackCmd;

	private Command findGpsCmd;

	private List sendTrackList;

	private Command sendOkCmd;

	private Command sendBackCmd;

	private List trackList;

	private Command deleteOkCmd;

	private Command deleteBackCmd;

	private List sampleRateList;

	private Command sampleRateOkCmd;

	private Command sampleRateBackCmd;

	private TextBox trackNameBox;

	private Command realSaveTrackCmd;

	private Font font;

	private Command askStopBackCmd;

	private Command askStopOkCmd;

	private Command loadTrackCmd;

	private Command okLoadCmd;

	private Command backLoadCmd;

	private Form askStopForm;

	private List typeList;

	private Command typeChosenCmd;

	private StringItem askStopText;

	private Form settingsForm;

	private Gauge gpsDelayGauge;

	private Command okSettingCmd;

	private Command settingsCmd;

	private TextField gpsUrlField;

	private Command infoCmd;

	private Command renameCmd;

	private Command changeIntervalCmd;

	private List intervalList;

	private Command okChangeIntervalCmd;

	private TextBox renameBox;

	private Command renameOkCmd;

	private TextBox debugLog;

	private Command debugCmd;

	private TextField timeOffsetField;

	private Command exportTrackCmd;

	private Command viewTrackCmd;

	private Command liveTrackViewCmd;

	private ChoiceGroup metricGroup;
	private ChoiceGroup nmeaGroup;

	private TextField softLimitField;

	private ChoiceGroup exportGroup;

	private Command sendAsMmsCmd;

	private TextBox sendToNumberBox;

	private Command switchInputModeCmd;

	private Command phoneNumberModeCmd;

	private Command sendAsMms2MailCmd;

	public GETrack() {
		// builds with another version number are limited to 50 samples
		if (version != 16052003) {
			maxSamples = 50;
		}
		// The registry is created here but initialised only in startApp, after the screens exist.
		bluetooth = new BluetoothRegistry(this, this);
	}

	/**
	 * Builds the lists, text boxes and settings form; the forms and boxes behind the other get_
	 * accessors are created lazily. Each list starts empty and is filled by its prepare helper
	 * just before it is shown, and setSelectCommand makes choosing an entry act like OK. Must run
	 * before updateCommands, which edits the welcome screen's commands.
	 */
	private void initScreens() {
		sampleRateList = new List("Select sample rate", List.IMPLICIT, new String[] {},
				new Image[] {});
		sampleRateList.addCommand(get_sampleRateOkCmd());
		sampleRateList.addCommand(get_sampleRateBackCmd());
		sampleRateList.setCommandListener(this);
		sampleRateList.setSelectedFlags(new boolean[] {});
		sampleRateList.setSelectCommand(get_sampleRateOkCmd());
		
		// Every welcome command is added here; updateCommands at the end removes those that do not
		// fit the idle state or the platform.
		welcomeScreen = new WelcomeScreen();
		welcomeScreen.addCommand(get_liveTrackViewCmd());
		welcomeScreen.addCommand(get_startCmd());
		welcomeScreen.addCommand(get_stopCmd());
		welcomeScreen.addCommand(get_pauseCmd());
		welcomeScreen.addCommand(get_changeIntervalCmd());
		welcomeScreen.addCommand(get_sendCmd());
		welcomeScreen.addCommand(get_exportTrackCmd());
		welcomeScreen.addCommand(get_sendAsMMSCmd());
		welcomeScreen.addCommand(get_sendAsMMS2Mail());
		welcomeScreen.addCommand(get_deleteCmd());
		welcomeScreen.addCommand(get_findGPSCmd());
		welcomeScreen.addCommand(get_settingCmd());
		welcomeScreen.addCommand(get_exitCommand());
		welcomeScreen.addCommand(get_debugCmd());
		welcomeScreen.setCommandListener(this);
		
		
		
		
		welcomeScreen.setTitle("GETrack");
		
		intervalList = new List("Change log interval",
				List.IMPLICIT, new String[] {}, new Image[] {});
		intervalList.addCommand(get_okChangeIntervalCmd());
		// Reuses the sample-rate Back command, which commandAction handles for both lists.
		intervalList.addCommand(get_sampleRateBackCmd());
		intervalList.setCommandListener(this);
		intervalList.setSelectedFlags(new boolean[] {});
		intervalList.setSelectCommand(get_okChangeIntervalCmd());
		
		
		// Used by get_askStopText, so the stop-confirmation form must be built after this point to
		// get the bold font.
		font = Font.getFont(
				Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		
		
		trackList = new List("Delete/rename track", List.IMPLICIT, new String[] {},
				new Image[] {});
		trackList.addCommand(get_infoCmd());
		trackList.addCommand(get_viewTrackCmd());
		trackList.addCommand(get_renameCmd());
		trackList.addCommand(get_deleteOkCmd());
		trackList.addCommand(get_deleteBackCmd());
		trackList.setCommandListener(this);
		trackList.setSelectedFlags(new boolean[] {
				});
		// Choosing an entry shows its info.
		trackList.setSelectCommand(get_infoCmd());
		sendTrackList = new List("Send track", List.IMPLICIT, new String[] {},new Image[] {});
		sendTrackList.addCommand(get_sendOkCmd());
		sendTrackList.addCommand(get_sendBackCmd());
		sendTrackList.setCommandListener(this);
		sendTrackList.setSelectedFlags(new boolean[] {
				});
		sendTrackList.setSelectCommand(get_sendOkCmd());
		trackNameBox = new TextBox("Trackname", "MyTrack", 20,
				TextField.NON_PREDICTIVE);
		trackNameBox.addCommand(get_realSaveTrackCmd());
		trackNameBox.setCommandListener(this);
		renameBox = new TextBox(null, "<Edit text>", 20,
				TextField.NON_PREDICTIVE);
		renameBox.addCommand(get_renameOkCmd());
		renameBox.setCommandListener(this);
		typeList = new List("Choose type", List.IMPLICIT, new String[] {}, new Image[] {});
		typeList.addCommand(get_typeChosenCmd());
		typeList.addCommand(get_sendBackCmd());
		typeList.setCommandListener(this);
		typeList.setSelectedFlags(new boolean[] {});
		typeList.setSelectCommand(get_typeChosenCmd());
		// Holds every settings item; prepareSettings removes those that do not apply before the
		// first display.
		settingsForm = new Form("Settings", new Item[] { get_gpsDelay(),
				get_gpsUrlField(), get_timeOffsetField(),
				get_choiceGroupMetric() ,
				get_choiceGroupNMEA(),
				get_softLimitTextField(),
				get_exportFilesGroup()});
		settingsForm.addCommand(get_okSettingCmd());
		settingsForm.setCommandListener(this);
		
		getDisplay().setCurrent(welcomeScreen);
		
		// Prunes the commands added above to the idle, not-recording set.
		updateCommands();
	}

	/**
	 * Returns the display of this MIDlet.
	 */
	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	/**
	 * Exits MIDlet.
	 */
	public void exitMIDlet() {
		// destroyApp(true) autosaves any running track and writes the settings before
		// notifyDestroyed tells the platform the MIDlet has ended.
		getDisplay().setCurrent(null);
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Called by a system to indicated that a command has been invoked on a
	 * particular displayable object.
	 */
	public void commandAction(Command command, Displayable displayable) {

// Dispatches first on the screen, then on the command. A boolean helper returning true lets the
// screen switch that follows it happen; false leaves the current screen or an alert in place.
if (displayable == sampleRateList) {
	if (command == sampleRateOkCmd)
		if (startRecording())
				getDisplay().setCurrent(welcomeScreen);
		if (command == sampleRateBackCmd)
			getDisplay().setCurrent(welcomeScreen);
		
}else
if (displayable == settingsForm) {
	if (command == okSettingCmd)
		if (applySettings())
		getDisplay().setCurrent(welcomeScreen);
}

else if (displayable == trackNameBox) {
	if (command == realSaveTrackCmd)
		if (saveTrackFromBox())
		getDisplay().setCurrent(welcomeScreen);
}

else if (displayable == typeList) {
	// sendOrSaveTrack sets the next screen itself, so its result is not used here.
	if (command == typeChosenCmd)
		if (sendOrSaveTrack())
		{}
	if (command == sendBackCmd)
		getDisplay().setCurrent(sendTrackList);
}

else if (displayable == sendTrackList) {
	if (command == sendBackCmd)
		getDisplay().setCurrent(welcomeScreen);
	// Requires a selection, because sendOrSaveTrack reads the selected name.
	if (command == sendOkCmd && sendTrackList.getSelectedIndex() != -1)
		if (prepareTypeList())
		getDisplay().setCurrent(typeList);
}

else if (displayable == renameBox) {
	if (command == renameOkCmd)
		if (renameTrackFromBox()) {
		refreshTrackList();
		getDisplay().setCurrent(trackList);
	}
}

else if (displayable == askStopForm) {
	// prepareSaveTrack stops the session; No leaves the recording running.
	if (command == askStopOkCmd)
		if (prepareSaveTrack())
		getDisplay().setCurrent(trackNameBox);
		if (command == askStopBackCmd)
			getDisplay().setCurrent(welcomeScreen);
}

else if (displayable == intervalList) {
	if (command == okChangeIntervalCmd) {
		getDisplay().setCurrent(welcomeScreen);
		applyIntervalChoice();
	}
	if (command == sampleRateBackCmd)
		getDisplay().setCurrent(welcomeScreen);
}

else if (displayable == welcomeScreen) {
	// Clearing both flags selects Bluetooth push in sendOrSaveTrack.
	if (command == sendTrackCmd)
		if (refreshSendList()) {
		save2File = false;
		sendAsMMS = false;
		getDisplay().setCurrent(sendTrackList);
	}
	if (command == findGpsCmd)
		if (bluetoothDiscover())
	{}

		if (command == pauseCmd)
			if (toggleLogPause())
			{}

				if (command == startCmd)
					if (prepareSampleRates())
					getDisplay().setCurrent(sampleRateList);

	// Works only while recording, because prepareIntervals refuses otherwise.
	if (command == changeIntervalCmd)
		if (prepareIntervals())
		getDisplay().setCurrent(intervalList);

	if (command == exitCmd)
		exitMIDlet();
		if (command == settingsCmd)
			if (prepareSettings())
			getDisplay().setCurrent(settingsForm);

				// The confirmation form is built on the first stop and reused afterwards.
				if (command == stopCmd)
					if (isRecording())
					getDisplay().setCurrent(get_askStopFrm());
			
	if (command == deleteTrackCmd)
		if (refreshTrackList())
		getDisplay().setCurrent(trackList);

	// Copies the current log text into the box each time it is opened.
	if (command == debugCmd) {
		get_debugLog().setString(DebugLog.getLog());
		getDisplay().setCurrent(get_debugLog());
	}

	if (command == exportTrackCmd)
		if (refreshSendList()) {
		save2File = true;
		getDisplay().setCurrent(sendTrackList);
	}
	// The live view is built once, with the welcome screen passed in, and then reused.
	if (command == liveTrackViewCmd) {
		if (liveViewScreen == null)
			liveViewScreen = new TrackView(this, welcomeScreen);
		getDisplay().setCurrent(liveViewScreen);
	}
	// setConstraints is called twice and the second call wins, so this box takes a phone number;
	// the mail variant below ends on an e-mail address.
	if (command == sendAsMmsCmd)
		if (refreshSendList()) {
		save2File = false;
		sendAsMMS = true;
		get_sendToNumberChooser().setConstraints(TextField.EMAILADDR);
		get_sendToNumberChooser().setConstraints(TextField.PHONENUMBER);
		getDisplay().setCurrent(sendTrackList);
	}
	if (command == sendAsMms2MailCmd)
		if (refreshSendList()) {
		save2File = false;
		sendAsMMS = true;
		get_sendToNumberChooser().setConstraints(TextField.PHONENUMBER);
		get_sendToNumberChooser().setConstraints(TextField.EMAILADDR);
		getDisplay().setCurrent(sendTrackList);
	}
}

else if (displayable == trackList) {
	// Each track-list action needs a selection, since the helpers read the selected name.
	if (command == deleteOkCmd && trackList.getSelectedIndex() != -1)
		if (deleteSelectedTrack()) {
		refreshTrackList();
		getDisplay().setCurrent(trackList);
	}
	if (command == infoCmd && trackList.getSelectedIndex() != -1)
		if (showTrackInfo()) {
		getDisplay().setCurrent(trackList);
		afterInfo();
	}
	if (command == renameCmd && trackList.getSelectedIndex() != -1)
		if (prepareRename())
		getDisplay().setCurrent(renameBox);
	if (command == deleteBackCmd)
		getDisplay().setCurrent(welcomeScreen);
	// Loads the selected track into track before showing the view. The view is created once with
	// trackList and then reused for later tracks.
	if (command == viewTrackCmd && trackList.getSelectedIndex() != -1)
		{
		loadTrack(trackList.getString(trackList.getSelectedIndex() ));
		if (trackViewScreen == null)
			trackViewScreen = new TrackView(this, trackList);
		getDisplay().setCurrent(trackViewScreen);
		}
}

else if (displayable == debugLog) {
	// The debug box carries only backLoadCmd.
	if (command == backLoadCmd)
		getDisplay().setCurrent(welcomeScreen);
}else
	if (displayable == sendToNumberBox) {
		if (command == sendBackCmd)
			getDisplay().setCurrent(typeList);
		// reallySendAsMMS checks the address and starts the send.
		if (command == sendOkCmd) {
			reallySendAsMMS();
		}
}

	}

	/**
	 * Loads the selected track into track to count its points and read its first and last times,
	 * then shows a 5-second alert over the current screen. Returns false, so commandAction makes
	 * no further screen change.
	 */
	private boolean showTrackInfo()  {
		String name = trackList
		.getString(trackList.getSelectedIndex());
		TrackSummary info = getTrackInfo(name);
		if (info != null) {
			String text = "Size: " + info.size + " \n";
			if (info.size > 0) {
				text += ""
						+ niceDateOnTwoLines(info.startTime) + " \n"
						+ " - \n" + ""
						+ niceDateOnTwoLines(info.endTime) + " \n";
			}
			Alert alert = new Alert(name, text, null, AlertType.INFO);
			alert.setTimeout(5000);
			Display.getDisplay(GETrack.this).setCurrent(alert,
					Display.getDisplay(GETrack.this).getCurrent());
		}
		return false;
	}

	private boolean prepareRename()  {
		renameBox.setString(trackList.getString(trackList
				.getSelectedIndex()));
		return true;
	}

	/**
	 * An unchanged name is accepted with no change to the store. A name already used by a record
	 * is refused with an alert, and the box stays shown.
	 */
	private boolean renameTrackFromBox()  {
		String name = renameBox.getString();
		String oldName = trackList.getString(trackList
				.getSelectedIndex());
		if (!name.equals(oldName))
			if (getRecordIdForFile(name) != -1) {
				Alert alert = new Alert("Already exists",
						"Track already exists.", null,
						AlertType.ERROR);
				alert.setTimeout(5000);
				Display.getDisplay(GETrack.this).setCurrent(alert,
						Display.getDisplay(GETrack.this).getCurrent());
				return false;
			} else {
				renameTrack(oldName, name);
			}
		return true;
	}

	private void afterInfo()  {
	}

	/**
	 * The table index must follow the order of prepareIntervals: the fifth entry, index 4, gives
	 * 10 seconds and the last gives 300.
	 */
	private void applyIntervalChoice() {
		int[] intervals = new int[] { 1, 2, 3, 5, 10, 20, 30, 60, 5 * 60 };
		logIntervalSeconds = intervals[intervalList
				.getSelectedIndex()];
	}

	/**
	 * Refused when not recording. The entries line up one-to-one with the table in
	 * applyIntervalChoice.
	 */
	private boolean prepareIntervals()  {
		if (!recording)
			return false;
		intervalList.deleteAll();
		intervalList.append("1 sec(~)", null);
		intervalList.append("2 sec", null);
		intervalList.append("3 secs", null);
		intervalList.append("5 secs", null);
		intervalList.append("10 secs", null);
		intervalList.append("20 secs", null);
		intervalList.append("30 secs", null);
		intervalList.append("60 secs", null);
		intervalList.append("300 secs", null);

		return true;
	}

	/**
	 * Refused while recording. Items that do not apply are deleted from the form for good;
	 * deleteFormItem ignores items already gone, so later calls remove nothing more. All fields
	 * are then refilled from the current settings, including fields no longer on the form.
	 */
	private boolean prepareSettings()  {
		if (recording)
			return false;
		
		// isJSR179 returns false, so this branch removes the NMEA group.
		if (GETrack.isJSR179()) {
			deleteFormItem(settingsForm, gpsDelayGauge);
			deleteFormItem(settingsForm, gpsUrlField);
		}else {
			deleteFormItem(settingsForm, get_choiceGroupNMEA());
		}
		
		if (!supportsFileExport) {
			deleteFormItem(settingsForm, get_exportFilesGroup());
		}
		
		// The soft limit field stays only on platforms matched by isOldPhone.
		if (!isOldPhone()) {
			deleteFormItem(settingsForm, get_softLimitTextField());
		}
		
		gpsDelayGauge.setValue(gpsReadDelay);
		gpsUrlField.setString(gpsUrl);
		if (isJSR179()) {
			gpsUrlField.setString("n/a");
		}
		timeOffsetField.setString(timeOffset+"");
		// Metric is index 0 and non-metric index 1, matching applySettings.
		get_choiceGroupMetric().setSelectedIndex(0, true);
		if (!isMetric)
			get_choiceGroupMetric().setSelectedIndex(1, true);
		get_choiceGroupNMEA().setSelectedFlags(new boolean [] {parseNMEA});
		get_softLimitTextField().setString(softLimitSamples+"");
		
		// Rebuilt each time from the two directory properties. The memory-card entry is selected
		// only when baseDir equals that property.
		if (supportsFileExport) {
			get_exportFilesGroup().deleteAll();
			get_exportFilesGroup().append(System.getProperty("fileconn.dir.photos"), null);
			get_exportFilesGroup().append(System.getProperty("fileconn.dir.memorycard"), null);
			if (baseDir != null && baseDir.equals(System.getProperty("fileconn.dir.memorycard")))
				get_exportFilesGroup().setSelectedIndex(1, true);
		}
		
		return true;
	}

	/**
	 * Numbers that fail to parse leave the previous value. The soft limit is clamped: with
	 * maxSamples at 5000, an entry of 9000 becomes 5000. baseDir changes only when the export
	 * group has a selection, which needs the entries added by prepareSettings.
	 */
	private boolean applySettings()  {
		
		gpsReadDelay = gpsDelayGauge.getValue();
		// The URL field is read only when isJSR179 is false; otherwise it shows a placeholder.
		if (!isJSR179())
			gpsUrl = gpsUrlField.getString();
		try {
			timeOffset = Integer.parseInt(timeOffsetField.getString());
		} catch (Exception e) {
		}
		
		isMetric = get_choiceGroupMetric().getSelectedIndex() == 0;
		
		boolean[] ar = new boolean[] { false };
		get_choiceGroupNMEA().getSelectedFlags(ar);
		parseNMEA = ar[0];
		try {
			softLimitSamples = Integer.parseInt(get_softLimitTextField().getString());
			if (softLimitSamples > maxSamples)
				softLimitSamples = maxSamples;
		} catch (Exception e) {
		}
		
		if (get_exportFilesGroup().getSelectedIndex() != -1) {
			baseDir = get_exportFilesGroup().getString(get_exportFilesGroup().getSelectedIndex());
		}
		return true;
	}

	/**
	 * The order sets the index used by convertData, both extension switches and blueCommand: 0 is
	 * basic KML, 1 and 2 extended KML, 3 CSV, 4 GPX and 5 IGC.
	 */
	private boolean prepareTypeList()  {
		typeList.deleteAll();
		typeList.append("Basic KML", null);
		typeList.append("Extended KML (10 min)", null);
		typeList.append("Extended KML (5 min)", null);
		typeList.append("CSV", null);
		typeList.append("GPX", null);
		typeList.append("IGC", null);
		return true;
	}

	/**
	 * Flips the logger's pause flag, and updateState shows the paused state. Does nothing when not
	 * recording.
	 */
	private boolean toggleLogPause()  {
		if (recording) {
			logger.paused = !logger.paused;
			updateState();
		}
		return true;
	}

	/**
	 * Stops the session before asking for a name: the logger is told to stop through its flag, the
	 * source is stopped, and recording is cleared so the idle commands come back. The suggested
	 * name is the clock plus timeOffset hours, built as ddMMyyyyHHmmss and reordered by
	 * niceDateFilename into yyyy_MM_dd_HH_mm_ss.
	 */
	private boolean prepareSaveTrack()  {
		if (logger != null)
			logger.stopped = true;
		if (dataSource != null) {
			dataSource.stop();
		}
		recording = false;
		updateState();
		updateCommands();
		
		Calendar pTime = Calendar.getInstance();
		
		// The hour product is computed in int, so it stays exact only for offsets within about 596
		// hours either way.
		pTime.setTime( new Date(new Date().getTime() + timeOffset * 1000 * 60 * 60));
		
		// Calendar.MONTH is zero-based, hence the +1.
		String name = niceDateFilename(formatInt(2, pTime.get(Calendar.DAY_OF_MONTH))+ formatInt(2,pTime.get(Calendar.MONTH)+1)+ formatInt(4,pTime.get(Calendar.YEAR))+ formatInt(2,pTime.get(Calendar.HOUR_OF_DAY))+ formatInt(2,pTime.get(Calendar.MINUTE))+ formatInt(2,pTime.get(Calendar.SECOND)));
		
		
		trackNameBox.setString(name);
		return true;
	}

	/**
	 * Refuses a name already stored, so each name maps to one record. The recorded points stay in
	 * track until a later load or recording replaces them.
	 */
	private boolean saveTrackFromBox()  {
		String name = trackNameBox.getString();
		if (getRecordIdForFile(name) != -1) {
			Alert alert = new Alert("Already exists",
					"Track already exists.", null,
					AlertType.ERROR);
			alert.setTimeout(5000);
			Display.getDisplay(GETrack.this).setCurrent(alert,
					Display.getDisplay(GETrack.this).getCurrent());
			return false;
		} else {
			saveTrack(name);
		}
		return true;
	}

	private boolean isRecording()  {
		return recording;
	}

	/**
	 * Resets track and takes the interval from the sample-rate list by the same table as
	 * applyIntervalChoice. It stops any earlier source and logger, then starts a new pair. The
	 * source is a BluetoothGpsReader on gpsUrl because isJSR179 returns false.
	 */
	private boolean startRecording()  {
		track = new ObjectList();
		int[] intervals = new int[] { 1, 2, 3, 5, 10, 20, 30, 60, 5 * 60 };
		logIntervalSeconds = intervals[sampleRateList.getSelectedIndex()];
		if (dataSource != null) {
			dataSource.stop();
		}
		if (logger != null)
			logger.stopped = true;
		
		
		if (!GETrack.isJSR179()) {
			dataSource = new BluetoothGpsReader(this, gpsUrl);
			dataSource.start();
		}else {
			if (!GETrack.parseNMEA)
				dataSource = new LocationReader(this, gpsUrl);
				else
					dataSource = new LocationNmeaReader(this, gpsUrl);
			dataSource.start();
		}
		logger = new TrackLogger(this);
		logger.start();
		welcomeScreen.setSamples("0");
		
		recording = true;
		updateState();
		updateCommands();
		return true;
	}
	
	
	/**
	 * Can run after any state change: MIDP ignores adding a command the screen already has and
	 * removing one it lacks. Debug is always removed. The export, GPS search and MMS commands
	 * appear only when the platform checks allow them, and never while recording.
	 */
	public void updateCommands() {

		welcomeScreen.removeCommand(get_debugCmd());
		
		if (!supportsFileExport)
			welcomeScreen.removeCommand(get_exportTrackCmd());
		
		if (isJSR179())
			welcomeScreen.removeCommand(get_findGPSCmd());
		
		if (!isJSR205()) {
			welcomeScreen.removeCommand(get_sendAsMMSCmd());
			welcomeScreen.removeCommand(get_sendAsMMS2Mail());
		}
		
		if (recording) {
			welcomeScreen.removeCommand(get_startCmd());
			welcomeScreen.addCommand(get_stopCmd());
			welcomeScreen.addCommand(get_pauseCmd());
			welcomeScreen.addCommand(get_changeIntervalCmd());
			welcomeScreen.addCommand(get_liveTrackViewCmd());

			welcomeScreen.removeCommand(get_sendCmd());
			welcomeScreen.removeCommand(get_deleteCmd());
			welcomeScreen.removeCommand(get_findGPSCmd());
			welcomeScreen.removeCommand(get_settingCmd());
			welcomeScreen.removeCommand(get_exportTrackCmd());
			welcomeScreen.removeCommand(get_sendAsMMSCmd());
			welcomeScreen.removeCommand(get_sendAsMMS2Mail());

		} else {
			welcomeScreen.addCommand(get_startCmd());
			welcomeScreen.removeCommand(get_stopCmd());
			welcomeScreen.removeCommand(get_pauseCmd());
			welcomeScreen.removeCommand(get_changeIntervalCmd());
			welcomeScreen.removeCommand(get_liveTrackViewCmd());

			welcomeScreen.addCommand(get_sendCmd());
			if (supportsFileExport)
				welcomeScreen.addCommand(get_exportTrackCmd());
			if (isJSR205()) {
				welcomeScreen.addCommand(get_sendAsMMSCmd());
				welcomeScreen.addCommand(get_sendAsMMS2Mail());
			}
			welcomeScreen.addCommand(get_deleteCmd());
			if (!isJSR179())
				welcomeScreen.addCommand(get_findGPSCmd());
			welcomeScreen.addCommand(get_settingCmd());
		}
	}
	
	/**
	 * Refused while recording. The entries line up with the interval table in startRecording.
	 */
	private boolean prepareSampleRates()  {
		if (recording)
			return false;
		sampleRateList.deleteAll();
		sampleRateList.append("1 sec(~)", null);
		sampleRateList.append("2 sec", null);
		sampleRateList.append("3 secs", null);
		sampleRateList.append("5 secs", null);
		sampleRateList.append("10 secs", null);
		sampleRateList.append("20 secs", null);
		sampleRateList.append("30 secs", null);
		sampleRateList.append("60 secs", null);
		sampleRateList.append("300 secs", null);

		return true;
	}

	/**
	 * Refused while recording, so a stored track cannot be loaded into track during a session.
	 */
	private boolean refreshTrackList()  {
		if (recording)
			return false;
		Vector v = getTrackNames();
		trackList.deleteAll();
		if (v != null) {
			for (int i = 0; i < v.size(); i++)
				trackList.append((String) v.elementAt(i), null);
		}
		return true;
	}

	/**
	 * Deletes by name, which resolves to the record id through the directory cache.
	 */
	private boolean deleteSelectedTrack()  {
		deleteTrack(trackList.getString(trackList.getSelectedIndex()));
		return true;
	}

	/**
	 * Loads the selected track into track and rejects an empty one. Types 1 and 2 are refused with
	 * an alert, so the extended KML branches of convertData are never reached from here. Otherwise
	 * it exports to a file on a thread, asks for an MMS address, or starts a Bluetooth search for
	 * a push target.
	 */
	private boolean sendOrSaveTrack()  {
		
		final String string = sendTrackList.getString(sendTrackList
				.getSelectedIndex());
		
		loadTrack(string);
		
		if (track.size() == 0) {
			Alert alert = new Alert("Error",
					"Can not send/save a track of size 0.", null,
					AlertType.ERROR);
			alert.setTimeout(5000);
			Display.getDisplay(GETrack.this).setCurrent(alert, typeList);
			return false;
		}
		
		if (typeList.getSelectedIndex() == 1 || typeList.getSelectedIndex() == 2) {// not available in the demo version
			Alert alert = new Alert("Demoversion",
					"This function isn't available in a demo version", null,
					AlertType.INFO);
			alert.setTimeout(5000);
			Display.getDisplay(GETrack.this).setCurrent(alert, typeList);
			return false;
		}
		
		if (save2File || sendAsMMS) {
			if (save2File) {
			// Conversion and writing run on a new thread, off the event thread. The thread's own
			// alert reports the result and returns to the welcome screen.
			new Thread() {
				public void run() {
					boolean ok = false;
					byte[] b = convertData(typeList.getSelectedIndex());
					// baseDir comes from a fileconn.dir property, which JSR-75 gives as a file
					// URL, so appending the cleaned name and the extension forms the URL for
					// Connector.open.
					String s = getBaseDir() + fineFileName(string);
					String filename = "unknown";
					switch(typeList.getSelectedIndex()) {
					case 4:
						filename = s+".gpx"; break;
					case 2:
						filename = s+".kml"; break;
					case 1:
						filename = s+".kml"; break;
					case 0:
						filename = s+".kml"; break;
					case 3:
						filename = s+".csv"; break;
					case 5:
						filename = s+".igc"; break;
					default : filename = s+".txt"; break; // fallback
					}
					try
				   {
						System.out.println("file name is "+filename);
		              FileConnection fc = (FileConnection)
		                  Connector.open(filename);
		              // create throws if the file already exists, and that lands in the error
		              // alert below.
		              fc.create();    // create the new file
		              OutputStream out = fc.openOutputStream();
		              out.write(b);
		              out.flush();
		              out.close();
		              fc.close();
		              ok = true;          
		           }
		           catch (Exception ex)
		           {
		              	ex.printStackTrace();
		            Alert alert = new Alert("Export",
							"Exception in writing to file "+filename+":"+ex.toString(), null,
							AlertType.ERROR);
					alert.setTimeout(2000);
					Display
							.getDisplay(GETrack.this)
							.setCurrent(
									alert,
									welcomeScreen);
					}
					if (ok) {
						Alert alert = new Alert("Export",
								"Export to file successful.", null,
								AlertType.INFO);
						alert.setTimeout(2000);
						Display
								.getDisplay(GETrack.this)
								.setCurrent(
										alert,
										welcomeScreen);
					}
				}
			}.start();
			Alert alert = new Alert("Export",
					"Exporting data to file..", null,
					AlertType.INFO);
			alert.setTimeout(2000);
			Display
					.getDisplay(GETrack.this)
					.setCurrent(alert, welcomeScreen);
			}else {
				// MMS goes through the address box, and reallySendAsMMS runs on its OK.
				getDisplay().setCurrent(get_sendToNumberChooser());
			}
			
			return true;
		}
		
		
		
		// search devices offering OBEX Object Push (0x1105)
		bluetooth.searchDevices(DiscoveryAgent.GIAC, new UUID[] { new UUID(0x1105L) },
				true);
		// The device list stays up until blueCommand handles its select or back command; on select
		// the chosen service receives the converted data.
		Display.getDisplay(GETrack.this).setCurrent(
				bluetooth.getDeviceList());
		return true;
	}

	/**
	 * Same gating and filling as refreshTrackList, but for the send list.
	 */
	private boolean refreshSendList()  {
		if (recording)
			return false;
		Vector v = getTrackNames();
		sendTrackList.deleteAll();
		if (v != null) {
			for (int i = 0; i < v.size(); i++)
				sendTrackList.append((String) v.elementAt(i), null);
		}
		return true;
	}

	/**
	 * Refused while recording. blueCommand receives the result and stores the chosen service URL
	 * in gpsUrl.
	 */
	private boolean bluetoothDiscover()  {
		if (recording)
			return false;
		// search devices offering the Serial Port profile (0x1101)
		bluetooth.searchDevices(DiscoveryAgent.GIAC, new UUID[] { new UUID(0x1101L) },
				false);
		Display.getDisplay(GETrack.this).setCurrent(
				bluetooth.getDeviceList());

		return true;
	}

	/**
	 * Each get_ accessor creates its command or item on the first call and returns the same object
	 * afterwards. commandAction compares commands by reference, so every screen must use these
	 * shared instances.
	 */
	public Command get_exitCommand() {
		if (exitCmd == null) {
			exitCmd = new Command("Exit", Command.EXIT, 1);
		}
		return exitCmd;
	}

	public Command get_startCmd() {
		if (startCmd == null) {
			startCmd = new Command("Start", "Start", Command.OK, 1);
		}
		return startCmd;
	}

	public Command get_pauseCmd() {
		if (pauseCmd == null) {
			pauseCmd = new Command("Pause/resume", Command.OK, 1);
		}
		return pauseCmd;
	}
	
	
	public Command get_stopCmd() {
		if (stopCmd == null) {
			stopCmd = new Command("Stop", "Stop", Command.OK, 1);
		}
		return stopCmd;
	}
	
	public Command get_sendCmd() {
		if (sendTrackCmd == null) {
			sendTrackCmd = new Command("Send track", Command.OK, 1);
		}
		return sendTrackCmd;
	}

	public Command get_deleteCmd() {
		if (deleteTrackCmd == null) {
			deleteTrackCmd = new Command("Delete/rename track", Command.OK, 1);
		}
		return deleteTrackCmd;
	}


	public Command get_findGPSCmd() {
		if (findGpsCmd == null) {
			findGpsCmd = new Command("Set GPS device", Command.OK, 1);
		}
		return findGpsCmd;
	}


	/**
	 * Shared by the send list and the address box; commandAction tells them apart by the
	 * displayable.
	 */
	public Command get_sendOkCmd() {
		if (sendOkCmd == null) {
			sendOkCmd = new Command("OK", Command.OK, 1);
		}
		return sendOkCmd;
	}


	/**
	 * Shared by the send list, the type list and the address box, each with its own Back target in
	 * commandAction.
	 */
	public Command get_sendBackCmd() {
		if (sendBackCmd == null) {
			sendBackCmd = new Command("Back", Command.BACK, 1);
		}
		return sendBackCmd;
	}

	public Command get_deleteOkCmd() {
		if (deleteOkCmd == null) {
			deleteOkCmd = new Command("Delete", Command.OK, 1);
		}
		return deleteOkCmd;
	}


	public Command get_deleteBackCmd() {
		if (deleteBackCmd == null) {
			deleteBackCmd = new Command("Back", Command.BACK, 1);
		}
		return deleteBackCmd;
	}

	public Command get_sampleRateOkCmd() {
		if (sampleRateOkCmd == null) {
			sampleRateOkCmd = new Command("OK", Command.OK, 1);
		}
		return sampleRateOkCmd;
	}


	/**
	 * Shared by the sample-rate and interval lists.
	 */
	public Command get_sampleRateBackCmd() {
		if (sampleRateBackCmd == null) {
			sampleRateBackCmd = new Command("Back", Command.BACK, 1);
		}
		return sampleRateBackCmd;
	}


	public Command get_realSaveTrackCmd() {
		if (realSaveTrackCmd == null) {
			realSaveTrackCmd = new Command("OK", Command.OK, 1);
		}
		return realSaveTrackCmd;
	}


	public Command get_askStopBackCmd() {
		if (askStopBackCmd == null) {
			askStopBackCmd = new Command("No", Command.BACK, 1);
		}
		return askStopBackCmd;
	}


	public Command get_askStopOkCmd() {
		if (askStopOkCmd == null) {
			askStopOkCmd = new Command("OK", Command.OK, 1);
		}
		return askStopOkCmd;
	}


	public Command get_loadCmd() {
		if (loadTrackCmd == null) {
			loadTrackCmd = new Command("Load track", Command.OK, 1);
		}
		return loadTrackCmd;
	}


	public Command get_okLoadCmd() {
		if (okLoadCmd == null) {
			okLoadCmd = new Command("OK", Command.OK, 1);
		}
		return okLoadCmd;
	}


	/**
	 * Used only by the debug box.
	 */
	public Command get_backLoadCmd() {
		if (backLoadCmd == null) {
			backLoadCmd = new Command("Back", Command.BACK, 1);
		}
		return backLoadCmd;
	}


	public Form get_askStopFrm() {
		if (askStopForm == null) {
			askStopForm = new Form("Really stop?",
					new Item[] { get_askStopText() });

			askStopForm.addCommand(get_askStopOkCmd());
			askStopForm.addCommand(get_askStopBackCmd());
			askStopForm.setCommandListener(this);
		}
		return askStopForm;
	}


	public Command get_typeChosenCmd() {
		if (typeChosenCmd == null) {
			typeChosenCmd = new Command("OK", Command.OK, 1);
		}
		return typeChosenCmd;
	}


	public StringItem get_askStopText() {
		if (askStopText == null) {
			askStopText = new StringItem("Do you really want to stop recording?",
					"");
			askStopText.setLayout(Item.LAYOUT_NEWLINE_AFTER);
			askStopText.setFont(font);
		}
		return askStopText;
	}

	public Gauge get_gpsDelay() {
		if (gpsDelayGauge == null) {
			// Interactive, from 0 to 10, so the value fits the single settings byte.
			gpsDelayGauge = new Gauge("GPS read delay", true, 10, 0);
			gpsDelayGauge.setLayout(Gauge.LAYOUT_LEFT |
					Item.LAYOUT_TOP |
					Item.LAYOUT_NEWLINE_AFTER);
		}
		return gpsDelayGauge;
	}

	public Command get_okSettingCmd() {
		if (okSettingCmd == null) {
			okSettingCmd = new Command("OK", Command.OK, 1);
		}
		return okSettingCmd;
	}


	public Command get_settingCmd() {
		if (settingsCmd == null) {
			settingsCmd = new Command("Settings", Command.OK, 1);
		}
		return settingsCmd;
	}


	public TextField get_gpsUrlField() {
		if (gpsUrlField == null) {
			// Allows up to 120 characters; the settings record keeps the URL length in one byte.
			gpsUrlField = new TextField("GPS connection", "", 120, TextField.ANY);
			gpsUrlField.setLayout(TextField.LAYOUT_LEFT |
					Item.LAYOUT_TOP |
					Item.LAYOUT_NEWLINE_AFTER);
		}
		return gpsUrlField;
	}


	public Command get_infoCmd() {
		if (infoCmd == null) {
			infoCmd = new Command("Info", Command.OK, 1);
		}
		return infoCmd;
	}


	public Command get_renameCmd() {
		if (renameCmd == null) {
			renameCmd = new Command("Rename", Command.OK, 1);
		}
		return renameCmd;
	}

	public Command get_changeIntervalCmd() {
		if (changeIntervalCmd == null) {
			changeIntervalCmd = new Command("Change interval", Command.OK, 1);
		}
		return changeIntervalCmd;
	}


	public Command get_okChangeIntervalCmd() {
		if (okChangeIntervalCmd == null) {
			okChangeIntervalCmd = new Command("OK", Command.OK, 1);
		}
		return okChangeIntervalCmd;
	}


	public Command get_renameOkCmd() {
		if (renameOkCmd == null) {
			renameOkCmd = new Command("OK", Command.OK, 1);
		}
		return renameOkCmd;
	}


	public TextBox get_debugLog() {
		if (debugLog == null) {
			debugLog = new TextBox("Debug", "/", 60000, TextField.ANY);
			debugLog.addCommand(get_backLoadCmd());
			debugLog.setCommandListener(this);
		}
		return debugLog;
	}

	public Command get_debugCmd() {
		if (debugCmd == null) {
			debugCmd = new Command("Debug-Log", Command.OK, 1);
		}
		return debugCmd;
	}

	public TextField get_timeOffsetField() {
		if (timeOffsetField == null) {
			// NUMERIC accepts a leading minus sign, so negative hour offsets can be entered.
			timeOffsetField = new TextField("Time offset", "0", 120, TextField.NUMERIC);
			timeOffsetField.setLayout(
					Item.LAYOUT_TOP |
					Item.LAYOUT_NEWLINE_AFTER);
		}
		return timeOffsetField;
	}



	public Command get_exportTrackCmd() {
		if (exportTrackCmd == null) {
			exportTrackCmd = new Command("Save track as file", Command.OK, 1);
		}
		return exportTrackCmd;
	}


	public Command get_viewTrackCmd() {
		if (viewTrackCmd == null) {
			viewTrackCmd = new Command("View track", Command.OK, 1);
		}
		return viewTrackCmd;
	}


	public Command get_liveTrackViewCmd() {
		if (liveTrackViewCmd == null) {
			// Same label as the stored-track view command but a separate object, so commandAction
			// can tell the two apart.
			liveTrackViewCmd = new Command("View track", Command.OK, 1);
		}
		return liveTrackViewCmd;
	}


	public ChoiceGroup get_choiceGroupMetric() {
		if (metricGroup == null) {
			metricGroup = new ChoiceGroup("Units (View)",
					ChoiceGroup.EXCLUSIVE,
					new String[] { "metric", "non-metric" }, new Image[] { null,
							null });

			metricGroup.setSelectedFlags(new boolean[] { false, false });
		}
		return metricGroup;
	}
	
    public ChoiceGroup get_choiceGroupNMEA() {
        if( nmeaGroup == null ) {
        	// A MULTIPLE group with one entry works as a checkbox; applySettings reads it through
        	// getSelectedFlags.
        	nmeaGroup = new ChoiceGroup("Always parse NMEA data",
                ChoiceGroup.MULTIPLE,
                new String[] {
                                "parse NMEA" },
                new Image[] {
                                null
                });

        	nmeaGroup.setSelectedFlags(new boolean[] {
                        false});
        }

        return nmeaGroup;
    }


	public TextField get_softLimitTextField() {
		if (softLimitField == null) {
			softLimitField = new TextField("Max. Waypoints per track", "5000", 120, TextField.NUMERIC);
		}
		return softLimitField;
	}


	public ChoiceGroup get_exportFilesGroup() {
		if (exportGroup == null) {
			// Starts with no entries; prepareSettings fills it. With no entries getSelectedIndex
			// returns -1, and applySettings then keeps baseDir.
			exportGroup = new ChoiceGroup("Export files to ...",
					ChoiceGroup.POPUP,
					new String[] {
							 }, new Image[] {
							});

			exportGroup.setSelectedFlags(new boolean[] {});
		}
		return exportGroup;
	}


	public Command get_sendAsMMSCmd() {
		if (sendAsMmsCmd == null) {
			sendAsMmsCmd = new Command("Send as MMS", Command.OK, 1);
		}
		return sendAsMmsCmd;
	}


	public TextBox get_sendToNumberChooser() {
		if (sendToNumberBox == null) {
			// Starts as a phone-number box; the two welcome MMS commands change its constraints
			// before each use.
			sendToNumberBox = new TextBox("Send to", "", 120,
					TextField.PHONENUMBER);
			sendToNumberBox.addCommand(get_sendOkCmd());
			sendToNumberBox.addCommand(get_sendBackCmd());
			sendToNumberBox.setCommandListener(this);
		}
		return sendToNumberBox;
	}


	public Command get_switchInputModeCmd() {
		if (switchInputModeCmd == null) {
			switchInputModeCmd = new Command("Email/Phonenumber", Command.SCREEN, 1);
		}
		return switchInputModeCmd;
	}


	public Command get_phoneNumberModeCmd() {
		if (phoneNumberModeCmd == null) {
			phoneNumberModeCmd = new Command("Command", Command.SCREEN, 1);
		}
		return phoneNumberModeCmd;
	}


	public Command get_sendAsMMS2Mail() {
		if (sendAsMms2MailCmd == null) {
			sendAsMms2MailCmd = new Command("Send as MMS(Email)", Command.OK, 1);
		}
		return sendAsMms2MailCmd;
	}

	/**
	 * Called when MIDlet is started. Initializes the MIDlet and loads the
	 * settings on the first start only.
	 */
	public void startApp() {

		if (!firstStart)
			return;

		firstStart = false;

		// Export needs both the FileConnection API and a photo directory, since baseDir defaults
		// to that directory.
		if (System.getProperty("microedition.io.file.FileConnection.version") != null) {
			if (System.getProperty("fileconn.dir.photos") != null) {
				supportsFileExport = true;
			}
		}
		
				// Screens are built before the settings are read, so the settings fields show
				// defaults until prepareSettings refills them.
				initScreens();
		bluetooth.init();

		try {
			RecordStore rstore = RecordStore.openRecordStore("settings", true);
			RecordEnumeration renum = rstore.enumerateRecords(null, null,
					false);
			if (renum.hasNextElement()) {
				byte[] data = renum.nextRecord();

				// A first byte other than 0 marks a record holding only the URL text; a 0 marks
				// the layout that destroyApp writes.
				if (data[0] != 0)
					gpsUrl = new String(data);
				else {
					int off = 1;
					// Byte 1 holds the URL length L and the URL fills bytes 2 to L+1. Then come
					// the delay, hour offset, metric flag (0 = metric), NMEA flag (0 = on), the
					// soft limit high and low bytes, the export directory length, and the
					// directory text.
					int length = data[off];
					gpsUrl = new String(data, off + 1, length);
					gpsReadDelay = data[off + length + 1];
					// Each trailing field is read only when its guard on the record length passes;
					// otherwise that field keeps its default.
					if (off + length + 2 <= data.length)
						timeOffset = data[off + length + 2];
					if (off + length + 3 <= data.length)
						isMetric = 0 == data[off + length + 3];
					
					if (off + length + 4 <= data.length)
						parseNMEA = 0 == data[off + length + 4];
					if (off + length + 6 <= data.length)
						softLimitSamples = 256*data[off + length + 5] + (data[off+length + 6] & 0xff);
					
					if (off + length + 7 <= data.length) {
						int length2 = data[off + length + 7];
						baseDir = new String(data, off + length + 8, length2);
						off += length2;
					}
					
				}
			}
			rstore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Only platforms matched by isOldPhone keep a stored soft limit; all others use the full
		// cap.
		if (!isOldPhone())
			softLimitSamples = maxSamples;

		updateCommands();

		System.out.println("after init");
	}

	/**
	 * Called when MIDlet is paused.
	 */
	public void pauseApp() {
	}

	/**
	 * Called to signal the MIDlet to terminate. Autosaves a running track and
	 * stores the settings.
	 */
	public void destroyApp(boolean unconditional) {
		// Autosave comes first: recording is cleared and the track is saved under
		// niceDateFilenameAutosaved. Then the settings record is replaced. Any failure is printed
		// and the rest is skipped.
		try {
			if (recording) {
				recording = false;
				{
					saveTrack(niceDateFilenameAutosaved());
				}
			}
			RecordStore rstore = RecordStore.openRecordStore("settings", true);
			RecordEnumeration renum = rstore.enumerateRecords(null, null,
					false);
			// Each save deletes one record before adding one, so the store keeps a single settings
			// record.
			if (renum.hasNextElement()) {
				int id = renum.nextRecordId();
				rstore.deleteRecord(id);
			}

			byte[] bgpsUrl = gpsUrl.getBytes();
			byte[] bgbaseDir = baseDir == null ? new byte[0] : baseDir.getBytes();
			// The size is 9 + URL length + directory length: the marker, the URL length, seven
			// single-byte fields, and the two texts.
			byte[] bwrite = new byte[4 + 1 + 1 + 3 + bgbaseDir.length
					+ bgpsUrl.length];
			System.arraycopy(bgpsUrl, 0, bwrite, 0 + 2, bgpsUrl.length);
			bwrite[0] = 0;
			bwrite[1] = (byte) bgpsUrl.length;
			bwrite[1 + bgpsUrl.length + 1] = (byte) gpsReadDelay;
			bwrite[1 + bgpsUrl.length + 2] = (byte) timeOffset;
			bwrite[1 + bgpsUrl.length + 3] = (byte) (isMetric ? 0 : 1);
			
			bwrite[1 + bgpsUrl.length + 4] = (byte) (parseNMEA ? 0 : 1);
			
			// Split into high and low bytes: 5000 gives 19 and 136, which startApp joins again.
			bwrite[1 + bgpsUrl.length + 5] = (byte) (softLimitSamples/256);
			bwrite[1 + bgpsUrl.length + 6] = (byte) (softLimitSamples % 256);
			
			bwrite[1 + bgpsUrl.length + 7] = (byte) bgbaseDir.length;
			
			System.arraycopy(bgbaseDir, 0, bwrite,
					1 + bgpsUrl.length + 7 + 1, bgbaseDir.length);
			
			rstore.addRecord(bwrite, 0, bwrite.length);
			rstore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the device list. Search needs nothing here and back returns to the welcome screen.
	 * Select reads the chosen service and tells the two searches apart by the first UUID searched:
	 * a serial-port search stores the service URL as gpsUrl, and any other sets up an OBEX push of
	 * the selected track.
	 */
	public void blueCommand(Command command, Displayable d) {

		if (command.equals(BluetoothRegistry.searchCommand)) {

		} else if (command.equals(BluetoothRegistry.backCommand)) {
			Display.getDisplay(GETrack.this).setCurrent(
					welcomeScreen);
		} else if (command.equals(BluetoothRegistry.selectCommand)) {
			ServiceRecord service = bluetooth.getServiceRecord();
			if (bluetooth.searchUuids[0].equals(new UUID(0x1101L))) {
				if (service == null) {
					Display.getDisplay(GETrack.this).setCurrent(welcomeScreen);
					return;
				}

				// Kept in memory only; destroyApp writes it to the settings store.
				gpsUrl = service.getConnectionURL(
						ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
			} else {
				if (service == null) {
					Display.getDisplay(GETrack.this).setCurrent(welcomeScreen);
					return;
				}

				// The provider defers conversion to its getData call and reads track and the type
				// selection at that time, so neither should change before the push runs.
				DataProvider provider = new DataProvider() {
					public byte[] getData() {
						return convertData(typeList
								.getSelectedIndex());
					}
				};

				ObexPushSender sender = new ObexPushSender();
				sender.setDataSource(provider);
				// The name defaults to .kml, which covers types 0 to 2; types 3 to 5 replace it.
				sender.setFileName(sendTrackList.getString(sendTrackList
						.getSelectedIndex())
						+ ".kml");
				if (typeList.getSelectedIndex() == 3)
					sender.setFileName(sendTrackList
							.getString(sendTrackList.getSelectedIndex())
							+ ".csv");
				if (typeList.getSelectedIndex() == 4)
					sender.setFileName(sendTrackList
							.getString(sendTrackList.getSelectedIndex())
							+ ".gpx");
				if (typeList.getSelectedIndex() == 5)
					sender.setFileName(sendTrackList
							.getString(sendTrackList.getSelectedIndex())
							+ ".igc");
				sender.setRemoteAddress(service.getConnectionURL(
						ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
				try {
					sender.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Display.getDisplay(GETrack.this).setCurrent(
					welcomeScreen);
		}
	}

	/**
	 * Returns the current info for the screens
	 */
	public GpsFix getInfo() {

		return info;
	}

	/**
	 * Sets the GPS fix to be showed on the screen.
	 * 
	 * @param info
	 *            the info to display
	 */
	public void setInfo(GpsFix info) {
		// Updates the welcome text fields from the fix. Altitude is skipped only when isJSR179 and
		// parseNMEA are both true, which cannot happen while isJSR179 returns false.
		this.info = info;
		welcomeScreen.setTime(info.timeText);
		welcomeScreen.setPosition(info.positionText);
		welcomeScreen.setSpeed(info.speedText);
		
		if ( GETrack.isJSR179() && GETrack.parseNMEA)
			return;
		
		welcomeScreen.setAltitude(info.altitudeText);

	}

	/**
	 * Maps status strings to welcome-screen states by exact match; any other string changes
	 * nothing. A GPS problem also clears recording and restores the idle commands. GPS VALID
	 * defers to updateState, so the limit and pause states take priority.
	 */
	public void setState(String s) {
		if ("GPS PROBLEM".equals(s)) {
			welcomeScreen.setState(2);
			recording = false;
			updateCommands();
		}
		if ("RECORDING STOPPED".equals(s)) {
			welcomeScreen.setState(1);
		}
		if ("NO GPS".equals(s)) {
			welcomeScreen.setState(2);
		}
		if ("GPS INVALID".equals(s)) {
			welcomeScreen.setState(3);
		}
		if ("GPS VALID".equals(s)) {
			updateState();
		}

	}

	/**
	 * Two passes: the first reads each record's name and the second, after reset, assigns record
	 * ids by position. The pairing relies on the enumeration returning records in the same order
	 * after reset. On an exception the partial list is kept.
	 */
	public void loadDirectory() {
		trackDirectory = new Vector();
		try {
			RecordStore rstore = RecordStore.openRecordStore("tracks", true);
			RecordEnumeration renum = rstore.enumerateRecords(null, null, false);

			while (renum.hasNextElement()) {
				byte[] data = renum.nextRecord();
				// Byte 0 of a track record is the name length, and the name follows it.
				byte[] name = new byte[data[0]];
				System.arraycopy(data, 1, name, 0, name.length);
				String trackName = new String(name);
				TrackEntry te = new TrackEntry();
				te.name = trackName;
				trackDirectory.addElement(te);
			}
			renum.reset();
			for (int i = 0; i < trackDirectory.size(); i++)
				((TrackEntry) trackDirectory.elementAt(i)).recordId = renum
						.nextRecordId();
			rstore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the id of the first entry with an equal name, or -1. A null cache triggers a
	 * directory load first.
	 */
	public int getRecordIdForFile(String name) {
		if (trackDirectory == null)
			loadDirectory();
		for (int i = 0; i < trackDirectory.size(); i++) {
			TrackEntry te = (TrackEntry) trackDirectory.elementAt(i);
			if (name.equals(te.name))
				return te.recordId;
		}
		return -1;
	}

	/**
	 * Returns names in the store's enumeration order, which the track and send lists show as is.
	 */
	public Vector getTrackNames() {
		if (trackDirectory == null)
			loadDirectory();
		Vector result = new Vector();
		for (int i = 0; i < trackDirectory.size(); i++) {
			result.addElement(((TrackEntry) trackDirectory.elementAt(i)).name);
		}
		return result;
	}

	/**
	 * Writes one record: a name length byte, the name, then each point in order. Setting trackName
	 * here makes later exports use the saved name, and clearing the cache makes the next lookup
	 * see the new record.
	 */
	public void saveTrack(String trackName) {
		try {
			RecordStore rstore = RecordStore.openRecordStore("tracks", true);
			byte[] bname = trackName.getBytes();
			this.trackName = trackName;
			// Each point takes 46 bytes, four 8-byte longs plus a 14-character time; a 5-letter
			// name with 100 points needs 1 + 5 + 4600 = 4606 bytes.
			byte[] bstream = new byte[1 + bname.length + 23 * 2 * track.size()];
			bstream[0] = (byte) bname.length;
			System.arraycopy(bname, 0, bstream, 1, bname.length);
			int off = 1 + bname.length;
			for (int i = 0; i < track.size(); i++) {
				TrackPoint tp = (TrackPoint) track.get(i);
				off = inBytes(bstream, off, tp.lon());
				off = inBytes(bstream, off, tp.lat());
				off = inBytes(bstream, off, tp.speed());
				off = inBytes(bstream, off, tp.altitude());
				off = inBytes(bstream, off, tp.time());
			}

			rstore.addRecord(bstream, 0, bstream.length);
			rstore.closeRecordStore();
			trackDirectory = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the value big-endian and returns the offset just past it: 256 becomes six zero bytes,
	 * then 1, then 0.
	 */
	public int inBytes(byte[] b, int off, long l) {
		b[off++] = (byte) (((l) >>> 56) & (0x00000000000000FF));
		b[off++] = (byte) (((l) >>> 48) & (0x00000000000000FF));
		b[off++] = (byte) (((l) >>> 40) & (0x00000000000000FF));
		b[off++] = (byte) (((l) >>> 32) & (0x00000000000000FF));
		b[off++] = (byte) (((l) >>> 24) & (0x00000000000000FF));
		b[off++] = (byte) (((l) >>> 16) & (0x00000000000000FF));
		b[off++] = (byte) (((l) >>> 8) & (0x00000000000000FF));
		b[off++] = (byte) (((l) >>> 0) & (0x00000000000000FF));
		return off;
	}

	/**
	 * Keeps only the low 8 bits of each char, so only single-byte characters survive a round trip
	 * through stringFromBytes.
	 */
	public int inBytes(byte[] b, int off, String l) {
		for (int i = 0; i < l.length(); i++)
			b[off++] = (byte) l.charAt(i);
		return off;
	}

	/**
	 * Inverse of inBytes for longs. The first byte is left unmasked, so its sign becomes the sign
	 * of the result; the other seven are masked with 255.
	 */
	public long longFromBytes(byte[] b, int off) {
		long result = (((long) b[off + 0] << 56) + ((long) (b[off + 1] & 255) << 48)
				+ ((long) (b[off + 2] & 255) << 40)
				+ ((long) (b[off + 3] & 255) << 32)
				+ ((long) (b[off + 4] & 255) << 24)
				+ ((b[off + 5] & 255) << 16) + ((b[off + 6] & 255) << 8) + ((b[off + 7] & 255) << 0));
		return result;
	}

	public String stringFromBytes(byte[] b, int off, int len) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < len; i++)
			result.append((char) b[off + i]);
		return result.toString();
	}

	/**
	 * Loads the named track into track as a side effect. An unknown name leaves the previous track
	 * in place, so its count is reported.
	 */
	public TrackSummary getTrackInfo(String name) {
		loadTrack(name);

		TrackSummary result = new TrackSummary();
		result.size = track.size();
		if (track.size() >= 1) {
			result.startTime = ((TrackPoint) track.get(0)).time();
			result.endTime = ((TrackPoint) track.get(track.size() - 1)).time();
		}

		return result;
	}

	/**
	 * Does nothing for an unknown name. Otherwise it replaces track and trackName and decodes
	 * 46-byte points from just after the name until the record ends.
	 */
	public void loadTrack(String name) {
		int recId = getRecordIdForFile(name);
		if (recId != -1) {
			try {
				RecordStore rstore = RecordStore.openRecordStore("tracks", true);
				byte[] data = rstore.getRecord(recId);
				track = new ObjectList();

				int off = 1 + data[0];
				byte[] bfilename = new byte[data[0]];
				System.arraycopy(data, 1, bfilename, 0, bfilename.length);
				this.trackName = new String(bfilename);

				while (off < data.length) {
					long lon = longFromBytes(data, off);
					off += 8;
					long lat = longFromBytes(data, off);
					off += 8;
					long speed = longFromBytes(data, off);
					off += 8;
					long alt = longFromBytes(data, off);
					off += 8;
					String time = stringFromBytes(data, off, 14);
					off += 14;
					TrackPoint tp = new TrackPoint();
					tp.setLon(lon);
					tp.setLat(lat);
					tp.setSpeed(speed);
					tp.setAltitude(alt);
					tp.setTime(time);
					track.add(tp);
				}

				rstore.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the cache even for an unknown name, so the next lookup reloads the store.
	 */
	public void deleteTrack(String name) {
		int recId = getRecordIdForFile(name);
		if (recId != -1) {
			try {
				RecordStore rstore = RecordStore.openRecordStore("tracks", true);
				rstore.deleteRecord(recId);
				rstore.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		trackDirectory = null;
	}

	/**
	 * Loads the old track, deletes its record and saves the points under the new name, which
	 * creates a record with a new id. The loaded points stay in track afterwards.
	 */
	public void renameTrack(String oldName, String newName) {
		loadTrack(oldName);
		int recId = getRecordIdForFile(oldName);
		if (recId != -1) {
			try {
				RecordStore rstore = RecordStore.openRecordStore("tracks", true);
				rstore.deleteRecord(recId);

				rstore.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
			saveTrack(newName);
		}
		trackDirectory = null;
	}

	/**
	 * Priority order: limit reached, then paused, then recording, then idle.
	 */
	public void updateState() {

		if (logger != null && logger.limitReached)
			welcomeScreen.setState(1);
		else if (logger != null && logger.paused)
			welcomeScreen.setState(4);
		else if (recording)
			welcomeScreen.setState(5);
		else
			welcomeScreen.setState(6);
	}

	/**
	 * Index 0 or below gives basic KML, 1 and 2 extended KML with a placemark at most every 10 or
	 * 5 minutes, 3 CSV, 4 GPX and 5 IGC. Indexes above 5 give an empty array. Each branch shows a
	 * progress form and returns to the welcome screen. Exceptions are caught, so a failed branch
	 * leaves the empty array.
	 */
	public byte[] convertData(int index) {
		byte[] data = new byte[0];
		if (index <= 0) {
			Gauge g = new Gauge("Generating.", false, track.size(), 0);
			g.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER);
			Form f = new Form("Please wait.");
			f.append(g);
			Display.getDisplay(GETrack.this).setCurrent(f);

			try {
				String trackName = "GETrack";
				if (this.trackName != null)
					trackName = this.trackName;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b;
				String pre = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\r"
						+ "<kml xmlns=\"http://www.google.com/earth/kml/2\">\r"
						+ "<Placemark>\r"
						+ "<name>"
						+ trackName
						+ "</name>\r"
						+ "<LineString>\r"
						+ "<tessellate>1</tessellate>\r"
						+ "<coordinates>\r";
				String post = "</coordinates>\r</LineString>\r</Placemark>\r</kml>\r";
				b = pre.getBytes();
				bos.write(b);
				for (int i = 0; i < track.size(); i++) {
					g.setValue(i);
					TrackPoint point = (TrackPoint) track.get(i);
					long lon = point.lon();
					long lat = point.lat();
					// One line per point in lon,lat,0 order, as KML coordinates require, separated
					// by carriage returns.
					String s = FixedMath.toDecimalString(lon) + "," + FixedMath.toDecimalString(lat) + ",0" + '\r';

					b = s.getBytes();
					bos.write(b);

				}
				b = post.getBytes();
				bos.write(b);
				bos.flush();
				data = bos.toByteArray();
				Display.getDisplay(GETrack.this).setCurrent(
						welcomeScreen);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (index == 1)
			try {
				String tName = "GETrack";
				if (trackName != null)
					tName = trackName;
				data = getExtKML(tName, 10);
			} catch (Exception e1) {
			}
		if (index == 2)
			try {
				String tName = "GETrack";
				if (trackName != null)
					tName = trackName;
				data = getExtKML(tName, 5);
			} catch (Exception e1) {
			}

		if (index == 3)
			try {
				Gauge g = new Gauge("Generating.", false, track.size(), 0);
				g.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER);
				Form f = new Form("Please wait.");
				f.append(g);
				Display.getDisplay(GETrack.this).setCurrent(f);

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b;
				// The header columns follow the order of the row fields below.
				String pre = "lon,lat,altitude,speed,timedate" + "\r" + "\n";

				b = pre.getBytes();
				bos.write(b);
				for (int i = 0; i < track.size(); i++) {
					g.setValue(i);
					TrackPoint point = (TrackPoint) track.get(i);
					long lon = point.lon();
					long lat = point.lat();
					String s = FixedMath.toDecimalString(lon, 20) + "," + FixedMath.toDecimalString(lat, 20) + "," + FixedMath.toDecimalString(point.altitude(),
							20)
							+ "," + FixedMath.toDecimalString(point.speed(), 20) + ","
							+ niceDate(point.time()) + "\r" + "\n";
					b = s.getBytes();
					bos.write(b);

				}
				bos.flush();
				data = bos.toByteArray();
				Display.getDisplay(GETrack.this).setCurrent(
						welcomeScreen);
			} catch (Exception e) {
				e.printStackTrace();
			}
		if (index == 4)
			try {
				Gauge g = new Gauge("Generating.", false, track.size(), 0);
				g.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER);
				Form f = new Form("Please wait.");
				f.append(g);
				Display.getDisplay(GETrack.this).setCurrent(f);

				// The document time is the device clock without timeOffset, labelled Z.
				Calendar pTime = Calendar.getInstance();
				pTime.setTime(new Date());

				String now = formatInt(4, pTime.get(Calendar.YEAR)) 
						+ "-"
						+ formatInt(2, pTime.get(Calendar.MONTH) + 1)
						+ "-"
						+ formatInt(2, pTime.get(Calendar.DAY_OF_MONTH))
						+ "T"
						+ formatInt(2, pTime.get(Calendar.HOUR_OF_DAY))
						+ ":"
						+ formatInt(2, pTime.get(Calendar.MINUTE))
						+ ":"
						+ formatInt(2, pTime.get(Calendar.SECOND)) + "Z";

				String trackName = "GETrack";
				if (this.trackName != null)
					trackName = this.trackName;

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b;
				String pre = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
						+ "\r"
						+ "\n"
						+ "<gpx version=\"1.0\" creator=\"GETrack - http://www.tracker.example\" xmlns:xsi=\""
						+ "http://www.w3.org/2001/XMLSchema-instance\" xmlns=\""
						+ "http://www.topografix.com/GPX/1/0\" xsi:schemaLocation=\""
						+ "http://www.topografix.com/GPX/1/0 "
						+ "http://www.topografix.com/GPX/1/0/gpx.xsd"
						+ "\">" + "\r" + "\n" + "<time>" + now + "</time>"
						+ "\r" + "\n" + "<trk>\r\n<trkseg>\r\n";
				String post = "</trkseg>\r\n" + "</trk>\r\n" + "</gpx>\r\n";
				b = pre.getBytes();
				bos.write(b);
				for (int i = 0; i < track.size(); i++) {
					g.setValue(i);
					TrackPoint point = (TrackPoint) track.get(i);
					long lon = point.lon();
					long lat = point.lat();
					// Each point gives lat and lon attributes, the altitude as ele and the time
					// through niceDateGPX.
					String s = "<trkpt lat=\"" + FixedMath.toDecimalString(lat) + "\" lon=\""
							+ FixedMath.toDecimalString(lon) + "\">" + '\r' + '\n'
							+ "<ele>"
							+ FixedMath.toDecimalString(point.altitude()) + "</ele>" + "<time>"
							+ niceDateGPX(point.time())

							+ "</time>" + "</trkpt>";

					b = s.getBytes();
					bos.write(b);

				}
				b = post.getBytes();
				bos.write(b);
				bos.flush();
				data = bos.toByteArray();
				Display.getDisplay(GETrack.this).setCurrent(
						welcomeScreen);
			} catch (Exception e) {
				e.printStackTrace();
			}
		if (index == 5)
			try {
				Gauge g = new Gauge("Generating.", false, track.size(), 0);
				g.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER);
				Form f = new Form("Please wait.");
				f.append(g);
				Display.getDisplay(GETrack.this).setCurrent(f);

				Calendar pTime = Calendar.getInstance();
				pTime.setTime(new Date());

				// track must hold at least one point; sendOrSaveTrack makes sure of that on its
				// path.
				String time = ((TrackPoint) track.get(0)).time();

				// Day, month and the last two year digits, ddMMyy, taken from the first point.
				String dateStamp = time.substring(0, 2) + time.substring(2, 4)
						+ time.substring(6, 8);

				String trackName = "GETrack";
				if (this.trackName != null)
					trackName = this.trackName;

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b;
				String pre = "AXXXZZZGETrack" + "\r" + "\n" + "HFDTE"
						+ dateStamp + "\r" + "\n" + "HFPLTPILOT:" + "Unknown"
						+ "\r" + "\n";
				String post = "LXXXGenerated by GETrack"
						+ "\r"
						+ "\n"
						+ "GGETrackSecurityRecordGuaranteedToFailVALIChecks"
						+ "\r" + "\n";
				b = pre.getBytes();
				bos.write(b);
				for (int i = 0; i < track.size(); i++) {
					g.setValue(i);
					time = ((TrackPoint) track.get(i)).time();
					TrackPoint tp = (TrackPoint) track.get(i);
					// Absolute values of lon and lat; the hemisphere letters below come from the
					// signs of the original values.
					long lon = FixedMath.max(tp.lon(), FixedMath.sub(0L, tp.lon()));
					long lat = FixedMath.max(tp.lat(), FixedMath.sub(0L, tp.lat()));

					String timeStamp = time;
					// Hours, minutes and seconds of the point, HHmmss.
					timeStamp = timeStamp.substring(8, 10)
							+ timeStamp.substring(10, 12)
							+ timeStamp.substring(12, 14);
					// Whole altitude, left-padded with zeros to 10 characters.
					String alt = FixedMath.toInt(tp.altitude()) + "";
					while (alt.length() < 10)
						alt = "0" + alt;
					// fractional degrees as thousandths of minutes
					String lonMinutes = FixedMath.toInt(FixedMath.mul(FixedMath.sub(lon,
							FixedMath.floor(lon)),
							FixedMath.fromInt(60000)))
							+ "";
					System.out.println("+" + lonMinutes);
					while (lonMinutes.length() < 5)
						lonMinutes = "0" + lonMinutes;
					String latMinutes = (FixedMath.toInt(FixedMath.mul(FixedMath.sub(
							lat, FixedMath.floor(lat)), FixedMath.fromInt(60000))))
							+ "";
					while (latMinutes.length() < 5)
						latMinutes = "0" + latMinutes;
					// Whole degrees are the text before the decimal point of the absolute value,
					// padded to two digits for latitude and three for longitude. A latitude of
					// 48.5 gives 48 and 0.5 * 60000 = 30000, so the field reads 4830000N.
					String decimal = FixedMath.toDecimalString(lat);

					String latField = decimal.substring(0, decimal.indexOf("."));

					while (latField.length() < 2)
						latField = "0" + latField;

					latField += latMinutes;
					// Only a value above zero counts as north or east; zero gets S or W.
					if (FixedMath.greaterThan(tp.lat(), 0L))
						latField += "N";
					else
						latField += "S";

					decimal = FixedMath.toDecimalString(lon);
					String lonField = decimal.substring(0, decimal.indexOf("."));

					while (lonField.length() < 3)
						lonField = "0" + lonField;

					lonField += lonMinutes;

					if (FixedMath.greaterThan(tp.lon(), 0L))
						lonField += "E";
					else
						lonField += "W";

					// A B record: "B", the time, latitude, longitude, "A" and the altitude, then
					// CRLF.
					String s = "B" + timeStamp + latField + lonField
							+ "A" + alt + "\r" + "\n";

					b = s.getBytes();
					bos.write(b);

				}
				b = post.getBytes();
				bos.write(b);
				bos.flush();
				data = bos.toByteArray();
				Display.getDisplay(GETrack.this).setCurrent(
						welcomeScreen);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return data;
	}

	/**
	 * Turns ddMMyyyyHHmmss into yyyy-MM-ddTHH:mm:ssZ, with no time-zone conversion.
	 */
	public static String niceDateGPX(String input) {
		String year = input.substring(4, 8);
		String month = input.substring(2, 4);
		String day = input.substring(0, 2);

		String time = input.substring(8, 10) + ":"
				+ input.substring(10, 12) + ":" + input.substring(12, 14);

		return year + "-" + month + "-" + day + "T" + time + "Z";
	}

	/**
	 * Builds a KML document with the track line, a start placemark holding the statistics, an end
	 * placemark, timed placemarks at least isize minutes apart, and a placemark for the last
	 * point. The track must not be empty, since the first and last points are read without checks.
	 * The gauge spans two passes over the points.
	 */
	public byte[] getExtKML(String task, int isize) throws Exception {
		Gauge g = new Gauge("Generating.", false, track.size() * 2,
				0);
		g.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER);
		Form f = new Form("Please wait.");
		f.append(g);
		Display.getDisplay(GETrack.this).setCurrent(f);

		String timeStampT = niceDate(((TrackPoint) track.get(0))
				.time());
		String timeStampT1 = niceDate(((TrackPoint) track.get(track.size() - 1))
				.time());

		// Speed maximum and sum over all points; altitude maximum over all points.
		long vMax = 0;
		long vCumm = 0;
		// The minimum starts at a large value, so it stays there when every point has zero
		// altitude and zero speed.
		long aMin = FixedMath.fromString("9999999");
		long aMax = 0;

		for (int i = 0; i < track.size(); i++) {
			TrackPoint point = (TrackPoint) track.get(i);
			vMax = FixedMath.max(vMax, point.speed());
			vCumm = FixedMath.add(vCumm,
					point.speed());
			// points without altitude and speed don't count for the minimum altitude
			if (!FixedMath.equal(point.altitude(), 0L) || !FixedMath.equal(point.speed(), 0L))
				aMin = FixedMath.min(aMin,
						point.altitude());
			aMax = FixedMath.max(aMax,
					point.altitude());
		}

		// Average over every point, zero speeds included: speeds 0, 4 and 8 give 4.
		long vAvg = FixedMath.div(vCumm, FixedMath.fromInt(track.size()));

		long kmFactor = FixedMath.fromString("1.852");

		long mphFactor = FixedMath.fromString("1.150092");

		long feetFactor = FixedMath.fromString("3.281");

		// 1.0 as the bits of a double
		long meterFactor = 4607182418800017408L;

		// Speeds are multiplied by 1.852 for the km/h figure and by 1.150092 for mph; mulStr keeps
		// one decimal.
		String vMaxString = mulStr(vMax, kmFactor)
				+ " km/h " + mulStr(vMax, mphFactor) + " mph";

		String vAvgString = mulStr(vAvg, kmFactor)
				+ " km/h " + mulStr(vAvg, mphFactor) + " mph";

		String minAltStr = mulStr(aMin, meterFactor)
				+ " m " + mulStr(aMin, feetFactor) + " feet";
		String maxAltStr = mulStr(aMax, meterFactor)
				+ " m " + mulStr(aMax, feetFactor) + " feet";

		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] b;
		String pre = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
				+ "\r"
				+ "\n"
				+ "<kml xmlns=\"http://www.google.com/earth/kml/2\">"
				+ "\r"
				+ "\n"
				+ "<Document>"
				+ "\r" + "\n" + "<name>" + task + "</name>" + "\r" + "\n"
				+ "<description><![CDATA[Start: " + timeStampT
				+ "<br>End: " + timeStampT1 + "]]></description>" + "\r"
				+ "\n"
				+ "<Folder>"
				+ "\r"
				+ "\n"
				+ "<name>Track</name>"
				+ "\r"
				+ "\n"
				+ "<Placemark>"
				+ "\r"
				+ "\n"
				+ "<name>"
				+ task
				+ "</name>"
				+ "\r"
				+ "\n"
				+ "<LineString>"
				+ "\r"
				+ "\n"
				+ "<tessellate>1</tessellate>"
				+ "\r"
				+ "\n"
				+ "<coordinates>"
				+ "\r"
				+ "\n";
		String post = "</coordinates>" + "\r" + "\n" + "</LineString>" + "\r"
				+ "\n" + "</Placemark>" + "\r" + "\n";
		String epilog = "</Folder>" + "\r" + "\n" + "</Document>" + "\r" + "\n"
				+ "</kml>" + "\r" + "\n";

		b = pre.getBytes();
		result.write(b);
		// First pass: the line coordinates, one point per line.
		for (int i = 0; i < track.size(); i++) {
			g.setValue(i);
			TrackPoint point = (TrackPoint) track.get(i);
			String s = FixedMath.toDecimalString(point.lon()) + ","
					+ FixedMath.toDecimalString(point.lat()) + ",0" + '\r' + '\n';
			b = s.getBytes();
			result.write(b);
		}
		b = post.getBytes();
		result.write(b);

		// Second folder: the start, end, timed and final placemarks.
		result.write(("<Folder>" + "\r" + "\n" + "<name>Placemarks</name>" + "\r" + "\n")
				.getBytes());

		TrackPoint tp = (TrackPoint) track.get(0);
		String nextPlacemark = "<Placemark><name>Start</name>"
				+ "<description><![CDATA[Start" + "<br><br>" + "Vmax "
				+ vMaxString + "<br>" + "Vavg " + vAvgString + "<br>"
				+ "alt min " + minAltStr + "<br>" + "alt max " + maxAltStr
				+ "]]></description>" + "<Style>" + "<IconStyle>" + "<Icon>"
				+ "<href>root://icons/palette-4.png</href>"
				+ "<x>32</x>"
				+ "<y>128</y>" + "<w>32</w>" + "<h>32</h>" + "</Icon>"
				+ "</IconStyle>" + "</Style>" + "<Point>" + "<coordinates>"
				+ FixedMath.toDecimalString(tp.lon()) + "," + FixedMath.toDecimalString(tp.lat())
				+ ",0" + '\r' + '\n' + "</coordinates>" + "</Point>"
				+ "</Placemark>";

		result.write(nextPlacemark.getBytes());

		tp = (TrackPoint) track.get(track.size() - 1);
		nextPlacemark = "<Placemark><name>End</name>"
				+ "<description>End</description>" + "<Style>"
				+ "<IconStyle>"
				+ "<Icon>" + "<href>root://icons/palette-4.png</href>"
				+ "<x>160</x>" + "<y>128</y>" + "<w>32</w>" + "<h>32</h>"
				+ "</Icon>" + "</IconStyle>" + "</Style>" + "<Point>"
				+ "<coordinates>" + FixedMath.toDecimalString(tp.lon()) + ","
				+ FixedMath.toDecimalString(tp.lat()) + ",0" + '\r' + '\n'
				+ "</coordinates>" + "</Point>" + "</Placemark>";

		result.write(nextPlacemark.getBytes());

		// Starts more than isize minutes before any real time, so the first point always gets a
		// placemark.
		long lastUpdated = -1 * (60000 * (isize + 1));

		int offSet = track.size();

		for (int i = 0; i < track.size(); i++) {
			g.setValue(i + offSet);

			TrackPoint point = (TrackPoint) track.get(i);
			long stamp = getTimeFromString(point.time());
			// With isize 10 and points at minutes 0, 4 and 11: 0 gets a placemark, 4 is skipped
			// because 4 is not above 10, and 11 - 0 = 11 gets one.
			if (stamp - lastUpdated > isize * 60000) {
				lastUpdated = stamp;

				String speedString = mulStr(point
						.speed(), kmFactor)
						+ " km/h "
						+ mulStr(point.speed(), mphFactor) + " mph";
				String altString = mulStr(point.altitude(), meterFactor)
						+ " m " + mulStr(point.altitude(), feetFactor) + " feet";

				nextPlacemark = "<Placemark><name>" + niceDate(point.time())
						+ "</name>"
						+ "<description><![CDATA[" + "speed " + speedString
						+ "<br>" + "altitude " + altString + "]]></description>"
						+ "<Point>"
						+ "<coordinates>"
						+ FixedMath.toDecimalString(point.lon()) + ","
						+ FixedMath.toDecimalString(point.lat()) + ",0" + '\r'
						+ '\n' + "</coordinates>" + "</Point>" + "</Placemark>";

				result.write(nextPlacemark.getBytes());

			}
		}
		// The last point always gets a timed placemark here, even if the loop already placed one
		// for it.
		tp = (TrackPoint) track.get(track.size() - 1);
		nextPlacemark = "<Placemark><name>" + niceDate(tp.time())
				+ "</name>"
				+ "<Point>"
				+ "<coordinates>"
				+ FixedMath.toDecimalString(tp.lon()) + ","
				+ FixedMath.toDecimalString(tp.lat()) + ",0" + '\r' + '\n'
				+ "</coordinates>" + "</Point>" + "</Placemark>";

		result.write(nextPlacemark.getBytes());

		result.write(("</Folder>").getBytes());
		result.write(epilog.getBytes());
		result.flush();

		Display
				.getDisplay(GETrack.this)
				.setCurrent(welcomeScreen);
		return result.toByteArray();
	}

	/**
	 * Parses ddMMyyyyHHmmss into milliseconds in the device's default time zone. The millisecond
	 * field keeps the value from getInstance, so equal strings can differ by up to 999 ms.
	 */
	public static long getTimeFromString(String t) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, Integer.parseInt(t.substring(4, 8)));
		c.set(Calendar.MONTH,
				Integer.parseInt(t.substring(2, 4)) - 1);
		c.set(Calendar.DATE, Integer.parseInt(t.substring(0, 2)));

		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t.substring(8, 10)));
		c.set(Calendar.MINUTE, Integer.parseInt(t.substring(10, 12)));
		c.set(Calendar.SECOND, Integer.parseInt(t.substring(12, 14)));

		return c.getTime().getTime();
	}

	/**
	 * Left-pads with zeros to len: formatInt(4, 7) gives "0007". Longer values are returned
	 * unchanged.
	 */
	public static String formatInt(int len, int t) {
		String result = t + "";
		while (result.length() < len)
			result = "0" + result;
		return result;
	}

	/**
	 * Turns ddMMyyyyHHmmss into "yyyy-MM-dd HH:mm:ss".
	 */
	public static String niceDate(String input) {
		String year = input.substring(4, 8);
		String month = input.substring(2, 4);
		String day = input.substring(0, 2);

		String time = input.substring(8, 10) + ":"
				+ input.substring(10, 12) + ":" + input.substring(12, 14);

		return year + "-" + month + "-" + day + " " + time;
	}

	/**
	 * Same as niceDate, but with a line break between the date and the time.
	 */
	public static String niceDateOnTwoLines(String input) {
		String year = input.substring(4, 8);
		String month = input.substring(2, 4);
		String day = input.substring(0, 2);

		String time = input.substring(8, 10) + ":"
				+ input.substring(10, 12) + ":" + input.substring(12, 14);

		return year + "-" + month + "-" + day + " " + '\n' + time;
	}

	/**
	 * Truncates to one decimal without rounding: "12.3456" becomes "12.3". Text without a point is
	 * returned unchanged.
	 */
	public static String mulStr(long v, long factor) {
		String result = FixedMath.toDecimalString(FixedMath.mul(v, factor));
		int spot = result.indexOf(".");
		if (spot >= 0 && result.length() > spot + 2)
			result = result.substring(0, spot + 2);
		return result;
	}

	/**
	 * Turns ddMMyyyyHHmmss into yyyy_MM_dd_HH_mm_ss.
	 */
	public static String niceDateFilename(String input) {
		String year = input.substring(4, 8);
		String month = input.substring(2, 4);
		String day = input.substring(0, 2);

		String time = input.substring(8, 10) + "_"
				+ input.substring(10, 12) + "_" + input.substring(12, 14);

		return year + "_" + month + "_" + day + "_" + time;
	}

	/**
	 * The clock plus timeOffset hours, reduced to "AUTOSAVE" followed by month, day, hour and
	 * minute.
	 */
	public String niceDateFilenameAutosaved() {
		Calendar pTime = Calendar.getInstance();
		
		pTime.setTime( new Date(new Date().getTime() + timeOffset * 1000 * 60 * 60));
		
		String s = formatInt(2, pTime.get(Calendar.DAY_OF_MONTH))
		+ formatInt(2, pTime.get(Calendar.MONTH) + 1)
		+ formatInt(4, pTime.get(Calendar.YEAR))
		+ formatInt(2, pTime.get(Calendar.HOUR_OF_DAY))
		+ formatInt(2, pTime.get(Calendar.MINUTE))
		+ formatInt(2, pTime.get(Calendar.SECOND));
		return "AUTOSAVE" + s.substring(2,4) + s.substring(0, 2) + s.substring(8,10) + s.substring(10, 12);
	}
	
	
	/**
	 * Uppercases the name, then replaces every character outside 0-9 and A-Z with an underscore:
	 * "My track-1" becomes "MY_TRACK_1".
	 */
	public static String fineFileName(String part) {
		String s = part.toUpperCase();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || (c >'9' && c < 'A') || (c > 'Z'))
				c = '_';
			buf.append(c);
		}
		return buf.toString();
	}

	/**
	 * True only when the MMS center property is present and not empty; it controls the MMS
	 * commands.
	 */
	public static boolean isJSR205() {
		String mmsc = System
				.getProperty("wireless.messaging.mms.mmsc");
		if (mmsc == null || "".equals(mmsc))
			return false;
		else
			return true;
	}
	/**
	 * Returns false, so every branch that tests it takes the Bluetooth GPS path and keeps the GPS
	 * search command.
	 */
	public static boolean isJSR179() {
		return false;
	}
	
	public WelcomeScreen getWelcomeScreen() {
		return welcomeScreen;
	}

	public String getBaseDir() {
		return baseDir;
	}

	/**
	 * Matches the platform string against two fixed substrings; only matching platforms keep the
	 * soft limit setting.
	 */
	public boolean isOldPhone() {
		String pfi = System.getProperty("microedition.platform");
		return pfi.indexOf("6230") >= 0 || pfi.indexOf("6021") >= 0;
	}

	
	/**
	 * Removes the first match found from the end, compared by reference. Does nothing when the
	 * item is absent.
	 */
	public void deleteFormItem(Form form, Item  item) {
		for (int i = form.size() - 1; i >= 0; i--) {
			if (form.get(i) == item) {
				form.delete(i);
				break;
			}
		}
	}
	
	/**
	 * Refuses a blank address with an alert over the address box. Otherwise it converts the
	 * selected track and sends it on a new thread, while an alert returns to the welcome screen.
	 * The thread reports success or failure with its own alert.
	 */
	public void reallySendAsMMS() {
		String number = sendToNumberBox.getString();
		
		if (number == null || number.trim().length() == 0) {
			Alert alert = new Alert("Export",
					"Address is missing.", null,
					AlertType.ERROR);
			alert.setTimeout(2000);
			getDisplay().setCurrent(alert, get_sendToNumberChooser());
			return;
		}
		
		final String string = sendTrackList.getString(sendTrackList
				.getSelectedIndex());
		
		new Thread() {
				public void run() {
					boolean ok = false;
					byte[] b = convertData(typeList.getSelectedIndex());
					String filename = "unknown";
					switch(typeList.getSelectedIndex()) {
					case 4:
						filename = string+".gpx"; break;
					case 2:
						filename = string+".kml"; break;
					case 1:
						filename = string+".kml"; break;
					case 0:
						filename = string+".kml"; break;
					case 3:
						filename = string+".csv"; break;
					case 5:
						filename = string+".igc"; break;
					default : filename = string+".txt"; break; // fallback
					}
					
					String sURL = "unknown";
					try
				   {
						System.out.println("file name is "+filename);
						// The address typed in the box, phone number or e-mail, goes directly into
						// the mms URL.
						sURL = "mms://"+sendToNumberBox.getString();
						MessageConnection connection = (MessageConnection)Connector.open(sURL);
						
						MultipartMessage msg = (MultipartMessage)connection.newMessage("multipart");
						
						msg.setAddress(sURL);
						msg.setSubject(filename);

						// A single text/plain part holds the whole converted file, and the subject
						// carries the file name with its extension.
						MessagePart part1 = new MessagePart(b, 0, b.length, "text/plain", "id1", "contentLocation", "ISO-8859-1");
						
						msg.addMessagePart(part1);
						
						connection.send(msg);
						
						connection.close();
						
						ok = true;          
		           }
					catch (Exception ex)
		           {
		              	ex.printStackTrace();
		            Alert alert = new Alert("Export",
							"Exception sending MMS to "+sURL+":"+ex.toString(), null,
							AlertType.ERROR);
					alert.setTimeout(2000);
					Display
							.getDisplay(GETrack.this)
							.setCurrent(
									alert,
									welcomeScreen);
					}
					if (ok) {
						Alert alert = new Alert("Export",
								"MMS sent successfully.", null,
								AlertType.INFO);
						alert.setTimeout(2000);
						Display
								.getDisplay(GETrack.this)
								.setCurrent(
										alert,
										welcomeScreen);
					}
				}
			}.start();
			Alert alert = new Alert("Send MMS",
					"Sending MMS..", null,
					AlertType.INFO);
			alert.setTimeout(2000);
			Display
					.getDisplay(GETrack.this)
					.setCurrent(alert, welcomeScreen);
	}
}
