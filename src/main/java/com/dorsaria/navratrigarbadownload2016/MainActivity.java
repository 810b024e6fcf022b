/*
 * Shows a home screen with three buttons that open a song list, a ringtone list or a feedback form
 * in a sliding frame. When the device is online, an interstitial ad is put in front of the first
 * two. The click listeners and the ad listener share the load and section fields: a tap sets both,
 * and the ad callbacks read them later to decide whether to show an ad and which fragment to open
 * once it closes. At startup a background task also posts device details to the registration
 * server and stores the user id the server sends back.
 */
package com.dorsaria.navratrigarbadownload2016;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dorsaria.navratrigarbadownload2016.java.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
	Animation animation;
	FrameLayout fm;
	FragmentManager manager;
	FragmentTransaction transaction;
	RelativeLayout rl_acation;
	Button btngarba, btnrigtone, btnfeedback;
	/**
	 * Set to garba or ringtone by the matching tap and read in onAdClosed to choose the fragment
	 * that replaces the container.
	 */
	String section = "";
	JSONObject jso;
	ConnectionDetector conn, cd;
	RelativeLayout progressBar;
	private InterstitialAd interstitial;
	/**
	 * Holds "true" while a tap is waiting for an interstitial; it is compared with equals, so only
	 * that exact text counts as waiting.
	 */
	String load = "false";
	private AdView mAdView;
	AdRequest adRequest;
	Button btnwallpapaer, btnsms;
	TextView txttitle;
	String regId;

	/**
	 * Joins the two values with no separator, e.g. DEVICE "x1" and MODEL "M2" give "x1M2"; the
	 * result is sent as device_name at registration.
	 */
	public String deviceModel() {
		String deviceModel = "";
		String deviceName = "";
		deviceModel = android.os.Build.MODEL;
		deviceName = android.os.Build.DEVICE;

		return deviceName + deviceModel;
	}

	public String osVersion() {

		String OSVersion = Build.VERSION.RELEASE;
		return OSVersion;

	}

	/**
	 * With false, the fragment frame is also slid out and hidden.
	 */
	public void titlehideshow(Boolean tr) {
		if (tr == true) {

			rl_acation.setVisibility(View.VISIBLE);

		} else {
			rl_acation.setVisibility(View.VISIBLE);
			framlayoutshow(false);
		}
	}

	/**
	 * true loads the sidepannelright animation and makes the container visible; false sets the
	 * sidepannelleft animation and then removes the container from layout with GONE.
	 */
	public void framlayoutshow(Boolean tr) {
		if (tr == true) {
			animation = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.sidepannelright);
			fm.setVisibility(View.VISIBLE);
			fm.setAnimation(animation);
		} else {
			Animation animation = AnimationUtils.loadAnimation(
					this.getApplicationContext(), R.anim.sidepannelleft);
			fm.setAnimation(animation);
			fm.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		conn = new ConnectionDetector(getApplicationContext());
		progressBar = (RelativeLayout) findViewById(R.id.rl_progressbar);
		// One request object is reused for the banner and for every interstitial load.
		adRequest = new AdRequest.Builder().build();
		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.loadAd(adRequest);

		txttitle = (TextView) findViewById(R.id.actionbartitle);

		btngarba = (Button) findViewById(R.id.btn_garba);
		btnrigtone = (Button) findViewById(R.id.btn_rigtone);
		btnfeedback = (Button) findViewById(R.id.btn_feedback);
		
		
		fm = (FrameLayout) findViewById(R.id.My_Container_1_ID);
		rl_acation = (RelativeLayout) findViewById(R.id.actionbar);

		Typeface title = Typeface.createFromAsset(getAssets(),
				"fonts/Laila-Bold.ttf");
		Typeface btn = Typeface.createFromAsset(getAssets(),
				"fonts/Laila-Semibold.ttf");

		txttitle.setTypeface(title);
		btngarba.setTypeface(btn);
		btnrigtone.setTypeface(btn);
		btnfeedback.setTypeface(btn);
		
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(
				R.string.interstial_ad_unit_id));
		// Loading starts at startup so an ad may already be ready by the first tap.
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Shows the ad only if a tap is still waiting; an ad that loads in the background
				// is kept for the next tap.
				if (load.equals("true")) {
					displayInterstitial();
				}

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// With no ad to show, a tap that waits for one opens its section as a closed ad
				// would.
				if (load.equals("true")) {
					progressBar.setVisibility(View.GONE);
					load = "false";
					onAdClosed();
				}
			}

			@Override
			public void onAdClosed() {
				// Reloads first so the next tap can find an ad ready; load is already "false" on
				// both paths that reach here, so this new ad is not shown when it arrives.
				interstitial.loadAd(adRequest);
				super.onAdClosed();
				// section holds the last one tapped. While it is still empty, closing an ad opens no
				// fragment.
				if (section.equals("garba")) {
					// Stores the same garba flag the tap already wrote before the list fragment is
					// created.
					SharedPreferences h = getSharedPreferences(
							"garagaorringtone", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = h.edit();
					ed.putString("garba", "yes");
					ed.commit();

					framlayoutshow(true);
					garbalist fragment = new garbalist();
					manager = getSupportFragmentManager();
					transaction = manager.beginTransaction();
					transaction
							.setCustomAnimations(R.anim.sidepannelright, R.anim.sidepannelright);
					transaction.replace(R.id.My_Container_1_ID, fragment, "top");
					transaction.addToBackStack(null);
					// Allows state loss because this runs from an ad callback, which can fire
					// after the activity has saved its state, when a plain commit would throw
					// IllegalStateException.
					transaction.commitAllowingStateLoss();
				} else if (section.equals("ringtone")) {
					SharedPreferences h = getSharedPreferences(
							"garagaorringtone", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = h.edit();
					ed.putString("garba", "no");
					ed.commit();
					framlayoutshow(true);
					downloadsong fragment = new downloadsong();
					manager = getSupportFragmentManager();
					transaction = manager.beginTransaction();
					transaction
							.setCustomAnimations(R.anim.sidepannelright, R.anim.sidepannelright);
					transaction.replace(R.id.My_Container_1_ID, fragment, "top");
					transaction.addToBackStack(null);
					transaction.commitAllowingStateLoss();
				} else if (section.equals("feedback")) {
					framlayoutshow(true);
					feedback fragment = new feedback();
					manager = getSupportFragmentManager();
					transaction = manager.beginTransaction();
					transaction
							.setCustomAnimations(R.anim.sidepannelright, R.anim.sidepannelright);
					transaction.replace(R.id.My_Container_1_ID, fragment, "top");
					transaction.addToBackStack(null);
					transaction.commitAllowingStateLoss();
				} 
			}
		});

		// Runs on every onCreate, so recreating the activity, for example on rotation, sends the
		// registration again.
		new RegisterDevice().execute();
		animation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.sidepannelleft);

		btngarba.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences h = getSharedPreferences("garagaorringtone",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = h.edit();
				ed.putString("garba", "yes");
				ed.commit();
				// Both fields are set before the ad call so the later ad callbacks know a tap is
				// waiting and which section to open.
				load = "true";
				section = "garba";
				// Offline, no ad can load, so the list opens at once and the spinner is never
				// shown.
				if (conn.isConnectingToInternet()) {
					progressBar.setVisibility(View.VISIBLE);
					displayInterstitial();

				} else {

					framlayoutshow(true);
					garbalist fragment = new garbalist();
					manager = getSupportFragmentManager();
					transaction = manager.beginTransaction();
					transaction
							.setCustomAnimations(R.anim.sidepannelright, R.anim.sidepannelright);
					transaction.replace(R.id.My_Container_1_ID, fragment, "top");
					transaction.addToBackStack(null);
					transaction.commit();

				}

			}
		});
		btnrigtone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences h = getSharedPreferences("garagaorringtone",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = h.edit();
				ed.putString("garba", "no");
				ed.commit();
				load = "true";
				section = "ringtone";
				// Same flow as the garba button, but it stores "no" and opens the ringtone
				// fragment.
				if (conn.isConnectingToInternet()) {
					progressBar.setVisibility(View.VISIBLE);
					displayInterstitial();

				} else {
					framlayoutshow(true);
					downloadsong fragment = new downloadsong();
					manager = getSupportFragmentManager();
					transaction = manager.beginTransaction();
					transaction
							.setCustomAnimations(R.anim.sidepannelright, R.anim.sidepannelright);
					transaction.replace(R.id.My_Container_1_ID, fragment, "top");
					transaction.addToBackStack(null);
					transaction.commit();

				}

			}
		});

		// Feedback never waits for an ad and opens straight away.
		btnfeedback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
					framlayoutshow(true);
					feedback fragment = new feedback();
					manager = getSupportFragmentManager();
					transaction = manager.beginTransaction();
					transaction
							.setCustomAnimations(R.anim.sidepannelright, R.anim.sidepannelright);
					transaction.replace(R.id.My_Container_1_ID, fragment, "top");
					transaction.addToBackStack(null);
					transaction.commit();

			}
		});

	}

	/**
	 * If no ad is loaded yet, load stays "true", so onAdLoaded shows the ad once it arrives, and
	 * onAdFailedToLoad opens the section when none comes; an ad is asked for again if the last
	 * load has already failed. Clearing load stops the reload in onAdClosed from showing another ad by
	 * itself.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
			progressBar.setVisibility(View.GONE);
			load = "false";
		} else if (!interstitial.isLoading()) {
			interstitial.loadAd(adRequest);
		}
	}

	@Override
	public void onPause() {
		// Guards the pause and resume calls with a null check.
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	/**
	 * The POST blocks on the network, so it runs off the main thread; its results go only to the
	 * jso field and shared preferences.
	 */
	private class RegisterDevice extends AsyncTask<Void, Void, Void> {
		int istrue = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			regId = GCMRegistrar.getRegistrationId(MainActivity.this);
			JSONParser sh = new JSONParser();
			String url = null;
			// The country is the locale's display name in the device language, e.g. an en_IN
			// locale on an English device gives "India".
			String countryname = getResources().getConfiguration().locale
					.getDisplayCountry();
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("device_name", deviceModel()));
			params.add(new BasicNameValuePair("os_version", osVersion()));
			params.add(new BasicNameValuePair("device_id", regId));
			params.add(new BasicNameValuePair("device_type", "Android"));
			params.add(new BasicNameValuePair("app_version", "1.0"));
			params.add(new BasicNameValuePair("country", countryname));

			url = CommonUtilities.SERVER_URL;

			jso = sh.makeHttpRequest(url, "POST", params);

			Log.d("Response: ", "> " + jso);
			if (jso != null) {
				try {

					// Each entry's user_id overwrites the stored value, so with several entries
					// the last one wins; a missing array or field throws JSONException, which is
					// caught below and leaves earlier writes in place.
					JSONArray userdetails = jso.getJSONArray("UserDetails");

					for (int i = 0; i < userdetails.length(); i++) {

						JSONObject jsonObject = userdetails.getJSONObject(i);

						String id = jsonObject.getString("user_id");

						SharedPreferences di = getSharedPreferences("user_id",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor u_id = di.edit();
						u_id.putString("user_id", id);
						u_id.commit();
						

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// With no response nothing is stored, and any user_id saved earlier stays as it
				// was.
				Log.e("ServiceHandler", "Couldn't get any data from the url");

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(istrue==1){
			SharedPreferences sharedPref = getApplicationContext()
					.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("name", "android");
			editor.commit();
			}

		}

	}


}
