/*
 * Binds the search_result_list_element layout, giving final references to its FrameLayout root and
 * six required children: an ImageButton, a plain View, a Button, an ImageView and two TextViews.
 * inflate builds the layout and passes the root to bind. bind checks the ids in a fixed order and
 * either builds the binding or throws, naming the first id it could not find.
 */
package ru.jalleto.panandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalleto.panandroid.R;

public final class SearchResultListElementBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to FrameLayout; getRoot returns it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton seaResExpandItemBt;

  /**
   * Typed as plain View, so any view class under seaResList_le_divider passes the lookup.
   */
  @NonNull
  public final View seaResListLeDivider;

  /**
   * Declared as Button, while seaResExpandItemBt is an ImageButton. A view of another class under
   * either id makes the assignment in bind throw ClassCastException.
   */
  @NonNull
  public final Button seaResObjectBt;

  @NonNull
  public final TextView seaResObjectFirst;

  @NonNull
  public final ImageView seaResObjectImage;

  @NonNull
  public final TextView seaResObjectSecond;

  /**
   * Only stores references; bind has null-checked all six children first.
   */
  private SearchResultListElementBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton seaResExpandItemBt, @NonNull View seaResListLeDivider,
      @NonNull Button seaResObjectBt, @NonNull TextView seaResObjectFirst,
      @NonNull ImageView seaResObjectImage, @NonNull TextView seaResObjectSecond) {
    this.rootView = rootView;
    this.seaResExpandItemBt = seaResExpandItemBt;
    this.seaResListLeDivider = seaResListLeDivider;
    this.seaResObjectBt = seaResObjectBt;
    this.seaResObjectFirst = seaResObjectFirst;
    this.seaResObjectImage = seaResObjectImage;
    this.seaResObjectSecond = seaResObjectSecond;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultListElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultListElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the new root rather than parent; parent only
    // supplies layout params during inflation.
    View root = inflater.inflate(R.layout.search_result_list_element, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it before
    // bind checks the children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultListElementBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // A failed lookup leaves the block with id set to the id sought. Example: if seaResObjectFirst
    // is missing, the three lookups before it succeed, the null check breaks out with id at
    // R.id.seaResObjectFirst, and the message names it.
    missingId: {
      id = R.id.seaResExpandItemBt;
      ImageButton seaResExpandItemBt = ViewBindings.findChildViewById(rootView, id);
      if (seaResExpandItemBt == null) {
        break missingId;
      }

      id = R.id.seaResList_le_divider;
      View seaResListLeDivider = ViewBindings.findChildViewById(rootView, id);
      if (seaResListLeDivider == null) {
        break missingId;
      }

      id = R.id.seaResObjectBt;
      Button seaResObjectBt = ViewBindings.findChildViewById(rootView, id);
      if (seaResObjectBt == null) {
        break missingId;
      }

      id = R.id.seaResObjectFirst;
      TextView seaResObjectFirst = ViewBindings.findChildViewById(rootView, id);
      if (seaResObjectFirst == null) {
        break missingId;
      }

      id = R.id.seaResObjectImage;
      ImageView seaResObjectImage = ViewBindings.findChildViewById(rootView, id);
      if (seaResObjectImage == null) {
        break missingId;
      }

      id = R.id.seaResObjectSecond;
      TextView seaResObjectSecond = ViewBindings.findChildViewById(rootView, id);
      if (seaResObjectSecond == null) {
        break missingId;
      }

      // All six lookups succeeded here; the FrameLayout cast runs only now, so a missing child is
      // reported before a wrong root type.
      return new SearchResultListElementBinding((FrameLayout) rootView, seaResExpandItemBt,
          seaResListLeDivider, seaResObjectBt, seaResObjectFirst, seaResObjectImage,
          seaResObjectSecond);
    }
    // getResourceName turns the id into its package:type/entry name for the message of the
    // unchecked NullPointerException below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
