/*
 * Collects BillModel entries in a public list; addBill recreates the list if it was set to null.
 */
package com.BriraRio.data;

import java.util.ArrayList;
import java.util.List;

public class BillsModel extends BaseModel{
	public List<BillModel> list_bill = new ArrayList<BillModel>();

	public void addBill(BillModel obj) {
		if (list_bill == null) {
			list_bill = new ArrayList<>();
		}
		list_bill.add(obj);
	}
}
