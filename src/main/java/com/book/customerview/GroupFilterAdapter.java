/*
 * Builds the combined filter list, where each row shows one tag group's name and a grid of its
 * tags. Groups flagged as publishers get a publisher-styled tag adapter and the others a plain
 * one. The first group in the data is never shown, and row position p displays group p + 1. A
 * static map keeps each row's expanded state across recycling, and groups with more than six tags
 * get a toggle that expands or collapses the grid. Tag taps go to the registered listener together
 * with every tag adapter the list currently tracks.
 */
package com.book.customerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.book.R;
import com.BriraRio.data.Groups;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 组合筛选栏目视图容器
 *
 */
public class GroupFilterAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private Groups groups;
    private List<Groups.GroupsBean.TagsBean> tags;
    /**
     * Static, so every instance shares it and the newest constructor replaces it; keyed by row
     * position, true when the row's grid is expanded.
     */
    private static HashMap<Integer, Boolean> expandStates;
    /**
     * Passed unchanged to every tag adapter this class creates.
     */
    private List<Groups.GroupsBean.TagsBean> selectedTags;
    /**
     * Tag adapters currently attached to grids; the tag listener receives this list on each
     * selection.
     */
    private List<TagAdapter> tagAdapters;
    private TagAdapter tagAdapter;

    public GroupFilterAdapter(Context context, Groups groups, List<Groups.GroupsBean.TagsBean> selectedTags) {
        this.context = context;
        this.groups = groups;
        this.selectedTags = selectedTags;
        expandStates = new HashMap<>();
        tagAdapters = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must run before getView, which unboxes expandStates.get(position).
        initExpandStates();
    }

    private void initExpandStates() {
        // Adds one false entry per visible row, e.g. four groups give keys 0 to 2.
        for (int i = 0; i < groups.getGroups().size() - 1; i++) {
            getExpandStates().put(i, false);
        }
    }

    private boolean adapterAdded = false;

    public static HashMap<Integer, Boolean> getExpandStates() {
        return expandStates;
    }

    public static void setExpandStates(HashMap<Integer, Boolean> expandStates) {
        GroupFilterAdapter.expandStates = expandStates;
    }

    @Override
    public int getCount() {
        // One row per group, minus the skipped first group, and never negative: null gives 0, one
        // group gives 0, four groups give 3.
        return groups.getGroups() == null ? 0 : groups.getGroups().size() - 1 > 0 ? groups.getGroups().size() - 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a group.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        tags = groups.getGroups().get(position).getTags();
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.list_filter_item, null);
            holder.grid = (GridViewForScrollView) convertView.findViewById(R.id.gv_item_filter);
            holder.title = (TextView) convertView.findViewById(R.id.tv_item_filter_name);
            holder.moreButton = (TextView) convertView.findViewById(R.id.tv_showmore);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        if (holder.title != null) {
            // Row p shows group p + 1.
            holder.title.setText(groups.getGroups().get(position + 1).getGroup_name());
        }
        if (holder.grid != null) {
            // Publisher groups are marked by the string "1" in is_publisher. On wide screens their
            // grid gets 2px side margins and five columns; on other screens the margins are
            // cleared.
            if (groups.getGroups().get(position + 1).getIs_publisher() != null && groups.getGroups().get(position + 1).getIs_publisher().equals("1")) {
                if (!AppUtils.isWideScreen()) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.grid.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.grid.getLayoutParams();
                    layoutParams.setMargins(2,0,2,0);
                    holder.grid.setNumColumns(5);
                }

                tagAdapter = new PublisherTagAdapter(context,
                        groups.getGroups().get(position + 1).getTags(), selectedTags);
            } else {
                tagAdapter = new TagFilterAdapter(context,
                        groups.getGroups().get(position + 1).getTags(), selectedTags);
            }
            // A recycled grid's previous adapter leaves the list before the new one joins, so the
            // list does not grow each time a row is rebound.
            tagAdapters.remove(holder.grid.getAdapter());
            tagAdapters.add(tagAdapter);
            adapterAdded = true;
            holder.grid.setAdapter(tagAdapter);

            if (tagAdapter != null) {
                // Restores the stored expanded state for this row; each bind creates a new
                // adapter, so the state lives in expandStates and not in the adapter.
                tagAdapter.setEditMode(expandStates.get(position));
            }


            if (groups.getGroups().get(position + 1).getTags().size() > 6) {
                holder.moreButton.setVisibility(View.VISIBLE);
                final GroupViewHolder finalHolder = holder;
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.onClickFeedback(context);
                        // The toggle reads the grid's current adapter when tapped, because the row
                        // may have been rebound since the listener was set.
                        if (((TagAdapter) finalHolder.grid.getAdapter()).isEditMode()) {


                            ((TagAdapter) finalHolder.grid.getAdapter()).setEditMode(false);
                            finalHolder.moreButton.setText("展开");
                            expandStates.put(position, false);

                            Drawable drawable = context.getResources().getDrawable(R.drawable.arrow_orange_down);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            finalHolder.moreButton.setCompoundDrawables(null, null, drawable, null);

                        } else {
                            // Only expanding is tracked in analytics, with the group name as the
                            // value.
                            HashMap<String, String> artWorkNum = new HashMap<String, String>();
                            artWorkNum.put("【更多】点击", groups.getGroups().get(position + 1).getGroup_name());
                            AnalyticsUtils.trackEvent(context, "组合筛选", "组合筛选页面", artWorkNum);
                            ((TagAdapter) finalHolder.grid.getAdapter()).setEditMode(true);
                            finalHolder.moreButton.setText("收起");
                            expandStates.put(position, true);

                            Drawable drawable = context.getResources().getDrawable(R.drawable.arrow_orange_up);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            finalHolder.moreButton.setCompoundDrawables(null, null, drawable, null);
                        }
                    }
                });
                // Label and arrow follow the edit mode just restored on the adapter, so a recycled
                // row shows its own state.
                if (!((TagAdapter) holder.grid.getAdapter()).isEditMode()) {
                    holder.moreButton.setText("展开");
                    Drawable drawable = context.getResources().getDrawable(R.drawable.arrow_orange_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.moreButton.setCompoundDrawables(null, null, drawable, null);
                } else {
                    holder.moreButton.setText("收起");
                    Drawable drawable = context.getResources().getDrawable(R.drawable.arrow_orange_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.moreButton.setCompoundDrawables(null, null, drawable, null);
                }
            } else {
                // With six or fewer tags the toggle is hidden but still takes up its space.
                holder.moreButton.setVisibility(View.INVISIBLE);
            }

            ((TagAdapter) holder.grid.getAdapter()).setListener(new TagAdapter.OnEditModeListener() {
                @Override
                public void onEditModeChanged(boolean isEditMode) {
                    HashMap<String, String> artWorkNum = new HashMap<String, String>();
                    artWorkNum.put("【更多】点击", groups.getGroups().get(position + 1).getGroup_name());
                    AnalyticsUtils.trackEvent(context, "组合筛选", "组合筛选页面", artWorkNum);
                    // Keeps expandStates in step when the tag adapter changes its own edit mode,
                    // and tracks the same analytics event.
                    expandStates.put(position, isEditMode);
                }
            });
            final GroupViewHolder finalHolder = holder;
            holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AppUtils.onClickFeedback(context);
                    if (tagSelectListener != null) {
                        View itemOffical = view.findViewById(R.id.img_copyrightparty);
                        // The tap is passed on only when the cell holds a publisher image or a
                        // filter text view; the tag comes from the grid's current adapter.
                        View itemView = itemOffical == null ? view.findViewById(R.id.tv_filter) : itemOffical;
                        if (itemView != null) {
                            tagSelectListener.onTagSelected(((TagAdapter)finalHolder.grid.getAdapter()).getTag(position), tagAdapters);
                        }
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Receives the tapped tag and the list of tracked tag adapters.
     */
    public interface OnTagSelectListener {
        void onTagSelected(Groups.GroupsBean.TagsBean tag, List<TagAdapter> adapters);
    }

    private OnTagSelectListener tagSelectListener;

    public void setOnTagSelectListener(OnTagSelectListener tagSelectListener) {
        this.tagSelectListener = tagSelectListener;
    }

    /**
     * Caches a row's title, toggle and tag grid.
     */
    class GroupViewHolder {
        public TextView title;
        public TextView moreButton;
        public GridViewForScrollView grid;
    }

}
