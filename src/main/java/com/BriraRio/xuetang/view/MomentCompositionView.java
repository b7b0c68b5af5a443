package com.BriraRio.xuetang.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.xuetang.activity.BrowseCompositionActivity;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.CompositionInfo;
import com.book.utils.ImageLoader2;

/**
 * 班级圈里分享的练习: 首张图片和标题, 点击打开练习详情.
 */
public class MomentCompositionView extends LinearLayout implements View.OnClickListener {
    private ImageView pictureView;
    private TextView titleView;
    private CompositionInfo composition;
    private String studentName;
    private int userId;
    private int identity;

    public MomentCompositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.xt_view_moment_composition, this, true);
        pictureView = (ImageView) findViewById(R.id.iv_composition_picture);
        titleView = (TextView) findViewById(R.id.tv_composition_title);
        setOnClickListener(this);
    }

    public void setData(CompositionInfo info) {
        composition = info;
        setVisibility(info == null ? GONE : VISIBLE);
        if (info == null) {
            return;
        }
        titleView.setText(info.getTitle());
        boolean hasPicture = info.getPicture_url() != null && !info.getPicture_url().isEmpty();
        pictureView.setVisibility(hasPicture ? VISIBLE : GONE);
        if (hasPicture) {
            ImageLoader2.getInstance().displayImage(info.getPicture_url().get(0), pictureView, ImageLoader2.ImageType.SQUARE);
        }
    }

    /** 打开详情时的作者名和查看者 */
    public void setViewer(String studentName, int userId, int identity) {
        this.studentName = studentName;
        this.userId = userId;
        this.identity = identity;
    }

    public void setBackground(UserRole role) {
        setBackgroundResource(role == UserRole.TEACHER ? R.color.xt_moment_teacher_item_bg : R.color.white);
    }

    @Override
    public void onClick(View v) {
        if (composition == null) {
            return;
        }
        Intent intent = new Intent(getContext(), BrowseCompositionActivity.class);
        intent.putExtra("xt_composition_id", composition.getId());
        intent.putExtra("xt_intent_title", composition.getTitle());
        intent.putExtra("xt_intent_text", composition.getText());
        intent.putExtra("xt_intent_type", composition.getType());
        intent.putStringArrayListExtra("xt_intent_picture_url", composition.getPicture_url());
        intent.putExtra("xt_intent_student_name", studentName);
        intent.putExtra("xt_intent_comment_user_id", userId);
        intent.putExtra("xt_intent_comment_user_identity", identity);
        getContext().startActivity(intent);
    }
}
