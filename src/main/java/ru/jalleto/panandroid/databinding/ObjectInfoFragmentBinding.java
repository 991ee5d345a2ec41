/*
 * Binds the object_info_fragment layout, holding final references to a FrameLayout root and
 * sixteen required children: nine TextViews, four ImageViews and three LinearLayouts. inflate
 * builds the layout and passes its root to bind. bind checks each id in a fixed order, then either
 * builds the binding or throws with the first id it could not find. No field changes after
 * construction.
 */
package ru.jalleto.panandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalleto.panandroid.R;

public final class ObjectInfoFragmentBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to FrameLayout; getRoot returns it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final TextView obinfoCode;

  @NonNull
  public final TextView obinfoCodeLabel;

  @NonNull
  public final ImageView obinfoHeaderDivider;

  @NonNull
  public final TextView obinfoHeaderText;

  @NonNull
  public final TextView obinfoKey;

  @NonNull
  public final TextView obinfoKeyLabel;

  @NonNull
  public final TextView obinfoLayer;

  @NonNull
  public final TextView obinfoName;

  @NonNull
  public final TextView obinfoNumber;

  @NonNull
  public final TextView obinfoNumberLabel;

  @NonNull
  public final ImageView obinfoViewImage;

  @NonNull
  public final LinearLayout objectCodeLayout;

  @NonNull
  public final LinearLayout objectKeyLayout;

  @NonNull
  public final LinearLayout objectNumberLayout;

  /**
   * Only stores references; bind has already null-checked all sixteen children before calling
   * this.
   */
  private ObjectInfoFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView imageView3, @NonNull ImageView imageView4, @NonNull TextView obinfoCode,
      @NonNull TextView obinfoCodeLabel, @NonNull ImageView obinfoHeaderDivider,
      @NonNull TextView obinfoHeaderText, @NonNull TextView obinfoKey,
      @NonNull TextView obinfoKeyLabel, @NonNull TextView obinfoLayer, @NonNull TextView obinfoName,
      @NonNull TextView obinfoNumber, @NonNull TextView obinfoNumberLabel,
      @NonNull ImageView obinfoViewImage, @NonNull LinearLayout objectCodeLayout,
      @NonNull LinearLayout objectKeyLayout, @NonNull LinearLayout objectNumberLayout) {
    this.rootView = rootView;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.obinfoCode = obinfoCode;
    this.obinfoCodeLabel = obinfoCodeLabel;
    this.obinfoHeaderDivider = obinfoHeaderDivider;
    this.obinfoHeaderText = obinfoHeaderText;
    this.obinfoKey = obinfoKey;
    this.obinfoKeyLabel = obinfoKeyLabel;
    this.obinfoLayer = obinfoLayer;
    this.obinfoName = obinfoName;
    this.obinfoNumber = obinfoNumber;
    this.obinfoNumberLabel = obinfoNumberLabel;
    this.obinfoViewImage = obinfoViewImage;
    this.objectCodeLayout = objectCodeLayout;
    this.objectKeyLayout = objectKeyLayout;
    this.objectNumberLayout = objectNumberLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ObjectInfoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is left unattached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ObjectInfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the new root rather than parent, which is
    // the view bind must receive.
    View root = inflater.inflate(R.layout.object_info_fragment, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it before
    // bind checks the children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout whose subtree contains every id below, each with the declared
   * view class.
   */
  @NonNull
  public static ObjectInfoFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // A failed lookup breaks out with id left at the id sought. Example: if obinfo_key is missing,
    // the six lookups before it succeed, id is R.id.obinfo_key when the null check breaks out, and
    // the message names that entry.
    missingId: {
      // The order of these lookups decides which id is reported when more than one view is
      // missing.
      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.obinfo_code;
      TextView obinfoCode = ViewBindings.findChildViewById(rootView, id);
      if (obinfoCode == null) {
        break missingId;
      }

      id = R.id.obinfo_code_label;
      TextView obinfoCodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (obinfoCodeLabel == null) {
        break missingId;
      }

      id = R.id.obinfo_header_divider;
      ImageView obinfoHeaderDivider = ViewBindings.findChildViewById(rootView, id);
      if (obinfoHeaderDivider == null) {
        break missingId;
      }

      id = R.id.obinfo_header_text;
      TextView obinfoHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (obinfoHeaderText == null) {
        break missingId;
      }

      id = R.id.obinfo_key;
      TextView obinfoKey = ViewBindings.findChildViewById(rootView, id);
      if (obinfoKey == null) {
        break missingId;
      }

      id = R.id.obinfo_key_label;
      TextView obinfoKeyLabel = ViewBindings.findChildViewById(rootView, id);
      if (obinfoKeyLabel == null) {
        break missingId;
      }

      id = R.id.obinfo_layer;
      TextView obinfoLayer = ViewBindings.findChildViewById(rootView, id);
      if (obinfoLayer == null) {
        break missingId;
      }

      id = R.id.obinfo_name;
      TextView obinfoName = ViewBindings.findChildViewById(rootView, id);
      if (obinfoName == null) {
        break missingId;
      }

      id = R.id.obinfo_number;
      TextView obinfoNumber = ViewBindings.findChildViewById(rootView, id);
      if (obinfoNumber == null) {
        break missingId;
      }

      id = R.id.obinfo_number_label;
      TextView obinfoNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (obinfoNumberLabel == null) {
        break missingId;
      }

      id = R.id.obinfo_view_image;
      ImageView obinfoViewImage = ViewBindings.findChildViewById(rootView, id);
      if (obinfoViewImage == null) {
        break missingId;
      }

      id = R.id.object_code_layout;
      LinearLayout objectCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (objectCodeLayout == null) {
        break missingId;
      }

      id = R.id.object_key_layout;
      LinearLayout objectKeyLayout = ViewBindings.findChildViewById(rootView, id);
      if (objectKeyLayout == null) {
        break missingId;
      }

      id = R.id.object_number_layout;
      LinearLayout objectNumberLayout = ViewBindings.findChildViewById(rootView, id);
      if (objectNumberLayout == null) {
        break missingId;
      }

      // The FrameLayout cast happens only here, after all sixteen lookups. So a root of another
      // type that is also missing a child reports the missing id rather than throwing
      // ClassCastException.
      return new ObjectInfoFragmentBinding((FrameLayout) rootView, imageView3, imageView4,
          obinfoCode, obinfoCodeLabel, obinfoHeaderDivider, obinfoHeaderText, obinfoKey,
          obinfoKeyLabel, obinfoLayer, obinfoName, obinfoNumber, obinfoNumberLabel, obinfoViewImage,
          objectCodeLayout, objectKeyLayout, objectNumberLayout);
    }
    // getResourceName turns the id into its package:type/entry name, and the unchecked
    // NullPointerException carries it after the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
