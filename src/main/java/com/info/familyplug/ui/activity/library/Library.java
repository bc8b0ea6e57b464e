/*
 * Shows a scrolling grid of library images. onCreate applies the language held in
 * Constants.languageToLoad, inflates the layout and keeps the screen on. initVariable then makes
 * this activity the back button's listener and gives the drawable array to a LibraryAdapter for
 * the grid.
 */
package com.info.familyplug.ui.activity.library;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.core.BaseActivity;

import java.util.Locale;

public class Library extends BaseActivity {
	ImageView back_btn;
	GridView gridView;
	
	/**
	 * Twelve entries, the three library drawables repeated four times in the same order; the array
	 * goes unchanged to LibraryAdapter.
	 */
	Integer[] imageId = {
            R.drawable.library1,
            R.drawable.library2,
            R.drawable.library3,
            R.drawable.library1,
            R.drawable.library2,
            R.drawable.library3,
            R.drawable.library1,
            R.drawable.library2,
            R.drawable.library3,
            R.drawable.library1,
            R.drawable.library2,
            R.drawable.library3,
            };


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The locale is applied before setContentView so the layout inflates with strings for the
		// chosen language.
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		//Set language done
		setContentView(R.layout.library);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		initVariable();
	}
	
	public void initVariable(){
		context = this;
		back_btn = (ImageView)this.findViewById(R.id.back_btn);
		// The activity itself is the listener, so taps arrive in onClick below.
		back_btn.setOnClickListener(this);
		gridView = (GridView)this.findViewById(R.id.gridView);
		gridView.setAdapter(new LibraryAdapter(context,imageId));
	}
	
	
	@Override
	public void onClick(View v) {
		// Only the back button is registered, so every other id falls through the switch and does
		// nothing.
		switch(v.getId()){
		case R.id.back_btn:
			finishActivity();
			break;
		
		}
	}
}
