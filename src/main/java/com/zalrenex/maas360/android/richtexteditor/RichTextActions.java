/*
 * Inflates the rich_text_actions layout straight into this LinearLayout when it is built from XML,
 * and keeps the context and inflater in public fields.
 */
package com.zalrenex.maas360.android.richtexteditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalrenex.maas360.android.pim.R;


public class RichTextActions extends LinearLayout 
{
	public static final int HEIGHT = 40; 
	
	public LayoutInflater inflater;
	public Context context;
	
	public RichTextActions(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
		
	}
	
	
	private void setupView(Context context)
	{
		this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with true makes the inflated views children of this layout.
        inflater.inflate(R.layout.rich_text_actions, this, true);
	}

}
