/*
 * Binds the map_list_element layout to typed fields: a FrameLayout root with an ImageButton, a
 * FloatingActionButton, a divider View, a LinearLayout, an ImageView and two TextViews. An
 * instance comes either from inflate, which creates the tree and hands it to bind, or from bind on
 * a tree already inflated. bind checks the seven children in a fixed order and returns an instance
 * only when all are found; otherwise it throws, naming the first missing ID.
 */
package ru.jalleto.panandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.jalleto.panandroid.R;

/**
 * A view binding for instances of the following layout files:
 * <ul>
 * <li>{@code res/layout/map_list_element.xml}
 * </ul>
 */
public final class MapListElementBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton mleBtAction;

  @NonNull
  public final FloatingActionButton mleBtDelete;

  /**
   * Held as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View mleDivider;

  @NonNull
  public final LinearLayout mleHorlayout;

  @NonNull
  public final ImageView mleImage;

  @NonNull
  public final TextView mleText;

  @NonNull
  public final TextView mleText2;

  private MapListElementBinding(@NonNull FrameLayout rootView, @NonNull ImageButton mleBtAction,
      @NonNull FloatingActionButton mleBtDelete, @NonNull View mleDivider,
      @NonNull LinearLayout mleHorlayout, @NonNull ImageView mleImage, @NonNull TextView mleText,
      @NonNull TextView mleText2) {
    this.rootView = rootView;
    this.mleBtAction = mleBtAction;
    this.mleBtDelete = mleBtDelete;
    this.mleDivider = mleDivider;
    this.mleHorlayout = mleHorlayout;
    this.mleImage = mleImage;
    this.mleText = mleText;
    this.mleText2 = mleText2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapListElementBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no parent, and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapListElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false and attaching happens below via addView. That call throws
    // NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.map_list_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapListElementBinding bind(@NonNull View rootView) {
    // id is reassigned before each of the seven lookups. The exception below therefore names the
    // first view missing in this order, even when later ones are absent too.
    int id;
    missingId: {
      id = R.id.mle_bt_action;
      ImageButton mleBtAction = ViewBindings.findChildViewById(rootView, id);
      if (mleBtAction == null) {
        break missingId;
      }

      id = R.id.mle_bt_delete;
      FloatingActionButton mleBtDelete = ViewBindings.findChildViewById(rootView, id);
      if (mleBtDelete == null) {
        break missingId;
      }

      id = R.id.mle_divider;
      View mleDivider = ViewBindings.findChildViewById(rootView, id);
      if (mleDivider == null) {
        break missingId;
      }

      id = R.id.mle_horlayout;
      LinearLayout mleHorlayout = ViewBindings.findChildViewById(rootView, id);
      if (mleHorlayout == null) {
        break missingId;
      }

      id = R.id.mle_image;
      ImageView mleImage = ViewBindings.findChildViewById(rootView, id);
      if (mleImage == null) {
        break missingId;
      }

      id = R.id.mle_text;
      TextView mleText = ViewBindings.findChildViewById(rootView, id);
      if (mleText == null) {
        break missingId;
      }

      id = R.id.mle_text2;
      TextView mleText2 = ViewBindings.findChildViewById(rootView, id);
      if (mleText2 == null) {
        break missingId;
      }

      // All seven lookups succeeded here; the cast fails with ClassCastException unless the root
      // is a FrameLayout.
      return new MapListElementBinding((FrameLayout) rootView, mleBtAction, mleBtDelete, mleDivider,
          mleHorlayout, mleImage, mleText, mleText2);
    }
    // Only reachable via break missingId, with id set to the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
