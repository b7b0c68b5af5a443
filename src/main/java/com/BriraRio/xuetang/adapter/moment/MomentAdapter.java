package com.BriraRio.xuetang.adapter.moment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.BriraRio.widget.adapter.delegate.AdapterDelegate;
import com.BriraRio.widget.adapter.delegate.DelegateAdapter;
import com.BriraRio.xuetang.activity.AlbumActivity;
import com.BriraRio.xuetang.activity.ClassMomentDetailActivity;
import com.BriraRio.xuetang.activity.MomentNewMessageActivity;
import com.BriraRio.xuetang.activity.SendMomentCommentActivity;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.ActivityResultCallback;
import com.BriraRio.xuetang.constants.BundleCallback;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.FinishCallback;
import com.BriraRio.xuetang.constants.Gender;
import com.BriraRio.xuetang.constants.RefreshCallback;
import com.BriraRio.xuetang.constants.SelectionCallback;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.CommonMoment;
import com.BriraRio.xuetang.data.FooterInMoment;
import com.BriraRio.xuetang.data.Moment;
import com.BriraRio.xuetang.data.UserInfoInMoment;
import com.BriraRio.xuetang.fragment.AlbumFragment;
import com.BriraRio.xuetang.fragment.MomentDetailFragment;
import com.BriraRio.xuetang.view.MomentView;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.UiHelper;

import java.util.List;

/**
 * 班级圈列表: 当前用户(含新消息提示)、动态、加载更多.
 */
public class MomentAdapter extends DelegateAdapter<List<Moment>> {
    protected final Context context;
    protected final UserRole role;
    protected final UserInfoInMoment user;
    private final BundleCallback pageOpener;
    private final SelectionCallback removeListener;
    private final ActivityResultCallback resultStarter;
    private final RequestManager requester;

    public MomentAdapter(Context context, List<Moment> moments, UserRole role, UserInfoInMoment user,
                         BundleCallback pageOpener, SelectionCallback removeListener, ActivityResultCallback resultStarter,
                         RefreshCallback hostListener, FinishCallback countListener) {
        this.context = context;
        this.role = role;
        this.user = user;
        this.pageOpener = pageOpener;
        this.removeListener = removeListener;
        this.resultStarter = resultStarter;
        this.requester = new RequestManager(context, this);
        setItems(moments);
        delegatesManager.addDelegate(0, new HeaderDelegate(role, hostListener, countListener, true));
        delegatesManager.addDelegate(1, new MomentDelegate());
        delegatesManager.addDelegate(2, new FooterDelegate());
    }

    private int identity() {
        return user.isTeacher() ? UserRole.TEACHER.getValue() : UserRole.STUDENT.getValue();
    }

    /** 收藏状态改变后 */
    protected void onCollectChanged(CommonMoment moment) {
        notifyItemChanged(items.indexOf(moment));
    }

    /** 平板交给所在页面分屏显示, 手机打开新页面 */
    private void open(Bundle bundle, Class<?> activityClass) {
        bundle.putSerializable("xt_intent_role_type", role);
        if (AppUtils.isPad(context) && pageOpener != null) {
            pageOpener.onDataReceived(bundle);
        } else {
            context.startActivity(new Intent(context, activityClass).putExtras(bundle));
        }
    }

    static void displayAvatar(UserInfoInMoment info, ImageView view) {
        ImageLoader2.ImageType type = info.isTeacher() ? ImageLoader2.ImageType.XT_AVATAR_TEACHER
                : info.getUserGender() == Gender.BOY.getValue() ? ImageLoader2.ImageType.XT_AVATAR_BOY : ImageLoader2.ImageType.XT_AVATAR_GIRL;
        ImageLoader2.getInstance().displayImage(info.getUserIcon(), view, type);
    }

    private void openAlbum(UserInfoInMoment author) {
        Bundle bundle = new Bundle();
        bundle.putString("fragment_name", AlbumFragment.class.getName());
        bundle.putInt("xt_album_relese_id", author.getId());
        bundle.putInt("xt_album_relese_type", author.isTeacher() ? 1 : 2);
        bundle.putString("xt_album_relese_name", author.getUserName());
        open(bundle, AlbumActivity.class);
    }

    private static class MomentHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView, timeView, likesView, deleteView, commentView, collectView;
        MomentView momentView;
        LinearLayout commentsLayout;

        MomentHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.iv_moment_avatar);
            nameView = (TextView) view.findViewById(R.id.tv_moment_name);
            timeView = (TextView) view.findViewById(R.id.tv_moment_time);
            momentView = (MomentView) view.findViewById(R.id.mv_moment);
            likesView = (TextView) view.findViewById(R.id.tv_moment_likes);
            commentsLayout = (LinearLayout) view.findViewById(R.id.ll_moment_comments);
            deleteView = (TextView) view.findViewById(R.id.tv_moment_delete);
            commentView = (TextView) view.findViewById(R.id.tv_moment_comment);
            collectView = (TextView) view.findViewById(R.id.tv_moment_collect);
        }
    }

    private class MomentDelegate extends AdapterDelegate<Moment, MomentHolder> {
        @Override
        protected boolean isForViewType(Moment item, List<Moment> items, int position) {
            return item instanceof CommonMoment;
        }

        @Override
        public MomentHolder onCreateViewHolder(ViewGroup parent) {
            return new MomentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xt_cell_moment, parent, false));
        }

        @Override
        protected void onBindViewHolder(Moment item, MomentHolder holder) {
            final CommonMoment moment = (CommonMoment) item;
            final UserInfoInMoment author = moment.getUserInfoInMoment();
            holder.nameView.setText(author.getUserName());
            displayAvatar(author, holder.avatarView);
            holder.timeView.setText(CommonUtils.formatTimeLabel(moment.getPublishTime(), true));
            holder.momentView.setData(moment);
            holder.momentView.bindUserInfo(author.getUserName(), user.getId(), identity());

            StringBuilder likes = new StringBuilder();
            if (moment.getLikedUsers() != null) {
                for (UserInfoInMoment liked : moment.getLikedUsers()) {
                    likes.append(likes.length() > 0 ? "、" : "").append(liked.getUserName());
                }
            }
            holder.likesView.setText(likes);
            holder.likesView.setVisibility(likes.length() > 0 ? View.VISIBLE : View.GONE);

            holder.commentsLayout.removeAllViews();
            if (moment.getComments() != null) {
                for (CommonMoment.Comments comment : moment.getComments()) {
                    TextView line = new TextView(context);
                    String name = comment.getCommentUser() != null ? comment.getCommentUser().getUserName() : "";
                    line.setText(name + "：" + comment.getCommentContent());
                    holder.commentsLayout.addView(line);
                }
            }

            holder.collectView.setText(moment.isCollected() ? "已收藏" : "收藏");
            holder.collectView.setCompoundDrawablesWithIntrinsicBounds(moment.isCollected()
                    ? (role == UserRole.TEACHER ? R.drawable.xt_img_collected_teacher_selected : R.drawable.xt_img_collected_student_selected)
                    : (role == UserRole.TEACHER ? R.drawable.xt_img_collected_teacher_normal : R.drawable.xt_img_collected_student_normal), 0, 0, 0);
            holder.collectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requester.collectMoment(moment.getId(), user.getId(), identity(), moment.isCollected() ? 1 : 0,
                            new BaseRequest.ResultCallback() {
                                @Override
                                public void onResult(int code, String message) {
                                    if (code == 0) {
                                        moment.setCollected(!moment.isCollected());
                                        onCollectChanged(moment);
                                    }
                                }
                            });
                }
            });

            boolean own = author.getId() == user.getId() && author.isTeacher() == user.isTeacher();
            holder.deleteView.setVisibility(own ? View.VISIBLE : View.GONE);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiHelper.showConfirmationDialog(context, "确定删除吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requester.deleteMoment(moment.getId(), user.getId(), identity(), new BaseRequest.ResultCallback() {
                                @Override
                                public void onResult(int code, String message) {
                                    if (code == 0 && removeListener != null) {
                                        removeListener.onSelected(items.indexOf(moment));
                                    }
                                }
                            });
                        }
                    });
                }
            });

            holder.commentView.setVisibility(resultStarter != null ? View.VISIBLE : View.GONE);
            holder.commentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SendMomentCommentActivity.class);
                    intent.putExtra("xt_intent_role_type", role);
                    intent.putExtra("xt_intent_moment_id", moment.getId());
                    intent.putExtra("xt_moment_position_in_list", items.indexOf(moment));
                    resultStarter.onActivityResult2(intent, 5);
                }
            });

            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAlbum(author);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("fragment_name", MomentDetailFragment.class.getName());
                    bundle.putInt("xt_intent_moment_id", moment.getId());
                    bundle.putSerializable("xt_intent_common_moment", moment);
                    open(bundle, ClassMomentDetailActivity.class);
                }
            });
        }
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView, newsView;

        HeaderHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.iv_header_avatar);
            nameView = (TextView) view.findViewById(R.id.tv_header_name);
            newsView = (TextView) view.findViewById(R.id.tv_header_new_message);
        }
    }

    /** 列表首项: 用户头像和名字, 有新消息时显示提示, 点击查看并清零 */
    public static class HeaderDelegate extends AdapterDelegate<Moment, HeaderHolder> {
        private final UserRole role;
        private final RefreshCallback hostListener;
        private final FinishCallback countListener;
        private final boolean showNews;

        public HeaderDelegate(UserRole role, RefreshCallback hostListener, FinishCallback countListener, boolean showNews) {
            this.role = role;
            this.hostListener = hostListener;
            this.countListener = countListener;
            this.showNews = showNews;
        }

        @Override
        protected boolean isForViewType(Moment item, List<Moment> items, int position) {
            return item instanceof UserInfoInMoment;
        }

        @Override
        public HeaderHolder onCreateViewHolder(ViewGroup parent) {
            return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xt_cell_moment_header, parent, false));
        }

        @Override
        protected void onBindViewHolder(Moment item, HeaderHolder holder) {
            final Context context = holder.itemView.getContext();
            UserInfoInMoment info = (UserInfoInMoment) item;
            holder.nameView.setText(info.getUserName());
            displayAvatar(info, holder.avatarView);
            int news = showNews ? CommonUtils.getMomentNewsNum(context, role) : 0;
            holder.newsView.setVisibility(news > 0 ? View.VISIBLE : View.GONE);
            holder.newsView.setText(context.getString(R.string.xt_moment_new_message) + " (" + news + ")");
            holder.newsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    CommonUtils.saveMomentNewsNum(context, role, 0);
                    if (hostListener != null) {
                        hostListener.onRefresh();
                    }
                    if (countListener != null) {
                        countListener.onFinish();
                    }
                    context.startActivity(new Intent(context, MomentNewMessageActivity.class).putExtra("xt_intent_role_type", role));
                }
            });
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView textView;

        FooterHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.pb_footer);
            textView = (TextView) view.findViewById(R.id.tv_footer);
        }
    }

    /** 列表末项: 加载更多的提示 */
    public static class FooterDelegate extends AdapterDelegate<Moment, FooterHolder> {
        @Override
        protected boolean isForViewType(Moment item, List<Moment> items, int position) {
            return item instanceof FooterInMoment;
        }

        @Override
        public FooterHolder onCreateViewHolder(ViewGroup parent) {
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xt_cell_moment_footer, parent, false));
        }

        @Override
        protected void onBindViewHolder(Moment item, FooterHolder holder) {
            FooterInMoment footer = (FooterInMoment) item;
            holder.textView.setText(footer.getLoadMoreText());
            holder.progressBar.setVisibility(footer.isShowProgressBar() ? View.VISIBLE : View.GONE);
        }
    }
}
