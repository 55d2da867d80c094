/*
 * Holds the options and callbacks for a conference join; joinConference copies each of them into
 * its per-join State when it is called. The constructor sets the channel and the conference and
 * turns on both unlink flags, while every other field starts null or false, and a null callback is
 * simply not raised.
 */
package fm.icelink.websync;

import fm.icelink.Conference;

import app.chat.ConsumerChain;
import app.chat.FunctionChain;
import app.chat.RequestBase;

public class JoinConferenceArgs extends RequestBase {
    private Conference _conference;
    private String _conferenceChannel;
    private ConsumerChain<JoinConferenceCompleteArgs> _onComplete;
    private ConsumerChain<JoinConferenceFailureArgs> _onFailure;
    private ConsumerChain<JoinConferenceReceiveArgs> _onReceive;
    private ConsumerChain<JoinConferenceSuccessArgs> _onSuccess;
    private boolean _rejoin;
    /**
     * When null, raiseShouldLink returns true, so every peer is linked on join and every offer is
     * answered.
     */
    private FunctionChain<ShouldLinkArgs, Boolean> _shouldLink;
    /**
     * Passed unchanged to Conference.link each time a peer with the extension joins the channel.
     */
    private boolean _unlinkExistingOnUserJoin;
    /**
     * When true, onUserLeave unlinks a peer as soon as it leaves the channel.
     */
    private boolean _unlinkOnUserLeave;

    public Conference getConference() {
        return _conference;
    }

    public String getConferenceChannel() {
        return _conferenceChannel;
    }

    public ConsumerChain<JoinConferenceCompleteArgs> getOnComplete() {
        return _onComplete;
    }

    public ConsumerChain<JoinConferenceFailureArgs> getOnFailure() {
        return _onFailure;
    }

    public ConsumerChain<JoinConferenceReceiveArgs> getOnReceive() {
        return _onReceive;
    }

    public ConsumerChain<JoinConferenceSuccessArgs> getOnSuccess() {
        return _onSuccess;
    }

    boolean getRejoin() {
        return _rejoin;
    }

    public FunctionChain<ShouldLinkArgs, Boolean> getShouldLink() {
        return _shouldLink;
    }

    public boolean getUnlinkExistingOnUserJoin() {
        return _unlinkExistingOnUserJoin;
    }

    public boolean getUnlinkOnUserLeave() {
        return _unlinkOnUserLeave;
    }

    /**
     * Both unlink flags start true; a caller who wants links kept across peer joins or leaves must
     * clear them after construction.
     */
    public JoinConferenceArgs(String conferenceChannel, Conference conference) {
        setConferenceChannel(conferenceChannel);
        setConference(conference);
        setUnlinkExistingOnUserJoin(true);
        setUnlinkOnUserLeave(true);
    }

    public void setConference(Conference value) {
        _conference = value;
    }

    public void setConferenceChannel(String value) {
        _conferenceChannel = value;
    }

    public void setOnComplete(ConsumerChain<JoinConferenceCompleteArgs> value) {
        _onComplete = value;
    }

    public void setOnFailure(ConsumerChain<JoinConferenceFailureArgs> value) {
        _onFailure = value;
    }

    public void setOnReceive(ConsumerChain<JoinConferenceReceiveArgs> value) {
        _onReceive = value;
    }

    public void setOnSuccess(ConsumerChain<JoinConferenceSuccessArgs> value) {
        _onSuccess = value;
    }

    void setRejoin(boolean value) {
        _rejoin = value;
    }

    public void setShouldLink(FunctionChain<ShouldLinkArgs, Boolean> value) {
        _shouldLink = value;
    }

    public void setUnlinkExistingOnUserJoin(boolean value) {
        _unlinkExistingOnUserJoin = value;
    }

    public void setUnlinkOnUserLeave(boolean value) {
        _unlinkOnUserLeave = value;
    }
}
