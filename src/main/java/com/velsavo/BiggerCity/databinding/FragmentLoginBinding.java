/*
 * Binds the login screen layout: credential fields, login button, recover and sign-up links, a web
 * view, two progress bars, a toolbar and a spacing view. bind checks each required id one after
 * another and throws on the first that is absent. inflate builds the view tree and passes its root
 * to bind. The root is exposed twice, as rootView through getRoot and as the public layoutMain
 * field.
 */
package com.velsavo.BiggerCity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsavo.BiggerCity.R;
import com.velsavo.BiggerCity.utils.LollipopFixedWebView;

public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final ImageView ivLogo;

  /**
   * Same object as the root view, not a separate child; see bind.
   */
  @NonNull
  public final RelativeLayout layoutMain;

  @NonNull
  public final RelativeLayout layoutRegister;

  @NonNull
  public final LollipopFixedWebView lollipopFixedWebView;

  /**
   * pbLoading and progressBar are separate views with their own ids, and both must exist for bind
   * to succeed.
   */
  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ScrollView svMain;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final TextView tvRecover;

  @NonNull
  public final TextView tvSignUp;

  @NonNull
  public final View viewPadding;

  /**
   * Takes fifteen views in a fixed order that must match the call in bind. Besides the root, there
   * are two EditTexts, two ProgressBars and two RelativeLayouts, so a swapped argument would still
   * compile.
   */
  private FragmentLoginBinding(@NonNull RelativeLayout rootView, @NonNull Button btnLogin,
      @NonNull EditText etPassword, @NonNull EditText etUsername, @NonNull ImageView ivLogo,
      @NonNull RelativeLayout layoutMain, @NonNull RelativeLayout layoutRegister,
      @NonNull LollipopFixedWebView lollipopFixedWebView, @NonNull ProgressBar pbLoading,
      @NonNull ProgressBar progressBar, @NonNull ScrollView svMain, @NonNull Toolbar toolBar,
      @NonNull TextView tvRecover, @NonNull TextView tvSignUp, @NonNull View viewPadding) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.etPassword = etPassword;
    this.etUsername = etUsername;
    this.ivLogo = ivLogo;
    this.layoutMain = layoutMain;
    this.layoutRegister = layoutRegister;
    this.lollipopFixedWebView = lollipopFixedWebView;
    this.pbLoading = pbLoading;
    this.progressBar = progressBar;
    this.svMain = svMain;
    this.toolBar = toolBar;
    this.tvRecover = tvRecover;
    this.tvSignUp = tvSignUp;
    this.viewPadding = viewPadding;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a binding whose root is detached and carries no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    // With attachToParent true, the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block: each break jumps past the return to the exception code, with id holding the
    // id of the failed lookup.
    missingId: {
      id = R.id.btnLogin;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etUsername;
      EditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      // layoutMain is taken from the root itself, not looked up, so it can never be the missing
      // view, and id is left unchanged here.
      RelativeLayout layoutMain = (RelativeLayout) rootView;

      id = R.id.layoutRegister;
      RelativeLayout layoutRegister = ViewBindings.findChildViewById(rootView, id);
      if (layoutRegister == null) {
        break missingId;
      }

      // The web view is a custom subclass; a plain WebView under this id would fail the typed
      // assignment with a ClassCastException.
      id = R.id.lollipopFixedWebView;
      LollipopFixedWebView lollipopFixedWebView = ViewBindings.findChildViewById(rootView, id);
      if (lollipopFixedWebView == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.svMain;
      ScrollView svMain = ViewBindings.findChildViewById(rootView, id);
      if (svMain == null) {
        break missingId;
      }

      id = R.id.toolBar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.tvRecover;
      TextView tvRecover = ViewBindings.findChildViewById(rootView, id);
      if (tvRecover == null) {
        break missingId;
      }

      id = R.id.tvSignUp;
      TextView tvSignUp = ViewBindings.findChildViewById(rootView, id);
      if (tvSignUp == null) {
        break missingId;
      }

      id = R.id.viewPadding;
      View viewPadding = ViewBindings.findChildViewById(rootView, id);
      if (viewPadding == null) {
        break missingId;
      }

      // rootView is cast again here, and the same object fills both the rootView and layoutMain
      // slots.
      return new FragmentLoginBinding((RelativeLayout) rootView, btnLogin, etPassword, etUsername,
          ivLogo, layoutMain, layoutRegister, lollipopFixedWebView, pbLoading, progressBar, svMain,
          toolBar, tvRecover, tvSignUp, viewPadding);
    }
    // Converts the failed id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
