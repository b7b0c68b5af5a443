package com.BriraRio.neuapps.API.Widget.PIM.a_vcard.android.syncml.pim.vcard;

/**
 * Thrown when a contact cannot be written as a vCard.
 */
public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}
