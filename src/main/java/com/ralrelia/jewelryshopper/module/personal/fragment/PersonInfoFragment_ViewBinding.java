/*
 * Connects PersonInfoFragment's view fields to the views of its inflated layout and later releases
 * them. The constructor looks up each id in the source view and assigns it to the matching field.
 * If an id is missing or has the wrong type, the quoted field name is used in the error. unbind
 * sets every field to null so the fragment stops holding the view tree, and it may be called only
 * once per binding.
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrelia.jewelryshopper.R;

public class PersonInfoFragment_ViewBinding implements Unbinder {
  /**
   * Stays non-null between construction and unbind; unbind uses null here to detect a second call.
   */
  private PersonInfoFragment target;

  @UiThread
  public PersonInfoFragment_ViewBinding(PersonInfoFragment target, View source) {
    this.target = target;

    // clBack is the only field stored as a plain View, since it serves only as a click target, so
    // no type is checked for it.
    target.clBack = Utils.findRequiredView(source, R.id.clBack, "field 'clBack'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickName'", TextView.class);
    target.tvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'tvCompanyName'", TextView.class);
    target.ivQrcode = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'ivQrcode'", ImageView.class);
    target.tvClickReplaceQr = Utils.findRequiredViewAsType(source, R.id.tvClickReplace, "field 'tvClickReplaceQr'", TextView.class);
    target.tvEditInfo = Utils.findRequiredViewAsType(source, R.id.tvEdit, "field 'tvEditInfo'", TextView.class);
    target.tvSex = Utils.findRequiredViewAsType(source, R.id.tvSex, "field 'tvSex'", TextView.class);
    target.tvAgeRange = Utils.findRequiredViewAsType(source, R.id.tvAgeRang, "field 'tvAgeRange'", TextView.class);
    target.tvWorkYears = Utils.findRequiredViewAsType(source, R.id.tvWorkYears, "field 'tvWorkYears'", TextView.class);
    target.tvMaritalStatus = Utils.findRequiredViewAsType(source, R.id.tvMaritalStatus, "field 'tvMaritalStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonInfoFragment target = this.target;
    // A second unbind fails at once instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clBack = null;
    target.tvTitle = null;
    target.ivAvatar = null;
    target.tvNickName = null;
    target.tvCompanyName = null;
    target.ivQrcode = null;
    target.tvClickReplaceQr = null;
    target.tvEditInfo = null;
    target.tvSex = null;
    target.tvAgeRange = null;
    target.tvWorkYears = null;
    target.tvMaritalStatus = null;
  }
}
