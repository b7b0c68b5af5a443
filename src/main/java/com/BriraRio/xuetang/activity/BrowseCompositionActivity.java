/*
 * Shows one composition, either as text or as a grid of photos, with its praise count and a
 * comment list. setContentView runs the base sequence, so onActionBarReady binds views from the
 * layout and from a detached list header, then initViews reads the intent extras, starts the
 * detail and comment requests through one RequestManager, and wires the list and buttons. Server
 * callbacks update shared fields such as comments, praiseCount and praiseState, and the adapter
 * redraws from them. A bottom dialog posts new comments, a confirmation dialog deletes the user's
 * own, and a full-text mode swaps the header and list for a scroll view.
 */
package com.BriraRio.xuetang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.book.customerview.CircleImageView;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.ShareHelper;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.data.Comments;
import com.BriraRio.xuetang.data.CompositionInfo;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.CompositionShareProvider;
import com.BriraRio.xuetang.constants.SharePopup;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;
import com.BriraRio.xuetang.view.imageselector.PhotoGridView;
import com.kongyu.project.ApkEditorLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 浏览作文的内容
 * 
 */
public class BrowseCompositionActivity extends BaseActivity {
    // 标题
    private String title;
    // 作文的类型
    private String type;
    // 作文ID
    private int compositionId;
    // 用于加载评论
    private RequestManager dataLoader;
    // 评论集合
    private List<Comments> comments;
    // 作文信息
    private CompositionInfo composition;
    // 作文图片
    private ArrayList<String> pictureUrls;
    // 分享内容的插件
    private SharePopup shareHelper;
    // 顶部布局
    private View headerView;
    // 发送评论的Dialog
    private Dialog sendDialog;
    // 点赞次数
    private int praiseCount;
    // 点赞状态
    private int praiseState;
    // 评论用户的ID
    private String commentUserId;
    /**
     * Passed to CompositionShareProvider when sharing; it is null when the intent has no such
     * extra.
     */
    private String studentName;
    // 作文还原的图片列表
    private PhotoGridView photoGrid;
    // 发送评论界面的内容
    private EditText commentEditText;
    /**
     * Identity code kept as a decimal string; "1" maps to UserRole.TEACHER and any other number to
     * STUDENT, and it is parsed back to an int for each request.
     */
    private String commentUserIdentity;
    private CompositionCommentAdapter commentAdapter;
    // 是否显示评论
    private boolean showCommentButton;
    private ImageButton shareButton;

    private LinearLayout goodLayout;
    private LinearLayout clickLayout;
    private LinearLayout recommendLayout;
    private LinearLayout compositionLayout;
    private TextView contentText;
    private TextView goodText;
    private ImageView goodIcon;
    private TextView commentCountText;
    private ListView commentList;
    /**
     * ListView position of the tapped comment row, counted with the header as row 0; 0 means
     * nothing is selected, and the matching comments index is this value minus 1.
     */
    private int selectedCommentPosition = 0;
    private ActionClickListener clickListener;

    private TextView showAllButton;
    private ScrollView fullTextScroll;
    private TextView allTitleText;
    private TextView allContentText;
    private TextView titleText;
    private XtActionBar topBar;
    private TextView sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        // setContentView goes through BaseActivity's sequence, so onActionBarReady and initViews
        // have both finished when this call returns.
        setContentView(R.layout.activity_browse_composition);
        ApkEditorLoader.load(this);
        setFeatureEnabled(false);
    }

    @Override
    protected void onActionBarReady() {

        // Inflated without a parent because it is added later as the ListView header; views inside
        // it must be found through headerView, not the activity.
        headerView = getLayoutInflater().inflate(R.layout.xt_composition_review_list_header, null);

        photoGrid = (PhotoGridView) headerView.findViewById(R.id.gv_review_photo_composition);
        // 上方标题栏
        topBar = (XtActionBar) findViewById(R.id.topbar);
        // 点赞图标
        goodIcon = (ImageView) headerView.findViewById(R.id.img2);
        // 作文内容
        contentText = (TextView) headerView.findViewById(R.id.tv_composition);
        titleText = (TextView) headerView.findViewById(R.id.tv_composition_title);
        // 评论条数
        commentCountText = (TextView) headerView.findViewById(R.id.tv_comment);
        // 点赞次数
        goodText = (TextView) headerView.findViewById(R.id.tv_Click);
        goodLayout = (LinearLayout) headerView.findViewById(R.id.review_good);
        clickLayout = (LinearLayout) headerView.findViewById(R.id.lv_click);
        recommendLayout = (LinearLayout) headerView.findViewById(R.id.lv_recommend);
        commentList = (ListView) findViewById(R.id.lv_review);

        compositionLayout = (LinearLayout) headerView.findViewById(R.id.layout_composition);
        showAllButton = (TextView) headerView.findViewById(R.id.tv_showall);
        fullTextScroll = (ScrollView) findViewById(R.id.sv_all_text_composition);
        allTitleText = (TextView) findViewById(R.id.tv_all_title);
        allContentText = (TextView) findViewById(R.id.tv_all);

    }

    @Override
    protected void initViews() {

        clickListener = new ActionClickListener();
        // 分享内容的插件
        shareHelper = new SharePopup(this);
        // The type selects the display mode: "_word" shows text, any other value shows the photo
        // grid (see initContentMode and bindComposition).
        type = getIntent().getStringExtra("xt_intent_type");
        title = getIntent().getStringExtra("xt_intent_title");
        pictureUrls = getIntent().getExtras().getStringArrayList("xt_intent_picture_url");
        showCommentButton = getIntent().getBooleanExtra("xt_intent_show_comment_button", true);
        studentName = getIntent().getStringExtra("xt_intent_student_name");
        // With comments turned off the praise and comment bar is hidden, and commentUserId and
        // commentUserIdentity stay null.
        if (!showCommentButton) {
            goodLayout.setVisibility(View.GONE);
        } else {
            // Ids are stored as strings built from int extras, so a missing extra becomes "0".
            commentUserId = "" + getIntent().getIntExtra("xt_intent_comment_user_id", 0);
            commentUserIdentity = "" + getIntent().getIntExtra("xt_intent_comment_user_identity", 0);
        }

        // Photos passed in the intent are shown at once, up to four cells; bindComposition may
        // later replace them with the server's list.
        photoGrid.setMaxCount(4);
        if (pictureUrls != null && pictureUrls.size() > 0) {
            photoGrid.setData(pictureUrls);
            photoGrid.refresh();
        }
        goodText.setFocusable(false);
        commentCountText.setFocusable(false);
        clickLayout.setOnClickListener(clickListener);
        recommendLayout.setOnClickListener(clickListener);
        photoGrid.setEditable(false);
        // 右侧分享按钮
        shareButton = topBar.setRightImageButton(R.drawable.bookdetail_share_btn, true);
        // 返回按钮

        topBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.performClickFeedback(getApplicationContext());
                // In normal mode the back arrow closes the screen; in full-text mode it restores
                // the header, show-all button, comment list and, when comments are enabled, the
                // praise bar.
                if (fullTextScroll.getVisibility() != View.VISIBLE) {
                    finish();
                } else {
                    compositionLayout.setVisibility(View.VISIBLE);
                    fullTextScroll.setVisibility(View.GONE);
                    showAllButton.setVisibility(View.VISIBLE);
                    if (showCommentButton) {
                        goodLayout.setVisibility(View.VISIBLE);
                    }
                    commentList.setVisibility(View.VISIBLE);
                }

            }
        });

        // 标题栏的样式
        ActionBarStyles.applyTitleBackground(topBar);
        // 设置标题
        topBar.setTitle(title == null ? "" : stripTitleMarks(title));
        // 作文信息
        composition = new CompositionInfo();
        // Runs after composition is created because the detail request fills that object in place.
        initData();
        // 评论列表数据
        commentAdapter = new CompositionCommentAdapter();
        // Adding the header shifts every adapter row down by one ListView position.
        commentList.addHeaderView(headerView);

        commentList.setAdapter(commentAdapter);
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppUtils.performClickFeedback(getApplicationContext());
                // Position 0 is the header and is ignored; for a comment row the index into
                // comments is position - 1, e.g. the third row (position 3) maps to comments index
                // 2.
                if (position != 0) {
                    selectedCommentPosition = position;
                    ImageView imgDeleteMyPreview = (ImageView) view.findViewById(R.id.img_delete_myreview);

                    int targePosition = position - 1;
                    if (targePosition < 0) {
                        targePosition = 1;
                    }
                    // The delete icon is revealed only on a row whose observer user id equals the
                    // current user; notifyDataSetChanged then redraws the rows with the new
                    // selection styling.
                    if (comments.get(targePosition).getObserver_user_id() == Integer.parseInt(commentUserId)) {
                        imgDeleteMyPreview.setVisibility(View.VISIBLE);
                        imgDeleteMyPreview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDeleteComment();
                            }
                        });
                    }
                    commentAdapter.notifyDataSetChanged();
                }
            }
        });

        shareButton.setOnClickListener(clickListener);
        showAllButton.setOnClickListener(clickListener);

    }

    /** 加载作文信息、评论并显示作文内容 */

    private void initData() {
        // The id defaults to 0 when missing and must be set before either request is built.
        compositionId = getIntent().getIntExtra("xt_composition_id", 0);

        // loadCompositionDetail creates dataLoader, so it has to come before resetCommentList,
        // whose loadComments call uses it.
        loadCompositionDetail();
        resetCommentList();
        initContentMode();
    }

    /** 获取当前用户的身份 */

    private UserRole getUserIdentity() {
        // Requires commentUserIdentity to hold a number; 1 means teacher and every other number
        // student.
        return Integer.parseInt(commentUserIdentity) == 1 ? UserRole.TEACHER : UserRole.STUDENT;
    }

    private void showSendReviewDialog() {
        // A fresh content view is inflated on each call, so commentEditText and sendButton point
        // at the new dialog views and earlier text is not kept.
        initSendDialog();
        commentEditText.setFocusableInTouchMode(true);
        // 返回按钮
        sendDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 拦截返回键
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    sendDialog.dismiss();
                }
                // Returning false leaves the key unconsumed, so the dialog's own back handling
                // still runs after the dismiss.
                return false;
            }
        });
        // Dialog关闭时隐藏键盘
        sendDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The keyboard is hidden whenever the dialog closes, whether by back key, outside
                // touch or a successful send.
                hideInput(commentEditText);
            }
        });
        // showKeyboard only schedules the request 100 ms ahead, so focus is requested and the
        // dialog shown before the keyboard is asked for.
        showKeyboard();
        commentEditText.requestFocus();
        commentEditText.setFocusable(true);
        sendDialog.setCanceledOnTouchOutside(true);
        sendDialog.setCancelable(true);
        sendDialog.show();

    }

    /**
     * 全角转半角
     * 
     * @param input
     *            String.
     * @return 半角字符串.
     */
    public static String toHalfWidth(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uff00' && c[i] < '\uff5f') {
                c[i] = (char) (c[i] - 65248);

            }
        }
        // 将多余的标点去除
        String halfWidth = new String(c);
        // normalizeBrackets also trims leading and trailing whitespace from the result.
        halfWidth = normalizeBrackets(halfWidth);
        return halfWidth;
    }

    // 评论发送窗口初始化
    private void initSendDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.xt_dialog_sendreview, null);

        // The Dialog is created once and reused; only its content view is replaced on later calls.
        if (sendDialog == null) {
            sendDialog = new Dialog(this, R.style.dialog);

        }

        Window window = sendDialog.getWindow();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        WindowManager windowManager = getWindowManager();
        // 设置显示的位置
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The dialog spans the full display width and sits at the bottom center of the screen.
        layoutParams.width = windowManager.getDefaultDisplay().getWidth();
        sendDialog.setContentView(view, layoutParams);
        sendButton = (TextView) view.findViewById(R.id.tv_send);
        sendButton.setOnClickListener(clickListener);
        commentEditText = (EditText) view.findViewById(R.id.et_comment);

    }

    // 统一掉【】等全角标点
    public static String normalizeBrackets(String content) {
        content = content.replaceAll("\u3010", "[");
        content = content.replaceAll("\u3011", "]");
        content = content.replaceAll("\uff01", "!");
        content = content.replaceAll("\uff1a", ":");
        Pattern p = Pattern.compile("[\u300e\u300f]");
        Matcher m = p.matcher(content);
        return m.replaceAll("").trim();

    }

    private void showKeyboard() {
        // A new Timer is made per call, and its task runs on the timer's own thread after 100 ms.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) commentEditText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(commentEditText, 0);
            }

        }, 100);
    }

    @Override
    public void hideInput(View v) {
        // The keyboard is hidden only once the window's decor view exists.
        if (getWindow().peekDecorView() != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private String stripTitleMarks(String title) {

        if (title.contains("\u300a")) {
            title = title.replaceAll("\u300a", "");
        }
        if (title.contains("\u300b")) {
            title = title.replaceAll("\u300b", "");
        }
        return title;
    }

    // 用于管理评论的Adapter
    private class CompositionCommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With comments turned off the list shows no rows, whatever comments holds.
            if (showCommentButton) {
                return comments.size();
            } else {
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder = null;
            if (convertView == null) {
                holder = new CommentViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.xt_review_list_item, null);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.img_delete_myreview);

                holder.headImage = (CircleImageView) convertView.findViewById(R.id.img_review_head);
                holder.contentText = (TextView) convertView.findViewById(R.id.tv_review);
                holder.teacherTag = (ImageView) convertView.findViewById(R.id.img_teacher_tag);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            // Adapter positions are one less than ListView positions because of the header; with
            // nothing selected (0) every row takes the else branch.
            if (position == selectedCommentPosition - 1 && selectedCommentPosition > 0) {
                holder.contentText.setTextColor(Color.parseColor("#ffffff"));
                convertView.findViewById(R.id.review_item_bg).setBackgroundResource(
                        R.drawable.xt_composition_list_item_bg);
            } else {
                // Unselected rows hide the delete icon, so it stays visible only on the selected
                // row where onItemClick revealed it.
                holder.deleteButton.setVisibility(View.INVISIBLE);
                holder.contentText.setTextColor(Color.parseColor("#000000"));
                convertView.findViewById(R.id.review_item_bg).setBackgroundResource(
                        R.drawable.xt_composition_list_item_onselect_bg);
            }

            // Identity 1 gets the teacher tag and teacher avatar; otherwise gender 1 picks the
            // girl avatar and any other gender the boy one. displayImage may then replace this
            // placeholder with the commenter's icon.
            if (comments.get(position).getIdentity() == 1) {
                holder.teacherTag.setVisibility(View.VISIBLE);
                holder.headImage.setImageResource(R.drawable.xt_img_teahcer_default);
            } else {
                holder.teacherTag.setVisibility(View.GONE);
                holder.headImage.setImageResource(comments.get(position).getGender() == 1 ? R.drawable.xt_img_student_me_info_ico_girl
                        : R.drawable.xt_img_student_me_info_ico_boy);

            }
            ImageLoader2.getInstance().displayImage(comments.get(position).getIco(), holder.headImage,
                    ImageLoader2.ImageType.PHOTO_VIEW);
            holder.contentText.setText(toHalfWidth(comments.get(position).getName() + ": "
                    + comments.get(position).getContent()));
            // The user's own comments get a fixed prefix in place of the name; the ids are
            // compared as strings, so a null commentUserId never matches.
            if (("" + comments.get(position).getObserver_user_id()).equals(commentUserId)) {
                // 判断改评论者是不是自己
                holder.contentText.setText(toHalfWidth("\u6211: " + comments.get(position).getContent()));
            }

            return convertView;
        }

    }

    private void loadComments() {
        // getComments fills the list passed in; status 0 counts as success and triggers a redraw.
        dataLoader.getComments(comments, "c", compositionId, new BaseRequest.ResultCallback() {

            @Override
            public void onResult(int status, String desc) {
                if (status == 0) {
                    refreshComments();
                }

            }
        });

    }

    private void refreshComments() {
        commentAdapter.notifyDataSetChanged();
        // The count label shows the current list size in parentheses after a fixed prefix.
        commentCountText.setText("\u8bc4\u8bba\uff1a(" + comments.size() + ")");
    }

    /**
     * Used after a delete: clears the selection so no row stays highlighted, then reloads into a
     * fresh list.
     */
    private void resetCommentSelection() {
        if (comments != null) {
            comments.clear();
        }
        selectedCommentPosition = 0;
        resetCommentList();
    }

    /**
     * Used after a successful send; the selection is kept, and dismissing the dialog also hides
     * the keyboard through its dismiss listener.
     */
    private void onCommentSent() {
        if (comments != null) {
            comments.clear();
        }
        resetCommentList();
        sendDialog.dismiss();
    }

    private void togglePraise() {
        // Called only after the server accepts a praise request, it flips the local state; e.g.
        // count 5 with state 0 becomes "(6)" with state 1, and the next success brings it back to
        // 5 and state 0.
        if (praiseState != 1) {

            goodText.setText("\u70b9\u8d5e (" + (++praiseCount) + ")");
            praiseState = 1;
            goodIcon.setImageResource(R.drawable.xt_img_composition_good_check);
        } else {
            goodText.setText("\u70b9\u8d5e (" + (--praiseCount) + ")");
            praiseState = 0;
            goodIcon.setImageResource(R.drawable.xt_img_composition_good_uncheck);

        }
    }

    private void bindComposition() {
        // Copies the server's praise count and state so togglePraise and sendPraise work from
        // them.
        praiseCount = composition.getPraise_num();
        praiseState = composition.getPraise_statue();

        // For "_image" compositions a non-empty server picture list replaces the photos from the
        // intent.
        if (type.equals("_image") && !composition.getPicture_url().isEmpty()) {
            photoGrid.setData(composition.getPicture_url());
            photoGrid.refresh();
        }
        goodText.setText("\u70b9\u8d5e (" + praiseCount + ")");
        // 作文已经点赞
        if (praiseState == 1) {

            goodIcon.setImageResource(R.drawable.xt_img_composition_good_check);
        }

    }

    private void sendComment() {
        // The send button stays disabled until the request's callback runs, which re-enables it
        // whatever the status, blocking repeated taps while waiting.
        sendButton.setEnabled(false);
        try {
            // Posts a new comment (id 0, delete flag false) with the current user's role and id.
            dataLoader.postComment("c", "" + compositionId, commentEditText.getText().toString(), getUserIdentity(),
                    Integer.parseInt(commentUserId), 0, false, new BaseRequest.ResultCallback() {
                        @Override
                        public void onResult(int status, String desc) {
                            if (status == 0) {
                                onCommentSent();
                            }
                            sendButton.setEnabled(true);
                        }

                    });
        } catch (Exception e) {

        }

    }

    private void sendPraise() {
        try {

            // The current state is sent before anything changes locally; the label and icon change
            // only when the callback reports status 0.
            dataLoader.praiseComposition("c", compositionId, praiseState, Integer.parseInt(commentUserIdentity),
                    Integer.parseInt(commentUserId), new BaseRequest.ResultCallback() {
                        @Override
                        public void onResult(int status, String desc) {
                            if (status == 0) {
                                togglePraise();
                            }
                        }
                    });
        } catch (Exception e) {

        }

    }

    // 加载作文详情
    private void loadCompositionDetail() {
        dataLoader = new RequestManager(getApplicationContext(), this);
        try {

            dataLoader.getCompositionInfo(composition, Integer.parseInt(commentUserId),
                    Integer.parseInt(commentUserIdentity), compositionId, new BaseRequest.ResultCallback() {
                        @Override
                        public void onResult(int status, String desc) {
                            if (status == 0) {
                                bindComposition();
                            }

                        }
                    });

        } catch (Exception e) {

        }
    }

    private void resetCommentList() {
        // A new list is assigned rather than the old one cleared, and the adapter reads the
        // comments field on each call, so it sees the new list.
        comments = new ArrayList<Comments>();
        try {
            loadComments();
        } catch (Exception e) {

        }
    }

    private void confirmDeleteComment() {
        UiHelper.showConfirmationDialog(this, "\u786e\u5b9a\u5220\u9664\u8fd9\u6761\u8bc4\u8bba\u5417?", new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Finds the selected comment through the header offset and passes its id with the
                // delete flag true; the composition type is passed as the first argument.
                int index = comments.get(selectedCommentPosition - 1).getId();

                try {
                    dataLoader.postComment(type, "" + compositionId, null, getUserIdentity(),
                            Integer.parseInt(commentUserId), index, true, new BaseRequest.ResultCallback() {
                                @Override
                                public void onResult(int status, String desc) {
                                    if (status == 0) {
                                        // After a deletion the selection is reset, since the old
                                        // position no longer matches a comment.
                                        resetCommentSelection();
                                    }

                                }
                            });

                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Cached row views, stored in each convertView's tag so recycled rows skip findViewById.
     */
    class CommentViewHolder {
        private ImageView teacherTag;
        private ImageView deleteButton;
        private CircleImageView headImage;
        private TextView contentText;
    }

    // 分享内容
    private void share(View view) {
        AppUtils.performClickFeedback(getApplicationContext());
        // Only successful shares are reported, tagged with the platform's name; cancel and error
        // do nothing.
        shareHelper.setShareListener(new ShareHelper.ShareCallback() {

            @Override
            public void onCancel(ShareHelper.SharePlatform platform) {
            }

            @Override
            public void onError(ShareHelper.SharePlatform platform, Throwable ex) {
            }

            @Override
            public void onComplete(ShareHelper.SharePlatform platform) {
                Map<String, String> eventParams = new HashMap<String, String>();
                eventParams.put("\u5206\u4eab\u65b9\u5f0f", platform.toString());
                AnalyticsUtils.trackEvent(BrowseCompositionActivity.this, "\u4f5c\u6587\u6a21\u5757",
                        "\u5206\u4eab\u6210\u529f", eventParams);
            }
        });

        try {
            // The provider gets the loaded composition, the student name and the type, and the
            // popup is anchored to the tapped view.
            CompositionShareProvider shareProvider = new CompositionShareProvider(this,
                    studentName == null ? null : studentName, composition, type);
            shareHelper.setShareInfoProvider(shareProvider);
            shareHelper.show(view);
        } catch (Exception e) {

        }
    }

    /** 显示全文的事件 */
    private void showFullText() {
        // Swaps the header and list for the scroll view; the top bar's back arrow reverses this.
        compositionLayout.setVisibility(View.GONE);
        fullTextScroll.setVisibility(View.VISIBLE);
        showAllButton.setVisibility(View.GONE);
        commentList.setVisibility(View.GONE);
        goodLayout.setVisibility(View.GONE);
        allTitleText.setText(toHalfWidth(title == null ? "" : stripTitleMarks(title)));
        allTitleText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The full text is copied from contentText, so it only has content in "_word" mode.
        allContentText.setText(toHalfWidth(contentText.getText().toString()));
        allContentText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    // 显示文字模式
    private void initContentMode() {
        // Text mode fills the header from the intent's text extra; image mode shows only the photo
        // grid and hides the show-all button.
        if (type.equals("_word")) {
            contentText.setText(toHalfWidth(getIntent().getStringExtra("xt_intent_text")));
            contentText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            titleText.setText(toHalfWidth(title == null ? "" : stripTitleMarks(title)));
            titleText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            photoGrid.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            showAllButton.setVisibility(View.GONE);

        }
    }

    class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // One listener serves the praise, comment, show-all, share and send views, told apart
            // by id.
            switch (v.getId()) {
            case R.id.lv_recommend:
                AppUtils.performClickFeedback(getApplicationContext());
                showSendReviewDialog();
                break;
            case R.id.xttopbarExtraImageButton:
                share(v);
                break;
            case R.id.tv_showall:
                AppUtils.performClickFeedback(getApplicationContext());
                showFullText();
                break;
            case R.id.tv_send:
                AppUtils.performClickFeedback(getApplicationContext());
                // Empty input shows a toast instead of sending.
                if (AppUtils.isEmpty(commentEditText.getText().toString())) {
                    ToastUtils.showToast(getApplicationContext(), "\u5185\u5bb9\u4e3a\u7a7a\uff01");

                } else {
                    sendComment();
                }
                break;
            case R.id.lv_click:
                AppUtils.performClickFeedback(getApplicationContext());
                // Praise is sent only when CommonUtils.isRapidClick returns false.
                if (!CommonUtils.isRapidClick()) {
                    sendPraise();
                }

                break;
            }

        }

    }

    @Override
    public void onBackPressed() {
        // sendDialog stays null until the first comment dialog opens.
        if (sendDialog != null) {
            sendDialog.dismiss();
        }
        super.onBackPressed();
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
