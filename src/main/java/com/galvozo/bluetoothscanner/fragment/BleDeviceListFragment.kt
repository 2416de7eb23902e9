/*
 * Shows the results of a Bluetooth LE scan in a list and lets the user start or stop the scan from
 * a menu item or a swipe-to-refresh. It also offers a collapsible filter panel whose name,
 * address, RSSI and manufacturer-data inputs write straight into an activity-scoped view model.
 * Scanning always goes through ensureBluetoothAndScan, which asks the user to turn Bluetooth on
 * first if needed. The launcher for that request is registered before the first scan attempt, and
 * the scan stops when the fragment pauses. Tapping a device publishes it as a fragment result for
 * whoever listens on REQUEST_KEY.
 */
package com.galvozo.bluetoothscanner.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galvozo.bluetoothscanner.BleDeviceListStateCollector
import com.galvozo.bluetoothscanner.R
import com.galvozo.bluetoothscanner.adapter.LeResultsAdapter
import com.galvozo.bluetoothscanner.config.Config
import com.galvozo.bluetoothscanner.databinding.FragmentBleDeviceListBinding
import com.galvozo.bluetoothscanner.helper.ScannerHelper
import com.galvozo.bluetoothscanner.utils.decodeHex
import com.galvozo.bluetoothscanner.utils.toHex
import com.galvozo.bluetoothscanner.viewmodels.BleDeviceListViewModel
import com.google.android.material.slider.Slider
import kotlinx.coroutines.launch

@SuppressLint("MissingPermission")
class BleDeviceListFragment : Fragment(), LeResultsAdapter.OnItemClickListener {
    /**
     * Assigned in onCreateView; every view access below goes through it.
     */
    private lateinit var binding: FragmentBleDeviceListBinding
    /**
     * Assigned at the start of onViewCreated, so ensureBluetoothAndScan, toasts and popups can
     * only run after that point.
     */
    internal lateinit var fragmentActivity: FragmentActivity
    internal lateinit var menuHost: MenuHost
    /**
     * Scoped to the activity, so the filters and scanning state outlive this view, and
     * bindFilterControls restores the inputs from them.
     */
    internal val viewModel by activityViewModels<BleDeviceListViewModel>()
    private lateinit var enableBluetoothLauncher: ActivityResultLauncher<Intent>
    /**
     * A plain field, so the panel state carries across view recreation within one fragment
     * instance. The animated path updates it only when the height animation ends.
     */
    private var filtersVisible = false
    /**
     * Built on the view model's scanner LiveData, so the rows come from the same scan state the
     * view model owns.
     */
    internal lateinit var adapter:LeResultsAdapter

    /**
     * Added in onViewCreated with Lifecycle.State.RESUMED, so these items appear only while the
     * fragment is resumed.
     */
    private val menuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.menu_bt, menu)
        }

        // The single scan item acts as a toggle on isScanning; returning false lets other
        // providers handle any other item.
        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            if (menuItem.itemId == R.id.scan) {
                if(viewModel.isScanning) {
                    viewModel.stopScan()
                } else {
                    ensureBluetoothAndScan()
                }
                return true
            }
            return false
        }

        // Runs whenever the menu is rebuilt, which the state collector triggers on scanning
        // changes, so the title matches the current state.
        override fun onPrepareMenu(menu: Menu) {
            menu.findItem(R.id.scan)?.setTitle(
                if(viewModel.isScanning)
                    R.string.stop_scan
                else
                    R.string.start_scan
            )
        }
    }

    companion object {
        /**
         * Shared with the listener in onItemClick; a receiver must register for this exact key.
         */
        const val REQUEST_KEY = "BLE_DEVICE_LIST_FRAGMENT_REQUEST_KEY"
        @JvmStatic
        fun newInstance() = BleDeviceListFragment()
    }

    /**
     * Any result other than RESULT_OK, including the user backing out, only shows a toast and does
     * not start a scan.
     */
    private fun registerEnableBluetoothLauncher() {
        enableBluetoothLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode != Activity.RESULT_OK) {
                Toast.makeText(fragmentActivity, R.string.open_bluetooth_refused, Toast.LENGTH_SHORT).show()
            } else {
                viewModel.startScan()
            }
        }
    }

    /**
     * A null adapter, such as on a device without Bluetooth, takes the same path as a disabled one
     * and launches the enable request.
     */
    private fun ensureBluetoothAndScan() {
        val bluetoothManager = fragmentActivity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        if(bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            enableBluetoothLauncher.launch(intent)
        } else {
            viewModel.startScan()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentBleDeviceListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view:View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fragmentActivity = requireActivity()
        menuHost = requireActivity()
        // The view lifecycle owner removes the provider when the view is destroyed, so a recreated
        // view does not add a second copy.
        menuHost.addMenuProvider(menuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED)
        // Must come before ensureBluetoothAndScan at the end of this method, which may launch this
        // launcher.
        registerEnableBluetoothLauncher()
        // The state collector runs while the fragment is STARTED, so every scanning state change
        // rebuilds the menu and the scan item title follows isScanning; it ends with this view.
        viewLifecycleOwner.lifecycleScope.launch {
            BleDeviceListStateCollector(this@BleDeviceListFragment).collect()
        }
        binding.apply {
            leRecyclerView.layoutManager = LinearLayoutManager(fragmentActivity)
            leRecyclerView.addItemDecoration(
                DividerItemDecoration(binding.leRecyclerView.context, DividerItemDecoration.VERTICAL)
            )
            // With no item animator, rows changed by repeated scan results redraw in place without
            // change animations.
            leRecyclerView.itemAnimator = null
            adapter = LeResultsAdapter(fragmentActivity, viewModel.scannerLiveData)
            adapter.setOnItemClickListener(this@BleDeviceListFragment)
            leRecyclerView.adapter = adapter
            leSwipeRefreshLayout.setOnRefreshListener(refreshListener)
        }

        bindFilterControls()
        // Applies the remembered panel state at once, without animation, after the controls are
        // bound.
        setFiltersExpanded(filtersVisible, true)
        ensureBluetoothAndScan()
    }

    override fun onPause() {
        super.onPause()
        // Nothing in onResume restarts the scan. It resumes only through a new view, the menu item
        // or a refresh.
        viewModel.stopScan()
    }

    /**
     * A refresh while already scanning does nothing. The spinner is cleared at once either way,
     * because progress is shown through the menu title, not the spinner.
     */
    private val refreshListener = SwipeRefreshLayout.OnRefreshListener {
        if(!viewModel.isScanning) {
            ensureBluetoothAndScan()
        }
        binding.leSwipeRefreshLayout.isRefreshing = false
    }

    private fun onFilterMenuItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.option_with_name -> {
                // When clicked, a checkable popup item still holds its old state, so negating it
                // flips the option. For example, a checked item sets optionWithName to false.
                viewModel.optionWithName = !item.isChecked
                return true
            }
        }
        return false
    }

    private fun showNameFilterMenu(anchor: View) {
        val popup = PopupMenu(fragmentActivity, anchor)
        popup.inflate(R.menu.menu_name_filter)

        // The check mark is read from the view model each time, because every call builds a fresh
        // popup.
        popup.menu.findItem(R.id.option_with_name)?.let {
            it.isChecked = viewModel.optionWithName
        }

        popup.setOnMenuItemClickListener(::onFilterMenuItemSelected)
        popup.show()
    }

    /**
     * Two paths reach the same end state. With isImmediate false, three animators share one
     * duration. For example, expanding to a measured 240 px animates height 0→240, indicator
     * rotation 180→0 and dim alpha 0→1. Otherwise the final values are set directly. Both paths
     * hide the keyboard when collapsing.
     */
    private fun setFiltersExpanded(expand:Boolean, isImmediate:Boolean) {
        if(!isImmediate) {
            val indicatorAnimator = if(expand) {
                ValueAnimator.ofFloat(180f, 0f)
            } else {
                ValueAnimator.ofFloat(0f, 180f)
            }
            indicatorAnimator.duration = Config.FILTERS_LAYOUT_ANIMATION_DURATION
            indicatorAnimator.addUpdateListener(::onIndicatorAnimationUpdate)
            indicatorAnimator.start()

            val dimLayerAnimator = if (expand) {
                ValueAnimator.ofFloat(0f, 1f)
            } else {
                ValueAnimator.ofFloat(1f, 0f)
            }
            dimLayerAnimator.duration = Config.FILTERS_LAYOUT_ANIMATION_DURATION
            dimLayerAnimator.addUpdateListener(::onDimAnimationUpdate)
            dimLayerAnimator.start()

            // Measuring at the root's width gives the expanded height to animate to. The current
            // params may hold 0 while collapsed.
            binding.leFiltersLayout.measure(
                View.MeasureSpec.makeMeasureSpec(binding.root.width, View.MeasureSpec.EXACTLY),
                binding.root.height)
            val targetHeight = binding.leFiltersLayout.measuredHeight

            val layoutParamsAnimator = if(expand) {
                ValueAnimator.ofInt(0, targetHeight)
            } else {
                ValueAnimator.ofInt(targetHeight, 0)
            }
            layoutParamsAnimator.duration = Config.FILTERS_LAYOUT_ANIMATION_DURATION
            val params = binding.leFiltersLayout.layoutParams as RelativeLayout.LayoutParams
            layoutParamsAnimator.addUpdateListener { params.onFiltersHeightAnimationUpdate(it) }

            // The dim layer is made visible at the start of an expansion so it can fade in, and
            // hidden only at the end of a collapse so it can fade out.
            layoutParamsAnimator.addListener(object: Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    if(expand) {
                        binding.leDimLayout.visibility = View.VISIBLE
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    if(!expand) {
                        binding.leDimLayout.visibility = View.GONE
                    }
                    // Because this updates only at the end, a toggle tap during the animation
                    // still reads the old value.
                    filtersVisible = expand
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
            layoutParamsAnimator.start()
        } else {
            // when expand is true, height should be adjusted to the WRAP_CONTENT positions,
            // rather than to zero.
            val params = binding.leFiltersLayout.layoutParams as RelativeLayout.LayoutParams
            if(expand) {
                binding.leFiltersLayout.measure(
                    binding.root.width,
                    binding.root.height)
                params.height = binding.leFiltersLayout.measuredHeight
            } else {
                params.height = 0
            }
            // Reassigning the params is what makes the layout apply the new height.
            binding.leFiltersLayout.layoutParams = params

            binding.leIndicatorView.rotation = if(expand) {
                0f
            } else {
                180f
            }

            binding.leDimLayout.alpha = if(expand) {
                1f
            } else {
                0f
            }

            binding.leDimLayout.visibility = if(expand) {
                View.VISIBLE
            } else {
                View.GONE
            }
            filtersVisible = expand
        }
        if(!expand) {
            // hide soft input
            val view = fragmentActivity.currentFocus
            // With no focused view there is no window token to use, and the keyboard is left as it
            // is.
            if (view != null) {
                val imm = fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    private fun onIndicatorAnimationUpdate(animator: ValueAnimator) {
        val value = animator.animatedValue as Float
        binding.leIndicatorView.rotation = value
    }

    private fun onDimAnimationUpdate(animator: ValueAnimator) {
        val value = animator.animatedValue as Float
        binding.leDimLayout.alpha = value
    }

    /**
     * toInt truncates toward zero, so a slider value of -70.6 shows as -70.
     */
    private fun updateRssiText(value: Float) {
        binding.leRssiTextView.text = getString(R.string.rssi_format, value.toInt())
    }

    private fun bindFilterControls() {
        // A null overview means no filter is set. It shows the "no filter" text and hides the
        // clear-all button.
        viewModel.overview.observe(viewLifecycleOwner) {
            binding.leFiltersOverviewTextView.text = it ?: getString(R.string.no_filter)
            binding.leClearAll.visibility = if(it != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        binding.leClearAll.setOnClickListener {
            viewModel.filteringName = null
            // Setting the text to null also fires that field's TextWatcher, which writes the same
            // null again.
            binding.leNameEditText.text = null
            viewModel.filteringAddress = null
            binding.leAddressEditText.text = null
            viewModel.filteringData = null
            binding.leDataEditText.text = null
            viewModel.filteringRssi = null
            // The bottom of the slider range is the clear action's reset position.
            binding.leRssiFilterSlider.value = Config.FILTER_RSSI_MIN.toFloat()
            updateRssiText(Config.FILTER_RSSI_MIN.toFloat())
        }

        binding.leFiltersControlLayout.setOnClickListener {
            setFiltersExpanded(!filtersVisible, false)
        }

        binding.leDimLayout.setOnClickListener {
            // Tapping the dim layer outside the panel always collapses it, with animation.
            setFiltersExpanded(false, false)
        }

        // name filter:
        binding.leNameEditText.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Uses isNullOrEmpty, so a whitespace-only name such as "  " is kept as a filter.
                // The address field below uses isNullOrBlank and clears it instead.
                viewModel.filteringName = if(s.isNullOrEmpty()) {
                    null
                } else {
                    s.toString()
                }
            }
        })
        // The watcher is already attached, so restoring the text writes the same value back to the
        // view model.
        binding.leNameEditText.setText(viewModel.filteringName)
        binding.leNameFilterOptions.setOnClickListener {
            showNameFilterMenu(it)
        }

        binding.leClearName.setOnClickListener {
            viewModel.filteringName = null
            binding.leNameEditText.text = null
        }

        // mac address filter:
        binding.leAddressEditText.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                viewModel.filteringAddress = if(s.isNullOrBlank()) {
                    null
                } else {
                    s.toString()
                }
            }
        })
        binding.leAddressEditText.setText(viewModel.filteringAddress)
        binding.leClearAddress.setOnClickListener {
            viewModel.filteringAddress = null
            binding.leAddressEditText.text = null
        }

        // Only the label follows the thumb while dragging. The view model changes once per
        // release, in onStopTrackingTouch.
        binding.leRssiFilterSlider.addOnChangeListener { _, value, fromUser ->
            if(fromUser) {
                updateRssiText(value)
            }
        }
        binding.leRssiFilterSlider.addOnSliderTouchListener(object: Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {}

            override fun onStopTrackingTouch(slider: Slider) {
                val value = slider.value
                updateRssiText(value)
                viewModel.filteringRssi = value.toInt()
            }
        })
        // The range is set before the restored value, so that value falls within
        // valueFrom..valueTo.
        binding.leRssiFilterSlider.valueFrom = Config.FILTER_RSSI_MIN.toFloat()
        binding.leRssiFilterSlider.valueTo = Config.FILTER_RSSI_MAX.toFloat()
        // A cleared RSSI threshold is null in the view model and shows as the slider's "off"
        // position.
        val filteringRssi = viewModel.filteringRssi ?: Config.FILTER_RSSI_MIN
        binding.leRssiFilterSlider.value = filteringRssi.toFloat()
        updateRssiText(filteringRssi.toFloat())

        // manufacturer data filter
        binding.leDataEditText.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The input is trimmed, so surrounding spaces neither block decoding nor count as
                // content.
                val text = s?.toString()?.trim()
                if(text.isNullOrEmpty()) {
                    viewModel.filteringData = null
                } else {
                    // When decodeHex yields null, the previous filteringData stays in place rather
                    // than being cleared.
                    text.decodeHex()?.let {
                        viewModel.filteringData = it
                    }
                }
            }
        })
        // Restores the stored bytes as hex text; this also fires the watcher above, which decodes
        // the text again.
        binding.leDataEditText.setText(viewModel.filteringData?.toHex())
        binding.leClearData.setOnClickListener {
            viewModel.filteringData = null
            binding.leDataEditText.text = null
        }
    }

    /**
     * Changes the height on the one params object captured for this animation, then reassigns it
     * to the panel so each frame relays out.
     */
    private fun RelativeLayout.LayoutParams.onFiltersHeightAnimationUpdate(animator: ValueAnimator) {
        height = animator.animatedValue as Int
        binding.leFiltersLayout.layoutParams = this
    }

    override fun onItemClick(device: BluetoothDevice) {
        // The device goes out under REQUEST_KEY with the key EXTRA_DEVICE; whoever listens for
        // this result reads it with that key.
        setFragmentResult(REQUEST_KEY, bundleOf(ScannerHelper.EXTRA_DEVICE to device))
    }
}
