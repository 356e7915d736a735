package it.garnotix.myconfiguration;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import it.garnotix.ble.core.BLEChannel;
import it.garnotix.ble.core.util.ActivityWithDialogs;
import it.garnotix.myconfiguration.configuration.ServerResponse;
import it.garnotix.myconfiguration.fragment.DevicesFragment;
import it.garnotix.myconfiguration.operations.OperationsTask;
import it.garnotix.myconfiguration.operations.OperationsTaskResponder;
import it.garnotix.myconfiguration.operations.OperationsTaskUtil;
import it.garnotix.myconfiguration.reset.ResetFragment;
import it.garnotix.myconfiguration.util.Utils;
import it.garnotix.self_db.DBManager;
import it.garnotix.self_db.model.Operation;

import java.util.List;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class MainActivity extends ActivityWithDialogs
	implements OperationsTaskResponder, DevicesFragment.OnDevicesInteractionListener,
		ResetFragment.OnResetInteractionListener {

	private static final String LOG_TAG = "MainActivity";

	/**
	 * Value of Context.RECEIVER_NOT_EXPORTED (API 33).
	 */
	private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;

	/**
	 * Holds the pending operations; sendPackets reads all of them and the Data_available handler
	 * inserts into them.
	 */
	private DBManager myDB;
	private Menu optionsMenu;
	private BLEChannel myBle = BLEChannel.INSTANCE;
	private GridView devicesGrid;
	private LinearLayout noDevicesFoundLayout;
	/**
	 * Tracks registration so unregisterReceiver is never called twice, which would throw
	 * IllegalArgumentException.
	 */
	private boolean isRegisteredBroadcastReceiver;
	private String locationCode;
	private String serialNumber;
	private String machineId;
	private String merchantId;
	private String friendlyName;
	private String cashless;
	private Long machineConfigurationId;
	private String secretResponse;
	private String resetConfigResponse;

	/**
	 * Inizialization code.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Initialize the indeterminate progress dialog
		createOrangeProgressDialog(false);

		myDB = DBManager.getInstance(getApplicationContext());

		isRegisteredBroadcastReceiver = false;

		// Set the toolbar
		initToolbar();
	}

	/**
	 * Inflates the main menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.menu_main, menu);

		// The fragment is shown only after the menu exists, so setRefreshActionButtonState can
		// find the refresh item from this point on.
		showDevicesFragment();

		return true;
	}

	/**
	 * Restart code: sends the pending operations.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Passing true means pending operations are still queued when the phone is offline.
		sendPackets(true);
	}

	/**
	 * Unregisters the receiver and destroys the ble channel.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The flag already guards double unregistration; the catch still keeps teardown from
			// failing during destroy.
			unregisterForNotify();
		} catch(IllegalArgumentException exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Method that generates secret code packet.
	 *
	 * @param secretCode hex string of the secret code
	 * @return secret code packet
	 */
	private byte[] initPacketSecretCode(String secretCode) {
		// This 34-byte zero-filled array is returned only when decoding throws, for example on an
		// odd number of hex characters.
		byte[] packetSecretCode = new byte[34];
		try {
			packetSecretCode = Hex.decodeHex(secretCode.toCharArray());
		} catch(DecoderException e) {
			e.printStackTrace();
		}

		return packetSecretCode;
	}

	@Override
	public void onDevicesGridSet(GridView devicesGrid, LinearLayout noDevicesFoundLayout) {
		this.devicesGrid = devicesGrid;
		this.noDevicesFoundLayout = noDevicesFoundLayout;
		// The BLE channel is initialised only once the fragment has handed over its grid, because
		// initBleChannel needs it.
		initMyApp();
	}

	@Override
	public void goToScan() {
		Log.d(LOG_TAG, "goToScan");
		setRefreshActionButtonState(true);
		startScanning();
	}

	/**
	 * Method that creates toolbar.
	 */
	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		if(toolbar != null) {
			toolbar.setTitle("");
		}
		setSupportActionBar(toolbar);
	}

	/**
	 * Unregisters BroadcastReceiver and destroys the ble channel.
	 */
	public void unregisterForNotify() {
		Log.d(LOG_TAG, "unregisterForNotify");
		if(isRegisteredBroadcastReceiver) {
			unregisterReceiver(mReceiver);
			isRegisteredBroadcastReceiver = false;
		}
		// Runs even when no receiver was registered, so the channel is always torn down.
		myBle.destroyBLEChannel();
	}

	/**
	 * On back pressed method
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Inits BLE Channel.
	 */
	private void initMyApp() {
		int result = myBle.initBleChannel(this, devicesGrid);
		Log.d(LOG_TAG, "myBle.initBleChannel");
		// Result 1 asks the user to turn on Bluetooth, result 2 connects and starts listening, and
		// any other value does nothing.
		switch(result) {
			case 1:
				Log.d(LOG_TAG, "case 1");
				enableBluetooth();
				break;
			case 2:
				myBle.connectService(this);
				Log.d(LOG_TAG, "myBle.connectService(this)");
				registerForNotify();
				Log.d(LOG_TAG, "registerForNotify");
				break;
			default:
				break;
		}
	}

	/**
	 * Listener for menu items (only refresh)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch(item.getItemId()) {
			case R.id.menu_refresh:
				// The old receiver and channel are torn down before the new scan starts.
				unregisterForNotify();
				showDevicesFragment();
				setRefreshActionButtonState(true);
				startScanning();
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showDevicesFragment() {
		sendPackets(false);
		DevicesFragment devicesFragment = new DevicesFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		Bundle fragmentArguments = new Bundle();
		devicesFragment.setArguments(fragmentArguments);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, devicesFragment);
		fragmentTransaction.commit();
	}

	private void sendPackets(boolean showPendingOperations) {
		// When offline, the toast and hiding the dialog always happen; only a false argument stops
		// the send.
		if(!Utils.phoneIsConnectedToInternet(this)) {
			Toast.makeText(getApplicationContext(), getText(R.string.no_networks_available), Toast.LENGTH_LONG)
				.show();
			hideProgressDialog();
			if(!showPendingOperations) {
				return;
			}
		}
		List<Operation> operations = myDB.getAllOperations();
		// With no stored operations nothing is built or sent.
		if(operations.size() > 0) {
			SharedPreferences preferences = getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
			final String accessToken = preferences.getString("access_token", "");

			ObjectMapper mapper = new ObjectMapper();

			ArrayNode responses = mapper.createArrayNode();

			// Each stored operation becomes one entry of the "deviceResponses" array in the
			// request body.
			for(Operation operation : operations) {
				ObjectNode on = mapper.createObjectNode();
				on.put("operationId", operation.getId());
				on.put("sessionId", operation.getSession());
				on.put("deviceResponsePacket", operation.getOperationPacket());
				on.put("machineConfigurationId", operation.getmachineConfigurationId());
				on.put("mobileTimeStamp", operation.getTimestamp());

				responses.add(on);
			}

			ObjectNode root = mapper.createObjectNode();
			root.putPOJO("deviceResponses", responses);

			final String operationsToSend = root.toString();

			final String urlCheck =
				"https" + "://" + "config-server.example" + "/" + "merchant" + "/" + "v1" + "/" + "operators" + "/" +
					"deviceResponses" + "/" + "check";

			// Posted to the main looper so the task is always started on the main thread, whoever
			// calls sendPackets.
			Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					new OperationsTask(MainActivity.this).execute(accessToken, operationsToSend, urlCheck);
				}
			});
		}
	}

	/**
	 * Shows the reset fragment.
	 */
	private void showResetFragment() {
		ResetFragment resetFragment = new ResetFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		Bundle fragmentArguments = new Bundle();
		fragmentArguments.putString("serialNumber", serialNumber);
		fragmentArguments.putString("locationCode", locationCode);
		fragmentArguments.putString("friendlyName", friendlyName);
		fragmentArguments.putString("machineId", machineId);
		fragmentArguments.putString("merchantId", merchantId);
		fragmentArguments.putString("cashlessAddress", cashless);
		resetFragment.setArguments(fragmentArguments);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, resetFragment);
		fragmentTransaction.commit();
	}

	private void startScanning() {
		myBle.startScanning(this, 3000);
	}

	public void setRefreshActionButtonState(final boolean refreshing) {
		// Does nothing until onCreateOptionsMenu has stored the menu.
		if(optionsMenu != null) {
			final MenuItem refreshItem = optionsMenu.findItem(R.id.menu_refresh);
			if(refreshItem != null) {
				if(refreshing) {
					refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
				} else {
					refreshItem.setActionView(null);
				}
			}
		}
	}

	/**
	 * Registers the BroadcastReceiver.
	 */
	private void registerForNotify() {
		Log.d(LOG_TAG, "registerForNotify " + isRegisteredBroadcastReceiver);
		if(!isRegisteredBroadcastReceiver) {
			// Below API 33 the two-argument overload is used, since the flag argument is not
			// available there.
			if(Build.VERSION.SDK_INT >= 33) {
				registerReceiver(mReceiver, createMainActivityIntentFilter(), FLAG_RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mReceiver, createMainActivityIntentFilter());
			}
			isRegisteredBroadcastReceiver = true;
		}
	}

	/**
	 * Creates the intent filter for the BroadcastReceiver.
	 */
	private IntentFilter createMainActivityIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Stop_Scan");
		intentFilter.addAction("Device_Discovered");
		intentFilter.addAction("Gatt_Connect");
		intentFilter.addAction("Display_services_completed");
		intentFilter.addAction("Data_available");
		intentFilter.addAction("Disconnect");
		intentFilter.addAction("disconnect_error");
		intentFilter.addAction("Connecting");
		return intentFilter;
	}

	/**
	 * Starts the dialog for enabling bt.
	 */
	private void enableBluetooth() {
		showAlertDialogOnUiThread(getString(R.string.no_bluetooth_dialog_title_text),
			getString(R.string.no_bluetooth_dialog_text), getString(android.R.string.ok),
			getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					final Intent enableBtIntent = new Intent();
					enableBtIntent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
					startActivityForResult(enableBtIntent, 100);
				}
			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					finish();
				}
			});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch(requestCode) {
			// Request code 100 matches the one used when opening Bluetooth settings; while
			// Bluetooth stays off the user is prompted again until they cancel.
			case 100:
				final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if(bluetoothAdapter.isEnabled()) {
					Log.d("onActivityResult", "return connectService: " +
						String.valueOf(myBle.connectService(this)));
				} else {
					showAlertDialogOnUiThread(getString(R.string.no_bluetooth_dialog_title_text),
						getString(R.string.no_bluetooth_dialog_text), getString(android.R.string.ok),
						getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								final Intent enableBtIntent = new Intent();
								enableBtIntent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
								startActivityForResult(enableBtIntent, 100);
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								Toast.makeText(getApplicationContext(), R.string.bluetooth_enable_failure,
									Toast.LENGTH_SHORT).show();
								finish();
							}
						});
				}
				break;
			case 1:
				if(resultCode == RESULT_OK) {
					Log.d(LOG_TAG, "accessTokenMAIN received");
					Log.d(LOG_TAG, "PICK_AUTHENTICATE_REQUEST");
				} else if(resultCode == RESULT_CANCELED) {
					String labelLoginFailed = getResources().getString(R.string.login_failed);
					Toast.makeText(getApplicationContext(), labelLoginFailed, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Broadcast receiver for ble comunication
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// An intent with no action closes the activity instead of being ignored.
			if(action == null) {
				Log.d(LOG_TAG, "null intent action");
				finish();
				return;
			}

			switch(action) {
				case "Stop_Scan":
					setRefreshActionButtonState(false);

					if(devicesGrid.getAdapter().isEmpty()) {
						devicesGrid.setVisibility(View.GONE);
						noDevicesFoundLayout.setVisibility(View.VISIBLE);
					} else {
						devicesGrid.setVisibility(View.VISIBLE);
						noDevicesFoundLayout.setVisibility(View.GONE);
					}
					break;
				case "Connecting":
					showProgressDialogOnUiThread(context.getString(R.string.connecting_customized));
					break;
				case "Gatt_Connect":
					// Both buffers must be reset before any Data_available arrives, because
					// appending to a null String yields text starting with "null".
					secretResponse = "";
					resetConfigResponse = "";
					caseGattConnect(intent);
					break;

				case "Display_services_completed":
					Log.d(LOG_TAG, "DISPLAY_SERVICES_COMPLETED");
					// A session is opened before the secret code packet is written, ahead of any
					// response this connection produces.
					myDB.beginSession();

					SharedPreferences preferences = getApplicationContext().getSharedPreferences("myPreferences",
						Context.MODE_PRIVATE);
					String stringHex = preferences.getString("secret_code", "");
					final byte[] packetSecretCode = initPacketSecretCode(stringHex);
					boolean fromConfigListActivity = preferences.getBoolean("fromConfigListActivity", false);

					myBle.writePacket(packetSecretCode);

					// With fromConfigListActivity the dialog stays up for the config step;
					// otherwise the user picks an action on the reset screen.
					if(fromConfigListActivity) {
						showProgressDialogOnUiThread(context.getString(R.string.connecting_server));
					} else {
						hideProgressDialog();
					}
					break;
				case "Data_available":
					caseDataAvailable(context, intent);
					break;
				case "Disconnect":
					devicesGrid.setAlpha(1.0f);
					break;

				case "disconnect_error":
					Log.d(LOG_TAG, "DISCONNECT_ERROR");
					hideProgressDialog();
					disconnectClicked();
					break;

				default:
					break;
			}
		}

		private void caseDataAvailable(Context context, Intent intent) {
			String step = intent.getStringExtra("step");
			String data = intent.getStringExtra("value");
			// A missing "step" extra makes the switch on a null String throw NullPointerException.
			switch(step) {
				case "secret":
					// Replies arrive in chunks; the step completes only when the buffer totals
					// exactly 68 characters.
					secretResponse += data;
					if(secretResponse.length() == 68) {
						SharedPreferences secretPreferences = getApplicationContext()
							.getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
						String resetPacket = secretPreferences.getString("hexString", "");
						myDB.insertOperation(secretResponse, 0L);
						// A stored "hexString" sends the config packet straight away; otherwise
						// the reset screen lets the user choose.
						if(!resetPacket.isEmpty()) {
							final byte[] packetResetCode = initPacketConfigCode(resetPacket);
							myBle.writeResetOrConfigPacket(packetResetCode);
						} else {
							showResetFragment();
						}
					}
					break;
				// "config" and "reset" share resetConfigResponse, so only one of them can be
				// collected per connection.
				case "config":
					showProgressDialogOnUiThread(context.getString(R.string.configuration));
					resetConfigResponse += data;
					if(resetConfigResponse.length() == 68) {
						SharedPreferences sharedPreferences = getApplicationContext()
							.getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
						// Only config replies are stored with the machine configuration id; secret
						// and reset replies use 0.
						machineConfigurationId = sharedPreferences.getLong("machineConfigurationId", 0L);
						myDB.insertOperation(resetConfigResponse, machineConfigurationId);
						hideProgressDialog();
						unregisterForNotify();
						myBle.initBoolean();
						sendPackets(true);
					}
					break;
				case "reset":
					showProgressDialogOnUiThread(context.getString(R.string.resetting));
					resetConfigResponse += data;
					if(resetConfigResponse.length() == 68) {
						myDB.insertOperation(resetConfigResponse, 0L);
						unregisterForNotify();
						myBle.initBoolean();
						sendPackets(true);
					}
					break;
				default:
					break;
			}
		}

		private void caseGattConnect(Intent intent) {
			Log.d(LOG_TAG, "GATT CONNECT");
			Bundle extras = intent.getExtras();
			if(extras != null) {
				locationCode = extras.getString("locationCode");
				serialNumber = extras.getString("serialNumber");
				machineId = extras.getString("machineId");
				merchantId = extras.getString("merchantId");
				friendlyName = extras.getString("friendlyName");
				cashless = extras.getString("cashlessAddress");

				String b = locationCode + "\n" + serialNumber + "\n" + machineId + "\n" +
					merchantId + "\n" + friendlyName + "\n" + cashless + "\n";
				Log.d(LOG_TAG, b);
			} else {
				Log.d(LOG_TAG, "caseGattConnect: null intent extras");
				finish();
				return;
			}

			// machineId must be hexadecimal, for example "1A" gives 26; a missing or non-hex value
			// throws NumberFormatException.
			long receivedMachineId = Long.parseLong(machineId, 16);

			SharedPreferences sharedPreferences = getApplicationContext()
				.getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
			boolean fromConfigListActivity = sharedPreferences.getBoolean("fromConfigListActivity", false);
			if(fromConfigListActivity) {
				machineConfigurationId = sharedPreferences.getLong("machineConfigurationId", 0L);
				// A received id of 0 skips the check; any other id must equal the stored
				// machineConfigurationId or the activity closes.
				if(receivedMachineId != 0 && receivedMachineId != machineConfigurationId) {
					unregisterForNotify();
					myBle.initBoolean();
					Toast.makeText(MainActivity.this, getResources().getString(R.string.impossible),
						Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}
	};

	@Override
	public void disconnectClicked() {
		unregisterForNotify();
		showDevicesFragment();
		setRefreshActionButtonState(true);
		startScanning();
	}

	@Override
	public void resetClicked() {
		Log.d(LOG_TAG, "resetClicked");
		showAlertDialogOnUiThread("", getString(R.string.reset_device_dialog), getString(android.R.string.ok),
			getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences preferences = getApplicationContext()
						.getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
					// The reset path reads "reset_packet", while the secret reply path reads
					// "hexString" for the config packet.
					String resetPacket = preferences.getString("reset_packet", "");
					final byte[] packetResetCode = initPacketResetCode(resetPacket);
					myBle.writeResetOrConfigPacket(packetResetCode);
				}
			}, null);
	}

	/**
	 * Method that generates reset code packet.
	 *
	 * @param configCode hex string of the reset code
	 * @return reset code packet
	 */
	private byte[] initPacketResetCode(String configCode) {
		// This 49-byte zero-filled array is returned only when decoding throws.
		byte[] packetSecretCode = new byte[49];
		try {
			packetSecretCode = Hex.decodeHex(configCode.toCharArray());
		} catch(DecoderException e) {
			e.printStackTrace();
		}

		return packetSecretCode;
	}

	/**
	 * Method that generates config code packet.
	 *
	 * @param configCode hex string of the config code
	 * @return config code packet
	 */
	private byte[] initPacketConfigCode(String configCode) {
		// This 49-byte zero-filled array is returned only when decoding throws.
		byte[] packetSecretCode = new byte[49];
		try {
			packetSecretCode = Hex.decodeHex(configCode.toCharArray());
		} catch(DecoderException e) {
			e.printStackTrace();
		}

		return packetSecretCode;
	}

	@Override
	public void manageOperationsTask(@NonNull ServerResponse serverResponse) {
		OperationsTaskUtil.manageOperationsTask(this, "MainActivity", serverResponse);
	}
}
