/*
 * Feeds a RecyclerView of bonded devices from a ScannerLiveData. Rows are read straight from the
 * live data's element list, and every change of the live data redraws the whole list. Taps go to
 * the listener set through setOnItemClickListener. Observation starts in the constructor against
 * the activity's lifecycle and ends when that lifecycle is destroyed or when stopObserver is
 * called.
 */
package com.galvozo.bluetoothscanner.adapter

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.galvozo.bluetoothscanner.databinding.BondedDeviceItemBinding
import com.galvozo.bluetoothscanner.livedata.ScannerLiveData

/**
 * Bonded (paired) devices; follows its live data until stopObserver.
 */
@SuppressLint("MissingPermission")
class BondedDevicesAdapter(activity: FragmentActivity, private val observerLiveData: ScannerLiveData<BluetoothDevice>) : RecyclerView.Adapter<BondedDevicesAdapter.ViewHolder>() {
    /**
     * Same list instance the live data exposes.
     */
    private val devices: List<BluetoothDevice> = observerLiveData.elements
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Redraws every row on any change and takes no account of which element moved.
     */
    private val observer = Observer<ScannerLiveData<BluetoothDevice>> { notifyDataSetChanged() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(BondedDeviceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = devices[position]
        holder.binding.deviceName.showName(device.name)
        holder.binding.deviceAddress.text = device.address
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    /**
     * Removes only this adapter's observer. Afterwards rows still read the shared list, but
     * nothing triggers a redraw.
     */
    fun stopObserver() {
        observerLiveData.removeObserver(observer)
    }

    interface OnItemClickListener {
        fun onItemClick(device: BluetoothDevice)
    }

    inner class ViewHolder(val binding: BondedDeviceItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.deviceContainer.setOnClickListener {
                val position: Int = bindingAdapterPosition
                // bindingAdapterPosition is -1 while the holder's position is unknown, for example
                // right after notifyDataSetChanged, so such taps are dropped. With no listener
                // set, a tap does nothing.
                if (position > -1) {
                    onItemClickListener?.onItemClick(devices[position])
                }
            }
        }
    }

    /**
     * This block has to come after the observer property, because Kotlin runs initializers in file
     * order. Placed earlier, it would pass a null observer.
     */
    init {
        observerLiveData.observe(activity, observer)
    }
}
