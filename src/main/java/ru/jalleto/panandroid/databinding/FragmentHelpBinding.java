/*
 * Binds the fragment_help layout to typed fields; its LinearLayout root doubles as helpFrLayout,
 * and its WebView is the only child that must be found. The inflate overloads build the tree and
 * hand it to bind, which validates it and constructs the instance.
 */
package ru.jalleto.panandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalleto.panandroid.R;

/**
 * A view binding for instances of the following layout files:
 * <ul>
 * <li>{@code res/layout/fragment_help.xml}
 * </ul>
 */
public final class FragmentHelpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout helpFrLayout;

  @NonNull
  public final WebView helpFrWebview;

  private FragmentHelpBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout helpFrLayout,
      @NonNull WebView helpFrWebview) {
    this.rootView = rootView;
    this.helpFrLayout = helpFrLayout;
    this.helpFrWebview = helpFrWebview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached and the root's layout_ attributes are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the root by hand; attachToParent true with a null parent fails
    // at addView with NullPointerException.
    View root = inflater.inflate(R.layout.fragment_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHelpBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The layout's top view is helpFrLayout itself, so it is taken by casting rather than looked
      // up; a root that is not a LinearLayout throws ClassCastException.
      LinearLayout helpFrLayout = (LinearLayout) rootView;

      id = R.id.help_fr_webview;
      WebView helpFrWebview = ViewBindings.findChildViewById(rootView, id);
      if (helpFrWebview == null) {
        break missingId;
      }

      return new FragmentHelpBinding((LinearLayout) rootView, helpFrLayout, helpFrWebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
