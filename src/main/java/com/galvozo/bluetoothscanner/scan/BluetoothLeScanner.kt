/*
 * Runs a Bluetooth LE scan and forwards its start, stop, failure and result events to a Callback,
 * ending each scan with a coroutine timer. startScan replaces any pending timer, reports onStart
 * and starts an unfiltered, balanced-mode scan on the shared scanCallback. Either stopScan or the
 * timer's expiry stops that same scanCallback and reports onStop. Results pass through the
 * overridable onScanResult, so a subclass can handle or filter them before the callback sees them.
 */
package com.galvozo.bluetoothscanner.scan

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@SuppressLint("MissingPermission")
open class BluetoothLeScanner(context: Context) {

    companion object {
        /**
         * Thirty seconds, the longest a single startScan runs before the timer ends it.
         */
        private const val SCAN_TIME_MS = 1000 * 30
    }

    var bluetoothAdapter: BluetoothAdapter =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    @JvmField
    protected var callback: Callback? = null
    private var stopTimer: Job? = null
    /**
     * One instance serves every scan, because the platform identifies the scan to stop by the
     * callback object that started it.
     */
    private val scanCallback = object : ScanCallback() {

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            onScanResult(result)
        }

        override fun onScanFailed(errorCode: Int) {
            // The failed scan is stopped before the error code is reported. The timer is not
            // cancelled here, so it still reports onStop later.
            bluetoothAdapter.bluetoothLeScanner.stopScan(this)
            callback?.onFailed(errorCode)
        }
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun startScan() {
        // Each call launches a timer that stops the scan and reports onStop after SCAN_TIME_MS
        // (30 000 ms), in place of any earlier one. The timer runs on a background thread.
        stopTimer?.cancel()
        stopTimer = CoroutineScope(Dispatchers.Default).launch {
            delay(SCAN_TIME_MS.toLong())
            callback?.onStop()
            // The LE scanner is null while Bluetooth is off, and then there is no scan to stop.
            bluetoothAdapter.bluetoothLeScanner?.stopScan(scanCallback)
        }
        val settings: ScanSettings =
            ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build()
        callback?.onStart()
        // A null filter list reports every advertiser in range. onStart has already been sent
        // before this call.
        bluetoothAdapter.bluetoothLeScanner.startScan(null, settings, scanCallback)
    }

    fun stopScan() {
        // Cancelling the timer first keeps it from sending a second onStop after this one.
        stopTimer?.cancel()
        bluetoothAdapter.bluetoothLeScanner?.stopScan(scanCallback)
        callback?.onStop()
    }

    /**
     * Hook for subclasses; the default just passes the result on to the callback.
     */
    protected open fun onScanResult(result: ScanResult) {
        callback?.onScanResult(result)
    }

    interface Callback {
        fun onStart()
        fun onStop()
        fun onFailed(errorCode: Int)
        fun onScanResult(result: ScanResult)
    }
}
