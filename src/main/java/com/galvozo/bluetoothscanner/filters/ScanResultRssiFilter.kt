/*
 * Keeps scan results that matchRssi accepts for the current filteringRssi. That value is a
 * mutable, nullable Int read on every match call.
 */
package com.galvozo.bluetoothscanner.filters

import android.bluetooth.le.ScanResult
import com.galvozo.bluetoothscanner.utils.matchRssi

class ScanResultRssiFilter(filterName: String, filteringRssi: Int?) : Filter<ScanResult>(filterName) {
    var filteringRssi: Int? = filteringRssi

    override fun match(element: ScanResult): Boolean {
        return element.matchRssi(filteringRssi)
    }
}
