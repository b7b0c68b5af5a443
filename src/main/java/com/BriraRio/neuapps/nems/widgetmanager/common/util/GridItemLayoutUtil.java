/*
 * Builds and caches the views for app grid items, using one static inflater and context. initalize
 * must run first; otherwise makeItemLayout and dupItemLayout return null. makeItemLayout inflates
 * one item per widget entity, fills in its name and icon, and stores it under the entity's uuid.
 * getItemLayout, removeItemLayout and setRunStatus then act on that cache. dupItemLayout copies an
 * item's text and images into a single shared view that every call reuses.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.book.neuapps.nems.widgetmanager.entity.WidgetEntity;
import com.book.utils.Logger;

import java.io.File;
import java.util.HashMap;

/**
 * Utility functions for App list icon object.
 *
 */
public class GridItemLayoutUtil {
    // TAG
    private static final String TAG = "GridItemLayoutUtil";
    private static final boolean LOG = false;

    // member
    private static Context m_oContext = null;
    private static LayoutInflater m_oInflater = null;
    private static int m_iResItemLayoutXml = R.layout.manager_bg;
    private static int m_iResItemLayout = R.id.ItemLayout;
    private static int m_iResItemImage = R.id.ItemImage;
    private static int m_iResItemRunning = R.id.ItemRunImage;
    private static int m_iResItemText = R.id.ItemText;
    private static int m_iResDefIcon = R.mipmap.ic_launcher;
    private static int m_iResRunIcon = R.drawable.info;
    private static LinearLayout m_oItemViewDuped = null;
    private static HashMap<String, LinearLayout> m_oItemViewCache = new HashMap<String, LinearLayout>();

    /**
     * Returns true only the first time it gets a non-null context. Later calls return false and
     * keep the first context and inflater.
     */
    public static boolean initalize(Context oContext) {
        boolean retValue = false;

        do {
            if(oContext == null) {
                break;
            }

            // already initialized.
            if(m_oContext != null) {
                break;
            }

            m_oInflater = (LayoutInflater)oContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            m_oContext = oContext;
            retValue = true;
        }
        while(false);

        return retValue;
    }

    public static int getResourceID() {
        return m_iResItemLayoutXml;
    }

    /**
     * The target view is inflated on the first call and reused afterwards, so each call overwrites
     * what the previous call wrote and all callers hold the same view. Images are copied as
     * references to the source's Drawables, not as new bitmaps.
     */
    public static LinearLayout dupItemLayout(LinearLayout oSrc) {
        LinearLayout oDst = m_oItemViewDuped;
        if(oDst == null)
        {
            do {
                if(oSrc == null) {
                    break;
                }
                if(m_oContext == null) {
                    break;
                }
                if(m_oInflater == null) {
                    break;
                }

                // Inflates without a parent, then takes the item layout by its id from inside the
                // inflated group as the view to reuse.
                ViewGroup oGroup = (ViewGroup)m_oInflater.inflate (m_iResItemLayoutXml, null, false);
                if(oGroup == null) {
                    break;
                }

                oDst = (LinearLayout)oGroup.findViewById(m_iResItemLayout);
                m_oItemViewDuped = oDst;
            }
            while(false);
        }

        if(oDst != null) {
            do {
                TextView oSrcText = (TextView)oSrc.findViewById(m_iResItemText);
                TextView oDstText = (TextView)oDst.findViewById(m_iResItemText);
                // Each of the three copies is separate; if the text or either image view is
                // missing, only that part is skipped.
                if(oDstText == null || oSrcText == null) {
                    break;
                }

                CharSequence oText = oSrcText.getText();
                oDstText.setText(oText);
            }
            while(false);

            do {
                ImageView oSrcIcon = (ImageView)oSrc.findViewById(m_iResItemImage);
                ImageView oDstIcon = (ImageView)oDst.findViewById(m_iResItemImage);
                if(oDstIcon == null || oSrcIcon == null) {
                    break;
                }

                Drawable oIcon = oSrcIcon.getDrawable();
                oDstIcon.setImageDrawable(oIcon);
            }
            while(false);

            do {
                ImageView oSrcIcon = (ImageView)oSrc.findViewById(m_iResItemRunning);
                ImageView oDstIcon = (ImageView)oDst.findViewById(m_iResItemRunning);
                if(oDstIcon == null || oSrcIcon == null) {
                    break;
                }

                Drawable oIcon = oSrcIcon.getDrawable();
                oDstIcon.setImageDrawable(oIcon);
            }
            while(false);
        }
        else {
            // Leaves the shared view null, so the next call tries to inflate it again.
            m_oItemViewDuped = null;
        }

        return m_oItemViewDuped;
    }

    public static LinearLayout getItemLayout(String strUuid) {
        LinearLayout retValue = null;

        do {
            if(strUuid == null) {
                break;
            }

            // Returns null for a uuid that was never made or has since been removed.
            retValue = m_oItemViewCache.get(strUuid);
        }
        while(false);

        return retValue;
    }

    public static void removeItemLayout(String strUuid) {
        do {
            if(strUuid == null) {
                break;
            }

            m_oItemViewCache.remove(strUuid);
        }
        while(false);
    }

    /**
     * Only items still in the cache are changed. When enabled, the running image shows the run
     * icon; when disabled, a null bitmap clears it.
     */
    public static void setRunStatus(String strUuid, boolean bEnabled) {
        do {
            LinearLayout oTarget = getItemLayout(strUuid);
            if(oTarget == null) {
                break;
            }

            try
            {
                ImageView oIcon = (ImageView)oTarget.findViewById(m_iResItemRunning);
                if(oIcon == null) {
                    break;
                }

                Bitmap oBitmap = null;
                if(bEnabled) {
                    oBitmap = BitmapUtil.getBitmap(m_iResRunIcon, true);
                }

                oIcon.setImageBitmap(oBitmap);
                oIcon.invalidate();
            }
            catch(Exception ex)
            {
                Logger.e(TAG, "setRunStatus Error|ex=" + ex);
            }
        }
        while(false);
    }

    public static LinearLayout makeItemLayout(WidgetEntity oEntity) {
        LinearLayout oItem = null;

        do {
            if(oEntity == null) {
                break;
            }

            // The uuid is the cache key, so a second item made for the same uuid replaces the
            // first in the cache.
            String strUuid = oEntity.getStrUuid();
            // With no inflater (initalize not yet called), oItem stays null and the method returns
            // null without caching anything.
            if(m_oInflater != null) {
                oItem = (LinearLayout)m_oInflater.inflate(m_iResItemLayoutXml, null);
            }

            if(oItem == null) {
                break;
            }

            do {
                TextView oText = (TextView)oItem.findViewById(m_iResItemText);
                if(oText == null) {
                    break;
                }

                String strName = oEntity.getStrName();
                // A null name is shown as an empty string after passing through
                // StringUtils.validate.
                oText.setText(StringUtils.validate(strName == null ? "" : strName));
            }
            while(false);

            do {
                ImageView oIcon = (ImageView)oItem.findViewById(m_iResItemImage);
                if(oIcon == null) {
                    break;
                }

                File oFile = new File(oEntity.getStrIcon());
                Bitmap oBmp = null;

                // use the entity's icon file if present, else the default icon.
                if(oFile.exists() && oFile.isFile()) {
                    oBmp = BitmapUtil.getBitmap(oEntity.getStrIcon(), true);
                }
                else {
                    oBmp = BitmapUtil.getBitmap(m_iResDefIcon, true);
                }

                oIcon.setImageBitmap(oBmp);
            }
            while(false);

            // Centers the item's content both ways before the item is cached.
            oItem.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // The cache keeps a reference to the view until removeItemLayout is called for its
            // uuid.
            m_oItemViewCache.put(strUuid, oItem);
        }
        while(false);

        return oItem;
    }
}
