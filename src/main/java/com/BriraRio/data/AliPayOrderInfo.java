/*
 * Carries a single orderString value, mapped from the JSON key of the same name, with a getter and
 * a setter.
 */
package com.BriraRio.data;

import com.google.gson.annotations.SerializedName;

public class AliPayOrderInfo extends Model {

	@SerializedName("orderString")
	private String orderString;

	public String getOrderString() {
		return orderString;
	}

	public void setOrderString(String orderString) {
		this.orderString = orderString;
	}
}
