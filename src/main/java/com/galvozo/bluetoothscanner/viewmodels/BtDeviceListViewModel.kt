/*
 * Wraps a classic Bluetooth scanner and a bonded-device observer for the UI, turning their
 * callbacks into filtered LiveData lists and StateFlows. Scanner starts clear the found-device
 * list and set scannerState, found devices are appended, and bond events update observerState and
 * edit the bonded list. The three filter properties delegate to the scanner LiveData, save each
 * change with PrefUtils and, for name and address, refresh the overview text. Callers drive the
 * work through the start/stop listening, observe and discovery methods.
 */
package com.galvozo.bluetoothscanner.viewmodels

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galvozo.bluetoothscanner.livedata.FilteredBondedObserverLiveData
import com.galvozo.bluetoothscanner.livedata.FilteredClassicScannerLiveData
import com.galvozo.bluetoothscanner.scan.BluetoothClassicScanner
import com.galvozo.bluetoothscanner.scan.BondedDeviceObserver
import com.galvozo.bluetoothscanner.utils.PrefUtils
import com.galvozo.bluetoothscanner.utils.concat
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class BtDeviceListViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        const val SCANNER_STATE_STOP = 0
        const val SCANNER_STATE_START = 1
    }

    /**
     * Wraps one of the SCANNER_STATE constants so it can be exposed as a StateFlow and changed
     * with copy.
     */
    data class ScannerState(
        val state: Int = SCANNER_STATE_STOP
    )

    @SuppressLint("StaticFieldLeak")
    private val appContext: Context = getApplication<Application>().applicationContext

    private val mutableScannerState = MutableStateFlow(ScannerState())
    val scannerState: StateFlow<ScannerState> = mutableScannerState.asStateFlow()

    /**
     * The callback bodies read classicScannerLiveData when they are invoked, not while this field
     * is built, so they can use the property declared below.
     */
    private val classicScanner: BluetoothClassicScanner = BluetoothClassicScanner(appContext).apply {
        callback = object : BluetoothClassicScanner.Callback {
            override fun onStart() {
                // Clearing on each start means a new scan never shows devices left over from an
                // earlier one.
                classicScannerLiveData.clear()
                mutableScannerState.update { it.copy(state = SCANNER_STATE_START) }
            }

            override fun onStop() {
                mutableScannerState.update { it.copy(state = SCANNER_STATE_STOP) }
            }

            override fun onFound(device: BluetoothDevice) {
                classicScannerLiveData.addElement(device)
            }
        }
    }

    private val classicScannerLiveData = FilteredClassicScannerLiveData()

    /**
     * Holds the latest bond transition reported by the observer; before any event it has no device
     * and both states are BOND_NONE.
     */
    data class ObserverState(
        val device: BluetoothDevice? = null,
        val currentState: Int = BluetoothDevice.BOND_NONE,
        val previousState: Int = BluetoothDevice.BOND_NONE
    )

    private val mutableObserverState = MutableStateFlow(ObserverState())
    val observerState: StateFlow<ObserverState> = mutableObserverState.asStateFlow()

    private val bondedDeviceObserver: BondedDeviceObserver = BondedDeviceObserver(appContext).apply {
        callback = object : BondedDeviceObserver.Callback {
            override fun onStateChanged(
                device: BluetoothDevice,
                currentState: Int,
                previousState: Int
            ) {
                // Each event replaces all three fields together, so collectors never see a device
                // paired with another device's states.
                mutableObserverState.update {
                    it.copy(
                        device = device,
                        currentState = currentState,
                        previousState = previousState
                    )
                }
            }

            override fun onDeviceAdd(device: BluetoothDevice) {
                bondedObserverLiveData.addElement(device)
            }

            override fun onDeviceRemove(device: BluetoothDevice) {
                bondedObserverLiveData.removeElement(device)
            }

            // A full set from the observer replaces the list, rather than applying add and remove
            // one by one.
            override fun onDevicesChanged(devices: Set<BluetoothDevice>) {
                bondedObserverLiveData.replaceAll(devices)
            }
        }
    }
    /**
     * Seeded with the observer's current bondedDevices, so this must come after
     * bondedDeviceObserver is built.
     */
    private val bondedObserverLiveData = FilteredBondedObserverLiveData(bondedDeviceObserver.bondedDevices)

    private val filteringNameDelegate = object : ReadWriteProperty<Any?, String?> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): String? =
            classicScannerLiveData.filteringName

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
            // A blank or empty name, such as "  ", is stored and saved as null, which the overview
            // treats as no name filter.
            val newValue = value.takeUnless { it.isNullOrBlank() }
            classicScannerLiveData.filteringName = newValue
            PrefUtils.setClassicFilterName(appContext, newValue)
            // postValue is used for the overview refresh, which also accepts calls from a
            // background thread.
            mutableOverview.postValue(getOverviewText())
        }
    }
    var filteringName: String? by filteringNameDelegate

    private val optionWithNameDelegate = object : ReadWriteProperty<Any?, Boolean> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean =
            classicScannerLiveData.optionWithName

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
            // Unlike the two text filters, this option leaves the overview text unchanged.
            classicScannerLiveData.optionWithName = value
            PrefUtils.setClassicOptionWithName(appContext, value)
        }
    }
    var optionWithName: Boolean by optionWithNameDelegate

    private val filteringAddressDelegate = object : ReadWriteProperty<Any?, String?> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): String? =
            classicScannerLiveData.filteringAddress

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
            classicScannerLiveData.filteringAddress = value
            PrefUtils.setClassicFilterAddress(appContext, value)
            mutableOverview.postValue(getOverviewText())
        }
    }
    var filteringAddress: String? by filteringAddressDelegate

    private val mutableOverview = MutableLiveData<String?>(null)
    val overview: LiveData<String?> = mutableOverview

    /**
     * Because the backing LiveData is written directly here, overview stays null until one of the
     * filter setters runs.
     */
    init {
        // Restore the saved filters without writing them back
        classicScannerLiveData.filteringName = PrefUtils.getClassicFilterName(appContext)
        classicScannerLiveData.optionWithName = PrefUtils.getClassicOptionWithName(appContext)
        classicScannerLiveData.filteringAddress = PrefUtils.getClassicFilterAddress(appContext)
    }

    /**
     * Reads through the delegates, so it reflects the scanner LiveData's current filters; with
     * name "Tab" and a blank address the list passed to concat is ["Tab", null].
     */
    private fun getOverviewText(): String? {
        return listOf(
            filteringName.takeUnless { it.isNullOrBlank() },
            filteringAddress.takeUnless { it.isNullOrBlank() }
        ).concat()
    }

    /**
     * Returns the same instance on every call, so every observer sees one shared, filtered device
     * list.
     */
    fun getScannerLiveData() : FilteredClassicScannerLiveData {
        return classicScannerLiveData
    }

    fun getObserverLiveData() : FilteredBondedObserverLiveData {
        return bondedObserverLiveData
    }

    fun startListening() {
        classicScanner.startListening()
    }

    fun stopListening() {
        classicScanner.stopListening()
    }

    fun startObserve() {
        bondedDeviceObserver.startObserve()
    }

    fun stopObserve() {
        bondedDeviceObserver.stopObserve()
    }

    /**
     * Reads the scanner's isDiscovering at call time; it is separate from scannerState, which
     * changes only through the scanner's start and stop callbacks.
     */
    fun isScanning(): Boolean = classicScanner.isDiscovering

    @SuppressLint("MissingPermission")
    fun startDiscovery() {
        classicScanner.startDiscovery()
    }

    @SuppressLint("MissingPermission")
    fun cancelDiscovery() {
        classicScanner.cancelDiscovery()
    }
}
