package com.BriraRio.xuetang.activity;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.StudyMode;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.fragment.FoldPaperExpandableFragment;
import com.BriraRio.xuetang.fragment.FoldPaperFragment;
import com.BriraRio.xuetang.fragment.FoldPaperPadFragment;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.book.utils.AppUtils;

import java.util.Arrays;
import java.util.Calendar;

/**
 * 课程学习: 拼音、汉字、朗读、日积月累四页; 点标题选择册次, 各页按册次重新加载课程.
 */
public class LearningActivity extends BaseActivity {
    private static final StudyMode[] MODES = {StudyMode.PINYIN, StudyMode.HANZI, StudyMode.READING, StudyMode.ACCUMULATE};
    private static final String[] GRADES = {"一", "二", "三", "四", "五", "六"};

    String[] unitNames;
    int currentIndex;
    int selectedIndex;
    String currentTitle;
    TextView titleView;
    ViewPager viewPager;
    PopupWindow popup;
    FoldPaperFragment[] pageViews = new FoldPaperFragment[MODES.length];
    private LearningActivityClosure10 unitAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_activity_learning);
    }

    @Override
    protected void onActionBarReady() {
        ActionBarStyles.applyTitleBackground(getXtActionBar());
        titleView = getXtActionBar().getTitleView();
        viewPager = (ViewPager) findViewById(R.id.vp_learning);
    }

    @Override
    protected void initViews() {
        unitNames = new String[GRADES.length * 2];
        for (int i = 0; i < unitNames.length; i++) {
            unitNames[i] = GRADES[i / 2] + "年级" + (i % 2 == 0 ? "上册" : "下册");
        }
        StudentInfo student = new XtUserDataControl(this).getLoginStudent();
        int grade = student == null ? 0 : CommonUtils.toIntOrZero(student.getGrade());
        int month = Calendar.getInstance().get(Calendar.MONTH);
        selectedIndex = Math.min(unitNames.length - 1, Math.max(0, (grade - 1) * 2 + (month >= Calendar.FEBRUARY && month < Calendar.AUGUST ? 1 : 0)));
        refreshPages();
        refreshTitle();
        titleView.setText(currentTitle);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnits();
            }
        });

        for (int i = 0; i < MODES.length; i++) {
            pageViews[i] = AppUtils.isPad(this) ? new FoldPaperPadFragment() : new FoldPaperExpandableFragment();
            Bundle args = new Bundle();
            args.putSerializable("xt_intent_learning_page_id", MODES[i]);
            pageViews[i].setArguments(args);
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pageViews[position];
            }

            @Override
            public int getCount() {
                return pageViews.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return CommonUtils.getSortModeName(MODES[position]);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                loadPage(position);
            }
        });
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                loadPage(viewPager.getCurrentItem());
            }
        });
    }

    private void loadPage(int position) {
        if (pageViews[position].isAdded()) {
            pageViews[position].onResult(false, getSchoolYear(currentTitle));
        }
    }

    /** 选中的册次生效, 已加载的页面清空待重新加载 */
    void refreshPages() {
        currentIndex = selectedIndex;
        for (FoldPaperFragment page : pageViews) {
            if (page != null && page.isAdded()) {
                page.refresh();
            }
        }
    }

    void refreshTitle() {
        currentTitle = unitNames[currentIndex];
    }

    /** 册次名称对应的请求参数: 年级-学期 */
    String getSchoolYear(String title) {
        int index = Arrays.asList(unitNames).indexOf(title);
        return (index / 2 + 1) + "-" + (index % 2 + 1);
    }

    private void showUnits() {
        if (popup == null) {
            View content = getLayoutInflater().inflate(R.layout.xt_dialog_unit, null);
            GridView grid = (GridView) content.findViewById(R.id.gv_unit);
            unitAdapter = new LearningActivityClosure10(this);
            grid.setAdapter(unitAdapter);
            grid.setOnItemClickListener(new LearningActivityClosure2(this));
            popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#cc000000")));
        }
        unitAdapter.notifyDataSetChanged();
        popup.showAsDropDown(getXtActionBar());
    }

    @Override
    protected String getPageName() {
        return "课程学习";
    }
}
