/*
 * Consumer in a ConsumerChain that casts each value to String and, when it is non-null, writes it
 * through the voice call activity's log.
 */
package app.chat;

import com.welvebex.welvebex.activities.VoiceCallActivity;

public class VoiceCallErrorHandler extends ConsumerChain {
    final VoiceCallActivity activity;
    public VoiceCallErrorHandler(VoiceCallActivity a) { activity = a; }
		@Override
	    public void invoke(Object arg0)
	    {
	      // A non-String argument throws ClassCastException here.
	      String data = (String)arg0;
	      dispatchError(data);
	    }

		public void dispatchError(final String data) {
	    	if(data != null) {
	    		activity.log(data, new Object[0]);
           }
		}
	}
