/*
 * Shows extra reading books for the logged-in student's class in two grids: a recommended list and
 * the books of one selected unit. loadRecommend passes recommendList and unitLists to
 * RequestManager and, on success, onRecommendLoaded binds them to the two ExpandAdapters. The unit
 * button opens a dialog of nine units. Choosing a unit that has books swaps the unit grid's items
 * and updates selectedUnit and the button label. Books whose download state is 5 are moved to the
 * front by sortDownloadedFirst and carry a badge in their cell.
 */
package com.BriraRio.xuetang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.activity.BookDetailActivity;
import com.BriraRio.callback.BaseRequest;
import com.BriraRio.dao.BookDao;
import com.BriraRio.data.DownloadQueue;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.ToastUtils;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.data.ExpandInfo;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;
import com.kongyu.project.ApkEditorLoader;

import java.util.ArrayList;
import java.util.List;

public class ExpandRecommendActivity extends BaseActivity {
    private StudentInfo student;
    private RequestManager recommendRequest;

    private Button unitButton;
    private TextView defaultTitleView;

    private GridView recommendGrid;
    private GridView defaultGrid;

    private ExpandAdapter recommendAdapter;
    private ExpandAdapter defaultAdapter;

    private List<ExpandInfo> recommendList;
    private List<List<ExpandInfo>> unitLists;

    private XtActionBar actionBar3;
    private Dialog unitDialog;
    /**
     * Index into unitLists and the dialog labels. It starts at 0, matching the first unit shown
     * after loading.
     */
    private int selectedUnit = 0;

    private BookDao downloadDb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);

        setContentView(R.layout.activity_expand_recommend);
        ApkEditorLoader.load(this);
        setStatusBarEnabled(false);
    }
    @Override
    protected String getPageName() {
        return "拓展阅读页";
    }

    @Override
    protected void onActionBarReady() {
        String title = getIntent().getStringExtra("xt_intent_title");
        actionBar3 = (XtActionBar)findViewById(R.id.topbar);
        ActionBarStyles.applyTitleBackground(actionBar3);
        // Falls back to "拓展阅读" when the intent carries no title.
        actionBar3.setTitle(title == null ? "拓展阅读" : title);

        unitButton = (Button)findViewById(R.id.btn_unit);

        recommendGrid = (GridView)findViewById(R.id.gv_recommend);
        defaultGrid = (GridView)findViewById(R.id.gv_recommend_defalut);

        defaultTitleView = (TextView)findViewById(R.id.tv_grid_title_defalut);
    }

    @Override
    protected void initViews() {
        //刚载入页面时，默认的推荐图书


        XtUserDataControl userData = new XtUserDataControl(getApplicationContext());

        student = userData.getLoginStudent();

        recommendRequest = new RequestManager(getApplicationContext(), this);

        recommendList = new ArrayList<ExpandInfo>();
        unitLists = new ArrayList<List<ExpandInfo>>();

        recommendGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        defaultGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // The request uses the class id of the student loaded just above.
        loadRecommend();

        unitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initActionBar();
            }
        });
    }

    /**
     * Builds and shows a new unit dialog on each button click, labelled from the nine-entry str
     * array.
     */
    private void initActionBar() {
        final String [] str = {"第1单元", "第2单元", "第3单元", "第4单元", "第5单元",
                "第6单元", "第7单元", "第8单元", "第9单元"};

        unitDialog = new Dialog(ExpandRecommendActivity.this, R.style.Theme_Dialog);
        unitDialog.setContentView(R.layout.xt_dialog_unit);


        GridView unitGrid = (GridView)unitDialog.findViewById(R.id.gv_unit);

        unitGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        unitGrid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // With no unit data the grid still shows one cell, "第1单元". Since selectedUnit
                // starts at 0, that cell is drawn orange with its underline.
                return unitLists.size() > 0 ? unitLists.size() : 1;
            }

            @Override
            public Object getItem(int i) {
                return i;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(final int position, View view, ViewGroup viewGroup) {
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.xt_expand_unit_grid_item, null);
                }

                TextView unitText = (TextView)view.findViewById(R.id.tv_grid_item_unit);
                View unitLine = view.findViewById(R.id.v_grid_item_line);

                unitText.setText(str[position]);

                //单元若是有图书，则白色显示，否则灰色显示
                if (unitLists.size() > 0) {
                    // Units with books are white and empty units grey. The selected-unit check
                    // below runs afterwards, so it overrides either colour.
                    if (unitLists.get(position).size() > 0) {
                        unitText.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        unitText.setTextColor(Color.parseColor("#8a968c"));
                    }
                }

                //当前选中的是哪一个单元，则该单元橙色文字显示，
                if (selectedUnit == position) {
                    unitText.setTextColor(Color.parseColor("#d4ac56"));
                    unitLine.setVisibility(View.VISIBLE);
                } else {
                    unitLine.setVisibility(View.INVISIBLE);
                }

                return view;
            }
        });

        unitGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A click on an empty unit, or any click before data arrives, changes nothing and
                // leaves the dialog open.
                if (unitLists.size() > 0) {
                    if (unitLists.get(position).size() > 0) {
                        selectedUnit = position;
                        unitDialog.dismiss();
                        setUnitText(position);
                        recommendAdapter.setItems(sortDownloadedFirst(unitLists.get(position)));
                    }
                }
            }
        });

        unitDialog.show();
    }

    /**
     * Maps positions 0 to 8 to the same labels as the dialog. Any other position leaves the button
     * text unchanged.
     */
    private void setUnitText(int position) {
        switch (position) {
            case 0:
                unitButton.setText("第1单元");
                break;
            case 1:
                unitButton.setText("第2单元");
                break;
            case 2:
                unitButton.setText("第3单元");
                break;
            case 3:
                unitButton.setText("第4单元");
                break;
            case 4:
                unitButton.setText("第5单元");
                break;
            case 5:
                unitButton.setText("第6单元");
                break;
            case 6:
                unitButton.setText("第7单元");
                break;
            case 7:
                unitButton.setText("第8单元");
                break;
            case 8:
                unitButton.setText("第9单元");
                break;
        }
    }

    /**
     * Returns the state of the download queue record for the book, or -1 when there is none. A new
     * BookDao is created on each call.
     */
    private int getDownloadState(int bookId) {
        downloadDb = new BookDao(getApplicationContext());
        DownloadQueue queue = downloadDb.getDownloadQueueByBookId(bookId);
        return (queue == null ? -1 : queue.getState());
    }
    /**
     * Reorders the list in place and returns that same list. Each book in state 5 is inserted at
     * index 0 and its old copy, now at i+1, is removed. For [A, B, C] with only C downloaded, this
     * gives [C, A, B, C] and then [C, A, B]. With A and B both downloaded, [A, B] becomes [B, A],
     * so downloaded books end up in reverse order.
     */
    private List<ExpandInfo> sortDownloadedFirst(List<ExpandInfo> list){
        int state = -1;
        if(list!=null && !list.isEmpty() && list.size()>0)
            for(int i=0;i<list.size();i++) {
                state = getDownloadState(list.get(i).getId());
                if(state== 5){
                    list.add(0,list.get(i));
                    list.remove(i+1);
                }
        }

        return list;
    }
    private void loadRecommend() {
        try {
            recommendRequest.requestRecommend(recommendList, unitLists, student.getClass_id(),
                    new BaseRequest.ResultCallback() {
                @Override
                public void onResult(int resultCode, String resultStr) {
                    // A resultCode of 0 renders the loaded lists; any other code hides the grids
                    // and the default title.
                    if (resultCode == 0) {
                        onRecommendLoaded(resultStr);
                    } else {
                        hideGrids();
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    private void hideGrids() {
        defaultGrid.setVisibility(View.GONE);
        recommendGrid.setVisibility(View.GONE);
        defaultTitleView.setVisibility(View.GONE);
    }

    /**
     * 内容加载成功后，显示推荐的图书和单元的图书
     */
    private void onRecommendLoaded(String resultStr) {
        // On success, a non-empty resultStr is still shown to the user as a toast.
        if (!AppUtils.isEmpty(resultStr))
            ToastUtils.showToast(this, resultStr, Toast.LENGTH_SHORT);

        // The first load binds recommendList as it is. Later loads sort it and set it again, but
        // only if it is non-empty.
        if (defaultAdapter == null) {
            defaultAdapter = new ExpandAdapter(recommendList);
            defaultGrid.setAdapter(defaultAdapter);
        } else {
            if (recommendList.size() > 0) {
                defaultAdapter.setItems(sortDownloadedFirst(recommendList));
            }
        }

        //若第一单元有书籍，则默认显示在第一单元的图书
        if (recommendAdapter == null && unitLists.size() > 0) {
            // The first load shows unit 1's books unsorted; the adapter is created only when unit
            // data exists.
            recommendAdapter = new ExpandAdapter(unitLists.get(0));

            recommendGrid.setAdapter(recommendAdapter);
        } else {
            // Later loads re-sort the first unit's books into the existing adapter.
            if (unitLists != null && !unitLists.isEmpty() && unitLists.size() > 0)
                recommendAdapter.setItems(sortDownloadedFirst(unitLists.get(0)));
        }
        // Closes the unit dialog if one has been created.
        if (unitDialog != null)
            unitDialog.dismiss();
    }

    /**
     * Keeps a reference to the given list rather than a copy, so sortDownloadedFirst's in-place
     * changes show up after the next notify. A null list in the constructor keeps the empty
     * default, and getCount swaps a null from setItems for an empty list.
     */
    class ExpandAdapter extends BaseAdapter {
        List<ExpandInfo> items = new ArrayList<ExpandInfo>();

        public ExpandAdapter(List<ExpandInfo> items) {
            if (items != null) {
                this.items = items;
            }
        }

        public void setItems(List<ExpandInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            if (items == null)
                items = new ArrayList<ExpandInfo>();
            return items.size() > 0 ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            GridItemHolder holder;
            if (convertView == null) {
                holder = new GridItemHolder();
                convertView = getLayoutInflater().inflate(R.layout.xt_expand_recommend_grid_item,
                        null);
                holder.coverView = (ImageView) convertView.findViewById(R.id.img_bookimg);
                holder.nameView = (TextView) convertView.findViewById(R.id.img_bookname);
                holder.badgeView = (ImageView) convertView.findViewById(R.id.img_expand_cover);
                holder.bgLayout = (RelativeLayout)convertView.findViewById(R.id.rl_bookimg_bg);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }

            //初始化每本图书展示的格子
            int w = AppUtils.getScreenSize(ExpandRecommendActivity.this)[0];
            int h = w * 4 / 3;

            // The cover area is the first value from getScreenSize plus 8dp on tablets or 6dp on
            // phones, with a 4:3 height. A width of 300px gives a height of 400px.
            ViewGroup.LayoutParams layoutParams = holder.bgLayout.getLayoutParams();
            // The name label is set 10px wider than that base width.
            holder.nameView.getLayoutParams().width = w + 10;

            if (AppUtils.isTablet(ExpandRecommendActivity.this)) {
                layoutParams.width = w + AppUtils.dpToPx(8, ExpandRecommendActivity.this);
                layoutParams.height = layoutParams.width * 4 / 3;
            } else {
                layoutParams.width = w + AppUtils.dpToPx(6, ExpandRecommendActivity.this);
                layoutParams.height = layoutParams.width * 4 / 3;
            }


            //设置书籍标题
            holder.nameView.setText(items.get(position).getName());

            RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams)holder.badgeView.getLayoutParams();
            pp.width = layoutParams.width;
            // The badge spans the cover width at a 288:81 ratio, so a width of 576px gives a
            // height of 162px.
            pp.height = (int) (pp.width / 288.0F * 81.0F);
            // Reads the download database each time a cell is bound.
            if(getDownloadState(items.get(position).getId()) == 5){
                holder.badgeView.setVisibility(View.VISIBLE);
            }else{
                holder.badgeView.setVisibility(View.GONE);
            }

            ImageLoader2.getInstance().display(items.get(position).getImage(),
                    holder.coverView, ImageLoader2.ImageType.BOOK_COVER);

            // Opens BookDetailActivity with the book id, the VIP flag and this page's name as
            // BOOK_DETAIL_FROM.
            holder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //点击后跳转至图书详情页
                    AppUtils.hideKeyboard(getApplicationContext());
                    Intent intent = new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putInt("book_id",items.get(position).getId());
                    bundle.putInt("is_vip_goods",items.get(position).getIs_vip_goods());
                    intent.putExtras(bundle);
                    intent.setClass(ExpandRecommendActivity.this, BookDetailActivity.class);
                    intent.putExtra("BOOK_DETAIL_FROM", getPageName());
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * View lookups are cached in the cell's tag, so recycled cells skip findViewById.
     */
    class GridItemHolder {
        RelativeLayout bgLayout;
        ImageView coverView;
        TextView nameView;
        ImageView badgeView;
    }
}
