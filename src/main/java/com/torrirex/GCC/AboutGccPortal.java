/*
 * Shows the about screen, whose ViewPager swipes between two fixed layouts given to
 * LayoutPagerAdapter.
 */
package com.torrirex.GCC;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class AboutGccPortal extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_gcc_portal);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager aboutPager = (ViewPager) findViewById(R.id.about_pager);
        // Pages appear in array order: the portal page first, then the version page.
        aboutPager.setAdapter(new LayoutPagerAdapter(new int[]{R.layout.about_page_portal, R.layout.about_page_version}, this));
    }
}
