/*
 * Gives typed access to the seventeen required child views of the fragment_ble_device_list layout
 * under its RelativeLayout root. They are three EditTexts, six ImageViews, a FrameLayout, two
 * LinearLayouts, two TextViews, a RecyclerView, a Material Slider and a SwipeRefreshLayout. Both
 * inflate overloads end in bind. bind resolves every ID in a fixed order and builds the binding
 * only when all of them are present, so an object returned from bind never holds a null view.
 */
package com.galvozo.bluetoothscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvozo.bluetoothscanner.R;
import com.google.android.material.slider.Slider;

public final class FragmentBleDeviceListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final EditText leAddressEditText;

  @NonNull
  public final ImageView leClearAddress;

  @NonNull
  public final ImageView leClearAll;

  @NonNull
  public final ImageView leClearData;

  @NonNull
  public final ImageView leClearName;

  @NonNull
  public final EditText leDataEditText;

  @NonNull
  public final FrameLayout leDimLayout;

  @NonNull
  public final LinearLayout leFiltersControlLayout;

  @NonNull
  public final LinearLayout leFiltersLayout;

  @NonNull
  public final TextView leFiltersOverviewTextView;

  @NonNull
  public final ImageView leIndicatorView;

  @NonNull
  public final EditText leNameEditText;

  @NonNull
  public final ImageView leNameFilterOptions;

  @NonNull
  public final RecyclerView leRecyclerView;

  @NonNull
  public final Slider leRssiFilterSlider;

  @NonNull
  public final TextView leRssiTextView;

  @NonNull
  public final SwipeRefreshLayout leSwipeRefreshLayout;

  /**
   * The constructor stores the references as given and checks nothing; only bind guarantees that
   * each view was actually found.
   */
  public FragmentBleDeviceListBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText leAddressEditText, @NonNull ImageView leClearAddress,
      @NonNull ImageView leClearAll, @NonNull ImageView leClearData,
      @NonNull ImageView leClearName, @NonNull EditText leDataEditText,
      @NonNull FrameLayout leDimLayout, @NonNull LinearLayout leFiltersControlLayout,
      @NonNull LinearLayout leFiltersLayout, @NonNull TextView leFiltersOverviewTextView,
      @NonNull ImageView leIndicatorView, @NonNull EditText leNameEditText,
      @NonNull ImageView leNameFilterOptions, @NonNull RecyclerView leRecyclerView,
      @NonNull Slider leRssiFilterSlider, @NonNull TextView leRssiTextView,
      @NonNull SwipeRefreshLayout leSwipeRefreshLayout) {
    this.rootView = rootView;
    this.leAddressEditText = leAddressEditText;
    this.leClearAddress = leClearAddress;
    this.leClearAll = leClearAll;
    this.leClearData = leClearData;
    this.leClearName = leClearName;
    this.leDataEditText = leDataEditText;
    this.leDimLayout = leDimLayout;
    this.leFiltersControlLayout = leFiltersControlLayout;
    this.leFiltersLayout = leFiltersLayout;
    this.leFiltersOverviewTextView = leFiltersOverviewTextView;
    this.leIndicatorView = leIndicatorView;
    this.leNameEditText = leNameEditText;
    this.leNameFilterOptions = leNameFilterOptions;
    this.leRecyclerView = leRecyclerView;
    this.leRssiFilterSlider = leRssiFilterSlider;
    this.leRssiTextView = leRssiTextView;
    this.leSwipeRefreshLayout = leSwipeRefreshLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBleDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no ViewGroup to generate layout parameters from, so the
    // root's layout attributes in XML are not applied until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBleDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the view by hand lets a non-null parent supply
    // layout parameters, while the view joins that parent only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_ble_device_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on every freshly inflated tree, so a layout that lost any of the seventeen IDs
    // fails at inflation rather than at the first later use of a field.
    return bind(root);
  }

  @NonNull
  public static FragmentBleDeviceListBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup below stores its ID in id before searching and breaks out on null, which keeps
    // id pointing at the missing view when control reaches the error path.
    missingId: {
      // IDs are checked in alphabetical order of their names, so when several views are missing
      // only the first in that order is reported, for example le_address_edit_text before
      // le_clear_address.
      id = R.id.le_address_edit_text;
      EditText leAddressEditText = ViewBindings.findChildViewById(rootView, id);
      if (leAddressEditText == null) {
        break missingId;
      }

      id = R.id.le_clear_address;
      ImageView leClearAddress = ViewBindings.findChildViewById(rootView, id);
      if (leClearAddress == null) {
        break missingId;
      }

      id = R.id.le_clear_all;
      ImageView leClearAll = ViewBindings.findChildViewById(rootView, id);
      if (leClearAll == null) {
        break missingId;
      }

      id = R.id.le_clear_data;
      ImageView leClearData = ViewBindings.findChildViewById(rootView, id);
      if (leClearData == null) {
        break missingId;
      }

      id = R.id.le_clear_name;
      ImageView leClearName = ViewBindings.findChildViewById(rootView, id);
      if (leClearName == null) {
        break missingId;
      }

      id = R.id.le_data_edit_text;
      EditText leDataEditText = ViewBindings.findChildViewById(rootView, id);
      if (leDataEditText == null) {
        break missingId;
      }

      id = R.id.le_dim_layout;
      FrameLayout leDimLayout = ViewBindings.findChildViewById(rootView, id);
      if (leDimLayout == null) {
        break missingId;
      }

      id = R.id.le_filters_control_layout;
      LinearLayout leFiltersControlLayout = ViewBindings.findChildViewById(rootView, id);
      if (leFiltersControlLayout == null) {
        break missingId;
      }

      id = R.id.le_filters_layout;
      LinearLayout leFiltersLayout = ViewBindings.findChildViewById(rootView, id);
      if (leFiltersLayout == null) {
        break missingId;
      }

      id = R.id.le_filters_overview_text_view;
      TextView leFiltersOverviewTextView = ViewBindings.findChildViewById(rootView, id);
      if (leFiltersOverviewTextView == null) {
        break missingId;
      }

      id = R.id.le_indicator_view;
      ImageView leIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (leIndicatorView == null) {
        break missingId;
      }

      id = R.id.le_name_edit_text;
      EditText leNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (leNameEditText == null) {
        break missingId;
      }

      id = R.id.le_name_filter_options;
      ImageView leNameFilterOptions = ViewBindings.findChildViewById(rootView, id);
      if (leNameFilterOptions == null) {
        break missingId;
      }

      id = R.id.le_recycler_view;
      RecyclerView leRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (leRecyclerView == null) {
        break missingId;
      }

      id = R.id.le_rssi_filter_slider;
      // If the view at this ID exists but is not a Slider, the generic lookup's result fails its
      // cast on this assignment with a ClassCastException instead of producing null.
      Slider leRssiFilterSlider = ViewBindings.findChildViewById(rootView, id);
      if (leRssiFilterSlider == null) {
        break missingId;
      }

      id = R.id.le_rssi_text_view;
      TextView leRssiTextView = ViewBindings.findChildViewById(rootView, id);
      if (leRssiTextView == null) {
        break missingId;
      }

      id = R.id.le_swipe_refresh_layout;
      SwipeRefreshLayout leSwipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (leSwipeRefreshLayout == null) {
        break missingId;
      }

      // Reaching this line means all seventeen lookups succeeded, and the cast requires the
      // layout's outermost view to be a RelativeLayout.
      return new FragmentBleDeviceListBinding((RelativeLayout) rootView, leAddressEditText,
          leClearAddress, leClearAll, leClearData, leClearName, leDataEditText, leDimLayout,
          leFiltersControlLayout, leFiltersLayout, leFiltersOverviewTextView, leIndicatorView,
          leNameEditText, leNameFilterOptions, leRecyclerView, leRssiFilterSlider, leRssiTextView,
          leSwipeRefreshLayout);
    }
    // Only the first missing ID is named; for example, a layout lacking both le_dim_layout and
    // le_recycler_view reports le_dim_layout, because the search stops there.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
