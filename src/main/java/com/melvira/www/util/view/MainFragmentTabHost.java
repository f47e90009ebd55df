/*
 * Ties each tab tag to a fragment class and switches fragments in the container passed to setup as
 * the selected tab changes. setup must run first, since addTab and the attach handling use the
 * FragmentManager, context and container it stores. addTab records a TabInfo. onAttachedToWindow
 * matches tabs to fragments the FragmentManager already holds under their tags, detaches those of
 * unselected tabs and shows the current one. doTabChanged builds the transaction that detaches the
 * previous fragment and attaches or creates the new one, and onTabChanged commits it only while
 * the view is attached.
 */
package com.melvira.www.util.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * A TabHost whose tabs are fragments shown in the container given to setup. A tab's fragment is
 * created the first time the tab is selected and is detached, not destroyed, when another tab is
 * selected.
 */
public class MainFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    private final ArrayList<TabInfo> tabs = new ArrayList<>();
    /**
     * This field and the next two are set by setup; until then they are null or 0.
     */
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    /**
     * Tab whose fragment is currently shown; doTabChanged compares against it to skip reselecting
     * the same tab.
     */
    private TabInfo lastTab;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; tab changes commit transactions
     * only while it is set.
     */
    private boolean attached;

    public MainFragmentTabHost(Context context) {
        super(context, null);
    }

    public MainFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        // Must come before super.setup, which looks up the TabWidget and tab content frame by
        // their android ids and fails if either is missing.
        ensureHierarchy(context);
        super.setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        // The host listens to its own tab changes in order to swap fragments.
        setOnTabChangedListener(this);
    }

    /**
     * Adds the TabWidget and tab content frame that TabHost.setup needs when the layout has none.
     */
    private void ensureHierarchy(Context context) {
        if (findViewById(android.R.id.tabs) == null) {
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            addView(ll, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            TabWidget tw = new TabWidget(context);
            tw.setId(android.R.id.tabs);
            tw.setOrientation(TabWidget.HORIZONTAL);
            ll.addView(tw, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));

            FrameLayout fl = new FrameLayout(context);
            fl.setId(android.R.id.tabcontent);
            // The tab content frame is kept at zero size; fragments go into containerId instead.
            ll.addView(fl, new LinearLayout.LayoutParams(0, 0, 0));
        }
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // TabHost needs content for every tab, so each tab gets an empty placeholder view.
        tabSpec.setContent(tag -> {
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        });
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clss, args);
        // Before attachment the lookup is left to onAttachedToWindow, which repeats it for every
        // tab.
        if (attached) {
            // A fragment restored by the FragmentManager for this tag is detached until selected.
            info.fragment = fragmentManager.findFragmentByTag(tag);
            if (info.fragment != null && !info.fragment.isDetached()) {
                fragmentManager.beginTransaction().detach(info.fragment).commit();
            }
        }
        tabs.add(info);
        // tabs is updated first because TabHost makes the first added tab current here and calls
        // onTabChanged, which looks the tag up in tabs.
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String currentTag = getCurrentTabTag();
        FragmentTransaction ft = null;
        for (TabInfo tab : tabs) {
            // Picks up fragments the FragmentManager still holds under these tags, for example
            // after the activity is recreated.
            tab.fragment = fragmentManager.findFragmentByTag(tab.tag);
            if (tab.fragment != null && !tab.fragment.isDetached()) {
                if (tab.tag.equals(currentTag)) {
                    // The current tab's live fragment becomes lastTab, so doTabChanged below sees
                    // no change and does not add a second copy.
                    lastTab = tab;
                } else {
                    if (ft == null) {
                        ft = fragmentManager.beginTransaction();
                    }
                    ft.detach(tab.fragment);
                }
            }
        }
        // Set before doTabChanged, so tab changes from here on commit their own transactions.
        attached = true;
        ft = doTabChanged(currentTag, ft);
        if (ft != null) {
            ft.commit();
            // Runs the committed transaction now instead of on a later main-loop pass.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Tab changes while detached build no transaction; the next onAttachedToWindow shows
        // whichever tab is current at that point.
        attached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (attached) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) {
                ft.commit();
            }
        }
    }

    private FragmentTransaction doTabChanged(String tag, FragmentTransaction ft) {
        TabInfo newTab = null;
        // There is no break, so if two tabs share a tag, the last one added wins.
        for (TabInfo tab : tabs) {
            if (tab.tag.equals(tag)) {
                newTab = tab;
            }
        }
        // For an unknown tag or the same tab, the passed transaction, possibly null, comes back
        // unchanged.
        if (newTab == null || lastTab == newTab) {
            return ft;
        }
        if (ft == null) {
            ft = fragmentManager.beginTransaction();
        }
        if (lastTab != null && lastTab.fragment != null) {
            ft.detach(lastTab.fragment);
        }
        if (newTab.fragment == null) {
            // On first selection only, the fragment is built through the manager's FragmentFactory
            // from the class name and given the tab's arguments.
            newTab.fragment = fragmentManager.getFragmentFactory().instantiate(context.getClassLoader(), newTab.clss.getName());
            newTab.fragment.setArguments(newTab.args);
            // Added under the tab tag so findFragmentByTag can find it again in onAttachedToWindow
            // or addTab.
            ft.add(containerId, newTab.fragment, newTab.tag);
        } else {
            // A fragment seen before was detached, not removed, so attaching it restores it.
            ft.attach(newTab.fragment);
        }
        lastTab = newTab;
        return ft;
    }

    private static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        /**
         * Null until the tab is first selected or a fragment is found under its tag.
         */
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }
}
