/*
 * Lists the accounts linked to a mobile number so the user can pick the one whose password gets
 * reset. initVariable reads the number from the bundle stored under Intent.EXTRA_INTENT and posts
 * it to the forgetPasswordAccountList endpoint, with this activity as the callback listener.
 * AsynctaskResult copies each object in the reply's data array into list and attaches
 * AccountListAdapter. Tapping a row opens CreateNewPassword with that account's userID. The static
 * act field exposes the running instance so later screens can close it.
 */
package com.info.familyplug.ui.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.info.familyplug.R;
import com.info.familyplug.constants.Constants;
import com.info.familyplug.constants.Utils;
import com.info.familyplug.core.AsyncTaskApp;
import com.info.familyplug.core.BaseActivity;
import com.info.familyplug.custom_view.CircleImageView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseAccount extends BaseActivity {
	/**
	 * Set in initVariable; CreateNewPassword passes it to checkAndCloseActivity once the password
	 * has been changed.
	 */
	public static ChooseAccount act;
	ListView accountList;
	String mobNumber;
	/**
	 * Filled from the server reply; the adapter reads names, userName, profile_photo and userID
	 * from it by row position.
	 */
	ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	TextView signup;
	ImageView back_btn,twitter_btn,fb_btn,google_btn;
	TextView login ,forgotPassword;
	EditText username,password;
	FrameLayout loginlogo;
	boolean isFirst = true;
	String username_tx,password_tx;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Locale locale = new Locale(Constants.languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		
		//Set language done
		setContentView(R.layout.choose_account);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		initVariable();
		
	}
	
	private void initVariable() {
		context = this;
		act = this;
		Utils.setupUI(findViewById(R.id.chooseAccLayout), context);
		AsynctaskCallBackListner = this;
		// The starting intent must carry a bundle under EXTRA_INTENT that holds mobNumber; if the
		// bundle is absent, extras is null and getString throws.
		Bundle extras = getIntent().getBundleExtra(Intent.EXTRA_INTENT);
		mobNumber = extras.getString("mobNumber");
		accountList = (ListView)findViewById(R.id.accountList);
		Bundle params = new Bundle();
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivity();
				
			}
		});
		
		Utils.write("mobNumber  "+mobNumber);
		params.putString("mobileNumber", mobNumber);
		// AsynctaskResult matches its action argument against this same name,
		// forgetPasswordAccountList.
		new AsyncTaskApp(false, AsynctaskCallBackListner, context, Constants.rootURL + Constants.forgetPasswordAccountList,"forgetPasswordAccountList").execute(params);
	}

	@Override
	public void AsynctaskResult(String response,String action) {
		Utils.write("action   "+action);
		Utils.write("response   "+response);
		try{
			// Only this action is handled, and any status other than success (compared
			// case-insensitively) shows the No account found dialog instead of a list.
			if (action.equals("forgetPasswordAccountList")) {
				JSONObject jobj = new JSONObject(response);
				if(jobj.getString("status").equalsIgnoreCase("success")){
					JSONArray jarr = jobj.getJSONArray("data");
					// Elements are appended in array order, so a row's position equals its index
					// in data.
					for(int i = 0;i < jarr.length();i++){
						list.add(jarr.getJSONObject(i));
					}
					accountList.setAdapter(new AccountListAdapter());
				}else{
					Utils.createSimpleDialog(context, "Alert", "No account found", "ok");
				}
			}
		}catch(Exception e){
			
		}
		
		
	}
	
	/**
	 * Builds each row straight from list by position; getItem returns null, so nothing here goes
	 * through it.
	 */
	public class AccountListAdapter extends BaseAdapter {

		/**
		 * One holder field is shared across getView calls and is reassigned at the start of each
		 * call before use.
		 */
		ViewHolder holder;
		AQuery setImage;
		Dialog cancelDialog;
		
		public AccountListAdapter() {
			setImage = new AQuery(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row carries its ViewHolder as its tag, and a newly inflated row gets a
			// fresh one.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.contact_request_list_item, null);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// Child views are looked up on every call, recycled or not, so each row always
				// binds to its own children.
				holder.name = (TextView) convertView.findViewById(R.id.request_name);
				holder.nickname = (TextView) convertView.findViewById(R.id.request_nick_name);
				holder.right_layout = (RelativeLayout) convertView.findViewById(R.id.right_layout);
				holder.profileImage = (CircleImageView) convertView.findViewById(R.id.request_profileImage);
				// The displayed name is first_name, a space, then last_name; for example Ann and
				// Lee give "Ann Lee".
				holder.name.setText(list.get(position).getString("first_name")+" "+list.get(position).getString("last_name"));
				holder.nickname.setText(list.get(position).getString("userName"));
				// The shared request row layout has a right-hand part that this list hides, so
				// only name, nickname and photo show.
				holder.right_layout.setVisibility(View.GONE);
				// An empty profile_photo shows the default user drawable. Otherwise the decoded
				// URL is loaded through AQuery with caching on, a target width of 90 and
				// R.drawable.user as the fallback.
				if(!list.get(position).getString("profile_photo").equalsIgnoreCase("")){
		      		    String photo;
						// The stored value is URL-encoded, so for example %2F becomes / before the
						// image is loaded.
						photo = URLDecoder.decode(list.get(position).getString("profile_photo"), "UTF-8");
						setImage.id(holder.profileImage).image(photo, true, true, 90, R.drawable.user);	
				}else{
					holder.profileImage.setImageResource(R.drawable.user);
				}
        		
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			// A new listener is attached on every bind, so a recycled row always opens the account
			// at its current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						Bundle b = new Bundle();
						// The key userId matches what CreateNewPassword reads from its extras
						// bundle.
						b.putString("userId", list.get(position).getString("userID"));
						goToActivity(CreateNewPassword.class, b);
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				}
			});
			
			
			return convertView;
		}
		
		
		/**
		 * getView fills only name, nickname, right_layout and profileImage.
		 */
		class ViewHolder {
			TextView name,nickname;
			ImageView add_confirm_btn,add_cancel_btn;
			TextView success_text;
			LinearLayout linLay;
			CircleImageView profileImage;
			RelativeLayout right_layout;
		}
		
		
	}
}
