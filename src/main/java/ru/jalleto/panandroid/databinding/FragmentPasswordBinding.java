/*
 * Gives typed access to the fragment_password layout: an OK button, a password text field and a
 * label inside a LinearLayout root. Both inflate overloads end in bind, which looks up the three
 * children in a fixed order. It builds the binding only once all three are found; otherwise it
 * throws, naming the first missing ID.
 */
package ru.jalleto.panandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import ru.jalleto.panandroid.R;

/**
 * A view binding for instances of the following layout files:
 * <ul>
 * <li>{@code res/layout/fragment_password.xml}
 * </ul>
 */
public final class FragmentPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button pwdButOk;

  @NonNull
  public final TextInputEditText pwdEditPassword;

  @NonNull
  public final TextView pwdLabel;

  private FragmentPasswordBinding(@NonNull LinearLayout rootView, @NonNull Button pwdButOk,
      @NonNull TextInputEditText pwdEditPassword, @NonNull TextView pwdLabel) {
    this.rootView = rootView;
    this.pwdButOk = pwdButOk;
    this.pwdEditPassword = pwdEditPassword;
    this.pwdLabel = pwdLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach. When attachToParent is true the root is added below,
    // which needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPasswordBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checks run button, then field, then label. For example, a layout lacking both
      // pwd_edit_password and pwd_label fails on pwd_edit_password, because the break happens
      // before pwd_label is tried.
      id = R.id.pwd_but_ok;
      Button pwdButOk = ViewBindings.findChildViewById(rootView, id);
      if (pwdButOk == null) {
        break missingId;
      }

      id = R.id.pwd_edit_password;
      TextInputEditText pwdEditPassword = ViewBindings.findChildViewById(rootView, id);
      if (pwdEditPassword == null) {
        break missingId;
      }

      id = R.id.pwd_label;
      TextView pwdLabel = ViewBindings.findChildViewById(rootView, id);
      if (pwdLabel == null) {
        break missingId;
      }

      return new FragmentPasswordBinding((LinearLayout) rootView, pwdButOk, pwdEditPassword,
          pwdLabel);
    }
    // id still holds the failing ID here, and its resource name makes the NullPointerException
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
