package com.BriraRio.xuetang.activity;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.book.utils.ToastUtils;

/**
 * 输入最大数量的过滤
 */
public class MaxLengthInputFilter implements InputFilter {

    private int maxLength;

    private Context context;

    public MaxLengthInputFilter(int max, Context context) {
        maxLength = max - 1;
        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start,
                               int end, Spanned dest, int dstart, int dend) {

        int keep = maxLength - (dest.length() - (dend - dstart));
        if (keep < (end - start)) {
            ToastUtils.showToast(context, "请输入" + maxLength + "个以内字符", Toast.LENGTH_SHORT);
        }

        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            return null;
        } else {
            return source.subSequence(start, start + keep);
        }
    }
}
