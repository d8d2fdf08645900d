package com.bridara.territorymanagerfree.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.data.Territory;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.utils.Serializer;
import com.bridara.territorymanagerfree.utils.Toaster;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Sends the territory it was started with to a paired Bluetooth device, and while it is open
 * accepts a territory from another device and stores it. A territory travels as a serialized
 * data.Territory, and the sender closes the connection after it.
 */
public class ShareActivity extends Activity {

	private static final String SERVICE_NAME = "TerritoryShare";
	private static final UUID SERVICE_UUID = UUID.fromString("6f3c1a52-93a4-4bd6-8d1e-2b7c0e5a9f41");
	private static final int REQUEST_ENABLE_BT = 3;

	private BluetoothAdapter bluetoothAdapter;
	private BluetoothServerSocket serverSocket;
	private TerritoryItem territory;
	private Toaster toaster;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.share);
		toaster = new Toaster(this);

		territory = getIntent().getParcelableExtra(".data.TerritoryItem");
		TextView toSend = (TextView) findViewById(R.id.activity_share_ter_to_send);
		Button sendButton = (Button) findViewById(R.id.activity_share_send_ter_button);
		if (territory != null) {
			toSend.setText(territory.toString());
		} else {
			toSend.setText(R.string.nothing_to_show);
			sendButton.setEnabled(false);
		}
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDevice();
			}
		});

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			Toast.makeText(this, R.string.NoBluetooth, Toast.LENGTH_LONG).show();
			finish();
		} else if (!bluetoothAdapter.isEnabled()) {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		} else {
			listen();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == RESULT_OK) {
				listen();
			} else {
				Toast.makeText(this, R.string.BluetoothEnableFailed, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.secure_connect_scan:
			chooseDevice();
			return true;
		case R.id.discoverable:
			startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/** Lists the paired devices; the one tapped gets the territory. */
	private void chooseDevice() {
		if (territory == null || bluetoothAdapter == null) {
			return;
		}
		final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(bluetoothAdapter.getBondedDevices());
		if (devices.isEmpty()) {
			toaster.makeInfoCrouton(this, "Pair a device in the Bluetooth settings first.");
			return;
		}
		List<String> names = new ArrayList<String>();
		for (BluetoothDevice device : devices) {
			names.add(device.getName() + "\n" + device.getAddress());
		}
		View view = getLayoutInflater().inflate(R.layout.device_list, null);
		ListView list = (ListView) view.findViewById(R.id.paired_devices);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.device_name, names));
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.paired_devices)
				.setView(view).setNegativeButton(R.string.cancel, null).create();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				dialog.dismiss();
				send(devices.get(position));
			}
		});
		dialog.show();
	}

	private void send(final BluetoothDevice device) {
		final byte[] bytes = Serializer.serializeTer(toTerritory(territory));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String message;
				try {
					BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
					bluetoothAdapter.cancelDiscovery();
					socket.connect();
					OutputStream out = socket.getOutputStream();
					out.write(bytes);
					out.flush();
					socket.close();
					message = "Territory " + territory.getTerritoryNumber() + " sent";
				} catch (IOException e) {
					message = "Couldn't send the territory";
				}
				final String shown = message;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ShareActivity.this, shown, Toast.LENGTH_LONG).show();
					}
				});
			}
		}).start();
	}

	/** Accepts connections until the activity closes; each brings one territory. */
	private void listen() {
		try {
			serverSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
		} catch (IOException e) {
			return;
		}
		Thread listener = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						BluetoothSocket socket = serverSocket.accept();
						final Territory received = Serializer.deserializeTer(readAll(socket.getInputStream()));
						socket.close();
						if (received != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									store(received);
								}
							});
						}
					}
				} catch (IOException e) {
					// the server socket was closed
				}
			}
		});
		listener.setDaemon(true);
		listener.start();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		return bytes.toByteArray();
	}

	/** A territory with a number already held replaces that one's fields; otherwise it is added. */
	private void store(Territory received) {
		TerritoryDataSource tds = new TerritoryDataSource(this);
		tds.open();
		TerritoryItem item = null;
		for (TerritoryItem existing : tds.findAll()) {
			if (existing.getTerritoryNumber().equalsIgnoreCase(received.getTerritoryNumber())) {
				item = existing;
			}
		}
		boolean isNew = item == null;
		if (isNew) {
			item = new TerritoryItem();
			item.setCampaignDone("NO");
			item.setConvenCampDone("NO");
			item.setWebCampDone("NO");
			item.setImage("NO");
			item.setTerritoryNumber(received.getTerritoryNumber());
		}
		item.setWhoHasIt(received.getWhoHasIt());
		item.setStatus(received.getStatus());
		item.set_last_checkin_date(received.getLast_checkin_date());
		item.setLast_checkout_date(received.getLast_checkout_date());
		item.setOverdue(received.getOverdue());
		item.setNeedwork(received.getNeedwork());
		if (isNew) {
			tds.create(item);
		} else {
			tds.updateTerritory(item);
		}
		tds.close();
		toaster.makeSuccessCrouton(this, "Territory " + item.getTerritoryNumber() + " received");
	}

	private static Territory toTerritory(TerritoryItem item) {
		Territory ter = new Territory();
		ter.setId(item.getId());
		ter.setTerritoryNumber(item.getTerritoryNumber());
		ter.setWhoHasIt(item.getWhoHasIt());
		ter.setStatus(item.getStatus());
		ter.setLast_checkin_date(item.get_last_checkin_date());
		ter.setLast_checkout_date(item.getLast_checkout_date());
		ter.setOverdue(item.getOverdue());
		ter.setNeedwork(item.getNeedwork());
		return ter;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
