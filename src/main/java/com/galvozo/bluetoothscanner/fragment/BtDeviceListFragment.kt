/*
 * Shows two lists of Bluetooth devices: bonded ones from the view model's observer live data, and
 * ones found by discovery from its scanner live data. onViewCreated wires everything in order: the
 * menu provider, the Bluetooth-enable launcher, two collectors, the adapters and the filter panel.
 * Then it starts the view model's listening and observing, and either starts discovery or asks the
 * user to turn Bluetooth on. Discovery can also be started or cancelled from the menu, a swipe, or
 * the enable result; it is cancelled on pause and on any item tap. The collapsible filter panel
 * feeds name and address text into the shared view model. A tapped bonded device is sent back as a
 * fragment result.
 */
package com.galvozo.bluetoothscanner.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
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
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galvozo.bluetoothscanner.R
import com.galvozo.bluetoothscanner.adapter.BondedDevicesAdapter
import com.galvozo.bluetoothscanner.adapter.ClassicDevicesAdapter
import com.galvozo.bluetoothscanner.config.Config
import com.galvozo.bluetoothscanner.BtDeviceListStateCollector
import com.galvozo.bluetoothscanner.BtDeviceListObserverCollector
import com.galvozo.bluetoothscanner.databinding.FragmentBtDeviceListBinding
import com.galvozo.bluetoothscanner.helper.ScannerHelper
import com.galvozo.bluetoothscanner.viewmodels.BtDeviceListViewModel
import kotlinx.coroutines.launch

/**
 * Lint's missing-permission check is turned off for the whole class, so calls such as isEnabled,
 * bondState and createBond are not flagged here.
 */
@SuppressLint("MissingPermission")
class BtDeviceListFragment : Fragment(),
    ClassicDevicesAdapter.OnItemClickListener, BondedDevicesAdapter.OnItemClickListener {
    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var binding: FragmentBtDeviceListBinding
    private lateinit var fragmentActivity: FragmentActivity
    internal lateinit var menuHost: FragmentActivity
    /**
     * Scoped to the activity, so filter values and scan state outlive this view and are written
     * back into the text fields when a view is made again.
     */
    internal val viewModel: BtDeviceListViewModel by activityViewModels()

    private lateinit var enableBluetoothLauncher: ActivityResultLauncher<Intent>
    private lateinit var bondedDeviceRecyclerViewAdapter: BondedDevicesAdapter
    internal lateinit var foundDeviceRecyclerViewAdapter: ClassicDevicesAdapter
    /**
     * Changes only when a panel change finishes: at the end of the height animation, or at once in
     * the non-animated path. While an animation runs it still holds the old state. It is a plain
     * field, so a recreated view restores it through onViewCreated, but it is not saved across
     * process death.
     */
    private var filtersExpanded: Boolean = false

    companion object {
        /**
         * Key under which setResult publishes the chosen device; a listener must register with
         * this same key to receive it.
         */
        const val REQUEST_KEY = "BT_DEVICE_LIST_FRAGMENT_REQUEST_KEY"

        @JvmStatic
        fun newInstance(): BtDeviceListFragment = BtDeviceListFragment()
    }

    private val menuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.menu_bt, menu)
        }

        // The title is read from isScanning each time the menu is prepared, so one item acts as
        // both the start and the cancel control.
        override fun onPrepareMenu(menu: Menu) {
            val item: MenuItem = menu.findItem(R.id.scan)
            item.setTitle(if (viewModel.isScanning()) R.string.cancel_discovery else R.string.start_discovery)
        }

        // Returns true only for the scan item, so other menu items stay free for other providers.
        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            if (menuItem.itemId == R.id.scan) {
                if (viewModel.isScanning()) {
                    viewModel.cancelDiscovery()
                } else {
                    viewModel.startDiscovery()
                }
                return true
            }
            return false
        }
    }

    /**
     * An OK result starts discovery; any other result code, including the user refusing, shows a
     * toast. Registration runs in onViewCreated, before the fragment is started, as the Activity
     * Result API requires.
     */
    private fun registerEnableBluetoothLauncher() {
        enableBluetoothLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                viewModel.startDiscovery()
            } else {
                Toast.makeText(fragmentActivity, R.string.open_bluetooth_refused, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private val refreshListener: SwipeRefreshLayout.OnRefreshListener =
        SwipeRefreshLayout.OnRefreshListener {
            viewModel.startDiscovery()
            binding.classicSwipeRefreshLayout.isRefreshing = false
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentBtDeviceListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentActivity = requireActivity()
        menuHost = requireActivity()
        // Tied to the view's lifecycle at RESUMED, so the scan item shows only while the fragment
        // is resumed and is removed with the view.
        menuHost.addMenuProvider(menuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED)
        registerEnableBluetoothLauncher()
        // Both collectors take the fragment as their owner and are launched in the view's
        // lifecycleScope, so they end with this view.
        viewLifecycleOwner.lifecycleScope.launch {
            BtDeviceListStateCollector(this@BtDeviceListFragment).collect()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            BtDeviceListObserverCollector(this@BtDeviceListFragment).collect()
        }

        //Classic
        binding.bondedDeviceRecyclerView.layoutManager = LinearLayoutManager(fragmentActivity)
        val bondedDeviceListDividerItemDecoration = DividerItemDecoration(
            binding.bondedDeviceRecyclerView.context,
            DividerItemDecoration.VERTICAL
        )
        binding.bondedDeviceRecyclerView.addItemDecoration(bondedDeviceListDividerItemDecoration)

        (binding.bondedDeviceRecyclerView.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations =
            false
        bondedDeviceRecyclerViewAdapter =
            BondedDevicesAdapter(fragmentActivity, viewModel.getObserverLiveData())
        bondedDeviceRecyclerViewAdapter.setOnItemClickListener(this)
        binding.bondedDeviceRecyclerView.adapter = bondedDeviceRecyclerViewAdapter
        binding.foundDeviceRecyclerView.layoutManager = LinearLayoutManager(fragmentActivity)
        val foundDeviceListItemDecoration = DividerItemDecoration(
            binding.foundDeviceRecyclerView.context,
            DividerItemDecoration.VERTICAL
        )
        binding.foundDeviceRecyclerView.addItemDecoration(foundDeviceListItemDecoration)
        // The found-devices list drops item animation entirely.
        binding.foundDeviceRecyclerView.itemAnimator = null
        foundDeviceRecyclerViewAdapter =
            ClassicDevicesAdapter(viewLifecycleOwner, viewModel.getScannerLiveData())
        foundDeviceRecyclerViewAdapter.setOnItemClickListener(this)
        binding.foundDeviceRecyclerView.adapter = foundDeviceRecyclerViewAdapter
        binding.classicSwipeRefreshLayout.setOnRefreshListener(refreshListener)

        setupFilterListeners()
        // Applies the stored panel state without animation, so a recreated view opens collapsed or
        // expanded to match filtersExpanded. On the first view it is false: height 0 and the dim
        // overlay gone.
        setFiltersExpanded(filtersExpanded, false)

        // Paired with stopListening and stopObserve in onDestroyView.
        viewModel.startListening()
        viewModel.startObserve()
        val manager = fragmentActivity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = manager.adapter
        // A null adapter takes the same branch as a disabled one and launches the enable request.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
            // Bluetooth is already enabled
            viewModel.startDiscovery()
        } else {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            enableBluetoothLauncher.launch(intent)
        }
    }

    /**
     * The popup does not toggle checkable items itself, so isChecked still holds the old state and
     * the view model gets its inverse. For example, tapping a checked item sets optionWithName to
     * false. The next popup reads the value back in showNameFilterOptions.
     */
    private val onOptionWithNameSelected: (MenuItem) -> Boolean = { item: MenuItem ->
        when (item.itemId) {
            R.id.option_with_name -> {
                viewModel.optionWithName = !item.isChecked
                true
            }
            else -> false
        }
    }

    /**
     * A new popup is built on every tap, anchored to the tapped view, with its check mark taken
     * from the view model.
     */
    private val showNameFilterOptions: (View) -> Unit = { v: View ->
        PopupMenu(fragmentActivity, v).apply {
            inflate(R.menu.menu_name_filter)
            menu.findItem(R.id.option_with_name)?.let {
                it.isChecked = viewModel.optionWithName
            }
            setOnMenuItemClickListener(onOptionWithNameSelected)
            show()
        }
    }

    /**
     * Clearing the text also fires the name watcher, which writes null again, so the view model
     * ends at null either way.
     */
    private val onClearNameClicked: (View) -> Unit = {
        viewModel.filteringName = null
        binding.classicNameEditText.setText(null)
    }

    private val onClearAllClicked: (View) -> Unit = {
        viewModel.filteringName = null
        binding.classicNameEditText.setText(null)
        viewModel.filteringAddress = null
        binding.classicAddressEditText.setText(null)
    }

    private val onClearAddressClicked: (View) -> Unit = {
        viewModel.filteringAddress = null
        binding.classicAddressEditText.setText(null)
    }

    /**
     * filtersExpanded changes only when the height animation ends. A second tap while it runs
     * therefore asks for the same target state again and starts another set of animators.
     */
    private val onFiltersControlClicked: (View) -> Unit = {
        setFiltersExpanded(!filtersExpanded, true)
    }

    /**
     * A tap on the dim overlay can only collapse the panel, never expand it.
     */
    private val onDimClicked: (View) -> Unit = {
        setFiltersExpanded(false, true)
    }

    private val onIndicatorAnimationUpdate: (ValueAnimator) -> Unit = {
        binding.classicIndicatorView.rotation = it.animatedValue as Float
    }

    private val onDimAnimationUpdate: (ValueAnimator) -> Unit = {
        binding.classicDimLayout.alpha = it.animatedValue as Float
    }

    /**
     * The same params object is changed on every frame. Assigning it back to layoutParams makes
     * the panel lay out again at the new height.
     */
    private val onFiltersHeightAnimationUpdate: (RelativeLayout.LayoutParams, ValueAnimator) -> Unit = {
            params, it ->
        params.height = it.animatedValue as Int
        binding.classicFiltersLayout.layoutParams = params
    }

    /**
     * With animate set, three animators of equal duration run side by side. The indicator rotates
     * from 180 to 0 when expanding (0 to 180 when collapsing), the dim alpha goes from 0 to 1 (or
     * back), and the height goes from 0 to the measured height (or back). Only the height animator
     * changes dim visibility and filtersExpanded. The keyboard is hidden at once on any collapse,
     * not at animation end.
     */
    private fun setFiltersExpanded(expanded: Boolean, animate: Boolean) {
        if (animate) {
            ValueAnimator.ofFloat(
                if (expanded) {
                    180F
                } else {
                    0F
                },
                if (expanded) {
                    0F
                } else {
                    180F
                }
            ).apply {
                duration = Config.FILTERS_LAYOUT_ANIMATION_DURATION
                addUpdateListener(onIndicatorAnimationUpdate)
                start()
            }

            ValueAnimator.ofFloat(
                if (expanded) {
                    0F
                } else {
                    1F
                },
                if (expanded) {
                    1F
                } else {
                    0F
                }
            ).apply {
                duration = Config.FILTERS_LAYOUT_ANIMATION_DURATION
                addUpdateListener(onDimAnimationUpdate)
                start()
            }

            val measuredHeight = binding.root.run {
                // Width is exact at the root's width. The root's pixel height is passed as a raw
                // measure spec, which carries mode UNSPECIFIED, so the panel reports its natural
                // height for that width. A collapse starts from this height, not from the current
                // one.
                binding.classicFiltersLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), height)
                binding.classicFiltersLayout.measuredHeight
            }
            ValueAnimator.ofInt(
                if (expanded) {
                    0
                } else {
                    measuredHeight
                },
                if (expanded) {
                    measuredHeight
                } else {
                    0
                }
            ).apply {
                duration = Config.FILTERS_LAYOUT_ANIMATION_DURATION
                val params = binding.classicFiltersLayout.layoutParams as RelativeLayout.LayoutParams
                addUpdateListener { onFiltersHeightAnimationUpdate(params, it) }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // The overlay is made visible before the fade-in when expanding, and
                        // hidden only after the fade-out when collapsing, so it stays present for
                        // the whole alpha change.
                        if (expanded) {
                            binding.classicDimLayout.visibility = View.VISIBLE
                        }
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        if (!expanded) {
                            binding.classicDimLayout.visibility = View.GONE
                        }
                        filtersExpanded = expanded
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                })
                start()
            }
        } else {
            val params: RelativeLayout.LayoutParams =
                binding.classicFiltersLayout.layoutParams as RelativeLayout.LayoutParams
            if (expanded) {
                binding.root.run {
                    // Here both raw values act as UNSPECIFIED specs, so neither width nor height
                    // constrains the measured height. Before the first layout both are 0.
                    binding.classicFiltersLayout.measure(width, height)
                }
                params.height = binding.classicFiltersLayout.measuredHeight
            } else {
                params.height = 0
            }
            binding.classicFiltersLayout.layoutParams = params
            binding.classicIndicatorView.rotation = if (expanded) {
                0F
            } else {
                180F
            }
            binding.classicDimLayout.alpha = if (expanded) {
                1F
            } else {
                0F
            }
            binding.classicDimLayout.visibility = if (expanded) {
                View.VISIBLE
            } else {
                View.GONE
            }
            filtersExpanded = expanded
        }

        // Any focused view, such as a filter field, gives up the soft keyboard when the panel
        // closes.
        if (!expanded) {
            fragmentActivity.currentFocus?.let {
                (fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(it.windowToken, 0)
            }
        }
    }

    private fun setupFilterListeners() {
        // A null overview shows the no-filter text and hides the clear-all control; any non-null
        // text shows both.
        viewModel.overview.observe(viewLifecycleOwner) {
            binding.classicFiltersOverviewTextView.text = it ?: getString(R.string.no_filter)
            binding.classicClearAll.visibility = if (it != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        binding.classicClearAll.setOnClickListener(onClearAllClicked)

        binding.classicFiltersControlLayout.setOnClickListener(onFiltersControlClicked)
        binding.classicDimLayout.setOnClickListener(onDimClicked)

        binding.classicNameEditText.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // not used
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // not used
            }

            override fun afterTextChanged(s: Editable?) {
                // An empty field is stored as null, which means no name filter.
                viewModel.filteringName = if (s.isNullOrEmpty()) {
                    null
                } else {
                    s.toString()
                }
            }

        })
        // The watcher is added before this call, so restoring the text fires it and writes the
        // same value back. For example, "abc" stays "abc", and null becomes empty text and then
        // null.
        binding.classicNameEditText.setText(viewModel.filteringName)
        binding.classicNameFilterOptions.setOnClickListener(showNameFilterOptions)
        binding.classicClearName.setOnClickListener(onClearNameClicked)

        binding.classicAddressEditText.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // not used
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // not used
            }

            override fun afterTextChanged(s: Editable?) {
                // This uses isNullOrBlank, while the name field uses isNullOrEmpty. So "  " clears
                // the address filter but is kept as a name filter.
                viewModel.filteringAddress = if (s.isNullOrBlank()) {
                    null
                } else {
                    s.toString()
                }
            }
        })
        binding.classicAddressEditText.setText(viewModel.filteringAddress)
        binding.classicClearAddress.setOnClickListener(onClearAddressClicked)
    }

    override fun onPause() {
        // Discovery is not restarted on resume; the menu, a swipe, or a new view starts it again.
        viewModel.cancelDiscovery()
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listeners and observers started in onViewCreated are stopped with the view, so a
        // view made again starts them once more.
        bondedDeviceRecyclerViewAdapter.stopObserver()
        viewModel.stopListening()
        viewModel.stopObserve()
    }

    override fun onItemClick(device: BluetoothDevice) {
        // Discovery is cancelled before any bonding or result. BOND_BONDING falls to the empty
        // branch, and a device bonded through createBond must be tapped again to be returned.
        viewModel.cancelDiscovery()
        when (device.bondState) {
            BluetoothDevice.BOND_NONE -> {
                //Bond device
                device.createBond()
            }
            BluetoothDevice.BOND_BONDED -> {
                setResult(device)
            }
            else -> {
            }
        }
    }

    /**
     * Returns the device to the listener under REQUEST_KEY.
     */
    fun setResult(device: BluetoothDevice) {
        // The device is stored under ScannerHelper.EXTRA_DEVICE. The fragment manager keeps one
        // pending result per key, so a second call before delivery replaces the first.
        val arguments = bundleOf(
            ScannerHelper.EXTRA_DEVICE to device
        )
        setFragmentResult(REQUEST_KEY, arguments)
    }
}
