/*
 * Keeps BluetoothDevice elements that addressContains accepts for filteringAddress. The field is
 * mutable and is read on every match call, so a change applies to the next doFilter.
 */
package com.galvozo.bluetoothscanner.filters

import android.bluetooth.BluetoothDevice
import com.galvozo.bluetoothscanner.utils.addressContains

class BluetoothDeviceAddressFilter(filterName: String, filteringAddress: String?) : Filter<BluetoothDevice>(filterName) {
    var filteringAddress: String? = filteringAddress

    override fun match(element: BluetoothDevice): Boolean {
        return element.addressContains(filteringAddress)
    }
}
