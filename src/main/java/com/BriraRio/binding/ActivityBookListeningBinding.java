/*
 * Declares the view fields shared by both book-listening layout variants, plus the static entry
 * points that inflate or bind that layout. Subclasses map a view tree to slots and pass each view
 * to the protected constructor, which only stores it in a final field. The overloads without a
 * component fill in DataBindingUtil's default component and forward to the overloads that take
 * one. Those overloads call DataBindingUtil or ViewDataBinding.bind with the
 * activity_book_listening layout id.
 */
package com.BriraRio.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvovan.R;
import com.BriraRio.widget.TopBar;

public abstract class ActivityBookListeningBinding extends ViewDataBinding {
  public final ImageView ablBookCoverView;

  public final ConstraintLayout ablBottomBar;

  public final RecyclerView ablRecyclerView;

  /**
   * Null when ActivityBookListeningBindingImpl is used, and so are controlLayout, divideLine and
   * guideline3.
   */
  public final RelativeLayout actionBar;

  public final TextView ageView;

  public final ConstraintLayout bookInfoLayout;

  public final CardView cardView3;

  public final ConstraintLayout controlLayout;

  public final ImageView divideLine;

  public final Guideline guideline3;

  public final Guideline guideline4;

  public final ImageButton modeBtn;

  public final ImageButton nextBtn;

  public final ImageButton playBtn;

  public final TextView playingTitleView;

  public final FrameLayout popupBg;

  public final ProgressBar progressBar;

  public final TextView publisherView;

  public final TextView textView4;

  public final TextView textView5;

  public final ImageButton timeBtn;

  public final TextView titleView;

  public final ImageView toolBarNavBtn;

  public final TextView toolBarTitleView;

  /**
   * Null when ActivityBookListeningAltBindingImpl is used, and so is topParentBlue; which view
   * fields exist depends on the implementation that was built.
   */
  public final TopBar topBar;

  public final RelativeLayout topParentBlue;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields to track, and both
   * implementations pass 0. Each view is stored exactly as given, null included, without checks.
   */
  protected ActivityBookListeningBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageView ablBookCoverView, ConstraintLayout ablBottomBar,
      RecyclerView ablRecyclerView, RelativeLayout actionBar, TextView ageView,
      ConstraintLayout bookInfoLayout, CardView cardView3, ConstraintLayout controlLayout,
      ImageView divideLine, Guideline guideline3, Guideline guideline4, ImageButton modeBtn,
      ImageButton nextBtn, ImageButton playBtn, TextView playingTitleView, FrameLayout popupBg,
      ProgressBar progressBar, TextView publisherView, TextView textView4, TextView textView5,
      ImageButton timeBtn, TextView titleView, ImageView toolBarNavBtn, TextView toolBarTitleView,
      TopBar topBar, RelativeLayout topParentBlue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ablBookCoverView = ablBookCoverView;
    this.ablBottomBar = ablBottomBar;
    this.ablRecyclerView = ablRecyclerView;
    this.actionBar = actionBar;
    this.ageView = ageView;
    this.bookInfoLayout = bookInfoLayout;
    this.cardView3 = cardView3;
    this.controlLayout = controlLayout;
    this.divideLine = divideLine;
    this.guideline3 = guideline3;
    this.guideline4 = guideline4;
    this.modeBtn = modeBtn;
    this.nextBtn = nextBtn;
    this.playBtn = playBtn;
    this.playingTitleView = playingTitleView;
    this.popupBg = popupBg;
    this.progressBar = progressBar;
    this.publisherView = publisherView;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.timeBtn = timeBtn;
    this.titleView = titleView;
    this.toolBarNavBtn = toolBarNavBtn;
    this.toolBarTitleView = toolBarTitleView;
    this.topBar = topBar;
    this.topParentBlue = topParentBlue;
  }

  public static ActivityBookListeningBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form using DataBindingUtil's default component; attachToRoot only
    // takes effect when root is not null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityBookListeningBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityBookListeningBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityBookListeningBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot,
      DataBindingComponent component) {
    // DataBindingUtil inflates activity_book_listening under root and returns the binding built
    // for the inflated tree, which can be either implementation.
    return (ActivityBookListeningBinding)DataBindingUtil.<ActivityBookListeningBinding>inflate(inflater, R.layout.activity_book_listening, root, attachToRoot, component);
  }

  public static ActivityBookListeningBinding inflate(LayoutInflater inflater,
      DataBindingComponent component) {
    // Inflates detached: with no parent, the root's layout params are not applied, and the caller
    // must attach the view itself.
    return (ActivityBookListeningBinding)DataBindingUtil.<ActivityBookListeningBinding>inflate(inflater, R.layout.activity_book_listening, null, false, component);
  }

  public static ActivityBookListeningBinding bind(View view,
      DataBindingComponent component) {
    // Binds a view that is already inflated, through ViewDataBinding's static bind with this
    // layout id, instead of inflating anew.
    return (ActivityBookListeningBinding)bind(component, view, R.layout.activity_book_listening);
  }
}
