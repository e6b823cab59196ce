/*
 * Binds the enote_thread_promo layout. inflate builds the view tree and hands its root to bind.
 * bind looks up an image, an inner layout and a text view under that RelativeLayout root and keeps
 * them in public final fields. The ids are checked in a fixed order, and the lookups stop at the
 * first one that cannot be found, so a binding is only built when all three are present.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class EnoteThreadPromoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Refers to the same object as rootView, since bind fills both from the one root cast.
   */
  @NonNull
  public final RelativeLayout RelativeLayout1;

  @NonNull
  public final ImageView ivPromo;

  @NonNull
  public final RelativeLayout layoutMessage;

  @NonNull
  public final TextView tvTime;

  private EnoteThreadPromoBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout RelativeLayout1, @NonNull ImageView ivPromo,
      @NonNull RelativeLayout layoutMessage, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.ivPromo = ivPromo;
    this.layoutMessage = layoutMessage;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnoteThreadPromoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnoteThreadPromoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation, so the root is added to parent at most once;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.enote_thread_promo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnoteThreadPromoBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported.
    int id;
    missingId: {
      RelativeLayout RelativeLayout1 = (RelativeLayout) rootView;

      id = R.id.ivPromo;
      ImageView ivPromo = ViewBindings.findChildViewById(rootView, id);
      if (ivPromo == null) {
        break missingId;
      }

      id = R.id.layoutMessage;
      RelativeLayout layoutMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutMessage == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      return new EnoteThreadPromoBinding((RelativeLayout) rootView, RelativeLayout1, ivPromo,
          layoutMessage, tvTime);
    }
    // Reached only through a break. If, say, ivPromo and layoutMessage are found but tvTime is
    // not, id still equals R.id.tvTime and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
