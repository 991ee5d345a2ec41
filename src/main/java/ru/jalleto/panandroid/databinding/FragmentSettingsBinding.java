/*
 * Binds the fragment_settings layout, an interval text field and a checkbox under a LinearLayout
 * root, to final fields. inflate builds the view tree and forwards it to bind. bind requires both
 * children before constructing the binding and otherwise throws, naming the first missing ID.
 */
package ru.jalleto.panandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import ru.jalleto.panandroid.R;

/**
 * A view binding for instances of the following layout files:
 * <ul>
 * <li>{@code res/layout/fragment_settings.xml}
 * </ul>
 */
public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText setAdjustInterval;

  @NonNull
  public final CheckBox setUseAdjust;

  private FragmentSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText setAdjustInterval, @NonNull CheckBox setUseAdjust) {
    this.rootView = rootView;
    this.setAdjustInterval = setAdjustInterval;
    this.setUseAdjust = setUseAdjust;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is not in any container until the caller adds getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is forced to false here. The manual addView below takes its place and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // set_adjust_interval is tried before set_use_adjust, so it is the one reported when both
      // are missing.
      id = R.id.set_adjust_interval;
      TextInputEditText setAdjustInterval = ViewBindings.findChildViewById(rootView, id);
      if (setAdjustInterval == null) {
        break missingId;
      }

      id = R.id.set_use_adjust;
      CheckBox setUseAdjust = ViewBindings.findChildViewById(rootView, id);
      if (setUseAdjust == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a LinearLayout.
      return new FragmentSettingsBinding((LinearLayout) rootView, setAdjustInterval, setUseAdjust);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
