package com.BriraRio.xuetang.adapter.homework;

import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.xuetang.activity.BrowseCompositionActivity;
import com.BriraRio.xuetang.activity.RecordingInfoActivity;
import com.BriraRio.xuetang.data.CompositionInfo;
import com.BriraRio.xuetang.data.Homework;
import com.BriraRio.xuetang.data.HomeworkItem;
import com.BriraRio.xuetang.data.HomeworkResponse;
import com.BriraRio.xuetang.data.Record;
import com.BriraRio.xuetang.view.imageselector.PhotoGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业详情: 老师布置的作业, 学生的文字和图片, 附上的练习和录音; 未提交时可编辑.
 */
public class HomeworkItemAdapter extends RecyclerView.Adapter<HomeworkItemAdapter.ItemHolder> {

    public interface HomeworkItemListener {
        void onItemRemoved(HomeworkItem item);
    }

    private final List<HomeworkItem> items;
    private final Fragment fragment;
    private final String studentName;
    private final int studentId;
    private final PhotoGridView.OnDeleteListener photoListener;
    private final HomeworkItemListener itemListener;
    private final TextWatcher textWatcher;

    /** 已提交, 只读 */
    public HomeworkItemAdapter(List<HomeworkItem> items, Fragment fragment, String studentName, int studentId) {
        this(items, fragment, studentName, studentId, null, null, null);
    }

    public HomeworkItemAdapter(List<HomeworkItem> items, Fragment fragment, String studentName, int studentId,
                               PhotoGridView.OnDeleteListener photoListener, HomeworkItemListener itemListener,
                               TextWatcher textWatcher) {
        this.items = items;
        this.fragment = fragment;
        this.studentName = studentName;
        this.studentId = studentId;
        this.photoListener = photoListener;
        this.itemListener = itemListener;
        this.textWatcher = textWatcher;
    }

    private boolean isEditable() {
        return textWatcher != null;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /** 学生作业的图片有增减 */
    public void notifyImagesChanged() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof HomeworkResponse) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xt_cell_homework_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final HomeworkItem item = items.get(position);
        holder.editText.removeTextChangedListener(textWatcher);
        holder.editText.setVisibility(View.GONE);
        holder.textView.setVisibility(View.VISIBLE);
        holder.photoGrid.setVisibility(View.GONE);
        holder.deleteView.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(null);
        if (item instanceof Homework) {
            Homework homework = (Homework) item;
            holder.titleView.setText(homework.getName());
            holder.textView.setText(homework.getContent());
            showPhotos(holder, homework.getImages(), false);
        } else if (item instanceof HomeworkResponse) {
            HomeworkResponse response = (HomeworkResponse) item;
            holder.titleView.setText(studentName + "的作业");
            holder.textView.setText(response.getText());
            if (isEditable()) {
                holder.textView.setVisibility(View.GONE);
                holder.editText.setVisibility(View.VISIBLE);
                holder.editText.setText(response.getText());
                holder.editText.addTextChangedListener(textWatcher);
            }
            showPhotos(holder, (ArrayList<String>) response.getImages(), isEditable());
        } else if (item instanceof CompositionInfo) {
            final CompositionInfo composition = (CompositionInfo) item;
            holder.titleView.setText("练习：" + composition.getTitle());
            holder.textView.setText(composition.getText());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), BrowseCompositionActivity.class);
                    intent.putExtra("xt_composition_id", composition.getId());
                    intent.putExtra("xt_intent_title", composition.getTitle());
                    intent.putExtra("xt_intent_text", composition.getText());
                    intent.putStringArrayListExtra("xt_intent_picture_url", composition.getPicture_url());
                    intent.putExtra("xt_intent_student_name", studentName);
                    intent.putExtra("xt_intent_comment_user_id", studentId);
                    intent.putExtra("xt_intent_show_comment_button", false);
                    v.getContext().startActivity(intent);
                }
            });
        } else if (item instanceof Record) {
            final Record record = (Record) item;
            holder.titleView.setText("录音：" + record.getName());
            holder.textView.setText(record.getCreateTime());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), RecordingInfoActivity.class);
                    intent.putExtra("xt_intent_title", record.getName());
                    intent.putExtra("xt_intent_record_url", record.getUrl());
                    v.getContext().startActivity(intent);
                }
            });
        }
        if (isEditable() && (item instanceof CompositionInfo || item instanceof Record)) {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemRemoved(item);
                }
            });
        }
    }

    private void showPhotos(ItemHolder holder, ArrayList<String> photos, boolean editable) {
        if (!editable && (photos == null || photos.isEmpty())) {
            return;
        }
        holder.photoGrid.setVisibility(View.VISIBLE);
        holder.photoGrid.setEditable(editable);
        holder.photoGrid.setFragment(fragment);
        holder.photoGrid.setOnDeleteClickListener(photoListener);
        holder.photoGrid.setData(photos);
        holder.photoGrid.refresh();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView textView;
        EditText editText;
        PhotoGridView photoGrid;
        TextView deleteView;

        ItemHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_homework_item_title);
            textView = (TextView) view.findViewById(R.id.tv_homework_item_text);
            editText = (EditText) view.findViewById(R.id.et_homework_item_text);
            photoGrid = (PhotoGridView) view.findViewById(R.id.pgv_homework_item_photos);
            deleteView = (TextView) view.findViewById(R.id.tv_homework_item_delete);
        }
    }
}
