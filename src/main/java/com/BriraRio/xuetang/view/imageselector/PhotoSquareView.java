/*
 * A square photo grid built on TableLayout. It shows up to maxCount thumbnails and, when editable
 * and not full, one trailing add cell. The two-argument constructor reads the attributes, resolves
 * the cell paddings and builds enough rows of hidden cells to hold maxCount. setData then fills
 * those fixed cells in order, loads each image and wires the delete and open-viewer clicks. The
 * grid, the rows and the cells each override measure or layout so that every cell is a square of
 * side width/numColumns.
 */
package com.BriraRio.xuetang.view.imageselector;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.BriraRio.R;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.BriraRio.xuetang.activity.PhotoViewActivity;

import java.util.ArrayList;

public class PhotoSquareView extends TableLayout {
    private ArrayList<String> photos;
    private int numColumns;
    private int maxCount;
    private boolean editable;

    private Fragment fragment;
    private OnDeleteClickListener deleteListener;
    private boolean photoClickable = true;

    private int addButtonResId;

    private float margin;
    private float paddingLeft;
    private float paddingRight;
    private float paddingTop;
    private float paddingBottom;
    /**
     * Float.MIN_VALUE is the smallest positive float. It is passed as the getDimension default so
     * that an unset attribute can be told apart from an explicit 0.
     */
    private final float noValue= Float.MIN_VALUE;

    public interface OnDeleteClickListener {
        public void onDelete(int position, String image);
    }

    /**
     * Holds one cell's index. A click opens PhotoViewActivity with the whole photo list and that
     * index as the focus.
     */
    private class PhotoClickListener implements OnClickListener {
        private int position;

        public PhotoClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            AppUtils.beforeOpenPhoto(getContext());
            Intent intent = new Intent(v.getContext(), PhotoViewActivity.class);
            // The photos field is read when the click happens, so the viewer gets whatever list
            // setData last stored.
            intent.putStringArrayListExtra("xt_intent_photo_list", photos);
            intent.putExtra("xt_intent_photo_list_focus", position);
            v.getContext().startActivity(intent);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = 0;

        // Before setData runs, photos is null, so the grid measures 0 high and takes no space.
        if (numColumns == 0 || photos == null) {
            height = 0;
        } else {
            // The add cell counts only while there is room. Example: 4 photos, editable, maxCount
            // 9, 3 columns and width 300 give 5 cells, ceil(5/3) = 2 rows, and a height of 100 * 2
            // = 200.
            int cells = photos.size() + (editable && photos.size() < maxCount ? 1 : 0);
            height = (int) ((getMeasuredWidth()/numColumns)*
                    Math.ceil((double)cells / numColumns));
        }

        setMeasuredDimension(getMeasuredWidth(), height);
    }

    private class PhotoRow extends TableRow {

        public PhotoRow(Context context) {
            super(context);
        }

        public PhotoRow(Context context, AttributeSet attrs){
            super(context,attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int h = 0;
            if (numColumns == 0 || photos == null) {
                h = 0;
            } else {
                // Each row is as tall as one column is wide, which keeps the cells square.
                h = getMeasuredWidth() / numColumns;
            }
            setMeasuredDimension(getMeasuredWidth(), h);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                                int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            // Adjust height of cells to match width.
            int w = 0;
            if (numColumns != 0) {
                w = getMeasuredWidth() / numColumns;
            } else {
                w = getMeasuredWidth();
            }

            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                // Children are placed side by side, each exactly w square, and the TableRow's own
                // column widths are not used. With w = 100, child 2 spans 200 to 300.
                getChildAt(i).layout(w * i, 0, w * (i + 1), w);
            }
        }
    }

    private class PhotoCell extends RelativeLayout{
        public ImageView photoView;
        public ImageView deleteView;
        public RelativeLayout photoLayout;
        public boolean selected;

        public PhotoCell(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initViews();
        }

        public PhotoCell(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews();
        }

        public PhotoCell(Context context){
            super(context);
            initViews();
        }

        private void initViews() {
            LayoutInflater.from(getContext()).inflate(R.layout.xt_cell_photogridview,this,true);
            photoLayout = (RelativeLayout) findViewById(R.id.xtcellphotogridviewPhotoLayout);
            photoView = (ImageView) findViewById(R.id.xtcellphotogridviewPhotoImgView);
            deleteView = (ImageView) findViewById(R.id.cellphotogridviewDelImgView);
        }


        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int w = PhotoSquareView.this.getMeasuredWidth()/ numColumns;
            // The photo frame runs from the top-left padding to the cell edge. The image inside is
            // inset on all four sides. With w = 100 and all paddings 8, the image spans 8 to 92.
            photoLayout.layout((int) paddingLeft, (int) paddingTop, w, w);

            photoView.layout((int) paddingLeft, (int) paddingTop, (int) (w - paddingRight), (int) (w - paddingBottom));
        }
    }

    public PhotoSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index within PhotoGridView: 0 is max count (default 9), 1 is
        // columns (default 3) and 7 is editable (default true). Indices 2 to 6 are margin and the
        // left, right, top and bottom paddings.
        TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.PhotoGridView);
        setMaxCount(a.getInteger(0, 9));
        setNumColumns(a.getInteger(1, 3));
        setEditable(a.getBoolean(7, true));

        margin=a.getDimension(2, noValue);
        paddingLeft=a.getDimension(3,noValue);
        paddingRight=a.getDimension(4,noValue);
        paddingTop=a.getDimension(5,noValue);
        paddingBottom=a.getDimension(6,noValue);

        a.recycle();

        addButtonResId= R.drawable.xt_img_btn_add_photo;

        // If no padding attribute is set, all four paddings take margin, or the dimension resource
        // when margin is also unset. Otherwise each unset padding falls back to margin, or to 0.
        // Example: only paddingLeft = 4 with no margin gives left 4 and the other three 0.
        if (paddingLeft==noValue&&paddingRight==noValue&&paddingTop==noValue&&paddingBottom==noValue){
            if (margin==noValue){
                margin=context.getResources().getDimension(R.dimen.xt_photogridview_photo_margin);
                paddingLeft=paddingRight=paddingTop=paddingBottom=margin;
            }else {
                paddingLeft=paddingRight=paddingTop=paddingBottom=margin;
            }
        }else{
            float fallback=(margin==noValue)?0:margin;
            paddingLeft=(paddingLeft==noValue)?fallback:paddingLeft;

            paddingRight=(paddingRight==noValue)?fallback:paddingRight;

            paddingTop=(paddingTop==noValue)?fallback:paddingTop;

            paddingBottom=(paddingBottom==noValue)?fallback:paddingBottom;
        }
        buildRows();
    }

    public PhotoSquareView(Context context){
        super(context);
    }

    private void buildRows() {
        // This is ceiling division, so 9 slots in 3 columns make 3 rows and 10 slots make 4. Every
        // cell starts GONE until setData shows it.
        int rows = (maxCount + numColumns - 1)/numColumns;

        for (int i=0; i<rows; i++) {
            PhotoRow row = new PhotoRow(getContext());
            for (int j=0; j<numColumns; j++) {
                PhotoCell cell = new PhotoCell(getContext());
                cell.setVisibility(GONE);
                row.addView(cell);
            }
            addView(row);
        }
    }

    public void setData(ArrayList<String> photos) {
        this.photos = photos;
        // Only the first maxCount slots are visited, so photos beyond that are not shown. The list
        // must not be null, because its size is read on each pass.
        for (int i=0; i<maxCount; i++) {
            PhotoCell cell = getCellAt(i);
            if (i < this.photos.size()) {
                String url=this.photos.get(i);
                // A null entry leaves that cell exactly as an earlier setData call left it.
                if (url==null){
                    continue;
                }
                if (!url.startsWith("http")&&url.startsWith("/")){
                    url="file://"+url;
                }
                ImageLoader2.getInstance().displayImage(url, cell.photoView, ImageLoader2.ImageType.SQUARE);
                cell.setVisibility(VISIBLE);
                cell.deleteView.setVisibility(editable ? VISIBLE : GONE);
                // The index and the original, unprefixed entry are captured, so onDelete reports
                // the values as they were when setData ran.
                final int position = i;
                final String image = this.photos.get(i);
                cell.deleteView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteListener != null) {
                            deleteListener.onDelete(position, image);
                        }
                    }
                });
                cell.photoView.setOnClickListener(new PhotoClickListener(i));
            } else if (i == this.photos.size() && editable) {
                cell.photoView.setImageResource(addButtonResId);
                cell.photoView.setOnClickListener(null);
                cell.setVisibility(VISIBLE);
                cell.deleteView.setVisibility(GONE);
            } else {
                // Slots past the photos and any add cell are hidden, which also clears cells left
                // over from a longer earlier list.
                cell.setVisibility(GONE);
            }
        }
    }

    private PhotoCell getCellAt(int position) {
        // This is row-major mapping: position 4 with 3 columns is row 1, column 1.
        int rowNum = position / numColumns;
        int colNum = position % numColumns;

        return (PhotoCell) ((PhotoRow) getChildAt(rowNum)).getChildAt(colNum);
    }

    /**
     * These setters only store the value. The rows built in the constructor are not rebuilt, but
     * measuring uses the new numColumns straight away.
     */
    public void setNumColumns(int num) {
        this.numColumns = num;
    }

    public void setMaxCount(int max) {
        this.maxCount = max;
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean getEditable() {
        return this.editable;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        deleteListener = listener;
    }

    /**
     * The stored fragment is not read by any code in this class.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setPhotoClickable(boolean clickable) {
        this.photoClickable = clickable;
    }

    public boolean getPhotoClickable() {
        return photoClickable;
    }

    /**
     * Intercepting sends every touch event to this view instead of its children, so the delete
     * buttons stop responding as well as the photos.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!photoClickable) {
            // Swallow touches so the photos can't be clicked.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
