/*
 * Keeps BluetoothDevice elements that nameContains accepts for filteringName and ignoreCase. Both
 * are mutable vars read on every match call, so edits apply to the next doFilter.
 */
package com.galvozo.bluetoothscanner.filters

import android.bluetooth.BluetoothDevice
import com.galvozo.bluetoothscanner.utils.nameContains

class BluetoothDeviceNameFilter(filterName: String, filteringName: String?, ignoreCase: Boolean) : Filter<BluetoothDevice>(filterName) {
    var filteringName: String? = filteringName
    var ignoreCase: Boolean = ignoreCase

    override fun match(element: BluetoothDevice): Boolean {
        return element.nameContains(filteringName, ignoreCase)
    }
}
