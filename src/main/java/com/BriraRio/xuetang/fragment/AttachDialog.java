package com.BriraRio.xuetang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BriraRio.R;
import com.BriraRio.xuetang.activity.SelectCompositionActivity;
import com.BriraRio.xuetang.constants.ImagePicker;

/**
 * 作业附件: 拍照、相册、练习、录音, 结果交给目标Fragment.
 */
public class AttachDialog extends BottomDialogFragment {

    public static AttachDialog newInstance() {
        return new AttachDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xt_dialog_attach, container, false);
    }

    @Override
    protected void bindViews(View view) {
    }

    @Override
    protected void setupViews(View view) {
        view.findViewById(R.id.tv_attach_capture).setOnClickListener(this);
        view.findViewById(R.id.tv_attach_pick).setOnClickListener(this);
        view.findViewById(R.id.tv_attach_composition).setOnClickListener(this);
        view.findViewById(R.id.tv_attach_record).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_attach_capture:
                ImagePicker.startCapture(getTargetFragment());
                break;
            case R.id.tv_attach_pick:
                ImagePicker.startPick(getTargetFragment());
                break;
            case R.id.tv_attach_composition:
            case R.id.tv_attach_record:
                boolean record = v.getId() == R.id.tv_attach_record;
                Intent intent = new Intent(getActivity(), SelectCompositionActivity.class);
                intent.putExtra("xt_intent_is_record", record);
                getTargetFragment().startActivityForResult(intent, record ? 8210 : 8209);
                break;
        }
        dismiss();
    }
}
