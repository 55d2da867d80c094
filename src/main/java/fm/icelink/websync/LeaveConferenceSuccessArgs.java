/*
 * Reports a successful leave with the conference channel, which is read through getChannel. The
 * field stays null until same-package code assigns it.
 */
package fm.icelink.websync;

import app.chat.WebSyncEventArgs;

public class LeaveConferenceSuccessArgs extends WebSyncEventArgs
{
    String __conferenceChannel;
        
    public String getChannel()
    {
        return __conferenceChannel;
    }
    
    public LeaveConferenceSuccessArgs()
    {
        
    }    
}
