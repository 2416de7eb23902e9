/*
 * Holds typed references to one bonded_device_item row: the address and name texts, a state icon
 * and the RelativeLayout container. The inflate overloads create the row and always pass it to
 * bind. bind checks the three child IDs in a fixed order (address, name, state icon) and builds
 * the object only when all three are found. The first absent view stops the search and is reported
 * by resource name in a NullPointerException.
 */
package com.galvozo.bluetoothscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvozo.bluetoothscanner.R;

public final class BondedDeviceItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView deviceAddress;

  @NonNull
  public final RelativeLayout deviceContainer;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final ImageView deviceStateImageView;

  public BondedDeviceItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView deviceAddress, @NonNull RelativeLayout deviceContainer,
      @NonNull TextView deviceName, @NonNull ImageView deviceStateImageView) {
    this.rootView = rootView;
    this.deviceAddress = deviceAddress;
    this.deviceContainer = deviceContainer;
    this.deviceName = deviceName;
    this.deviceStateImageView = deviceStateImageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BondedDeviceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BondedDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then calling addView yourself means a non-null parent still supplies
    // layout parameters, but the row is attached only when attachToParent is true.
    View root = inflater.inflate(R.layout.bonded_device_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BondedDeviceItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.device_address;
      TextView deviceAddress = ViewBindings.findChildViewById(rootView, id);
      if (deviceAddress == null) {
        break missingId;
      }

      // The container is the root itself, not a looked-up child, so deviceContainer and rootView
      // refer to the same RelativeLayout and need no ID check.
      RelativeLayout deviceContainer = (RelativeLayout) rootView;

      id = R.id.device_name;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.device_state_image_view;
      ImageView deviceStateImageView = ViewBindings.findChildViewById(rootView, id);
      if (deviceStateImageView == null) {
        break missingId;
      }

      return new BondedDeviceItemBinding((RelativeLayout) rootView, deviceAddress,
          deviceContainer, deviceName, deviceStateImageView);
    }
    // id still holds the last ID tried, which is the missing one; for example, a row without
    // device_name reports device_name, because device_address was already found and the state icon
    // was never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
