/*
 * Shows a swipeable set of help pages chosen by an int "type" extra and keeps a "current/total"
 * label in step with the page on screen. The adapter built from the type decides how many pages
 * there are. The label is set once for the first page and then again on every page selection.
 */
package com.gartalin.bletest.help;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gartalin.bletest.R;

public class HelpActivity extends AppCompatActivity {
    @Bind(R.id.viewPager)
    ViewPagerFixed viewPager;
    @Bind(R.id.page_index_tx)
    TextView pageIndexTx;

    ViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ButterKnife.bind(this);
        // A missing extra falls back to type 1.
        int type =getIntent().getIntExtra("type",1);
        Log.e("antHero","onCreate: "+type);
        adapter=new ViewPagerAdapter(this,type);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Pages are zero-based but the label is one-based, so the first page reads "1/N".
        String str = String.format("%d/%d",1,adapter.getCount());
        pageIndexTx.setText(str);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With 4 pages, selecting position 2 shows "3/4".
                String str = String.format("%d/%d",position+1,adapter.getCount());
                pageIndexTx.setText(str);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
