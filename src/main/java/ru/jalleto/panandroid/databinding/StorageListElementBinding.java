/*
 * Binds the storage_list_element layout, giving typed access to a FrameLayout root and six
 * children: two ImageButtons, a plain View, a LinearLayout, an ImageView and a TextView. Callers
 * either inflate a new tree or call bind on an existing one. bind resolves the six ids one after
 * another and stops at the first absent one, throwing a NullPointerException with that id's
 * resource name. When bind returns, every field refers to a found view.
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

import ru.jalleto.panandroid.R;

public final class StorageListElementBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton strLeButtonDelete;

  @NonNull
  public final ImageButton strLeButtonExpand2;

  /**
   * Held as a plain View, so bind accepts any view class under str_le_divider.
   */
  @NonNull
  public final View strLeDivider;

  @NonNull
  public final LinearLayout strLeHorlayout;

  @NonNull
  public final ImageView strLeImage;

  @NonNull
  public final TextView strLeMainText;

  private StorageListElementBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton strLeButtonDelete, @NonNull ImageButton strLeButtonExpand2,
      @NonNull View strLeDivider, @NonNull LinearLayout strLeHorlayout,
      @NonNull ImageView strLeImage, @NonNull TextView strLeMainText) {
    this.rootView = rootView;
    this.strLeButtonDelete = strLeButtonDelete;
    this.strLeButtonExpand2 = strLeButtonExpand2;
    this.strLeDivider = strLeDivider;
    this.strLeHorlayout = strLeHorlayout;
    this.strLeImage = strLeImage;
    this.strLeMainText = strLeMainText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StorageListElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StorageListElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by addView below. So parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.storage_list_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StorageListElementBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id set for the error message.
    int id;
    missingId: {
      // The order of these lookups decides the error text. For example, if both the delete button
      // and the main text are missing, the exception names str_le_button_delete, because the
      // search stops at the first failure.
      id = R.id.str_le_button_delete;
      ImageButton strLeButtonDelete = ViewBindings.findChildViewById(rootView, id);
      if (strLeButtonDelete == null) {
        break missingId;
      }

      id = R.id.str_le_button_expand2;
      ImageButton strLeButtonExpand2 = ViewBindings.findChildViewById(rootView, id);
      if (strLeButtonExpand2 == null) {
        break missingId;
      }

      id = R.id.str_le_divider;
      View strLeDivider = ViewBindings.findChildViewById(rootView, id);
      if (strLeDivider == null) {
        break missingId;
      }

      id = R.id.str_le_horlayout;
      // Unlike the divider lookup, this assignment narrows the result to LinearLayout, so a view
      // of another class under this id fails with ClassCastException rather than being reported as
      // missing.
      LinearLayout strLeHorlayout = ViewBindings.findChildViewById(rootView, id);
      if (strLeHorlayout == null) {
        break missingId;
      }

      id = R.id.str_le_image;
      ImageView strLeImage = ViewBindings.findChildViewById(rootView, id);
      if (strLeImage == null) {
        break missingId;
      }

      id = R.id.str_le_main_text;
      TextView strLeMainText = ViewBindings.findChildViewById(rootView, id);
      if (strLeMainText == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top element is a FrameLayout; otherwise this throws
      // ClassCastException after all six children were found.
      return new StorageListElementBinding((FrameLayout) rootView, strLeButtonDelete,
          strLeButtonExpand2, strLeDivider, strLeHorlayout, strLeImage, strLeMainText);
    }
    // Reached only through a break, with id holding the resource id of the first lookup that
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
