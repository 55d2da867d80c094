/*
 * Holds one process-wide flag, isChatOpen, which starts out false.
 */
package com.welvebex.welvebex.activities;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class BaseChatActivity extends SherlockFragmentActivity  {
    
	public static boolean isChatOpen   = false;
	     
}
