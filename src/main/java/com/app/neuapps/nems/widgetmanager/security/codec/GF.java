/*
 * Substitutes ASCII digits and letters byte by byte through one of two lookup tables from
 * Constants, using the encode table for encode and the decode table for decode, and leaves every
 * other byte as it was. The String overloads read the named file through FileUtils and transform
 * its bytes in memory; nothing is written back to the file.
 */
package com.app.neuapps.nems.widgetmanager.security.codec;

import com.BriraRio.neuapps.nems.widgetmanager.common.util.Constants;
import com.BriraRio.neuapps.nems.widgetmanager.common.util.FileUtils;

public class GF implements ICodec {
    private static final String TAG         = "GF";
    private static final boolean LOG        = false;
    
    public GF() {
        
    }
    
    /**
     * The output always has the input's length. The table index is 0-9 for digits, 10-35 for
     * lowercase and 36-61 for uppercase; for 'c' (0x63) it is 0x63 - 0x61 + 0x0A = 12. Null input
     * gives null, and empty input gives a new empty array.
     */
    private static byte[] ende(byte[] baData, boolean bReverse) {
        byte[] bData                        = null;
        
        if(baData != null) {
            bData                           = new byte[baData.length];
            if(baData.length > 0) {
                byte[] replace              = null;
                
                if(bReverse) {
                    replace                 = Constants.C_CODEC_GF_DECODE;
                } else {
                    replace                 = Constants.C_CODEC_GF_ENCODE;
                }
                for(int i = 0; i < baData.length; i++) {
                    // Java bytes are signed, so values from 0x80 up are negative, match no range
                    // and are copied unchanged.
                    if(((byte)baData[i]) >= 0x30 && ((byte)baData[i]) <= 0x39) {         // 0-9
                        bData[i]            = replace[(byte)baData[i] - 0x30];
                    } else if(((byte)baData[i]) >= 0x61 && ((byte)baData[i]) <= 0x7A) {  // a-z
                        bData[i]            = replace[(byte)baData[i] - 0x61 + 0x0A];
                    } else if(((byte)baData[i]) >= 0x41 && ((byte)baData[i]) <= 0x5A) {  // A-Z
                        bData[i]            = replace[(byte)baData[i] - 0x41 + 0x24];
                    } else {                // Can't Replace
                        bData[i]            = baData[i];
                    }
                }
            }
        }
        
        return bData;
    }
    
    /**
     * Returns null when the file read yields null or no bytes, whereas the array form returns an
     * empty array for empty input.
     */
    private static byte[] ende(String sFile, boolean bReverse) {
        byte[] bData                        = null;
        byte[] baData                       = FileUtils.readFile(sFile);
        
        if(baData != null && baData.length > 0) {
            bData                           = ende(baData, bReverse);
        }
        
        return bData;
    }
    
    @Override
    public byte[] encode(byte[] decodeData) {
        byte[] bData                        = null;
        
        bData                               = ende(decodeData, false);
        
        return bData;
    }

    @Override
    public byte[] decode(byte[] encodeData) {
        byte[] bData                        = null;
        
        bData                               = ende(encodeData, true);
        
        return bData;
    }

    @Override
    public byte[] encode(String sFile) {
        byte[] bData                        = null;
        
        bData                               = ende(sFile, false);
        
        return bData;
    }

    @Override
    public byte[] decode(String sFile) {
        byte[] bData                        = null;
        
        bData                               = ende(sFile, true);
        
        return bData;
    }

}
