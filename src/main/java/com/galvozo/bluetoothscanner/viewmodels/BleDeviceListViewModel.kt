/*
 * Runs a Bluetooth LE scan and exposes its progress to the UI. Scanner callbacks update an
 * immutable `ScannerState` held in a StateFlow, and each scan result is handed to
 * `FilteredLeScannerLiveData`. Each filter property reads and writes that live data directly,
 * saves the value through `PrefUtils` and, except for the with-name option, posts a new summary
 * string. At construction, `init` loads the saved filters into the live data, while the summary
 * stays null until a setter runs.
 */
package com.galvozo.bluetoothscanner.viewmodels

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.le.ScanResult
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galvozo.bluetoothscanner.R
import com.galvozo.bluetoothscanner.config.Config
import com.galvozo.bluetoothscanner.livedata.FilteredLeScannerLiveData
import com.galvozo.bluetoothscanner.scan.BluetoothLeScanner
import com.galvozo.bluetoothscanner.utils.PrefUtils
import com.galvozo.bluetoothscanner.utils.concat
import com.galvozo.bluetoothscanner.utils.toHex
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * BLE scan view model.
 */
class BleDeviceListViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        const val SCANNER_STATE_STOP = 0
        const val SCANNER_STATE_START = 1
        const val SCANNER_STATE_FAILED = 2
    }

    /**
     * `errorCode` is set only by a failure and is cleared again when a scan starts or stops.
     */
    data class ScannerState(val state: Int = SCANNER_STATE_STOP, val errorCode: Int? = null)

    private val stateFlow = MutableStateFlow(ScannerState())
    val scannerState: StateFlow<ScannerState> = stateFlow.asStateFlow()

    /**
     * True only in the START state, so a failed scanner reports false just like a stopped one.
     */
    val isScanning: Boolean
        get() = stateFlow.value.state == SCANNER_STATE_START

    /**
     * Only the application context is kept, and it is used for string resources and preferences.
     */
    @SuppressLint("StaticFieldLeak")
    private val appContext: Context = getApplication<Application>().applicationContext

    val scannerLiveData = FilteredLeScannerLiveData()
    private val bleScanner = BluetoothLeScanner(appContext).apply {
        setCallback(object : BluetoothLeScanner.Callback {
            override fun onStart() {
                // The list is cleared before the state turns to START, so observers of a new scan
                // never see results left from the previous one.
                scannerLiveData.clear()
                stateFlow.update { it.copy(state = SCANNER_STATE_START, errorCode = null) }
            }

            override fun onStop() {
                stateFlow.update { it.copy(state = SCANNER_STATE_STOP, errorCode = null) }
            }

            override fun onFailed(errorCode: Int) {
                // This state and its code remain until the next start or stop callback replaces
                // them.
                stateFlow.update { it.copy(state = SCANNER_STATE_FAILED, errorCode = errorCode) }
            }

            override fun onScanResult(result: ScanResult) {
                scannerLiveData.addElement(result)
            }
        })
    }

    /**
     * Start bluetooth LE scan.
     */
    fun startScan() {
        bleScanner.startScan()
    }

    /**
     * Stop bluetooth LE scan.
     */
    fun stopScan() {
        bleScanner.stopScan()
    }

    // Combine overview from other filter options.
    private fun getOverviewText(): String? {
        // A blank name or address counts as no filter and is left out of the summary.
        val name = filteringName?.takeIf { it.isNotBlank() }
        val address = filteringAddress?.takeIf { it.isNotBlank() }
        // The bottom of the RSSI range means no RSSI filter
        val rssi: String? = filteringRssi.takeIf { it != Config.FILTER_RSSI_MIN }?.let {
            appContext.getString(R.string.rssi_format, it)
        }
        // Data is shown as hex with a `0x` prefix, and null data is left out.
        val data = filteringData?.toHex()?.let { "0x$it" }

        // Filters that are not set contribute null entries to the list passed to `concat`.
        return listOf(name, address, rssi, data).concat()
    }

    var filteringName: String? by object : ReadWriteProperty<Any?, String?> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): String? =
            scannerLiveData.filteringName

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
            // A blank name such as "  " is stored and saved as null, so it never reaches the live
            // data as an empty filter.
            val name = if (value.isNullOrBlank()) {
                null
            } else {
                value
            }
            scannerLiveData.filteringName = name

            PrefUtils.setLeFilterName(appContext, name)
            // `postValue` lets the setter run on any thread, but the new summary reaches observers
            // later on the main thread.
            overviewText.postValue(getOverviewText())
        }
    }

    /**
     * The with-name option is not part of the summary, so this setter posts no overview.
     */
    var optionWithName: Boolean by object : ReadWriteProperty<Any?, Boolean> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean =
            scannerLiveData.optionWithName

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
            scannerLiveData.optionWithName = value

            PrefUtils.setLeOptionWithName(appContext, value)
        }
    }

    var filteringAddress: String? by object : ReadWriteProperty<Any?, String?> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): String? =
            scannerLiveData.filteringAddress

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
            // Unlike the name, the address is stored exactly as given, but `getOverviewText` still
            // omits a blank one from the summary.
            scannerLiveData.filteringAddress = value

            PrefUtils.setLeFilterAddress(appContext, value)
            overviewText.postValue(getOverviewText())
        }
    }

    /**
     * @see FilteredLeScannerLiveData.filteringData
     */
    var filteringData: ByteArray? by object : ReadWriteProperty<Any?, ByteArray?> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): ByteArray? =
            scannerLiveData.filteringData

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: ByteArray?) {
            scannerLiveData.filteringData = value

            PrefUtils.setLeFilterData(appContext, value)
            overviewText.postValue(getOverviewText())
        }
    }

    /**
     * @see FilteredLeScannerLiveData.filteringRssi
     */
    var filteringRssi: Int? by object : ReadWriteProperty<Any?, Int?> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Int? =
            scannerLiveData.filteringRssi

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int?) {
            // FILTER_RSSI_MIN is the "no RSSI filter" value. It is stored and persisted as null, so
            // the live data and preferences never hold it itself.
            val rssi = if (value == Config.FILTER_RSSI_MIN) {
                null
            } else {
                value
            }
            // Example: setting `FILTER_RSSI_MIN` stores null here, so `getOverviewText` takes
            // null, its `takeIf` passes null through and no RSSI part is added.
            scannerLiveData.filteringRssi = rssi

            PrefUtils.setLeFilterRssi(appContext, rssi)
            overviewText.postValue(getOverviewText())
        }
    }

    /**
     * This is declared before `init`, so it already exists when the setters can first be called
     * after construction.
     */
    private val overviewText = MutableLiveData<String?>(null)
    val overview: LiveData<String?> = overviewText

    /**
     * The saved values are written straight to the live data, bypassing the setters, so restoring
     * them does not save them again or post an overview.
     */
    init {
        scannerLiveData.filteringName = PrefUtils.getLeFilterName(appContext)
        scannerLiveData.optionWithName = PrefUtils.getLeOptionWithName(appContext)
        scannerLiveData.filteringAddress = PrefUtils.getLeFilterAddress(appContext)
        scannerLiveData.filteringRssi = PrefUtils.getLeFilterRssi(appContext)
        scannerLiveData.filteringData = PrefUtils.getLeFilterData(appContext)
    }
}
