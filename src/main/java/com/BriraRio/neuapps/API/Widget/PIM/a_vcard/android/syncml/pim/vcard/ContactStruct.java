package com.BriraRio.neuapps.API.Widget.PIM.a_vcard.android.syncml.pim.vcard;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact to be written as a vCard: name, company, title, phones and contact methods (e-mail, postal).
 */
public class ContactStruct {
    public static final int KIND_EMAIL = 1;
    public static final int KIND_POSTAL = 2;

    public String name;
    public String company;
    public String title;
    public final List<String[]> phoneList = new ArrayList<String[]>();
    public final List<String[]> contactmethodList = new ArrayList<String[]>();

    /** Stores {data, label, primary}. */
    public void addPhone(int type, String data, String label, boolean isPrimary) {
        phoneList.add(new String[]{data, label, String.valueOf(isPrimary)});
    }

    /** Stores {kind, data, label, primary}. */
    public void addContactmethod(int kind, int type, String data, String label, boolean isPrimary) {
        contactmethodList.add(new String[]{String.valueOf(kind), data, label, String.valueOf(isPrimary)});
    }
}
