package com.galvozo.bluetoothscanner.livedata

import android.bluetooth.BluetoothDevice

/**
 * Starts out holding the given bonded devices, so observers see them without a scan.
 */
class FilteredBondedObserverLiveData(devices: Collection<BluetoothDevice>? = null) : FilteredClassicScannerLiveData() {
    init {
        if (devices != null) {
            // Kept as the source of the filtered list too; posted, as the constructor may run off
            // the main thread.
            replaceAll(devices)
        }
    }

    override fun compare(e1: BluetoothDevice, e2: BluetoothDevice): Boolean {
        return e1 == e2
    }
}
