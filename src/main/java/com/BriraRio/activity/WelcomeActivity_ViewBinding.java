/*
 * Fills WelcomeActivity's view fields by id, as ButterKnife.bind expects, and sets them back to
 * null on unbind.
 */
package com.BriraRio.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.BriraRio.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
    private WelcomeActivity target;

    @UiThread
    public WelcomeActivity_ViewBinding(WelcomeActivity target) {
        // Uses the window's decor view as the root, so every id is searched across the whole
        // window content.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WelcomeActivity_ViewBinding(WelcomeActivity target, View source) {
        this.target = target;

        // Three text views are looked up as optional and may be left null. The button is required,
        // so a layout without it fails here.
        target.accountTxtView = Utils.findOptionalViewAsType(source, R.id.accountTxtView, "field 'accountTxtView'", TextView.class);
        target.daysTxtView = Utils.findOptionalViewAsType(source, R.id.daysTxtView, "field 'daysTxtView'", TextView.class);
        target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
        target.txtTxtView = Utils.findOptionalViewAsType(source, R.id.txtTxtView, "field 'txtTxtView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WelcomeActivity target = this.target;
        // unbind may run only once; a second call throws because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.accountTxtView = null;
        target.daysTxtView = null;
        target.button = null;
        target.txtTxtView = null;
    }
}
