/*
 * Shows a fruit-tree screen for the current user. Tree state comes from the server through
 * TREE_INFO, and ten fruit image slots placed over the tree are shown or hidden to match the count
 * on the tree. Tapping a fruit or the collect button sends TREE_PICK and flies fruits to the child
 * image. The plant button sends TREE_PLANT, animates sun icons, and then scales new fruits in.
 * Each collect or plant action first reloads tree info through loadTreeInfo, and the shared busy
 * flag lets only one action run until its animation or failure clears it; a static TreeHandler
 * cycles the child's speech texts and opens the upgrade share screen after a level-up.
 */
package com.BriraRio.fragment.discovery;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.activity.BookStoreMainActivity;
import com.BriraRio.activity.LevelAndTitleActivity;
import com.BriraRio.activity.ShareUpgradeMedalActivity;
import com.daldaro.app.AppSettings;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.TreeInfo;
import com.BriraRio.data.User;
import com.app.fragment.BaseFragment;
import com.solvolix.net.ResponseCallback;
import com.solvolix.net.RequestParams;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.Urls;
import com.book.utils.ToastUtils;
import com.BriraRio.widget.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 果树。
 */
public class TreeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Id bases for the invisible Space anchors. A fruit slot adds its offset to the row and column
     * bases, so placeFruits' offsets 1000 to 10000 give row ids 101000 to 110000 and column ids
     * 201000 to 210000, apart from the sun anchors at 300000 and 400000. Ids must stay unique
     * inside treeView because RelativeLayout rules find their anchors by id.
     */
    private static final int ID_BASE_FRUIT_ROW = 100000;
    private static final int ID_BASE_FRUIT_COLUMN = 200000;
    private static final int ID_BASE_SUN_ROW = 300000;
    private static final int ID_BASE_SUN_COLUMN = 400000;

    /**
     * Milliseconds a child text stays up before it fades. It is also the gap after the fade before
     * the next text appears.
     */
    private static final int CHILD_TEXT_INTERVAL = 3000;

    /**
     * Number of fruit slots built on the tree. placeFruits reads this many entries from the tree_x
     * and tree_y arrays, so both must hold at least ten values.
     */
    private static final int FRUIT_SLOT_COUNT = 10;
    /**
     * Size of the design canvas that tree_x and tree_y coordinates are given in. It is chosen
     * once, when the class loads, from the tablet flag, and is used to scale those coordinates to
     * the real screen.
     */
    private static final int SCREEN_DESIGN_WIDTH = AppSettings.getInstance().isTablet() ? 2048 : 1125;
    private static final int SCREEN_DESIGN_HEIGHT = AppSettings.getInstance().isTablet() ? 1536 : 2001;

    private RelativeLayout backgroundLayout;
    private RelativeLayout treeView;
    private ImageView flowerView;
    private ImageView cloudView;
    private Animation cloudAnimation;
    private ImageView childView;
    private ImageView lanternView;
    private TextView childTextView;
    private ImageButton collectionButton;
    private ImageButton plantButton;
    private TextView sunshineCountView;
    private TextView fruitCountView;
    private ImageView sunView;
    /**
     * Sun icons for the planting animation. Up to five are created on first use and reused
     * afterwards, one per animated sun.
     */
    private List<ImageView> sunViews;
    private LinearLayout levelContainer;
    private ProgressBar progressBar;

    /**
     * Latest tree info from TREE_INFO. Pick callbacks write the new fruit count into it, and plant
     * callbacks write the new sunlight.
     */
    private TreeInfo treeInfo;

    // 果实的位置
    private int[] treeX;
    /**
     * Slot y positions in design pixels, paired by index with treeX.
     */
    private int[] treeY;
    /**
     * Child speech texts cycled by TreeHandler; childTextIndex points at the one shown last.
     */
    private String[] childTexts;

    /**
     * Fruit views are square, fruitWidth pixels on each side.
     */
    private int fruitWidth;
    private int childTextIndex;

    private List<ImageView> fruitViews;
    /**
     * Anchors that place the sun icons. spaceX's width takes levelContainer's x and spaceY's
     * height takes its y, so icons laid out END_OF and BELOW them start at that point. Both are
     * made once and kept.
     */
    private Space spaceX;
    private Space spaceY;

    private User user;
    /**
     * Drives the child text cycle and the delayed upgrade screen. It is created in onViewCreated
     * and set to null in onDestroyView.
     */
    private TreeHandler handler;

    // 防止用户快速点击造成的状态错乱。
    private boolean busy = false;

    private static class LevelInfo {
        // 孩子图片
        int imageRes;
        // 灯笼上的等级文字
        int textRes;

        LevelInfo(int imageRes, int textRes) {
            this.imageRes = imageRes;
            this.textRes = textRes;
        }
    }

    /**
     * Indexed by level minus one, so levels 1 to 10 map to entries 0 to 9. Callers check the range
     * before reading.
     */
    private final List<LevelInfo> levels = new ArrayList<LevelInfo>() {
        {
            add(new LevelInfo(R.drawable.img_tree_child_level_0, R.drawable.txt_tree_lantern_level_0));
            add(new LevelInfo(R.drawable.img_tree_child_level_1, R.drawable.txt_tree_lantern_level_1));
            add(new LevelInfo(R.drawable.img_tree_child_level_2, R.drawable.txt_tree_lantern_level_2));
            add(new LevelInfo(R.drawable.img_tree_child_level_3, R.drawable.txt_tree_lantern_level_3));
            add(new LevelInfo(R.drawable.img_tree_child_level_4, R.drawable.txt_tree_lantern_level_4));
            add(new LevelInfo(R.drawable.img_tree_child_level_5, R.drawable.txt_tree_lantern_level_5));
            add(new LevelInfo(R.drawable.img_tree_child_level_6, R.drawable.txt_tree_lantern_level_6));
            add(new LevelInfo(R.drawable.img_tree_child_level_7, R.drawable.txt_tree_lantern_level_7));
            add(new LevelInfo(R.drawable.img_tree_child_level_8, R.drawable.txt_tree_lantern_level_8));
            add(new LevelInfo(R.drawable.img_tree_child_level_9, R.drawable.txt_tree_lantern_level_9));
        }
    };

    /**
     * 动画的回调。
     */
    private interface OnAnimationDone {
        /**
         * Called by the animation helpers when their work is done; the action methods use it to
         * clear busy.
         */
        void onFinished();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tree, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 获取当前用户
        user = new UserDbManager(getActivity()).getCurrentUser();
        // The handler keeps only a weak reference to this fragment.
        handler = new TreeHandler(this);

        // Slot coordinates in design pixels, scaled to the screen later by placeFruits.
        treeX = getResources().getIntArray(R.array.tree_x);
        treeY = getResources().getIntArray(R.array.tree_y);

        childTextIndex = 0;
        childTexts = getResources().getStringArray(R.array.tree_child_text);

        backgroundLayout = (RelativeLayout) view.findViewById(R.id.backgroundLayout);
        treeView = (RelativeLayout) view.findViewById(R.id.treeView);
        flowerView = (ImageView) view.findViewById(R.id.flowerView);
        cloudView = (ImageView) view.findViewById(R.id.cloudView);
        childView = (ImageView) view.findViewById(R.id.childView);
        lanternView = (ImageView) view.findViewById(R.id.lanternView);
        childTextView = (TextView) view.findViewById(R.id.childTextView);
        collectionButton = (ImageButton) view.findViewById(R.id.collectionBtn);
        plantButton = (ImageButton) view.findViewById(R.id.plantBtn);
        sunshineCountView = (TextView) view.findViewById(R.id.sunshineCountView);
        fruitCountView = (TextView) view.findViewById(R.id.fruitCountView);
        sunView = (ImageView) view.findViewById(R.id.sunView);
        levelContainer = (LinearLayout) view.findViewById(R.id.levelContainer);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // These views route through onClick; fruit views get their own listener in addFruitSlot.
        lanternView.setOnClickListener(this);
        childView.setOnClickListener(this);
        collectionButton.setOnClickListener(this);
        plantButton.setOnClickListener(this);

        fruitWidth = view.getContext().getResources().getDimensionPixelSize(R.dimen.tree_fruit_width);
        // placeFruits needs treeView and fruitWidth set above, since each slot is added to
        // treeView at that size.
        placeFruits();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running setUserVisibleHint(true) again on resume reloads the tree and restarts the
        // animations and text cycle that onPause stopped.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    // 进入果树页时显示。
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // treeView is null before onViewCreated, so a visibility hint that arrives earlier is
        // ignored; onResume repeats it once the views exist.
        if (isVisibleToUser && treeView != null) {
            refreshTree();
            // 延迟设置背景并启动动画。
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backgroundLayout.setBackgroundResource(R.drawable.bg_tree);
                    treeView.setBackgroundResource(R.drawable.img_tree);
                    cloudView.setImageResource(R.drawable.img_tree_cloud);
                    // Backgrounds and animations are set 100 ms after the refresh request. The
                    // cloud repeats without end until onPause cancels it, and the flower drawable
                    // is an animation list started in place.
                    cloudAnimation = AnimationUtils.loadAnimation(getSafeContext(), R.anim.anim_tree_cloud);
                    cloudAnimation.setRepeatCount(Animation.INFINITE);
                    cloudView.setAnimation(cloudAnimation);
                    cloudAnimation.start();
                    flowerView.setImageResource(R.drawable.animation_list_tree_flower);
                    ((AnimationDrawable) flowerView.getDrawable()).start();
                    // Starts the child text cycle: MSG_NEXT_TEXT shows a text and schedules its
                    // hiding.
                    handler.sendEmptyMessage(TreeHandler.MSG_NEXT_TEXT);
                }
            }, 100);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending text and upgrade messages are dropped so nothing fires while paused. The
        // animation drawables are stopped here, and setUserVisibleHint starts them again on
        // resume.
        handler.removeMessages(TreeHandler.MSG_HIDE_TEXT);
        handler.removeMessages(TreeHandler.MSG_NEXT_TEXT);
        handler.removeMessages(TreeHandler.MSG_UPGRADE);
        if (cloudAnimation != null) {
            cloudAnimation.cancel();
        }
        // childView holds the upgrade animation list only after showLevelUpAnimation, and
        // MSG_UPGRADE clears it. The null check covers the usual case where there is no drawable.
        AnimationDrawable childAnimation = (AnimationDrawable) childView.getDrawable();
        if (childAnimation != null) {
            childAnimation.stop();
        }
        AnimationDrawable flowerAnimation = (AnimationDrawable) flowerView.getDrawable();
        if (flowerAnimation != null) {
            flowerAnimation.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collectionBtn:
                collectAllFruits(v);
                break;
            case R.id.plantBtn:
                plantFruit(v);
                break;
            case R.id.lanternView:
                Intent levelAndTitleIntent = new Intent(getSafeContext(), LevelAndTitleActivity.class);
                startActivity(levelAndTitleIntent);
                break;
            case R.id.childView:
                // Tapping the child forces the next text only while no text is showing, that is,
                // in the gap after a fade.
                if (childTextView.getVisibility() == View.GONE) {
                    handler.showNextChildText();
                }
                break;
        }
    }

    private void collectFruit(final View view) {
        // busy stays true until the pick returns null, a request fails, or the fly animation ends,
        // so taps during a running pick do nothing.
        if (!busy) {
            busy = true;
            loadTreeInfo(new ResponseCallback<TreeInfo>() {
                @Override
                public boolean checkNetwork() {
                    return true;
                }

                @Override
                public void onSuccess(final TreeInfo result) {
                    if (result == null) {
                        busy = false;
                        return;
                    }
                    // Kept from the fresh tree info and copied into the pick result before
                    // updateProgress, which divides by it. loadTreeInfo has already resynced the
                    // fruit slots to this result before calling here.
                    final int needsFruits = result.getNeedsFruits();
                    getRequestManager().request(
                            1, Urls.TREE_PICK, RequestParams.buildSingleFlagParams(user.getUserId()),
                            TreeInfo.class, new RequestCallback<TreeInfo>(getSafeContext()) {
                                @Override
                                public void onSuccess(TreeInfo result2) {
                                    super.onSuccess(result2);
                                    if (result2 == null) {
                                        busy = false;
                                    } else {
                                        treeInfo.setFruits(result2.getFruits());
                                        fruitCountView.setText(getString(R.string.x_count, result2.getFruits()));
                                        treeInfo.setFruits(result2.getFruits());
                                        result2.setNeedsFruits(needsFruits);
                                        updateProgress(result2);
                                        playSound(view.getContext(), R.raw.tree_child_collection);
                                        handler.showChildTextValue(R.string.tree_child_text_gain);
                                        // The clicked fruit flies to the child, and busy is
                                        // cleared when that flight ends.
                                        flyFruitToChild(view, new OnAnimationDone() {
                                            @Override
                                            public void onFinished() {
                                                busy = false;
                                            }
                                        });
                                        // showLevelUpAnimation does nothing unless the pick result
                                        // has a non-empty title.
                                        showLevelUpAnimation(result2);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String message) {
                                    super.onFailure(statusCode, message);
                                    busy = false;
                                }
                            });
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    busy = false;
                }
            });
        }
    }

    private void collectAllFruits(final View view) {
        if (!busy) {
            // Same guard as collectFruit. busy is cleared on every null or failure path, or when
            // the last fruit flight ends.
            busy = true;
            loadTreeInfo(new RequestCallback<TreeInfo>(getSafeContext()) {
                @Override
                public void onSuccess(TreeInfo result) {
                    super.onSuccess(result);
                    if (result == null) {
                        busy = false;
                        return;
                    }
                    final int needsFruits = result.getNeedsFruits();
                    // The check runs after loadTreeInfo has resynced the slots to the server
                    // count. An empty tree shows the tree_empty dialog without sending TREE_PICK.
                    if (isTreeEmpty()) {
                        DialogHelper.showMessage(view.getContext(), R.string.tree_empty, null);
                        busy = false;
                    } else {
                        getRequestManager().request(
                                1, Urls.TREE_PICK, RequestParams.buildAllFlagParams(user.getUserId()),
                                TreeInfo.class, new RequestCallback<TreeInfo>(getSafeContext()) {
                                    @Override
                                    public void onSuccess(TreeInfo result2) {
                                        super.onSuccess(result2);
                                        if (result2 == null) {
                                            busy = false;
                                        } else {
                                            treeInfo.setFruits(result2.getFruits());
                                            fruitCountView.setText(getString(R.string.x_count, result2.getFruits()));
                                            result2.setNeedsFruits(needsFruits);
                                            updateProgress(result2);
                                            playSound(view.getContext(), R.raw.tree_child_collection_all);
                                            handler.showChildTextValue(R.string.tree_child_text_gain);
                                            // first becomes the lowest index of a shown fruit,
                                            // stopping at the last index if no earlier slot is
                                            // shown. Example: with fruits shown in slots 2, 5 and
                                            // 7, first is 2.
                                            int first = 0;
                                            while (first < fruitViews.size() - 1 && !isFruitShown(fruitViews.get(first))) {
                                                first++;
                                            }
                                            final int lastIndex = first;
                                            // Walking down from the top index, every shown fruit
                                            // starts its 2000 ms flight in the same pass;
                                            // flyFruitToChild skips hidden ones. Slot first starts
                                            // last, so its end clears busy. In the example,
                                            // flights start for 7, 5 and 2, and busy clears when 2
                                            // ends.
                                            for (int i = fruitViews.size() - 1; i >= 0; i--) {
                                                final int index = i;
                                                flyFruitToChild(fruitViews.get(i), new OnAnimationDone() {
                                                    @Override
                                                    public void onFinished() {
                                                        if (index == lastIndex) {
                                                            busy = false;
                                                        }
                                                    }
                                                });
                                            }
                                            // The level-up check runs right after the flights
                                            // start, on the same pick result.
                                            showLevelUpAnimation(result2);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String message) {
                                        super.onFailure(statusCode, message);
                                        busy = false;
                                    }
                                });
                    }
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    super.onFailure(statusCode, message);
                    busy = false;
                }
            });
        }
    }

    private void plantFruit(final View view) {
        if (!busy) {
            busy = true;
            loadTreeInfo(new ResponseCallback<TreeInfo>() {
                @Override
                public boolean checkNetwork() {
                    return true;
                }

                @Override
                public void onSuccess(TreeInfo result) {
                    if (result == null) {
                        busy = false;
                        return;
                    }
                    // Fruits on the tree before planting, from fresh tree info. The plant result's
                    // fruit count minus this is how many new fruits to show.
                    final int fruitsOnTree = result.getFruitsOnTree();
                    getRequestManager().request(1, Urls.TREE_PLANT, RequestParams.buildUserOnlyParams(user.getUserId()),
                            TreeInfo.class, new RequestCallback<TreeInfo>(getSafeContext()) {
                                @Override
                                public void onSuccess(TreeInfo result2) {
                                    super.onSuccess(result2);
                                    if (result2 == null) {
                                        busy = false;
                                    } else {
                                        // Sunlight is updated from the plant result whichever
                                        // branch follows.
                                        treeInfo.setSunlight(result2.getSunlight());
                                        sunshineCountView.setText(getString(R.string.x_count, result2.getSunlight()));

                                        final int fruits = result2.getFruits();
                                        // isTreeFull and countEmptySlots read the slots as
                                        // resynced by loadTreeInfo. A full tree shows tree_full, a
                                        // fruit count of zero shows the low-sunshine dialog, and
                                        // otherwise new fruits drop in.
                                        if (isTreeFull()) {
                                            DialogHelper.showMessage(view.getContext(), R.string.tree_full, null);
                                            busy = false;
                                        } else if (fruits == 0) {
                                            showNoSunshineDialog();
                                            busy = false;
                                        } else {
                                            handler.showChildTextValue(R.string.tree_child_text_plant);
                                            playSound(view.getContext(), R.raw.tree_child_plant);
                                            // Example: plant result fruits 7, fruitsOnTree 4 and 6
                                            // empty slots give min(3, 6) = 3 new fruits. With only
                                            // 2 empty slots, 2 are dropped.
                                            final int emptySlots = countEmptySlots();
                                            dropSunshines(Math.min(fruits - fruitsOnTree, emptySlots), new OnAnimationDone() {
                                                @Override
                                                public void onFinished() {
                                                    busy = false;
                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String message) {
                                    super.onFailure(statusCode, message);
                                    // Status codes map to messages: -3 gives the low-sunshine
                                    // dialog, -2 gives tree_full, and -999 gives the network error
                                    // toast. Any other code shows the server message when it is
                                    // not empty. busy is cleared after every case.
                                    switch (statusCode) {
                                        case -3:
                                            showNoSunshineDialog();
                                            break;
                                        case -2:
                                            DialogHelper.showMessage(view.getContext(), R.string.tree_full, null);
                                            break;
                                        case -999:
                                            ToastUtils.show(view.getContext(), R.string.network_error);
                                            break;
                                        default:
                                            if (!TextUtils.isEmpty(message)) {
                                                ToastUtils.show(view.getContext(), message);
                                            }
                                    }
                                    busy = false;
                                }
                            }.setShowErrorToast(false));
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    busy = false;
                }
            });
        }
    }

    /**
     * 弹出阳光不足提示。
     */
    private void showNoSunshineDialog() {
        // The dialog needs an activity; when the fragment is detached, nothing is shown.
        if (getActivity() != null) {
            DialogHelper.showMessage(getActivity(), R.string.sunshine_no_enough, R.string.do_reading,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The read button brings the book store main activity to the front on
                            // tab 0 with no transition, then finishes the current activity.
                            Intent intent = new Intent(v.getContext(), BookStoreMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("open_from", getPageName());
                            intent.putExtra("target_tab", 0);
                            startActivity(intent);
                            getActivity().overridePendingTransition(0, 0);
                            getActivity().finish();
                        }
                    });
        }
    }

    public void refreshTree() {
        // Reload with no follow-up callback; only the views are resynced.
        loadTreeInfo(null);
    }

    private void loadTreeInfo(final ResponseCallback<TreeInfo> callback) {
        // With no current user, no request is sent and the callback is never called.
        if (user != null) {
            getRequestManager().request(1, Urls.TREE_INFO, RequestParams.buildUserIdOnlyParams(user.getUserId()),
                    TreeInfo.class, new RequestCallback<TreeInfo>(getSafeContext()) {
                        @Override
                        public void onSuccess(TreeInfo result) {
                            super.onSuccess(result);
                            // A null result leaves the views as they were but is still passed on,
                            // so callers check for null themselves.
                            if (result != null) {
                                treeInfo = result;
                                sunshineCountView.setText(getString(R.string.x_count, result.getSunlight()));
                                fruitCountView.setText(getString(R.string.x_count, result.getFruits()));
                                updateProgress(result);
                                // Level 1 maps to levels entry 0. Levels outside 1 to 10 leave the
                                // child and lantern images unchanged.
                                int position = result.getLevel() - 1;
                                if (position >= 0 && position < levels.size()) {
                                    childView.setBackgroundResource(levels.get(position).imageRes);
                                    lanternView.setImageResource(levels.get(position).textRes);
                                }
                                // 如果树上果实的数量和应显示的数量不一致，就需要修复树上的果实
                                if (treeInfo.getFruitsOnTree() != countShownFruits()) {
                                    // Resync clears every slot and then fills from the lowest
                                    // index. Example: the server says 3 while five are shown, so
                                    // all hide and slots 0, 1 and 2 show again.
                                    hideAllFruits();
                                    showFruitsOnTree(result.getFruitsOnTree());
                                }
                            }
                            // The callback runs after the views above are updated, which lets the
                            // action methods test isTreeEmpty and isTreeFull on fresh state.
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String message) {
                            super.onFailure(statusCode, message);
                            if (callback != null) {
                                callback.onFailure(statusCode, message);
                            }
                        }
                    });
        }
    }

    @Override
    public String getPageName() {
        return "果树页";
    }

    /**
     * 摘果实，果实飞向小孩的动画。
     */
    private void flyFruitToChild(final View view, final OnAnimationDone onAnimationDone) {
        // Only a shown fruit animates. For a hidden view nothing happens and onAnimationDone is
        // not called.
        if (isFruitShown(view)) {
            AlphaAnimation fadeOutAnim = new AlphaAnimation(1, 0);
            // Moves the fruit so its center meets the child's center. Example: child at x 400 with
            // width 200 and fruit at x 100 with width 60 give dx = 400 + (200 - 60) / 2 - 100 =
            // 370. dy is found the same way.
            TranslateAnimation flyAnim = new TranslateAnimation(0,
                    childView.getX() + (childView.getWidth() - view.getWidth()) / 2 - view.getX(),
                    0,
                    childView.getY() + (childView.getHeight() - view.getHeight()) / 2 - view.getY());
            // The fade and the flight share one 2000 ms set.
            AnimationSet set = new AnimationSet(true);
            set.setDuration(2000);
            set.addAnimation(fadeOutAnim);
            set.addAnimation(flyAnim);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The fruit is marked not shown as the flight starts, so counts taken during
                    // the flight already leave it out, and it stops taking clicks.
                    view.setClickable(false);
                    setFruitShown(view, false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A view animation does not move the view itself. The fruit is hidden at the
                    // end so it stays off the tree instead of reappearing at its slot.
                    view.setVisibility(View.INVISIBLE);
                    if (onAnimationDone != null) {
                        onAnimationDone.onFinished();
                    }
                }
            });
            view.startAnimation(set);
        }
    }

    /**
     * 小阳光掉落的动画。
     */
    private void dropSunshines(final int count, final OnAnimationDone onAnimationDone) {
        // With nothing to drop or no empty slot, the animation is skipped, but done is still
        // reported so the caller clears busy.
        if (fruitViews != null && count > 0 && !isTreeFull()) {
            animateSunshineCollect(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // 果实放大出现的动画
                    int show = 0;
                    // After the suns land, up to count hidden slots scale in together from the
                    // lowest index, each over 500 ms; show counts how many have started.
                    for (int i = 0; i < fruitViews.size() && show < count; i++) {
                        final int index = i;
                        // click is this fruit's order among those scaled in. The fruit with click
                        // == count - 1, or the one in the last slot, reports done when its scale
                        // ends.
                        final int click = show;
                        final View view = fruitViews.get(index);
                        if (!isFruitShown(view)) {
                            ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnim.setDuration(500);
                            scaleAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    view.setVisibility(View.VISIBLE);
                                    setFruitShown(view, true);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    view.setClickable(true);
                                    if (onAnimationDone != null) {
                                        if (index == fruitViews.size() - 1 ||
                                                click == count - 1) {
                                            onAnimationDone.onFinished();
                                        }
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            view.startAnimation(scaleAnim);
                            show++;
                        }
                    }
                    // A second report is posted show * 500 ms later, so onAnimationDone can run
                    // more than once; callers only set busy to false in it. Example: 3 fruits post
                    // it after 1500 ms.
                    if (onAnimationDone != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onAnimationDone.onFinished();
                            }
                        }, show * 500);
                    }
                }
            });
        } else if (onAnimationDone != null) {
            onAnimationDone.onFinished();
        }
    }

    /**
     * 将果实显示在树上。
     */
    private void showFruitsOnTree(int count) {
        // Shows up to count hidden slots at once with no animation, lowest index first. A full
        // tree, or a count of zero or less, changes nothing.
        if (fruitViews != null && count > 0 && !isTreeFull()) {
            int show = 0;
            for (int i = 0; i < fruitViews.size() && show < count; i++) {
                View view = fruitViews.get(i);
                if (!isFruitShown(view)) {
                    view.setVisibility(View.VISIBLE);
                    setFruitShown(view, true);
                    view.setClickable(true);
                    show++;
                }
            }
        }
    }

    /**
     * 掉落小阳光的动画。
     */
    private void animateSunshineCollect(final Animation.AnimationListener listener) {
        // Five sun icons animate at the same time, each aimed at one of fruitViews 0 to 4, so
        // fruitViews must hold at least five slots.
        for (int i = 0; i < 5; i++) {
            final int index = i;

            if (sunViews == null) {
                sunViews = new ArrayList<>(5);
            }

            // The anchors are made on the first pass only, so their ids use i = 0, which gives
            // ID_BASE_SUN_COLUMN and ID_BASE_SUN_ROW. Their sizes are fixed from levelContainer's
            // position at that moment.
            if (spaceX == null) {
                spaceX = new Space(treeView.getContext());
                spaceX.setLayoutParams(new RelativeLayout.LayoutParams((int) levelContainer.getX(), 1));
                spaceX.setId(ID_BASE_SUN_COLUMN + i);
                treeView.addView(spaceX);
            }
            if (spaceY == null) {
                spaceY = new Space(treeView.getContext());
                spaceY.setLayoutParams(new RelativeLayout.LayoutParams(1, (int) levelContainer.getY()));
                spaceY.setId(ID_BASE_SUN_ROW + i);
                treeView.addView(spaceY);
            }

            // 加入小阳光
            if (sunViews.size() < 5) {
                // Icons are inflated with treeView as parent only to get RelativeLayout params,
                // then added by hand. After the first run all five exist and are reused.
                ImageView icon = (ImageView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.tree_sun_for_anim, treeView, false);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
                lp.addRule(RelativeLayout.END_OF, spaceX.getId());
                lp.addRule(RelativeLayout.BELOW, spaceY.getId());
                treeView.addView(icon);
                sunViews.add(icon);
            }

            // Each sun flies a third of the way from levelContainer toward its fruit, growing to
            // three times its size and fading, all over 1500 ms.
            final ImageView fruit = fruitViews.get(i);
            final ImageView sun = sunViews.get(i);

            // 图标消失的动画
            AlphaAnimation disAppearAnim = new AlphaAnimation(1, 0);

            // 图标飞的动画
            TranslateAnimation flyAnim = new TranslateAnimation(0,
                    (fruit.getX() - levelContainer.getX()) / 3,
                    0,
                    (fruit.getY() - levelContainer.getY()) / 3);

            // 图标扩大的动画
            ScaleAnimation scaleAnim = new ScaleAnimation(1, 3, 1, 3, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            // 把上面的动画组合出来
            AnimationSet set = new AnimationSet(true);
            set.setDuration(1500);
            set.addAnimation(disAppearAnim);
            set.addAnimation(flyAnim);
            set.addAnimation(scaleAnim);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    sun.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    sun.setVisibility(View.GONE);
                    // Only the fifth sun's end reports to the listener. All five start in the same
                    // pass with the same duration.
                    if (index >= 4) {
                        listener.onAnimationEnd(animation);
                    }
                }
            });
            sun.startAnimation(set);
        }
    }

    /**
     * 按资源中的坐标放置果实的位置。
     */
    private void placeFruits() {
        if (fruitViews == null) {
            fruitViews = new ArrayList<>();
        }
        fruitViews.clear();
        // The screen height loses the toolbar, and on phones the status bar, before scaling.
        int screenWidth = AppSettings.getInstance().getScreenWidth();
        int adjustedScreenHeight = AppSettings.getInstance().getScreenHeight() -
                getResources().getDimensionPixelSize(R.dimen.tool_bar_height) -
                (AppSettings.getInstance().isTablet() ? 0 : getStatusBarHeight());
        for (int i = 0; i < FRUIT_SLOT_COUNT; i++) {
            // Each slot is scaled from design to screen pixels. Example: a 1080-pixel-wide phone
            // and treeX 540 give 1080 * 540 / 1125 = 518. Offsets 1000 to 10000 keep the anchor
            // ids apart.
            addFruitSlot((i + 1) * 1000,
                    screenWidth * treeX[i] / SCREEN_DESIGN_WIDTH,
                    adjustedScreenHeight * treeY[i] / SCREEN_DESIGN_HEIGHT);
        }
    }

    /**
     * 使用随机的方式来排列新增的果实
     */
    private void layoutFruitsAll(int newCount) {
        // Alternative layout that scatters ten slots at random in three bands given in 1125 by
        // 2001 design pixels. The height here also excludes the main tab bar.
        int screenWidth = AppSettings.getInstance().getScreenWidth();
        int adjustedScreenHeight = AppSettings.getInstance().getScreenHeight() -
                getResources().getDimensionPixelSize(R.dimen.tool_bar_height) -
                getResources().getDimensionPixelSize(R.dimen.main_tab_height) -
                (AppSettings.getInstance().isTablet() ? 0 : getStatusBarHeight());

        // Five large fruits go in the widest band. The 80 taken off each right and bottom bound
        // keeps the top-left corner at least 80 pixels inside that edge.
        int middleLargeCount = 5;
        // 随机大果实的范围
        int left0 = screenWidth * 90 / 1125;
        int top0 = adjustedScreenHeight * 790 / 2001;
        int right0 = screenWidth * 1025 / 1125;
        int bottom0 = adjustedScreenHeight * 1050 / 2001;
        for (int i = 0; i < middleLargeCount; i++) {
            addFruitSlot((i + 1) * 1000,
                    randomInRange(left0, right0 - 80),
                    randomInRange(top0, bottom0 - 80));
        }

        // 随机小石果的个数：0 或 1
        int smallBallCount = Math.random() * 10 > 5 ? 1 : 0;
        // 随机小石果的范围
        int left1 = screenWidth * 380 / 1125;
        int top1 = adjustedScreenHeight * 450 / 2001;
        int right1 = screenWidth * 625 / 1125;
        int bottom1 = adjustedScreenHeight * 560 / 2001;
        for (int i = 0; i < smallBallCount; i++) {
            // Zero or one small fruit goes in the top band. Offsets 10, and 100 to 500 for the
            // middle fruits, keep anchor ids apart from the large fruits' multiples of 1000.
            addFruitSlot((i + 1) * 10,
                    randomInRange(left1, right1 - 80),
                    randomInRange(top1, bottom1 - 80));
        }

        // 随机中石果的个数
        int middleBallCount = FRUIT_SLOT_COUNT - smallBallCount - middleLargeCount;
        // 随机中石果的范围
        int left2 = screenWidth * 240 / 1125;
        int top2 = adjustedScreenHeight * 560 / 2001;
        int right2 = screenWidth * 865 / 1125;
        int bottom2 = adjustedScreenHeight * 790 / 2001;
        // The middle band gets the rest, so the total is always FRUIT_SLOT_COUNT: with one small
        // fruit, 10 - 1 - 5 = 4 middle fruits.
        for (int i = 0; i < middleBallCount; i++) {
            addFruitSlot((i + 1) * 100,
                    randomInRange(left2, right2 - 80),
                    randomInRange(top2, bottom2 - 80));
        }

    }

    /**
     * 新增果树的石果
     */
    private void addFruitSlot(int offset, int x, int y) {
        // RelativeLayout has no absolute positions, so each slot uses two invisible Space views,
        // one y pixels tall and one x pixels wide. Laying the fruit BELOW the first and END_OF the
        // second puts its top-left at (x, y) in treeView.
        Context context = treeView.getContext();

        Space rowSpace = new Space(context);
        rowSpace.setLayoutParams(new RelativeLayout.LayoutParams(1, y));
        rowSpace.setId(ID_BASE_FRUIT_ROW + offset);
        treeView.addView(rowSpace);
        Space columnSpace = new Space(context);
        columnSpace.setLayoutParams(new RelativeLayout.LayoutParams(x, 1));
        columnSpace.setId(ID_BASE_FRUIT_COLUMN + offset);
        treeView.addView(columnSpace);

        ImageView fruit = new ImageView(context);
        fruit.setImageResource(R.drawable.ic_program_fruit);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(fruitWidth, fruitWidth);
        lp.addRule(RelativeLayout.BELOW, rowSpace.getId());
        lp.addRule(RelativeLayout.END_OF, columnSpace.getId());
        fruit.setLayoutParams(lp);
        // New slots start empty: tag false, invisible and not clickable.
        setFruitShown(fruit, false);
        fruit.setVisibility(View.INVISIBLE);
        fruit.setClickable(false);
        treeView.addView(fruit);

        fruitViews.add(fruit);

        // Tapping a shown fruit picks just that fruit.
        fruit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 摘果实
                collectFruit(v);
            }
        });
    }

    /**
     * 更新果子进度。
     */
    private void updateProgress(TreeInfo treeInfo) {
        // A zero target means no progress to show.
        int needsFruits = treeInfo.getNeedsFruits();
        if (needsFruits == 0) {
            progressBar.setProgress(0);
        } else {
            // Progress is the share of the way from the current limit to the target. Example:
            // fruits 15, current limit 10 and target 20 give (15 - 10) / (20 - 10) * 100 = 50.
            int progress = (int) ((treeInfo.getFruits() - treeInfo.getCurrentToplimit()) * 1.0F / (needsFruits - treeInfo.getCurrentToplimit()) * 100F);
            // A computed 100 is shown as 0.
            progressBar.setProgress(progress != 100 ? progress : 0);
        }
    }

    /**
     * 计算随机位置。
     */
    private int randomInRange(int min, int max) {
        // Returns a value from min to max inclusive, and nextInt(max) needs max above zero.
        // Example: min 10 and max 20 draw 0 to 19, take that modulo 11 for 0 to 10, and add 10.
        Random random = new Random();
        int value = random.nextInt(max);
        value = value % (max - min + 1) + min;
        return value;
    }

    private boolean isFruitShown(View view) {
        // 使用view的tag标记来判断果实是不是显示
        return readShownTag(view);
    }

    /**
     * 将果树上的果实全部隐藏
     */
    private void hideAllFruits() {
        // Clears every slot's tag, visibility and clickability; fruitViews must already be built.
        for (ImageView fruitView : fruitViews) {
            setFruitShown(fruitView, false);
            fruitView.setVisibility(View.INVISIBLE);
            fruitView.setClickable(false);
        }
    }

    /**
     * 只要有一个果实显示,就不算空
     */
    private boolean isTreeEmpty() {
        // True only when no slot's tag says shown.
        for (int i = fruitViews.size() - 1; i >= 0; i--) {
            if (isFruitShown(fruitViews.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 只要有一个果实没有显示,就不算满
     * 所有果实都有了,才算满
     */
    private boolean isTreeFull() {
        // True only when every slot's tag says shown; an empty fruitViews also counts as full.
        for (int i = fruitViews.size() - 1; i >= 0; i--) {
            if (!isFruitShown(fruitViews.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 树上空闲的果实位置的数量。
     */
    private int countEmptySlots() {
        // Counts the slots whose tag says not shown. With ten slots, this plus countShownFruits is
        // ten.
        int count = 0;
        for (int i = fruitViews.size() - 1; i >= 0; i--) {
            count = (!isFruitShown(fruitViews.get(i)) ?
                    count + 1
                    : count);
        }
        return count;
    }

    /**
     * 统计果树上显示的果实个数。
     */
    private int countShownFruits() {
        int count = 0;
        for (int i = fruitViews.size() - 1; i >= 0; i--) {
            count = (isFruitShown(fruitViews.get(i)) ?
                            count + 1
                            : count
            );
        }
        return count;
    }

    /**
     * 播放声音。
     */
    private void playSound(Context context, int resId) {
        // A new SoundPool is made for each call, with one stream. The sound plays once it has
        // loaded, at full volume on both sides, with no loop and at normal rate.
        SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPool.load(context, resId, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
                soundPool.play(soundId, 1, 1, 0, 0, 1);
            }
        });
    }

    /**
     * 读取Tag检查果实是否显示
     */
    private boolean readShownTag(View view) {
        // Fruit state lives in the view tag as a Boolean. The unboxing cast needs the tag set,
        // which addFruitSlot does when it makes a slot.
        return (Boolean) view.getTag();
    }

    /**
     * 标记果实是否显示
     */
    private void setFruitShown(View view, boolean flag) {
        view.setTag(flag);
    }

    private void showLevelUpAnimation(TreeInfo treeInfo) {
        // A non-empty title in the result marks a level-up; otherwise nothing happens.
        if (!TextUtils.isEmpty(treeInfo.getTitle())) {
            int position = treeInfo.getLevel() - 1;
            if (position < 0 || position >= levels.size()) {
                return;
            }
            childView.setImageResource(R.drawable.animation_list_tree_child_upgrade);
            AnimationDrawable animation = (AnimationDrawable) childView.getDrawable();
            // The upgrade message is delayed by the animation's total length, the sum of all its
            // frame durations, so the share screen opens after the frames play.
            int duration = 0;
            for (int i = 0; i < animation.getNumberOfFrames(); i++) {
                duration += animation.getDuration(i);
            }
            animation.start();
            playSound(childView.getContext(), R.raw.tree_child_upgrade);
            // The new level's child image goes in the background and the lantern text is updated,
            // while the upgrade frames play in the foreground.
            childView.setBackgroundResource(0);
            childView.setBackgroundResource(levels.get(position).imageRes);
            lanternView.setImageResource(levels.get(position).textRes);
            // For MSG_UPGRADE, arg1 carries the level, arg2 the credits and obj the title.
            handler.sendMessageDelayed(handler.obtainMessage(
                    TreeHandler.MSG_UPGRADE, treeInfo.getLevel(), treeInfo.getCredits(), treeInfo.getTitle()), duration);
        }
    }

    /**
     * 使用静态的内部类和弱引用，防止内存泄漏。
     */
    private static class TreeHandler extends Handler {
        /**
         * Message codes. MSG_NEXT_TEXT and MSG_HIDE_TEXT alternate to cycle the child's texts.
         */
        public static final int MSG_HIDE_TEXT = 0;
        public static final int MSG_NEXT_TEXT = 1;
        public static final int MSG_SHOW_TEXT = 2;
        public static final int MSG_UPGRADE = 3;

        /**
         * Weak, so pending delayed messages don't keep the fragment alive.
         */
        private WeakReference<TreeFragment> activityRef;

        public TreeHandler(TreeFragment fragment) {
            activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final TreeFragment fragment = activityRef.get();
            // Messages that arrive after the fragment is collected, or before its views exist, are
            // dropped.
            if (fragment == null || fragment.childTextView == null) {
                return;
            }
            switch (msg.what) {
                case MSG_HIDE_TEXT:
                    AlphaAnimation disappearAnim = new AlphaAnimation(1f, 0f);
                    disappearAnim.setDuration(500);
                    disappearAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            fragment.childTextView.setVisibility(View.GONE);
                            // When the fade ends, the text leaves the layout and the next text is
                            // scheduled after CHILD_TEXT_INTERVAL, so the child is silent for 3000
                            // ms between texts.
                            sendEmptyMessageDelayed(MSG_NEXT_TEXT, CHILD_TEXT_INTERVAL);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    fragment.childTextView.setAnimation(disappearAnim);
                    break;
                case MSG_NEXT_TEXT:
                    fragment.childTextView.setVisibility(View.VISIBLE);
                    // The index advances before use, so the first text shown is entry 1. With four
                    // texts the order is 1, 2, 3, 0.
                    fragment.childTextIndex = (fragment.childTextIndex + 1) %
                            fragment.childTexts.length;
                    fragment.childTextView.setText(fragment.childTexts[fragment.childTextIndex]);
                    // Each text shown this way is hidden after CHILD_TEXT_INTERVAL.
                    sendEmptyMessageDelayed(MSG_HIDE_TEXT, CHILD_TEXT_INTERVAL);
                    break;
                case MSG_SHOW_TEXT:
                    fragment.childTextView.setVisibility(View.VISIBLE);
                    // arg1 is the string resource id passed to showChildTextValue.
                    fragment.childTextView.setText(msg.arg1);
                    sendEmptyMessageDelayed(MSG_HIDE_TEXT, CHILD_TEXT_INTERVAL);
                    break;
                case MSG_UPGRADE:
                    // Clears the upgrade animation from the child view; the level image stays as
                    // its background.
                    fragment.childView.setImageResource(0);
                    if (fragment.getActivity() != null) {
                        // arg1 is the level, so levels.get(arg1 - 1) is its image.
                        // showLevelUpAnimation has already checked that range before sending.
                        Intent intent = new Intent(fragment.getActivity(), ShareUpgradeMedalActivity.class);
                        intent.putExtra("intent_medal_res",
                                fragment.levels.get(msg.arg1 - 1).imageRes);
                        intent.putExtra("intent_level_title", String.valueOf(msg.obj));
                        intent.putExtra("intent_level", msg.arg1);
                        intent.putExtra("intent_credits", msg.arg2);
                        fragment.getActivity().startActivity(intent);
                    }
                    break;
            }
        }

        public void showNextChildText() {
            // Drops the pending next text so it isn't shown twice, then shows one now.
            removeMessages(MSG_NEXT_TEXT);
            sendEmptyMessage(MSG_NEXT_TEXT);
        }

        public void showChildTextValue(int res) {
            // Cancels both the pending next and hide messages so the event text gets its full
            // interval. After it hides, the normal cycle resumes.
            removeMessages(MSG_NEXT_TEXT);
            removeMessages(MSG_HIDE_TEXT);
            sendMessage(obtainMessage(MSG_SHOW_TEXT, res, -1));
        }
    }
}
