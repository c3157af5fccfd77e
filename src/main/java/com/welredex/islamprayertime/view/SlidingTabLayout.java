/*
 * Shows one icon tab per page of a ViewPager inside a horizontally scrolling strip. setViewPager
 * clears the SlidingTabStrip, puts a TabPageChangeListener on the pager and calls
 * populateTabStrip, which asks the adapter (cast to IconPagerAdapter, so any other adapter type
 * fails) for a page count and an icon per page. scrollToTab moves the scroll position so a tab
 * sits near the left edge, and onAttachedToWindow uses it to show the pager's current page. The
 * colour setters only forward to the strip.
 */
package com.welredex.islamprayertime.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welredex.islamprayertime.adapter.IconPagerAdapter;

public class SlidingTabLayout extends HorizontalScrollView {
    ViewPager viewPager;
    ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Created in the constructor and added as this view's only child; every tab view lives in it.
     */
    final SlidingTabStrip tabStrip;
    private int titleOffset;
    private int tabViewLayoutId;
    private int tabViewTextId;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // 24 dp converted to pixels, e.g. density 2.0 gives 48 px, kept as the margin scrollToTab
        // leaves before a tab.
        this.titleOffset = (int) (24.0f * getResources().getDisplayMetrics().density);
        this.tabStrip = new SlidingTabStrip(context);
        // Width -1 (MATCH_PARENT) together with setFillViewport(true) stretches the strip to at
        // least the visible width; height -2 is WRAP_CONTENT.
        this.addView(this.tabStrip, -1, -2);
    }

    /**
     * One TabClickListener is shared by all tabs. When tabViewLayoutId is 0 the default ImageView
     * is used; a custom layout is searched for tabViewTextId, and its root is used if it is itself
     * an ImageView.
     */
    private void populateTabStrip() {
        View view;
        IconPagerAdapter androidiconpageradapter = (IconPagerAdapter) this.viewPager.getAdapter();
        TabClickListener tabviewclicklistener = new TabClickListener(this);
        for (int i = 0; i < androidiconpageradapter.getCount(); i++) {
            view = null;
            ImageView iv = null;
            if (this.tabViewLayoutId != 0) {
                view = LayoutInflater.from(this.getContext()).inflate(this.tabViewLayoutId, this.tabStrip, false);
                iv = (ImageView) view.findViewById(this.tabViewTextId);
            }
            if (view == null) {
                view = this.createDefaultTabView(this.getContext());
            }
            if (iv == null && ImageView.class.isInstance(view)) {
                iv = (ImageView) view;
            }
            iv.setImageResource(androidiconpageradapter.getPageIconResId(i));
            view.setOnClickListener(tabviewclicklistener);
            this.tabStrip.addView(view);
        }

    }

    /**
     * Scrolls so tab i, shifted by j pixels, sits titleOffset from the left edge; an empty strip
     * or an out-of-range index does nothing. With tab left 300, j 0 and titleOffset 48 it scrolls
     * to 252; tab 0 with j 0 scrolls to 0.
     */
    final void scrollToTab(int i, int j) {
        int k = this.tabStrip.getChildCount();
        if (k != 0 && i >= 0 && i < k) {
            View view = this.tabStrip.getChildAt(i);
            if (view != null) {
                int l = j + view.getLeft();
                // Leave part of the previous tab visible, except at the very start
                if (i > 0 || j > 0) {
                    l -= this.titleOffset;
                }
                this.scrollTo(l, 0);
            }
        }
    }

    /**
     * Width 0 with weight 1 makes default tabs share the strip width equally; the padding is 16 dp
     * on every side.
     */
    protected ImageView createDefaultTabView(Context context) {
        ImageView textview = new ImageView(context);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(0, -2);
        layoutparams.width = 0;
        layoutparams.weight = 1.0f;
        textview.setLayoutParams(layoutparams);
        int i = (int) (16.0f * getResources().getDisplayMetrics().density);
        textview.setPadding(i, i, i, i);
        return textview;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    public void setCustomTabColorizer(TabColorizer tabcolorizer) {
        tabStrip.setCustomTabColorizer(tabcolorizer);
    }

    public void setDividerColors(int... ai) {
        tabStrip.setDividerColors(ai);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onpagechangelistener) {
        pageChangeListener = onpagechangelistener;
    }

    public void setSelectedIndicatorColors(int... ai) {
        tabStrip.setSelectedIndicatorColors(ai);
    }

    /**
     * Old tabs are removed first, so repeated calls don't duplicate them; passing null just leaves
     * the strip empty.
     */
    public void setViewPager(ViewPager viewpager) {
        tabStrip.removeAllViews();
        viewPager = viewpager;
        if (viewpager != null) {
            viewpager.setOnPageChangeListener(new TabPageChangeListener(this));
            populateTabStrip();
        }
    }
}
