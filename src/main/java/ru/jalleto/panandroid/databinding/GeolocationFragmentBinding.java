/*
 * Maps the geolocation_fragment layout, a FrameLayout holding three buttons, a header TextView and
 * a plain View, to typed final fields. Callers either inflate, which creates the tree and passes
 * it to bind, or call bind on an existing tree. bind looks up the five children in field order and
 * constructs the binding only if every one is found, so all fields are non-null. The first missing
 * one is named in a NullPointerException.
 */
package ru.jalleto.panandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalleto.panandroid.R;

/**
 * A view binding for instances of the following layout files:
 * <ul>
 * <li>{@code res/layout/geolocation_fragment.xml}
 * </ul>
 */
public final class GeolocationFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btCenterGpsOld;

  @NonNull
  public final Button btMarkPosition;

  @NonNull
  public final Button btRecordRouteOld;

  @NonNull
  public final TextView geolocHeader;

  /**
   * Typed only as View, so callers get no widget-specific methods without a cast.
   */
  @NonNull
  public final View view;

  private GeolocationFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull Button btCenterGpsOld, @NonNull Button btMarkPosition,
      @NonNull Button btRecordRouteOld, @NonNull TextView geolocHeader, @NonNull View view) {
    this.rootView = rootView;
    this.btCenterGpsOld = btCenterGpsOld;
    this.btMarkPosition = btMarkPosition;
    this.btRecordRouteOld = btRecordRouteOld;
    this.geolocHeader = geolocHeader;
    this.view = view;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GeolocationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GeolocationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the root itself when asked; attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.geolocation_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeolocationFragmentBinding bind(@NonNull View rootView) {
    // Set before every lookup, so after a break it is the ID of the view that was not found. For
    // example, if bt_mark_position is missing, bt_center_gps_old has already passed and the
    // message names bt_mark_position.
    int id;
    missingId: {
      id = R.id.bt_center_gps_old;
      Button btCenterGpsOld = ViewBindings.findChildViewById(rootView, id);
      if (btCenterGpsOld == null) {
        break missingId;
      }

      id = R.id.bt_mark_position;
      Button btMarkPosition = ViewBindings.findChildViewById(rootView, id);
      if (btMarkPosition == null) {
        break missingId;
      }

      id = R.id.bt_record_route_old;
      Button btRecordRouteOld = ViewBindings.findChildViewById(rootView, id);
      if (btRecordRouteOld == null) {
        break missingId;
      }

      id = R.id.geoloc_header;
      TextView geolocHeader = ViewBindings.findChildViewById(rootView, id);
      if (geolocHeader == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here.
      return new GeolocationFragmentBinding((FrameLayout) rootView, btCenterGpsOld, btMarkPosition,
          btRecordRouteOld, geolocHeader, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
