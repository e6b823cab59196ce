/*
 * Binds the flirts footer layout, rooted at a LinearLayout, to the root itself as layoutFooter and
 * one required TextView, tvUpgrade. inflate loads R.layout.flirts_footer_view and passes the root
 * to bind, which returns an instance only if tvUpgrade is found beneath the root and otherwise
 * throws with its resource name.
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

public final class FlirtsFooterViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutFooter;

  @NonNull
  public final TextView tvUpgrade;

  private FlirtsFooterViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutFooter, @NonNull TextView tvUpgrade) {
    this.rootView = rootView;
    this.layoutFooter = layoutFooter;
    this.tvUpgrade = tvUpgrade;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlirtsFooterViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlirtsFooterViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so a non-null parent only supplies layout params; with attachToParent
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.flirts_footer_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlirtsFooterViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another type throws ClassCastException while
      // id is still unassigned; id is read only after the break below.
      LinearLayout layoutFooter = (LinearLayout) rootView;

      id = R.id.tvUpgrade;
      TextView tvUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgrade == null) {
        break missingId;
      }

      return new FlirtsFooterViewBinding((LinearLayout) rootView, layoutFooter, tvUpgrade);
    }
    // tvUpgrade is the only lookup, so it is the only id this message can name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
