/*
 * Satisfies the ICodec contract under the name "AES128"; CodecLoader creates one shared instance
 * on first request. Every overload, whether given an array or a file path, ignores its argument.
 */
package com.app.neuapps.nems.widgetmanager.security.codec;

// AES128 is not implemented: every operation returns null.
public class AES128 implements ICodec {
	
	private static final String TAG = "AES128";
	private static final boolean LOG = false;
	
	public AES128() {
	}
	
	@Override
	public byte[] encode(byte[] decodeData) {
		return null;
	}

	@Override
	public byte[] decode(byte[] encodeData) {
		return null;
	}

	@Override
	public byte[] encode(String sFile) {
		return null;
	}

	@Override
	public byte[] decode(String sFile) {
		return null;
	}

}
