/*
 * Holds the reader's display settings in one eagerly created process-wide instance: font size,
 * line height, brightness, page padding and the selected background style. The constructor fills
 * five fixed BackgroundStyle entries, indexed by the BACKGROUND_STYLE_ID constants, and picks
 * larger padding and font on tablets. EpubJavaScript reads the padding, line height and style list
 * from here to build the page CSS.
 */
package com.BriraRio.epubreader.engine;

import android.graphics.Color;

import com.book.epubreader.util.ColorUtil;
import com.book.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class EpubReaderSetting {

    public static final int BACKGROUND_TYPE_PIC = 1;
    public static final int BACKGROUND_TYPE_COLOR = 2;
    public static final int BACKGROUND_STYLE_ID_0 = 0;
    public static final int BACKGROUND_STYLE_ID_1 = 1;
    public static final int BACKGROUND_STYLE_ID_2 = 2;
    public static final int BACKGROUND_STYLE_ID_3 = 3;
    public static final int BACKGROUND_STYLE_ID_4 = 4;
    public static final int BACKGROUND_STYLE_ID_DEFAULT = BACKGROUND_STYLE_ID_0;
    public static final int LINEHEIGHT_STYLE_ID_0 = 0;
    public static final int LINEHEIGHT_STYLE_ID_1 = 1;
    public static final int LINEHEIGHT_STYLE_ID_2 = 2;
    public static final int LINEHEIGHT_STYLE_ID_DEFAULT = LINEHEIGHT_STYLE_ID_1;
    /**
     * Line height is a CSS percentage; 150 matches LINEHEIGHT_STYLE_ID_1, the default style.
     */
    public static final int DefaultLineHeight = 150;
    public static final int MinFontSize = 18;
    public static final int MaxFontSize = 28;
    public static final int DefaultFontSize = 20;
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * same settings.
     */
    private static EpubReaderSetting instance = new EpubReaderSetting();

    private int fontSize;
    private int backgroundStyle;
    private int brightness;
    private int lintHeightStyle;
    private int lintHeight;
    private boolean isUseSystemBrightness;

    private float headerPading;
    private float footerPading;
    private float leftPading;

    /**
     * Five entries whose list position equals their style id, which getCurrentBackgroundStyle and
     * getBackgroundStyleById rely on.
     */
    private List<BackgroundStyle> bgStyleArr;

    private EpubReaderSetting() {
        fontSize = DefaultFontSize;
        backgroundStyle = BACKGROUND_STYLE_ID_0;
        brightness = 0;
        lintHeightStyle = LINEHEIGHT_STYLE_ID_DEFAULT;
        lintHeight = DefaultLineHeight;

        bgStyleArr = new ArrayList<>();
        isUseSystemBrightness = true;

        bgStyleArr.add(new BackgroundStyle(BACKGROUND_STYLE_ID_0));
        bgStyleArr.add(new BackgroundStyle(BACKGROUND_STYLE_ID_1));
        bgStyleArr.add(new BackgroundStyle(BACKGROUND_STYLE_ID_2));
        bgStyleArr.add(new BackgroundStyle(BACKGROUND_STYLE_ID_3));
        bgStyleArr.add(new BackgroundStyle(BACKGROUND_STYLE_ID_4));
        headerPading = 35;
        footerPading = 30;
        leftPading = 20;

        // Tablets get wider padding and font size 20, phones get 18, so the DefaultFontSize
        // assigned above is overwritten on both paths.
        if (AppUtils.isTablet()) {
            headerPading = 50;
            footerPading = 45;
            leftPading = 40;
            fontSize = 20;
        } else {
            fontSize = 18;
        }
    }

    public static synchronized EpubReaderSetting getInstance() {
        return instance;
    }

    public int getLintHeightStyle() {
        return lintHeightStyle;
    }

    /**
     * Maps style 0, 1 and 2 to 100, 150 and 200 percent; any other id is stored but leaves the
     * previous lintHeight in place.
     */
    public void setLintHeightStyle(int lintHeightStyle) {
        this.lintHeightStyle = lintHeightStyle;
        switch (lintHeightStyle) {
            case LINEHEIGHT_STYLE_ID_0: lintHeight = 100;
                break;
            case LINEHEIGHT_STYLE_ID_1: lintHeight = 150;
                break;
            case LINEHEIGHT_STYLE_ID_2: lintHeight = 200;
                break;
        }
    }

    public int getLintHeight() {
        return lintHeight;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }


    public void setBackgroundStyleId(int id) {
        backgroundStyle = id;
    }

    public int getBackgroundStyleId() {
        return backgroundStyle;
    }

    /**
     * Indexes the list directly, so an id outside 0 to 4 stored through setBackgroundStyleId
     * throws IndexOutOfBoundsException here.
     */
    public BackgroundStyle getCurrentBackgroundStyle() {
        return bgStyleArr.get(backgroundStyle);
    }

    /**
     * Returns null for ids outside 0 to 4 instead of throwing.
     */
    public BackgroundStyle getBackgroundStyleById(int id) {
        if (id >= BACKGROUND_STYLE_ID_0 && id <= BACKGROUND_STYLE_ID_4) {
            return bgStyleArr.get(id);
        }
        return null;
    }

    /**
     * Returns the live list, not a copy; EpubJavaScript reads its first five entries by position.
     */
    public List<BackgroundStyle> getBackgroundStyleArray() {
        return bgStyleArr;
    }

    public float getHeaderPading() {
        return headerPading;
    }

    public void setHeaderPading(float headerPading) {
        this.headerPading = headerPading;
    }

    public float getFooterPading() {
        return footerPading;
    }

    public void setFooterPading(float footerPading) {
        this.footerPading = footerPading;
    }

    public float getLeftPading() {
        return leftPading;
    }

    public void setLeftPading(float leftPading) {
        this.leftPading = leftPading;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public boolean isUseSystemBrightness() {
        return isUseSystemBrightness;
    }

    public void setUseSystemBrightness(boolean useSystemBrightness) {
        isUseSystemBrightness = useSystemBrightness;
    }

    /**
     * One reading theme: a background color or picture, a font color string and a header color.
     * type selects which background applies; every style defined here uses a color with an empty
     * picture name.
     */
    public static class BackgroundStyle {
        public int type;
        public String backgroundPic;
        public int backgroundColor;
        public String fontColor;
        public int headerColor;

        /**
         * Unknown ids get the same values as style 0, because default shares its case.
         */
        public BackgroundStyle(int id) {
            switch (id) {
                case BACKGROUND_STYLE_ID_0:
                default:
                    type = BACKGROUND_TYPE_COLOR;
                    backgroundColor = Color.rgb(222, 210, 197);
                    backgroundPic = "";
                    // fontColor is kept as a string because EpubJavaScript writes it straight into
                    // CSS color rules, while the other colors are packed Android color ints.
                    fontColor = ColorUtil.DextoHex(58, 53, 49);
                    headerColor = Color.rgb(133, 126, 118);
                    break;
                case BACKGROUND_STYLE_ID_1:
                    type = BACKGROUND_TYPE_COLOR;
                    backgroundColor = Color.rgb(255, 251, 247);
                    backgroundPic = "";
                    fontColor = ColorUtil.DextoHex(66, 61, 58);
                    headerColor = Color.rgb(153, 151, 148);
                    break;
                case BACKGROUND_STYLE_ID_2:
                    type = BACKGROUND_TYPE_COLOR;
                    backgroundColor = Color.rgb(243, 236, 220);
                    backgroundPic = "";
                    fontColor = ColorUtil.DextoHex(42, 20, 0);
                    headerColor = Color.rgb(142, 136, 122);
                    break;
                case BACKGROUND_STYLE_ID_3:
                    type = BACKGROUND_TYPE_COLOR;
                    backgroundColor = Color.rgb(205, 182, 141);
                    backgroundPic = "";
                    fontColor = ColorUtil.DextoHex(74, 53, 25);
                    headerColor = Color.rgb(148, 117, 74);
                    break;
                case BACKGROUND_STYLE_ID_4:
                    type = BACKGROUND_TYPE_COLOR;
                    backgroundColor = Color.rgb(238, 229, 200);
                    backgroundPic = "";
                    fontColor = ColorUtil.DextoHex(74, 53, 25);
                    headerColor = Color.rgb(148, 117, 74);
                    break;
            }
        }

    }

}
