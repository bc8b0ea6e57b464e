/*
 * Checks two picture pickers. The first is the library grid, whose cells are ImageViews built from
 * fixed drawables. The second is the home Library picker for audio, which lists recordings found
 * on external storage and gives back its Picasso image-loader threads when destroyed;
 * imageLoaderThreads counts those threads by name so a test can compare the counts before and
 * after.
 */
package com.info.familyplug.ui.activity.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.info.familyplug.AppTestCase;
import com.info.familyplug.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LibraryTest extends AppTestCase {

	private static int drawableOf(GridView grid, int cell) {
		// Cells are read as the grid's children, so populateItems must have laid them out first.
		return shadowOf(((ImageView) grid.getChildAt(cell)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheLibraryPicturesInAGrid() {
		Library library = Robolectric.buildActivity(Library.class).setup().get();
		GridView grid = library.findViewById(R.id.gridView);
		shadowOf(grid).populateItems();
		// There are twelve cells, and the last, index 11, uses library3.
		assertEquals(12, grid.getChildCount());
		assertEquals(R.drawable.library1, drawableOf(grid, 0));
		assertEquals(R.drawable.library2, drawableOf(grid, 1));
		assertEquals(R.drawable.library3, drawableOf(grid, 11));
		click(library, R.id.back_btn);
		assertTrue(library.isFinishing());
	}

	private static long imageLoaderThreads() {
		// Counts the live threads whose names start with Picasso.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Picasso")).count();
	}

	@Test
	public void theAudioPickerOpensBeforeAndAfterARecordingAndFreesItsImageLoaders() throws Exception {
		long before = imageLoaderThreads();
		Bundle b = new Bundle();
		b.putString("mediatype", "audio");
		Intent intent = new Intent(app(), com.info.familyplug.ui.activity.home.Library.class)
				.putExtra(Intent.EXTRA_INTENT, b);
		ActivityController<com.info.familyplug.ui.activity.home.Library> picker = Robolectric.buildActivity(
				com.info.familyplug.ui.activity.home.Library.class, intent).setup();
		// With no recordings on storage, the audio picker lists nothing.
		assertEquals(0, ((GridView) picker.get().findViewById(R.id.gridView)).getAdapter().getCount());
		picker.pause().stop().destroy();
		// Waits until destroying the picker brings the Picasso thread count back to what it was
		// before the picker opened.
		waitFor(() -> imageLoaderThreads() == before);

		// A recording as AudioActivity names it.
		write(new File(Environment.getExternalStorageDirectory(), "FamilyPlugMessenger/Audio/audio1734475800000.m4a"),
				new byte[3000]);
		// Reopened with the same intent after the recording is written, the picker shows it in the
		// first cell with its time label visible.
		GridView grid = Robolectric.buildActivity(com.info.familyplug.ui.activity.home.Library.class, intent).setup()
				.get().findViewById(R.id.gridView);
		shadowOf(grid).populateItems();
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.time).getVisibility());
	}
}
