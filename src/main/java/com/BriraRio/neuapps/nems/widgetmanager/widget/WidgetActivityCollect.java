/*
 * Static registry that maps each widget activity index to the UUID it shows, shared by all widget
 * activities. set fills a slot, remove empties it, and both ignore out-of-range indices.
 * isUUIDExist scans the slots. makeStatusIntent sends the whole array to the message node class,
 * using the context stored by initalize, so initalize must be called first.
 */
package com.BriraRio.neuapps.nems.widgetmanager.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.BriraRio.neuapps.nems.widgetmanager.common.util.Constants;

public class WidgetActivityCollect {
    private static final boolean LOG = false;
    private static final String TAG = "WidgetActivityCollect";
    private static Context m_oContext = null;
    /**
     * Four slots, indices 0 to 3; unused slots hold null.
     */
    private static String[] m_sUuids = {null, null, null,null};

    public static boolean initalize(Context oContext) {
        boolean bRet = false;

        // The first non-null context wins; later calls return false until uninitalize clears it.
        if (m_oContext == null && oContext != null) {
            m_oContext = oContext;
            bRet = true;
        }

        return bRet;
    }

    public static boolean uninitalize() {
        boolean bRet = false;

        m_oContext = null;
        bRet = true;

        return bRet;
    }

    public static void remove(int iIndex) {
        if (-1 < iIndex && iIndex < m_sUuids.length) {
            m_sUuids[iIndex] = null;
        }
    }

    public static void set(int iIndex, String sUuid) {
        // A null UUID is ignored, so set cannot empty a slot; remove does that.
        if (-1 < iIndex && iIndex < m_sUuids.length && sUuid != null) {
            m_sUuids[iIndex] = sUuid;
        }
    }

    public static Intent makeStatusIntent() {
        Bundle oBundle = new Bundle();
        oBundle.putInt("MessageTarget", 20001);
        oBundle.putInt("MessageSource", 80001);
        oBundle.putInt("MessageAction", 20001);
        // Empty slots are sent as null entries in the array.
        oBundle.putStringArray("WidgetUUID", m_sUuids);

        Intent oIntent = new Intent(m_oContext, Constants.MESSAGENODE_FRAMECLASS);
        oIntent = oIntent.putExtras(oBundle);

        return oIntent;
    }

    public static boolean isUUIDExist(String sUUid) {
        boolean bRet = false;
        int iLoop = 0;
        int iSum = 0;

        if (sUUid != null) {
            iSum = m_sUuids.length;

            for (iLoop = 0; iLoop < iSum; iLoop++) {
                // A null slot never equals the argument, and a null argument returns false without
                // a scan.
                if (sUUid.equals(m_sUuids[iLoop])) {
                    bRet = true;
                    break;
                }
            }
        }

        return bRet;
    }

}
