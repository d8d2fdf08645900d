/*
 * Covers swipe-to-delete with its undo control, attaching an image to a territory by camera,
 * gallery or a drawn map, the saved message on the launcher, and Bluetooth sharing in both
 * directions. Gestures are built from raw MotionEvents dispatched to the list or the drawing
 * surface, and activity results are handed back through receiveResult. The sharing tests pair one
 * shadow device. Sending reads what the share screen wrote to that device's socket. Receiving
 * feeds a serialized Territory into a connection accepted by the share screen's server socket,
 * then polls the store until it appears. Private fields are read with ReflectionHelpers, so the
 * map and receive tests depend on those field names.
 */
package com.brilalio.territorymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Environment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.brilalio.territorymanagerfree.CheckInActivity;
import com.brilalio.territorymanagerfree.CheckOutActivity;
import com.brilalio.territorymanagerfree.data.Territory;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.activity.MainNewActivity;
import com.bridara.territorymanagerfree.activity.MapActivity;
import com.bridara.territorymanagerfree.activity.ShareActivity;
import com.bridara.territorymanagerfree.utils.Serializer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import java.util.concurrent.TimeUnit;

/** Jobs 9-11: the swipe with its undo, attaching a map, sharing over Bluetooth. */
public class MapShareTest extends AppTestBase {

	/**
	 * Down time and event time are both now; each event is recycled after dispatch, since
	 * MotionEvent objects come from a shared pool.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void aSwipeDeletesARowAndUndoBringsItBack() {
		// Turns on swipe-to-delete in the preferences file the app reads, before the app starts.
		app.getSharedPreferences("com.brilalio.territorymanager", 0).edit()
				.putBoolean(app.getString(R.string.use_slide_to_delete_key), true).commit();
		territory("7", "Ann Lee", "Checked In", "01/02/26", "N/A");
		MainNewActivity activity = startApp();
		ListView list = list(activity);
		View row = list.getChildAt(0);
		// y is the vertical middle of the first row, so every move stays on it while x runs 10,
		// 120, 300 in a swipe to the right.
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, 10, y);
		touch(list, MotionEvent.ACTION_MOVE, 120, y);
		touch(list, MotionEvent.ACTION_MOVE, 300, y);
		touch(list, MotionEvent.ACTION_UP, 300, y);
		// Moves the main looper ahead 500 ms so the swipe's animation and the delete that ends it
		// both run.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, storedTerritories().size());
		// The undo control is a button inside a crouton in the window's decor view.
		View undo = activity.getWindow().getDecorView().findViewById(R.id.custom_crouton_button);
		undo.performClick();
		idle();
		assertEquals("7", storedTerritories().get(0).getTerritoryNumber());
		assertEquals(1, list(activity).getAdapter().getCount());
	}

	/** Opens the attach-map chooser of row 0 and taps its choice. */
	private void attachChoice(MainNewActivity activity, int choice) {
		rowAction(activity, 0, R.id.MENU_ATTACH_PHOTO);
		Dialog chooser = dialogFragment(activity, "ATTACH MAP DIALOG");
		ListView options = (ListView) chooser.findViewById(android.R.id.list);
		// Clicks the chooser item at the given index; the tests use 0 for camera, 1 for gallery
		// and 2 for a drawn map.
		options.performItemClick(options.getAdapter().getView(choice, null, options), choice, choice);
		idle();
	}

	@Test
	public void aPhotoTakenOrChosenBecomesTheTerritorysImage() throws Exception {
		territory("7", "Ann Lee", "Checked In", "01/02/26", "N/A");
		MainNewActivity activity = startApp();
		attachChoice(activity, 0);
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		idle();
		File photo = new File(stored("7").getImage());
		assertTrue(photo.isFile());
		// Removing the first file means the later isFile check can only pass on the file the
		// gallery path writes.
		photo.delete();

		attachChoice(activity, 1);
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/5");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The picked content URI is backed by real PNG bytes, so the app can open and decode it.
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
		assertTrue(new File(stored("7").getImage()).isFile());
	}

	/** Attaches a camera photo to row 0 and answers whether "Map Saved" shows on the launcher. */
	private boolean mapSavedShows(MainNewActivity activity) {
		attachChoice(activity, 0);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		idle();
		// The text is read right after idle; ten seconds of looper time then pass so this message
		// is gone before the next call checks.
		boolean shows = texts(activity.getWindow().getDecorView()).contains("Map Saved");
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		return shows;
	}

	@Test
	public void aMessageShowsOnTheLauncherAfterACheckOutAndACheckIn() {
		territory("7", "Ann Lee", "Checked In", "01/02/26", "N/A");
		MainNewActivity activity = startApp();
		person("Bob", "Ray");
		ActivityController<CheckOutActivity> checkOut = Robolectric.buildActivity(CheckOutActivity.class,
				rowAction(activity, 0, R.id.MENU_CHECK_OUT_ID)).setup();
		((Spinner) checkOut.get().findViewById(R.id.spinner_check_out)).setSelection(1);
		idle();
		pickDate(checkOut.get().findViewById(R.id.editTextCheckOutDate), 0);
		checkOut.get().findViewById(R.id.check_out_ter_done_button).performClick();
		// The check-out screen is torn down and the launcher paused and resumed, as on a return to
		// it.
		checkOut.pause().stop().destroy();
		controller.pause().resume();
		idle();
		assertTrue(mapSavedShows(activity));

		ActivityController<CheckInActivity> checkIn = Robolectric.buildActivity(CheckInActivity.class,
				rowAction(activity, 0, R.id.MENU_CHECK_IN_ID)).setup();
		pickDate(checkIn.get().findViewById(R.id.editTextCheckInDate), 0);
		checkIn.get().findViewById(R.id.check_in_ter_done_button).performClick();
		checkIn.pause().stop().destroy();
		assertTrue(mapSavedShows(activity));
	}

	private static void stroke(View surface, float fromX, float toX, float y) {
		touch(surface, MotionEvent.ACTION_DOWN, fromX, y);
		// Each stroke goes from fromX to toX in two moves, dropping 20 pixels, so it draws a real
		// line.
		touch(surface, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y + 10);
		touch(surface, MotionEvent.ACTION_MOVE, toX, y + 20);
		touch(surface, MotionEvent.ACTION_UP, toX, y + 20);
	}

	@Test
	public void aNewMapIsDrawnUndoneLineByLineAndSavedAsTheTerritorysImage() {
		territory("7", "Ann Lee", "Checked In", "01/02/26", "N/A");
		MainNewActivity activity = startApp();
		attachChoice(activity, 2);
		Intent mapIntent = shadowOf(activity).getNextStartedActivity();
		MapActivity mapScreen = Robolectric.buildActivity(MapActivity.class, mapIntent).setup().get();
		GoogleMap map = ((MapFragment) mapScreen.getFragmentManager().findFragmentById(R.id.map)).getMap();
		// The map opens as terrain, and the type button switches it to normal.
		assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
		mapScreen.findViewById(R.id.change_map_type_button).performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

		mapScreen.findViewById(R.id.draw_on_map_button).performClick();
		View surface = mapScreen.findViewById(R.id.free_draw_layout);
		stroke(surface, 20, 200, 100);
		stroke(surface, 30, 220, 200);
		// lines is a private list on the map object with one entry per stroke; undo removes the
		// last entry.
		List<?> lines = ReflectionHelpers.getField(map, "lines");
		assertEquals(2, lines.size());
		mapScreen.findViewById(R.id.undo_button).performClick();
		assertEquals(1, lines.size());

		mapScreen.findViewById(R.id.done_drawing_button).performClick();
		// A directory at the exact target path makes the file write fail with Map Not Saved;
		// deleting it lets the second save succeed.
		File blocked = new File(Environment.getExternalStorageDirectory(), "JW Territory Servant/Maps/Territory 7 Map.png");
		assertTrue(blocked.mkdirs());
		mapScreen.findViewById(R.id.save_map_button).performClick();
		idle();
		assertTrue(texts(mapScreen.getWindow().getDecorView()).contains("Map Not Saved"));
		// After the failed save no dialog is left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(blocked.delete());
		mapScreen.findViewById(R.id.save_map_button).performClick();
		idle();
		File saved = new File(stored("7").getImage());
		assertEquals("Territory 7 Map.png", saved.getName());
		assertTrue(saved.length() > 0);
	}

	private BluetoothDevice pairedDevice() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// One bonded device with a fixed address and name, on an enabled adapter.
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:BB");
		shadowOf(device).setName("Hall phone");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		return device;
	}

	@Test
	public void shareSendsTheTerritoryToAPairedDevice() throws Exception {
		BluetoothDevice device = pairedDevice();
		territory("7", "Ann Lee", "Checked Out", "01/02/26", "03/04/26");
		MainNewActivity activity = startApp();
		Intent share = rowAction(activity, 0, R.id.MENU_SHARE_TERRITORY);
		ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		// The share screen shows the number, holder and status, one per line.
		assertEquals("7\nAnn Lee\nChecked Out\n", texts(screen.findViewById(R.id.activity_share_ter_to_send)));
		screen.findViewById(R.id.activity_share_send_ter_button).performClick();
		AlertDialog devices = latestAlert();
		ListView list = (ListView) devices.findViewById(R.id.paired_devices);
		assertEquals("Hall phone\n00:11:22:33:AA:BB\n", texts(list.getAdapter().getView(0, null, list)));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		// The bytes written by the sending thread are read through the output sink of a socket
		// created for the same device.
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		InputStream sent = shadowOf(socket).getOutputStreamSink();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int read;
		// Reads until end of stream; an IOException when the writer closes also ends the loop, and
		// whatever arrived so far is kept.
		try {
			while ((read = sent.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
		} catch (java.io.IOException senderGone) {
			// the sending thread ended after closing its socket
		}
		// The deserialized Territory must carry the number, the holder and the checkout date.
		Territory received = Serializer.deserializeTer(bytes.toByteArray());
		assertEquals("7", received.getTerritoryNumber());
		assertEquals("Ann Lee", received.getWhoHasIt());
		assertEquals("03/04/26", received.getLast_checkout_date());
	}

	/** A paired device connects to the open share screen and sends one territory, held by Dee Fox. */
	private void receive(BluetoothServerSocket server, BluetoothDevice device, String number) throws Exception {
		// deviceConnected completes the share screen's accept on this server socket with a socket
		// for the device.
		BluetoothSocket incoming = shadowOf(server).deviceConnected(device);
		Territory sent = new Territory();
		sent.setTerritoryNumber(number);
		sent.setWhoHasIt("Dee Fox");
		sent.setStatus("Checked Out");
		sent.setLast_checkin_date("01/05/26");
		sent.setLast_checkout_date("02/05/26");
		// Bytes written to the feeder are what the share screen reads; closing the feeder gives it
		// end of stream.
		OutputStream feed = shadowOf(incoming).getInputStreamFeeder();
		feed.write(Serializer.serializeTer(sent));
		feed.close();
		// Polls up to 200 times at 10 ms, idling the main looper each time, until the holder is
		// stored; after about two seconds it ends quietly, and the caller's asserts report the
		// failure.
		for (int i = 0; i < 200 && !"Dee Fox".equals(storedHolder(number)); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	private String storedHolder(String number) {
		for (TerritoryItem item : storedTerritories()) {
			// Numbers are compared ignoring case, since a received b-7 is expected to update the
			// stored B-7.
			if (item.getTerritoryNumber().equalsIgnoreCase(number)) {
				return item.getWhoHasIt();
			}
		}
		return null;
	}

	@Test
	public void whileOpenShareStoresATerritoryItReceives() throws Exception {
		BluetoothDevice device = pairedDevice();
		territory("B-7", "Ann Lee", "Checked In", "01/02/26", "N/A");
		MainNewActivity activity = startApp();
		ShareActivity screen = Robolectric.buildActivity(ShareActivity.class,
				rowAction(activity, 0, R.id.MENU_SHARE_TERRITORY)).setup().get();
		// The share screen's server socket is read from its private field serverSocket.
		BluetoothServerSocket server = ReflectionHelpers.getField(screen, "serverSocket");
		receive(server, device, "21");
		TerritoryItem stored = stored("21");
		assertNotNull(stored);
		assertEquals("Dee Fox", stored.getWhoHasIt());
		assertEquals("Checked Out", stored.getStatus());
		assertEquals("02/05/26", stored.getLast_checkout_date());
		// A newly received territory is stored with the campaign flag NO.
		assertEquals("NO", stored.getCampaignDone());

		// The received b-7 updates the stored B-7 and adds no row, so the total stays at two.
		receive(server, device, "b-7");
		assertEquals("Dee Fox", stored("B-7").getWhoHasIt());
		assertEquals("Checked Out", stored("B-7").getStatus());
		assertEquals(2, storedTerritories().size());
	}
}
