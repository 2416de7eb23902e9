/*
 * Tests the filter classes, the filtered live data, the hex and preference helpers and
 * ScannerHelper directly, without starting a screen. Each filter is built from a name followed by
 * its value, and match or doFilter is checked against a named and an unnamed device or their scan
 * results. The live data tests check that filters hide elements without dropping them.
 */
package com.galvozo.bluetoothscanner

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.core.os.bundleOf
import com.galvozo.bluetoothscanner.ScreenTestSupport.app
import com.galvozo.bluetoothscanner.ScreenTestSupport.device
import com.galvozo.bluetoothscanner.ScreenTestSupport.grantAndSwitch
import com.galvozo.bluetoothscanner.filters.BluetoothDeviceAddressFilter
import com.galvozo.bluetoothscanner.filters.BluetoothDeviceNameFilter
import com.galvozo.bluetoothscanner.filters.BluetoothDeviceWithNameFilter
import com.galvozo.bluetoothscanner.filters.ScanResultAddressFilter
import com.galvozo.bluetoothscanner.filters.ScanResultDataFilter
import com.galvozo.bluetoothscanner.filters.ScanResultNameFilter
import com.galvozo.bluetoothscanner.filters.ScanResultRssiFilter
import com.galvozo.bluetoothscanner.filters.ScanResultWithNameFilter
import com.galvozo.bluetoothscanner.helper.ScannerHelper
import com.galvozo.bluetoothscanner.livedata.FilteredBondedObserverLiveData
import com.galvozo.bluetoothscanner.livedata.FilteredClassicScannerLiveData
import com.galvozo.bluetoothscanner.livedata.FilteredLeScannerLiveData
import com.galvozo.bluetoothscanner.utils.PrefUtils
import com.galvozo.bluetoothscanner.utils.canDecodeToHex
import com.galvozo.bluetoothscanner.utils.decodeHex
import com.galvozo.bluetoothscanner.utils.toHex
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryCallsTest {
    private lateinit var named: BluetoothDevice
    private lateinit var unnamed: BluetoothDevice

    @Before
    fun devices() {
        grantAndSwitch(true)
        named = device("00:11:22:33:AA:01", "Thermo Sensor")
        unnamed = device("00:11:22:33:AA:02")
    }

    /** A result whose advert carries manufacturer data 0x1234. */
    private fun result(device: BluetoothDevice, rssi: Int = -50) =
        ScanResult(device, ScanRecord.parseFromBytes(byteArrayOf(5, -1, 0x4C, 0, 0x12, 0x34)), rssi, 0L)

    @Test
    fun nullFiltersPassEverything() {
        // A null value turns each filter off, so an unnamed device, a missing scan record and an
        // RSSI of 127 all pass.
        assertTrue(BluetoothDeviceNameFilter("n", null, false).match(unnamed))
        assertTrue(BluetoothDeviceWithNameFilter("w", null).match(unnamed))
        assertTrue(BluetoothDeviceAddressFilter("a", null).match(unnamed))
        assertTrue(ScanResultDataFilter("d", null).match(ScanResult(unnamed, null, -50, 0L)))
        assertTrue(ScanResultRssiFilter("r", null).match(result(unnamed, 127)))
    }

    @Test
    fun nameAndWithNameFilters() {
        // The flag decides case. With true, thermo matches Thermo Sensor; with false it does not,
        // while Sensor still matches because the name need only contain the text.
        assertTrue(BluetoothDeviceNameFilter("n", "thermo", true).match(named))
        assertFalse(BluetoothDeviceNameFilter("n", "thermo", false).match(named))
        assertTrue(ScanResultNameFilter("n", "Sensor", false).match(result(named)))
        assertFalse(ScanResultNameFilter("n", "", true).match(result(unnamed)))
        // doFilter with true keeps named devices, and with false it keeps only the unnamed one.
        assertEquals(listOf(named), BluetoothDeviceWithNameFilter("w", true).doFilter(listOf(named, unnamed)))
        assertEquals(listOf(unnamed), BluetoothDeviceWithNameFilter("w", false).doFilter(listOf(named, unnamed)))
        assertFalse(ScanResultWithNameFilter("w", true).match(result(unnamed)))
    }

    @Test
    fun addressDataAndRssiFilters() {
        // Address filters ignore case and accept part of the address.
        assertTrue(ScanResultAddressFilter("a", "aa:01").match(result(named)))
        assertFalse(BluetoothDeviceAddressFilter("a", "AA:02").match(named))
        // The data filter matches the advert's manufacturer data 0x1234, and 0x56 does not match
        // it.
        assertTrue(ScanResultDataFilter("d", byteArrayOf(0x12, 0x34)).match(result(named)))
        assertFalse(ScanResultDataFilter("d", byteArrayOf(0x56)).match(result(named)))
        // The RSSI threshold is inclusive: at -60 a -60 result passes and a -61 result fails. 127
        // fails even a -100 threshold, so it is not compared as a plain number.
        assertTrue(ScanResultRssiFilter("r", -60).match(result(named, -60)))
        assertFalse(ScanResultRssiFilter("r", -60).match(result(named, -61)))
        assertFalse(ScanResultRssiFilter("r", -100).match(result(named, 127)))
    }

    @Test
    fun filteredLiveDataHidesAndBringsBackElements() {
        val live = FilteredClassicScannerLiveData()
        // The name filter is set before any element is added. The unmatched device is kept though
        // hidden, so clearing the filter brings it back in insert order.
        live.filteringName = "thermo"
        live.addElement(named)
        live.addElement(unnamed)
        assertEquals(listOf(named), live.elements)
        live.filteringName = null
        assertEquals(listOf(named, unnamed), live.elements)
        live.clear()
        live.filteringAddress = "AA"
        assertTrue(live.isEmpty)
        // The bonded live data starts from the list it is given and filters it the same way.
        val bonded = FilteredBondedObserverLiveData(listOf(named, unnamed))
        bonded.filteringName = "thermo"
        assertEquals(listOf(named), bonded.elements)
    }

    @Test
    fun anUpdateReplacesTheRowFoundByCompare() {
        val live = FilteredLeScannerLiveData()
        live.addElement(result(named, -50))
        live.addElement(result(unnamed, -60))
        // A second result for the named device replaces its row at index 0 instead of appending,
        // so the RSSIs read -40 then -60.
        live.addElement(result(named, -40))
        assertEquals(listOf(-40, -60), live.elements.map { it.rssi })
        // updateElementIndex gives the replaced index once. Read again it is null, so each read
        // clears it.
        assertEquals(0, live.updateElementIndex)
        assertNull(live.updateElementIndex)
    }

    @Test
    fun addFilterReplacesOneOfTheSameNameAndRemoveFilterLiftsIt() {
        val live = FilteredClassicScannerLiveData()
        live.addElement(named)
        live.addElement(unnamed)
        val withName = BluetoothDeviceWithNameFilter("OptionWithName", true)
        live.addFilter(withName)
        // addFilterIfNotExist adds nothing for a filter already present. The count of three also
        // includes filters the live data holds on its own.
        live.addFilterIfNotExist(withName)
        assertEquals(3, live.filters.size)
        assertEquals(listOf(named), live.elements)
        // Removing the filter shows the unnamed device again, and removeAllFilters lifts the
        // address filter too.
        live.removeFilter(withName)
        assertEquals(listOf(named, unnamed), live.elements)
        live.addFilter(BluetoothDeviceAddressFilter("AddressFilter", "AA:02"))
        assertEquals(listOf(unnamed), live.elements)
        live.removeAllFilters()
        assertEquals(listOf(named, unnamed), live.elements)
    }

    @Test
    fun hexHelpers() {
        // decodeHex returns null wherever canDecodeToHex fails, here for an odd length and for a
        // non-hex digit. toHex writes upper case, and decodeHex accepts lower case.
        assertFalse("123".canDecodeToHex())
        assertNull("123".decodeHex())
        assertFalse("0G".canDecodeToHex())
        assertNull("0G".decodeHex())
        assertNull("".decodeHex())
        assertEquals("01AB", byteArrayOf(1, 0xAB.toByte()).toHex())
        assertArrayEquals(byteArrayOf(1, 0xAB.toByte()), "01ab".decodeHex())
    }

    @Test
    fun prefsRemoveOnNullAndFallBackToDefaults() {
        // The RSSI setting falls back to -100 when unset, and storing null removes a value. An
        // empty byte array for the data filter reads back as null.
        assertEquals(-100, PrefUtils.getLeFilterRssi(app))
        PrefUtils.setLeFilterRssi(app, -60)
        assertEquals(-60, PrefUtils.getLeFilterRssi(app))
        PrefUtils.setLeFilterRssi(app, null)
        assertEquals(-100, PrefUtils.getLeFilterRssi(app))
        PrefUtils.setClassicFilterAddress(app, "AA")
        PrefUtils.setClassicFilterAddress(app, null)
        assertNull(PrefUtils.getClassicFilterAddress(app))
        PrefUtils.setLeFilterData(app, byteArrayOf(0x12, 0x34))
        assertArrayEquals(byteArrayOf(0x12, 0x34), PrefUtils.getLeFilterData(app))
        PrefUtils.setLeFilterData(app, byteArrayOf())
        assertNull(PrefUtils.getLeFilterData(app))
    }

    @Test
    fun scannerHelperReadsTheReturnedDevice() {
        val data = Intent().putExtra(ScannerHelper.EXTRA_DEVICE, named)
        // Only RESULT_OK with data gives a device. A cancelled result or missing data gives null,
        // as does a bundle without the key.
        assertEquals(named, ScannerHelper.getDeviceFromResult(ActivityResult(Activity.RESULT_OK, data)))
        assertNull(ScannerHelper.getDeviceFromResult(ActivityResult(Activity.RESULT_CANCELED, data)))
        assertNull(ScannerHelper.getDeviceFromResult(ActivityResult(Activity.RESULT_OK, null)))
        assertEquals(named, ScannerHelper.getDeviceFromBundle(bundleOf(ScannerHelper.EXTRA_DEVICE to named)))
        assertNull(ScannerHelper.getDeviceFromBundle(bundleOf()))
    }
}
