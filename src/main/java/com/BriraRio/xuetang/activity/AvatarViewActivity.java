package com.BriraRio.xuetang.activity;

import android.os.Bundle;

import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.XtUserDataControl;

import java.util.ArrayList;

/**
 * 查看当前老师/学生的头像大图.
 */
public class AvatarViewActivity extends PhotoViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XtUserDataControl userData = new XtUserDataControl(this);
        String ico = getIntent().getSerializableExtra("xt_intent_role_type") == UserRole.TEACHER
                ? userData.getLoginTeacher().getIco() : userData.getLoginStudent().getIco();
        ArrayList<String> photos = new ArrayList<String>();
        if (ico != null) {
            photos.add(ico);
        }
        getIntent().putStringArrayListExtra("xt_intent_photo_list", photos);
        super.onCreate(savedInstanceState);
    }
}
