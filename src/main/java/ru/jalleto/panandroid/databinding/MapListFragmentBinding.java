/*
 * Binds the map_list_fragment layout, a FrameLayout holding a RecyclerView and three buttons, to
 * typed final fields. inflate creates the tree and delegates to bind. bind finds each child by ID
 * in order and builds the binding only once all four are present; otherwise it throws, naming the
 * first missing one.
 */
package ru.jalleto.panandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalleto.panandroid.R;

/**
 * A view binding for instances of the following layout files:
 * <ul>
 * <li>{@code res/layout/map_list_fragment.xml}
 * </ul>
 */
public final class MapListFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView mapListWidget;

  @NonNull
  public final Button mlBtAppendMap;

  @NonNull
  public final Button mlBtAppendPortal;

  @NonNull
  public final Button mlBtCloseAll;

  private MapListFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView mapListWidget, @NonNull Button mlBtAppendMap,
      @NonNull Button mlBtAppendPortal, @NonNull Button mlBtCloseAll) {
    this.rootView = rootView;
    this.mapListWidget = mapListWidget;
    this.mlBtAppendMap = mlBtAppendMap;
    this.mlBtAppendPortal = mlBtAppendPortal;
    this.mlBtCloseAll = mlBtCloseAll;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never allowed to attach, and parent only shapes the root's layout params.
    // attachToParent true triggers the addView below, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.map_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapListFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run mapListWidget, ml_bt_append_map, ml_bt_append_portal, then ml_bt_close_all.
      // For example, a layout without ml_bt_append_portal and ml_bt_close_all reports
      // ml_bt_append_portal.
      id = R.id.mapListWidget;
      RecyclerView mapListWidget = ViewBindings.findChildViewById(rootView, id);
      if (mapListWidget == null) {
        break missingId;
      }

      id = R.id.ml_bt_append_map;
      Button mlBtAppendMap = ViewBindings.findChildViewById(rootView, id);
      if (mlBtAppendMap == null) {
        break missingId;
      }

      id = R.id.ml_bt_append_portal;
      Button mlBtAppendPortal = ViewBindings.findChildViewById(rootView, id);
      if (mlBtAppendPortal == null) {
        break missingId;
      }

      id = R.id.ml_bt_close_all;
      Button mlBtCloseAll = ViewBindings.findChildViewById(rootView, id);
      if (mlBtCloseAll == null) {
        break missingId;
      }

      // The root cast needs a FrameLayout at the top of the layout, else it throws
      // ClassCastException.
      return new MapListFragmentBinding((FrameLayout) rootView, mapListWidget, mlBtAppendMap,
          mlBtAppendPortal, mlBtCloseAll);
    }
    // Converts the failing numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
