/*
 * Binds the enote_thread_receive layout, whose RelativeLayout root holds an inner layout, a
 * TableLayout and two text views. inflate builds the tree from that layout and passes the root to
 * bind. bind looks each child up by id in the order of the fields, then either returns a binding
 * holding all of them or throws naming the first id it could not find. The root is stored twice:
 * as rootView for getRoot and as the public RelativeLayout1.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class EnoteThreadReceiveBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout RelativeLayout1;

  @NonNull
  public final RelativeLayout layoutMessageReceived;

  @NonNull
  public final TableLayout tlEnotePhotosReceived;

  @NonNull
  public final TextView tvMessageReceived;

  @NonNull
  public final TextView tvTimeReceived;

  private EnoteThreadReceiveBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout RelativeLayout1, @NonNull RelativeLayout layoutMessageReceived,
      @NonNull TableLayout tlEnotePhotosReceived, @NonNull TextView tvMessageReceived,
      @NonNull TextView tvTimeReceived) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.layoutMessageReceived = layoutMessageReceived;
    this.tlEnotePhotosReceived = tlEnotePhotosReceived;
    this.tvMessageReceived = tvMessageReceived;
    this.tvTimeReceived = tvTimeReceived;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnoteThreadReceiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnoteThreadReceiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the single addView below is the only attach; with
    // attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.enote_thread_receive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnoteThreadReceiveBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported.
    int id;
    missingId: {
      // The cast throws ClassCastException if the root is not a RelativeLayout, before any child
      // lookup runs.
      RelativeLayout RelativeLayout1 = (RelativeLayout) rootView;

      id = R.id.layoutMessageReceived;
      RelativeLayout layoutMessageReceived = ViewBindings.findChildViewById(rootView, id);
      if (layoutMessageReceived == null) {
        break missingId;
      }

      id = R.id.tlEnotePhotosReceived;
      TableLayout tlEnotePhotosReceived = ViewBindings.findChildViewById(rootView, id);
      if (tlEnotePhotosReceived == null) {
        break missingId;
      }

      id = R.id.tvMessageReceived;
      TextView tvMessageReceived = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageReceived == null) {
        break missingId;
      }

      id = R.id.tvTimeReceived;
      TextView tvTimeReceived = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeReceived == null) {
        break missingId;
      }

      return new EnoteThreadReceiveBinding((RelativeLayout) rootView, RelativeLayout1,
          layoutMessageReceived, tlEnotePhotosReceived, tvMessageReceived, tvTimeReceived);
    }
    // If tlEnotePhotosReceived is missing, tvMessageReceived and tvTimeReceived are never looked
    // up and the message names only the table's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
