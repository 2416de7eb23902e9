/*
 * Watches bond-state and adapter on/off broadcasts and reports changes to the set of paired
 * devices through a Callback. startObserve registers the receiver for both actions and stopObserve
 * unregisters it. For each bond change the callback first gets onStateChanged with both raw
 * states. Only a change to bonded or to none then adds an add or remove event, followed by a fresh
 * snapshot from bondedDevices. Turning the adapter on or off produces only the snapshot.
 */
package com.galvozo.bluetoothscanner.scan

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log

@SuppressLint("MissingPermission")
class BondedDeviceObserver(private val context: Context) {

    companion object {
        private const val TAG = "BondedDeviceObserver"
    }

    private val bluetoothAdapter =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    var callback: Callback? = null
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    // A missing extra counts as BOND_NONE. During pairing, 10→11 (none to bonding)
                    // gives only onStateChanged, while 11→12 (bonding to bonded) also gives
                    // onDeviceAdd and a snapshot.
                    val previousBondState =
                        intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE)
                    val bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                    val device = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getParcelableExtra(
                            BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java
                        )!!
                    } else {
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)!!
                    }
                    Log.v(
                        TAG,
                        "Device(${device.address}): Previous State = $previousBondState -> Current State = $bondState"
                    )

                    // The raw transition is reported for every state, including bonding, before
                    // the add or remove events.
                    callback?.onStateChanged(device, bondState, previousBondState)
                    when (bondState) {
                        BluetoothDevice.BOND_BONDED -> {
                            callback?.onDeviceAdd(device)
                            // The snapshot is read from the adapter at this moment, so it should
                            // already include the newly bonded device.
                            callback?.onDevicesChanged(bondedDevices)
                        }

                        BluetoothDevice.BOND_NONE -> {
                            callback?.onDeviceRemove(device)
                            callback?.onDevicesChanged(bondedDevices)
                        }
                    }

                }

                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // A missing state counts as off. The turning-on and turning-off states match
                    // no branch and are ignored.
                    val bluetoothState =
                        intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
                    when (bluetoothState) {
                        BluetoothAdapter.STATE_OFF -> {
                            callback?.onDevicesChanged(bondedDevices)
                        }

                        BluetoothAdapter.STATE_ON -> {
                            callback?.onDevicesChanged(bondedDevices)
                        }

                    }

                }
            }
        }

    }

    /**
     * Each read asks the adapter for its current paired set; nothing is cached between reads.
     */
    val bondedDevices: Set<BluetoothDevice>
        get() = bluetoothAdapter.bondedDevices

    fun startObserve() {
        val filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        // Both actions share one receiver, so a single unregister in stopObserve ends both kinds
        // of reports.
        context.registerReceiver(receiver, filter)
    }

    fun stopObserve() {
        context.unregisterReceiver(receiver)
    }

    interface Callback {
        fun onStateChanged(device: BluetoothDevice, currentState: Int, previousState: Int)
        fun onDeviceAdd(device: BluetoothDevice)
        fun onDeviceRemove(device: BluetoothDevice)
        fun onDevicesChanged(devices: Set<BluetoothDevice>)
    }
}
