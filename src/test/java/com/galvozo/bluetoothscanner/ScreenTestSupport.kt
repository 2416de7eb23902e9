package com.galvozo.bluetoothscanner

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galvozo.bluetoothscanner.helper.ScannerHelper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * What the screen tests share: the Bluetooth shadows, the main looper and reading rows off a list.
 */
object ScreenTestSupport {
    val app get() = RuntimeEnvironment.getApplication()

    val adapter: BluetoothAdapter
        get() = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    /**
     * AndroidViewModelFactory keeps the first Application it was given in a static; each test has a
     * new one, whose preferences the view models must read. Bluetooth is on, its permissions granted.
     */
    fun newProcessWithBluetoothOn() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        grantAndSwitch(true)
    }

    /** Starts a screen the way a host app does, with an Intent. */
    fun <A : Activity> startScreen(screen: Class<A>): ActivityController<A> =
        Robolectric.buildActivity(screen, Intent(app, screen)).setup().also { idle() }

    fun grantAndSwitch(on: Boolean) {
        // Permissions are granted even when switching off, so tests of the off state reach the
        // adapter check rather than a permission check.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // State and enabled flag are set together so a check of either sees the same adapter.
        shadowOf(adapter).setState(if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF)
        shadowOf(adapter).setEnabled(on)
    }

    /**
     * getRemoteDevice rejects an address not in "00:11:22:33:AA:BB" form; a null name stands for a
     * device with no name.
     */
    fun device(address: String, name: String? = null, type: Int = BluetoothDevice.DEVICE_TYPE_CLASSIC): BluetoothDevice =
        adapter.getRemoteDevice(address).also {
            shadowOf(it).setName(name)
            shadowOf(it).setType(type)
        }

    /** Runs what the main looper holds, one second of it, so throttled list refreshes land too. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Each row's texts joined with "|", e.g. "Name|00:11:22:33:AA:BB|-50 dBm". */
    fun rows(activity: Activity, listId: Int): List<String> {
        val list = activity.findViewById<RecyclerView>(listId)!!
        // RecyclerView makes its child views only during layout, and no window draws it here, so
        // it is sized and laid out by hand; only rows that fit in 480x800 are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString("|") }
    }

    /**
     * Fails with a null error unless that position is already laid out, e.g. by an earlier rows()
     * call.
     */
    fun row(activity: Activity, listId: Int, position: Int): View =
        activity.findViewById<RecyclerView>(listId)!!.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Depth first, so texts come in view order; an EditText counts as a TextView, and views
     * without text add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    /**
     * Idles afterwards so watchers of the text have run before the test asserts.
     */
    fun Activity.type(id: Int, text: String) {
        view<EditText>(id).setText(text)
        idle()
    }

    fun Activity.tap(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    fun menuTitle(activity: Activity): String = activity.findViewById<TextView>(R.id.scan)!!.text.toString()

    /** The listener the swipe gesture calls; the gesture itself needs drawn animations. */
    fun swipeToRefresh(activity: Activity, layoutId: Int) {
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(activity.findViewById(layoutId)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
    }

    /** The device the screen returned to its caller, read as a host app reads it. */
    fun returnedDevice(activity: Activity): BluetoothDevice? =
        ScannerHelper.getDeviceFromResult(ActivityResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent))
}
