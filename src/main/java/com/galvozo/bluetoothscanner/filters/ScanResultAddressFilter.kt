/*
 * Keeps ScanResult elements that addressContains accepts for filteringAddress. The value is
 * mutable and is read again on each match, so changes apply to later filtering.
 */
package com.galvozo.bluetoothscanner.filters

import android.bluetooth.le.ScanResult
import com.galvozo.bluetoothscanner.utils.addressContains

class ScanResultAddressFilter(filterName: String, filteringAddress: String?) : Filter<ScanResult>(filterName) {
    var filteringAddress: String? = filteringAddress

    override fun match(element: ScanResult): Boolean {
        return element.addressContains(filteringAddress)
    }
}
