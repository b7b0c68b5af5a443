/*
 * Builds per-platform ShareInfo for a recording, from either a Record or a CompositionInfo, for
 * use by SharePopup. Both constructors set the same fields: the id, a non-null message, the app
 * name, a title string resource and a share title. The getters then format the share URL with that
 * id and the "audio" kind. The two WeChat getters bracket the app name, the QQ ones omit it, and
 * getSinaShareInfo moves the URL and app name into the content.
 */
package com.BriraRio.xuetang.constants;

import android.content.Context;

import com.BriraRio.R;
import com.BriraRio.data.ShareInfo;
import com.BriraRio.xuetang.api.ApiUrls;
import com.BriraRio.xuetang.data.CompositionInfo;
import com.BriraRio.xuetang.data.Record;

public class RecordShareProvider implements SharePopup.ShareInfoProvider {

    private Context context;
    private String message;
    private String recordId;
    private String appName;
    private int titleResId;
    private String shareTitle;

    public RecordShareProvider(Context context, String message, Record record){
        this.context = context;
        // A null message becomes empty, so the formatted content never shows null.
        if (message == null) {
            message = "";
        }
        this.message = message;
        this.recordId = record.getRecordId() + "";

        appName = this.context.getString(R.string.neumedia_name);
        titleResId = R.string.xt_share_record_wx_moment;
        // Title is filled with the record's unit and lesson through a formatted string resource.
        shareTitle = this.context.getString(R.string.xt_which_unit_lesson, record.getUnit(), record.getLesson());
    }

    public RecordShareProvider(Context context, String message, CompositionInfo compositionInfo){
        this.context = context;
        if (message == null) {
            message = "";
        }
        this.message = message;
        this.recordId = compositionInfo.getId() + "";

        appName = this.context.getString(R.string.neumedia_name);
        titleResId = R.string.xt_share_composition_wx_moment;
        // Composition title is wrapped in Chinese book-title marks.
        shareTitle = "《" + compositionInfo.getTitle() + "》";
    }

    @Override
    public ShareInfo getWechatMomentShareInfo() {
        String url = String.format(ApiUrls.COMPOSITION_SHARE_URL, recordId, "audio");
        String content = context.getString(titleResId, "【" + appName + "】", message, "");
        return new ShareInfo(url, content, R.drawable.xt_img_share_record, shareTitle);
    }

    @Override
    public ShareInfo getWechatShareInfo() {
        String url = String.format(ApiUrls.COMPOSITION_SHARE_URL, recordId, "audio");
        String content = context.getString(titleResId, "【" + appName + "】", message, "");
        return new ShareInfo(url, content, R.drawable.xt_img_share_record, shareTitle);
    }


    @Override
    public ShareInfo getQzoneShareInfo() {
        // The Qzone share reuses the QQ data unchanged.
        return getQqShareInfo();
    }

    @Override
    public ShareInfo getQqShareInfo() {
        String url = String.format(ApiUrls.COMPOSITION_SHARE_URL, recordId, "audio");
        String content = context.getString(titleResId, "", message, "");
        return new ShareInfo(url, content, R.drawable.xt_img_share_record, shareTitle);
    }

    @Override
    public ShareInfo getSinaShareInfo() {
        String url = String.format(ApiUrls.COMPOSITION_SHARE_URL, recordId, "audio");
        String content = context.getString(titleResId, "", message, url + "更多精彩尽在" + appName + "APP");
        // This ShareInfo carries an empty URL because the link already sits inside the content,
        // and the content doubles as the title.
        return new ShareInfo("", content, R.drawable.xt_img_share_record, content);
    }
}
