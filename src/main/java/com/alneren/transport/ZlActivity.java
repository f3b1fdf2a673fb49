/*
 * Splits the exam bank into its three question types with one query each and pages them in a
 * ViewPager, with one MyFragment per type built up front.
 */
package com.alneren.transport;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alneren.SqliteTools.SQLFunction;
import com.alneren.mytools.AppConstants;
import com.alneren.mytools.BaseActivity;
import com.alneren.mytools.MyFragment;

/**
 * The bank of AppConstants.exam_table by type, one MyFragment page each, titled by MyFragment.title.
 */
public class ZlActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MyFragment keeps its list outside the saved state, so the pages are built anew instead
        // of restored without their lists.
        super.onCreate(null);
        setContentView(R.layout.activity_zl);
        setTitle(AppConstants.exam_table + "题库");
        // Each queryType call opens and closes the database, and all three lists are read before
        // the pager is set up. Page order is 判断, 单选, 多选, matching types 1, 2 and 3.
        final MyFragment[] pages = {
                new MyFragment("判断题", 1, SQLFunction.queryType(this, AppConstants.exam_table, 1)),
                new MyFragment("单选题", 0, SQLFunction.queryType(this, AppConstants.exam_table, 2)),
                new MyFragment("多选题", 2, SQLFunction.queryType(this, AppConstants.exam_table, 3))};
        ViewPager pager = findViewById(R.id.zl_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Returns the instances built above, so the adapter never creates fragments
                // itself.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pages[position].title;
            }
        });
    }
}
