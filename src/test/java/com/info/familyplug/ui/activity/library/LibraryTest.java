package com.info.familyplug.ui.activity.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ImageView;

import com.info.familyplug.AppTestCase;
import com.info.familyplug.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LibraryTest extends AppTestCase {

	private static int drawableOf(GridView grid, int cell) {
		return shadowOf(((ImageView) grid.getChildAt(cell)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheLibraryPicturesInAGrid() {
		Library library = Robolectric.buildActivity(Library.class).setup().get();
		GridView grid = library.findViewById(R.id.gridView);
		shadowOf(grid).populateItems();
		assertEquals(12, grid.getChildCount());
		assertEquals(R.drawable.library1, drawableOf(grid, 0));
		assertEquals(R.drawable.library2, drawableOf(grid, 1));
		assertEquals(R.drawable.library3, drawableOf(grid, 11));
		click(library, R.id.back_btn);
		assertTrue(library.isFinishing());
	}
}
