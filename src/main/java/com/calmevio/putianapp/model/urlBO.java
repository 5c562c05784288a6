/*
 * Wraps a single integer result with a getter and setter. The class is not Serializable.
 */
package com.calmevio.putianapp.model;

public class urlBO {
	int result;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
