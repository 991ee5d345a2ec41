/*
 * Ties the views of the fragment_gis_server layout, a connection form, to typed final fields so
 * callers need no lookups of their own. Both inflate overloads build the view tree and pass it to
 * bind, and bind can also be called on a tree the caller already holds. bind checks each required
 * child in a fixed order and stops at the first one missing, so an instance only exists with every
 * field set. The root must be a LinearLayout, since bind casts it.
 */
package ru.jalleto.panandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * <li>{@code res/layout/fragment_gis_server.xml}
 * </ul>
 */
public final class FragmentGisServerBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as gisserverFragment, because bind passes the cast
   * root for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button gisButAddConnection;

  @NonNull
  public final CheckBox gisChkSavePassword;

  @NonNull
  public final TextInputEditText gisTextDisplayName;

  @NonNull
  public final TextInputEditText gisTextHostAddress;

  @NonNull
  public final TextInputEditText gisTextHostPort;

  @NonNull
  public final TextInputEditText gisTextLogin;

  @NonNull
  public final TextInputEditText gisTextPassword;

  @NonNull
  public final LinearLayout gisserverFragment;

  private FragmentGisServerBinding(@NonNull LinearLayout rootView,
      @NonNull Button gisButAddConnection, @NonNull CheckBox gisChkSavePassword,
      @NonNull TextInputEditText gisTextDisplayName, @NonNull TextInputEditText gisTextHostAddress,
      @NonNull TextInputEditText gisTextHostPort, @NonNull TextInputEditText gisTextLogin,
      @NonNull TextInputEditText gisTextPassword, @NonNull LinearLayout gisserverFragment) {
    this.rootView = rootView;
    this.gisButAddConnection = gisButAddConnection;
    this.gisChkSavePassword = gisChkSavePassword;
    this.gisTextDisplayName = gisTextDisplayName;
    this.gisTextHostAddress = gisTextHostAddress;
    this.gisTextHostPort = gisTextHostPort;
    this.gisTextLogin = gisTextLogin;
    this.gisTextPassword = gisTextPassword;
    this.gisserverFragment = gisserverFragment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGisServerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached and the root's layout_ attributes from the XML are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGisServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, though the parent still supplies the root's layout
    // params. The root is added by hand below, so attachToParent true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_gis_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGisServerBinding bind(@NonNull View rootView) {
    // id always holds the ID just looked up, so after a break it names the missing view. With
    // several views missing, only the first in this order is reported: e.g. without both the add
    // button and the password field, the error names gis_but_add_connection.
    int id;
    missingId: {
      id = R.id.gis_but_add_connection;
      // findChildViewById searches the root's children rather than the root itself, and returns
      // null when none has the ID.
      Button gisButAddConnection = ViewBindings.findChildViewById(rootView, id);
      if (gisButAddConnection == null) {
        break missingId;
      }

      id = R.id.gis_chk_save_password;
      CheckBox gisChkSavePassword = ViewBindings.findChildViewById(rootView, id);
      if (gisChkSavePassword == null) {
        break missingId;
      }

      id = R.id.gis_text_display_name;
      TextInputEditText gisTextDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (gisTextDisplayName == null) {
        break missingId;
      }

      id = R.id.gis_text_host_address;
      TextInputEditText gisTextHostAddress = ViewBindings.findChildViewById(rootView, id);
      if (gisTextHostAddress == null) {
        break missingId;
      }

      id = R.id.gis_text_host_port;
      TextInputEditText gisTextHostPort = ViewBindings.findChildViewById(rootView, id);
      if (gisTextHostPort == null) {
        break missingId;
      }

      id = R.id.gis_text_login;
      TextInputEditText gisTextLogin = ViewBindings.findChildViewById(rootView, id);
      if (gisTextLogin == null) {
        break missingId;
      }

      id = R.id.gis_text_password;
      TextInputEditText gisTextPassword = ViewBindings.findChildViewById(rootView, id);
      if (gisTextPassword == null) {
        break missingId;
      }

      // The root itself is this view, so it is cast rather than looked up; a root of another type
      // throws ClassCastException.
      LinearLayout gisserverFragment = (LinearLayout) rootView;

      return new FragmentGisServerBinding((LinearLayout) rootView, gisButAddConnection,
          gisChkSavePassword, gisTextDisplayName, gisTextHostAddress, gisTextHostPort,
          gisTextLogin, gisTextPassword, gisserverFragment);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
