/*
 * Shows three approval lists in tabs over a ViewPager. Each page is an ApprovalListFragment whose
 * start type is its page index, and the tab labels come from TITLES through getPageTitle.
 */
package creator.eamp.cc.creator_approval.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import core.eamp.cc.base.ui.basic.BaseActivity;
import creator.eamp.cc.creator_approval.R;
import creator.eamp.cc.creator_approval.ui.fragment.ApprovalListFragment;

/**
 * 审批：待审批、已通过、已拒绝三个列表
 */
public class ApprovalActivity extends BaseActivity {

    private static final String[] TITLES = {"待审批", "已通过", "已拒绝"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        toolbar.setTitle("审批");
        toolbar.setNavigationIcon(R.drawable.approval_top_return_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.approval_pager);
        // A limit of 3 is at least count minus one, so all three pages stay alive and no list is
        // rebuilt when switching tabs.
        pager.setOffscreenPageLimit(TITLES.length);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The page index 0, 1 or 2 is handed over as the start type, so reordering TITLES
                // changes which type each tab label sits over.
                ApprovalListFragment fragment = new ApprovalListFragment();
                fragment.setStartType(position);
                return fragment;
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.approval_tabs)).setupWithViewPager(pager);
    }
}
