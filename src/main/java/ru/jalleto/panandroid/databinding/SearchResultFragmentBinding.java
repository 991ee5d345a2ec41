/*
 * Binds the search_result_fragment layout: a FrameLayout root holding a header TextView, a plain
 * View and a RecyclerView, all required. bind finds each of them under the given root in that
 * order and throws naming the first missing id. inflate builds the layout and then calls bind.
 */
package ru.jalleto.panandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalleto.panandroid.R;

public final class SearchResultFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView seaResHeader;

  /**
   * Typed as plain View, so any view class under seaRes_le_divider satisfies the lookup.
   */
  @NonNull
  public final View seaResLeDivider;

  @NonNull
  public final RecyclerView seaResList;

  private SearchResultFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull TextView seaResHeader, @NonNull View seaResLeDivider,
      @NonNull RecyclerView seaResList) {
    this.rootView = rootView;
    this.seaResHeader = seaResHeader;
    this.seaResLeDivider = seaResLeDivider;
    this.seaResList = seaResList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the new root. parent, if given, only supplies
    // layout params here and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.search_result_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Each null check breaks out with id holding the id just sought, so the code after this block
    // reports exactly that view.
    missingId: {
      id = R.id.seaResHeader;
      TextView seaResHeader = ViewBindings.findChildViewById(rootView, id);
      if (seaResHeader == null) {
        break missingId;
      }

      id = R.id.seaRes_le_divider;
      View seaResLeDivider = ViewBindings.findChildViewById(rootView, id);
      if (seaResLeDivider == null) {
        break missingId;
      }

      id = R.id.seaResList;
      RecyclerView seaResList = ViewBindings.findChildViewById(rootView, id);
      if (seaResList == null) {
        break missingId;
      }

      // Reaching this point means all three lookups succeeded; the root is cast to FrameLayout
      // only now.
      return new SearchResultFragmentBinding((FrameLayout) rootView, seaResHeader, seaResLeDivider,
          seaResList);
    }
    // getResourceName turns the id into its package:type/entry name, so the thrown message names
    // the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
