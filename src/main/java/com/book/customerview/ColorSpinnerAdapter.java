/*
 * Spinner adapter that shows each string item in a TextView row and colours the row at the
 * spinner's selected position differently from the others. Both constructors hand the layout id
 * and the two colours to init, which stores them along with an inflater. getView then reuses or
 * inflates the row, requires its root to be a TextView, and picks the colour by comparing
 * getSelectedPosition() with the row position.
 */
package com.book.customerview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class ColorSpinnerAdapter extends NeuSpinner.BaseSpinnerAdapter{

	private int resourceId;
	private int selectedColor;
	private int normalColor;
	private LayoutInflater inflater;  
	
	public ColorSpinnerAdapter(Context context, int resourceId, List<String> objects){
		super(context, resourceId, objects);
		// init takes the normal colour before the selected one, so the default is black text with
		// blue for the selected row.
		init(context, resourceId, Color.BLACK,Color.BLUE, objects);
	}
	
	public ColorSpinnerAdapter(Context context, int resourceId, int[] colorIds, List<String> objects){
		super(context, resourceId, objects);
		// colorIds must hold at least two colour resource ids: the first is the normal text colour
		// and the second the selected one.
		init(context, resourceId, context.getResources().getColor(colorIds[0]), context.getResources().getColor(colorIds[1]), objects);
	}
	
	private void init(Context context, int resourceId, int normalColor, int selectedColor, List<String> objects){
		this.resourceId = resourceId;
		this.selectedColor = selectedColor;
		this.normalColor = normalColor;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null){
			view = inflater.inflate(resourceId, parent, false);
		}
		else{
			view = convertView;
		}
		TextView textView;
		try{
			textView = (TextView) view;
		}
		catch(ClassCastException e){
			throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView， you must supply a resource ID for a TextView", e);
		}
		String item = getItem(position);
		// Both branches set a colour because a recycled row still carries the colour of whichever
		// position it showed before.
		if(getSelectedPosition() == position){
			textView.setTextColor(selectedColor);
		}
		else{
			textView.setTextColor(normalColor);
		}
		textView.setText(item);
		return view;
	}

}
