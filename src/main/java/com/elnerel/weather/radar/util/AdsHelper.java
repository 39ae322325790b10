/*
 * Builds and places Mobile Ads views. Each factory picks the test or the real ad unit from
 * BuildFlags.TEST_ADS, starts loading at once through buildAdRequest, and returns the object to
 * the caller. Banners are returned hidden (GONE) with loading already under way. showBanner later
 * moves a created banner into a container.
 */
package com.elnerel.weather.radar.util;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.elnerel.weather.radar.BuildFlags;
import com.elnerel.weather.radar.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdsHelper {
	public static AdRequest buildAdRequest(Context context) {
		AdRequest.Builder builder = new AdRequest.Builder();

		// In test builds, the hashed device ID from md5DeviceId registers this device as a test
		// device.
		if (BuildFlags.TEST_ADS) {
			builder.addTestDevice(md5DeviceId(context));
		}

		return builder.build();
	}

	public static void showBanner(ViewGroup container, AdView adView) {
		try {
			if(BuildFlags.ADS_ENABLED && adView != null) {
				// A View can have only one parent, so a banner still attached elsewhere is
				// detached by removing all children of that old parent before it is added here.
				if (adView.getParent() != null) {
					// if added on same viewgroup ignore it.
					if(adView.getParent() == container)
						return;

					((ViewGroup) adView.getParent()).removeAllViews();
				}

				container.setVisibility(View.VISIBLE);
				container.removeAllViews();
				container.addView(adView);
			}
			else {
				// Ads turned off or a null adView hide the container. Any exception, such as one
				// from a null container, is swallowed.
				container.setVisibility(View.GONE);
			}
		}
		catch (Exception e) {
		}
	}
	
	public static AdView createBanner(Context context, AdListener adListener) {
		if(context == null)
			return null;

		// Uses the application context, whereas createBannerWithId and createInterstitialBanner
		// pass the given context straight to AdView.
		AdView adView = new AdView(context.getApplicationContext());

		adView.setAdSize(AdSize.BANNER);

		if (BuildFlags.TEST_ADS) {
			adView.setAdUnitId(context.getResources().getString(R.string.banner_test_id));
		} else {
			adView.setAdUnitId(context.getResources().getString(R.string.banner_ads));
		}

		adView.setAdListener(adListener);
		adView.setVisibility(View.GONE);

		adView.loadAd(buildAdRequest(context));
		
		return adView;
	}
	
	public static AdView createBannerWithId(Context context, String adUnitId, AdListener adListener) {
		if(context == null)
			return null;

		String bannerId;
		if (BuildFlags.TEST_ADS) {
			bannerId = context.getString(R.string.banner_test_id);
		} else {
			bannerId = adUnitId;
		}

		AdView adView = new AdView(context);

		// Medium-rectangle size with the caller's unit ID; in test builds every banner size uses
		// the same banner test ID.
		adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

		adView.setAdUnitId(bannerId);

		if(adListener != null)
			adView.setAdListener(adListener);

		adView.setVisibility(View.GONE);

		adView.loadAd(buildAdRequest(context));

		return adView;
	}

	public static AdView createAdaptiveBanner(Context context, String adUnitId, AdListener adListener) {
		if(context == null)
			return null;

		String bannerId;
		if (BuildFlags.TEST_ADS) {
			bannerId = context.getString(R.string.banner_test_id);
		} else {
			bannerId = adUnitId;
		}

		AdView adView = new AdView(context.getApplicationContext());

		// Requests the fixed-size BANNER format, the same size that createBanner uses.
		adView.setAdSize(AdSize.BANNER);

		adView.setAdUnitId(bannerId);

		if(adListener != null)
			adView.setAdListener(adListener);

		adView.setVisibility(View.GONE);

		adView.loadAd(buildAdRequest(context));

		return adView;
	}

	public static AdView createInterstitialBanner(Context context, String adUnitId, AdListener adListener) {
		// A null adUnitId returns null even in test builds, where the ID would have been replaced
		// anyway.
		if(context == null || adUnitId == null)
			return null;

		String bannerId;
		if (BuildFlags.TEST_ADS) {
			bannerId = context.getString(R.string.banner_test_id);
		} else {
			bannerId = adUnitId;
		}

		AdView adView = new AdView(context);

		adView.setAdSize(AdSize.LARGE_BANNER);

		adView.setAdUnitId(bannerId);

		if(adListener != null)
			adView.setAdListener(adListener);

		adView.setVisibility(View.GONE);

		adView.loadAd(buildAdRequest(context));

		return adView;
	}

	public static InterstitialAd createGiftInterstitial(Context context) {
		if(context == null)
			return null;

		String adUnitId = context.getString(R.string.interstitial_gift);

		String interstitialId;
		if (BuildFlags.TEST_ADS) {
			interstitialId = context.getString(R.string.interstitial_test_id);
		} else {
			interstitialId = adUnitId;
		}

		// No listener is attached here, so callers learn of load results only by setting one on
		// the returned object.
		InterstitialAd interstitial = new InterstitialAd(context);
		interstitial.setAdUnitId(interstitialId);

		interstitial.loadAd(buildAdRequest(context));

		return interstitial;
	}

	/**
	 * Unlike the banner factories, this one has no null guard, so context must be non-null.
	 */
	public static InterstitialAd createInterstitialWithId(Context context, String adUnitId, AdListener adListener) {
		String interstitialId;
		if (BuildFlags.TEST_ADS) {
			interstitialId = context.getString(R.string.interstitial_test_id);
		} else {
			interstitialId = adUnitId;
		}

		InterstitialAd interstitial = new InterstitialAd(context);
		interstitial.setAdUnitId(interstitialId);

		if(adListener != null)
			interstitial.setAdListener(adListener);

		interstitial.loadAd(buildAdRequest(context));

		return interstitial;
	}

	/**
	 * Returns the MD5 of Settings.Secure.ANDROID_ID as 32 uppercase hex digits, hashing the ID's
	 * bytes in the platform default charset. Only NoSuchAlgorithmException is caught, and it
	 * yields an empty string.
	 */
	public static String md5DeviceId(Context context) {
		try {
			String android_id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(android_id.getBytes());

			byte[]  messageDigest = digest.digest();

			StringBuffer HexString = new StringBuffer();
			for (int i=0;i<messageDigest.length;i++) {
				// Masking with 0xFF maps a negative byte into 0-255: -1 becomes 255 and prints as
				// ff. A value of 10 prints as a and is padded to 0a, so every byte takes two
				// digits.
				String hex = Integer.toHexString(0xFF & messageDigest[i]);
				while(hex.length() < 2)
					hex = "0" + hex;

				HexString.append(hex);
			}

			return HexString.toString().toUpperCase();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return "";
	}
}
