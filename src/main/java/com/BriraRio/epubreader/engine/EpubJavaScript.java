/*
 * Builds the CSS text for the reader's web view from the current EpubReaderSetting values plus the
 * given viewport size, text size, font color and optional background image, appending per-style
 * font classes that are built once and reused.
 */
package com.BriraRio.epubreader.engine;

import com.book.utils.AppUtils;

public class EpubJavaScript {
    private static StringBuffer fontsJsString;
    private static String[] fontsJsArr;

    public static String getWebCss(int width, int height, int textSize, String fontColor, String backgroundPic) {
        // The .font0 to .font4 classes come from the five background styles on the first call only
        // and are cached in static fields; later calls reuse that cached text unchanged.
        if (fontsJsArr == null) {
            fontsJsArr = new String[5];
            fontsJsString = new StringBuffer("");
            for (int i = 0; i < fontsJsArr.length; i++) {
                EpubReaderSetting.BackgroundStyle style = EpubReaderSetting.getInstance()
                        .getBackgroundStyleArray().get(i);
                fontsJsArr[i] = " .font" + (i + 0) + "{ color: " + style.fontColor + "; ";
                if (style.type == EpubReaderSetting.BACKGROUND_TYPE_PIC) {
                    fontsJsArr[i] += "background-image:url('file:///android_asset/" +
                            style.backgroundPic + "');  background-size: 100% 100%; ";
                } else {
                    fontsJsArr[i] += "background-image:none; ";
                }
                fontsJsArr[i] += " }";

                fontsJsString.append(fontsJsArr[i]);
            }
        }

        float padingTop = EpubReaderSetting.getInstance().getHeaderPading();
        float padingBottom = EpubReaderSetting.getInstance().getFooterPading();
        float padingleft = EpubReaderSetting.getInstance().getLeftPading();
        int lineHeight = EpubReaderSetting.getInstance().getLintHeight();

        // On tablets the line height percentage grows by 50, e.g. the default 150 becomes 200.
        if (AppUtils.isTablet()) {
            lineHeight += 50;
        }
        String webString = "";
        final String paddingString = padingTop + "px 0px " + padingBottom + "px 0px; ";
        // The html height excludes the top and bottom padding; on a phone with default settings a
        // height of 1280 gives 1280 - 35.0 - 30.0 = 1215.0px.
        webString += " html {  width : " + width + "px; " +
                "height: " + (height - padingTop - padingBottom) + "px;" +
                "}";
        // A column width equal to the viewport width with no gap splits the body into columns
        // exactly one viewport wide each.
        webString += " body {  margin: 0px; " +
                "padding: " + paddingString +
                "width : 100%; height: 100%;  " +
                "-webkit-column-gap: 0px;  " +
                "-webkit-column-width: " + width + "px; " +
                "font-size: " + textSize + "px; " +
                "line-height: " + lineHeight + "%;";
        // Pass null for backgroundPic to leave the body without a background image rule.
        if (backgroundPic != null) {
            webString += "background-image:url('file:///android_asset/" +
                    backgroundPic + "');  background-size: 100% 100%; ";
        }
        webString += " color: " + fontColor + "; }";
        webString += " h1, h2, h3, h4, h5, h6, p { margin: 1em " + padingleft + "px 1em " + padingleft + "px;}";
        webString += " p { text-indent: 2em;}";
        webString += " img { display: block; margin-left: auto; margin-right: auto;" +
                " height : auto !important; max-height: 80% !important; max-width: 80% !important;}";

        webString += fontsJsString;

        return webString;
    }

}
