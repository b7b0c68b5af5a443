/*
 * Student home screen with a profile header and a looping pager of three course cards. onResume
 * refreshes the header from the stored login student each time the screen returns. setupViews
 * sizes the cards so that each one takes its fixed width inside the padded screen width, and
 * ScaleTransformer shrinks the cards beside the centre one. A tap on a card starts that card's
 * activity and passes the card title as an extra.
 */
package com.BriraRio.xuetang.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.book.customerview.CircleImageView;
import android.support.v4.view.ViewPager;
import com.BriraRio.xuetang.activity.CompositionActivity;
import com.BriraRio.xuetang.activity.ExpandRecommendActivity;
import com.BriraRio.xuetang.activity.LearningActivity;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.widget.LoopViewPager;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.Gender;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;

public class XuetangHomeFragment extends ActionBarFragment {

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView titleView;
    private TextView classView;
    private TextView pointView;

    private LoopViewPager viewPager;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.xt_fragment_xuetang, container, false);
    }

    @Override
    public void bindViews(View view) {
        avatarView = (CircleImageView) view.findViewById(R.id.xtxuetangAvatarImageView);
        nameView = (TextView)view.findViewById(R.id.xtxuetangNameTextView);
        titleView = (TextView)view.findViewById(R.id.xtxuetangUserTitleTextView);
        classView = (TextView)view.findViewById(R.id.xtxuetangClassTextView);
        pointView = (TextView)view.findViewById(R.id.xtxuetangPointTextView);
        viewPager = (LoopViewPager) view.findViewById(R.id.xtxuetangViewPager);
    }

    @Override
    public void setupViews(View view) {
        // Tablets keep 5 pages alive on each side and phones keep 3.
        final int numPages = AppUtils.isTablet(getActivity()) ? 5 : 3;
        viewPager.setOffscreenPageLimit(numPages);
        viewPager.setPageTransformer(true, new ScaleTransformer());

        // Screen width minus the side padding on both sides. For example, 1080 px with 40 px
        // padding gives 1000.
        float pageWidth = getResources().getDisplayMetrics().widthPixels
                - getResources().getDimension(R.dimen.xt_bg_padding) * 2;
        CourseCardAdapter adapter = new CourseCardAdapter(getActivity(), pageWidth);
        viewPager.setAdapter(adapter);
        CommonUtils.setAvatarBorder(getActivity(), avatarView);
    }

    @Override
    public void onResume() {
        showStudentInfo();
        super.onResume();
    }

    /**
     * Without a stored student, placeholders and the girl avatar are shown. Otherwise the avatar
     * fallback follows the gender.
     */
    private void showStudentInfo() {
        XtUserDataControl mStudentDataControl = new XtUserDataControl(getActivity());
        StudentInfo studentInfo = mStudentDataControl.getLoginStudent();
        if (studentInfo == null) {
            titleView.setVisibility(View.INVISIBLE);
            classView.setText("暂无班级");
            pointView.setText("0岁");
            avatarView.setImageResource(R.drawable.xt_img_student_me_info_ico_girl);
        } else {
            ImageLoader2.getInstance().displayImage(studentInfo.getIco(), avatarView, studentInfo.getGender() == Gender.BOY.getValue() ?
                    ImageLoader2.ImageType.XT_AVATAR_BOY : ImageLoader2.ImageType.XT_AVATAR_GIRL);
            nameView.setText(studentInfo.getName());

            // An empty mark hides the title line.
            if (TextUtils.isEmpty(studentInfo.getMark())) {
                titleView.setVisibility(View.INVISIBLE);
            } else {
                titleView.setText(studentInfo.getMark());
            }
            // A class id of 0 or below shows the no-class text.
            classView.setText(studentInfo.getClass_id() <= 0 ? "暂无班级"
                    : studentInfo.getClassNameInChinese());
            // Without a beans value, this line shows the age computed from the birthday with the 岁
            // suffix.
            if (TextUtils.isEmpty(studentInfo.getNz_beans())) {
                pointView.setText(CommonUtils.calculateAge(studentInfo.getBirthday()) + "岁");
            } else {
                pointView.setText(studentInfo.getNz_beans());
            }
        }
    }

    /**
     * Scales pages near the centre, down to 85% at one page away, and pulls them toward the
     * centre.
     */
    public class ScaleTransformer implements ViewPager.PageTransformer {

        private static final float MIN_SCALE = 0.85f;
        private static final float MAX_SCALE = 1f;

        @Override
        public void transformPage(View view, float position) {

            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) {
                // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(1f);
            } else if (position <= 1) {
                // [-1,1]
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // At position 0.1 the scale is max(0.85, 0.9) = 0.9. For a 300x400 page that gives
                // margins of 15 horizontally and 20 vertically.
                float verticalMargin = pageHeight * (1 - scaleFactor) / 2;
                float horizontalMargin = pageWidth * (1 - scaleFactor) / 2;
                // Left pages shift right and right pages shift left. In the example above, a right
                // page moves -15 + 20 / 2 = -5.
                if (position < 0) {
                    view.setTranslationX(horizontalMargin - verticalMargin / 2);
                } else {
                    view.setTranslationX(-horizontalMargin + verticalMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and MAX_SCALE)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // The page stays fully opaque at every scale.
                view.setAlpha((scaleFactor - MIN_SCALE) /
                                (MAX_SCALE - MIN_SCALE) * 0f + 1f);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(1f);
            }
        }
    }

    private class CourseCardAdapter extends PagerAdapter {

        private Context context;
        private final CourseCard[] courseCards = {
                new CourseCard(R.drawable.xt_img_course_card_study, LearningActivity.class, "课程学习"),
                new CourseCard(R.drawable.xt_img_course_card_writing, CompositionActivity.class, "作文"),
                new CourseCard(R.drawable.xt_img_course_card_reading, ExpandRecommendActivity.class, "拓展阅读")};
        private float pageWidth;

        public CourseCardAdapter(Context context, float parentWidth) {
            this.context = context;
            float cardWidth = context.getResources().getDimension(R.dimen.xt_course_card_width);
            // Fraction of the pager width used by each page. A 600 px card in a 1000 px parent
            // gives 0.6.
            pageWidth = 1f / (parentWidth / cardWidth);
        }

        @Override
        public int getCount() {
            return courseCards.length;
        }

        @Override
        public float getPageWidth(int position) {
            return pageWidth;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(context)
                    .inflate(R.layout.xt_course_card, container, false);
            // A position past the last card falls back to the first card's background.
            itemView.setBackgroundResource(position < courseCards.length ?
                    courseCards[position].iconRes : courseCards[0].iconRes);
            container.addView(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.playClickSound(v.getContext());
                    if (position <= courseCards.length) {
						AnalyticsUtils.trackEvent(getActivity(), "学堂模块首页", "【" + courseCards[position].titleText + "】点击");
                        // Starts the card's activity and passes its title under xt_intent_title.
                        Intent intent = new Intent(context, courseCards[position].targetActivity);
                        intent.putExtra("xt_intent_title", courseCards[position].titleText);
                        startActivity(intent);
                    }
                }
            });
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page object is its own view, so removing it is enough, and isViewFromObject
            // below can compare by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Holds one card's background drawable, the activity it opens and its title.
         */
        private class CourseCard {
            int iconRes;
            Class<?> targetActivity;
            String titleText;

            CourseCard(int iconRes, Class<?> targetActivity, String titleText) {
                this.iconRes = iconRes;
                this.targetActivity = targetActivity;
                this.titleText = titleText;
            }
        }
    }

	@Override
	public String getPageName() {
		return null;
	}
}
