/*
 * Reads a BluetoothDevice back out of an activity result or a Bundle, where it is stored as a
 * Parcelable under EXTRA_DEVICE. On API 33 (Tiramisu) and later it uses the typed lookup; on older
 * releases it uses the deprecated untyped one.
 */
package com.galvozo.bluetoothscanner.helper

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResult

class ScannerHelper {
    companion object {
        const val EXTRA_DEVICE = "EXTRA_DEVICE"

        @JvmStatic
        fun getDeviceFromResult(result: ActivityResult): BluetoothDevice? {
            val data = result.data
            // A result other than RESULT_OK, such as a cancelled picker, or one with no intent
            // gives null even if a device was attached.
            return if (result.resultCode == Activity.RESULT_OK && data != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    data.getParcelableExtra(EXTRA_DEVICE, BluetoothDevice::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    data.getParcelableExtra(EXTRA_DEVICE)
                }
            } else {
                null
            }
        }

        @JvmStatic
        fun getDeviceFromBundle(bundle: Bundle): BluetoothDevice? {
            // A bundle without the key gives null.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(EXTRA_DEVICE, BluetoothDevice::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable(EXTRA_DEVICE)
            }
        }
    }
}
