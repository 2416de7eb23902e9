/*
 * Holds typed references to one classic_device_item row: the address and name texts inside a
 * RelativeLayout container. Both inflate overloads create the row and pass it to bind. bind
 * resolves device_address first and then device_name, and throws a NullPointerException naming the
 * first one it cannot find.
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

public final class ClassicDeviceItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView deviceAddress;

  @NonNull
  public final RelativeLayout deviceContainer;

  @NonNull
  public final TextView deviceName;

  public ClassicDeviceItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView deviceAddress, @NonNull RelativeLayout deviceContainer,
      @NonNull TextView deviceName) {
    this.rootView = rootView;
    this.deviceAddress = deviceAddress;
    this.deviceContainer = deviceContainer;
    this.deviceName = deviceName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClassicDeviceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClassicDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false here and a manual addView below, a given parent supplies layout parameters, but
    // the row is attached only when attachToParent asks for it.
    View root = inflater.inflate(R.layout.classic_device_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClassicDeviceItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.device_address;
      TextView deviceAddress = ViewBindings.findChildViewById(rootView, id);
      if (deviceAddress == null) {
        break missingId;
      }

      // The root doubles as the container, so this cast needs no lookup, and rootView and
      // deviceContainer end up as the same object.
      RelativeLayout deviceContainer = (RelativeLayout) rootView;

      id = R.id.device_name;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      return new ClassicDeviceItemBinding((RelativeLayout) rootView, deviceAddress,
          deviceContainer, deviceName);
    }
    // getResourceName turns the numeric id into its full resource name so the message identifies
    // the view; for example, a missing device_address stops the search before device_name is ever
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
