/*
 * Keeps scan results that matchData accepts for the current filteringData array. The reference is
 * mutable and is read on every match call.
 */
package com.galvozo.bluetoothscanner.filters

import android.bluetooth.le.ScanResult
import com.galvozo.bluetoothscanner.utils.matchData

class ScanResultDataFilter(filterName: String, filteringData: ByteArray?) : Filter<ScanResult>(filterName) {
    var filteringData: ByteArray? = filteringData

    override fun match(element: ScanResult): Boolean {
        return element.matchData(filteringData)
    }
}
