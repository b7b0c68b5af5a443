package com.BriraRio.xuetang.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.xuetang.data.CommonMoment;
import com.BriraRio.xuetang.view.imageselector.PhotoSquareView;

import java.util.ArrayList;

/**
 * 一条班级圈动态的内容: 文字、照片、分享的练习(类型3).
 */
public class MomentView extends LinearLayout {
    private TextView textView;
    private PhotoSquareView photoSquareView;
    private MomentCompositionView compositionView;

    public MomentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.xt_view_moment, this, true);
        textView = (TextView) findViewById(R.id.tv_moment_text);
        photoSquareView = (PhotoSquareView) findViewById(R.id.psv_moment_photos);
        compositionView = (MomentCompositionView) findViewById(R.id.mcv_moment_composition);
    }

    public void setData(CommonMoment moment) {
        textView.setText(moment.getMomentText());
        textView.setVisibility(TextUtils.isEmpty(moment.getMomentText()) ? GONE : VISIBLE);
        ArrayList<String> images = moment.getImages() == null ? new ArrayList<String>() : new ArrayList<String>(moment.getImages());
        photoSquareView.setData(images);
        photoSquareView.setVisibility(images.isEmpty() ? GONE : VISIBLE);
        compositionView.setData(moment.getMomentType() == 3 ? moment.getCompositionInfo() : null);
    }

    public void bindUserInfo(String studentName, int userId, int identity) {
        compositionView.setViewer(studentName, userId, identity);
    }

    public MomentCompositionView getMomentCompositionView() {
        return compositionView;
    }

    public PhotoSquareView getPhotoSquareView() {
        return photoSquareView;
    }
}
