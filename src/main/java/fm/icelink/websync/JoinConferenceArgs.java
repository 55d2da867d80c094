package fm.icelink.websync;

import fm.icelink.Conference;

import chat.BaseHandler;
import app.chat.RequestBase;

/**
 * Options for joining a conference. The channel and conference are required; joinConference throws
 * if either is null, and also if the channel is empty.
 */
public class JoinConferenceArgs extends RequestBase {
    private Conference _conference;
    private String _conferenceChannel;
    private BaseHandler<JoinConferenceCompleteArgs> _onComplete;
    private BaseHandler<JoinConferenceFailureArgs> _onFailure;
    private BaseHandler<JoinConferenceReceiveArgs> _onReceive;
    private BaseHandler<JoinConferenceSuccessArgs> _onSuccess;
    private boolean _rejoin;
    private ShouldLinkCallback _shouldLink;
    private boolean _unlinkExistingOnUserJoin;
    private boolean _unlinkOnUserLeave;

    public Conference getConference() {
        return _conference;
    }

    public String getConferenceChannel() {
        return _conferenceChannel;
    }

    public BaseHandler<JoinConferenceCompleteArgs> getOnComplete() {
        return _onComplete;
    }

    public BaseHandler<JoinConferenceFailureArgs> getOnFailure() {
        return _onFailure;
    }

    public BaseHandler<JoinConferenceReceiveArgs> getOnReceive() {
        return _onReceive;
    }

    public BaseHandler<JoinConferenceSuccessArgs> getOnSuccess() {
        return _onSuccess;
    }

    /**
     * Package-private, so only code in this package reads or sets it.
     */
    boolean getRejoin() {
        return _rejoin;
    }

    public ShouldLinkCallback getShouldLink() {
        return _shouldLink;
    }

    public boolean getUnlinkExistingOnUserJoin() {
        return _unlinkExistingOnUserJoin;
    }

    public boolean getUnlinkOnUserLeave() {
        return _unlinkOnUserLeave;
    }

    /**
     * Both unlink flags default to true. A peer joining again replaces its old link, and a peer
     * leaving is unlinked.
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

    public void setOnComplete(BaseHandler<JoinConferenceCompleteArgs> value) {
        _onComplete = value;
    }

    public void setOnFailure(BaseHandler<JoinConferenceFailureArgs> value) {
        _onFailure = value;
    }

    public void setOnReceive(BaseHandler<JoinConferenceReceiveArgs> value) {
        _onReceive = value;
    }

    public void setOnSuccess(BaseHandler<JoinConferenceSuccessArgs> value) {
        _onSuccess = value;
    }

    void setRejoin(boolean value) {
        _rejoin = value;
    }

    public void setShouldLink(ShouldLinkCallback value) {
        _shouldLink = value;
    }

    public void setUnlinkExistingOnUserJoin(boolean value) {
        _unlinkExistingOnUserJoin = value;
    }

    public void setUnlinkOnUserLeave(boolean value) {
        _unlinkOnUserLeave = value;
    }
}
