/*
 * Keeps ScanResult elements that nameContains accepts for filteringName and ignoreCase. Both are
 * mutable vars read on each match, so a change takes effect at the next doFilter.
 */
package com.galvozo.bluetoothscanner.filters

import android.bluetooth.le.ScanResult
import com.galvozo.bluetoothscanner.utils.nameContains

class ScanResultNameFilter(filterName: String, filteringName: String?, ignoreCase: Boolean) : Filter<ScanResult>(filterName) {
    var filteringName: String? = filteringName
    var ignoreCase: Boolean = ignoreCase

    override fun match(element: ScanResult): Boolean {
        return element.nameContains(filteringName, ignoreCase)
    }
}
