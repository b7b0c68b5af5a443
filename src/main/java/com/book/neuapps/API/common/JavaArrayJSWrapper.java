package com.book.neuapps.API.common;

/**
 * Exposes an Object array through length and get; an index outside the array throws
 * ArrayIndexOutOfBoundsException.
 */
public class JavaArrayJSWrapper {
	private Object[] innerArray;

	public JavaArrayJSWrapper(Object[] array){
		this.innerArray = array;
	}

	public int length() {
		return this.innerArray.length;
	}

	public Object get(int index) {
		return this.innerArray[index];
	}
}
