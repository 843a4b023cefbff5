/*
 * Holds typed references to the report popup's views: a header, a back button and its container, a
 * share button and a WebView. The inflate overloads inflate the report layout and pass its root to
 * bind. bind finds the five child views in order and passes them to the private constructor. bind
 * throws on the first missing id, so a returned binding has no null fields.
 */
package com.evvotro.evratix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvotro.evratix.R;

public final class PopupReportBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; no public field refers to the root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView backButton;

  @NonNull
  public final LinearLayout backButtonContainer;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final WebView reportWebView;

  @NonNull
  public final ImageView shareButton;

  private PopupReportBinding(@NonNull LinearLayout rootView, @NonNull TextView backButton,
      @NonNull LinearLayout backButtonContainer, @NonNull ConstraintLayout headerLayout,
      @NonNull WebView reportWebView, @NonNull ImageView shareButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backButtonContainer = backButtonContainer;
    this.headerLayout = headerLayout;
    this.reportWebView = reportWebView;
    this.shareButton = shareButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the return value is the layout root. Attachment, when asked for, happens
    // below, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.popup_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupReportBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // id is set before each lookup, so on a break it names the missing view. For example, if
    // reportWebView is absent, the message names R.id.reportWebView, and shareButton is not looked
    // up.
    missingId: {
      id = R.id.backButton;
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.backButtonContainer;
      LinearLayout backButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (backButtonContainer == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.reportWebView;
      WebView reportWebView = ViewBindings.findChildViewById(rootView, id);
      if (reportWebView == null) {
        break missingId;
      }

      id = R.id.shareButton;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      // The root cast to LinearLayout runs only after all five lookups succeed, and it throws
      // ClassCastException for any other root type.
      return new PopupReportBinding((LinearLayout) rootView, backButton, backButtonContainer,
          headerLayout, reportWebView, shareButton);
    }
    // The resource name in package:type/name form makes the message readable instead of showing a
    // bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
