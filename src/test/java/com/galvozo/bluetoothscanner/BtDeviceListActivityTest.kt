/*
 * Drives the classic discovery and pairing screen under Robolectric by sending the broadcasts a
 * real adapter would send: device found, discovery started and finished, and changes of bond state
 * and adapter state. Each test then reads the found and bonded lists, the menu title, the progress
 * bar, the filter views and the returned result. Found rows print as name|address.
 * foundUnbondedAndBonded puts the device to pair at row 0 and an already bonded one at row 1, and
 * the pairing tests tap them by position.
 */
package com.galvozo.bluetoothscanner

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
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
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BtDeviceListActivityTest {
    private val headset = "00:11:22:33:BB:01"
    private val speaker = "00:11:22:33:BB:02"
    private val tag = "00:11:22:33:BB:03"
    private val nameless = "00:11:22:33:BB:04"

    @Before
    fun bluetoothOn() = newProcessWithBluetoothOn()

    private fun start() = startScreen(BtDeviceListActivity::class.java)

    private fun send(action: String, device: BluetoothDevice? = null, vararg extras: Pair<String, Int>) {
        // The device extra is always put, even when null, so state broadcasts share this path. The
        // helper then idles so the caller can assert at once.
        val intent = Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
        extras.forEach { intent.putExtra(it.first, it.second) }
        app.sendBroadcast(intent)
        idle()
    }

    private fun found(device: BluetoothDevice) = send(BluetoothDevice.ACTION_FOUND, device)

    /**
     * Carries both the new and the previous bond state, as the system broadcast does.
     */
    private fun bond(device: BluetoothDevice, state: Int, previous: Int) = send(
        BluetoothDevice.ACTION_BOND_STATE_CHANGED, device,
        BluetoothDevice.EXTRA_BOND_STATE to state, BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE to previous
    )

    /** A found device to pair, then a found device already bonded. */
    private fun foundUnbondedAndBonded(): Pair<BluetoothDevice, BluetoothDevice> {
        val toPair = device(speaker, "Speaker")
        val paired = device(headset, "Headset")
        // Only the shadow device's bond state is set. The adapter's bonded set is left unchanged
        // by this.
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED)
        found(toPair)
        found(paired)
        return toPair to paired
    }

    private fun Activity.foundNames() = rows(this, R.id.found_device_recycler_view).map { it.substringBefore("|") }

    private fun Activity.bondedRows() = rows(this, R.id.bonded_device_recycler_view)

    private fun Activity.tapFound(position: Int) {
        row(this, R.id.found_device_recycler_view, position).performClick()
        idle()
    }

    private fun Activity.overview() = view<TextView>(R.id.classic_filters_overview_text_view).text.toString()

    @Test
    fun opensWithBondedDevicesAndAsksToEnableWhenOff() {
        // With Bluetooth off, the bonded list is still filled from the adapter, the screen asks to
        // enable Bluetooth, and after a refusal no discovery starts.
        grantAndSwitch(false)
        shadowOf(adapter).setBondedDevices(setOf(device(headset, "Headset")))
        val activity = start().get()
        assertEquals(listOf("Headset|$headset"), activity.bondedRows())
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.action)
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(app.getString(R.string.open_bluetooth_refused), ShadowToast.getTextOfLatestToast())
        assertFalse(adapter.isDiscovering)
    }

    @Test
    fun discoveryListsClassicDevicesAndFollowsBroadcasts() {
        val controller = start()
        val activity = controller.get()
        // Discovery starts on opening. The menu title is checked only after the DISCOVERY_STARTED
        // broadcast, as the system would send it.
        assertTrue(adapter.isDiscovering)
        send(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        assertEquals("Cancel discovery", menuTitle(activity))
        found(device(speaker, "Speaker"))
        // Tag is LE only and stays out of the list. The dual-mode nameless device is kept and
        // shows as Unknown device.
        found(device(tag, "Tag", BluetoothDevice.DEVICE_TYPE_LE))
        found(device(nameless, type = BluetoothDevice.DEVICE_TYPE_DUAL))
        assertEquals(listOf("Speaker|$speaker", "Unknown device|$nameless"), rows(activity, R.id.found_device_recycler_view))

        // Tapping scan cancels discovery, and the menu turns back to Start discovery on the
        // DISCOVERY_FINISHED broadcast.
        activity.tap(R.id.scan)
        assertFalse(adapter.isDiscovering)
        send(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        assertEquals("Start discovery", menuTitle(activity))
        // A swipe restarts discovery, and after its DISCOVERY_STARTED broadcast the found list is
        // empty.
        swipeToRefresh(activity, R.id.classic_swipe_refresh_layout)
        assertTrue(adapter.isDiscovering)
        send(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        assertEquals(emptyList<String>(), activity.foundNames())
        // Pausing cancels a running discovery.
        controller.pause()
        assertFalse(adapter.isDiscovering)
    }

    @Test
    fun filtersThroughTheirViewsAreSavedAndRestored() {
        val activity = start().get()
        found(device(speaker, "Speaker"))
        found(device(headset, "Headset"))
        found(device(nameless))
        // Name filtering ignores case: SPEAK keeps Speaker, and the overview shows the typed text.
        activity.type(R.id.classic_name_edit_text, "SPEAK")
        assertEquals(listOf("Speaker"), activity.foundNames())
        assertEquals("SPEAK", activity.overview())
        activity.tap(R.id.classic_clear_name)
        activity.tap(R.id.classic_name_filter_options)
        // option_with_name hides the nameless device.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.option_with_name, 0)
        idle()
        assertEquals(listOf("Speaker", "Headset"), activity.foundNames())
        // Part of the address in another case is enough: bb:01 keeps Headset.
        activity.type(R.id.classic_address_edit_text, "bb:01")
        assertEquals(listOf("Headset"), activity.foundNames())
        activity.tap(R.id.classic_clear_address)
        // With the name and address cleared, the overview reads No filter even though the
        // with-name option was never turned off.
        assertEquals("No filter", activity.overview())

        activity.tap(R.id.classic_filters_control_layout)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.classic_dim_layout).visibility)
        // Values typed while the panel is open are saved as well. The overview lists the name,
        // then the address.
        activity.type(R.id.classic_name_edit_text, "set")
        activity.type(R.id.classic_address_edit_text, "BB")
        activity.tap(R.id.classic_dim_layout)
        assertEquals(View.GONE, activity.view<View>(R.id.classic_dim_layout).visibility)

        val reopened = start().get()
        assertEquals("set", reopened.view<EditText>(R.id.classic_name_edit_text).text.toString())
        assertEquals("set, BB", reopened.overview())
        // Clear all empties both the overview and the address field.
        reopened.tap(R.id.classic_clear_all)
        assertEquals("No filter", reopened.overview())
        assertEquals("", reopened.view<EditText>(R.id.classic_address_edit_text).text.toString())
    }

    @Test
    fun tappedUnbondedDeviceIsBondedThenReturned() {
        val activity = start().get()
        val (toPair, paired) = foundUnbondedAndBonded()
        // The shadow is told that createBond succeeds, so tapping the unbonded Speaker starts
        // pairing, and its bond state reads BOND_BONDED right after.
        shadowOf(toPair).setCreatedBond(true)
        activity.tapFound(0)
        assertEquals(BluetoothDevice.BOND_BONDED, toPair.bondState)

        // While BOND_BONDING is the latest state, the progress bar shows and a tap on the already
        // bonded Headset does not finish the screen.
        bond(toPair, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.progress_bar).visibility)
        activity.tapFound(1)
        assertFalse(activity.isFinishing)

        // The adapter's bonded set is updated before the BOND_BONDED broadcast because the bonded
        // list is read from it. The broadcast then hides the progress bar, lists Speaker as bonded
        // and returns it.
        shadowOf(adapter).setBondedDevices(setOf(toPair))
        bond(toPair, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING)
        assertEquals(View.GONE, activity.view<View>(R.id.progress_bar).visibility)
        assertEquals(listOf("Speaker|$speaker"), activity.bondedRows())
        assertTrue(activity.isFinishing)
        assertEquals(toPair, returnedDevice(activity))
    }

    @Test
    fun failedBondUnblocksTaps() {
        val activity = start().get()
        val (toPair, paired) = foundUnbondedAndBonded()
        bond(toPair, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE)
        // BONDING followed by NONE is a failed bond. The progress bar hides, nothing is returned,
        // and taps work again, so tapping the bonded Headset returns it at once.
        bond(toPair, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING)
        assertEquals(View.GONE, activity.view<View>(R.id.progress_bar).visibility)
        assertNull(returnedDevice(activity))
        activity.tapFound(1)
        assertEquals(paired, returnedDevice(activity))
    }

    @Test
    fun tappedBondedDeviceIsReturnedAtOnce() {
        // A device tapped in the bonded list finishes the screen at once, without pairing.
        val headsetDevice = device(headset, "Headset").also { shadowOf(it).setBondState(BluetoothDevice.BOND_BONDED) }
        shadowOf(adapter).setBondedDevices(setOf(headsetDevice))
        val activity = start().get()
        activity.bondedRows()
        row(activity, R.id.bonded_device_recycler_view, 0).performClick()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(headsetDevice, returnedDevice(activity))
    }

    @Test
    fun bondedListFollowsBluetoothTurningOffAndOn() {
        shadowOf(adapter).setBondedDevices(setOf(device(headset, "Headset")))
        val activity = start().get()
        shadowOf(adapter).setBondedDevices(emptySet())
        // STATE_OFF empties the bonded list, and STATE_ON reloads it from the adapter's bonded
        // devices, which now hold only Speaker.
        send(BluetoothAdapter.ACTION_STATE_CHANGED, null, BluetoothAdapter.EXTRA_STATE to BluetoothAdapter.STATE_OFF)
        assertEquals(emptyList<String>(), activity.bondedRows())
        shadowOf(adapter).setBondedDevices(setOf(device(speaker, "Speaker")))
        send(BluetoothAdapter.ACTION_STATE_CHANGED, null, BluetoothAdapter.EXTRA_STATE to BluetoothAdapter.STATE_ON)
        assertEquals(listOf("Speaker|$speaker"), activity.bondedRows())
    }

    @Test
    fun aViewMadeAgainListensOnce() {
        val activity = start().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container_view)!!
        val receivers = shadowOf(app).registeredReceivers.size
        // Detaching and attaching the fragment rebuilds its view. Receivers must not be registered
        // twice, no child job may stay in the fragment's lifecycle scope, and found devices must
        // still reach the new list.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        idle()
        assertEquals(receivers, shadowOf(app).registeredReceivers.size)
        assertEquals(0, fragment.lifecycleScope.coroutineContext.job.children.count())
        found(device(speaker, "Speaker"))
        assertEquals(listOf("Speaker"), activity.foundNames())
    }

    @Test
    fun recreationRestoresTheScreen() {
        shadowOf(adapter).setBondedDevices(setOf(device(headset, "Headset")))
        // The bonded list is filled again after the activity is recreated.
        val recreated = start().recreate().get()
        idle()
        assertEquals(listOf("Headset|$headset"), recreated.bondedRows())
    }
}
