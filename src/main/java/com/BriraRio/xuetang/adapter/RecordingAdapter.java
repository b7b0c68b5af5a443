package com.BriraRio.xuetang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.xuetang.adapter.listener.SelectionListener;
import com.BriraRio.xuetang.audio.AudioPlayer;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.data.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的录音: 每行可播放/暂停, 删除模式下可多选.
 */
public class RecordingAdapter extends BaseAdapter implements AudioPlayer.PlayListener {
    private final Context context;
    private final List<Record> records;
    private final ListView listView;
    private final AudioPlayer player;
    private final List<Integer> selectedPositions = new ArrayList<Integer>();
    private EditMode mode = EditMode.NONE;
    private SelectionListener selectionListener;
    private int playingPosition = -1;
    private boolean paused;

    public RecordingAdapter(Context context, List<Record> records, ListView listView, AudioPlayer player) {
        this.context = context;
        this.records = records;
        this.listView = listView;
        this.player = player;
        player.setListener(this);
    }

    public void setEditMode(EditMode mode) {
        this.mode = mode;
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public boolean hasPlayingItem() {
        return playingPosition != -1;
    }

    public void resetPlaying() {
        playingPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Record getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.xt_cell_recording, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Record record = records.get(position);
        holder.nameView.setText(record.getName());
        holder.dateView.setText(CommonUtils.getDatePart(record.getCreateTime()));
        holder.checkBox.setVisibility(mode != EditMode.NONE ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(selectedPositions.contains(position));
        boolean current = position == playingPosition;
        holder.seekBar.setVisibility(current ? View.VISIBLE : View.GONE);
        holder.timeView.setVisibility(current ? View.VISIBLE : View.GONE);
        holder.playView.setSelected(current && !paused);
        holder.playView.setText(current && !paused ? "暂停" : "播放");
        holder.playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == playingPosition && !paused) {
                    player.pause();
                    paused = true;
                } else {
                    paused = !player.play(record.getUrl(), position, holder.seekBar, position == playingPosition);
                    playingPosition = paused ? -1 : position;
                }
                notifyDataSetChanged();
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == EditMode.NONE) {
                    return;
                }
                if (!selectedPositions.remove(Integer.valueOf(position))) {
                    selectedPositions.add(position);
                }
                holder.checkBox.setChecked(selectedPositions.contains(position));
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(selectedPositions.size());
                }
            }
        });
        return convertView;
    }

    @Override
    public void onBufferingUpdate(int position, int duration) {
    }

    @Override
    public void onProgress(int position, String currentTime, String totalTime) {
        int index = position - listView.getFirstVisiblePosition();
        View row = index >= 0 ? listView.getChildAt(index) : null;
        if (row != null) {
            ((ViewHolder) row.getTag()).timeView.setText(currentTime + "/" + totalTime);
        }
    }

    @Override
    public void onCompletion(int position) {
        playingPosition = -1;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        CheckBox checkBox;
        TextView nameView;
        TextView dateView;
        TextView playView;
        SeekBar seekBar;
        TextView timeView;

        ViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.cb_recording_select);
            nameView = (TextView) view.findViewById(R.id.tv_recording_name);
            dateView = (TextView) view.findViewById(R.id.tv_recording_date);
            playView = (TextView) view.findViewById(R.id.tv_recording_play);
            seekBar = (SeekBar) view.findViewById(R.id.sb_recording);
            timeView = (TextView) view.findViewById(R.id.tv_recording_time);
            view.setTag(this);
        }
    }
}
