/*
 * Drives MainActivity under Robolectric and checks what it draws, stores and shows. Each test
 * calls start to build and resume the activity, optionally after granting location permissions,
 * and stop tears it down afterwards. Helpers use reflection to reach the private view and its
 * MainThread, then call mainProc on a recording Canvas so that drawn texts, with their y
 * positions, and rotations can be asserted. Other helpers click options menu items by offset from
 * Menu.FIRST, fill and submit the destination form, and feed simulated location fixes and sensor
 * events. Stored destinations are checked through the "pocketnavigator" shared preferences.
 */
package jp.eldeza.apli.pocketnavigator;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewConfiguration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Set by start; a test that destroys the activity itself clears it so stop does not destroy a
	 * second time.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/** What the last drawn frame wrote, as "text@y", and the angles it turned the canvas by. */
	private final List<String> texts = new ArrayList<String>();
	private final List<Float> turns = new ArrayList<Float>();

	/**
	 * Permissions are granted before setup because setup runs the activity from creation through
	 * resume in one call, so a test passing false sees the permission request instead.
	 */
	private MainActivity start(boolean granted) {
		if (granted) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Keeps both the controller and the activity for the helpers; a second call, as in the
		// restart test, replaces both.
		return activity = controller.get();
	}

	@After
	public void stop() {
		// Null when the test has already destroyed the activity, as
		// stoppingTheActivityEndsTheDrawingThread does.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * getDeclaredField looks only at the object's own runtime class, so a field inherited from a
	 * superclass would throw NoSuchFieldException.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Follows activity.view, then that view's thread field; both names must match the private
	 * fields, and the cast fails if the thread is not a MainThread.
	 */
	private MainThread thread() throws Exception {
		return (MainThread) field(field(activity, "view"), "thread");
	}

	/** Draws one frame of the running MainThread, recording its texts and turns. */
	private void frame() throws Exception {
		texts.clear();
		turns.clear();
		// A real bitmap backs the canvas so other drawing calls still work; only drawText with
		// four arguments and rotate(float) are recorded, and y is truncated to int so positions
		// compare as whole pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text + "@" + (int) y);
			}

			@Override
			public void rotate(float degrees) {
				turns.add(degrees);
			}
		};
		// Calls mainProc on the test thread rather than waiting for the drawing thread, so each
		// call yields exactly one predictable frame.
		Method m = MainThread.class.getDeclaredMethod("mainProc", Canvas.class);
		m.setAccessible(true);
		m.invoke(thread(), canvas);
	}

	private View content() {
		// The first child of the content frame is the view the activity last set as its content,
		// so the helpers always see the current screen.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void menu(int n) {
		// The same offsets mean different things on different screens: on the delete list, 0
		// deletes the checked rows and 1 returns to navigation.
		shadowOf(activity).clickMenuItem(Menu.FIRST + n);
	}

	/**
	 * Walks depth first, parent before children, so results come in layout order; form() relies on
	 * that order for its indices.
	 */
	private static <T extends View> List<T> find(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v)) {
			found.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), type, found);
			}
		}
		return found;
	}

	/** The form's fields: name, latitude, its degrees, minutes, seconds, then the same for longitude. */
	private List<EditText> form() {
		return find(content(), EditText.class, new ArrayList<EditText>());
	}

	private void save() {
		// Clicks every button labelled 保存; the loop does not stop at the first match.
		for (Button b : find(content(), Button.class, new ArrayList<Button>())) {
			if (b.getText().equals("保存")) {
				b.performClick();
			}
		}
	}

	/**
	 * Fills only the name and the decimal latitude and longitude (indices 1 and 5), which the form
	 * accepts in its default decimal mode.
	 */
	private void register(String name, String lat, String lng) {
		menu(2);
		form().get(0).setText(name);
		form().get(1).setText(lat);
		form().get(5).setText(lng);
		save();
	}

	private void fix(double lat, double lng) {
		fix(LocationManager.GPS_PROVIDER, lat, lng);
	}

	private void fix(String provider, double lat, double lng) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Uses a fixed local time so the drawn timestamp can be asserted; GregorianCalendar months
		// are zero based, so 11 here is shown on screen as month 12.
		l.setTime(new GregorianCalendar(2026, 11, 17, 9, 7, 2).getTimeInMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Idling the main looper delivers the simulated fix to the activity's listeners before the
		// test draws.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("pocketnavigator", Context.MODE_PRIVATE);
	}

	private static int y(String text) {
		// Reads the number after the last '@', so texts that themselves contain '@' still parse.
		return Integer.parseInt(text.substring(text.lastIndexOf('@') + 1));
	}

	private boolean shows(String text) {
		for (String t : texts) {
			// Requiring "@" right after the text makes this an exact text match that ignores y, so
			// "35.5" does not match "35.55".
			if (t.startsWith(text + "@")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startShowsWaitingScreenWithEachHintLineOnItsOwnRow() throws Exception {
		start(true);
		frame();
		// One waiting line plus seven hint lines, each 30 px below the one before.
		assertEquals(8, texts.size());
		assertEquals("GPSデータ取得中．．．", texts.get(0).substring(0, texts.get(0).indexOf('@')));
		for (int i = 1; i < texts.size(); i++) {
			// Passing texts.toString() as the message prints every recorded row when the assertion
			// fails.
			assertEquals(texts.toString(), y(texts.get(i - 1)) + 30, y(texts.get(i)));
		}
	}

	@Test
	public void withoutPermissionItAsksAndClosesWhenNothingIsGranted() throws Exception {
		start(false);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1000, request.requestCode);
		assertEquals(Arrays.asList(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), Arrays.asList(request.requestedPermissions));
		activity.onRequestPermissionsResult(1000, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertFalse(activity.isFinishing());
		// Approximate location alone: the activity stays and the network's fixes reach the screen.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION);
		activity.onRequestPermissionsResult(1000, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
		assertFalse(activity.isFinishing());
		// Pausing and resuming runs the activity's resume path again, now with only coarse
		// permission in place, before the network fix is sent.
		controller.pause().resume();
		fix(LocationManager.NETWORK_PROVIDER, 35.5, 139.25);
		frame();
		assertTrue(texts.toString(), shows("緯度(度):35.5"));
		// An interrupted request gives no results, and closes like a refusal.
		activity.onRequestPermissionsResult(1000, new String[0], new int[0]);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void stoppingTheActivityEndsTheDrawingThread() throws Exception {
		start(true);
		// Captured before stopping, because the assertion needs the same thread object after the
		// activity has stopped.
		MainThread thread = thread();
		assertTrue(thread.isAlive());
		controller.pause().stop();
		// Checked as soon as stop returns, so the thread must already have ended during stop.
		assertFalse(thread.isAlive());
		controller.destroy();
		// Cleared so that stop in @After does not destroy the activity again.
		controller = null;
	}

	@Test
	public void fixShowsItsTimeAndPositionToFourPlaces() throws Exception {
		start(true);
		fix(35.68125, 139.76714);
		frame();
		assertTrue(texts.toString(), shows("測位時刻:2026/12/17 9:7:2"));
		// Four decimal places: 35.68125 is shown as 35.6813 and 139.76714 as 139.7671.
		assertTrue(shows("緯度(度):35.6813"));
		assertTrue(shows("経度(度):139.7671"));
		// With no destination chosen, navigation shows this hint instead of a distance.
		assertTrue(shows("※メニューから目的地を設定してください"));
	}

	/** The device lying flat, screen up (gravity on z), then the magnetic field (x, y, z). */
	private void heading(float x, float y, float z) {
		// Both sensors get the same timestamp; the accelerometer value is sent first so the
		// magnetic reading can be turned into a heading.
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, 0, 9.81f}).setTimestamp(1).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[] {x, y, z}).setTimestamp(1).build());
	}

	@Test
	public void navigationShowsDistanceAndTurnsTheArrowByBearingLessHeading() throws Exception {
		// The sensors are added before start so the activity can find and register them during
		// setup.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		start(true);
		// Only the latitude differs from the fix below, which puts the destination due north.
		register("Tower", "35.0287", "139.0");
		fix(35.0, 139.0);
		heading(0, 30, -40);
		frame();
		assertTrue(texts.toString(), shows("目的地:Tower"));
		assertTrue(shows("緯度(度):35.0287"));
		// 0.0287 degrees of meridian at 35 degrees north is 3184 m on WGS84.
		assertTrue(shows("3184 m"));
		// The destination is due north (bearing 360) and the device faces north: dial and arrow stay upright.
		assertEquals(Arrays.asList(360f, 360f), turns);
		// The top of the device faces west (azimuth -90): the dial turns by 450, the arrow ends 90 to the right.
		heading(30, 0, -40);
		frame();
		// The first rotation is the dial and the second is the arrow, in the order the earlier
		// assertion recorded them.
		assertEquals(450f, turns.get(0), 0.01f);
		assertEquals(360f, turns.get(1), 0.01f);
	}

	@Test
	public void listShowsDestinationsAndTappingOneChoosesIt() throws Exception {
		start(true);
		// With no destinations stored, the list item only shows a toast.
		menu(0);
		assertEquals("目的地を登録してください", ShadowToast.getTextOfLatestToast());
		register("A", "35.1", "139.1");
		register("B", "35.2", "139.2");
		menu(0);
		ListView list = (ListView) content();
		// Two destinations give three rows: row 0 chooses nothing, and row n shows destination
		// n-1, so "No.2 B" is at row 2.
		assertEquals(3, list.getCount());
		assertEquals("No.2 B\n 緯度:35.2\n 経度:139.2", list.getItemAtPosition(2));
		assertEquals(R.id.TextView01, list.getAdapter().getView(2, null, list).getId());
		// Tapping row 0 stays on the list; tapping row 1 chooses the first destination (gpsNum 0)
		// and returns to navigation.
		list.performItemClick(null, 0, 0);
		assertEquals(MainThread.SCRN_LIST, thread().getScrn());
		list.performItemClick(null, 1, 1);
		assertEquals(MainThread.SCRN_NAVI, thread().getScrn());
		assertEquals(0, prefs().getInt("gpsNum", -1));
		fix(35.0, 139.0);
		frame();
		assertTrue(shows("目的地:A"));
	}

	@Test
	public void registerCurrentPositionPrefillsTheFix() throws Exception {
		start(true);
		menu(1);
		// Before any fix there is no position to prefill, so only a toast appears.
		assertEquals("GPSデータが取得できてません", ShadowToast.getTextOfLatestToast());
		fix(35.5, 139.25);
		menu(1);
		assertEquals(MainThread.SCRN_SET_N, thread().getScrn());
		assertEquals("35.5", form().get(1).getText().toString());
		assertEquals("139.25", form().get(5).getText().toString());
		form().get(0).setText("Here");
		save();
		assertEquals("Here", prefs().getString("name0", null));
		assertEquals("139.25", prefs().getString("lng0", null));
	}

	@Test
	public void atThirtyDestinationsNeitherFormOpens() throws Exception {
		// A stored count of 30 is written before start so the activity loads it; both registration
		// items then refuse with a toast.
		prefs().edit().putInt("max", 30).commit();
		start(true);
		fix(35.5, 139.25);
		menu(1);
		assertEquals("目的地の保持数が最大です", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		menu(2);
		assertEquals("目的地の保持数が最大です", ShadowToast.getTextOfLatestToast());
		// Neither refusal leaves the navigation screen.
		assertEquals(MainThread.SCRN_NAVI, thread().getScrn());
	}

	@Test
	public void registerByHandTakesDecimalOrDmsAndSavesNothingWithAFieldEmpty() throws Exception {
		start(true);
		menu(2);
		form().get(1).setText("35.0");
		form().get(5).setText("139.0");
		save();
		// The empty name is reported first, even though both numbers are valid.
		assertEquals("地名が入力されていません", ShadowToast.getTextOfLatestToast());
		form().get(0).setText("P");
		form().get(1).setText(".");
		save();
		assertEquals("数値が正しくありません", ShadowToast.getTextOfLatestToast());
		// The rejected "." stores nothing, so the count key is still absent.
		assertFalse(prefs().contains("max"));
		register("P", "35.25", "139.75");
		assertEquals(1, prefs().getInt("max", 0));
		assertEquals("35.25", prefs().getString("lat0", null));
		menu(2);
		// Selecting the radio button labelled 度分秒 switches the form to degree, minute and second
		// entry.
		for (RadioButton dms : find(content(), RadioButton.class, new ArrayList<RadioButton>())) {
			if (dms.getText().equals("度分秒")) {
				dms.setChecked(true);
			}
		}
		// Indices 2 to 4 are latitude degrees, minutes and seconds, and 6 to 8 the same for
		// longitude.
		List<EditText> f = form();
		f.get(0).setText("Q");
		f.get(2).setText("35");
		f.get(3).setText("40");
		f.get(6).setText("139");
		f.get(7).setText("45");
		f.get(8).setText("36");
		save();
		assertEquals("緯度（秒）が入力されてません", ShadowToast.getTextOfLatestToast());
		// With latitude seconds empty, nothing is saved and the count stays at 1.
		assertEquals(1, prefs().getInt("max", 0));
		f.get(4).setText("52.32");
		save();
		assertEquals(2, prefs().getInt("max", 0));
		// Saving makes the new entry the chosen destination: index 1, the second entry.
		assertEquals(1, prefs().getInt("gpsNum", -1));
		// 35 + 40/60 + 52.32/3600 = 35.6812 and 139 + 45/60 + 36/3600 = 139.76.
		assertEquals(35.6812, Double.parseDouble(prefs().getString("lat1", null)), 1e-9);
		assertEquals(139.76, Double.parseDouble(prefs().getString("lng1", null)), 1e-9);
	}

	@Test
	public void deleteRemovesTheCheckedRowsAndStoresTheRest() throws Exception {
		start(true);
		register("A", "35.1", "139.1");
		register("B", "35.2", "139.2");
		register("C", "35.3", "139.3");
		menu(3);
		assertEquals(MainThread.SCRN_DEL_LIST, thread().getScrn());
		menu(0);
		assertEquals("削除対象がありません", ShadowToast.getTextOfLatestToast());
		// A row tapped before 戻る is not deleted on the next visit.
		((ListView) content()).performItemClick(null, 1, 1);
		menu(1);
		assertEquals(MainThread.SCRN_NAVI, thread().getScrn());
		menu(3);
		ShadowToast.reset();
		menu(0);
		assertEquals("削除対象がありません", ShadowToast.getTextOfLatestToast());
		// The tap from the earlier visit was dropped, so all three entries remain.
		assertEquals(3, thread().getGPSdatas().size());
		ListView list = (ListView) content();
		// On the delete list, rows map straight to entries, so rows 0 and 2 are A and C.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		menu(0);
		assertEquals("削除しました", ShadowToast.getTextOfLatestToast());
		assertEquals(1, thread().getGPSdatas().size());
		assertEquals(1, prefs().getInt("max", 0));
		// The chosen entry, C, was deleted, so no destination is chosen afterwards (-1).
		assertEquals(-1, prefs().getInt("gpsNum", 0));
		// The surviving entry moves down to index 0 in storage.
		assertEquals("B", prefs().getString("name0", null));
		assertEquals("35.2", prefs().getString("lat0", null));
	}

	@Test
	public void webPagesLoadWithJavaScriptOnlyForTheHomePage() {
		start(true);
		menu(4);
		// Looked up again after each menu item because each item sets new content.
		WebView web = activity.findViewById(R.id.webview);
		assertEquals("https://apli.samplesoft.example/android_appli/ex/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
		// JavaScript stays off for the first page and is turned on for the second.
		assertFalse(web.getSettings().getJavaScriptEnabled());
		menu(5);
		web = activity.findViewById(R.id.webview);
		assertEquals("https://apli.samplesoft.example/home/", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void menuKeyReturnsFromTheListToNavigation() throws Exception {
		// A permanent menu key makes openOptionsMenu follow the hardware MENU path, which on the
		// list screen returns to navigation instead of opening the panel.
		ShadowViewConfiguration.setHasPermanentMenuKey(true);
		start(true);
		register("A", "35.1", "139.1");
		// MENU, then 目的地一覧 from the panel, which closes it.
		activity.openOptionsMenu();
		shadowOf(activity).getOptionsMenu().performIdentifierAction(Menu.FIRST, 0);
		assertEquals(MainThread.SCRN_LIST, thread().getScrn());
		activity.openOptionsMenu();
		assertEquals(MainThread.SCRN_NAVI, thread().getScrn());
		assertTrue(content() instanceof LinearLayout);
	}

	@Test
	public void destinationsAndTheChosenOneSurviveARestart() throws Exception {
		start(true);
		register("A", "35.1", "139.1");
		register("B", "35.2", "139.2");
		menu(0);
		((ListView) content()).performItemClick(null, 1, 1);
		controller.pause().stop().destroy();
		// The new activity reads the same preferences, so both entries and the choice of A come
		// back.
		start(true);
		assertEquals(2, thread().getGPSdatas().size());
		assertEquals("B", thread().getGPSdatas().get(1).getPlaceName());
		fix(35.0, 139.0);
		frame();
		assertTrue(shows("目的地:A"));
	}
}
