/*
 * Exposes the fragment_map_view_task layout, a CoordinatorLayout holding a FrameLayout bottom
 * sheet and a FragmentContainerView, as typed fields. inflate builds the tree and delegates to
 * bind. bind requires both children and constructs the binding only when both are present, so
 * neither field is ever null.
 */
package ru.jalleto.panandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalleto.panandroid.R;

/**
 * A view binding for instances of the following layout files:
 * <ul>
 * <li>{@code res/layout/fragment_map_view_task.xml}
 * </ul>
 */
public final class FragmentMapViewTaskBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout bottomSheet;

  @NonNull
  public final FragmentContainerView fragmentContainerView;

  private FragmentMapViewTaskBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout bottomSheet, @NonNull FragmentContainerView fragmentContainerView) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.fragmentContainerView = fragmentContainerView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapViewTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapViewTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches and the parent only supplies layout params. With attachToParent
    // true the root is added afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_map_view_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapViewTaskBinding bind(@NonNull View rootView) {
    // id tracks the current lookup so the exception can name it. bottom_sheet is checked first, so
    // if both children are missing the error reports bottom_sheet.
    int id;
    missingId: {
      id = R.id.bottom_sheet;
      FrameLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.fragmentContainerView;
      FragmentContainerView fragmentContainerView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerView == null) {
        break missingId;
      }

      // The cast requires the root to be a CoordinatorLayout; any other root type throws
      // ClassCastException.
      return new FragmentMapViewTaskBinding((CoordinatorLayout) rootView, bottomSheet,
          fragmentContainerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
