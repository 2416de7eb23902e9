/*
 * Keeps scan results according to hasAName. When withName is true only named results are kept,
 * when it is false only unnamed ones, and when it is null all results pass.
 */
package com.galvozo.bluetoothscanner.filters

import android.bluetooth.le.ScanResult
import com.galvozo.bluetoothscanner.utils.hasAName

class ScanResultWithNameFilter(filterName: String, withName: Boolean?) : Filter<ScanResult>(filterName) {
    var withName: Boolean? = withName

    override fun match(element: ScanResult): Boolean {
        return if (withName == null) true else withName == element.hasAName()
    }
}
