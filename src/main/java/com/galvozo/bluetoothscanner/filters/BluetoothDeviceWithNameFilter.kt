/*
 * Keeps devices according to hasAName. When withName is true only named devices are kept, when it
 * is false only unnamed ones, and when it is null every device is kept.
 */
package com.galvozo.bluetoothscanner.filters

import android.bluetooth.BluetoothDevice
import com.galvozo.bluetoothscanner.utils.hasAName

class BluetoothDeviceWithNameFilter(filterName: String, withName: Boolean?) : Filter<BluetoothDevice>(filterName) {
    var withName: Boolean? = withName

    override fun match(element: BluetoothDevice): Boolean {
        return if (withName == null) true else withName == element.hasAName()
    }
}
