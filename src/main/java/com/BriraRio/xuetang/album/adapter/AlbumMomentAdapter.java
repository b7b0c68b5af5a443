/*
 * Binds the album's regular moment entries in a RecyclerView list, styled by whether the viewer is
 * a teacher or a student. The adapter's isForViewType step claims CommonMoment items and records
 * the whole item list, which the later binding, date-header and divider logic reads by position,
 * with entry 0 expected to be the album owner's UserInfoInMoment. Binding sets visibility, icons
 * and click handlers. Delete and collect clicks send requests through RequestManager, and their
 * callbacks update the row only when the state code is 0. After a delete, the fragment drops the
 * item, the list adapter is told, and more items are loaded when few remain.
 */
package com.BriraRio.xuetang.album.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;
import com.BriraRio.widget.adapter.delegate.AdapterDelegate;
import com.BriraRio.xuetang.adapter.album.AlbumListAdapter;
import com.BriraRio.xuetang.adapter.album.holder.AlbumMomentViewHolder;
import com.BriraRio.xuetang.activity.AlbumActivity;
import com.BriraRio.xuetang.activity.ClassMomentDetailActivity;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.BundleCallback;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.CommonMoment;
import com.BriraRio.xuetang.data.FooterInMoment;
import com.BriraRio.xuetang.data.Moment;
import com.BriraRio.xuetang.data.UserInfoInMoment;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.fragment.AlbumFragment;

import java.util.List;

public class AlbumMomentAdapter extends AdapterDelegate<Moment, RecyclerView.ViewHolder> {
    private Activity activity;
    private RequestManager momentActions;
    private UserRole role;
    /**
     * Holds the logged-in user's ID as text. It is rewritten by every getCurrentUserId call and
     * read by isOwnMoment and toggleCollect.
     */
    private String userId;
    private AlbumFragment pageLoader;
    private AlbumListAdapter listAdapter;
    /**
     * Taken from the most recently bound row's view. The detail, styling and icon code resolve
     * resources and start activities with it.
     */
    private Context context;
    /**
     * The full list handed to isForViewType, including the owner header at index 0 and any footer
     * entry.
     */
    private List<Moment> moments;
    private BundleCallback detailOpener;

    @Override
    protected boolean isForViewType(Moment item, List<Moment> items, int position) {
        // Besides answering the type check, this records the item list that the binding code
        // depends on.
        return acceptsMoment(item, items, position);
    }

    @Override
    protected void onBindViewHolder(Moment item, RecyclerView.ViewHolder holder) {
        // The casts rely on acceptsMoment claiming only CommonMoment items, and on createHolder
        // always returning an AlbumMomentViewHolder.
        bindMoment((CommonMoment) item, (AlbumMomentViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    protected boolean acceptsMoment(Moment item, List<Moment> items, int position) {
        // Storing the list here is a side effect of the type check. A bind that ran before any
        // type check would find moments still null.
        moments = items;
        return item instanceof CommonMoment;
    }

    public AlbumMomentAdapter(Activity activity, UserRole role,
                              AlbumFragment pageLoader, AlbumListAdapter listAdapter) {
        this.activity = activity;
        // The request helper is given this adapter along with the activity. Delete and collect
        // calls go through it.
        this.momentActions = new RequestManager(this.activity, this);
        this.role = role;
        this.pageLoader = pageLoader;
        this.listAdapter = listAdapter;
    }

    public AlbumMomentViewHolder createHolder(ViewGroup parent) {
        // Teachers get their own row layout. Every other role shares the student layout.
        if (role == UserRole.TEACHER) {
            return new AlbumMomentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xt_teacher_album_list_item, parent, false));
        } else {
            return new AlbumMomentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xt_student_album_list_item, parent, false));
        }
    }

    protected void bindMoment(final CommonMoment moment, final AlbumMomentViewHolder holder) {
        // The context must be set before the calls below, because setCollectIcon and
        // applyRoleStyle read it.
        context = holder.itemView.getContext();
        // Registers a listener on the fragment that recomputes this row's date header when the
        // fragment refreshes.
        bindRefreshListener(moment, holder);
        updateDeleteVisibility(moment, holder);
        // updateDateHeader can hide bottomDivider at positions 0 and 1. updateDividerVisibility
        // runs after it, so its position rule decides the divider's final state.
        updateDateHeader(holder.getPosition(), moment, holder.dateHeaderView, holder.bottomDivider);
        bindDeleteClick(moment, holder);
        updateDividerVisibility(holder);
        bindContent(moment, holder);
        bindDetailClick(moment, holder);
        bindCollectClick(moment, holder);
        setCollectIcon(moment.isCollected(), holder.collectView);
        applyRoleStyle(moment, holder);
        updateTitleVisibility(moment, holder);
    }

    public void setDetailOpener(BundleCallback opener) {
        detailOpener = opener;
    }

    private void updateTitleVisibility(CommonMoment moment, AlbumMomentViewHolder holder) {
        // For type 3 moments, the collect view shows only when the composition title is non-empty.
        // A title of "" or null leaves it INVISIBLE but still taking space.
        if (moment.getMomentType() == 3) {
            if (moment.getCompositionInfo().getTitle() != null && moment.getCompositionInfo().getTitle().length() >= 1) {
                holder.collectView.setVisibility(View.VISIBLE);
            } else {
                holder.collectView.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.collectView.setVisibility(View.VISIBLE);
        }
    }

    private void bindDetailClick(final CommonMoment moment, final AlbumMomentViewHolder holder) {
        holder.detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMomentDetail(moment, holder);
            }
        });
    }

    private void openMomentDetail(CommonMoment moment, AlbumMomentViewHolder holder) {
        Bundle data = new Bundle();
        data.putSerializable("xt_intent_role_type", role);
        // The first list entry holds the album owner's info
        data.putSerializable("xt_intent_user_info_in_moment", (UserInfoInMoment) moments.get(0));
        data.putSerializable("xt_intent_common_moment", moment);
        data.putInt("xt_intent_moment_id", moment.getId());

        // Type 3 moments open nothing. For other types, phones always start
        // ClassMomentDetailActivity. On a pad, teachers get the bundle through detailOpener, which
        // must have been set with setDetailOpener. Students on a pad also start the activity.
        if (moment.getMomentType() != 3) {
            if (!AppUtils.isPad(context)) {
                Intent intent = new Intent(activity, ClassMomentDetailActivity.class);
                intent.putExtras(data);
                context.startActivity(intent);
            } else {
                if (role == UserRole.TEACHER) {
                    detailOpener.onDataReceived(data);
                } else {
                    Intent intent = new Intent(activity, ClassMomentDetailActivity.class);
                    intent.putExtras(data);
                    context.startActivity(intent);
                }
            }
        }
    }

    private void updateDividerVisibility(AlbumMomentViewHolder holder) {
        // Position 1 is the first moment after the owner header, so the divider above it is
        // hidden.
        if (holder.getPosition() == 1) {
            holder.bottomDivider.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }

        // Only the last position hides the footer divider. Other positions leave its visibility
        // unchanged.
        if (holder.getPosition() == moments.size() - 1) {
            holder.footerDivider.setVisibility(View.GONE);
        }
    }

    private void bindDeleteClick(final CommonMoment moment, final AlbumMomentViewHolder holder) {
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(moment, holder);
            }
        });
    }

    private void bindCollectClick(final CommonMoment moment, final AlbumMomentViewHolder holder) {
        holder.collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCollect(moment, holder.collectView);
            }
        });
    }

    private int getCurrentUserId() {
        // Reads the logged-in account on each call. The teacher ID is already a string, while the
        // student ID is turned into one by concatenation.
        XtUserDataControl db = new XtUserDataControl(activity);
        if (role == UserRole.TEACHER) {
            userId = db.getLoginTeacher().getTeacher_id();
        } else {
            userId = db.getLoginStudent().getStudent_id() + "";
        }
        // Integer.parseInt throws NumberFormatException if the stored ID is not numeric.
        return Integer.parseInt(userId);
    }

    private void updateDeleteVisibility(CommonMoment moment, AlbumMomentViewHolder holder) {
        // The delete view stays INVISIBLE rather than GONE, so the row layout does not shift
        // between owners and non-owners.
        if (isOwnMoment(moment)) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.INVISIBLE);
        }
    }

    private void bindRefreshListener(final CommonMoment moment, final AlbumMomentViewHolder holder) {
        pageLoader.setRefreshListener(new AlbumFragment.AlbumRefreshListener() {
            @Override
            public void onRefresh() {
                // Uses the holder's current position when the refresh happens, not the position it
                // had when it was bound.
                updateDateHeader(holder.getPosition(), moment, holder.dateHeaderView, holder.bottomDivider);
            }
        });
    }

    private void applyRoleStyle(CommonMoment moment, AlbumMomentViewHolder holder) {
        // The teacher footer divider colour depends on pad versus phone. Students instead get the
        // student composition background.
        if (role == UserRole.TEACHER) {
            if (AppUtils.isPad(context)) {
                holder.footerDivider.setBackgroundColor(context.getResources().getColor(R.color.xt_album_teacher_divider_pad));
            } else {
                holder.footerDivider.setBackgroundColor(context.getResources().getColor(R.color.gray));
            }
        } else {
            holder.momentView.getMomentCompositionView().setBackground(UserRole.STUDENT);
            // Only students on a pad inside AlbumActivity get the wider side margins for the
            // content and the photo grid.
            if (AppUtils.isPad(context) && role != UserRole.TEACHER && activity instanceof AlbumActivity) {
                RecyclerView.LayoutParams contentParams = (RecyclerView.LayoutParams) holder.contentView.getLayoutParams();
                int horizontalMargin = (int) context.getResources().getDimension(R.dimen.xt_all_screen_margin_left_and_right);
                contentParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
                LinearLayout.LayoutParams photoParams = (LinearLayout.LayoutParams) holder.momentView.getPhotoSquareView().getLayoutParams();
                photoParams.setMargins(0, 0, (int) context.getResources().getDimension(R.dimen.xt_moment_view_photoselector_margin_all_screem), 0);
            }
        }
    }

    private boolean isOwnMoment(CommonMoment moment) {
        // Called to refresh the userId field. The poster's ID is then compared as a string, so 42
        // matches "42".
        getCurrentUserId();
        return (moment.getUserInfoInMoment().getId() + "").equals(userId);
    }

    private void confirmDelete(final CommonMoment moment, final AlbumMomentViewHolder holder) {
        UiHelper.showConfirmationDialog(this.activity, "确定删除吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role code 1 means teacher and 2 means any other role. The same mapping is used
                // for collecting and for bindUserInfo.
                int type = role == UserRole.TEACHER ? 1 : 2;
                momentActions.deleteMoment(moment.getId(), getCurrentUserId(), type, new BaseRequest.ResultCallback() {
                    @Override
                    public void onResult(int stateCode, String response) {
                        // A state code of 0 counts as success. Any other code leaves the row
                        // untouched.
                        if (stateCode == 0) {
                            onDeleteSuccess(moment, holder);
                        }
                    }
                });
            }
        });
    }

    private void onDeleteSuccess(CommonMoment moment, AlbumMomentViewHolder holder) {
        // The item is removed from the fragment's data first, so the date header is recomputed
        // against the new neighbour at this position before the list adapter is notified.
        pageLoader.removeItem(holder.getPosition());
        updateDateHeader(holder.getPosition(), moment, holder.dateHeaderView, holder.bottomDivider);
        listAdapter.notifyItemRemoved(holder.getPosition());
        listAdapter.notifyItemRangeChanged(holder.getPosition(), holder.getPosition());
        // When fewer than three entries remain, the owner header counting as one, the fragment is
        // asked to load more.
        if (moments.size() < 3) {
            pageLoader.loadMore();
        }
    }

    private void toggleCollect(final CommonMoment moment, final TextView collectView) {
        int type = role == UserRole.TEACHER ? 1 : 2;
        // Action 0 requests collecting and action 1 requests uncollecting, chosen from the
        // moment's current state.
        int action = !moment.isCollected() ? 0 : 1;

        BaseRequest.ResultCallback callback = new BaseRequest.ResultCallback() {
            @Override
            public void onResult(int stateCode, String response) {
                if (stateCode == 0) {
                    // The icon uses the negated old state before the flag flips, so both agree
                    // afterwards. For example, collected=false gives the collected icon, then
                    // collected=true.
                    setCollectIcon(!moment.isCollected(), collectView);
                    moment.setCollected(moment.isCollected() ? false : true);
                }
            }
        };

        // Uses userId as it was last stored. Binding has already set it through isOwnMoment, so it
        // is filled in by the time a click arrives.
        momentActions.collectMoment(moment.getId(), Integer.parseInt(userId), type, action, callback);
    }

    private void setCollectIcon(boolean isCollected, TextView collectView) {
        // Picks one of four drawables by collected state and role, placed to the left of the text.
        if (isCollected) {
            if (role == UserRole.TEACHER) {
                collectView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.xt_img_collected_teacher_selected), null, null, null);
            } else {
                collectView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.xt_img_collected_student_selected), null, null, null);
            }
        } else {
            if (role == UserRole.TEACHER) {
                collectView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.xt_img_collected_teacher_normal), null, null, null);
            } else {
                collectView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.xt_img_collected_student_normal), null, null, null);
            }
        }
    }

    // Shows the date header only when the moment's date differs from the previous one
    private void updateDateHeader(int position, CommonMoment moment, TextView dateHeaderView, View bottomDivider) {
        String nowTime;
        String lastTime;
        // The header logic runs only when entry 0 is the owner's UserInfoInMoment. Otherwise the
        // header view is left as it was.
        if (moments.size() >= 1 && moments.get(0) instanceof UserInfoInMoment) {
            if (position > 1) {
                // The bound check keeps moments.get(position) in range, and footer entries are
                // skipped. For example, with size 5, position 4 passes and position 5 does not.
                if (position + 1 <= moments.size() && !(moments.get(position) instanceof FooterInMoment)) {
                    nowTime = ((CommonMoment) moments.get(position)).getPublishTime();
                    lastTime = ((CommonMoment) moments.get(position - 1)).getPublishTime();
                    // Two neighbours whose publish times format to the same label share one
                    // header. If positions 2 and 3 have the same label, position 3's header is
                    // GONE.
                    if (formatTime(nowTime).equals(formatTime(lastTime))) {
                        dateHeaderView.setVisibility(View.GONE);
                    } else {
                        dateHeaderView.setVisibility(View.VISIBLE);
                        dateHeaderView.setText(formatTime(nowTime));
                    }
                }
            } else if (position == 1) {
                bottomDivider.setVisibility(View.INVISIBLE);
                // The first moment always shows its date header.
                dateHeaderView.setVisibility(View.VISIBLE);
                dateHeaderView.setText(formatTime(moment.getPublishTime()));
            } else if (position == 0) {
                bottomDivider.setVisibility(View.INVISIBLE);
                // Position 0 only sets the header text and leaves its visibility unchanged.
                dateHeaderView.setText(formatTime(moment.getPublishTime()));
            }
        }
    }

    private void bindContent(CommonMoment moment, AlbumMomentViewHolder holder) {
        // The moment view receives the poster's name together with the viewer's ID and role code,
        // 1 for teacher and 2 for anyone else.
        holder.momentView.setData(moment);
        holder.momentView.bindUserInfo(moment.getUserInfoInMoment().getUserName(), getCurrentUserId(),
                role == UserRole.TEACHER ? 1 : 2);
    }

    private String formatTime(String time) {
        // All header labels and comparisons go through this one formatter, so equal labels mean
        // the same header group.
        return CommonUtils.formatTimeLabel(time, false);
    }
}
