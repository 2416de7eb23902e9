/*
 * Keeps the BLE device list screen in step with the view model's scanner state while the fragment
 * is at least STARTED. `collect()` starts a fresh `BleScannerStateCollector` each time the
 * lifecycle reaches STARTED and cancels it when the lifecycle drops below. That collector
 * subscribes to `scannerState` and passes each value to `BleScannerStateEmitter`, which updates
 * the adapter, the menu or a toast.
 */
package com.galvozo.bluetoothscanner

import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.galvozo.bluetoothscanner.fragment.BleDeviceListFragment
import com.galvozo.bluetoothscanner.viewmodels.BleDeviceListViewModel
import kotlinx.coroutines.flow.FlowCollector

class BleDeviceListStateCollector(private val fragment: BleDeviceListFragment) {

    /**
     * Suspends until the fragment's lifecycle is destroyed, so callers must run it in a coroutine
     * rather than expect it to return.
     */
    suspend fun collect() {
        fragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
            BleScannerStateCollector(fragment).collect()
        }
    }

    class BleScannerStateCollector(private val fragment: BleDeviceListFragment) {
        suspend fun collect() {
            fragment.viewModel.scannerState.collect(BleScannerStateEmitter(fragment))
        }

        class BleScannerStateEmitter(private val fragment: BleDeviceListFragment) :
            FlowCollector<BleDeviceListViewModel.ScannerState> {
            /**
             * States other than the three matched constants fall through the `when` with no
             * effect.
             */
            override suspend fun emit(value: BleDeviceListViewModel.ScannerState) {
                when (value.state) {
                    BleDeviceListViewModel.SCANNER_STATE_STOP -> {
                        // On stop, the adapter's refresh task is halted first, and then the menu
                        // is rebuilt.
                        fragment.adapter.stopRefreshTask()
                        fragment.menuHost.invalidateMenu()
                    }
                    BleDeviceListViewModel.SCANNER_STATE_START -> {
                        fragment.menuHost.invalidateMenu()
                    }
                    BleDeviceListViewModel.SCANNER_STATE_FAILED -> {
                        // A FAILED state must carry an `errorCode`, because `!!` throws if it is
                        // null.
                        Toast.makeText(
                            fragment.fragmentActivity,
                            fragment.getString(
                                R.string.scan_failed,
                                value.errorCode!!
                            ),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }
}
