/*
 * Feeds a RecyclerView of discovered devices from a ScannerLiveData, and holds the showName helper
 * that both adapters use to print a device name. Rows are read straight from the live data's
 * element list, and any change redraws the whole list for as long as the owner's lifecycle lasts.
 * Taps reach the listener unless clickable is off.
 */
package com.galvozo.bluetoothscanner.adapter

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.galvozo.bluetoothscanner.R
import com.galvozo.bluetoothscanner.databinding.ClassicDeviceItemBinding
import com.galvozo.bluetoothscanner.livedata.ScannerLiveData

/**
 * Devices found by classic discovery.
 */
@SuppressLint("MissingPermission")
class ClassicDevicesAdapter(owner: LifecycleOwner, scannerLiveData: ScannerLiveData<BluetoothDevice>) : RecyclerView.Adapter<ClassicDevicesAdapter.ViewHolder>() {
    /**
     * Same list instance the live data exposes.
     */
    private val devices: List<BluetoothDevice> = scannerLiveData.elements
    private var onItemClickListener: OnItemClickListener? = null

    /**
     * While false, taps on rows do nothing.
     */
    var clickable = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ClassicDeviceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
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

    interface OnItemClickListener {
        fun onItemClick(device: BluetoothDevice)
    }

    inner class ViewHolder(val binding: ClassicDeviceItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.deviceContainer.setOnClickListener {
                val position: Int = bindingAdapterPosition
                // clickable is read at tap time, so switching it applies to rows already on screen
                // without a rebind.
                if (clickable && position > -1) {
                    onItemClickListener?.onItemClick(devices[position])
                }
            }
        }
    }

    init {
        // Unlike BondedDevicesAdapter, this adapter ends observation only when the owner's
        // lifecycle is destroyed.
        scannerLiveData.observe(owner) {
            notifyDataSetChanged()
        }
    }
}

/**
 * Shows the device name, or unknown_device in grey when it has none.
 */
internal fun TextView.showName(deviceName: String?) {
    // TextUtils.isEmpty treats null and an empty name alike, so both take the placeholder branch.
    if (!TextUtils.isEmpty(deviceName)) {
        text = deviceName
        // Both branches set a colour because row views are recycled. A row that last showed the
        // grey placeholder must turn black again.
        setTextColor(Color.BLACK)
    } else {
        setText(R.string.unknown_device)
        setTextColor(Color.LTGRAY)
    }
}
