/*
 * Shows one program as a scrollable map of stage icons over a background image, with the user's
 * avatar placed at the first unread stage and a medal icon after the last stage. onCreate reads
 * the current user and the program passed in the intent, asks the server for VIP status, and
 * builds the inner StageLayout from a bundled JSON asset of positions. onResume then reloads the
 * program from the server, updates the read state of each icon, moves the avatar and rebinds the
 * medal, and once every stage is read it fetches the medal. The program, medal and stagePositions
 * fields are shared between the activity and StageLayout and are replaced by these server
 * responses. The "purchase all" button opens a bundle purchase screen, first sending users who
 * need to log in to sign-in and resuming through onActivityResult.
 */
package com.BriraRio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import com.BriraRio.R;
import com.daldaro.app.AppSettings;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.BookPackage;
import com.BriraRio.data.MedalList;
import com.BriraRio.data.Program;
import com.BriraRio.data.ProgramList;
import com.BriraRio.data.StagePositionList;
import com.BriraRio.data.User;
import com.BriraRio.data.VipStatus;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestParams;
import com.solvolix.net.ResponseCallback;
import com.solvolix.net.Urls;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.ToastUtils;
import com.BriraRio.widget.AvatarView;
import com.BriraRio.widget.DialogHelper;
import com.google.gson.Gson;
import com.kongyu.project.ApkEditorLoader;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_PROGRAM = "program";
    /**
     * Request code used for the sign-in screen started from the purchase button; onActivityResult
     * only reacts when this code comes back.
     */
    public static final int REQUEST_CODE = 0;

    private RelativeLayout programLayout;
    private ImageView bgImage;
    private AvatarView avatarView;
    private RelativeLayout sunshineLayout;
    private RelativeLayout purchaseAllLayout;
    private ImageView sunshineIcon;
    private TextView titleText;
    private TextView sunshineCountText;

    private StageLayout stageLayout;

    private User user;
    private Program program;
    /**
     * Last medal returned by fetchMedal, with its id set from the program; stays null until a
     * fetch succeeds, and shareMedal fetches again in that case.
     */
    private MedalList.Medal medal;
    private StagePositionList stagePositions;
    /**
     * Set only from setupStageLayout in onCreate; refreshProgram uses it to choose between
     * updating the existing icons and building them.
     */
    private boolean stagesReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setFullScreen(true);
        setContentView(R.layout.activity_program);
        ApkEditorLoader.load(this);
        setPortraitOrientation(!AppSettings.getInstance().isTablet());

        // Every view lookup and request below runs only when a current user exists; otherwise the
        // activity shows the bare layout.
        user = new UserDbManager(this).getCurrentUser();
        if (user != null) {
            ImageButton naviButton = (ImageButton) findViewById(R.id.programNaviBtn);
            programLayout = (RelativeLayout) findViewById(R.id.programLayout);
            bgImage = (ImageView) findViewById(R.id.bgImageView);
            avatarView = (AvatarView) findViewById(R.id.avatarView);
            sunshineLayout = (RelativeLayout) findViewById(R.id.programSunshineView);
            purchaseAllLayout = (RelativeLayout) findViewById(R.id.programPurchaseAllView);
            sunshineIcon = (ImageView) findViewById(R.id.sunshineView);
            titleText = (TextView) findViewById(R.id.titleView);
            sunshineCountText = (TextView) findViewById(R.id.sunshineCountView);

            naviButton.setOnClickListener(this);
            sunshineLayout.setOnClickListener(this);
            purchaseAllLayout.setOnClickListener(this);

            // Hidden until loadVipStatus answers, so VIP users never see the button appear and
            // then vanish.
            purchaseAllLayout.setVisibility(View.GONE);

            loadVipStatus();

            program = (Program) (getIntent().getSerializableExtra(EXTRA_PROGRAM));
            if (program != null) {
                titleText.setText(program.getTitle());
                sunshineCountText.setText("0");
                // The layout is built from the intent's copy of the program, so icons appear
                // before the server refresh in onResume returns.
                stagesReady = setupStageLayout();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so read states and the avatar reflect stages
        // finished in BookDetailActivity; it reads the program field, so it relies on onCreate
        // having set it.
        refreshProgram();
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE:
                switch (resultCode) {
                    // The sign-in screen's result codes 4097, 4099 and 4100 all lead to the same
                    // check; the user is reloaded so the VIP flag reflects the new login.
                    case 4097:
                    case 4099:
                    case 4100: {
                        User user = loadUser();
                        if (user != null) {
                            if (!user.isVip()) {
                                // Non-VIP users continue straight to the purchase flow they
                                // started before signing in.
                                showPurchaseAll(this);
                            } else {
                                purchaseAllLayout.setVisibility(View.GONE);
                                ToastUtils.show(this, "VIP用户无需购买");
                            }
                        }
                        break;
                    }
                }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.programNaviBtn:
                finish();
                break;
            case R.id.programPurchaseAllView:
                // Records the button press with the program title before any login or purchase
                // check.
                AnalyticsUtils.trackEvent(this, "闯关详情页",
                        "关卡内打包购买按钮点击量",
                        new HashMap<String, String>() {
                            {
                                put("关卡名", program.getTitle());
                            }
                        });

                if (getCurrentUser() != null) {
                    // Users who need to log in go to SignInActivity for a result, and the purchase
                    // resumes in onActivityResult under REQUEST_CODE.
                    if (AppUtils.needLogin(this, getCurrentUser())) {
                        Intent intent = new Intent(this, SignInActivity.class);
                        intent.putExtra("open_from", "闯关详情页");
                        startActivityForResult(intent, REQUEST_CODE);
                    } else {
                        showPurchaseAll(v.getContext());
                    }
                }
                break;
        }
    }


    /**
     * 打包购买课本详情页
     */
    private void showPurchaseAll(final Context context) {
        // Fetches the bundle for the program's package id for this user; the purchase screen opens
        // only when the bundle and its book list are present and it is not yet purchased, and a
        // "purchased" message is shown instead when it is.
        if (getCurrentUser() != null) {
            getRequestManager().get(
                    RequestParams.buildBundleUrl(getCurrentUser().getUserId(), program.getPackageId()), BookPackage.class,
                    new RequestCallback<BookPackage>(ProgramActivity.this) {
                        @Override
                        public void onSuccess(BookPackage bundle) {
                            super.onSuccess(bundle);
                            if (bundle != null && bundle.getBundle() != null && bundle.getBundle().getBooks() != null) {
                                if (!bundle.getBundle().purchased()) {
                                    Intent showPurchaseAll = new Intent(context, ProgramPurchaseAllActivity.class);
                                    showPurchaseAll.putExtra("bundle_id", program.getPackageId());
                                    ProgramActivity.this.startActivity(showPurchaseAll);
                                } else {
                                    DialogHelper.showMessage(context, R.string.purchase_all_purchased, null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            super.onFailure(errorCode, errorMessage);
                        }
                    }
            );
        }
    }

    /**
     * 获取VIP用户信息，VIP用户隐藏“打包购买”按钮
     */
    private void loadVipStatus() {
        // Asks the server for this user's VIP status, stores it through UserDbManager, and shows
        // the purchase button for every status other than 1.
        getRequestManager().get(
                RequestParams.buildUserUrlAlt(user.getUserId()), VipStatus.class,
                new RequestCallback<VipStatus>(ProgramActivity.this) {
                    @Override
                    public void onSuccess(VipStatus vipStatus) {
                        super.onSuccess(vipStatus);
                        // 更新Vip用户信息
                        UserDbManager userDbManager = new UserDbManager(ProgramActivity.this);
                        userDbManager.updateVipStatus(vipStatus);
                        if (vipStatus.getStatus() == 1) {
                            purchaseAllLayout.setVisibility(View.GONE);
                        } else {
                            purchaseAllLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        super.onFailure(errorCode, errorMessage);
                    }
                }
        );
    }

    /**
     * Builds the stage icons, then sizes the background image to the map length StageLayout
     * computed: its width on tablets, which scroll sideways, and its height on phones, which
     * scroll vertically.
     */
    private boolean setupStageLayout() {
        stageLayout = new StageLayout(ProgramActivity.this, program, programLayout);

        if (AppSettings.getInstance().isTablet()) {
            bgImage.getLayoutParams().width = stageLayout.getLayoutHeight();
        } else {
            bgImage.getLayoutParams().height = stageLayout.getLayoutHeight();
        }

        ImageLoader2.getInstance().display(program.getBgUrl(),
                bgImage,
                ImageLoader2.ImageType.NONE
        );

        // Sets the medal's image and click handler from the current read state; always returns
        // true, even when no stages were built.
        bindMedalIcon();
        return true;
    }

    private void refreshProgram() {
        if (getCurrentUser() != null) {
            // Requests the program list for this program id and uses the first program in the
            // reply as the current one.
            getRequestManager().request(1, Urls.PROGRAM_LIST_URL,
                    RequestParams.buildGameParams(getCurrentUser().getUserId(), program.getProgramId()),
                    ProgramList.class, new RequestCallback<ProgramList>(ProgramActivity.this) {
                        @Override
                        public void onSuccess(ProgramList programList) {
                            super.onSuccess(programList);
                            if (programList != null && programList.getPrograms() != null) {
                                program = programList.getPrograms().get(0);
                                titleText.setText(program.getTitle());
                                // The sunshine count shown is the user's total from the reply,
                                // replacing the "0" placeholder from onCreate.
                                sunshineCountText.setText("" + programList.getUserSunlight());
                                if (stagesReady) {
                                    // Only the selected state of existing icons changes; positions
                                    // and count stay as built in onCreate.
                                    stageLayout.updateStages(program);
                                    positionAvatar();
                                    bindMedalIcon();
                                } else {
                                    setupStageLayout();
                                }
                                // When every stage is read the medal is requested; passing null
                                // means no follow-up beyond the first-time animation and share
                                // screen inside fetchMedal.
                                if (stageLayout.allStagesRead()) {
                                    fetchMedal(null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            super.onFailure(errorCode, errorMessage);
                        }
                    }
            );
        }
    }

    private void fetchMedal(final ResponseCallback<MedalList.Medal> callback) {
        if (getCurrentUser() != null) {
            // Sends the program's medal id and sunlight value; errors and loading indicators are
            // suppressed for this request.
            Map<String, String> params = RequestParams.buildMedalParams(getCurrentUser().getUserId(), program.getMedalId(), program.getSunlight());
            getRequestManager().request(1, Urls.MEDAL_URL,
                    params,
                    MedalList.Medal.class, new RequestCallback<MedalList.Medal>(ProgramActivity.this) {
                @Override
                public void onSuccess(MedalList.Medal medal) {
                    super.onSuccess(medal);
                    if (medal != null) {
                        ProgramActivity.this.medal = medal;
                        // The medal id is copied from the program onto the returned medal before
                        // it is shared or cached.
                        ProgramActivity.this.medal.setId(program.getMedalId());
                        // On the first award the sunshine icon grows to twice its size around its
                        // centre over 1000 ms, and the share screen opens with this medal.
                        if (medal.isFirstTime()) {
                            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnimation.setDuration(1000);
                            AnimationSet animationSet = new AnimationSet(true);
                            animationSet.addAnimation(scaleAnimation);
                            sunshineIcon.startAnimation(animationSet);
                            shareMedal(ProgramActivity.this.medal);
                        }
                        // The caller's callback runs after the cache is updated, so shareMedal's
                        // follow-up sees the same medal; a null medal reaches neither path.
                        if (callback != null){
                            callback.onSuccess(medal);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    super.onFailure(errorCode, errorMessage);
                    if (callback != null) {
                        callback.onFailure(errorCode, errorMessage);
                    }
                }
            }.setShowErrorToast(false).setShowLoading(false));
        }
    }

    /**
     * With a cached medal the share screen opens at once; with none, the medal is fetched first
     * and the screen opens only on success, with failures ignored.
     */
    private void shareMedal(MedalList.Medal medal) {
        if (medal == null) {
            fetchMedal(new ResponseCallback<MedalList.Medal>() {
                @Override
                public boolean checkNetwork() {
                    return true;
                }

                @Override
                public void onSuccess(MedalList.Medal medal) {
                    Intent shareMedalIntent = new Intent(ProgramActivity.this, ShareMedalActivity.class);
                    shareMedalIntent.putExtra("medal_type", 0);
                    shareMedalIntent.putExtra("intent_medal", medal);
                    startActivity(shareMedalIntent);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {

                }
            });
        } else {
            Intent shareMedalIntent = new Intent(ProgramActivity.this, ShareMedalActivity.class);
            shareMedalIntent.putExtra("medal_type", 0);
            shareMedalIntent.putExtra("intent_medal", medal);
            startActivity(shareMedalIntent);
        }
    }

    /**
     * Places the avatar just above the first unread book, or beside the medal when all are read;
     * with no stage list the avatar is hidden.
     */
    private void positionAvatar() {
        int position = stageLayout.findFirstUnread();
        if (position != StageLayout.NO_INDEX) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
            if (position != StageLayout.FINISHED_INDEX) {
                // Index comes from the program's stage list while icons exist only for stages that
                // had a position, so an index past the icon list returns null and the avatar is
                // left where it was.
                ImageView stageIcon = stageLayout.getStageIcon(position);
                if (stageIcon == null) {
                    return;
                }
                // Offset upward by the avatar height so it sits on top of the icon, e.g. an icon
                // at y=900 with a 120 px avatar height gives a top margin of 780.
                params.topMargin = (int) (stageIcon.getY() - getResources().getDimension(R.dimen.stage_avatar_height));
                params.leftMargin = (int) (stageIcon.getX());
            } else {
                ImageView medalIcon = stageLayout.getMedalIcon();
                if (medalIcon == null) {
                    return;
                }
                params.topMargin = (int) (medalIcon.getY());
                // Beside the medal: same top, left edge at the medal's right edge.
                params.leftMargin = (int) (medalIcon.getX() + medalIcon.getWidth());
            }

            avatarView.setLayoutParams(params);
            // The user is read again from the database so avatar image and headdress match the
            // stored profile.
            User user = new UserDbManager(this).getCurrentUser();
            avatarView.loadAvatar(user.getAvatar());
            avatarView.setHeaddressImageResource(user.getHeaddressResource());
        } else {
            avatarView.setVisibility(View.GONE);
        }

        // Posted to the main thread queue so the scroll runs after this method returns, once the
        // new margins have been applied.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Centres the avatar in the scrolled direction, clamped at 0: on a phone with
                // screen height 1920 and avatar y=3000 the vertical scroll is 3000-960=2040, while
                // y=500 gives 0.
                if (!AppSettings.getInstance().isTablet()) {
                    ((ScrollView) findViewById(R.id.programScrollView)).scrollTo(
                            (int) avatarView.getX(),
                            (int) Math.max(0, avatarView.getY() - AppSettings.getInstance().getScreenHeight() / 2)
                    );
                } else {
                    ((HorizontalScrollView) findViewById(R.id.programScrollView)).scrollTo(
                            (int) Math.max(0, avatarView.getX() - AppSettings.getInstance().getScreenWidth() / 2),
                            (int) avatarView.getY()
                    );
                }
            }
        });
    }

    /**
     * A full-colour medal that opens sharing when all stages are read; otherwise a grey medal with
     * its click handler removed. The bundled medal drawable is passed to the image loader along
     * with each URL.
     */
    private void bindMedalIcon() {
        ImageView medalIcon = stageLayout.getMedalIcon();
        if (medalIcon != null) {
            if (stageLayout.findFirstUnread() == StageLayout.FINISHED_INDEX) {
                medalIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareMedal(medal);
                    }
                });
                ImageLoader2.getInstance().displayImageRes(program.getPicSmalUrl(), medalIcon, R.drawable.ic_program_medal);
            } else {
                medalIcon.setOnClickListener(null);
                ImageLoader2.getInstance().displayImageRes(program.getPicSmalGrayUrl(), medalIcon, R.drawable.ic_program_medal);
            }
        }
    }

    /**
     * Pairs one program stage with its position from the asset and the icon created for it; the
     * icon is left unset for the medal slot.
     */
    private class StageItem {
        public Program.Stage stage;
        public StagePositionList.Position position;
        public ImageView icon;
    }

    /**
     * Builds and tracks the stage icons inside the given RelativeLayout. Positions from the asset
     * are in map units and are multiplied by a scale that fits the map's short side to the screen.
     */
    private class StageLayout {
        /**
         * Returned by findFirstUnread when every stage is read; also the base for spacer view ids
         * (1000+i and 2000+i), which keeps them clear of icon ids 0..n.
         */
        static final int FINISHED_INDEX = 1000;
        static final int NO_INDEX = -1;
        private Context context;
        private Program program;
        private List<StageItem> items;
        private final int bookWidth;
        private final int bookHeight;
        private final int cupWidth;
        private final int cupHeight;
        private final int screenSize;
        private float scale;
        private ImageView medalIcon;
        private int layoutHeight;

        StageLayout(Context context, Program program, RelativeLayout view) {
            this.context = context;
            this.program = program;
            items = new ArrayList<>();

            bookWidth = (int) context.getResources().getDimension(R.dimen.stage_book_width);
            bookHeight = (int) context.getResources().getDimension(R.dimen.stage_book_height);
            cupWidth = (int) context.getResources().getDimension(R.dimen.stage_cup_width);
            cupHeight = (int) context.getResources().getDimension(R.dimen.stage_cup_width);

            // The map's short side fills the screen height on tablets and the screen width on
            // phones.
            screenSize = AppSettings.getInstance().isTablet() ? AppSettings.getInstance().getScreenHeight() : AppSettings.getInstance().getScreenWidth();
            // Provisional scale assuming a 1000-unit map; buildStages replaces it with the map
            // size from the asset.
            scale = screenSize * 1.0f / 1000;
            layoutHeight = buildStages(view);
        }

        private int buildStages(ViewGroup view) {
            // Each early return of 0 leaves no icons and a layout length of 0, and the medal icon
            // stays null.
            if (program.getStages() == null) {
                return 0;
            }

            stagePositions = loadStagePositions(context);
            if (stagePositions == null) {
                return 0;
            }

            List<StagePositionList.Position> positions = stagePositions.getPositions();
            if (positions == null) {
                return 0;
            }

            //保存闯关子闯关信息
            for (int i = 0; i < program.getStages().size(); i++) {
                // Stages beyond the number of positions in the asset get no item and no icon.
                if (i >= stagePositions.getStagesCount()){
                    continue;
                }
                StageItem stageItem = new StageItem();
                stageItem.stage = program.getStages().get(i);
                stageItem.position = stagePositions.getPositions().get(i);
                items.add(stageItem);
            }

            int layoutHeight = 0;
            int paddingTop = (int) view.getContext().getResources().getDimension(R.dimen.program_padding_top);
            // The entry at index items.size() follows the last stage entry; it supplies the map
            // size here and the medal position in the loop below.
            int position = items.size();
            int mapW = stagePositions.getPositions().get(position).getMapW();
            int mapH = stagePositions.getPositions().get(position).getMapH();
            if (!AppSettings.getInstance().isTablet()) {
                // Phone example: a 1080 px wide screen and mapW 750 give scale 1.44; mapH 2000
                // then gives 2880 px, used unless the screen is taller.
                scale = screenSize * 1.0f / mapW;
                layoutHeight = Math.max((int) (mapH * scale), AppSettings.getInstance().getScreenHeight());
            } else {
                scale = screenSize * 1.0f / mapH;
                layoutHeight = Math.max((int) (mapW * scale), AppSettings.getInstance().getScreenWidth());
            }

            // Runs items.size()+1 times; the final pass is the medal.
            for (int i = 0; i < getStageCount(); i++) {
                boolean isCup = (i == getStageCount() - 1);
                // Each icon is anchored by two invisible spacers: one as wide as its left offset,
                // one as tall as its top offset, with the icon placed to the end of the first and
                // below the second.
                int leftId = FINISHED_INDEX + i;
                int topId = FINISHED_INDEX * 2 + i;
                int left = (int) (positions.get(i).getX() * scale);
                int top = 0;

                if (AppSettings.getInstance().isTablet()) { // 坐标系不一样
                    top = (int) (positions.get(i).getY() * scale);
                } else {
                    // On phones y counts up from the bottom of the map, so it is flipped: with
                    // layoutHeight 2880, a 200 px book and y=100 at scale 1.44, top is
                    // 2880-200-144=2536.
                    top = layoutHeight - (isCup ? cupHeight : bookHeight) - (int) (positions.get(i).getY() * scale);
                }

                view.addView(createSpacer(leftId, left, 0));
                view.addView(createSpacer(topId, 1, top));

                int width = isCup ? cupWidth : bookWidth;
                int height = isCup ? cupHeight : bookHeight;

                // The number label is half the icon size and shares its anchors, so it covers the
                // icon's top-left quarter.
                RelativeLayout.LayoutParams indexParams = new RelativeLayout.LayoutParams(width / 2, height / 2);
                indexParams.addRule(RelativeLayout.END_OF, leftId);
                indexParams.addRule(RelativeLayout.BELOW, topId);

                TextView timesText = new TextView(context);
                timesText.setLayoutParams(indexParams);
                timesText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                timesText.setTextColor(Color.WHITE);

                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(width, height);
                iconParams.addRule(RelativeLayout.END_OF, leftId);
                iconParams.addRule(RelativeLayout.BELOW, topId);

                ImageView iconImage = new ImageView(context);
                iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Icon ids are the stage index, distinct from the spacer ids at 1000 and above.
                iconImage.setId(i);
                iconImage.setLayoutParams(iconParams);
                if (isCup) { //end icon
                    iconImage.setImageResource(R.drawable.ic_program_medal);
                    // Kept so the activity can bind and position against the medal later; no
                    // number label is added for it.
                    medalIcon = iconImage;
                    view.addView(iconImage);
                } else { //book icon
                    final Program.Stage stage = items.get(i).stage;
                    iconImage.setImageResource(R.drawable.selector_program_book);
                    // The selector drawable shows read stages through the selected state.
                    iconImage.setSelected(stage.isRead());
                    iconImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, BookDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("book_id", stage.getBookId());
                            bundle.putInt("is_vip_goods", stage.getIsVipGoods());
                            intent.putExtras(bundle);
                            intent.putExtra("BOOK_DETAIL_FROM", "闯关详情页");
                            // Opens the book detail for this stage's book, passing its id and
                            // VIP-goods flag and naming this screen as the source.
                            StageLayout.this.context.startActivity(intent);
                        }
                    });
                    items.get(i).icon = iconImage;

                    timesText.setText(String.valueOf(i + 1));
                    view.addView(iconImage);
                    view.addView(timesText);
                }
            }

            return layoutHeight;
        }

        /**
         * Replaces the stored program so findFirstUnread uses fresh data, and re-selects icons by
         * index; it assumes the new stage list is at least as long as the item list.
         */
        void updateStages(Program program) {
            this.program = program;

            if (program.getStages() != null && items != null) {
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).icon.setSelected(program.getStages().get(i).isRead());
                }
            }
        }

        int getLayoutHeight() {
            return layoutHeight;
        }

        /**
         * True only when a stage list exists and none of its stages is unread; an empty list
         * counts as all read.
         */
        boolean allStagesRead() {
            return findFirstUnread() == FINISHED_INDEX;
        }

        /**
         * Returns the index of the first unread stage, FINISHED_INDEX when none is unread, or
         * NO_INDEX when the program has no stage list.
         */
        public int findFirstUnread() {
            if (program.getStages() != null) {
                for (int i = 0; i < program.getStages().size(); i++) {
                    if (!program.getStages().get(i).isRead()) {
                        return i;
                    }
                }
                return FINISHED_INDEX;
            } else {
                return NO_INDEX;
            }
        }

        @Nullable
        public ImageView getStageIcon(int index) {
            // Only the upper bound is checked; callers pass indexes from findFirstUnread, which
            // are never negative.
            if (items != null && index < items.size()) {
                return items.get(index).icon;
            }

            return null;
        }

        @Nullable
        public ImageView getMedalIcon() {
            return medalIcon;
        }

        /**
         * One more than the item count, for the medal slot after the last book.
         */
        private int getStageCount() {
            return items == null ? 0 : items.size() + 1;
        }

        /**
         * Reads positions from the tablet or phone asset; an IOException gives null, and
         * buildStages then builds nothing.
         */
        private StagePositionList loadStagePositions(Context context) {
            InputStream inputStream = null;
            try {
                String asset = AppSettings.getInstance().isTablet() ? "stages_pad.json" : "stages_phone.json";
                inputStream = context.getAssets().open(asset);
                return new Gson().fromJson(new InputStreamReader(inputStream), StagePositionList.class);
            } catch (IOException e) {
                return null;
            } finally {
                closeStream(inputStream);
            }
        }

        /**
         * An invisible Space used only as a RelativeLayout anchor; its width or height carries the
         * offset.
         */
        private Space createSpacer(int id, int width, int height) {
            RelativeLayout.LayoutParams spaceParams = new RelativeLayout.LayoutParams(width, height);
            Space space = new Space(context);
            space.setId(id);
            space.setLayoutParams(spaceParams);
            return space;
        }

        /**
         * Closes quietly so a failed close cannot replace the value being returned from
         * loadStagePositions.
         */
        private void closeStream(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
