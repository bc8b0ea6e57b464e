/*
 * Shows the FAQ web page for the app's chosen language inside a WebView, with a back button that
 * closes the screen.
 */
package com.info.familyplug.ui.activity.setting;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.BaseActivity;

import java.util.Locale;

public class FAQ extends BaseActivity {

	ImageView back_btn;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applying the locale before setContentView lets the inflated layout use the strings for
		// Constants.languageToLoad.
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		setContentView(R.layout.faq);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initVariable();
	}

	public void initVariable() {

		context = this;
		Utils.write("Constants.languageToLoad========="+Constants.languageToLoad);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webView);

		// FAQ page in the current app language, English otherwise
		switch (Constants.languageToLoad) {
			case "it":
				webView.loadUrl("http://faq-site.example/it/node/82");
				break;
			case "es":
				webView.loadUrl("http://faq-site.example/es/node/83");
				break;
			// English and any unlisted language code load the same page, so the default branch
			// matches this one.
			case "en":
				webView.loadUrl("http://faq-site.example/node/21");
				break;
			case "fr":
				webView.loadUrl("http://faq-site.example/fr/node/75");
				break;
			default:
				webView.loadUrl("http://faq-site.example/node/21");
				break;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.back_btn:
			// The back button only finishes this activity; other clicks are ignored.
			finishActivity();
			break;
		default:
			break;
		}

	}
}
