/*
 * Feeds a ViewPager with one ImageView per drawable in the PAGES row that the constructor's type
 * picks. The pager asks getCount for the page total, calls instantiateItem to build a page and
 * attach it to the container, and calls destroyItem to detach it. The page's key is the view
 * itself, so isViewFromObject only compares identity.
 */
package com.gartalin.bletest.help;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartalin.bletest.R;

/**
 * One instruction image a page. The type is the model picked in the help chooser: 0 is
 * "6078TBT&&6088TBT", 1 is "6088TMBT", 2 is "5088C-AMBT".
 */
public class ViewPagerAdapter extends PagerAdapter {
    /**
     * The rows hold 2, 3 and 4 images, so a type outside 0 to 2 makes the constructor throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[][] PAGES = {
            {R.mipmap.help_a1, R.mipmap.help_a2},
            {R.mipmap.help_b1, R.mipmap.help_b2, R.mipmap.help_b3},
            {R.mipmap.help_c1, R.mipmap.help_c2, R.mipmap.help_c3, R.mipmap.help_c4}};

    private Context context;
    private int[] pages;

    public ViewPagerAdapter(Context context, int type) {
        this.context = context;
        this.pages = PAGES[type];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(pages[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
