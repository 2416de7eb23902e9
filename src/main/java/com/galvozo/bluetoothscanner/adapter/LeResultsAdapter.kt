/*
 * Binds Bluetooth LE scan results to a RecyclerView, one row per result showing name, address and
 * RSSI, and passes the device of a tapped row to the registered OnItemClickListener. Rows read the
 * list exposed by the ScannerLiveData. Its observer, tied to the activity lifecycle, redraws a
 * single row when an update names a changed index and asks for a full refresh otherwise. The
 * observer keeps full refreshes at least a second apart by posting a delayed one on a main-thread
 * Handler. stopRefreshTask cancels that post and runs it at once.
 */
package com.galvozo.bluetoothscanner.adapter

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.galvozo.bluetoothscanner.R
import com.galvozo.bluetoothscanner.databinding.LeDeviceItemBinding
import com.galvozo.bluetoothscanner.livedata.ScannerLiveData

@SuppressLint("MissingPermission")
class LeResultsAdapter(private val activity: FragmentActivity, scannerLiveData: ScannerLiveData<ScanResult>) : RecyclerView.Adapter<LeResultsAdapter.ViewHolder>() {
    private val results: List<ScanResult>
    private var onItemClickListener: OnItemClickListener? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Time of the last full refresh in milliseconds. Starting at 0 lets the first full refresh run
     * immediately.
     */
    private var lastRefreshTime: Long = 0
    /**
     * True while a delayed full refresh is queued. Updates for a single row then take the
     * full-refresh path, so the queued refresh draws them.
     */
    private var refreshPending: Boolean = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = LeDeviceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val result = getItem(position)
        val device = result.device
        holder.binding.deviceName.showName(device.name)
        holder.binding.deviceAddress.text = device.address
        holder.binding.deviceRssi.text = activity.getString(R.string.rssi_format, result.rssi)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return results.size
    }

    fun getItem(position: Int): ScanResult {
        return results[position]
    }

    val isEmpty: Boolean
        get() = itemCount == 0

    fun stopRefreshTask() {
        handler.removeCallbacksAndMessages(null)
        // A refresh still queued is drawn now, so the last results show once the scan stops.
        if (refreshPending) {
            notifyDataSetChanged()
            lastRefreshTime = System.currentTimeMillis()
            refreshPending = false
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(device: BluetoothDevice)
    }

    inner class ViewHolder(val binding: LeDeviceItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.deviceContainer.setOnClickListener {
                // bindingAdapterPosition is -1 when the holder has no adapter position, and the
                // click is dropped in that case.
                val position: Int = bindingAdapterPosition
                if (position > -1) {
                    onItemClickListener?.onItemClick(results[position].device)
                }
            }
        }
    }

    init {
        results = scannerLiveData.elements
        scannerLiveData.observe(activity) { newData ->
            handler.removeCallbacksAndMessages(null)
            val index = newData.updateElementIndex
            if (index != null && !refreshPending) {
                notifyItemChanged(index)
            } else {
                // Full list refreshes are throttled to at most one per second
                val currentTime = System.currentTimeMillis()
                // Example: the last refresh was at t=0 and an update arrives at t=400, so a
                // refresh is posted for 600 ms later. Another update at t=500 reposts it for 500
                // ms, so it still lands at t=1000.
                val timeSinceLastRefresh = currentTime - lastRefreshTime
                if (timeSinceLastRefresh >= 1000) {
                    notifyDataSetChanged()
                    lastRefreshTime = System.currentTimeMillis()
                    refreshPending = false
                } else {
                    refreshPending = true
                    handler.postDelayed({
                        notifyDataSetChanged()
                        lastRefreshTime = System.currentTimeMillis()
                        refreshPending = false
                    }, 1000 - timeSinceLastRefresh)
                }
            }
        }
    }
}
