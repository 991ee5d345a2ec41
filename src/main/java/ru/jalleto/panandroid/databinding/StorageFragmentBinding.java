/*
 * Binds the storage_fragment layout: an add Button and a RecyclerView found by id under a
 * FrameLayout root. inflate creates the view tree and passes it to bind. bind resolves the
 * children in order and throws a NullPointerException naming the first missing id. The root is
 * exposed twice, through getRoot and through the storageFragment field.
 */
package ru.jalleto.panandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalleto.panandroid.R;

public final class StorageFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button storageBtAdd;

  /**
   * Holds the same object as rootView, because bind assigns the cast root view to both.
   */
  @NonNull
  public final FrameLayout storageFragment;

  @NonNull
  public final RecyclerView storageListview;

  private StorageFragmentBinding(@NonNull FrameLayout rootView, @NonNull Button storageBtAdd,
      @NonNull FrameLayout storageFragment, @NonNull RecyclerView storageListview) {
    this.rootView = rootView;
    this.storageBtAdd = storageBtAdd;
    this.storageFragment = storageFragment;
    this.storageListview = storageListview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StorageFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StorageFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets a non-null parent supply layout params while the
    // view stays detached. It is attached below only on request, so a null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.storage_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StorageFragmentBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id set for the error message.
    int id;
    missingId: {
      id = R.id.storage_bt_add;
      Button storageBtAdd = ViewBindings.findChildViewById(rootView, id);
      if (storageBtAdd == null) {
        break missingId;
      }

      // No lookup happens for this field, since the root view itself is used. It can therefore
      // never be the missing view reported below, but the cast fails if the root is not a
      // FrameLayout.
      FrameLayout storageFragment = (FrameLayout) rootView;

      // Checked after the add button: if both are absent, the exception names storage_bt_add.
      id = R.id.storage_listview;
      RecyclerView storageListview = ViewBindings.findChildViewById(rootView, id);
      if (storageListview == null) {
        break missingId;
      }

      return new StorageFragmentBinding((FrameLayout) rootView, storageBtAdd, storageFragment,
          storageListview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
