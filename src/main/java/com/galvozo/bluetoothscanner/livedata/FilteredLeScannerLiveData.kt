/*
 * Keeps a filtered list of BLE ScanResult entries using five filters, for name, named-only,
 * address, advertised data and RSSI. Each property setter passes its value to the matching filter
 * and then calls updateElements. That call rebuilds the visible list from every result kept so
 * far, so a change to a filter also brings back results it had hidden before. The filters are
 * added in init, after the property initializers create them.
 */
package com.galvozo.bluetoothscanner.livedata

import android.bluetooth.le.ScanResult
import com.galvozo.bluetoothscanner.filters.ScanResultAddressFilter
import com.galvozo.bluetoothscanner.filters.ScanResultDataFilter
import com.galvozo.bluetoothscanner.filters.ScanResultNameFilter
import com.galvozo.bluetoothscanner.filters.ScanResultRssiFilter
import com.galvozo.bluetoothscanner.filters.ScanResultWithNameFilter

class FilteredLeScannerLiveData : FilteredScannerLiveData<ScanResult>() {
    private val nameFilter = ScanResultNameFilter("NameFilter", null, true)
    private val optionWithNameFilter = ScanResultWithNameFilter("OptionWithName", null)
    private val addressFilter = ScanResultAddressFilter("AddressFilter", null)
    private val dataFilter = ScanResultDataFilter("DataFilter", null)
    private val rssiFilter = ScanResultRssiFilter("RssiFilter", null)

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
            // When the option is off, the filter gets null, which is its built-in value, rather
            // than false.
            optionWithNameFilter.withName = if (value) true else null
            updateElements()
        }

    var filteringAddress: String? = null
        set(value) {
            field = value
            addressFilter.filteringAddress = value
            updateElements()
        }

    var filteringData: ByteArray? = null
        set(value) {
            field = value
            dataFilter.filteringData = value
            updateElements()
        }

    var filteringRssi: Int? = null
        set(value) {
            field = value
            rssiFilter.filteringRssi = value
            updateElements()
        }

    /**
     * addFilter replaces a filter that has the same name and rebuilds the list after each add, so
     * each filter here needs its own name.
     */
    init {
        addFilter(nameFilter)
        addFilter(optionWithNameFilter)
        addFilter(addressFilter)
        addFilter(dataFilter)
        addFilter(rssiFilter)
    }

    /**
     * Results are matched by device, not by the whole ScanResult. A new advertisement from a known
     * device therefore replaces its row with the latest data and RSSI, and no second row appears.
     */
    override fun compare(e1: ScanResult, e2: ScanResult): Boolean {
        return e1.device == e2.device
    }
}
