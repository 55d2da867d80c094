// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.tagmanager;

import android.app.Activity;

/** The Tag Manager preview screen; it shows nothing. */
public class PreviewActivity extends Activity {
}
