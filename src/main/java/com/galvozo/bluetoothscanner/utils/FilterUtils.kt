package com.galvozo.bluetoothscanner.utils

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult

/**
 * A null filter passes every device, but a set filter rejects devices without a name.
 */
@SuppressLint("MissingPermission")
fun BluetoothDevice.nameContains(partialName: String?, ignoreCase: Boolean) =
    partialName == null || (name != null && name.contains(partialName, ignoreCase))

fun ScanResult.nameContains(partialName: String?, ignoreCase: Boolean) =
    partialName == null || device.nameContains(partialName, ignoreCase)

@SuppressLint("MissingPermission")
fun BluetoothDevice.hasAName() = name != null

fun ScanResult.hasAName() = device.hasAName()

@SuppressLint("MissingPermission")
fun BluetoothDevice.addressContains(partialAddress: String?) =
    partialAddress == null || address.contains(partialAddress, true)

fun ScanResult.addressContains(partialAddress: String?) =
    device.addressContains(partialAddress)

fun ScanResult.matchData(data: ByteArray?): Boolean {
    if (data == null)
        return true
    // The bytes are searched at each start byte, so a match never straddles two record bytes,
    // e.g. 0x12,0x34 does not contain 0x23.
    val bytes = scanRecord?.bytes ?: return false
    return (0..bytes.size - data.size).any { start -> data.indices.all { bytes[start + it] == data[it] } }
}

/**
 * The RSSI a scan result carries when none was measured.
 */
private const val RSSI_UNAVAILABLE = 127

/**
 * The result is false when the device reported no RSSI, so an unknown strength never passes a set
 * threshold.
 */
fun ScanResult.matchRssi(rssi: Int?) = rssi == null || (this.rssi != RSSI_UNAVAILABLE && this.rssi >= rssi)
