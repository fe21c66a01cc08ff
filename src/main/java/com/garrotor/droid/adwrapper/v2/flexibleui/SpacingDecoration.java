/*
 * Puts the same inset on all four sides of every RecyclerView item.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration
{

	private int horizontalSpacing;
	private int verticalSpacing;


	public SpacingDecoration(int horizontalSpacing, int verticalSpacing)
	{
		this.horizontalSpacing = horizontalSpacing;
		this.verticalSpacing = verticalSpacing;	
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		// Each side of an item gets the gap, so two neighbouring items end up 2×horizontalSpacing
		// apart, and edge items sit one gap from the border.
		outRect.set(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing);
	}

}
