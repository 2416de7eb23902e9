/*
 * Drives the classic Bluetooth device list screen from the view model's `scannerState`, restarting
 * collection each time the fragment reaches STARTED. A stop rebuilds the menu. A start first
 * clears the scanner's live data and then rebuilds the menu.
 */
package com.galvozo.bluetoothscanner

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.galvozo.bluetoothscanner.fragment.BtDeviceListFragment
import com.galvozo.bluetoothscanner.viewmodels.BtDeviceListViewModel
import kotlinx.coroutines.flow.FlowCollector

class BtDeviceListStateCollector(private val fragment: BtDeviceListFragment) {

    suspend fun collect() {
        // `repeatOnLifecycle` cancels the inner collection below STARTED and relaunches it on
        // return, so each return to STARTED re-collects `scannerState`.
        fragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
            BtScannerStateCollector(fragment).collect()
        }
    }

    class BtScannerStateCollector(private val fragment: BtDeviceListFragment) {
        suspend fun collect() {
            fragment.viewModel.scannerState.collect(BtScannerStateEmitter(fragment))
        }

        class BtScannerStateEmitter(private val fragment: BtDeviceListFragment) :
            FlowCollector<BtDeviceListViewModel.ScannerState> {
            override suspend fun emit(value: BtDeviceListViewModel.ScannerState) {
                // Any state other than STOP or START is ignored.
                when (value.state) {
                    BtDeviceListViewModel.SCANNER_STATE_STOP -> {
                        fragment.menuHost.invalidateMenu()
                    }
                    BtDeviceListViewModel.SCANNER_STATE_START -> {
                        fragment.viewModel.getScannerLiveData().clear()
                        // Clearing first drops results from the previous scan before the menu is
                        // rebuilt.
                        fragment.menuHost.invalidateMenu()
                    }
                }
            }
        }
    }
}
