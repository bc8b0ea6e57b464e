/*
 * Hosts the app's main tabbed screen. A bottom bar of four text buttons swaps home, history,
 * contacts and settings fragments into one container, and recolours the bar to mark the active
 * tab. onCreate applies the chosen language before inflating the layout, so the views and strings
 * load in that locale. initVariable then restarts the background service, wires the buttons and
 * shows the home fragment. onClick and onBackPressed both check which fragment is in the container
 * to decide whether to swap; onResume re-reads the tab labels and onDestroy stops the service.
 */
package com.info.familyplug.ui.activity.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.BaseActivity;
import com.info.familyplug.ui.activity.contact.ContactList;
import com.info.familyplug.ui.activity.home.fragment.HistoryFragment;
import com.info.familyplug.ui.activity.home.fragment.HomeFragment;
import com.info.familyplug.ui.activity.setting.Setting;

import java.util.Locale;

public class HomeScreen extends BaseActivity {

    /**
     * Set in initVariable to the current instance, so other classes can reach this screen through
     * a static field.
     */
    public static HomeScreen act;
    /**
     * Tab buttons. Each is a TextView with a top compound drawable and coloured text, and onClick
     * switches both between an active and an inactive version.
     */
    TextView home_btn, contact_btn,history_btn,account_btn;
    FrameLayout container;
    /**
     * One indicator image per tab; each onClick case makes exactly one of them visible.
     */
    ImageView home_highlight,history_highlight,contacts_highlight,me_highlight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.write(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> on create method");
        Utils.write("languageToLoad   " + Constants.languageToLoad);

        // Runs before setContentView so the layout and later getString calls resolve resources in
        // Constants.languageToLoad.
        try
        {
            Locale locale = new Locale(Constants.languageToLoad);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources()
                    .updateConfiguration(
                            config,
                            getBaseContext().getResources()
                                    .getDisplayMetrics());
        } catch (Exception e) {
            // On failure the language change is dropped and the screen goes on in the current
            // locale.
            context = this;
        }
        setContentView(R.layout.home_screen);
        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // These lookups need the layout inflated above; onClick and onBackPressed use the fields
        // without null checks.
        home_highlight = (ImageView)findViewById(R.id.home_highlight);
        history_highlight = (ImageView)findViewById(R.id.history_highlight);
        contacts_highlight = (ImageView)findViewById(R.id.contacts_highlight);
        me_highlight = (ImageView)findViewById(R.id.me_highlight);

        // Binds the tab buttons that onResume needs, starts the service and shows the first
        // fragment, so it has to run before onResume.
        initVariable();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read from resources on every resume, so the labels follow the locale the resources
        // hold at that moment, not only the one set in onCreate.
        home_btn.setText(getString(R.string.home_text));
        history_btn.setText(getString(R.string.history_text));
        contact_btn.setText(getString(R.string.contact_text));
        account_btn.setText(getString(R.string.myaccount_text));

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Called once from onCreate after setContentView. Besides binding views, it publishes this
     * instance in act and restarts BackService.
     */
    public void initVariable() {

        context = this;
        act = this;

        // If getInstance reports a running BackService, it is stopped and then started again, so
        // each creation of this screen sends a fresh start request.
        BackService s = BackService.getInstance();
        Utils.write("BackService instanse s=====" + s);

        if (s != null)
            s.stopSelf();

        BackService sb = BackService.getInstance();
        Utils.write("BackService instanse sb=====" + sb);

        Intent i = new Intent(this, BackService.class);
        // startService returns before the service is created, so the s1 log below may still show
        // the earlier value.
        startService(i);

        BackService s1 = BackService.getInstance();
        Utils.write("BackService instanse s1=====" + s1);

        account_btn = (TextView) findViewById(R.id.account_btn);
        // Passing this as the listener sends every tab tap to onClick below, which relies on
        // BaseActivity implementing View.OnClickListener.
        account_btn.setOnClickListener(this);

        contact_btn = (TextView) findViewById(R.id.contact_btn);
        contact_btn.setOnClickListener(this);

        history_btn = (TextView) findViewById(R.id.history_btn);
        history_btn.setOnClickListener(this);

        container = (FrameLayout) findViewById(R.id.container);

        home_btn = (TextView) findViewById(R.id.home_btn);
        home_btn.setOnClickListener(this);

        // The home tab is the one shown first.
        HomeFragment homeFragment = new HomeFragment();
        replaceFragment(homeFragment);
    }

    /**
     * Replaces whatever is in the container without adding to the back stack, so the system back
     * key never pops tabs; onBackPressed handles history instead. commit only schedules the
     * change, so findFragmentById sees the new fragment once the transaction has run.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Stops the service started in initVariable before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        Utils.write("onDestroy");
        Intent i = new Intent(this, BackService.class);
        stopService(i);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Back from history returns to the home tab. From any other fragment, including contacts
        // and settings, it falls through to the default back handling.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if(currentFragment instanceof HistoryFragment)
        {
            // Only the home and history indicators and buttons are reset here, since the tab being
            // left is history.
            home_highlight.setVisibility(View.VISIBLE);
            history_highlight.setVisibility(View.INVISIBLE);
            home_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newhome_active, 0, 0);
            history_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newhistory, 0, 0);
            history_btn.setTextColor(Color.parseColor("#aaaaaa"));
            home_btn.setTextColor(Color.parseColor("#0153AC"));

            HomeFragment homeFragment = new HomeFragment();
            replaceFragment(homeFragment);

        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(android.view.View view) {

        // Each case first moves the indicator to the tapped tab. It then returns early if that
        // tab's fragment is already shown, so a repeat tap keeps the current fragment and its
        // state. Otherwise it marks the tapped button active (active drawable, text #0153AC),
        // resets the other three (plain drawable, text #aaaaaa) and swaps in a new fragment
        // instance.
        switch (view.getId()) {
            case R.id.home_btn:
                home_highlight.setVisibility(View.VISIBLE);
                history_highlight.setVisibility(View.INVISIBLE);
                contacts_highlight.setVisibility(View.INVISIBLE);
                me_highlight.setVisibility(View.INVISIBLE);
                // instanceof is false for null, so an empty container also leads to a swap.
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
                if (f instanceof HomeFragment)
                    return;
                else {

                    home_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newhome_active, 0, 0);
                    history_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newhistory, 0, 0);
                    contact_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newcontacts, 0, 0);
                    account_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newme, 0, 0);

                    home_btn.setTextColor(Color.parseColor("#0153AC"));
                    history_btn.setTextColor(Color.parseColor("#aaaaaa"));
                    contact_btn.setTextColor(Color.parseColor("#aaaaaa"));
                    account_btn.setTextColor(Color.parseColor("#aaaaaa"));

                    HomeFragment homeFragment = new HomeFragment();
                    replaceFragment(homeFragment);
                }
                break;
            // Same steps as the home case, for the history tab and HistoryFragment.
            case R.id.history_btn:
                home_highlight.setVisibility(View.INVISIBLE);
                history_highlight.setVisibility(View.VISIBLE);
                contacts_highlight.setVisibility(View.INVISIBLE);
                me_highlight.setVisibility(View.INVISIBLE);
                Fragment f1 = getSupportFragmentManager().findFragmentById(R.id.container);
                if (f1 instanceof HistoryFragment)
                    return;
                else {
                    home_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newhome, 0, 0);
                    history_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newhistory_active, 0, 0);
                    contact_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newcontacts, 0, 0);
                    account_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newme, 0, 0);

                    home_btn.setTextColor(Color.parseColor("#aaaaaa"));
                    history_btn.setTextColor(Color.parseColor("#0153AC"));
                    contact_btn.setTextColor(Color.parseColor("#aaaaaa"));
                    account_btn.setTextColor(Color.parseColor("#aaaaaa"));

                    HistoryFragment historyFragment = new HistoryFragment();
                    replaceFragment(historyFragment);
                }
                break;
            // Same steps for the contacts tab; ContactList goes through replaceFragment, so it is
            // shown as a fragment.
            case R.id.contact_btn:
                home_highlight.setVisibility(View.INVISIBLE);
                history_highlight.setVisibility(View.INVISIBLE);
                contacts_highlight.setVisibility(View.VISIBLE);
                me_highlight.setVisibility(View.INVISIBLE);
                Fragment f2 = getSupportFragmentManager().findFragmentById(R.id.container);
                if (f2 instanceof ContactList)
                    return;
                else {
                    home_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newhome, 0, 0);
                    history_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newhistory, 0, 0);
                    contact_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newcontacts_active, 0, 0);
                    account_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newme, 0, 0);

                    home_btn.setTextColor(Color.parseColor("#aaaaaa"));
                    history_btn.setTextColor(Color.parseColor("#aaaaaa"));
                    contact_btn.setTextColor(Color.parseColor("#0153AC"));
                    account_btn.setTextColor(Color.parseColor("#aaaaaa"));

                    ContactList   contactFragment = new ContactList();
                    replaceFragment(contactFragment);
                }

                break;
            // Same steps for the account tab, which shows Setting in the container.
            case R.id.account_btn:
                home_highlight.setVisibility(View.INVISIBLE);
                history_highlight.setVisibility(View.INVISIBLE);
                contacts_highlight.setVisibility(View.INVISIBLE);
                me_highlight.setVisibility(View.VISIBLE);
                Fragment f3 = getSupportFragmentManager().findFragmentById(R.id.container);
                if (f3 instanceof Setting)
                    return;
                else
                {
                    home_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newhome, 0, 0);
                    history_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newhistory, 0, 0);
                    contact_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newcontacts, 0, 0);
                    account_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newme_active, 0, 0);

                    home_btn.setTextColor(Color.parseColor("#aaaaaa"));
                    history_btn.setTextColor(Color.parseColor("#aaaaaa"));
                    contact_btn.setTextColor(Color.parseColor("#aaaaaa"));
                    account_btn.setTextColor(Color.parseColor("#0153AC"));

                    Setting settingFragment = new Setting();
                    replaceFragment(settingFragment);
                }
                break;
        }
    }
}
