/*
 * Shared constants: the filters layout animation duration and the RSSI filter range from -100 to
 * -40.
 */
package com.galvozo.bluetoothscanner.config

object Config {
    const val FILTERS_LAYOUT_ANIMATION_DURATION: Long = 200

    const val FILTER_RSSI_MIN: Int = -100

    const val FILTER_RSSI_MAX: Int = -40
}
