/*
 * Hosts the home screen's CourseFragment, LevelFragment and MeFragment pages in a ViewPager and
 * keeps them in step with a RadioGroup of tabs in both directions through selectPage. An event
 * subscriber is registered on the shared EventBus in onCreate and unregistered in onDestroy.
 */
package com.lansalix.modules.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lansalix.R;
import com.lansalix.modules.BaseActivity;
import com.lansalix.modules.main.fragment.CourseFragment;
import com.lansalix.modules.main.fragment.LevelFragment;
import com.lansalix.modules.main.fragment.MeFragment;
import com.lansalix.modules.main.adapter.MainPagerAdapter;
import com.lansalix.support.event.EventBus;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private MainEventSubscriber subscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
        tabGroup.setOnCheckedChangeListener(this);

        // The order fragments are added in sets each page's index, and it must match the order of
        // tabs in the RadioGroup and the ids mapped in onCheckedChanged.
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new CourseFragment());
        adapter.addFragment(new LevelFragment());
        adapter.addFragment(new MeFragment());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        // Registered here and unregistered in onDestroy, so the bus does not keep the subscriber
        // after this activity ends.
        subscriber = new MainEventSubscriber(this);
        EventBus.getInstance().register(subscriber);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(subscriber);
        super.onDestroy();
    }

    /**
     * Moves both widgets to one index. The tab is looked up as the child at idx, so the group's
     * children must be RadioButtons in page order. The two callbacks do not loop: setCurrentItem
     * to the page already shown fires no onPageSelected, and checking a button that is already
     * checked fires no change.
     */
    private void selectPage(int idx) {
        if(viewPager != null){
            viewPager.setCurrentItem(idx);
        }
        if(tabGroup != null){
            RadioButton tab = (RadioButton) tabGroup.getChildAt(idx);
            tab.setChecked(true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Maps tab ids to page indices 0, 1 and 2. Any other id is ignored.
        switch (checkedId){
            case R.id.btn_course:
                selectPage(0);
                break;
            case R.id.btn_level:
                selectPage(1);
                break;
            case R.id.btn_me:
                selectPage(2);
                break;
        }
    }

}
