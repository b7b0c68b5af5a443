/*
 * Resolves a codec name to a shared ICodec, building each codec lazily on its first request and
 * returning that same object on later requests.
 */
package com.app.neuapps.nems.widgetmanager.security.codec;

public class CodecLoader {
    private static final String TAG                 = "CodecLoader";
    private static final boolean LOG                = false;
    
    private static GF mGF                           = null;
    private static AES128 mAES128                   = null;
    
    /**
     * Names match ignoring case, so "gf" also yields the GF instance; a null, empty or
     * unrecognised name returns null.
     */
    public static ICodec load(String sPath) {
        ICodec Codec                                = null;
        
        if(sPath != null && sPath.length() > 0) {
            if(sPath.equalsIgnoreCase("GF")) {
                if(mGF == null) {
                    mGF                             = new GF();
                }
                Codec                               = mGF;
            } else if (sPath.equalsIgnoreCase("AES128")) {
                if(mAES128 == null) {
                    mAES128                         = new AES128();
                }
                Codec                               = mAES128;
            }
        }
        
        return Codec;
    }
}
