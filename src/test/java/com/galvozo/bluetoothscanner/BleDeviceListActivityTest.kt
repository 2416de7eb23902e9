/*
 * Drives the BLE scan screen under Robolectric. Each test starts from newProcessWithBluetoothOn,
 * feeds the screen scan results or failures through the callback it registers with the shadow LE
 * scanner, and reads back list rows, the menu title, toasts and the filter views. Rows print as
 * name|address|RSSI, so names keeps only the text before the first bar. A second start in the same
 * test finds the filters again because they are saved as they change.
 */
package com.galvozo.bluetoothscanner

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galvozo.bluetoothscanner.ScreenTestSupport.adapter
import com.galvozo.bluetoothscanner.ScreenTestSupport.app
import com.galvozo.bluetoothscanner.ScreenTestSupport.device
import com.galvozo.bluetoothscanner.ScreenTestSupport.newProcessWithBluetoothOn
import com.galvozo.bluetoothscanner.ScreenTestSupport.grantAndSwitch
import com.galvozo.bluetoothscanner.ScreenTestSupport.idle
import com.galvozo.bluetoothscanner.ScreenTestSupport.menuTitle
import com.galvozo.bluetoothscanner.ScreenTestSupport.returnedDevice
import com.galvozo.bluetoothscanner.ScreenTestSupport.row
import com.galvozo.bluetoothscanner.ScreenTestSupport.rows
import com.galvozo.bluetoothscanner.ScreenTestSupport.startScreen
import com.galvozo.bluetoothscanner.ScreenTestSupport.swipeToRefresh
import com.galvozo.bluetoothscanner.ScreenTestSupport.tap
import com.galvozo.bluetoothscanner.ScreenTestSupport.type
import com.galvozo.bluetoothscanner.ScreenTestSupport.view
import com.google.android.material.slider.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BleDeviceListActivityTest {
    private val thermo = "00:11:22:33:AA:01"
    private val scale = "00:11:22:33:AA:02"
    private val nameless = "00:11:22:33:AA:03"

    @Before
    fun bluetoothOn() = newProcessWithBluetoothOn()

    private fun start() = startScreen(BleDeviceListActivity::class.java)

    /**
     * This is read fresh on each use. It is empty while no scan runs and holds one callback while
     * scanning, and the tests use it as the scan state.
     */
    private val scanCallbacks: Set<ScanCallback> get() = shadowOf(adapter.bluetoothLeScanner).scanCallbacks

    /** An advert from the device at this address, with manufacturer data 0x1234 when asked. */
    private fun advertise(device: BluetoothDevice, rssi: Int, data: Boolean = false) {
        val record = ScanRecord.parseFromBytes(if (data) byteArrayOf(5, -1, 0x4C, 0, 0x12, 0x34) else byteArrayOf(2, 1, 6))
        // single() fails the test if no scan is running or if more than one callback is
        // registered, so each advert also checks that exactly one scan is active.
        scanCallbacks.single().onScanResult(ScanSettingsAll, ScanResult(device, record, rssi, 0L))
        idle()
    }

    private fun Activity.overview() = view<TextView>(R.id.le_filters_overview_text_view).text.toString()

    private fun names(activity: Activity) = rows(activity, R.id.le_recycler_view).map { it.substringBefore("|") }

    @Test
    fun whenOffAsksToEnableShowsRefusalAndScansOnOk() {
        // Bluetooth starts off, so opening the screen must ask the system to enable it instead of
        // scanning.
        grantAndSwitch(false)
        val activity = start().get()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.action)
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(app.getString(R.string.open_bluetooth_refused), ShadowToast.getTextOfLatestToast())

        // Tapping scan while Bluetooth is still off asks again rather than scanning.
        activity.tap(R.id.scan)
        val again = shadowOf(activity).nextStartedActivityForResult.intent
        // Bluetooth is switched on before the OK result arrives, as a real enable would leave it,
        // so the screen can start scanning when the result comes in.
        grantAndSwitch(true)
        shadowOf(activity).receiveResult(again, Activity.RESULT_OK, null)
        idle()
        assertEquals(1, scanCallbacks.size)
        assertEquals("Stop scan", menuTitle(activity))
    }

    @Test
    fun listsResultsAndUpdatesTheRowOfAKnownDevice() {
        val activity = start().get()
        advertise(device(thermo, "Thermo"), -50)
        // A device with no name shows the unknown_device text in light grey, through showName.
        advertise(device(nameless), -70)
        assertEquals(listOf("Thermo|$thermo|-50 dBm", "Unknown device|$nameless|-70 dBm"), rows(activity, R.id.le_recycler_view))
        assertEquals(Color.LTGRAY, row(activity, R.id.le_recycler_view, 1).findViewById<TextView>(R.id.device_name)!!.currentTextColor)

        // A second advert from the same address updates its row in place, from -50 to -42, instead
        // of adding a third row.
        advertise(device(thermo, "Thermo"), -42)
        assertEquals(listOf("Thermo|$thermo|-42 dBm", "Unknown device|$nameless|-70 dBm"), rows(activity, R.id.le_recycler_view))
    }

    @Test
    fun menuToggleSwipeRefreshPauseAndFailure() {
        val controller = start()
        val activity = controller.get()
        // Scanning starts on its own when the screen opens, and each tap toggles it.
        assertEquals("Stop scan", menuTitle(activity))
        activity.tap(R.id.scan)
        assertEquals("Start scan", menuTitle(activity))
        assertTrue(scanCallbacks.isEmpty())

        swipeToRefresh(activity, R.id.le_swipe_refresh_layout)
        assertEquals("Stop scan", menuTitle(activity))
        // A failure shows scan_failed with the error code and unregisters the callback.
        scanCallbacks.single().onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR)
        idle()
        assertEquals(app.getString(R.string.scan_failed, ScanCallback.SCAN_FAILED_INTERNAL_ERROR), ShadowToast.getTextOfLatestToast())
        assertTrue(scanCallbacks.isEmpty())

        swipeToRefresh(activity, R.id.le_swipe_refresh_layout)
        assertEquals(1, scanCallbacks.size)
        // Pausing the activity stops a running scan.
        controller.pause()
        assertTrue(scanCallbacks.isEmpty())
    }

    @Test
    fun stoppingWithARefreshQueuedShowsTheLastResults() {
        val activity = start().get()
        assertEquals(emptyList<String>(), names(activity))
        // Both results arrive with no idling between them, and the main looper runs once before
        // the stop. Stopping while a list refresh is still queued must still show both rows.
        scanCallbacks.single().onScanResult(ScanSettingsAll, ScanResult(device(thermo, "Thermo"), null, -50, 0L))
        scanCallbacks.single().onScanResult(ScanSettingsAll, ScanResult(device(scale, "Scale"), null, -60, 0L))
        shadowOf(Looper.getMainLooper()).idle()
        activity.tap(R.id.scan)
        assertEquals(listOf("Thermo", "Scale"), names(activity))
    }

    @Test
    fun aRestartedScanIsNotStoppedByTheEarlierTimer() {
        val activity = start().get()
        activity.tap(R.id.scan)
        Thread.sleep(5_000)
        activity.tap(R.id.scan)
        Thread.sleep(27_000)
        idle()
        assertEquals("Stop scan", menuTitle(activity))
        assertEquals(1, scanCallbacks.size)
    }

    @Test
    fun pausingAfterBluetoothWentOffWhileScanning() {
        val controller = start()
        // LE scanning is made unavailable and Bluetooth is turned off while the scan runs. The
        // pause and resume that follow must go through and leave the menu at Start scan.
        shadowOf(adapter).setBleScanAlwaysAvailable(false)
        grantAndSwitch(false)
        controller.pause().resume()
        idle()
        assertEquals("Start scan", menuTitle(controller.get()))
    }

    @Test
    fun filtersThroughTheirViewsAreSavedAndRestored() {
        val activity = start().get()
        // Three adverts: Thermo at -50 with data, Scale at -80 without, and a nameless device at
        // -35.
        advertise(device(thermo, "Thermo"), -50, data = true)
        advertise(device(scale, "Scale"), -80)
        advertise(device(nameless), -35)
        assertEquals("No filter", activity.overview())

        // Name matching ignores case: THERMO keeps Thermo, and the overview shows the text as
        // typed.
        activity.type(R.id.le_name_edit_text, "THERMO")
        assertEquals(listOf("Thermo"), names(activity))
        assertEquals("THERMO", activity.overview())
        activity.tap(R.id.le_clear_name)
        // The option_with_name entry of the name options popup hides the nameless device, which
        // leaves Thermo and Scale.
        activity.tap(R.id.le_name_filter_options)
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.option_with_name, 0)
        idle()
        assertEquals(listOf("Thermo", "Scale"), names(activity))

        // Address matching also ignores case and needs only part of the address.
        activity.type(R.id.le_address_edit_text, "aa:02")
        assertEquals(listOf("Scale"), names(activity))
        activity.tap(R.id.le_clear_address)
        // Hex 1234 keeps only Thermo, the one advert with that manufacturer data. The overview
        // prints it as 0x1234.
        activity.type(R.id.le_data_edit_text, "1234")
        assertEquals(listOf("Thermo"), names(activity))
        assertEquals("0x1234", activity.overview())
        activity.tap(R.id.le_clear_data)

        activity.tap(R.id.le_filters_control_layout)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.le_dim_layout).visibility)
        // Releasing the slider at its right end sets -40 dBm. Thermo at -50 and Scale at -80 fall
        // below it, and the nameless device at -35 is still hidden by the with-name option, so no
        // row is left.
        releaseSliderAtItsEnd(activity.view(R.id.le_rssi_filter_slider))
        assertEquals("-40 dBm", activity.overview())
        assertEquals(emptyList<String>(), names(activity))
        // Updated rows are filtered again: Thermo at -38 passes the -40 threshold, and its next
        // advert at -45 hides it.
        advertise(device(thermo, "Thermo"), -38, data = true)
        assertEquals(listOf("Thermo"), names(activity))
        advertise(device(thermo, "Thermo"), -45, data = true)
        assertEquals(emptyList<String>(), names(activity))
        activity.type(R.id.le_name_edit_text, "sca")
        // Tapping the dim layout closes the filter panel that the control layout opened.
        activity.tap(R.id.le_dim_layout)
        assertEquals(View.GONE, activity.view<View>(R.id.le_dim_layout).visibility)

        // A fresh screen reads the saved filters, the name sca and the -40 dBm threshold. The
        // overview lists the name first.
        val reopened = start().get()
        assertEquals("sca", reopened.view<EditText>(R.id.le_name_edit_text).text.toString())
        assertEquals("sca, -40 dBm", reopened.overview())
        assertEquals(-40f, reopened.view<Slider>(R.id.le_rssi_filter_slider).value)

        // Clear all empties the overview and returns the slider to -100.
        reopened.tap(R.id.le_clear_all)
        assertEquals("No filter", reopened.overview())
        assertEquals(-100f, reopened.view<Slider>(R.id.le_rssi_filter_slider).value)
    }

    @Test
    fun recreationAfterClearAllKeepsTheSliderOff() {
        // After Clear all, recreating the activity must keep the slider at -100.
        val controller = start()
        controller.get().tap(R.id.le_clear_all)
        val recreated = controller.recreate().get()
        idle()
        assertEquals(-100f, recreated.view<Slider>(R.id.le_rssi_filter_slider).value)
    }

    @Test
    fun tappedRowIsReturnedToTheCaller() {
        val activity = start().get()
        val picked = device(thermo, "Thermo")
        advertise(picked, -50)
        // A tap on the first row finishes the screen and hands the advertised device back as its
        // result.
        row(activity, R.id.le_recycler_view, 0).performClick()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(picked, returnedDevice(activity))
    }

    /**
     * Presses and releases at the slider's right edge, halfway down, so the slider takes the value
     * at that end.
     */
    private fun releaseSliderAtItsEnd(slider: Slider) {
        val x = slider.width.toFloat()
        val y = slider.height / 2f
        val time = SystemClock.uptimeMillis()
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    private companion object {
        const val ScanSettingsAll = android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES
    }
}
