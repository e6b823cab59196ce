/*
 * Binds the flirt list footer layout, a LinearLayout root holding one required TextView,
 * tvFlirtFooter. inflate loads R.layout.flirt_list_footer and passes the root to bind, which
 * returns an instance only if that text view is found beneath the root and otherwise throws with
 * its resource name.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;

public final class FlirtListFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvFlirtFooter;

  private FlirtListFooterBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvFlirtFooter) {
    this.rootView = rootView;
    this.tvFlirtFooter = tvFlirtFooter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlirtListFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlirtListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so a non-null parent only supplies layout params; attaching is done
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.flirt_list_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlirtListFooterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With a single lookup, a break here always leaves id as R.id.tvFlirtFooter.
    missingId: {
      id = R.id.tvFlirtFooter;
      TextView tvFlirtFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvFlirtFooter == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root that is not a LinearLayout throws
      // ClassCastException.
      return new FlirtListFooterBinding((LinearLayout) rootView, tvFlirtFooter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
