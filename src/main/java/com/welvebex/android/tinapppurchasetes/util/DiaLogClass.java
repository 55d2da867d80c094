/*
 * Shows a no-internet alert as soon as it is constructed. The alert cannot be dismissed with back
 * or an outside tap. Its one button cancels the dialog, finishes the hosting activity and opens
 * the home screen. The button label is rebuilt at run time by decodeString from encodedBytes, with
 * all arguments taken from the table's last entry. The stored context must be an Activity, because
 * the click handler casts it.
 */
package com.welvebex.android.tinapppurchasetes.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class DiaLogClass {
	Context context;

	public DiaLogClass(Context context) {
		super();
		this.context = context;
		// Calling showDialog here means creating an instance is enough to display the dialog.
		showDialog();
	}
	private static final byte[] encodedBytes={60,47,105,36,0};
	private static int seed=111;

	// Rebuilds a string from encodedBytes
	private static  String decodeString(short charShift,int posShift,int lengthShift){
		int bytePos = 4-posShift*4;
		int cursor = 0;
		int charValue = charShift*3+79;
		int count = lengthShift*2+2;
		byte[] bytearr2 = encodedBytes;
		byte[] result = new byte[count];
		int input = count-1;
		if(bytearr2==null)charValue = input+bytePos++-4;
		// The first output byte is the starting value; each later byte adds the next table entry
		// minus 4 to the previous byte, until count bytes are written.
		while(true){
			result[cursor]=(byte)charValue;
			if((cursor++)==input)break;
			charValue = charValue+bytearr2[bytePos++]-4;
		}
		return new String(result,0);
	}
	public void showDialog() {
		  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

			// This one entry supplies every decodeString argument, so it sets the label's start
			// value, length and table start.
			byte shift = encodedBytes[4];
			byte lengthShift = shift;
			// set dialog message
			alertDialogBuilder
				.setMessage("No Internet Connection")
				.setCancelable(false)
				.setPositiveButton(decodeString(shift,lengthShift,(byte)lengthShift).intern(),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// if this button is clicked, close
						// current activity
						dialog.cancel();
						((Activity) context).finish();
			            Intent startMain = new Intent(Intent.ACTION_MAIN);
			            startMain.addCategory(Intent.CATEGORY_HOME);
			            // NEW_TASK lets the home intent open in its own task after the activity
			            // has been finished.
			            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            ((Activity) context).startActivity(startMain);
					}
				});
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			alertDialog.show();
	}
}
