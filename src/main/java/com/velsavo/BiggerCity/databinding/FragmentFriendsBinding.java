/*
 * Binds the fragment_friends layout: a LinearLayout root with a ListView under id lvFavorites and
 * a TextView under id tvFavorites. inflate creates the tree and calls bind, which resolves the
 * ListView first and the TextView second and throws a NullPointerException naming the first id it
 * cannot find.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class FragmentFriendsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView lvFavorites;

  @NonNull
  public final TextView tvFavorites;

  private FragmentFriendsBinding(@NonNull LinearLayout rootView, @NonNull ListView lvFavorites,
      @NonNull TextView tvFavorites) {
    this.rootView = rootView;
    this.lvFavorites = lvFavorites;
    this.tvFavorites = tvFavorites;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFriendsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as a null parent and false; the root then gets no layout params from a parent and is
    // not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFriendsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_friends, parent, false);
    // A true flag with a null parent fails at addView, so callers that attach must pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFriendsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Example: with lvFavorites present and tvFavorites absent, the first check passes, id
      // becomes R.id.tvFavorites, the second lookup returns null, and the message names that id.
      id = R.id.lvFavorites;
      ListView lvFavorites = ViewBindings.findChildViewById(rootView, id);
      if (lvFavorites == null) {
        break missingId;
      }

      id = R.id.tvFavorites;
      TextView tvFavorites = ViewBindings.findChildViewById(rootView, id);
      if (tvFavorites == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; otherwise ClassCastException, not the missing-id
      // error.
      return new FragmentFriendsBinding((LinearLayout) rootView, lvFavorites, tvFavorites);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
