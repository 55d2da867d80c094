/*
 * Holds one conference session: the Bayeux client, the conference, its channel, the join and leave
 * callbacks, the link decision chain and three unlink flags. Each peer has its own instance
 * channel under the conference channel. Candidates and offer/answers are published as JSON to the
 * target peer's instance channel, each with a tag telling the two kinds apart. Everything is
 * filled through setters after the empty constructor. setClient and setConferenceChannel must come
 * before getInstanceId, getInstanceChannel or either publish method, because those read them on
 * every call.
 */
package fm.icelink.websync;

import fm.icelink.Candidate;
import fm.icelink.Conference;
import fm.icelink.OfferAnswer;

import app.chat.BayeuxClient;
import app.chat.ChannelMessage;
import app.chat.ConsumerChain;
import app.chat.FunctionChain;
import app.chat.Strings;

class State
{
    private BayeuxClient _client;

    public BayeuxClient getClient()
    {
        return _client;
    }

    private fm.icelink.Conference _conference;

    public fm.icelink.Conference getConference()
    {
        return _conference;
    }

    private String _conferenceChannel;

    public String getConferenceChannel()
    {
        return _conferenceChannel;
    }

    public static String getConferenceKey()
    {
        return "fm.icelink.websync.state";
    }

    /**
     * Uses this client's own instance id, whereas the publish methods address the instance id
     * passed to them.
     */
    public String getInstanceChannel()
    {
        return buildInstanceChannel(getConferenceChannel(), getInstanceId());
    }

    /**
     * Computed from the client on each call rather than stored, so it throws NullPointerException
     * before setClient and follows any later change of client.
     */
    public String getInstanceId()
    {
        return getClient().getInterval().toString();
    }

    /**
     * Decision chain from ShouldLinkArgs to Boolean; it stays null until setJoinShouldLink runs.
     */
    private FunctionChain<ShouldLinkArgs, Boolean> _joinShouldLink;

    public FunctionChain<ShouldLinkArgs, Boolean> getJoinShouldLink()
    {
        return _joinShouldLink;
    }

    /**
     * The join and leave callback chains below are only stored here, and each getter returns null
     * until its setter runs.
     */
    private ConsumerChain<fm.icelink.websync.JoinConferenceCompleteArgs> _onJoinComplete;

    public ConsumerChain<fm.icelink.websync.JoinConferenceCompleteArgs> getOnJoinComplete()
    {
        return _onJoinComplete;
    }

    private ConsumerChain<fm.icelink.websync.JoinConferenceReceiveArgs> _onJoinReceive;

    public ConsumerChain<fm.icelink.websync.JoinConferenceReceiveArgs> getOnJoinReceive()
    {
        return _onJoinReceive;
    }

    private ConsumerChain<fm.icelink.websync.JoinConferenceSuccessArgs> _onJoinSuccess;

    public ConsumerChain<fm.icelink.websync.JoinConferenceSuccessArgs> getOnJoinSuccess()
    {
        return _onJoinSuccess;
    }

    private ConsumerChain<fm.icelink.websync.JoinConferenceFailureArgs> _onJoinFailure;

    public ConsumerChain<fm.icelink.websync.JoinConferenceFailureArgs> getOnJoinFailure()
    {
        return _onJoinFailure;
    }

    private ConsumerChain<fm.icelink.websync.LeaveConferenceCompleteArgs> _onLeaveComplete;

    public ConsumerChain<fm.icelink.websync.LeaveConferenceCompleteArgs> getOnLeaveComplete()
    {
        return _onLeaveComplete;
    }

    private ConsumerChain<fm.icelink.websync.LeaveConferenceSuccessArgs> _onLeaveSuccess;

    public ConsumerChain<fm.icelink.websync.LeaveConferenceSuccessArgs> getOnLeaveSuccess()
    {
        return _onLeaveSuccess;
    }

    private ConsumerChain<fm.icelink.websync.LeaveConferenceFailureArgs> _onLeaveFailure;

    public ConsumerChain<fm.icelink.websync.LeaveConferenceFailureArgs> getOnLeaveFailure()
    {
        return _onLeaveFailure;
    }

    /**
     * Defaults to false, while LeaveConferenceArgs starts its matching flag at true, so that value
     * must be passed in through setUnlinkAllOnLeaveSuccess to apply here. The other two unlink
     * flags also start false.
     */
    private boolean _unlinkAllOnLeaveSuccess;

    public boolean getUnlinkAllOnLeaveSuccess()
    {
        return _unlinkAllOnLeaveSuccess;
    }

    private boolean _unlinkExistingOnUserJoin;

    public boolean getUnlinkExistingOnUserJoin()
    {
        return _unlinkExistingOnUserJoin;
    }

    private boolean _unlinkOnUserLeave;

    public boolean getUnlinkOnUserLeave()
    {
        return _unlinkOnUserLeave;
    }

    public static String getCandidateTag()
    {
        return "fm.icelink.websync.candidate";
    }

    public static String getOfferAnswerTag()
    {
        return "fm.icelink.websync.offeranswer";
    }

    /**
     * Passes the fixed prefix, the conference channel, a slash and the instance id to
     * Strings.concat, in that order. For conference channel "/room" and instance "a1", the parts
     * are "/fm.icelink.websync.instance", "/room", "/" and "a1".
     */
    private static String buildInstanceChannel(String conferenceChannel, String instanceId)
    {
        return Strings.concat("/fm.icelink.websync.instance", conferenceChannel, "/", instanceId);
    }

    /**
     * Targets the instance channel of the peer named by instanceId, serializes the candidate with
     * toJson and tags it with getCandidateTag. Exceptions from toJson or publish propagate to the
     * caller.
     */
    public void publishCandidate(String instanceId, Candidate candidate) throws Exception
    {
        String instanceChannel = buildInstanceChannel(getConferenceChannel(), instanceId);
        getClient().publish(new ChannelMessage(instanceChannel, candidate.toJson(), getCandidateTag()));
    }

    /**
     * Follows the same path as publishCandidate but uses the offer/answer tag. Both payload kinds
     * go to the same instance channel, so the tag is what tells them apart.
     */
    public void publishOfferAnswer(String instanceId, OfferAnswer offerAnswer) throws Exception
    {
        String instanceChannel = buildInstanceChannel(getConferenceChannel(), instanceId);
        getClient().publish(new ChannelMessage(instanceChannel, offerAnswer.toJson(), getOfferAnswerTag()));
    }

    public void setClient(BayeuxClient client)
    {
        _client = client;
    }

    public void setConference(fm.icelink.Conference conference)
    {
        _conference = conference;
    }

    public void setConferenceChannel(String conferenceChannel)
    {
        _conferenceChannel = conferenceChannel;
    }

    public void setJoinShouldLink(FunctionChain<ShouldLinkArgs, Boolean> joinShouldLink)
    {
        _joinShouldLink = joinShouldLink;
    }

    public void setOnJoinComplete(ConsumerChain<fm.icelink.websync.JoinConferenceCompleteArgs> onJoinComplete)
    {
        _onJoinComplete = onJoinComplete;
    }

    public void setOnJoinFailure(ConsumerChain<fm.icelink.websync.JoinConferenceFailureArgs> onJoinFailure)
    {
        _onJoinFailure = onJoinFailure;
    }

    public void setOnJoinReceive(ConsumerChain<fm.icelink.websync.JoinConferenceReceiveArgs> onJoinReceive)
    {
        _onJoinReceive = onJoinReceive;
    }

    public void setOnJoinSuccess(ConsumerChain<fm.icelink.websync.JoinConferenceSuccessArgs> onJoinSuccess)
    {
        _onJoinSuccess = onJoinSuccess;
    }

    public void setOnLeaveComplete(ConsumerChain<fm.icelink.websync.LeaveConferenceCompleteArgs> onLeaveComplete)
    {
        _onLeaveComplete = onLeaveComplete;
    }

    public void setOnLeaveFailure(ConsumerChain<fm.icelink.websync.LeaveConferenceFailureArgs> onLeaveFailure)
    {
        _onLeaveFailure = onLeaveFailure;
    }

    public void setOnLeaveSuccess(ConsumerChain<fm.icelink.websync.LeaveConferenceSuccessArgs> onLeaveSuccess)
    {
        _onLeaveSuccess = onLeaveSuccess;
    }

    public void setUnlinkAllOnLeaveSuccess(boolean unlinkAllOnLeaveSuccess)
    {
        _unlinkAllOnLeaveSuccess = unlinkAllOnLeaveSuccess;
    }

    public void setUnlinkExistingOnUserJoin(boolean unlinkExistingOnUserJoin)
    {
        _unlinkExistingOnUserJoin = unlinkExistingOnUserJoin;
    }

    public void setUnlinkOnUserLeave(boolean unlinkOnUserLeave)
    {
        _unlinkOnUserLeave = unlinkOnUserLeave;
    }

    /**
     * Sets nothing: every reference starts null and every flag starts false.
     */
    public State()
    {
    }
}
