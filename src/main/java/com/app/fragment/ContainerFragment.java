/*
 * Hosts a chain of child fragments in the fcContainerView container and keeps a Stack that mirrors
 * the child FragmentManager's back stack. The initial fragment is added without a back stack
 * entry, so the Stack holds one more fragment than there are entries. Each navigate hides the top
 * fragment, adds or re-shows the target, pushes it and records a named back stack entry. A back
 * stack listener trims the Stack when entries are popped, and destroying the view pops every entry
 * unless state was saved.
 */
package com.app.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.R;

import java.util.Stack;

/**
 * 容器Fragment.
 * 1. 处理跳转逻辑
 * 2. Fragment stack保持和FragmentManager一致
 */
public abstract class ContainerFragment extends BaseFragment implements BaseFragment.Navigator {

    private Stack<BaseFragment> fragmentStack;
    private int containerId;
    private boolean stateSaved;

    @Override
    public void attachContext(Context context) {
        super.attachContext(context);
        // Created on attach, before onViewCreated and navigate use it. Each new attach starts an
        // empty stack.
        fragmentStack = new Stack<>();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getSafeContext())
                .inflate(R.layout.fragment_container, container, false);
        containerId = R.id.fcContainerView;
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Example: with Stack [A, B, C] and two entries, goBack leaves one entry. Since 1
                // < 2, distance = 3 - 1 - 1 = 1 and C is popped. navigate pushes before
                // committing, so its new entry brings the count back to size - 1 and nothing is
                // popped.
                if (getChildFragmentManager().getBackStackEntryCount() < fragmentStack.size() - 1) {
                    // back stack shrank: drop the fragments that were popped
                    int distance = fragmentStack.size() - 1 - getChildFragmentManager().getBackStackEntryCount();
                    for (int i = 0; i < distance; i++) {
                        fragmentStack.pop();
                    }
                }
            }
        });
        showInitialFragment(getArguments());
    }

    @Override
    public void onStart() {
        super.onStart();
        stateSaved = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Cleared again in onStart; onDestroyView reads this flag.
        stateSaved = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // once the state is saved the back stack is kept with it and can no longer be popped
        if (!stateSaved) {
            popAllFragments();
        }
    }

    private void showInitialFragment(Bundle args) {
        String fragmentClass = getInitialFragment();
        if (fragmentClass == null) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment already tagged with this class name, such as one restored by the child
        // manager, is shown instead of creating a new instance.
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(fragmentClass);
        if (fragment == null) {
            fragment = (BaseFragment) Fragment.instantiate(getSafeContext(), fragmentClass, args);
            fragment.setListener(this);
            transaction.add(containerId, fragment, fragmentClass);
        } else {
            transaction.show(fragment);
        }
        fragmentStack.push(fragment);

        transaction.commit();
    }

    /**
     * Fully qualified class name of the first child; returning null shows nothing.
     */
    protected abstract String getInitialFragment();

    @Override
    public void navigate(String fragmentClass, Bundle args) {
        if (fragmentStack != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (fragmentStack.size() != 0) {
                transaction.hide(fragmentStack.peek());
            }
            // Tags are class names, so navigating to a class already in the manager re-shows that
            // instance and ignores args.
            BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(fragmentClass);
            if (fragment == null) {
                fragment = (BaseFragment) Fragment.instantiate(getSafeContext(), fragmentClass, args);
                transaction.add(containerId, fragment, fragmentClass);
                fragment.setListener(this);
            } else {
                transaction.show(fragment);
            }
            fragmentStack.push(fragment);
            transaction.addToBackStack(getClass().getName());
            transaction.commit();
        }
    }

    @Override
    public void goBack() {
        // Pops synchronously, so the listener has trimmed the Stack before this returns. With no
        // entries nothing is popped and the initial fragment stays.
        getChildFragmentManager().popBackStackImmediate();
    }

    private void popAllFragments() {
        int count = getChildFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            // Every entry shares this name, so each inclusive pop removes only the newest one.
            // count calls, for example 3 for three entries, empty the back stack.
            getChildFragmentManager().popBackStackImmediate(getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

}
