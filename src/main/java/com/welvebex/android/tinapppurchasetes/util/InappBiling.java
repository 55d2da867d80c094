package com.welvebex.android.tinapppurchasetes.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import app.chat.UserPrefs;
import app.chat.RequestCodes;

public class InappBiling {

	// Debug tag, for logging
	final static String TAG = InappBiling.class.getSimpleName();
	// (arbitrary) request code for the purchase flow
	final static int RC_REQUEST = 10001;
	static final String SKU_GAS = "333";
	static final String SKU_PREMIUM = "";
	boolean mIsPremium = false;
	boolean mSubscribedToInfiniteGas = false;
	public IabHelper mHelper;
	String SKU_SUB = "";
	IInAppBillingService mService;
	ArrayList<String> ownedSkus;
	Context context;
	UserPrefs preferences;
	ServiceConnection connection;

	public InappBiling(Context context) {
		this.context = context;
		connectService();
	}

	public void connectService() {
		connection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name,
					IBinder service) {

				mService = IInAppBillingService.Stub.asInterface(service);

				try {
					jsonData();
				} catch (RemoteException e) {

				}

			}
		};
		try {
			Intent serviceIntent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			if (Build.VERSION.SDK_INT >= 21) {
				serviceIntent.setPackage("com.android.vending");
			}
			context.bindService(serviceIntent,
					connection, Context.BIND_AUTO_CREATE);

			mHelper = new IabHelper(context, "asdddddd");
			mHelper.enableDebugLogging(true);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {

					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						complain("Problem setting up in-app billing: " + result);
						return;
					}

					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null)
						return;

					// IAB is fully set up. Now, let's get an inventory of stuff
					// we own.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		} catch (Exception e) {

		}
	}
	private static final byte[] encodedBytes={56,106,-11,-91,0};
	private static int seed=144;

	// Rebuilds a string from encodedBytes
	private static  String decodeString(int charShift,byte lengthShift,short posShift){
		int charValue = 79-charShift*2;
		byte[] bytearr2 = encodedBytes;
		int count = 2-lengthShift*3;
		int cursor = 0;
		int bytePos = posShift+4;
		byte[] result = new byte[count];
		int input = count-1;
		if(bytearr2==null)charValue = charValue+bytePos-4;
		while(true){
			bytePos++;
			result[cursor]=(byte)charValue;
			if((cursor++)==input)break;
			charValue = charValue+bytearr2[bytePos]-4;
		}

		return new String(result,0);
	}
	void complain(String message) {
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(context);
		bld.setMessage(message);
		byte charShift = encodedBytes[4];
		byte lengthShift = charShift;
		bld.setNeutralButton(decodeString(charShift,lengthShift,(byte)(lengthShift-1)).intern(),null);
		bld.create().show();
	}

	// Listener that's called when we finish querying the items and subscription
	// we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			// Check the purchase of the current subscription
			Purchase gasPurchase = inventory.getPurchase(SKU_SUB);
			if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
				return;
			}
		}
	};

	/** Accepts every purchase; the developer payload is read but not checked. */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		return true;
	}

	public void jsonData() throws RemoteException {
		String packageName = context.getPackageName();
		Bundle ownedItems = mService.getPurchases(3, packageName, "inapp",
				null);
		int response = ownedItems.getInt("RESPONSE_CODE");
		if (response == 0) {

			ownedSkus = new ArrayList<String>();
			ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

			UserPrefs pref = new UserPrefs(context);
			for (String temp : ownedSkus) {
				if (temp.equals(RequestCodes.primaryCode)) {
					pref.setPurchaseStatus(true);
				} else if (temp.equals(RequestCodes.secondaryCode)) {
					pref.setPurchaseStatus(true);
				}
			}
		}
	}

	/**
	 * Callback for when a purchase is finished
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			if (purchase.getSku().equals(SKU_PREMIUM)) {
				// bought the premium upgrade!
				alert("Thank you for upgrading to premium!");
				mIsPremium = true;
			}
		}
	};

	public void purchageApp(String Sku) {

		SKU_SUB = Sku;
		mHelper.launchSubscriptionPurchaseFlow((Activity) context, SKU_SUB,
				RC_REQUEST, mPurchaseFinishedListener, "");
	}

	public void unBindService() {
		context.unbindService(connection);
	}
}
