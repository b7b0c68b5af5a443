package com.book.customerview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Text field that drops down a list of choices under itself when clicked; picking one shows it as the text,
 * marks it selected in the adapter and tells the {@link OnPopupItemClickListener}. With the popup disabled,
 * a click goes to the {@link OnSpinnerClickListener} instead.
 */
public class NeuSpinner extends TextView {

    public interface OnPopupItemClickListener {
        void onPopupItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnSpinnerClickListener {
        void onClick(View v);
    }

    /** List adapter of the popup that remembers which row was picked last. */
    public static class BaseSpinnerAdapter extends ArrayAdapter<String> {
        private int selectedPosition = -1;

        public BaseSpinnerAdapter(Context context, int resourceId, List<String> objects) {
            super(context, resourceId, objects);
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    private BaseSpinnerAdapter popupAdapter;
    private OnPopupItemClickListener popupItemClickListener;
    private OnSpinnerClickListener clickListenerExt;
    private boolean popupEnable = true;
    private PopupWindow popupWindow;

    public NeuSpinner(Context context) {
        this(context, null);
    }

    public NeuSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupEnable && popupAdapter != null && !popupAdapter.isEmpty()) {
                    showPopup();
                } else if (clickListenerExt != null) {
                    clickListenerExt.onClick(v);
                }
            }
        });
    }

    public void setPopupAdapter(BaseSpinnerAdapter adapter) {
        popupAdapter = adapter;
    }

    public void setOnPopupItemClickListener(OnPopupItemClickListener listener) {
        popupItemClickListener = listener;
    }

    public void setOnClickListenerExt(OnSpinnerClickListener listener) {
        clickListenerExt = listener;
    }

    public void setPopupEnable(boolean enable) {
        popupEnable = enable;
    }

    private void showPopup() {
        ListView listView = new ListView(getContext());
        listView.setAdapter(popupAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupAdapter.setSelectedPosition(position);
                setText(popupAdapter.getItem(position));
                popupWindow.dismiss();
                if (popupItemClickListener != null) {
                    popupItemClickListener.onPopupItemClick(parent, view, position, id);
                }
            }
        });
        popupWindow = new PopupWindow(listView, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(this);
    }
}
