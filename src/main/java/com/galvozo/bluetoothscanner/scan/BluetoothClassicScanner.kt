/*
 * Turns the system's classic Bluetooth discovery broadcasts into calls on one Callback, while the
 * adapter itself starts and cancels discovery. startListening registers a receiver for discovery
 * started, discovery finished and device found, and stopListening removes it. Broadcasts sent
 * while the receiver is not registered are lost, so listening should begin before startDiscovery
 * for onStart to arrive. Found devices reach the callback only through this receiver, never
 * straight from the discovery calls.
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

@SuppressLint("MissingPermission")
class BluetoothClassicScanner(private val context: Context) {

    private val bluetoothAdapter: BluetoothAdapter =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    /**
     * Read on every broadcast. While it is null, events are dropped rather than queued.
     */
    var callback: Callback? = null
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                    callback?.onStart()
                }

                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    callback?.onStop()
                }

                BluetoothDevice.ACTION_FOUND -> {
                    // API 33+ offers a type-safe getParcelableExtra overload
                    val device = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getParcelableExtra(
                            BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java
                        )
                    } else {
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                    }
                    device?.let {
                        // Keeps devices whose type has the classic bit set. Dual-mode devices (3
                        // and 1 = 1) are reported, while LE-only (2 and 1 = 0) and unknown (0)
                        // devices are skipped.
                        if (it.type and BluetoothDevice.DEVICE_TYPE_CLASSIC != 0) {
                            callback?.onFound(it)
                        }
                    }

                }
            }
        }

    }

    /**
     * Queries the adapter on each read rather than tracking the started and finished broadcasts.
     */
    val isDiscovering: Boolean
        get() = bluetoothAdapter.isDiscovering

    fun startListening() {
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        context.registerReceiver(receiver, filter)
    }

    fun stopListening() {
        context.unregisterReceiver(receiver)
    }

    fun startDiscovery() {
        // Any running inquiry is cancelled first, so every call begins a fresh discovery rather
        // than leaving the current one running.
        cancelDiscovery()
        bluetoothAdapter.startDiscovery()
    }

    fun cancelDiscovery() {
        if (bluetoothAdapter.isDiscovering)
            bluetoothAdapter.cancelDiscovery()
    }

    interface Callback {
        fun onStart()
        fun onStop()
        fun onFound(device: BluetoothDevice)
    }
}
