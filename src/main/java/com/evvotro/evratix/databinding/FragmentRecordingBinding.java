/*
 * Holds typed references to the views of the fragment_recording layout, so callers do not repeat
 * id lookups. Either inflate overload inflates the layout and passes the root to bind. bind finds
 * each required child by id in a fixed sequence and throws on the first one that is absent. Only
 * when every lookup succeeds does bind call the private constructor, which stores all references
 * in final fields. getRoot returns the root LinearLayout for the host to display, and callers
 * holding an already inflated view can call bind directly.
 */
package com.evvotro.evratix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;
import com.evvotro.evratix.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * All fields are final and set once in the constructor, so a binding always reflects the view tree
 * it was built from; inflating again yields a new instance with new views.
 */
public final class FragmentRecordingBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to LinearLayout; it is kept private and exposed only through
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView alignment;

  /**
   * Both chart fields are MPAndroidChart LineChart views. LineChartMotion is looked up first in
   * bind, so it is the id reported when no view of the layout is found.
   */
  @NonNull
  public final LineChart LineChartMotion;

  @NonNull
  public final LineChart LineChartNoise;

  @NonNull
  public final TextView LiveMotionDataLabel;

  @NonNull
  public final TextView LiveNoiseDataLabel;

  @NonNull
  public final TextView MicrophoneVoltage;

  @NonNull
  public final TextView RawAccelerometerValuesLabel;

  /**
   * This is the AppCompat Toolbar, not android.widget.Toolbar, so the layout element with this id
   * must be the androidx class or a subclass for the assignment in bind to succeed.
   */
  @NonNull
  public final Toolbar RecordingToolbar;

  @NonNull
  public final TextView TitleLabel;

  @NonNull
  public final TextView UnitsLabelView;

  @NonNull
  public final TextView approxDBs;

  /**
   * GifImageView comes from the android-gif-drawable library and extends ImageView, so it can show
   * animated GIFs where a plain ImageView cannot.
   */
  @NonNull
  public final GifImageView arrowDownImageView;

  @NonNull
  public final GifImageView arrowUpImageView;

  @NonNull
  public final ImageView arrows;

  /**
   * R.id.bottomControlPanel is also looked up by FragmentSavedtestsBinding; ids are shared across
   * layouts, and each binding searches only under its own root.
   */
  @NonNull
  public final LinearLayout bottomControlPanel;

  @NonNull
  public final ImageView dot;

  @NonNull
  public final LinearLayout liveMotionDatalink;

  @NonNull
  public final LinearLayout liveNoiseDataLink;

  @NonNull
  public final ImageView logoView;

  @NonNull
  public final ImageView motionOffImageView;

  @NonNull
  public final ImageView motionOnImageView;

  @NonNull
  public final ImageView noiseOffImageView;

  @NonNull
  public final ImageView noiseOnImageView;

  /**
   * Typed as Button, so a view with this id of another class fails in bind with ClassCastException
   * rather than the missing-view error.
   */
  @NonNull
  public final Button stopButton;

  @NonNull
  public final TextView stopLabel;

  @NonNull
  public final TextView stopText;

  @NonNull
  public final TextView timerTextLabelView;

  @NonNull
  public final TextView timerTextLabelViewMin;

  @NonNull
  public final TextView timerTextView;

  /**
   * Private so that instances come only from bind, which guarantees every argument is non-null.
   * The parameter order differs from bind's lookup order, so match arguments by name when adding a
   * view.
   */
  private FragmentRecordingBinding(@NonNull LinearLayout rootView, @NonNull TextView alignment,
      @NonNull LineChart LineChartMotion, @NonNull LineChart LineChartNoise,
      @NonNull TextView LiveMotionDataLabel, @NonNull TextView LiveNoiseDataLabel,
      @NonNull TextView MicrophoneVoltage, @NonNull TextView RawAccelerometerValuesLabel,
      @NonNull Toolbar RecordingToolbar, @NonNull TextView TitleLabel,
      @NonNull TextView UnitsLabelView, @NonNull TextView approxDBs,
      @NonNull GifImageView arrowDownImageView, @NonNull GifImageView arrowUpImageView,
      @NonNull ImageView arrows, @NonNull LinearLayout bottomControlPanel, @NonNull ImageView dot,
      @NonNull LinearLayout liveMotionDatalink, @NonNull LinearLayout liveNoiseDataLink,
      @NonNull ImageView logoView, @NonNull ImageView motionOffImageView,
      @NonNull ImageView motionOnImageView, @NonNull ImageView noiseOffImageView,
      @NonNull ImageView noiseOnImageView, @NonNull Button stopButton, @NonNull TextView stopLabel,
      @NonNull TextView stopText, @NonNull TextView timerTextLabelView,
      @NonNull TextView timerTextLabelViewMin, @NonNull TextView timerTextView) {
    this.rootView = rootView;
    this.alignment = alignment;
    this.LineChartMotion = LineChartMotion;
    this.LineChartNoise = LineChartNoise;
    this.LiveMotionDataLabel = LiveMotionDataLabel;
    this.LiveNoiseDataLabel = LiveNoiseDataLabel;
    this.MicrophoneVoltage = MicrophoneVoltage;
    this.RawAccelerometerValuesLabel = RawAccelerometerValuesLabel;
    this.RecordingToolbar = RecordingToolbar;
    this.TitleLabel = TitleLabel;
    this.UnitsLabelView = UnitsLabelView;
    this.approxDBs = approxDBs;
    this.arrowDownImageView = arrowDownImageView;
    this.arrowUpImageView = arrowUpImageView;
    this.arrows = arrows;
    this.bottomControlPanel = bottomControlPanel;
    this.dot = dot;
    this.liveMotionDatalink = liveMotionDatalink;
    this.liveNoiseDataLink = liveNoiseDataLink;
    this.logoView = logoView;
    this.motionOffImageView = motionOffImageView;
    this.motionOnImageView = motionOnImageView;
    this.noiseOffImageView = noiseOffImageView;
    this.noiseOnImageView = noiseOnImageView;
    this.stopButton = stopButton;
    this.stopLabel = stopLabel;
    this.stopText = stopText;
    this.timerTextLabelView = timerTextLabelView;
    this.timerTextLabelViewMin = timerTextLabelViewMin;
    this.timerTextView = timerTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view object that was given to bind.
    return rootView;
  }

  @NonNull
  public static FragmentRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no layout params from a parent and is left
    // detached for the caller to attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout root rather than the
    // parent, which is what bind needs. A non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_recording, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true; with a null parent this
      // call throws NullPointerException.
      parent.addView(root);
    }
    // If bind throws here, the root has already been added to the parent when attachToParent was
    // true.
    return bind(root);
  }

  @NonNull
  public static FragmentRecordingBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // The labeled block is the single exit for every failed lookup; only the return statement at
    // its end skips the throw that follows the block.
    missingId: {
      // Lookups run in this fixed order. If both LineChartMotion and timerTextView are absent, the
      // first break happens here and the exception names LineChartMotion.
      id = R.id.LineChartMotion;
      // findChildViewById returns null when no view with this id is found. Its generic result is
      // cast to the declared type, so a view of the wrong class throws ClassCastException instead.
      LineChart LineChartMotion = ViewBindings.findChildViewById(rootView, id);
      if (LineChartMotion == null) {
        break missingId;
      }

      id = R.id.LineChartNoise;
      LineChart LineChartNoise = ViewBindings.findChildViewById(rootView, id);
      if (LineChartNoise == null) {
        break missingId;
      }

      id = R.id.LiveMotionDataLabel;
      TextView LiveMotionDataLabel = ViewBindings.findChildViewById(rootView, id);
      if (LiveMotionDataLabel == null) {
        break missingId;
      }

      id = R.id.LiveNoiseDataLabel;
      TextView LiveNoiseDataLabel = ViewBindings.findChildViewById(rootView, id);
      if (LiveNoiseDataLabel == null) {
        break missingId;
      }

      id = R.id.MicrophoneVoltage;
      TextView MicrophoneVoltage = ViewBindings.findChildViewById(rootView, id);
      if (MicrophoneVoltage == null) {
        break missingId;
      }

      id = R.id.RawAccelerometerValuesLabel;
      TextView RawAccelerometerValuesLabel = ViewBindings.findChildViewById(rootView, id);
      if (RawAccelerometerValuesLabel == null) {
        break missingId;
      }

      id = R.id.RecordingToolbar;
      Toolbar RecordingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (RecordingToolbar == null) {
        break missingId;
      }

      id = R.id.TitleLabel;
      TextView TitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (TitleLabel == null) {
        break missingId;
      }

      id = R.id.UnitsLabelView;
      TextView UnitsLabelView = ViewBindings.findChildViewById(rootView, id);
      if (UnitsLabelView == null) {
        break missingId;
      }

      id = R.id.alignment;
      TextView alignment = ViewBindings.findChildViewById(rootView, id);
      if (alignment == null) {
        break missingId;
      }

      id = R.id.approxDBs;
      TextView approxDBs = ViewBindings.findChildViewById(rootView, id);
      if (approxDBs == null) {
        break missingId;
      }

      id = R.id.arrowDownImageView;
      GifImageView arrowDownImageView = ViewBindings.findChildViewById(rootView, id);
      if (arrowDownImageView == null) {
        break missingId;
      }

      id = R.id.arrowUpImageView;
      GifImageView arrowUpImageView = ViewBindings.findChildViewById(rootView, id);
      if (arrowUpImageView == null) {
        break missingId;
      }

      id = R.id.arrows;
      ImageView arrows = ViewBindings.findChildViewById(rootView, id);
      if (arrows == null) {
        break missingId;
      }

      id = R.id.bottomControlPanel;
      LinearLayout bottomControlPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomControlPanel == null) {
        break missingId;
      }

      id = R.id.dot;
      ImageView dot = ViewBindings.findChildViewById(rootView, id);
      if (dot == null) {
        break missingId;
      }

      id = R.id.liveMotionDatalink;
      LinearLayout liveMotionDatalink = ViewBindings.findChildViewById(rootView, id);
      if (liveMotionDatalink == null) {
        break missingId;
      }

      id = R.id.liveNoiseDataLink;
      LinearLayout liveNoiseDataLink = ViewBindings.findChildViewById(rootView, id);
      if (liveNoiseDataLink == null) {
        break missingId;
      }

      id = R.id.logoView;
      ImageView logoView = ViewBindings.findChildViewById(rootView, id);
      if (logoView == null) {
        break missingId;
      }

      id = R.id.motionOffImageView;
      ImageView motionOffImageView = ViewBindings.findChildViewById(rootView, id);
      if (motionOffImageView == null) {
        break missingId;
      }

      id = R.id.motionOnImageView;
      ImageView motionOnImageView = ViewBindings.findChildViewById(rootView, id);
      if (motionOnImageView == null) {
        break missingId;
      }

      id = R.id.noiseOffImageView;
      ImageView noiseOffImageView = ViewBindings.findChildViewById(rootView, id);
      if (noiseOffImageView == null) {
        break missingId;
      }

      id = R.id.noiseOnImageView;
      ImageView noiseOnImageView = ViewBindings.findChildViewById(rootView, id);
      if (noiseOnImageView == null) {
        break missingId;
      }

      id = R.id.stopButton;
      Button stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.stopLabel;
      TextView stopLabel = ViewBindings.findChildViewById(rootView, id);
      if (stopLabel == null) {
        break missingId;
      }

      id = R.id.stopText;
      TextView stopText = ViewBindings.findChildViewById(rootView, id);
      if (stopText == null) {
        break missingId;
      }

      id = R.id.timerTextLabelView;
      TextView timerTextLabelView = ViewBindings.findChildViewById(rootView, id);
      if (timerTextLabelView == null) {
        break missingId;
      }

      id = R.id.timerTextLabelViewMin;
      TextView timerTextLabelViewMin = ViewBindings.findChildViewById(rootView, id);
      if (timerTextLabelViewMin == null) {
        break missingId;
      }

      id = R.id.timerTextView;
      TextView timerTextView = ViewBindings.findChildViewById(rootView, id);
      if (timerTextView == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout; a root of another class throws
      // ClassCastException even after all thirty lookups succeed.
      return new FragmentRecordingBinding((LinearLayout) rootView, alignment, LineChartMotion,
          LineChartNoise, LiveMotionDataLabel, LiveNoiseDataLabel, MicrophoneVoltage,
          RawAccelerometerValuesLabel, RecordingToolbar, TitleLabel, UnitsLabelView, approxDBs,
          arrowDownImageView, arrowUpImageView, arrows, bottomControlPanel, dot,
          liveMotionDatalink, liveNoiseDataLink, logoView, motionOffImageView, motionOnImageView,
          noiseOffImageView, noiseOnImageView, stopButton, stopLabel, stopText, timerTextLabelView,
          timerTextLabelViewMin, timerTextView);
    }
    // getResourceName returns the full name, for example "com.evvotro.evratix:id/stopButton",
    // so the message names the failing id.
    String missingId = rootView.getResources().getResourceName(id);
    // Binding stops at the first missing view, so later views are never checked and no partial
    // binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
