/*
 * Hosts the BLE list fragment and turns its pick into this activity's result. The fragment posts a
 * bundle under its REQUEST_KEY, and the listener reads the device from that bundle, sets RESULT_OK
 * and finishes.
 */
package com.galvozo.bluetoothscanner

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galvozo.bluetoothscanner.databinding.ActivityBleDeviceListBinding
import com.galvozo.bluetoothscanner.fragment.BleDeviceListFragment
import com.galvozo.bluetoothscanner.helper.ScannerHelper

/**
 * BLE scan screen: finishes with RESULT_OK and the picked device under ScannerHelper.EXTRA_DEVICE.
 */
class BleDeviceListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityBleDeviceListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // On recreation the fragment manager restores the old fragment, so adding another here
        // would stack a second list.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container_view, BleDeviceListFragment.newInstance())
                .commit()
        }
        // The listener is not kept across recreation, so it is registered on every creation.
        // Because it is bound to this activity's lifecycle, it only receives results while the
        // activity is started.
        supportFragmentManager.setFragmentResultListener(BleDeviceListFragment.REQUEST_KEY, this) { _, bundle ->
            val device = ScannerHelper.getDeviceFromBundle(bundle)
            setResult(RESULT_OK, Intent().putExtra(ScannerHelper.EXTRA_DEVICE, device))
            finish()
        }
    }
}
