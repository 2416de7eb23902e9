/*
 * Keeps a filtered list of classic BluetoothDevice entries using three filters, for name,
 * named-only and address. Each public property's setter copies its value into its filter and then
 * calls updateElements, so the visible list is rebuilt from every device seen so far. This happens
 * on every assignment, even if the value has not changed.
 */
package com.galvozo.bluetoothscanner.livedata

import android.bluetooth.BluetoothDevice
import com.galvozo.bluetoothscanner.filters.BluetoothDeviceAddressFilter
import com.galvozo.bluetoothscanner.filters.BluetoothDeviceNameFilter
import com.galvozo.bluetoothscanner.filters.BluetoothDeviceWithNameFilter

open class FilteredClassicScannerLiveData : FilteredScannerLiveData<BluetoothDevice>() {
    private val nameFilter = BluetoothDeviceNameFilter("NameFilter", null, true)
    private val optionWithNameFilter = BluetoothDeviceWithNameFilter("OptionWithName", null)
    private val addressFilter = BluetoothDeviceAddressFilter("AddressFilter", null)

    var filteringName: String? = null
        set(value) {
            field = value
            nameFilter.filteringName = value
            updateElements()
        }

    var nameIgnoreCase: Boolean = true
        set(value) {
            field = value
            nameFilter.ignoreCase = value
            updateElements()
        }

    var optionWithName: Boolean = false
        set(value) {
            field = value
            // When the option is off, the filter gets null rather than false, which is the same
            // value it is built with.
            optionWithNameFilter.withName = if (value) true else null
            updateElements()
        }

    var filteringAddress: String? = null
        set(value) {
            field = value
            addressFilter.filteringAddress = value
            updateElements()
        }

    /**
     * The property initializers above have already built the filters. addFilter drops any filter
     * with the same name and rebuilds the list, so the three names must differ.
     */
    init {
        addFilter(nameFilter)
        addFilter(optionWithNameFilter)
        addFilter(addressFilter)
    }

    /**
     * Matching on equality lets a device that is found again replace its entry instead of adding a
     * duplicate.
     */
    override fun compare(e1: BluetoothDevice, e2: BluetoothDevice): Boolean {
        return e1 == e2
    }
}
