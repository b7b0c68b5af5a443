/*
 * ListView adapter for five fixed task rows, whose titles are read from string resources in the
 * constructor. Each row except the last shows a finish icon. Only rows 0 and 1 can appear done,
 * driven by the Award's comment and share flags, and a click on the icon reports the row position
 * to the MissionClickListener. The last row shows a reminder toggle instead. Its state lives in
 * the boolean "isSelect" of the private "Login" shared preferences: it is read once when the
 * adapter is built and written back on every toggle.
 */
package com.BriraRio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.data.Award;

import java.util.ArrayList;
import java.util.List;

public class MissionAdapter extends BaseAdapter {

    public interface MissionClickListener {
        public void onMissionClick(int position);
    }

    private List<String> missionNames;
    private LayoutInflater inflater;
    private Context context;

    /**
     * In-memory copy of the saved reminder choice; a click on the reminder icon flips it and then
     * persists it.
     */
    private boolean reminderEnabled;

    private MissionClickListener listener;
    private Award award;

    public MissionAdapter(Context context, MissionClickListener listener, Award award) {
        this.context = context;
        this.listener = listener;
        this.award = award;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        missionNames = new ArrayList<String>();
        missionNames.add(context.getResources().getString(R.string.sign_lottery_write_comment));
        missionNames.add(context.getResources().getString(R.string.sign_lottery_go_share));
        missionNames.add(context.getResources().getString(R.string.sign_lottery_buy));
        missionNames.add(context.getString(R.string.sign_lottery_share_app));
        missionNames.add(context.getResources().getString(R.string.sign_lottery_sign_reminder));

        // Defaults to false when the preference has never been saved.
        reminderEnabled = context.getSharedPreferences("Login", Context.MODE_PRIVATE)
                .getBoolean("isSelect", false);
    }

    @Override
    public int getCount() {
        return missionNames.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows have no backing objects and getItemId returns 0 for every row, so callers identify
        // rows by position only.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MissionViewHolder holder;
        if (convertView == null) {
            holder = new MissionViewHolder();
            // Inflated with a null parent, so the layout params of the XML root are not applied.
            convertView = inflater.inflate(R.layout.mission_list_item, null);
            holder.finishIcon = (ImageView) convertView
                    .findViewById(R.id.img_to_finish);
            holder.reminderIcon = (ImageView) convertView
                    .findViewById(R.id.img_select_timed_reminder);
            holder.title = (TextView) convertView
                    .findViewById(R.id.tv_mission_name);
            holder.divider = convertView.findViewById(R.id.v_mission_divider);

            convertView.setTag(holder);
        } else {
            holder = (MissionViewHolder) convertView.getTag();
        }

        // Set again on every bind because a recycled row may carry another row's state.
        if (reminderEnabled) {
            holder.reminderIcon.setSelected(true);
        } else {
            holder.reminderIcon.setSelected(false);
        }

        // Only the final row (index 4 with five names) shows the reminder toggle; every other row
        // shows the finish icon.
        if (position == missionNames.size() - 1) {
            holder.finishIcon.setVisibility(View.GONE);
            holder.reminderIcon.setVisibility(View.VISIBLE);
        } else {
            holder.finishIcon.setVisibility(View.VISIBLE);
            holder.reminderIcon.setVisibility(View.GONE);
        }
        // Only row 0 (comment) and row 1 (share) have completion flags, and a value of 1 marks
        // them selected; every other case is reset to unselected so recycled views are cleared.
        if (position == 0 && award.getCommentFlg() == 1) {
            holder.finishIcon.setSelected(true);
        } else if (position == 1 && award.getShareFlg() == 1) {
            holder.finishIcon.setSelected(true);
        } else {
            holder.finishIcon.setSelected(false);
        }
        // Attached on every row, including the last one where the icon is GONE; position is the
        // final parameter captured for this bind.
        holder.finishIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMissionClick(position);
            }
        });
        // Final copy so the anonymous listener can reach this row's holder.
        final MissionViewHolder holderCopy = holder;
        holder.reminderIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!reminderEnabled) {
                    holderCopy.reminderIcon.setSelected(true);
                    reminderEnabled = true;
                } else {
                    reminderEnabled = false;
                    holderCopy.reminderIcon.setSelected(false);
                }
                // commit() writes synchronously, under the same file and key the constructor
                // reads.
                context.getSharedPreferences("Login", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("isSelect", reminderEnabled)
                        .commit();
                // Rebinds all rows so every visible reminder icon follows the new state.
                notifyDataSetChanged();
            }
        });
        // Renders the divider with a software layer instead of hardware acceleration, reapplied on
        // every bind.
        holder.divider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        holder.title.setText(missionNames.get(position));


        return convertView;
    }

    class MissionViewHolder {
        public TextView title;
        public ImageView finishIcon;
        public ImageView reminderIcon;
        public View divider;
    }
}
