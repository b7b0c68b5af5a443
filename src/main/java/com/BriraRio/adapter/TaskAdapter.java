/*
 * Abstract RecyclerView adapter for task cells that adds one extra final row, a newbie hint. Task
 * cells are scaled from a design width. The background image's layout width is the reference, and
 * every direct child of the cell is resized, repositioned and text-scaled by designWidth divided
 * by that width. Subclasses then fill the cell in bindTask. setTasks swaps the list and refreshes
 * all rows.
 */
package com.BriraRio.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.BriraRio.R;
import android.widget.TextView;

import java.util.List;

public abstract class TaskAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<T> tasks;
    /**
     * Recomputed in every layoutCell call and shared by all cells.
     */
    private float scale;
    private int designWidth;

    public TaskAdapter(List<T> tasks, int designWidth) {
        this.tasks = tasks;
        this.designWidth = designWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There are only two view types: 1 for the hint and the superclass default for tasks.
        return viewType == newbieViewType
                ? new NewbieHintViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_newbie_task_text, parent, false))
                : new TaskViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_daily_task, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // The hint row has fixed content and needs no layout or binding.
        if(viewType == newbieViewType)
            return;
        // layout
        layoutCell((TaskViewHolder)holder, position);

        // bindData
        bindTask((TaskViewHolder)holder, position);
    }

    /**
     * Must differ from the superclass default type (0) for getItemViewType to tell the rows apart.
     */
    private final int newbieViewType = 1;

    @Override
    public int getItemViewType(int position) {
        // the extra last row shows the newbie hint
        return position == (tasks == null ? 0 : tasks.size()) ? newbieViewType : super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // There is always at least one row, the hint, even for a null list.
        return tasks == null ? 1 : tasks.size() + 1;
    }

    public List<T> getTasks() {
        return tasks;
    }

    public void setTasks(List<T> tasks) {
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    public void layoutCell(TaskViewHolder holder, int position) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)holder.bgImage.getLayoutParams();
        // For example, designWidth 720 and lp.width 360 give a scale of 2.0. This relies on
        // lp.width being a concrete positive pixel width, since MATCH_PARENT or WRAP_CONTENT are
        // negative constants.
        scale = designWidth * 1f / lp.width;

        ViewGroup root = (ViewGroup) holder.rootView;
        for(int i = 0; i < root.getChildCount(); i++) {
            // Positions below task_num_columes are in the first grid row and get a top margin as
            // padding; all other cells get none.
            if(position < holder.rootView.getResources().getInteger(R.integer.task_num_columes))
                holder.rootView.setPadding(0, holder.rootView.getResources().getDimensionPixelOffset(R.dimen.task_activity_margin), 0, 0);
            else
                holder.rootView.setPadding(0, 0, 0, 0);

            View cell = root.getChildAt(i);

            // Only direct children are scaled; their own nested views are left as laid out.
            scaleView(cell, scale);
        }
    }

    private void scaleView(View view, float scale) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)view.getLayoutParams();
        // Changes the existing params in place, and the compound assignment truncates back to int.
        // A width of 101 at scale 1.5 becomes 151.
        lp.width *= scale;
        lp.height *= scale;
        // Left and top margins are scaled and truncated, while right and bottom margins are forced
        // to 0.
        lp.setMargins((int)(lp.leftMargin * scale), (int)(lp.topMargin * scale), 0, 0);

        if(view instanceof TextView) {
            TextView tv = (TextView) view;
            //textSizeBase * scale
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
        }
    }

    /**
     * Called after layoutCell, so subclasses see an already scaled cell.
     */
    public abstract void bindTask(TaskViewHolder holder, int position);

    public static class TaskViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView bgImage;
        public TextView titleView;
        public TextView descriptionView;
        public ImageView bonusIconView;
        public TextView bonusView;
        public TextView bonusExtraView;
        public ImageView statusView;

        /**
         * Looks up the child views of cell_daily_task by id.
         */
        public TaskViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            bgImage = (ImageView) itemView.findViewById(R.id.cdtBgImageView);
            titleView = (TextView) itemView.findViewById(R.id.cdtTitleView);
            descriptionView = (TextView) itemView.findViewById(R.id.cdtDescriptionView);
            bonusIconView = (ImageView) itemView.findViewById(R.id.cdtBonusIconView);
            bonusView = (TextView) itemView.findViewById(R.id.cdtBonusView);
            bonusExtraView = (TextView) itemView.findViewById(R.id.cdtBonusExtraView);
            statusView = (ImageView) itemView.findViewById(R.id.cdtStatusView);
        }
    }

    public static class NewbieHintViewHolder extends RecyclerView.ViewHolder {
        public TextView hintView;

        public NewbieHintViewHolder(View itemView) {
            super(itemView);
            // Holds the hint text view from cell_newbie_task_text; this adapter never binds it.
            hintView = (TextView) itemView.findViewById(R.id.cnttHintView);
        }
    }
}
