/*
 * Carries the result of a successful conference join: the conference channel, whether it was a
 * rejoin, and a ClientState array of users. The constructor sets nothing, so the package-private
 * fields stay null or false until same-package code fills them.
 */
package fm.icelink.websync;

import app.chat.ClientState;
import app.chat.WebSyncEventArgs;

public class JoinConferenceSuccessArgs extends WebSyncEventArgs
{
    String __conferenceChannel;
    boolean __isRejoin;
    ClientState[] __users;
 
    public String getConferenceChannel()
    {
        return __conferenceChannel;
    }
 
    public boolean getIsRejoin()
    {
        return __isRejoin;
    }
    
    public ClientState[] getUsers()
    {
        return __users;
    }
 
    public JoinConferenceSuccessArgs()
    {
        
    }
}
