/*
 * Runs a pocket navigation screen that feeds location fixes and a compass heading to MainView, and
 * keeps a list of up to 30 named destinations in SharedPreferences. The lifecycle callbacks come
 * in pairs: onResume requests location and sensor updates and reloads the destinations and the
 * chosen index, onPause removes the updates, and onStart and onStop start and stop the view's
 * thread. The options menu depends on the screen number held by the view. From the navigation
 * screen the user can open a list to pick a destination, a form to add one (prefilled from the
 * current fix, or typed as decimal degrees or degrees-minutes-seconds), a multi-choice list to
 * delete some, or a web page. Each change to the list writes "max", "gpsNum" and the indexed name,
 * lat and lng strings back through one shared editor. Each screen returns to navigation by setting
 * SCRN_NAVI and showing layout_2 again.
 */
package jp.eldeza.apli.pocketnavigator;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The activity is itself the LocationListener and SensorEventListener passed to the system
 * managers, so fixes and sensor readings arrive here and are forwarded to MainView.
 */
public class MainActivity extends Activity implements LocationListener, SensorEventListener{
	/**
	 * Minimum time between location updates in milliseconds, passed to requestLocationUpdates.
	 */
	private final static int GPS_INTERVAL = 500;
	private final static int FP = ViewGroup.LayoutParams.FILL_PARENT;
	private final static int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	/**
	 * Set in onResume and checked for null in onPause before the keep-screen-on flag is cleared,
	 * because onResume can return early before setting it.
	 */
	Window window = null;
	private Context context = null;
	private MainView view = null;
	/**
	 * Vertical layout that holds MainView. The list, form and web screens replace the content
	 * view, so each way back to navigation calls setContentView(layout_2) again.
	 */
	private LinearLayout layout_2 = null;
	private TableLayout setLayout = null;
	private TableRow.LayoutParams layoutParams = null;
	private TextView tv = null;
	/**
	 * Form widgets are created anew on each dspPlaceSet call, and the save handler reads whichever
	 * set is current.
	 */
	private EditText placeName = null;
	private EditText ido = null;
	private EditText idoDo = null;
	private EditText idoHun = null;
	private EditText idoByou = null;
	private EditText keido = null;
	private EditText keidoDo = null;
	private EditText keidoHun = null;
	private EditText keidoByou = null;
	private InputFilter[] inputFilter = null;
	/**
	 * Checked-row positions of the delete list, taken from the list view in dspDeletePlaceList and
	 * read by its click listener.
	 */
	private SparseBooleanArray checked = null;
	private RadioGroup radioGroupIdo1 = null;
	private RadioGroup radioGroupKeido1 = null;
	private RadioButton rbido1 = null;
	private RadioButton rbido2 = null;
	private RadioButton rbkeido1 = null;
	private RadioButton rbkeido2 = null;
	/**
	 * Entry mode for each coordinate: 0 reads the single decimal field, 1 reads the degree, minute
	 * and second fields. The radio listeners set it and the save handler reads it.
	 */
	private int useIdo = 0;
	private int useKeido = 0;
	/**
	 * Index of the chosen destination in the view's list, or -1 when none is chosen. It is stored
	 * under "gpsNum".
	 */
	private int gpsNum = 0;
	/**
	 * List positions marked for deletion. It stays null until the delete list is tapped.
	 */
	private ArrayList<Integer> delKeys = null;
	private LocationManager mLocationManager = null;
	private SensorManager mSensorManager = null;
	/**
	 * Latest copies of the sensor readings. The heading is computed only once both have arrived.
	 */
	private float[] accelerometerValues = null;
	private float[] magneticValues = null;
	/* ===GPSデータ==== */
	private ArrayList<GPSdata> objGpsDatas = null;
	/* =============== */

    /* ===設定情報==== */
    private SharedPreferences preferences = null;
    /**
     * One editor serves the whole activity. Values put by any path are written together when
     * commit is called.
     */
    private SharedPreferences.Editor editor = null;
    /* =============== */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// フルスクリーンにする
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// The window flags are set before setContentView so the first layout is already
		// fullscreen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTheme(android.R.style.Theme_Holo);
		mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		// MainView must exist before layout_2 can add it and before onStart calls into it.
		view = new MainView(this);
		context = this;
		layout_2 = new LinearLayout(this);
		layout_2.setOrientation(LinearLayout.VERTICAL);
		layout_2.addView(view);

        // A private preferences file named "pocketnavigator" holds the destinations and the
        // selection across runs.
        preferences = context.getSharedPreferences("pocketnavigator", Context.MODE_PRIVATE);
        editor = preferences.edit();
		// Empty list, handed to the view in onStart.
		objGpsDatas = new ArrayList<GPSdata>();
		setContentView(layout_2);

	}
	@Override
	protected void onStart() {
		super.onStart();
		// The thread started here is stopped in onStop.
		view.startThread();
		view.setGPSdatas(objGpsDatas);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Without permission, a request is made and the method returns, so sensor registration,
		// the keep-screen-on flag and destination loading are skipped on this pass.
		if (mLocationManager != null) {

			// アプリケーションに現在地の使用許可を求める
			// (AndroidManifest.xmlにパーミッション設定が必要)

			if ( checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED &&
					checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
				// Request code 1000 is the value onRequestPermissionsResult matches.
				requestPermissions( new String[] {
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION
				}, 1000 );
				return; //後で許可があるかないかチェック
			}
			// Minimum time is 500 ms and minimum distance is 0 m, so fixes arrive even when the
			// device does not move. GPS needs fine location; with coarse alone the network gives
			// the fixes.
			String provider = checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
			mLocationManager.requestLocationUpdates( provider, GPS_INTERVAL, 0, this );
		}
		// 方位の取得(加速度と地磁気)
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		// Both sensors are registered because the heading is derived from the accelerometer and
		// the magnetic field together.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
		view.falseKeyDispatchingTimedOut();
		window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 目的地読み込み
		view.getGPSdatas().clear();
		// -1 when no destination was ever chosen, or after a deletion.
		gpsNum = preferences.getInt("gpsNum", -1);

		// Entries are read from index 0 up to max-1. For example, max 3 reads name0/lat0/lng0
		// through name2/lat2/lng2. Any higher keys left in the file are ignored.
		int max = preferences.getInt("max", 0);
		double lat,lng;
		for(int i = 0; i < max; i++) {
			// A missing key parses as 0.0.
			lat = Double.parseDouble(preferences.getString("lat"+i, "0.0"));
			lng = Double.parseDouble(preferences.getString("lng"+i, "0.0"));
			view.getGPSdatas().add(new GPSdata(preferences.getString("name"+i, ""), lat, lng, null));
        }
        // The stored selection is restored only if one was saved.
        if (gpsNum != -1)
        view.setGPSdata(gpsNum);
	}
	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {

		// Either result granted is enough. Indices 0 and 1 follow the request order (fine, then
		// coarse). Any other outcome, including the empty results of an interrupted request,
		// closes the activity.
		if ( requestCode == 1000 && grantResults.length == 2 && ( grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED ) ) {
			// 位置情報取得処理次の画面遷移に書く
			mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		} else {
			// Closing the activity means the next launch asks for permission again.
			finish(); // 許可なかったときの処理
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onPause(){
		super.onPause();
		if(mLocationManager != null){
			// Stops the updates requested in onResume.
			mLocationManager.removeUpdates(this);
		}
		// Removes both sensor listeners at once.
		mSensorManager.unregisterListener(this);
		view.trueKeyDispatchingTimedOut();
		if(window != null){
			// Clears the flag that onResume set, so the screen can sleep while the activity is
			// paused.
			window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		view.stopThread();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 何もしない
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// 何もしない
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The view builds the initial menu; onPrepareOptionsMenu clears and rebuilds it before
		// each display.
		return view.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		/*通常-0
		 *一覧表示-1
		 *現在地登録-2
		 *手動登録-3
		 *削除-4
		 */
		menu.clear();
		// The items are rebuilt on every open according to the current screen. Their ids,
		// Menu.FIRST to FIRST+5, are the ones onOptionsItemSelected matches for the same screen.
		switch(view.getScrn()) {
		case MainThread.SCRN_NAVI:
			menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "目的地一覧");
			menu.add(Menu.NONE, Menu.FIRST+1, Menu.NONE, "現在地を目的地として登録");
			menu.add(Menu.NONE, Menu.FIRST+2, Menu.NONE, "目的地登録");
			menu.add(Menu.NONE, Menu.FIRST+3, Menu.NONE, "目的地削除");
			menu.add(Menu.NONE, Menu.FIRST+4, Menu.NONE, "プライバシーポリシー");
			menu.add(Menu.NONE, Menu.FIRST+5, Menu.NONE, "SampleSoft Home Page");
			return true;
		case MainThread.SCRN_DEL_LIST:
			menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "削除");
			menu.add(Menu.NONE, Menu.FIRST+1, Menu.NONE, "戻る");
			return true;
		default:
			// On the list and form screens, opening the menu returns to navigation and shows no
			// menu. This is how the list header's "press MENU to go back" works.
			setContentView(layout_2);
			view.setScrn(MainThread.SCRN_NAVI);
			return false;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The screen is checked before the item id, because the same id means different things:
		// Menu.FIRST opens the destination list on the navigation screen but deletes on the delete
		// screen.
		switch(view.getScrn()) {
		case MainThread.SCRN_NAVI:
			switch(item.getItemId()){
			case Menu.FIRST:
				//目的地へ
				if(view.getGPSdatas() == null || view.getGPSdatas().size() == 0){
					Toast.makeText(this,"目的地を登録してください",Toast.LENGTH_SHORT).show();
				}else{
					// dspPlaceList itself switches the screen to SCRN_LIST.
					dspPlaceList();
				}
				return true;
			case Menu.FIRST+1:
				// 登録……現在地を目的地として登録(現在地情報を使う) 30以上登録が出来ない
				if(view.getNowGpsData() == null){
					Toast.makeText(this,"GPSデータが取得できてません",Toast.LENGTH_SHORT).show();
				}else if(view.getGPSdatas().size() >= 30){
					Toast.makeText(this,"目的地の保持数が最大です", Toast.LENGTH_SHORT).show();
				}else{
					// The screen number must be set before dspPlaceSet, because the form checks
					// getScrn()==SCRN_SET_N to add the hint row and prefill the current coordinates.
					view.setScrn(MainThread.SCRN_SET_N);
					dspPlaceSet();//現在値の登録
				}
				return true;
			case Menu.FIRST+2:
				//手動で目的地登録　30以上登録が出来ない
				if(view.getGPSdatas().size() >= 30){
					// Same 30-entry limit as registering the current location.
					Toast.makeText(this,"目的地の保持数が最大です", Toast.LENGTH_SHORT).show();
				}else{
					view.setScrn(MainThread.SCRN_SET_O);
					dspPlaceSet();//設定
				}
				return true;
			case Menu.FIRST+3:
				//目的地を消す
				if (view.getGPSdatas() == null || view.getGPSdatas().size() == 0) {
					Toast.makeText(this, "目的地を登録してください", Toast.LENGTH_SHORT).show();
				} else {
					view.setScrn(MainThread.SCRN_DEL_LIST);
					dspDeletePlaceList();//削除設定
				}
				return true;
			case Menu.FIRST+4:
				//プライバシーポリシー
				setContentView(R.layout.main);
				// The screen number stays SCRN_NAVI while the web page is shown, so the next menu
				// still offers the navigation items.
				WebView wv = findViewById(R.id.webview);
				wv.loadUrl("https://apli.samplesoft.example/android_appli/ex/privacy_policy.html");
				return true;
			case Menu.FIRST+5:
				//HPを開く
				setContentView(R.layout.main);
				wv = findViewById(R.id.webview);
				// JavaScript is enabled only for the home page, not for the policy page.
				wv.getSettings().setJavaScriptEnabled(true);
				wv.loadUrl("https://apli.samplesoft.example/home/");
				return true;
			}
			// Ids not handled here fall through to the view.
			break;
		// These screens handle nothing here; the item goes on to the view.
		case MainThread.SCRN_LIST:
			// 目的地一覧
			break;
		case MainThread.SCRN_SET_N:
			// 現在地を目的地として登録
			break;
		case MainThread.SCRN_SET_O:
			// 目的地を手動で設定
			break;
		case MainThread.SCRN_DEL_LIST:
			// 目的地を削除
			switch(item.getItemId()){
			case Menu.FIRST:
                // delKeys is null when no row has been tapped since the delete list opened.
                if (delKeys == null || delKeys.size() == 0) {
                    Toast.makeText(this, "削除対象がありません", Toast.LENGTH_SHORT).show();
                } else {
                    // Removing from the highest position down keeps the lower positions valid. For
                    // example, with delKeys [1, 3] and five entries, removing 3 and then 1 deletes
                    // the intended two, whereas removing 1 first would shift the old 3 down to 2.
                    for (int i = delKeys.size() - 1; i >= 0; i--) {
                        view.getGPSdatas().remove(delKeys.get(i).intValue());
                    }
                    // The current target is cleared and "gpsNum" stored as -1, because removal
                    // shifts the indices the old selection pointed to.
                    view.setObjGpsData(null);
                    editor.putInt("gpsNum", -1);
                    // For example, deleting 2 of 5 entries stores max 3.
                    editor.putInt("max", view.getGPSdatas().size());
                    // The remaining entries are rewritten so that indices 0 to max-1 hold them.
                    putGPSdatas();
                    // The counts and rewritten entries reach the file together here.
                    editor.commit();
                    setContentView(layout_2);
                    view.setScrn(MainThread.SCRN_NAVI);
                    Toast.makeText(this, "削除しました", Toast.LENGTH_SHORT).show();
                }
				return true;
			case Menu.FIRST+1:
				setContentView(layout_2);
				view.setScrn(MainThread.SCRN_NAVI);
				return true;
			}
			break;
		default:
			break;
		}
		// Anything not handled above, including unknown ids, is passed to the view.
		return view.onOptionsItemSelected(item);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each fix from the chosen provider goes straight to the view.
		view.onLocationChanged(location);
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Status changes are forwarded; enable and disable events are ignored.
		view.onStatusChanged(provider, status, extras);
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// A copy is kept because the event object may be reused after the callback returns.
			accelerometerValues = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			magneticValues = event.values.clone();
		}
		// Sixteen floats give a 4x4 matrix, which getRotationMatrix also accepts.
		float[] inR = new float[16];
		float[] orientation = new float[3];
		// getRotationMatrix returns false when it cannot compute a matrix from the readings, and
		// then no heading is sent.
		if (accelerometerValues != null && magneticValues != null
				&& SensorManager.getRotationMatrix(inR, null, accelerometerValues, magneticValues)) {
			calcActualOrientation(inR, orientation);
			// orientation[0] is the azimuth in radians between -π and π, so the view gets degrees
			// between -180 and 180. For example, -π/2 becomes -90.
			view.setAzimuthDegree((float)Math.toDegrees(orientation[0]));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	/**
	 * The rotation matrix is remapped to match the display rotation before getOrientation, so the
	 * angles follow the screen axes. ROTATION_180 applies the 90-degree remap twice. The 16-float
	 * buffers mean rotationMatrix is treated as 4x4.
	 */
	private void calcActualOrientation(float[] rotationMatrix, float[] orientation) {
		
		// 画面の向きを考慮.
		int dispRotation = getDispRotation(this);
		
		//--- 現在の傾きをセンサーからのデータで求める ---
		if (dispRotation == Surface.ROTATION_0) {
			// In the natural orientation, the device axes already match the screen axes.
			SensorManager.getOrientation(rotationMatrix, orientation);
		}
		else {
			float[] inR2 = new float[16];
			if (dispRotation == Surface.ROTATION_90) {
				// ROTATION_90 maps the screen's x axis to device Y and its y axis to device -X.
				SensorManager.remapCoordinateSystem(rotationMatrix,
						SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, inR2);
			}
			else if (dispRotation == Surface.ROTATION_180) {
				float[] inR = new float[16];
				// The first remap goes into a temporary matrix, and the second remap turns that
				// result a further 90 degrees into inR2.
				SensorManager.remapCoordinateSystem(rotationMatrix,
						SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, inR);
				SensorManager.remapCoordinateSystem(inR,
						SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, inR2);
			}
			else if (dispRotation == Surface.ROTATION_270) {
				// ROTATION_270 uses device -Y and -X.
				SensorManager.remapCoordinateSystem(rotationMatrix,
						SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_MINUS_X, inR2);
			}
			// For any other rotation value, inR2 keeps its zero contents when read here.
			SensorManager.getOrientation(inR2, orientation);
		}

	}
	//画面の向きを取得.
	private static int getDispRotation(Activity activity) {
		// Returns one of the Surface.ROTATION_0 to ROTATION_270 constants.
		return activity.getWindowManager().getDefaultDisplay().getRotation();
	}
	public void dspPlaceList(){
		ArrayList<String> items = new ArrayList<String>();
		// 先頭は見出し行
		items.add("《目的地一覧》\n※MENUボタン押下で戻ります");
		// Numbering starts at 1 for the user, while list positions start at 0 with the header row.
		int no = 1;
		for (GPSdata data : view.getGPSdatas()) {
			items.add("No." + no + " " + data.getPlaceName() + "\n 緯度:" + data.getLat() + "\n 経度:" + data.getLng());
			no++;
		}
		// Each row uses the app's own R.layout.listview layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.listview, items);
		ListView listView = new ListView(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Tapping the header row does nothing.
				if(pos == 0){
					return;
				}
				// MainActivity.this is needed because the listener's own parameter named view
				// hides the field.
				MainActivity.this.view.setGPSdata(pos - 1);
				MainActivity.this.view.setScrn(MainThread.SCRN_NAVI);
				setContentView(layout_2);
				// For example, tapping position 3 selects destination index 2, which is saved at
				// once as "gpsNum".
				gpsNum = pos - 1;
				editor.putInt("gpsNum", gpsNum);
				editor.commit();
			}
		});
		// Setting SCRN_LIST lets a later menu press return to navigation.
		view.setScrn(MainThread.SCRN_LIST);
		setContentView(listView);
	}
	/**
	 * Shows one checkable row per destination, with no header, so list positions equal destination
	 * indices.
	 */
	public void dspDeletePlaceList(){
		ArrayList<String> items = new ArrayList<String>();
		int no = 1;
		for (GPSdata data : view.getGPSdatas()) {
			items.add("No." + no + " " + data.getPlaceName());
			no++;
		}
		// The platform's multiple-choice row layout draws the check boxes.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, items);
		ListView listView = new ListView(this);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// With item focus off, taps on a row reach the list's item click handling.
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The list is rebuilt from scratch on each tap, so it always matches the current
				// checks.
				delKeys = new ArrayList<Integer>();
				for (int i = 0; i < checked.size(); i++) {
					// SparseBooleanArray keeps its keys in ascending order, so delKeys comes out
					// ascending, which the delete loop's descending walk relies on.
					int key = checked.keyAt(i);
					boolean value = checked.get(i);
					if (value) {
						delKeys.add(key);
					}
				}
			}
		});
		// The listener reads this array on each tap. Every row is unchecked and delKeys cleared
		// so that each visit starts with nothing selected.
		delKeys = null;
		// Taken after the listener is set and before any tap.
		checked = listView.getCheckedItemPositions();
		// Every row is unchecked explicitly so no checks carry over from an earlier visit.
		for (int i = 0; i < view.getGPSdatas().size(); i++) {
			listView.setItemChecked(i, false);
		}
		// The delete menu needs SCRN_DEL_LIST to offer delete and back.
		view.setScrn(MainThread.SCRN_DEL_LIST);
		setContentView(listView);
	}
	/**
	 * Builds the destination form in code and shows it. The caller must set SCRN_SET_N or
	 * SCRN_SET_O first.
	 */
	public void dspPlaceSet(){//目的地登録画面
		/*内容
		 *地名の入力
		 *緯度の入力
		 *経度の入力
		 *登録ボタン
		 */
		placeName = new EditText(this);
		placeName.setTextSize(18);
		// Names are capped at 10 characters.
		inputFilter = new InputFilter[]{new InputFilter.LengthFilter(10)};
		placeName.setFilters(inputFilter);
		placeName.setInputType(InputType.TYPE_CLASS_TEXT);
		placeName.setTextColor(Color.BLACK);
		placeName.setBackgroundColor(Color.LTGRAY);
		ido = new EditText(this);
		ido.setTextSize(18);
		// The decimal latitude allows 9 characters, for example "35.681236".
		inputFilter = new InputFilter[]{new InputFilter.LengthFilter(9)};
		ido.setFilters(inputFilter);
		ido.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		ido.setTextColor(Color.BLACK);
		ido.setBackgroundColor(Color.LTGRAY);
		idoDo = new EditText(this);
		idoDo.setTextSize(18);
		idoDo.setWidth(40);
		// Degree and minute fields take two digits; seconds take up to six characters with a
		// decimal point.
		inputFilter = new InputFilter[]{new InputFilter.LengthFilter(2)};
		idoDo.setFilters(inputFilter);
		idoDo.setInputType(InputType.TYPE_CLASS_NUMBER);
		idoDo.setTextColor(Color.BLACK);
		idoDo.setBackgroundColor(Color.LTGRAY);
		idoHun = new EditText(this);
		idoHun.setTextSize(18);
		idoHun.setWidth(40);
		inputFilter = new InputFilter[]{new InputFilter.LengthFilter(2)};
		idoHun.setFilters(inputFilter);
		idoHun.setInputType(InputType.TYPE_CLASS_NUMBER);
		idoHun.setTextColor(Color.BLACK);
		idoHun.setBackgroundColor(Color.LTGRAY);
		idoByou = new EditText(this);
		idoByou.setTextSize(18);
		idoByou.setWidth(100);
		inputFilter = new InputFilter[]{new InputFilter.LengthFilter(6)};
		idoByou.setFilters(inputFilter);
		idoByou.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		idoByou.setTextColor(Color.BLACK);
		idoByou.setBackgroundColor(Color.LTGRAY);
		keido = new EditText(this);
		keido.setTextSize(18);
		inputFilter = new InputFilter[]{new InputFilter.LengthFilter(10)};
		keido.setFilters(inputFilter);
		keido.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		keido.setTextColor(Color.BLACK);
		keido.setBackgroundColor(Color.LTGRAY);
		keidoDo = new EditText(this);
		keidoDo.setTextSize(18);
		keidoDo.setWidth(40);
		// Longitude degrees take three digits, one more than latitude degrees.
		inputFilter = new InputFilter[]{new InputFilter.LengthFilter(3)};
		keidoDo.setFilters(inputFilter);
		keidoDo.setInputType(InputType.TYPE_CLASS_NUMBER);
		keidoDo.setTextColor(Color.BLACK);
		keidoDo.setBackgroundColor(Color.LTGRAY);
		keidoHun = new EditText(this);
		keidoHun.setTextSize(18);
		keidoHun.setWidth(40);
		inputFilter = new InputFilter[]{new InputFilter.LengthFilter(2)};
		keidoHun.setFilters(inputFilter);
		keidoHun.setInputType(InputType.TYPE_CLASS_NUMBER);
		keidoHun.setTextColor(Color.BLACK);
		keidoHun.setBackgroundColor(Color.LTGRAY);
		keidoByou = new EditText(this);
		keidoByou.setTextSize(18);
		keidoByou.setWidth(100);
		inputFilter = new InputFilter[]{new InputFilter.LengthFilter(6)};
		keidoByou.setFilters(inputFilter);
		keidoByou.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		keidoByou.setTextColor(Color.BLACK);
		keidoByou.setBackgroundColor(Color.LTGRAY);
		// Seven stretchable columns. Most rows use a label spanning 1 and a field spanning 5.
		setLayout = new TableLayout(this);
		setLayout.setBackgroundColor(Color.WHITE);
		setLayout.setColumnStretchable(0, true);
		setLayout.setColumnStretchable(1, true);
		setLayout.setColumnStretchable(2, true);
		setLayout.setColumnStretchable(3, true);
		setLayout.setColumnStretchable(4, true);
		setLayout.setColumnStretchable(5, true);
		setLayout.setColumnStretchable(6, true);//要素分
		layoutParams = new TableRow.LayoutParams(WC, WC);
		layoutParams.span = 6;//6項目
		layoutParams.gravity = Gravity.CENTER;
		tv = new TextView(this);
		tv.setText("目的地登録");
		tv.setTextColor(Color.BLACK);
		TableRow clmn_1 = new TableRow(this);
		clmn_1.setBackgroundColor(Color.WHITE);
		clmn_1.addView(tv, layoutParams);
		setLayout.addView(clmn_1);
		if(view.getScrn()==MainThread.SCRN_SET_N){//現在地の登録？
			layoutParams = new TableRow.LayoutParams(WC, WC);
			layoutParams.span = 6;//6項目
			clmn_1 = new TableRow(this);
			clmn_1.setBackgroundColor(Color.WHITE);
			setLayout.addView(clmn_1);

			tv = new TextView(this);
			tv.setText("現在地を目的地一覧に\n登録できます");
			tv.setTextColor(Color.BLACK);
			clmn_1.addView(tv, layoutParams);
		}

		// Each labelled row pairs span 1 with span 5, filling the six columns the header spans.
		layoutParams = new TableRow.LayoutParams(WC, WC);
		layoutParams.span = 1;//1項目
		TableRow clmn_2 = new TableRow(this);
		clmn_2.setBackgroundColor(Color.GREEN);
		setLayout.addView(clmn_2);
		tv = new TextView(this);
		tv.setText("地名：");
		tv.setTextColor(Color.BLACK);
		clmn_2.addView(tv, layoutParams);
		layoutParams = new TableRow.LayoutParams(WC, WC);
		layoutParams.span = 5;//5項目
		clmn_2.addView(placeName, layoutParams);
		TableRow colmn_3 = new TableRow(this);
		layoutParams = new TableRow.LayoutParams(WC, WC);
		layoutParams.span = 1;//1項目
		tv = new TextView(this);
		tv.setText("緯度：");
		tv.setTextColor(Color.BLACK);
		colmn_3.addView(tv, layoutParams);
		colmn_3.setBackgroundColor(Color.GREEN);
		setLayout.addView(colmn_3);
		radioGroupIdo1 = new RadioGroup(this);
		rbido1 = new RadioButton(this);
		rbido2 = new RadioButton(this);
		rbido1.setText("度");
		rbido1.setWidth(140);
		rbido1.setTextColor(Color.BLACK);
		// Only the first button has a listener. Choosing the second makes the group uncheck the
		// first, so this listener runs with isChecked false and switches to degree-minute-second
		// entry.
		rbido1.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){//度の選択
					ido.setEnabled(true);
					idoDo.setEnabled(false);
					idoHun.setEnabled(false);
					idoByou.setEnabled(false);
					useIdo = 0;
				}else{//その他
					ido.setEnabled(false);
					idoDo.setEnabled(true);
					idoHun.setEnabled(true);
					idoByou.setEnabled(true);
					useIdo = 1;
				}
			}
		});
		// One params object sets the width of both second radio buttons to 200.
		TableRow.LayoutParams radioLayoutParams = new TableRow.LayoutParams(FP,FP);
        radioLayoutParams.width = 200;
		rbido2.setText("度分秒");
		rbido2.setLayoutParams(radioLayoutParams);
        rbido2.setTextColor(Color.BLACK);
        radioGroupIdo1.addView(rbido1);
		radioGroupIdo1.addView(rbido2);
		radioGroupIdo1.setOrientation(RadioGroup.HORIZONTAL);
		// Checking the first button through the group selects decimal entry as the start mode.
		radioGroupIdo1.check(rbido1.getId());
		layoutParams = new TableRow.LayoutParams(WC, WC);
        layoutParams.span = 5;//5項目
        colmn_3.addView(radioGroupIdo1, layoutParams);
        
		TableRow colmn_4 = new TableRow(this);
		colmn_4.setBackgroundColor(Color.GREEN);
		setLayout.addView(colmn_4);
        layoutParams = new TableRow.LayoutParams(WC, WC);
		layoutParams.span = 5;//5項目
		colmn_4.addView(ido, layoutParams);
		layoutParams = new TableRow.LayoutParams(WC, WC);
		layoutParams.span = 1;//1項目
		tv = new TextView(this);
		tv.setText("度");
		tv.setTextColor(Color.BLACK);
		colmn_4.addView(tv, layoutParams);
		layoutParams = new TableRow.LayoutParams(WC, WC);
		layoutParams.span = 1;//1項目
		TableRow colmn_5 = new TableRow(this);
		colmn_5.setBackgroundColor(Color.GREEN);
		setLayout.addView(colmn_5);
		// The same span-1 params object serves all six views in this row.
		colmn_5.addView(idoDo, layoutParams);
		tv = new TextView(this);
		tv.setText("度");
		tv.setTextColor(Color.BLACK);
		colmn_5.addView(tv, layoutParams);
		colmn_5.addView(idoHun, layoutParams);
		tv = new TextView(this);
		tv.setText("分");
		tv.setTextColor(Color.BLACK);
		colmn_5.addView(tv, layoutParams);
		colmn_5.addView(idoByou, layoutParams);
		tv = new TextView(this);
		tv.setText("秒");
		tv.setTextColor(Color.BLACK);
		colmn_5.addView(tv, layoutParams);
		// The start state enables only the decimal field, matching the checked first button.
		ido.setEnabled(true);
		idoDo.setEnabled(false);
		idoHun.setEnabled(false);
		idoByou.setEnabled(false);
		if(view.getScrn()==MainThread.SCRN_SET_N){//現在地の登録？
			// getNowGpsData was checked for null in the menu handler before SCRN_SET_N was set.
			ido.setText(view.getNowGpsData().getLat()+"");
		}
		TableRow colmn_6 = new TableRow(this);
		layoutParams = new TableRow.LayoutParams(WC, WC);
		layoutParams.span = 1;//1項目
		tv = new TextView(this);
		tv.setText("経度：");
		tv.setTextColor(Color.BLACK);
		colmn_6.addView(tv, layoutParams);
		layoutParams = new TableRow.LayoutParams(WC, WC);
		layoutParams.span = 5;//5項目
		colmn_6.setBackgroundColor(Color.GREEN);
		setLayout.addView(colmn_6);

		radioGroupKeido1 = new RadioGroup(this);
		rbkeido1 = new RadioButton(this);
		rbkeido2 = new RadioButton(this);
		rbkeido1.setText("度");
		rbkeido1.setWidth(140);
		rbkeido1.setTextColor(Color.BLACK);
		// The longitude rows follow the same toggle as latitude, driving useKeido.
		rbkeido1.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){//度の選択
					keido.setEnabled(true);
					keidoDo.setEnabled(false);
					keidoHun.setEnabled(false);
					keidoByou.setEnabled(false);
					useKeido = 0;
				}else{//その他
					keido.setEnabled(false);
					keidoDo.setEnabled(true);
					keidoHun.setEnabled(true);
					keidoByou.setEnabled(true);
					useKeido = 1;
				}
			}
		});
		rbkeido2.setText("度分秒");
		rbkeido2.setLayoutParams(radioLayoutParams);
        rbkeido2.setTextColor(Color.BLACK);
        radioGroupKeido1.addView(rbkeido1);
		radioGroupKeido1.addView(rbkeido2);
		radioGroupKeido1.setOrientation(RadioGroup.HORIZONTAL);
		radioGroupKeido1.check(rbkeido1.getId());
		// Uses the span-5 params set just before the longitude row was added.
		colmn_6.addView(radioGroupKeido1, layoutParams);
		layoutParams = new TableRow.LayoutParams(WC, WC);
		layoutParams.span = 1;//1項目
		TableRow colmn_7 = new TableRow(this);
		colmn_7.setBackgroundColor(Color.GREEN);
		setLayout.addView(colmn_7);
		layoutParams = new TableRow.LayoutParams(WC, WC);
		layoutParams.span = 5;//5項目
		colmn_7.addView(keido, layoutParams);
		layoutParams = new TableRow.LayoutParams(WC, WC);
		layoutParams.span = 1;//1項目
		tv = new TextView(this);
		tv.setText("度");
		tv.setTextColor(Color.BLACK);
		colmn_7.addView(tv, layoutParams);
		layoutParams = new TableRow.LayoutParams(WC, WC);
		layoutParams.span = 1;//1項目
		
		TableRow colmn_8 = new TableRow(this);
		colmn_8.setBackgroundColor(Color.GREEN);
		setLayout.addView(colmn_8);
		colmn_8.addView(keidoDo, layoutParams);
		tv = new TextView(this);
		tv.setText("度");
		tv.setTextColor(Color.BLACK);
		colmn_8.addView(tv, layoutParams);
		colmn_8.addView(keidoHun, layoutParams);
		tv = new TextView(this);
		tv.setText("分");
		tv.setTextColor(Color.BLACK);
		colmn_8.addView(tv, layoutParams);
		colmn_8.addView(keidoByou, layoutParams);
		tv = new TextView(this);
		tv.setText("秒");
		tv.setTextColor(Color.BLACK);
		colmn_8.addView(tv, layoutParams);
		keido.setEnabled(true);
		keidoDo.setEnabled(false);
		keidoHun.setEnabled(false);
		keidoByou.setEnabled(false);
		if(view.getScrn()==MainThread.SCRN_SET_N){//現在地の登録？
			keido.setText(view.getNowGpsData().getLng()+"");
		}
		// An empty row separates the fields from the save button.
		br(setLayout);
		layoutParams = new TableRow.LayoutParams(WC, WC);
		layoutParams.span = 6;//6項目
		TableRow clmn_9 = new TableRow(this);
		clmn_9.setBackgroundColor(Color.WHITE);
		setLayout.addView(clmn_9);
		// The save button validates the fields, appends the destination, selects it and persists
		// the whole list.
		Button placeSet = new Button(this);
		placeSet.setText("保存");
		placeSet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: name, then latitude, then longitude. The first empty field
				// shows a message and stops the save, leaving the form open.
				String plcName = placeName.getText().toString();
				String idoStr;
				String keidoStr;
				double idoLat;
				double keidoLng;
				if("".equals(plcName)){
					Toast.makeText(context,"地名が入力されていません",Toast.LENGTH_LONG).show();
					return;
				}
				// A field that holds no number, such as "." alone, stops the save like an empty one.
				try {
					// Only the fields of the chosen mode are read; the disabled ones are ignored.
					if(useIdo==0){
						idoStr = ido.getText().toString();
						if("".equals(idoStr)) {
							Toast.makeText(context, "緯度が入力されてません", Toast.LENGTH_LONG).show();
							return;
						}
						idoLat = Double.parseDouble(idoStr);
					} else {
						idoStr = idoDo.getText().toString();
						if("".equals(idoStr)) {
							Toast.makeText(context, "緯度（度）が入力されてません", Toast.LENGTH_LONG).show();
							return;
						}
						idoLat = Double.parseDouble(idoStr);
						idoStr = idoHun.getText().toString();
						if("".equals(idoStr)) {
							Toast.makeText(context, "緯度（分）が入力されてません", Toast.LENGTH_LONG).show();
							return;
						}
						double idoMin = Double.parseDouble(idoStr);
						idoStr = idoByou.getText().toString();
						if("".equals(idoStr)) {
							Toast.makeText(context, "緯度（秒）が入力されてません", Toast.LENGTH_LONG).show();
							return;
						}
						// Degrees, minutes and seconds are passed separately, for example 35, 40
						// and 12.5, and the result is the latitude stored.
						idoLat = GPSdata.degreeFrom60To10(idoLat,idoMin,Double.parseDouble(idoStr));
					}
					if(useKeido==0){
						keidoStr = keido.getText().toString();
						if("".equals(keidoStr)) {
							Toast.makeText(context, "経度が入力されてません", Toast.LENGTH_LONG).show();
							return;
						}
						keidoLng = Double.parseDouble(keidoStr);
					} else {
						keidoStr = keidoDo.getText().toString();
						if("".equals(keidoStr)) {
							Toast.makeText(context, "経度（度）が入力されてません", Toast.LENGTH_LONG).show();
							return;
						}
						keidoLng = Double.parseDouble(keidoStr);
						keidoStr = keidoHun.getText().toString();
						if("".equals(keidoStr)) {
							Toast.makeText(context, "経度（分）が入力されてません", Toast.LENGTH_LONG).show();
							return;
						}
						double keidoMin = Double.parseDouble(keidoStr);
						keidoStr = keidoByou.getText().toString();
						if("".equals(keidoStr)) {
							Toast.makeText(context, "経度（秒）が入力されてません", Toast.LENGTH_LONG).show();
							return;
						}
						// Same conversion for longitude.
						keidoLng = GPSdata.degreeFrom60To10(keidoLng,keidoMin,Double.parseDouble(keidoStr));
					}
				} catch (NumberFormatException e) {
					Toast.makeText(context, "数値が正しくありません", Toast.LENGTH_LONG).show();
					return;
				}
				// The fourth argument is null, as when entries are loaded in onResume.
				GPSdata gpsData = new GPSdata(plcName,idoLat,keidoLng,null);
				view.getGPSdatas().add(gpsData);
				view.setObjGpsData(gpsData);
				// The new entry is last, so with 3 stored it gets index 3 and max becomes 4.
				gpsNum = view.getGPSdatas().size() - 1;
				editor.putInt("gpsNum", gpsNum);
				editor.putInt("max", view.getGPSdatas().size());
				// All entries are rewritten, not only the new one.
				putGPSdatas();
				editor.commit();
				view.setScrn(MainThread.SCRN_NAVI);
				// Showing layout_2 discards the form; the next form is built anew.
				setContentView(layout_2);
				Toast.makeText(context,"保存しました",Toast.LENGTH_LONG).show();
			}
		});
		clmn_9.addView(placeSet, layoutParams);
		setContentView(setLayout);
	}
	
	/**
	 * Puts every destination under "name"+i, "lat"+i and "lng"+i, the keys that onResume reads.
	 */
	private void putGPSdatas() {
		// ""+double uses Double.toString, which parseDouble in onResume reads back. For example,
		// 35.5 is stored as "35.5".
		for(int i = 0; i < view.getGPSdatas().size(); i++) {
			editor.putString("name"+i, ""+view.getGPSdatas().get(i).getPlaceName());
			editor.putString("lat"+i, ""+view.getGPSdatas().get(i).getLat());
			editor.putString("lng"+i, ""+view.getGPSdatas().get(i).getLng());
		}
	}

	public void br(ViewGroup v) {
		// An empty single-line TextView serves as a one-line vertical spacer in whatever group it
		// is added to.
		TextView br = new TextView(this);
		br.setText("");
		br.setSingleLine();
		v.addView(br);
	}
}
