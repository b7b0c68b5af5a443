/*
 * Base for dialogs shown without a title and in a bottom-dialog theme. onCreateView builds the
 * content through three abstract steps that subclasses fill in, called in a fixed order: create
 * the view, look up its children, then wire listeners and state.
 */
package com.BriraRio.xuetang.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BriraRio.R;

public abstract class BottomDialogFragment extends DialogFragment implements View.OnClickListener{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.XtBottomDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(inflater, container, savedInstanceState);
        // bindViews runs before setupViews, so setup can use the fields that binding fills.
        bindViews(view);
        setupViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void bindViews(View view);

    protected abstract void setupViews(View view);
}
