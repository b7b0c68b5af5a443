/*
 * Bottom sheet that lets the user pick an age range on a TwoSliderSeekBar and reports it to the
 * listener as an Intent. The constructor reads any earlier range from the incoming Intent, and
 * setupViews then either restores the slider or falls back to 3 to 18. OK sends popup_type 0 with
 * the range, and the dismiss listener then sends popup_type 3. After OK the listener therefore
 * gets both results, in that order, and is then cleared.
 */
package com.book.customerview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.BriraRio.R;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;

public class AgePopup extends BasePopup {

    private TwoSliderSeekBar ageSlider;
    private int ageFrom;
    private int ageTo;

    /**
     * Runs on every dismissal, including the one OK triggers; nulling the listener means the type
     * 3 result is sent at most once.
     */
    private final PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            ageSlider.reset();
            //throw a dismiss result
            if (listener != null) {
                Intent result = new Intent();
                result.putExtra("popup_type", 3);

                listener.onIntentResult(result);
                listener = null;

            }
        }
    };

    public AgePopup(Context context, Intent intent) {
        // On phones the height is the screen height scaled by 1200/2001, so a 2001 px screen gives
        // 1200 px; tablets use half the screen.
        super(context, R.layout.popup_age,
                AppUtils.isTablet(context) ? AppUtils.getScreenHeight() / 2 : AppUtils.getScreenHeight() * 1200 / 2001);
        setOnDismissListener(dismissListener);
        // Must come before setupViews, which reads ageFrom to decide whether to restore the
        // slider.
        readArguments(intent);
        setupViews();
    }

    private void setupViews() {
        Button btnOk = (Button) findInContent(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Intent result = new Intent();
                    result.putExtra("popup_type", 0);
                    // 默认范围[3,18]时只传 ages_from = 0
                    if (ageFrom == 3 && ageTo == 18){
                        // If this Intent is later passed back in, ages_from 0 makes setupViews
                        // skip setAges and fall back to 3 and 18.
                        result.putExtra("ages_from", 0);
                    } else{
                        result.putExtra("ages_from", ageFrom);
                        result.putExtra("ages_to", ageTo);
                    }
                    listener.onIntentResult(result);
                }
                dismiss();
            }
        });
        UiHelper.applyTextStyle(btnOk);

        ageSlider = (TwoSliderSeekBar) findInContent(R.id.age_slider);
        ageSlider.setOnAgeChangedListener(new TwoSliderSeekBar.OnAgeChangedListener() {
            @Override
            public void onAgesChanged(int ageFrom, int ageTo) {
                // Keeps ageFrom no greater than ageTo whichever thumb leads, so (12, 5) is stored
                // as 5 and 12.
                if(ageFrom > ageTo){
                    AgePopup.this.ageFrom = ageTo;
                    AgePopup.this.ageTo = ageFrom;
                }
                else{
                    AgePopup.this.ageFrom = ageFrom;
                    AgePopup.this.ageTo = ageTo;
                }

            }
        });


        // ageFrom不为0时恢复滑块位置，否则使用默认范围[3,18]
        if (ageFrom != 0)
            ageSlider.setAges(ageFrom, ageTo);
        else{
            this.ageFrom = 3;
            this.ageTo = 18;
        }
    }

    private void readArguments(Intent in) {
        this.ageFrom = in.getIntExtra("ages_from", 3);
        this.ageTo = in.getIntExtra("ages_to", 18);
    }
}
