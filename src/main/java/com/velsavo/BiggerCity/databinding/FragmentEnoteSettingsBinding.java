/*
 * Binds the e-note settings layout. It keeps references to three TextInputLayout wrappers and
 * their EditText fields, the rows around them, two info labels, the blasts header, a switch, a
 * progress bar and the scroll view. inflate builds R.layout.fragment_enote_settings and passes the
 * root to bind. bind checks seventeen ids in a fixed order and builds the object only if all are
 * found; otherwise it throws a NullPointerException naming the first id that is missing. Every
 * field is final, non-null after construction, and part of the one tree getRoot returns.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.velsavo.BiggerCity.R;

/**
* View binding for fragment_enote_settings.xml.
*/
public final class FragmentEnoteSettingsBinding implements ViewBinding {
  /**
   * Private root of the bound tree; bind fills it by casting its argument to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The three TextInputLayout fields match tvCommercial, tvPersonal and tvSave by name only. bind
   * looks each one up by its own id and never checks that an EditText sits inside the matching
   * layout.
   */
  @NonNull
  public final TextInputLayout inputCommercial;

  @NonNull
  public final TextInputLayout inputPersonal;

  @NonNull
  public final TextInputLayout inputSave;

  @NonNull
  public final ConstraintLayout layoutBlasts;

  @NonNull
  public final ConstraintLayout layoutCommercial;

  @NonNull
  public final ConstraintLayout layoutPersonal;

  @NonNull
  public final ConstraintLayout layoutSave;

  @NonNull
  public final LinearLayout layoutSettings;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final ScrollView svSettings;

  @NonNull
  public final SwitchMaterial swSendRR;

  @NonNull
  public final TextView tvBlastsHeader;

  /**
   * Declared as EditText, unlike tvCommercialInfo and tvPersonalInfo, which are plain TextView
   * fields.
   */
  @NonNull
  public final EditText tvCommercial;

  @NonNull
  public final TextView tvCommercialInfo;

  @NonNull
  public final EditText tvPersonal;

  @NonNull
  public final TextView tvPersonalInfo;

  @NonNull
  public final EditText tvSave;

  /**
   * Private, so only bind supplies the arguments. Many parameters share a type, so swapping two
   * ConstraintLayout or EditText arguments would still compile but would bind the wrong views to
   * fields.
   */
  private FragmentEnoteSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputLayout inputCommercial, @NonNull TextInputLayout inputPersonal,
      @NonNull TextInputLayout inputSave, @NonNull ConstraintLayout layoutBlasts,
      @NonNull ConstraintLayout layoutCommercial, @NonNull ConstraintLayout layoutPersonal,
      @NonNull ConstraintLayout layoutSave, @NonNull LinearLayout layoutSettings,
      @NonNull ProgressBar pbLoading, @NonNull ScrollView svSettings,
      @NonNull SwitchMaterial swSendRR, @NonNull TextView tvBlastsHeader,
      @NonNull EditText tvCommercial, @NonNull TextView tvCommercialInfo,
      @NonNull EditText tvPersonal, @NonNull TextView tvPersonalInfo, @NonNull EditText tvSave) {
    this.rootView = rootView;
    this.inputCommercial = inputCommercial;
    this.inputPersonal = inputPersonal;
    this.inputSave = inputSave;
    this.layoutBlasts = layoutBlasts;
    this.layoutCommercial = layoutCommercial;
    this.layoutPersonal = layoutPersonal;
    this.layoutSave = layoutSave;
    this.layoutSettings = layoutSettings;
    this.pbLoading = pbLoading;
    this.svSettings = svSettings;
    this.swSendRR = swSendRR;
    this.tvBlastsHeader = tvBlastsHeader;
    this.tvCommercial = tvCommercial;
    this.tvCommercialInfo = tvCommercialInfo;
    this.tvPersonal = tvPersonal;
    this.tvPersonalInfo = tvPersonalInfo;
    this.tvSave = tvSave;
  }

  /**
   * Returns the stored root on every call; each bound field is a descendant of it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnoteSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attaching, so the root gets no container
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEnoteSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent with false lets the inflater build fitting LayoutParams while the explicit
    // addView below does the attaching; bind always sees the layout's own root.
    View root = inflater.inflate(R.layout.fragment_enote_settings, parent, false);
    // A true attachToParent needs a non-null parent, or addView on null throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be this layout's ConstraintLayout root. Its children are found with
   * findChildViewById, and the root is cast only once every lookup has passed.
   */
  @NonNull
  public static FragmentEnoteSettingsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      // Ids are checked in this order. If inputSave and tvSave are both absent, only inputSave is
      // named in the exception.
      id = R.id.inputCommercial;
      TextInputLayout inputCommercial = ViewBindings.findChildViewById(rootView, id);
      if (inputCommercial == null) {
        break missingId;
      }

      id = R.id.inputPersonal;
      TextInputLayout inputPersonal = ViewBindings.findChildViewById(rootView, id);
      if (inputPersonal == null) {
        break missingId;
      }

      id = R.id.inputSave;
      TextInputLayout inputSave = ViewBindings.findChildViewById(rootView, id);
      if (inputSave == null) {
        break missingId;
      }

      id = R.id.layoutBlasts;
      ConstraintLayout layoutBlasts = ViewBindings.findChildViewById(rootView, id);
      if (layoutBlasts == null) {
        break missingId;
      }

      id = R.id.layoutCommercial;
      ConstraintLayout layoutCommercial = ViewBindings.findChildViewById(rootView, id);
      if (layoutCommercial == null) {
        break missingId;
      }

      id = R.id.layoutPersonal;
      ConstraintLayout layoutPersonal = ViewBindings.findChildViewById(rootView, id);
      if (layoutPersonal == null) {
        break missingId;
      }

      id = R.id.layoutSave;
      ConstraintLayout layoutSave = ViewBindings.findChildViewById(rootView, id);
      if (layoutSave == null) {
        break missingId;
      }

      id = R.id.layoutSettings;
      LinearLayout layoutSettings = ViewBindings.findChildViewById(rootView, id);
      if (layoutSettings == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.svSettings;
      ScrollView svSettings = ViewBindings.findChildViewById(rootView, id);
      if (svSettings == null) {
        break missingId;
      }

      id = R.id.swSendRR;
      SwitchMaterial swSendRR = ViewBindings.findChildViewById(rootView, id);
      if (swSendRR == null) {
        break missingId;
      }

      id = R.id.tvBlastsHeader;
      TextView tvBlastsHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvBlastsHeader == null) {
        break missingId;
      }

      id = R.id.tvCommercial;
      EditText tvCommercial = ViewBindings.findChildViewById(rootView, id);
      if (tvCommercial == null) {
        break missingId;
      }

      id = R.id.tvCommercialInfo;
      TextView tvCommercialInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvCommercialInfo == null) {
        break missingId;
      }

      id = R.id.tvPersonal;
      EditText tvPersonal = ViewBindings.findChildViewById(rootView, id);
      if (tvPersonal == null) {
        break missingId;
      }

      id = R.id.tvPersonalInfo;
      TextView tvPersonalInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvPersonalInfo == null) {
        break missingId;
      }

      id = R.id.tvSave;
      EditText tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeeded. The arguments are positional and must
      // follow the constructor's parameter order exactly, and the cast throws ClassCastException
      // if the root is not a ConstraintLayout.
      return new FragmentEnoteSettingsBinding((ConstraintLayout) rootView, inputCommercial,
          inputPersonal, inputSave, layoutBlasts, layoutCommercial, layoutPersonal, layoutSave,
          layoutSettings, pbLoading, svSettings, swSendRR, tvBlastsHeader, tvCommercial,
          tvCommercialInfo, tvPersonal, tvPersonalInfo, tvSave);
    }
    // Reached only through a break, with id still holding the failed lookup. A missing tvSave, for
    // example, gives a message ending in "id/tvSave".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
