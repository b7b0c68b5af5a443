/*
 * Byte transform contract, applied either to an in-memory array or to a file named by path.
 */
package com.app.neuapps.nems.widgetmanager.security.codec;

public interface ICodec {
    public byte[] encode(byte[] decodeData);
    public byte[] decode(byte[] encodeData);
    
    public byte[] encode(String sFile);
    public byte[] decode(String sFile);
}
