package com.book.neuapps.API.common;

public class JavaArrayJSWrapperoutside {
	/**
	 * This field is static, so every instance sees the array from the latest init call, and calls
	 * made before any init fail.
	 */
	private static Object[] innerArray;

	public void init(Object[] array){
		this.innerArray = array;
	}

	public int length() {
		return this.innerArray.length;
	}

	public Object get(int index) {
		return this.innerArray[index];
	}
}
