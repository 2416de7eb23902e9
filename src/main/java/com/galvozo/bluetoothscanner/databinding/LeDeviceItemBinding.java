/*
 * Holds typed references to the views of the le_device_item layout and is built by inflate or bind
 * in the same way. Each of three child views is looked up by id; the first one missing raises a
 * NullPointerException that names it, and otherwise the constructor stores them all. The root
 * RelativeLayout is stored twice, as both rootLayout and deviceContainer.
 */
package com.galvozo.bluetoothscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvozo.bluetoothscanner.R;

public final class LeDeviceItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TextView deviceAddress;

  @NonNull
  public final RelativeLayout deviceContainer;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final TextView deviceRssi;

  public LeDeviceItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView deviceAddress,
      @NonNull RelativeLayout deviceContainer, @NonNull TextView deviceName,
      @NonNull TextView deviceRssi) {
    this.rootLayout = rootView;
    this.deviceAddress = deviceAddress;
    this.deviceContainer = deviceContainer;
    this.deviceName = deviceName;
    this.deviceRssi = deviceRssi;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static LeDeviceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LeDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here, and addView below runs only when attachToParent is true, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.le_device_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeDeviceItemBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id still in "id".
    int id;
    missingId: {
      id = R.id.device_address;
      TextView deviceAddress = ViewBindings.findChildViewById(rootView, id);
      if (deviceAddress == null) {
        break missingId;
      }

      // deviceContainer is the root itself rather than a looked-up child, so it gets no null
      // check. The cast throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout deviceContainer = (RelativeLayout) rootView;

      id = R.id.device_name;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.device_rssi;
      TextView deviceRssi = ViewBindings.findChildViewById(rootView, id);
      if (deviceRssi == null) {
        break missingId;
      }

      return new LeDeviceItemBinding((RelativeLayout) rootView, deviceAddress, deviceContainer,
          deviceName, deviceRssi);
    }
    // Reached only through a break, with id naming the first of device_address, device_name and
    // device_rssi that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
