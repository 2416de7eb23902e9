/*
 * Holds typed references to the views of the fragment_bt_device_list layout, so callers do not
 * have to repeat id lookups. Either inflate overload inflates that layout and hands the result to
 * bind. bind looks up twenty child views by id in a fixed order and fails on the first one that is
 * absent. Only when every lookup succeeds does it call the constructor, so each field of a built
 * instance comes from a non-null view. The layout's root must itself be a RelativeLayout, because
 * bind casts it to that type.
 */
package com.galvozo.bluetoothscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvozo.bluetoothscanner.R;

public final class FragmentBtDeviceListBinding implements ViewBinding {
  /**
   * The root view handed to bind, cast to RelativeLayout; getRoot returns it, and every other
   * field is a view found beneath it by findChildViewById, which searches the root's children
   * rather than the root itself.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final LinearLayout bondedDeviceLayout;

  @NonNull
  public final RecyclerView bondedDeviceRecyclerView;

  @NonNull
  public final TextView bondedDeviceTitleTextView;

  @NonNull
  public final EditText classicAddressEditText;

  @NonNull
  public final ImageView classicClearAddress;

  @NonNull
  public final ImageView classicClearAll;

  @NonNull
  public final ImageView classicClearName;

  @NonNull
  public final FrameLayout classicDimLayout;

  @NonNull
  public final LinearLayout classicFiltersControlLayout;

  @NonNull
  public final LinearLayout classicFiltersLayout;

  @NonNull
  public final TextView classicFiltersOverviewTextView;

  @NonNull
  public final ImageView classicIndicatorView;

  @NonNull
  public final EditText classicNameEditText;

  @NonNull
  public final ImageView classicNameFilterOptions;

  @NonNull
  public final SwipeRefreshLayout classicSwipeRefreshLayout;

  @NonNull
  public final View foundDeviceDivider;

  @NonNull
  public final RelativeLayout foundDeviceLayout;

  @NonNull
  public final RecyclerView foundDeviceRecyclerView;

  @NonNull
  public final TextView foundDeviceTitleTextView;

  @NonNull
  public final ProgressBar progressBar;

  public FragmentBtDeviceListBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bondedDeviceLayout, @NonNull RecyclerView bondedDeviceRecyclerView,
      @NonNull TextView bondedDeviceTitleTextView, @NonNull EditText classicAddressEditText,
      @NonNull ImageView classicClearAddress, @NonNull ImageView classicClearAll,
      @NonNull ImageView classicClearName, @NonNull FrameLayout classicDimLayout,
      @NonNull LinearLayout classicFiltersControlLayout,
      @NonNull LinearLayout classicFiltersLayout,
      @NonNull TextView classicFiltersOverviewTextView, @NonNull ImageView classicIndicatorView,
      @NonNull EditText classicNameEditText, @NonNull ImageView classicNameFilterOptions,
      @NonNull SwipeRefreshLayout classicSwipeRefreshLayout, @NonNull View foundDeviceDivider,
      @NonNull RelativeLayout foundDeviceLayout, @NonNull RecyclerView foundDeviceRecyclerView,
      @NonNull TextView foundDeviceTitleTextView, @NonNull ProgressBar progressBar) {
    this.rootLayout = rootView;
    this.bondedDeviceLayout = bondedDeviceLayout;
    this.bondedDeviceRecyclerView = bondedDeviceRecyclerView;
    this.bondedDeviceTitleTextView = bondedDeviceTitleTextView;
    this.classicAddressEditText = classicAddressEditText;
    this.classicClearAddress = classicClearAddress;
    this.classicClearAll = classicClearAll;
    this.classicClearName = classicClearName;
    this.classicDimLayout = classicDimLayout;
    this.classicFiltersControlLayout = classicFiltersControlLayout;
    this.classicFiltersLayout = classicFiltersLayout;
    this.classicFiltersOverviewTextView = classicFiltersOverviewTextView;
    this.classicIndicatorView = classicIndicatorView;
    this.classicNameEditText = classicNameEditText;
    this.classicNameFilterOptions = classicNameFilterOptions;
    this.classicSwipeRefreshLayout = classicSwipeRefreshLayout;
    this.foundDeviceDivider = foundDeviceDivider;
    this.foundDeviceLayout = foundDeviceLayout;
    this.foundDeviceRecyclerView = foundDeviceRecyclerView;
    this.foundDeviceTitleTextView = foundDeviceTitleTextView;
    this.progressBar = progressBar;
  }

  /**
   * Returns the stored root, the same instance on every call.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  /**
   * Inflates with no container, so the root gets no layout params from a parent and is left
   * unattached; it behaves the same as the three-argument form called with null and false.
   */
  @NonNull
  public static FragmentBtDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to the inflater only so it can build layout params, always with attach set to
   * false, and then adds the root with addView itself when attachToParent is true. A non-null
   * parent is therefore needed whenever attachToParent is true.
   */
  @NonNull
  public static FragmentBtDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root itself rather than parent, and bind needs
    // that root for its cast and its lookups.
    View root = inflater.inflate(R.layout.fragment_bt_device_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already-inflated view tree whose root is a RelativeLayout. The labeled block
   * missingId lets each failed lookup jump straight to the error path below, while every view
   * found stays in a local for the constructor call.
   */
  @NonNull
  public static FragmentBtDeviceListBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id still in "id".
    int id;
    missingId: {
      // Lookups run in this fixed order and stop at the first null. For example, if both
      // classic_clear_all and progress_bar were absent, only classic_clear_all would be reported.
      id = R.id.bonded_device_layout;
      LinearLayout bondedDeviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (bondedDeviceLayout == null) {
        break missingId;
      }

      id = R.id.bonded_device_recycler_view;
      RecyclerView bondedDeviceRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (bondedDeviceRecyclerView == null) {
        break missingId;
      }

      id = R.id.bonded_device_title_text_view;
      TextView bondedDeviceTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (bondedDeviceTitleTextView == null) {
        break missingId;
      }

      id = R.id.classic_address_edit_text;
      EditText classicAddressEditText = ViewBindings.findChildViewById(rootView, id);
      if (classicAddressEditText == null) {
        break missingId;
      }

      id = R.id.classic_clear_address;
      ImageView classicClearAddress = ViewBindings.findChildViewById(rootView, id);
      if (classicClearAddress == null) {
        break missingId;
      }

      id = R.id.classic_clear_all;
      ImageView classicClearAll = ViewBindings.findChildViewById(rootView, id);
      if (classicClearAll == null) {
        break missingId;
      }

      id = R.id.classic_clear_name;
      ImageView classicClearName = ViewBindings.findChildViewById(rootView, id);
      if (classicClearName == null) {
        break missingId;
      }

      id = R.id.classic_dim_layout;
      FrameLayout classicDimLayout = ViewBindings.findChildViewById(rootView, id);
      if (classicDimLayout == null) {
        break missingId;
      }

      id = R.id.classic_filters_control_layout;
      LinearLayout classicFiltersControlLayout = ViewBindings.findChildViewById(rootView, id);
      if (classicFiltersControlLayout == null) {
        break missingId;
      }

      id = R.id.classic_filters_layout;
      LinearLayout classicFiltersLayout = ViewBindings.findChildViewById(rootView, id);
      if (classicFiltersLayout == null) {
        break missingId;
      }

      id = R.id.classic_filters_overview_text_view;
      TextView classicFiltersOverviewTextView = ViewBindings.findChildViewById(rootView, id);
      if (classicFiltersOverviewTextView == null) {
        break missingId;
      }

      id = R.id.classic_indicator_view;
      ImageView classicIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (classicIndicatorView == null) {
        break missingId;
      }

      id = R.id.classic_name_edit_text;
      EditText classicNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (classicNameEditText == null) {
        break missingId;
      }

      id = R.id.classic_name_filter_options;
      ImageView classicNameFilterOptions = ViewBindings.findChildViewById(rootView, id);
      if (classicNameFilterOptions == null) {
        break missingId;
      }

      id = R.id.classic_swipe_refresh_layout;
      SwipeRefreshLayout classicSwipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (classicSwipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.found_device_divider;
      // Typed as plain View, so a view of any class with this id passes the check.
      View foundDeviceDivider = ViewBindings.findChildViewById(rootView, id);
      if (foundDeviceDivider == null) {
        break missingId;
      }

      id = R.id.found_device_layout;
      RelativeLayout foundDeviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (foundDeviceLayout == null) {
        break missingId;
      }

      id = R.id.found_device_recycler_view;
      RecyclerView foundDeviceRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (foundDeviceRecyclerView == null) {
        break missingId;
      }

      id = R.id.found_device_title_text_view;
      TextView foundDeviceTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (foundDeviceTitleTextView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned non-null. The root cast throws
      // ClassCastException instead of returning if the root is not a RelativeLayout.
      return new FragmentBtDeviceListBinding((RelativeLayout) rootView, bondedDeviceLayout,
          bondedDeviceRecyclerView, bondedDeviceTitleTextView, classicAddressEditText,
          classicClearAddress, classicClearAll, classicClearName, classicDimLayout,
          classicFiltersControlLayout, classicFiltersLayout, classicFiltersOverviewTextView,
          classicIndicatorView, classicNameEditText, classicNameFilterOptions,
          classicSwipeRefreshLayout, foundDeviceDivider, foundDeviceLayout,
          foundDeviceRecyclerView, foundDeviceTitleTextView, progressBar);
    }
    // Reached only by a break, so id still holds the resource id of the first missing view, and
    // getResourceName turns it into its package:type/entry form for the message. The local String
    // can reuse the label's name because Java keeps labels and variables in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException carrying that name instead of returning a
    // partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
