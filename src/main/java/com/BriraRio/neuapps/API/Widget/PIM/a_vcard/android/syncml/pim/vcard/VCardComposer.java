package com.BriraRio.neuapps.API.Widget.PIM.a_vcard.android.syncml.pim.vcard;

/**
 * Writes a ContactStruct as vCard text (1 = vCard 2.1, 2 = vCard 3.0).
 */
public class VCardComposer {
    public static final int VERSION_VCARD21_INT = 1;
    public static final int VERSION_VCARD30_INT = 2;

    public String createVCard(ContactStruct struct, int vcardversion) throws VCardException {
        if (struct == null || struct.name == null || struct.name.length() == 0) {
            throw new VCardException("struct name is not valid");
        }
        String nl = "\r\n";
        StringBuilder sb = new StringBuilder();
        sb.append("BEGIN:VCARD").append(nl);
        sb.append("VERSION:").append(vcardversion == VERSION_VCARD30_INT ? "3.0" : "2.1").append(nl);
        sb.append("FN:").append(struct.name).append(nl);
        sb.append("N:").append(struct.name).append(nl);
        if (struct.company != null && struct.company.length() > 0) {
            sb.append("ORG:").append(struct.company).append(nl);
        }
        if (struct.title != null && struct.title.trim().length() > 0) {
            sb.append("TITLE:").append(struct.title.trim()).append(nl);
        }
        for (String[] phone : struct.phoneList) {
            sb.append("TEL");
            if (phone[1] != null && phone[1].length() > 0) {
                sb.append(';').append(phone[1]);
            }
            if ("true".equals(phone[2])) {
                sb.append(";PREF");
            }
            sb.append(':').append(phone[0]).append(nl);
        }
        for (String[] method : struct.contactmethodList) {
            int kind = Integer.parseInt(method[0]);
            if (kind == ContactStruct.KIND_EMAIL) {
                sb.append("EMAIL;INTERNET:").append(method[1]).append(nl);
            } else if (kind == ContactStruct.KIND_POSTAL) {
                sb.append("ADR:;;").append(method[1]).append(nl);
            }
        }
        sb.append("END:VCARD").append(nl);
        return sb.toString();
    }
}
