/*
 * A FrameLayout that stacks a circular avatar image beneath a full-size headdress image, both
 * created in the constructor from two drawables read from styled attributes. onMeasure pushes the
 * avatar down by one seventh of the measured height. Once loadAvatar has stored a URL, onMeasure
 * also sets the avatar border to the width divided by 18, or to 0 for URLs starting with
 * "drawable". loadAvatar applies that border at once if the avatar already has a width, then hands
 * the URL to ImageLoader2.
 */
package com.BriraRio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.BriraRio.R;
import com.book.customerview.CircleImageView;
import com.book.utils.ImageLoader2;

/**
 * 带有圆形用户图像和头饰的头像组件
 */
public class AvatarView extends FrameLayout {
    /**
     * The avatar's top margin is height / 7, so a 140 px tall view gives a 20 px margin.
     */
    private static final float TOP_MARGIN_DIVISOR = 7;
    /**
     * The border width is width / 18, so a 180 px wide view gives a 10 px border.
     */
    private static final float BORDER_DIVISOR = 18;

    private CircleImageView avatarImage;
    private ImageView headdressImage;
    /**
     * Last URL given to loadAvatar. It stays null until then, and onMeasure leaves the border
     * alone while it is null.
     */
    private String avatarUrl;

    public AvatarView(@NonNull Context context) {
        this(context, null);
    }

    public AvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 0 of the styleable supplies the avatar and index 1 the headdress.
        // TypedArray.getDrawable returns null for an attribute that is not set.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AvatarView);
        Drawable defaultAvatarUrl = array.getDrawable(0);
        Drawable defaultHeaddress = array.getDrawable(1);
        // The drawables are already extracted, so the array can be recycled before the views are
        // built.
        array.recycle();

        setupViews(defaultAvatarUrl, defaultHeaddress);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void setupViews(Drawable defaultAvatar, Drawable defaultHeaddress) {
        avatarImage = new CircleImageView(getContext());
        avatarImage.setImageDrawable(defaultAvatar);
        avatarImage.setBorderColor(0);
        headdressImage = new ImageView(getContext());
        headdressImage.setImageDrawable(defaultHeaddress);

        // FrameLayout draws children in the order they are added, so the headdress added next is
        // painted over the avatar.
        addView(avatarImage, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        addView(headdressImage,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec); // FrameView自身的高
        int width = MeasureSpec.getSize(widthMeasureSpec);
        LayoutParams params = (LayoutParams) avatarImage.getLayoutParams();
        // The margin is written into the existing params before super.onMeasure, so it counts in
        // this same measure pass.
        params.setMargins(0, Math.round(height / TOP_MARGIN_DIVISOR), 0, 0);
        if (avatarUrl != null){
            avatarImage.setBorderWidth(avatarUrl.startsWith("drawable")? 0 : (width / BORDER_DIVISOR));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void loadAvatar(String avatarUrl){
        this.avatarUrl = avatarUrl;
        // Before the first layout the width is 0, so the border is left to onMeasure, which reads
        // the stored avatarUrl.
        if (avatarImage.getWidth() > 0) {
            avatarImage.setBorderWidth(avatarUrl.startsWith("drawable")? 0 : (avatarImage.getWidth() / BORDER_DIVISOR));
        }
        ImageLoader2.getInstance().displayImage(avatarUrl, avatarImage, ImageLoader2.ImageType.AVATAR);
    }

    public void setAvatarImageResource(int avatarImageResource){
        avatarImage.setImageResource(avatarImageResource);
    }

    public void setHeaddressImageResource(int headdressImageResource){
        headdressImage.setImageResource(headdressImageResource);
    }

    public void clearHeaddress() {
        headdressImage.setImageResource(0); // 清除默认的头饰图像
    }


}
