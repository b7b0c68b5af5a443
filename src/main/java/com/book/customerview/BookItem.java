package com.book.customerview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BriraRio.R;

/**
 * One book cell of a store row: cover with corner badge, name, price (with struck-through original price)
 * and, on tablets, series name and age range. Knows its place in the list (group / row / index) and book id.
 */
public class BookItem extends LinearLayout {
    private final ImageView imageView;
    private final ImageView cornerImage;
    private final TextView nameText;
    private final TextView priceText;
    private final TextView originalPriceText;
    private final TextView paidText;
    private final ImageView goodImage;
    private final TextView seriesText;
    private final TextView ageText;
    private int group;
    private int row;
    private int index;
    private int bookId;
    private CharSequence savedPrice;
    private int savedPriceColor;
    private boolean restricted;

    public BookItem(Context context) {
        this(context, null);
    }

    public BookItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        FrameLayout coverLayout = new FrameLayout(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        coverLayout.addView(imageView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        cornerImage = new ImageView(context);
        coverLayout.addView(cornerImage, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
        addView(coverLayout);

        nameText = new TextView(context);
        nameText.setSingleLine(true);
        addView(nameText);

        LinearLayout priceLayout = new LinearLayout(context);
        priceText = new TextView(context);
        priceLayout.addView(priceText);
        originalPriceText = new TextView(context);
        originalPriceText.getPaint().setFlags(originalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        originalPriceText.setVisibility(GONE);
        priceLayout.addView(originalPriceText);
        paidText = new TextView(context);
        paidText.setText("已购买");
        paidText.setVisibility(GONE);
        priceLayout.addView(paidText);
        addView(priceLayout);

        LinearLayout seriesLayout = new LinearLayout(context);
        goodImage = new ImageView(context);
        goodImage.setVisibility(GONE);
        seriesLayout.addView(goodImage);
        seriesText = new TextView(context);
        seriesText.setSingleLine(true);
        seriesLayout.addView(seriesText);
        addView(seriesLayout);

        ageText = new TextView(context);
        addView(ageText);
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getPriceText() {
        return priceText;
    }

    public void setBookName(String name) {
        nameText.setText(name);
    }

    public void setSeriesName(String name) {
        seriesText.setText(name);
    }

    public void setAgeText(String age) {
        ageText.setText(age);
    }

    public void setGoodImageVisibility(int visibility) {
        goodImage.setVisibility(visibility);
    }

    public void setSeriesCornerImgVisibility(int visibility) {
        cornerImage.setVisibility(visibility);
    }

    public void setSeriesCornerImgResourse(int resId) {
        cornerImage.setImageResource(resId);
    }

    public void setPriceTextVisibility(int visibility) {
        priceText.setVisibility(visibility);
        paidText.setVisibility(GONE);
    }

    /** Shows the price, and "已购买" beside it for a bought book; free or bought books get the light "free" colour. */
    public void setPriceInfo(String price, boolean free, boolean paid) {
        priceText.setText(price);
        paidText.setVisibility(paid ? VISIBLE : GONE);
        priceText.setTextColor(getResources().getColor(free || paid ? R.color.free_tryread_color : R.color.text_color));
    }

    /** Shows the struck-through original price, or hides it when null. */
    public void setOriginalPrice(String originalPrice) {
        if (originalPrice == null || originalPrice.equals("null")) {
            originalPriceText.setText(null);
            originalPriceText.setVisibility(GONE);
        } else {
            originalPriceText.setText(originalPrice.length() == 1 ? originalPrice + ".00" : originalPrice);
            originalPriceText.setVisibility(VISIBLE);
        }
    }

    /** The book is not sold in this region: the price line says so. */
    public void showRestricted() {
        if (!restricted) {
            savedPrice = priceText.getText();
            savedPriceColor = priceText.getCurrentTextColor();
            restricted = true;
        }
        priceText.setVisibility(VISIBLE);
        paidText.setVisibility(GONE);
        priceText.setText(R.string.mainland_china_only);
        priceText.setTextColor(getResources().getColor(R.color.free_tryread_color));
    }

    /** Restricted and greyed out. */
    public void showRestrictedState() {
        showRestricted();
        imageView.setAlpha(0.5f);
    }

    /** Back to the state before showRestricted / showRestrictedState. */
    public void resetState() {
        imageView.setAlpha(1f);
        if (restricted) {
            priceText.setText(savedPrice);
            priceText.setTextColor(savedPriceColor);
            restricted = false;
        }
    }

    /** Drops the cover image so its bitmap can be freed. */
    public void release() {
        resetState();
        imageView.setImageDrawable(null);
    }
}
