/*
 * Hosts the classic discovery fragment and passes its pick back to the caller. The fragment's
 * bundle under REQUEST_KEY is unpacked into a RESULT_OK intent that carries the device, and then
 * the activity finishes.
 */
package com.galvozo.bluetoothscanner

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galvozo.bluetoothscanner.databinding.ActivityBtDeviceListBinding
import com.galvozo.bluetoothscanner.fragment.BtDeviceListFragment
import com.galvozo.bluetoothscanner.helper.ScannerHelper

/**
 * Classic discovery and pairing screen: finishes with RESULT_OK and the picked device under
 * ScannerHelper.EXTRA_DEVICE.
 */
class BtDeviceListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityBtDeviceListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Only a first creation adds the fragment, because a restored state already brings the
        // earlier fragment back.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container_view, BtDeviceListFragment.newInstance())
                .commit()
        }
        // The listener is set on each creation because registrations do not survive recreation. It
        // is tied to this activity and delivers only while the activity is started.
        supportFragmentManager.setFragmentResultListener(BtDeviceListFragment.REQUEST_KEY, this) { _, bundle ->
            val device = ScannerHelper.getDeviceFromBundle(bundle)
            setResult(RESULT_OK, Intent().putExtra(ScannerHelper.EXTRA_DEVICE, device))
            finish()
        }
    }
}
