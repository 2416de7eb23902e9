package com.galvozo.bluetoothscanner.livedata

import android.bluetooth.BluetoothDevice

/**
 * Starts out holding the given bonded devices, so observers see them without a scan.
 */
class FilteredBondedObserverLiveData(devices: Collection<BluetoothDevice>? = null) : FilteredClassicScannerLiveData() {
    init {
        if (devices != null) {
            mElements.addAll(devices)
            // postValue, because the constructor may run off the main thread.
            postValue(this)
        }
    }

    override fun compare(e1: BluetoothDevice, e2: BluetoothDevice): Boolean {
        return e1 == e2
    }
}
