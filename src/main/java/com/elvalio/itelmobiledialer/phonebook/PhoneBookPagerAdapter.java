/*
 * ViewPager calls instantiateItem and destroyItem for a batch of pages, then finishUpdate. Every
 * attach, detach, add and remove in the batch goes into one transaction, committed there. Each
 * page is the fragment at its position in the given list.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The phone book's pages, in the order given. support-v4 r7 has no child fragment managers, so
 * the pages are kept in the activity's, tagged by position; a page scrolled far away is detached.
 * The pages of a phone book view that went away (the details replaced it) are still there under
 * the same tags, in a pager no longer shown: they are removed and this pager's own pages added.
 */
final class PhoneBookPagerAdapter extends PagerAdapter {
    private static final String TAG = "phonebook:page:";
    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments;
    /**
     * Open only between the first instantiateItem or destroyItem of a batch and finishUpdate; null
     * otherwise.
     */
    private FragmentTransaction transaction;

    PhoneBookPagerAdapter(Fragment owner, List<Fragment> fragments) {
        this.fragmentManager = owner.getActivity().getSupportFragmentManager();
        this.fragments = fragments;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment page = fragments.get(position);
        // A tag is the prefix plus the position, so page 0 is tagged phonebook:page:0.
        Fragment tagged = fragmentManager.findFragmentByTag(TAG + position);
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        if (tagged == page) {
            // The same instance is still in the manager, only detached, so attaching rebuilds its
            // view with its state kept.
            transaction.attach(page);
        } else {
            if (tagged != null) {
                transaction.remove(tagged);
            }
            // The container must have an id, since the page is added into it by id.
            transaction.add(container.getId(), page, TAG + position);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object page) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Detach destroys the page's view but keeps the fragment in the manager, so a later
        // instantiateItem can attach it again.
        transaction.detach((Fragment) page);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commit();
            transaction = null;
            // Runs the commit at once, so the pages' views exist before ViewPager asks
            // isViewFromObject.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object page) {
        return ((Fragment) page).getView() == view;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
