/*
 * Shows notices in two swipeable tabs, received and sent, under a toolbar whose back arrow closes
 * the screen and whose menu opens CreateNoticeActivity. The pager adapter builds one
 * NoticeListFragment per tab and tells it which list to load through setStartType. The TabLayout
 * takes its tab labels from the same TITLES array.
 */
package creator.eamp.cc.notice.ui.actvity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import core.eamp.cc.base.ui.basic.BaseActivity;
import creator.eamp.cc.notice.R;
import creator.eamp.cc.notice.ui.fragment.NoticeListFragment;

/**
 * 通知：收到的与发出的两个列表，右上角新建通知
 */
public class NoticeActivity extends BaseActivity {

    /**
     * Order matters: a tab's index here is also the start type given to its fragment, so 0 is
     * received and 1 is sent.
     */
    private static final String[] TITLES = {"收到的", "发出的"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_notice);
        toolbar.setTitle("通知");
        toolbar.setNavigationIcon(R.drawable.sign_top_return_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.notice_menu);
        // Any menu item opens the create screen, since the item is never checked.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(NoticeActivity.this, CreateNoticeActivity.class));
                return true;
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.notice_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when no fragment for the position exists
                // yet, so each tab's fragment is built once and then reused.
                NoticeListFragment fragment = new NoticeListFragment();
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
        ((TabLayout) findViewById(R.id.notice_tabs)).setupWithViewPager(pager);
    }
}
