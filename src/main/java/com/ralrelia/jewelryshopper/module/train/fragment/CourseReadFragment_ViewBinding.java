/*
 * Connects CourseReadFragment's annotated view fields to the inflated layout by id. The
 * constructor looks up each view in the source view and assigns it to the target, and unbind
 * clears the target and sets every field back to null. Fields declared as ImageView, SeekBar,
 * TextView or WebView are cast to that type, while those declared as View are assigned without a
 * cast.
 */
package com.ralrelia.jewelryshopper.module.train.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrelia.jewelryshopper.R;

public class CourseReadFragment_ViewBinding implements Unbinder {
  private CourseReadFragment target;

  @UiThread
  public CourseReadFragment_ViewBinding(CourseReadFragment target, View source) {
    this.target = target;

    target.sbProgressBar = Utils.findRequiredViewAsType(source, R.id.sbProgressBar, "field 'sbProgressBar'", SeekBar.class);
    target.tvListenedTime = Utils.findRequiredViewAsType(source, R.id.tvListenedTime, "field 'tvListenedTime'", TextView.class);
    target.tvTotalTime = Utils.findRequiredViewAsType(source, R.id.tvTotalTime, "field 'tvTotalTime'", TextView.class);
    target.ivDownloadAudio = Utils.findRequiredViewAsType(source, R.id.ivDownloadAudio, "field 'ivDownloadAudio'", ImageView.class);
    target.ivAnswer = Utils.findRequiredView(source, R.id.ivAnswer, "field 'ivAnswer'");
    target.ivPrevious = Utils.findRequiredView(source, R.id.ivPrevious, "field 'ivPrevious'");
    target.ivNext = Utils.findRequiredView(source, R.id.ivNext, "field 'ivNext'");
    // The field is named ivConstol but is bound to the ivControl id, so renaming either side must
    // keep this pairing.
    target.ivConstol = Utils.findRequiredViewAsType(source, R.id.ivControl, "field 'ivConstol'", ImageView.class);
    target.ivMode = Utils.findRequiredViewAsType(source, R.id.ivMode, "field 'ivMode'", ImageView.class);
    target.ivAudioList = Utils.findRequiredViewAsType(source, R.id.ivAudioList, "field 'ivAudioList'", ImageView.class);
    target.clHomework = Utils.findRequiredView(source, R.id.clHomework, "field 'clHomework'");
    target.tvModeTips = Utils.findRequiredViewAsType(source, R.id.tvModeTips, "field 'tvModeTips'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseReadFragment target = this.target;
    // The target is cleared first, so a second unbind throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sbProgressBar = null;
    target.tvListenedTime = null;
    target.tvTotalTime = null;
    target.ivDownloadAudio = null;
    target.ivAnswer = null;
    target.ivPrevious = null;
    target.ivNext = null;
    target.ivConstol = null;
    target.ivMode = null;
    target.ivAudioList = null;
    target.clHomework = null;
    target.tvModeTips = null;
    target.mWebView = null;
  }
}
