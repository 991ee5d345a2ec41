/*
 * Wraps an inflated semantic_list_element layout, exposing its FrameLayout root and two TextViews
 * as typed fields. Both inflate overloads hand the new view tree to bind. bind looks up each child
 * by id in a fixed order, then either builds the binding or throws, naming the first child it
 * could not find.
 */
package ru.jalleto.panandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalleto.panandroid.R;

public final class SemanticListElementBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView semElLabel;

  @NonNull
  public final TextView semElValue;

  private SemanticListElementBinding(@NonNull FrameLayout rootView, @NonNull TextView semElLabel,
      @NonNull TextView semElValue) {
    this.rootView = rootView;
    this.semElLabel = semElLabel;
    this.semElValue = semElValue;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SemanticListElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SemanticListElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false still lets a non-null parent supply layout params, and attaching happens
    // separately below. So parent must be non-null whenever attachToParent is true, or addView
    // fails.
    View root = inflater.inflate(R.layout.semantic_list_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SemanticListElementBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id set for the error message.
    int id;
    missingId: {
      // The label is looked up before the value, so if both are absent the exception names
      // sem_el_label.
      id = R.id.sem_el_label;
      TextView semElLabel = ViewBindings.findChildViewById(rootView, id);
      if (semElLabel == null) {
        break missingId;
      }

      id = R.id.sem_el_value;
      TextView semElValue = ViewBindings.findChildViewById(rootView, id);
      if (semElValue == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type fails here
      // with ClassCastException.
      return new SemanticListElementBinding((FrameLayout) rootView, semElLabel, semElValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
