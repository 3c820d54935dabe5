/*
 * Shows the user's collection screen as tab pages, joining a TabHost, a ViewPager and a RadioGroup
 * of tab buttons through TabsAdapter, with one tab holding ZmitMycollectionTaolunFragment.
 * Checking the tab button selects the tab by its tag, and selecting a pager page checks the
 * matching button and slides the underline image ivBottomLine through loadAnimation. loadAnimation
 * keeps the underline's current x offset in position_prepic and the last page in currIndex, so
 * each move starts where the previous one stopped. The current tab tag is saved under "tab" and
 * restored in initView after the tab has been added.
 */
package com.talmeria.main.zmit2.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.talmeria.forum.R;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.util.TabsAdapter;

/**
 * Silences deprecation warnings, such as the one for ViewPager.setOnPageChangeListener used below.
 */
@SuppressWarnings("deprecation")
public class NewMyCollectionActivity extends MBaseActivity {
	private ImageView ivBottomLine;
	private int currIndex = 0;// 当前页
	private int position_one;// 下画线位置
	private int position_two;// 下画线位置
	private int position_three;// 下画线位置
	private int position_nowpic;// 下画线位置
	private int position_prepic;// 下画线位置
	private int position_pretit;// 文字位置
	private int position_nowtit;// 文字位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zmit_new_myclub_layout);
		setNeedBackGesture(true);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
        // 得到显示屏宽度
        screenWidth = dm.widthPixels;
        // The saved state is passed through so initView can reselect the tab that was showing.
        initView(savedInstanceState);
	}
	private RadioGroup mTabButtonGroup;
    private ViewPager mViewPager;
    private TabsAdapter mTabsAdapter;
    private TabHost mTabHost;
    /*
     * 页面int标签
     * */
    private static final int PAGE_BBS_PICKS       = 1;
  /*
   * tab页面标签
   * */
    private static final String TAB_BBS_PICKS        = "BBS_PICKS_FRAGMENT";
    private int screenWidth;
    /**
     * Order matters here: setup() must run before any tab is added, and the tab must be added
     * before the saved tag is restored, since setCurrentTabByTag looks up an existing tag.
     */
    private void initView(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("我的收藏");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, whiteOrBlueback());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        mTabButtonGroup = (RadioGroup) findViewById(R.id.top_radio_button_group);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found by id, outside a TabActivity, needs setup() before tabs can be added.
        mTabHost.setup();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);

        // The adapter gets the TabHost and the pager together; addTab receives a spec tagged
        // TAB_BBS_PICKS, the fragment class for that page and null as the third argument.
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_BBS_PICKS)
            .setIndicator(TAB_BBS_PICKS), ZmitMycollectionTaolunFragment.class, null);
        // 恢复上次关闭前所在的位置
        if (savedInstanceState != null) {
            // The tag comes from onSaveInstanceState under the same "tab" key.
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        mTabButtonGroup
            .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Only tab_BBSpicks is handled; any other checked id leaves the current tab
                    // unchanged.
                    switch (checkedId) {
                        case R.id.tab_BBSpicks :
                            mTabHost.setCurrentTabByTag(TAB_BBS_PICKS);
                            break;
                        default:
                            break;
                    }
                }
            });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int index) {
                // Page index 1, PAGE_BBS_PICKS, checks the tab_BBSpicks button; every index,
                // handled or not, then moves the underline.
                switch (index) {

                case PAGE_BBS_PICKS :
                    RadioButton homeButton4 = (RadioButton) findViewById(R.id.tab_BBSpicks);
                    homeButton4.setChecked(true);
                    break;
                default:
                    break;
                }
                loadAnimation(index);
            }
        });;
    }
    
    /**
     * Computes the underline's new x offset from the old one, adding the segment widths
     * position_two and position_three for each page passed going forward and subtracting them
     * going back. With position_three 120 and position_two 100, moving from page 0 at offset 0 to
     * page 2 gives 0 + 100 + 120 = 220, and returning to 0 gives 220 - 100 - 120 = 0. Selecting
     * the current page leaves position_nowpic equal to position_prepic, so the line stays put.
     * Pages 0 and 3 use width position_three, pages 1 and 2 use position_two.
     */
    private void loadAnimation(int index) {
        ViewGroup.LayoutParams params = ivBottomLine.getLayoutParams();
        switch (index) {
        case 0:
            if (currIndex == 1) {
                position_nowpic = position_prepic - position_three;
            } else if (currIndex == 2) {
                position_nowpic = position_prepic - position_two - position_three;
            } else if (currIndex == 3) {
                position_nowpic = position_prepic - position_three
                        - position_two - position_two;
            }
            params.width = position_three;
            break;
        case 1:
            if (currIndex == 0) {
                position_nowpic = position_prepic + position_three;
            } else if (currIndex == 2) {
                position_nowpic = position_prepic - position_two;
            } else if (currIndex == 3) {
                position_nowpic = position_prepic - position_two - position_two;
            }
            params.width = position_two;
            break;
        case 2:
            if (currIndex == 0) {
                position_nowpic = position_prepic + position_two
                        + position_three;
            } else if (currIndex == 1) {
                position_nowpic = position_prepic + position_two;
            } else if (currIndex == 3) {
                position_nowpic = position_prepic - position_two;
            }
            params.width = position_two;
            break;
        case 3:
            if (currIndex == 0) {
                position_nowpic = position_prepic + position_two + position_two
                        + position_three;
            } else if (currIndex == 1) {
                position_nowpic = position_prepic + position_two + position_two;
            } else if (currIndex == 2) {
                position_nowpic = position_prepic + position_two;
            }
            params.width = position_three;
            break;
        default:
            break;
        }
        // Updated only after the switch, which needs the previous page to pick the distance.
        currIndex = index;
        // Layout params are in pixels, so the line is 4 px tall at any screen density.
        params.height = 4;
        ivBottomLine.setLayoutParams(params);
        // TranslateAnimation offsets are relative to the view's layout position, which this method
        // never moves; fillAfter keeps the line drawn at position_nowpic afterwards.
        Animation animation = new TranslateAnimation(position_prepic,
                position_nowpic, 0, 0);
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        ivBottomLine.startAnimation(animation);
        // The end offset becomes the start of the next animation, matching where fillAfter left
        // the line.
        position_prepic = position_nowpic;
        position_pretit = position_nowtit;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // initView reads this tag back on recreation to reselect the same tab.
      outState.putString("tab", mTabHost.getCurrentTabTag());
    }
}
