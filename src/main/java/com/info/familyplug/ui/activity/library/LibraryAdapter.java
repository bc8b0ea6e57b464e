/*
 * Builds one grid cell per drawable id in the array it is given, and keeps a reference to that
 * array rather than a copy, so the count and images follow it. Cells are reused: only a new cell
 * gets its size and crop, and a recycled one just gets its new image.
 */
package com.info.familyplug.ui.activity.library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid of the library's drawables; each cell is as high as a third of the screen width.
 */
public class LibraryAdapter extends BaseAdapter {
	Context context;
	Integer[] imageId;

	public LibraryAdapter(Context context, Integer[] imageId) {
		this.context = context;
		this.imageId = imageId;
	}

	@Override
	public int getCount() {
		return imageId.length;
	}

	@Override
	public Object getItem(int position) {
		return imageId[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		// convertView is null only when the grid has no cell to recycle, so the size and crop are
		// set once per cell.
		if (imageView == null) {
			imageView = new ImageView(context);
			// The height is a third of the screen width, e.g. a screen 1080 px wide gives cells
			// 360 px high, while the width fills the column.
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					context.getResources().getDisplayMetrics().widthPixels / 3));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		imageView.setImageResource(imageId[position]);
		return imageView;
	}
}
