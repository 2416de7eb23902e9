/*
 * Reflects Bluetooth bonding progress from the view model's `observerState` onto the classic
 * device list screen while the fragment is at least STARTED. Each emitted value carries the
 * current and previous bond states. The emitter toggles the progress bar, blocks item clicks
 * during bonding and passes the bonded device back through `setResult`.
 */
package com.galvozo.bluetoothscanner

import android.bluetooth.BluetoothDevice
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.galvozo.bluetoothscanner.fragment.BtDeviceListFragment
import com.galvozo.bluetoothscanner.viewmodels.BtDeviceListViewModel
import kotlinx.coroutines.flow.FlowCollector

class BtDeviceListObserverCollector(private val fragment: BtDeviceListFragment) {

    suspend fun collect() {
        fragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
            BtObserverStateCollector(fragment).collect()
        }
    }

    class BtObserverStateCollector(private val fragment: BtDeviceListFragment) {
        suspend fun collect() {
            fragment.viewModel.observerState.collect(BtObserverStateEmitter(fragment))
        }

        class BtObserverStateEmitter(private val fragment: BtDeviceListFragment) :
            FlowCollector<BtDeviceListViewModel.ObserverState> {
            /**
             * For example, NONE then BONDING shows the progress bar and disables clicks. BONDING
             * then BONDED hides it, calls `setResult(device)` and, through the check below,
             * re-enables clicks.
             */
            override suspend fun emit(value: BtDeviceListViewModel.ObserverState) {
                val currentState = value.currentState
                val previousState = value.previousState
                when (currentState) {
                    BluetoothDevice.BOND_NONE -> {
                        fragment.binding.progressBar.visibility = View.GONE
                    }
                    BluetoothDevice.BOND_BONDING -> {
                        fragment.binding.progressBar.visibility = View.VISIBLE
                        fragment.foundDeviceRecyclerViewAdapter.clickable = false
                    }
                    BluetoothDevice.BOND_BONDED -> {
                        fragment.binding.progressBar.visibility = View.GONE
                        // A BONDED state must include the device, because `!!` throws if it is
                        // null.
                        fragment.setResult(value.device!!)
                    }
                }
                // This runs after the `when`, so leaving BONDING restores clicks whether the bond
                // succeeded (BONDED) or failed (NONE).
                if (previousState == BluetoothDevice.BOND_BONDING) {
                    fragment.foundDeviceRecyclerViewAdapter.clickable = true
                }
            }
        }
    }
}
