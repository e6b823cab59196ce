/*
 * Binds the views of the fragment_terms layout, namely two buttons, their container, a tab strip
 * and a ViewPager2, to typed fields. The inflate methods inflate the layout and pass the root to
 * bind, and callers may also call bind on a root they inflated themselves. bind checks each
 * required child by id and throws naming the first missing one. Otherwise it builds the binding
 * through the private constructor with a RelativeLayout root.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.velsavo.BiggerCity.R;

/**
 * A concrete binding of the fragment_terms layout which contains:
 * <ul>
 *     <li>btnAccept</li>
 *     <li>btnDecline</li>
 *     <li>rlButtons</li>
 *     <li>tabLayout</li>
 *     <li>viewPager</li>
 * </ul>
 */
public final class FragmentTermsBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout because bind casts the root to that class; getRoot returns it with
   * that narrow type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnAccept;

  @NonNull
  public final Button btnDecline;

  @NonNull
  public final RelativeLayout rlButtons;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Both buttons share a type, so swapping btnAccept and btnDecline in the call from bind would
   * compile yet bind them to the wrong fields.
   */
  private FragmentTermsBinding(@NonNull RelativeLayout rootView, @NonNull Button btnAccept,
      @NonNull Button btnDecline, @NonNull RelativeLayout rlButtons, @NonNull TabLayout tabLayout,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnDecline = btnDecline;
    this.rlButtons = rlButtons;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTermsBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false leave the root detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTermsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the parent only supplies layout params; the addView below does any
    // attaching.
    View root = inflater.inflate(R.layout.fragment_terms, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true makes this call throw.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTermsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The id is set before each lookup so that a break leaves the failing id in place; btnAccept
      // is reported first if several are absent.
      id = R.id.btnAccept;
      Button btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btnDecline;
      Button btnDecline = ViewBindings.findChildViewById(rootView, id);
      if (btnDecline == null) {
        break missingId;
      }

      id = R.id.rlButtons;
      RelativeLayout rlButtons = ViewBindings.findChildViewById(rootView, id);
      if (rlButtons == null) {
        break missingId;
      }

      // TabLayout and ViewPager2 come from library classes; the layout must use these classes or
      // subclasses, or the assignment throws a ClassCastException.
      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new FragmentTermsBinding((RelativeLayout) rootView, btnAccept, btnDecline, rlButtons,
          tabLayout, viewPager);
    }
    // Runs only after a break; turns the id into its full resource name, so a missing viewPager
    // gives a message ending in "id/viewPager".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
