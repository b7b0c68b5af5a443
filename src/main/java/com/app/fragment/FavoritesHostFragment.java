/*
 * Container page whose initial child fragment is LotteryFragment and whose page name is null.
 */
package com.app.fragment;

public class FavoritesHostFragment extends ContainerFragment {

    @Override
    protected String getInitialFragment() {
        return LotteryFragment.class.getName();
    }
    @Override
    public String getPageName() {
        return null;
    }

}
