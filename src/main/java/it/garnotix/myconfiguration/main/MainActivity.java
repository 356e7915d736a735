/*
 * Runs one BLE operation, chosen by the OperationType intent extra, on a device picked from a
 * scanned grid, then sends the controller's answers to the server. The device fragment reports its
 * grid and creation; the channel is then built and scanning begins. A tap either shows a details
 * fragment, fetches NFC credentials, or connects. After services are discovered the secret packet
 * is written; a master then gets the server time before its reset, configuration or price-list
 * packets. Each answer goes into DBManager and is sent by OperationsTask or MasterOperationsTask,
 * retried once. connectedDevice, operationCompleted, nextPriceList and lastOperationId carry state
 * between these asynchronous callbacks.
 */
package it.garnotix.myconfiguration.main;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.garnotix.ble.core.BLEChannel;
import it.garnotix.ble.core.BLEChannelListener;
import it.garnotix.ble.core.datamodel.Device;
import it.garnotix.ble.core.datamodel.Engine;
import it.garnotix.ble.core.datamodel.OperationType;
import it.garnotix.ble.core.util.ConstantsBLE;
import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.adapter.DeviceAdapter;
import it.garnotix.myconfiguration.fragment.DeviceListFragment;
import it.garnotix.myconfiguration.fragment.LocalizeDeviceFragment;
import it.garnotix.myconfiguration.fragment.NfcScanFragment;
import it.garnotix.myconfiguration.fragment.ResetDeviceFragment;
import it.garnotix.myconfiguration.localization.MapActivity;
import it.garnotix.myconfiguration.login.LoginActivity;
import it.garnotix.myconfiguration.network.BaseHttpAsyncTask;
import it.garnotix.myconfiguration.network.NetworkTaskResult;
import it.garnotix.myconfiguration.nfc.NfcUtils;
import it.garnotix.myconfiguration.operations.MasterOperationsTask;
import it.garnotix.myconfiguration.operations.MasterOperationsTaskListener;
import it.garnotix.myconfiguration.operations.MasterOperationsTaskParameters;
import it.garnotix.myconfiguration.operations.OperationResponseList;
import it.garnotix.myconfiguration.operations.OperationsTask;
import it.garnotix.myconfiguration.operations.OperationsTaskFluxType;
import it.garnotix.myconfiguration.operations.OperationsTaskListener;
import it.garnotix.myconfiguration.operations.OperationsTaskParameters;
import it.garnotix.myconfiguration.operations.OperationsUtil;
import it.garnotix.myconfiguration.util.ActivityWithDialogs;
import it.garnotix.myconfiguration.util.Constants;
import it.garnotix.self_db.DBManager;

import java.net.HttpURLConnection;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class MainActivity extends ActivityWithDialogs
	implements BLEChannelListener, DeviceListFragment.DeviceListFragmentListener,
		ResetDeviceFragment.ResetFragmentListener, LocalizeDeviceFragment.LocalizeFragmentListener,
		NfcScanFragment.NfcScanFragmentListener, NfcControllerListener, NfcCredentialsTaskListener,
		OperationsTaskListener, MasterOperationsTaskListener {

	private static final String LOG_TAG = "MainActivity";

	/**
	 * Price-list packets, in the order they are written to the master.
	 */
	private static final String[] PRICE_LIST_KEYS = {Constants.CASH_LIST_P1, Constants.CASH_LIST_P2,
		Constants.CASHLESS1_LIST_P1, Constants.CASHLESS1_LIST_P2, Constants.CASHLESS2_LIST_P1, Constants.CASHLESS2_LIST_P2};

	/**
	 * Delay between the time packet and the packet written after it, so the first write has ended.
	 */
	private static final int NEXT_WRITE_DELAY_MILLIS = 300;

	/**
	 * Holds the operations: each answer of a controller is inserted, then sent.
	 */
	private DBManager myDB;
	/**
	 * Null until the menu is created; setRefreshActionButtonState does nothing while it is null.
	 */
	private Menu optionsMenu;
	/**
	 * Null until onFragmentCreated builds the channel, which is why onDestroy checks it.
	 */
	private BLEChannel myBle;
	private GridView devicesGrid;
	private LinearLayout noDevicesFoundLayout;
	/**
	 * Fixed for the life of the screen; it picks the grid's adapter, the tap behaviour and the
	 * packet written.
	 */
	private OperationType operationType;
	private SharedPreferences preferences;
	/**
	 * Id of the stored answer whose outcome is shown after sending.
	 */
	private long lastOperationId = -1;
	/**
	 * False from connection until the final answer is in hand; a disconnect while it is false is
	 * reported as a lost connection.
	 */
	private boolean operationCompleted;
	/**
	 * Index in PRICE_LIST_KEYS of the next key to try; writeNextPriceList advances it past each
	 * key it reads.
	 */
	private int nextPriceList;
	/**
	 * Kept because the time-packet and NFC callbacks do not carry the device they belong to.
	 */
	private Device connectedDevice;
	private NfcController nfcController;
	/**
	 * Set before the tag scan starts and read on the tag's worker thread.
	 */
	private NfcCredentialsResponseDTO nfcCredentials;

	/**
	 * Inizialization code.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Initialize the indeterminate progress bar and its message
		setProgressBarViews(findViewById(R.id.activity_main_progress_bar),
			findViewById(R.id.activity_main_progress_message));

		// One shared store for the whole application.
		myDB = DBManager.getInstance(getApplicationContext());
		preferences = getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		operationType = (OperationType) getIntent().getSerializableExtra(Constants.OPERATION_TYPE);
		nfcController = new NfcController(this);

		// Set the toolbar
		initToolbar();
		showDevicesFragment();
	}

	/**
	 * Inflates the main menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Kept before inflating so the refresh item can later be found and swapped for a spinner.
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * Destroys the ble channel.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myBle != null) {
			myBle.destroyBLEChannel(this);
		}
	}

	/**
	 * Method that generates secret code packet.
	 *
	 * @param secretCode hex string of the secret code
	 * @return secret code packet
	 */
	private byte[] initPacketSecretCode(String secretCode) {
		// The preset 34-byte array is replaced by the decoded one, whose length follows the hex
		// string, two characters per byte: 68 characters give 34 bytes. If decoding throws (odd
		// length or a non-hex character), the preset array is returned.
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
		// Only the cells that the adapter enables start an operation.
		devicesGrid.setOnItemClickListener((parent, view, position, id) -> {
			if(devicesGrid.getAdapter().isEnabled(position)) {
				deviceSelected((Device) devicesGrid.getAdapter().getItem(position));
			}
		});
	}

	@Override
	public void onFragmentCreated() {
		Log.d(LOG_TAG, "onFragmentCreated");
		// The channel is built once for this screen; building it fills Engine's device list,
		// which the grid shows.
		try {
			myBle = BLEChannel.getSharedInstance(this, this, operationType);
		} catch(Exception e) {
			Log.e(LOG_TAG, "Errore in onFragmentCreated(): " + e.getMessage());
			// Without a channel nothing on this screen can work, so it closes, and return skips
			// the adapter and scan.
			finish();
			return;
		}
		// The adapter wraps Engine's shared device list, so notifyDataSetChanged shows devices as
		// the scan adds them.
		devicesGrid.setAdapter(new DeviceAdapter(Engine.getInstance().getDevices(), operationType));
		startScanning();
	}

	/**
	 * Method that creates toolbar.
	 */
	private void initToolbar() {
		Toolbar toolbar = findViewById(R.id.tool_bar);
		if(toolbar != null) {
			// The title is cleared before the toolbar becomes the action bar.
			toolbar.setTitle("");
		}
		setSupportActionBar(toolbar);
	}

	/**
	 * On back pressed method
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Listener for menu items (only refresh)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch(item.getItemId()) {
			case R.id.menu_refresh:
				// A new grid fragment is created, so the channel step and the scan run again.
				showDevicesFragment();
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the device grid; the scan starts again once the fragment is created.
	 */
	private void showDevicesFragment() {
		DeviceListFragment devicesFragment = new DeviceListFragment();
		Bundle fragmentArguments = new Bundle();
		fragmentArguments.putSerializable(Constants.OPERATION_TYPE, operationType);
		devicesFragment.setArguments(fragmentArguments);
		replaceFragment(devicesFragment);
	}

	/**
	 * Shows the fragment of one device, found by its address.
	 */
	private void showDeviceFragment(Fragment deviceFragment, Device device) {
		Bundle fragmentArguments = new Bundle();
		fragmentArguments.putString(Constants.DEVICE_ADDRESS, device.getAddress());
		deviceFragment.setArguments(fragmentArguments);
		replaceFragment(deviceFragment);
	}

	private void replaceFragment(Fragment fragment) {
		// BLE callbacks arrive on other threads: the transaction runs on the UI thread.
		runOnUiThread(() -> {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, fragment);
			// commitAllowingStateLoss lets the swap go ahead even after the activity state was
			// saved, e.g. a callback arriving in the background; the change may then not survive a
			// restore.
			fragmentTransaction.commitAllowingStateLoss();
		});
	}

	/**
	 * A tap on an eligible device: reset and localize show its details first, the tag
	 * configuration asks the server for the NFC credentials, the others connect at once.
	 */
	private void deviceSelected(Device device) {
		// Set on every path because the NFC write later reads this device's machine id and role.
		connectedDevice = device;
		switch(operationType) {
			case RESET_SLAVE:
			case RESET_MASTER:
				showDeviceFragment(new ResetDeviceFragment(), device);
				break;
			case LOCALIZE_SLAVE:
			case LOCALIZE_MASTER:
				showDeviceFragment(new LocalizeDeviceFragment(), device);
				break;
			case CONFIGURE_TAG:
				showProgressBar();
				// Null when no token is stored; the task's result arrives in nfcCredentialsSuccess
				// or one of the failure callbacks.
				String accessToken = preferences.getString(Constants.ACCESS_TOKEN, null);
				new NfcCredentialsTask(this).execute(new NfcCredentialsTaskParameters(accessToken));
				break;
			default:
				// Configuration and price-list operations, for example, need no details screen.
				connectDevice(device);
				break;
		}
	}

	private void connectDevice(Device device) {
		connectedDevice = device;
		// Cleared so that a disconnect before this connection's answer is treated as lost.
		operationCompleted = false;
		myBle.stopScanning();
		showProgressBar(getString(R.string.connecting_customized));
		// A false return means the connection could not start, so the progress is removed and an
		// alert with no action is shown.
		if(!myBle.connectDevice(device)) {
			hideAllProgressBars();
			showAlertDialog(getString(R.string.impossible), getString(android.R.string.ok), null);
		}
	}

	private void startScanning() {
		// With Bluetooth off the channel has asked to enable it; the scan starts once it is on.
		if(BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			setRefreshActionButtonState(true);
			// With no merchant id stored, 0 is passed.
			myBle.startScanning(preferences.getInt(ConstantsBLE.MERCHANT_ID, 0));
		}
	}

	public void setRefreshActionButtonState(final boolean refreshing) {
		if(optionsMenu != null) {
			final MenuItem refreshItem = optionsMenu.findItem(R.id.menu_refresh);
			if(refreshItem != null) {
				if(refreshing) {
					// The spinner layout replaces the refresh icon while scanning; null restores
					// the icon.
					refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
				} else {
					refreshItem.setActionView(null);
				}
			}
		}
	}

	/**
	 * Starts the dialog for enabling bt.
	 */
	@Override
	public void enableBluetooth() {
		// OK opens the Bluetooth settings for a result; Cancel closes the screen.
		showAlertDialog(getString(R.string.no_bluetooth_dialog_text), getString(android.R.string.ok),
			getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					final Intent enableBtIntent = new Intent();
					enableBtIntent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
					startActivityForResult(enableBtIntent, Constants.BLUETOOTH_SETTINGS_REQUEST_CODE);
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
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			// The request code used when opening Bluetooth settings; while Bluetooth stays off the
			// user is prompted again until they cancel.
			case Constants.BLUETOOTH_SETTINGS_REQUEST_CODE:
				final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if(bluetoothAdapter.isEnabled()) {
					// Once Bluetooth is on, the channel reconnects its service before the scan
					// restarts.
					myBle.connectService(this);
					startScanning();
				} else {
					enableBluetooth();
				}
				break;
			default:
				break;
		}
	}

	/* ********************************* BLEChannelListener ********************************* */

	@Override
	public void scanStopped() {
		// Posted to the UI thread because the channel calls this from its own callbacks.
		runOnUiThread(() -> {
			setRefreshActionButtonState(false);

			// An empty list swaps the grid for the "no devices" layout.
			if(devicesGrid.getAdapter().isEmpty()) {
				devicesGrid.setVisibility(View.GONE);
				noDevicesFoundLayout.setVisibility(View.VISIBLE);
			} else {
				devicesGrid.setVisibility(View.VISIBLE);
				noDevicesFoundLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void notifyDataSetChanged() {
		runOnUiThread(() -> {
			// Guards the case where a device is reported before the grid or its adapter exists.
			if(devicesGrid != null && devicesGrid.getAdapter() != null) {
				((BaseAdapter) devicesGrid.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	@Override
	public boolean gattConnected(Device device) {
		Log.d(LOG_TAG, "GATT CONNECT");
		return true;
	}

	@Override
	public void displayServicesCompleted() {
		Log.d(LOG_TAG, "DISPLAY_SERVICES_COMPLETED");
		// A session is begun before the secret is written; its answer is stored in
		// secretDataAvailable.
		myDB.beginSession();

		String stringHex = preferences.getString(Constants.SECRET, "");
		final byte[] packetSecretCode = initPacketSecretCode(stringHex);
		myBle.writeSecretPacket(packetSecretCode);
	}

	@Override
	public void secretDataAvailable(String secretResponse, Device device) {
		// The secret answer is stored with configuration id 0.
		myDB.insertOperation(secretResponse, 0L);
		// A master is first given the server's time.
		if(device.isMaster()) {
			// The task's result arrives in timePacketTaskCompleted, which writes the operation
			// packet after the time packet.
			runOnUiThread(() -> new TimePacketTask(this).execute(
				new TimePacketTaskParameters(preferences.getString(Constants.ACCESS_TOKEN, null))));
		} else {
			// A slave gets no time packet and moves straight to its operation packet.
			writeOperationPacket(device);
		}
	}

	/**
	 * Writes the packet of this screen's operation: reset, configuration or the first price list.
	 */
	private void writeOperationPacket(Device device) {
		switch(operationType) {
			case RESET_SLAVE:
			case RESET_MASTER:
				showProgressBar(getString(R.string.resetting));
				// A missing preference gives an empty hex string.
				myBle.writeResetOrConfigPacket(initPacketResetCode(preferences.getString(packetKey(device,
					Constants.RESET_PACKET_MASTER, Constants.RESET_PACKET_V1, Constants.RESET_PACKET_V2,
					Constants.RESET_PACKET_V3), "")));
				break;
			case CONFIGURE_SLAVE:
			case CONFIGURE_MASTER:
				showProgressBar(getString(R.string.configuration));
				myBle.writeResetOrConfigPacket(initPacketConfigCode(preferences.getString(packetKey(device,
					Constants.CONFIG_PACKET_MASTER, Constants.CONFIG_PACKET_V1, Constants.CONFIG_PACKET_V2,
					Constants.CONFIG_PACKET_V3), "")));
				break;
			case PRICE_LIST_MASTER:
				// Each price-list run starts again from the first key.
				nextPriceList = 0;
				writeNextPriceList();
				break;
			default:
				break;
		}
	}

	/**
	 * The preference key of the packet for this device: the master's, or the slave's one for its
	 * firmware, in the order ResponsePacketUtil checks the firmware.
	 */
	static String packetKey(Device device, String masterKey, String v1Key, String v2Key, String v3Key) {
		// Master is checked first, so any master returns masterKey; the 63-byte check comes before
		// the Tritech one, so a slave matching both gets v2Key.
		if(device.isMaster()) {
			return masterKey;
		} else if(device.hasFirmwareWith63bytesPacket()) {
			return v2Key;
		} else if(device.hasFirmwareForTritech()) {
			return v3Key;
		} else {
			return v1Key;
		}
	}

	/**
	 * Writes the next price list that is not empty; when none is left, the answers are sent.
	 */
	private void writeNextPriceList() {
		// Empty keys are skipped: if only CASHLESS1_LIST_P1 holds a list, indexes 0 to 2 are
		// passed, index 3 is written and nextPriceList becomes 4. The next call then resumes at 4.
		while(nextPriceList < PRICE_LIST_KEYS.length) {
			// The post-increment moves past this key before writing, so the answer's callback
			// continues with the following key.
			String priceList = preferences.getString(PRICE_LIST_KEYS[nextPriceList++], "");
			if(priceList != null && !priceList.isEmpty()) {
				showProgressBar(getString(R.string.configuration));
				myBle.writeResetOrConfigPacket(initPacketConfigCode(priceList));
				return;
			}
		}
		// Reached after the last list, or at once when every list is empty, in which case the
		// stored master operations are still sent.
		operationCompleted = true;
		sendOperations(true, OperationsTaskFluxType.SEND_OPERATION_FIRST_ATTEMPT);
	}

	@Override
	public void resetDataAvailable(String resetConfigResponse, Device device) {
		// Reset answers carry configuration id 0.
		storeAndSendAnswer(resetConfigResponse, device, 0L);
	}

	@Override
	public void configDataAvailable(String resetConfigResponse, Device device) {
		storeAndSendAnswer(resetConfigResponse, device, preferences.getLong(Constants.MACHINE_CONFIGURATION_ID, 0L));
	}

	private void storeAndSendAnswer(String answer, Device device, Long configurationId) {
		// Set before storing and sending so the disconnect that follows the answer is not reported
		// as lost.
		operationCompleted = true;
		if(device.isMaster()) {
			// The id lets the first send show the outcome of this very answer.
			lastOperationId = myDB.insertMasterOperation(answer, configurationId);
		} else {
			lastOperationId = myDB.insertOperation(answer, configurationId);
		}
		sendOperations(device.isMaster(), OperationsTaskFluxType.SEND_OPERATION_FIRST_ATTEMPT);
	}

	@Override
	public void priceListDataAvailable(int currentIndex, String priceList, Device device) {
		// Each price-list answer is stored as a master operation, so lastOperationId ends on the
		// last list's answer.
		lastOperationId = myDB.insertMasterOperation(priceList, preferences.getLong(Constants.MACHINE_CONFIGURATION_ID, 0L));
		hideProgressBar();
		// Shows the progress again if another list remains, otherwise starts the send.
		writeNextPriceList();
	}

	@Override
	public void onDeviceDisconnected() {
		Log.d(LOG_TAG, "onDeviceDisconnected");
		// A disconnect after the answer is expected and ignored.
		if(!operationCompleted) {
			connectionLost();
		}
	}

	@Override
	public void onDeviceDisconnectError(boolean resetOrConfigCompleted) {
		Log.d(LOG_TAG, "DISCONNECT_ERROR");
		if(!resetOrConfigCompleted) {
			connectionLost();
		}
	}

	/**
	 * The controller went away before its answer: the user is told and goes back to the list.
	 */
	private void connectionLost() {
		hideAllProgressBars();
		// OK returns to the device grid, which starts a new scan.
		showAlertDialog(getString(R.string.connection_lost), getString(android.R.string.ok),
			(dialog, which) -> showDevicesFragment());
	}

	/* ********************************* Sending the answers ********************************* */

	/**
	 * Sends the stored operations, or master operations, to the server.
	 */
	private void sendOperations(boolean master, OperationsTaskFluxType flux) {
		// The tasks are started on the UI thread because this is reached from BLE callbacks.
		showProgressBar(getString(R.string.connecting_server));
		String accessToken = preferences.getString(Constants.ACCESS_TOKEN, null);
		runOnUiThread(() -> {
			if(master) {
				// Every stored master operation is sent, not only the latest answer.
				new MasterOperationsTask(this, flux).execute(new MasterOperationsTaskParameters(accessToken, myDB.getAllMasterOperations()));
			} else {
				new OperationsTask(this, flux).execute(new OperationsTaskParameters(accessToken, myDB.getAllOperations()));
			}
		});
	}

	@Override
	public void manageOperationsTask(NetworkTaskResult<OperationResponseList> result, OperationsTaskFluxType flux) {
		// Local copies are deleted only when the server answered with results, so a failed send
		// keeps them for the retry.
		if(result.getResults() != null) {
			myDB.deleteAllOperations();
		}
		manageSendResult(result, flux, false);
	}

	@Override
	public void manageMasterOperationsTask(NetworkTaskResult<OperationResponseList> result, OperationsTaskFluxType flux) {
		if(result.getResults() != null) {
			myDB.deleteAllMasterOperations();
		}
		manageSendResult(result, flux, true);
	}

	/**
	 * The first attempt shows the outcome of the operation just done; a failed first attempt is
	 * sent once more, and a failed second attempt shows its error.
	 */
	private void manageSendResult(NetworkTaskResult<OperationResponseList> result, OperationsTaskFluxType flux, boolean master) {
		hideAllProgressBars();
		// First attempt succeeds: the outcome of lastOperationId is shown. First fails: a second
		// attempt is sent. Second fails: its status code or exception is shown. For example, two
		// failures with ConnectionFailedException end in the connection error dialog.
		if(result.getResults() != null) {
			if(flux == OperationsTaskFluxType.SEND_OPERATION_FIRST_ATTEMPT) {
				OperationsUtil.showOutcomeOnFirstAttempt(this, operationType, result.getResults(), lastOperationId);
			} else {
				OperationsUtil.showOutcomeOnSecondAttempt(this, result.getResults());
			}
		} else if(flux == OperationsTaskFluxType.SEND_OPERATION_FIRST_ATTEMPT) {
			sendOperations(master, OperationsTaskFluxType.SEND_OPERATION_SECOND_ATTEMPT);
		} else if(result.getHttpStatusCode() != null) {
			showHttpError(result.getHttpStatusCode());
		} else if(result.getException() != null) {
			showException(result.getException());
		}
	}

	/**
	 * 400 and 401 mean an invalid login and open the login screen; any other code closes this
	 * screen on OK.
	 */
	private void showHttpError(int statusCode) {
		Log.e(LOG_TAG, "Errore: status code " + statusCode);
		if(statusCode == HttpURLConnection.HTTP_BAD_REQUEST || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			showAlertDialog(getString(R.string.invalid_authentication_key), getString(android.R.string.ok),
				(dialog, which) -> accessTokenExpired());
		} else if(statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
			showAlertDialog(getString(R.string.internal_server_error), getString(android.R.string.ok),
				(dialog, which) -> finish());
		} else {
			showAlertDialog(getString(R.string.unexpected_error), getString(android.R.string.ok),
				(dialog, which) -> finish());
		}
	}

	private void showException(Exception exception) {
		Log.e(LOG_TAG, "Errore: " + exception.getMessage());
		// Only a failed connection gets the connection message; every other exception gets the
		// generic one.
		String message = exception instanceof BaseHttpAsyncTask.ConnectionFailedException ?
			getString(R.string.error_connection_server) : getString(R.string.unexpected_error);
		showAlertDialog(message, getString(android.R.string.ok), (dialog, which) -> finish());
	}

	/* ********************************* TimePacketTask ********************************* */

	void timePacketTaskCompleted(TimePacketResponseDTO response) {
		// The server time is hex-decoded and written like a configuration packet.
		myBle.writeResetOrConfigPacket(initPacketConfigCode(response.getTime()));
		// The main-looper handler runs the next write later on the UI thread, using the device
		// stored on connect.
		new Handler(Looper.getMainLooper()).postDelayed(() -> writeOperationPacket(connectedDevice), NEXT_WRITE_DELAY_MILLIS);
	}

	void timePacketTaskFailedWithHttpStatusCode(int statusCode) {
		hideAllProgressBars();
		showHttpError(statusCode);
	}

	void timePacketTaskFailedWithException(Exception exception) {
		hideAllProgressBars();
		showException(exception);
	}

	/* ********************************* Reset ********************************* */

	@Override
	public void resetClicked(Device selectedDevice) {
		Log.d(LOG_TAG, "resetClicked");
		// OK connects to the device; Cancel has no listener and only closes the dialog.
		showAlertDialog(getString(R.string.reset_device_dialog), getString(android.R.string.ok),
			getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					connectDevice(selectedDevice);
				}
			}, null);
	}

	@Override
	public void backToListClicked() {
		showDevicesFragment();
	}

	/**
	 * Method that generates reset code packet.
	 *
	 * @param configCode hex string of the reset code
	 * @return reset code packet
	 */
	private byte[] initPacketResetCode(String configCode) {
		// Decoded like the secret packet; on a decode error the preset 49-byte array is returned.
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
		byte[] packetSecretCode = new byte[49];
		try {
			// Same decoding as initPacketResetCode, also with a preset 49-byte array.
			packetSecretCode = Hex.decodeHex(configCode.toCharArray());
		} catch(DecoderException e) {
			e.printStackTrace();
		}

		return packetSecretCode;
	}

	/* ********************************* Localization ********************************* */

	@Override
	public void localizeMachineClicked(Device selectedDevice) {
		Intent intent = new Intent(this, MapActivity.class);
		intent.putExtra(ConstantsBLE.MACHINE_ID, selectedDevice.getMachineId());
		intent.putExtra(ConstantsBLE.MERCHANT_ID, selectedDevice.getMerchantId());
		// The operation type comes from the device's role, not from this screen's type.
		intent.putExtra(Constants.OPERATION_TYPE, selectedDevice.isMaster() ? OperationType.LOCALIZE_MASTER : OperationType.LOCALIZE_SLAVE);
		intent.putExtra(ConstantsBLE.FRIENDLY_NAME, selectedDevice.getFriendlyName());
		startActivity(intent);
	}

	@Override
	public void backFromLocalizeMachine() {
		showDevicesFragment();
	}

	@Override
	public void invalidAuthenticationFromLocalizeMachine() {
		showAlertDialog(getString(R.string.invalid_authentication_key), getString(android.R.string.ok),
			(dialog, which) -> accessTokenExpired());
	}

	@Override
	public void machineToLocalizeNotFound() {
		showAlertDialog(getString(R.string.machine_not_found), getString(android.R.string.ok), null);
	}

	/* ********************************* NFC tag ********************************* */

	@Override
	public void nfcCredentialsSuccess(NfcCredentialsResponseDTO dto) {
		hideAllProgressBars();
		nfcCredentials = dto;
		switch(NfcUtils.getNfcStatus(this)) {
			case NOT_PRESENT:
				// Each of the three NFC states is handed to the controller or starts the scan.
				nfcController.notifyNfcIsNotPresent();
				break;
			case DISABLED:
				nfcController.requestNfcEnabling();
				break;
			case ENABLED:
				startNfcScan();
				break;
		}
	}

	/**
	 * Shows the scan dialog and listens for an NFC-A tag; the tag is written off the main thread.
	 */
	private void startNfcScan() {
		runOnUiThread(() -> {
			new NfcScanFragment().show(getSupportFragmentManager(), "NfcScanFragment");
			// Reader mode delivers only NFC-A tags and skips the NDEF probe; tags are handed to
			// tagDiscovered.
			NfcAdapter.getDefaultAdapter(this).enableReaderMode(this, this::tagDiscovered,
				NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
		});
	}

	private void tagDiscovered(Tag tag) {
		NfcA nfcA = NfcA.get(tag);
		runOnUiThread(() -> {
			// The scan dialog is dismissed on the UI thread, since tagDiscovered is not called on
			// it.
			Fragment scanFragment = getSupportFragmentManager().findFragmentByTag("NfcScanFragment");
			if(scanFragment instanceof NfcScanFragment) {
				((NfcScanFragment) scanFragment).dismissAllowingStateLoss();
			}
		});
		// Tag I/O blocks, so it runs on a new thread.
		new Thread(() -> {
			try {
				nfcA.connect();
				nfcController.performNfcConfiguration(nfcA, nfcCredentials.getNfcKey(), nfcCredentials.getNfcAck(),
					preferences.getInt(ConstantsBLE.MERCHANT_ID, 0), connectedDevice.getMachineId(), connectedDevice.isMaster());
				nfcA.close();
			} catch(Exception e) {
				Log.e(LOG_TAG, "Errore nella comunicazione con il tag: " + e.getMessage());
				// Any failure is handed to the controller's tagPossiblyCompromised.
				nfcController.tagPossiblyCompromised();
			}
		}).start();
	}

	@Override
	public void onNfcFragmentDismiss() {
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if(nfcAdapter != null) {
			// The adapter is null on devices without NFC.
			nfcAdapter.disableReaderMode(this);
		}
	}

	@Override
	public void nfcCredentialsFailedWithHttpStatusCode(int httpStatusCode) {
		hideAllProgressBars();
		showHttpError(httpStatusCode);
	}

	@Override
	public void nfcCredentialsFailedWithException(Exception e) {
		hideAllProgressBars();
		showException(e);
	}

	@Override
	public void accessTokenExpired() {
		// The login screen is opened on top and this screen stays open.
		startActivity(new Intent(this, LoginActivity.class));
	}

	@Override
	public void tagBelongsToOtherMerchant() {
		finish();
	}

	/**
	 * The user asked to try the tag again.
	 */
	@Override
	public void tagPossiblyCompromised() {
		// The scan restarts with the credentials already fetched.
		startNfcScan();
	}
}
