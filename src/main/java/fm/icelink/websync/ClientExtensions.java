/*
 * Joins and leaves an IceLink conference over a WebSync conference channel and relays peer
 * signalling through that channel. joinConference stores one State under the conference channel
 * name and the instance channel name on the client, and under a conference key on the Conference.
 * Every later handler therefore finds the same State, whether it starts from a WebSync result or
 * from a Conference event. On join success, shared static listeners are registered to publish
 * local offers, answers and candidates; incoming instance-channel messages are decoded and fed
 * back into the Conference. Leave success or join failure removes the three State entries, and the
 * raise methods turn each WebSync result into the user's success or failure callback followed by
 * the complete callback.
 */
package fm.icelink.websync;

import fm.icelink.Candidate;
import fm.icelink.Conference;
import fm.icelink.LinkCandidateArgs;
import fm.icelink.LinkOfferAnswerArgs;
import fm.icelink.OfferAnswer;

import java.util.HashMap;

import app.chat.ExceptionLogger;
import app.chat.LogDispatcher;
import app.chat.SafeCast;
import app.chat.ConsumerChain;
import app.chat.FunctionChain;
import app.chat.Strings;
import app.chat.WebSyncEventArgs;
import app.chat.BayeuxClient;
import app.chat.KeyValueEntry;
import app.chat.ChatActions;
import app.chat.ChannelMessageCall;
import app.chat.ChannelPublishEvent;
import app.chat.ChannelPublishResult;
import app.chat.ChannelEventResult;
import app.chat.ClientCall;
import app.chat.ClientSubscribeResult;
import app.chat.ClientRecordResult;
import app.chat.UserJoinedEvent;
import app.chat.UnsubscribeEvent;

/**
 * Declared abstract and holding only static members, so it is used through its static methods
 * rather than instantiated.
 */
public abstract class ClientExtensions {
	/**
	 * A single listener shared by every conference; it holds no state of its own and reaches the
	 * right State through the conference's dynamic value in onLinkOfferAnswer, so the same
	 * instance can be added to and removed from any number of conferences.
	 */
	private static ConsumerChain<LinkOfferAnswerArgs> _onLinkOfferAnswerEvent = new ConsumerChain<LinkOfferAnswerArgs>() {
        @Override
        public void invoke(LinkOfferAnswerArgs value) {
            try {
                onLinkOfferAnswer(value);
            } catch (Exception ex) {

            }
        }
    };
    /**
     * Shared candidate listener, built the same way as the offer/answer listener above and
     * resolved per conference in onLinkCandidate.
     */
    private static ConsumerChain<LinkCandidateArgs> _onLinkCandidateEvent = new ConsumerChain<LinkCandidateArgs>() {
        @Override
        public void invoke(LinkCandidateArgs value) {
            try {
                onLinkCandidate(value);
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Validates the arguments, builds a State holding the user callbacks and link options,
     * registers it, then asks ChatActions.joinChannel to join the conference channel and this
     * instance's own channel with the extension name attached. The handlers set below route each
     * WebSync outcome back into this class.
     */
    public static BayeuxClient joinConference(final BayeuxClient client, final JoinConferenceArgs args)
            throws Exception {
    	// args
        Conference local_conference = args.getConference();
        String local_conferenceChannel = args.getConferenceChannel();

        // validate
        if (Strings.isNullOrEmpty(local_conferenceChannel)) {
            throw new Exception("Conference channel cannot be null.");
        }
        if (local_conference == null) {
            throw new Exception("Conference cannot be null.");
        }

        // state
        State state = new State();
        state.setClient(client);
        state.setConference(local_conference);
        state.setConferenceChannel(local_conferenceChannel);
        state.setOnJoinSuccess(args.getOnSuccess());
        state.setOnJoinFailure(args.getOnFailure());
        state.setOnJoinComplete(args.getOnComplete());
        state.setOnJoinReceive(args.getOnReceive());
        state.setUnlinkExistingOnUserJoin(args.getUnlinkExistingOnUserJoin());
        state.setUnlinkOnUserLeave(args.getUnlinkOnUserLeave());
        state.setJoinShouldLink(args.getShouldLink());

        // The same State goes under both channel names because every handler looks it up by the
        // channel its result arrived on, and messages on either channel must reach this one State.
        client.setDynamicValue(state.getConferenceChannel(), state);
        client.setDynamicValue(state.getInstanceChannel(), state);

        // The static link listeners receive only the Conference, so this key is their way back to
        // the State and through it to the client.
        local_conference.setDynamicValue(State.getConferenceKey(), state);

        // actions
        ChannelMessageCall channelMessageCall = new ChannelMessageCall(new String[] { state.getConferenceChannel(), state.getInstanceChannel() }, "fm.icelink.websync");
        channelMessageCall.setSentChannel(state.getInstanceId());
        channelMessageCall.setTagValue("fm.icelink.websync");
        channelMessageCall.setRequestUrl(args.getRequestUrl());
        channelMessageCall.setSynchronous(args.getSynchronous());
        // The close handler is routed to onJoinSuccess, which registers the link listeners and
        // then raises the success and complete callbacks.
        channelMessageCall.setCloseHandler(new ConsumerChain<ChannelEventResult>() {
            @Override
            public void invoke(ChannelEventResult value) {
                try {
                    onJoinSuccess(value);
                } catch (Exception ex) {

                }
            }
        });
        // The complete handler is routed to onJoinFailure, which removes the stored State before
        // raising the failure and complete callbacks.
        channelMessageCall.setCompleteHandler(new ConsumerChain<ChannelPublishEvent>() {
            @Override
            public void invoke(ChannelPublishEvent value) {
                try {
                    onJoinFailure(value);
                } catch (Exception ex) {

                }
            }
        });
        // Exceptions from onJoinReceive, including ones thrown by the user receive callback, which
        // raiseJoinReceive does not catch, are offered to the client's handleException and logged
        // when it returns false.
        channelMessageCall.setErrorHandler(new ConsumerChain<ChannelPublishResult>() {
            @Override
            public void invoke(ChannelPublishResult value) {
                try {
                    onJoinReceive(value);
                } catch (Exception ex) {
                    if (!value.getClient().handleException(ex)) {
                        ExceptionLogger.log(ex, "Client -> Join -> OnReceive");
                    }
                }
            }
        });
        // The publish handler is routed to onUserJoin, which may create a link to the peer that
        // just joined.
        channelMessageCall.setPublishHandler(new ConsumerChain<UserJoinedEvent>() {
            @Override
            public void invoke(UserJoinedEvent value) {
                try {
                    onUserJoin(value);
                } catch (Exception ex) {

                }
            }
        });
        // The receive handler is routed to onUserLeave, which may drop the link to the peer that
        // left.
        channelMessageCall.setReceiveHandler(new ConsumerChain<UnsubscribeEvent>() {
            @Override
            public void invoke(UnsubscribeEvent value) {
                try {
                    onUserLeave(value);
                } catch (Exception ex) {

                }
            }
        });
        channelMessageCall.setDynamicProperties(args.getDynamicProperties());
        channelMessageCall.copyExtensions(args);

        return ChatActions.joinChannel(client, channelMessageCall);
    }

	/**
	 * Leaves the conference channel named in args. When no State is registered for that channel,
	 * no request is sent: a local success result is built and the leave success and complete
	 * callbacks run at once, and the client is returned directly.
	 */
	public static BayeuxClient leaveConference(final BayeuxClient client, final LeaveConferenceArgs args)
            throws Exception {
		final String local_conferenceChannel = args.getConferenceChannel();
		
		// validate
        if (Strings.isNullOrEmpty(local_conferenceChannel)) {
            throw new Exception("Conference channel cannot be null.");
        }

        // Same key joinConference stored under; a value that SafeCast.castOrNull turns into null
        // is treated as not joined.
        State state = SafeCast.castOrNull(client.getDynamicValue(local_conferenceChannel), State.class);
        if (state == null) {
            ClientRecordResult clientRecordResult = new ClientRecordResult();
            clientRecordResult.setClient(client);
            clientRecordResult.setDynamicProperties(args.getDynamicProperties());
            clientRecordResult.copyExtensions(args);

            // A throwaway State carrying only the client, the channel and the leave callbacks;
            // raiseLeaveSuccess reads nothing else, so its missing conference is never touched.
            State newState = new State();
            newState.setClient(client);
            newState.setConferenceChannel(local_conferenceChannel);
            newState.setOnLeaveSuccess(args.getOnSuccess());
            newState.setOnLeaveFailure(args.getOnFailure());
            newState.setOnLeaveComplete(args.getOnComplete());

            raiseLeaveSuccess(newState, clientRecordResult);

            return client;
        }

        // Leave options are written onto the joined State because onLeaveSuccess and
        // onLeaveFailure read them from there when the result arrives.
        state.setUnlinkAllOnLeaveSuccess(args.getUnlinkAllOnSuccess());
        state.setOnLeaveSuccess(args.getOnSuccess());
        state.setOnLeaveFailure(args.getOnFailure());
        state.setOnLeaveComplete(args.getOnComplete());

        // actions
        ClientCall clientCall = new ClientCall(new String[] { state.getConferenceChannel(), state.getInstanceChannel() }, "fm.icelink.websync");
        clientCall.setRequestUrl(args.getRequestUrl());
        clientCall.setSynchronous(args.getSynchronous());
        clientCall.setSuccessHandler(new ConsumerChain<ClientRecordResult>() {
            @Override
            public void invoke(ClientRecordResult value) {
                try {
                    onLeaveSuccess(value);
                } catch (Exception ex) {

                }
            }
        });
        clientCall.setFailureHandler(new ConsumerChain<ClientSubscribeResult>() {
            @Override
            public void invoke(ClientSubscribeResult value) {
                try {
                    onLeaveFailure(value);
                } catch (Exception ex) {

                }
            }
        });
        clientCall.setDynamicProperties(args.getDynamicProperties());
        clientCall.copyExtensions(args);

        return ChatActions.leaveChannel(client, clientCall);
    }

	/**
	 * Undoes the registration made by joinConference: the State is removed from both client keys
	 * and from the conference, and then the failure and complete callbacks run. The result's
	 * channel must be one of the two registered names for the State to be found.
	 */
	private static void onJoinFailure(ChannelPublishEvent value) {
        // state
        State state = SafeCast.castOrNull(value.getClient().getDynamicValue(value.getChannel()), State.class);
        if (state != null)
        {
            // remove state
            state.getClient().unsetDynamicValue(state.getConferenceChannel());
            state.getClient().unsetDynamicValue(state.getInstanceChannel());

            state.getConference().unsetDynamicValue(State.getConferenceKey());

            raiseJoinFailure(state, value);
            // The conference reference is dropped last, after the conference entry has been unset
            // with it and the callbacks have run.
            state.setConference(null);
        }
        else
        {
            LogDispatcher.warn("The IceLink/WebSync extension state was removed unexpectedly. WebSync could not join the conference channel, but without an extension state, a callback cannot be invoked.");
        }
    }

	/**
	 * Sorts each message that arrives on either joined channel into user data or signalling, and
	 * passes signalling to the Conference.
	 */
	private static void onJoinReceive(ChannelPublishResult value)
            throws Exception {
        // state
        State state = SafeCast.castOrNull(value.getClient().getDynamicValue(value.getChannel()), State.class);
        if (state != null)
        {
            // handle offer/answers and candidates
            String channel = value.getChannel();
            // Null-safe equality: a null channel matches only a null conference channel.
            // Conference-channel messages are never treated as signalling and go straight to the
            // user receive callback.
            if (channel == null ? channel == state.getConferenceChannel() : channel.equals(state.getConferenceChannel()))
            {
                raiseJoinReceive(state, value);
            }
            else
            {
                // On the instance channel, only events carrying the extension name are decoded;
                // anything else falls through to the user receive callback.
                String extension = value.getEvent().getExtension();
                if (extension == null ? extension == "fm.icelink.websync" : extension.equals("fm.icelink.websync"))
                {
                    String tag = value.getTag();
                    // The tag picks the payload type: the offer/answer tag, the candidate tag, or
                    // any other tag, which goes to the user callback.
                    if (tag == null ? tag == State.getOfferAnswerTag() : tag.equals(State.getOfferAnswerTag()))
                    {
                        // The publishing event's channel serves as the sender id; onUserJoin
                        // passes the same value to link as the remote id.
                        String senderId = value.getEvent().getChannel();

                        HashMap<String, KeyValueEntry> senderData = value.getEvent().getData();
                        OfferAnswer answer = OfferAnswer.fromJson(value.getDataJson());
                        // An offer means the remote side started the link, so ShouldLink is asked
                        // with initiator false; an answer replies to an offer from this side and
                        // is passed on without asking.
                        if (answer.getIsOffer())
                        {
                            if (raiseShouldLink(state, value, senderId, senderData, false))
                            {
                                state.getConference().receiveOfferAnswer(answer, senderId, senderData);
                            }
                            else
                            {
                                LogDispatcher.info("A remote WebSync client sent an offer, but an answer will not be created (denied by user code).");
                            }
                        }
                        else
                        {
                            state.getConference().receiveOfferAnswer(answer, senderId, senderData);
                        }
                    }
                    else if (tag == null ? tag == State.getCandidateTag() : tag.equals(State.getCandidateTag()))
                    {
                        String senderId = value.getEvent().getChannel();
                        // Candidates are passed on without a ShouldLink check, keyed by the same
                        // sender id as offers and answers.
                        state.getConference().receiveCandidate(Candidate.fromJson(value.getDataJson()), senderId);
                    }
                    else
                    {
                        raiseJoinReceive(state, value);
                    }
                }
                else
                {
                    raiseJoinReceive(state, value);
                }
            }
        }
        else
        {
            LogDispatcher.warn("The IceLink/WebSync extension state was removed unexpectedly. WebSync received a message, but without an extension state, the message must be discarded.");
        }
    }

	/**
	 * Runs once the join is confirmed: starts forwarding locally generated signalling and then
	 * tells the user.
	 */
	private static void onJoinSuccess(ChannelEventResult value) {
        // state
        State state = SafeCast.castOrNull(value.getClient().getDynamicValue(value.getChannel()), State.class);
        if (state != null)
        {
            // listen for offer/answers and candidates
            state.getConference().removeOnLinkOfferAnswer(_onLinkOfferAnswerEvent);
            state.getConference().removeOnLinkCandidate(_onLinkCandidateEvent);
            state.getConference().addOnLinkOfferAnswer(_onLinkOfferAnswerEvent);
            state.getConference().addOnLinkCandidate(_onLinkCandidateEvent);

            raiseJoinSuccess(state, value);
        }
        else
        {
            LogDispatcher.warn("The IceLink/WebSync extension state was removed unexpectedly. WebSync joined the conference channel, but without an extension state, a callback cannot be invoked.");
        }
    }

	/**
	 * On failure the State stays registered, so the listeners stay attached and incoming
	 * signalling is still handled.
	 */
	private static void onLeaveFailure(ClientSubscribeResult value) {
        // state
        State state = SafeCast.castOrNull(value.getClient().getDynamicValue(value.getChannel()), State.class);
        if (state != null)
        {
            raiseLeaveFailure(state, value);
        }
        else
        {
            LogDispatcher.warn("The IceLink/WebSync extension state was removed unexpectedly. WebSync could not leave the conference channel, but without an extension state, a callback cannot be invoked.");
        }
    }

	/**
	 * Tears down in reverse order of the join: listeners first, so no further local offers or
	 * candidates are published, then the three State entries, then optionally every link, then the
	 * callbacks.
	 */
	private static void onLeaveSuccess(ClientRecordResult value)
            throws Exception {
        // state
        State state = SafeCast.castOrNull(value.getClient().getDynamicValue(value.getChannel()), State.class);
        if (state != null)
        {
            // remove listeners
            state.getConference().removeOnLinkCandidate(_onLinkCandidateEvent);
            state.getConference().removeOnLinkOfferAnswer(_onLinkOfferAnswerEvent);

            // remove state
            state.getClient().unsetDynamicValue(state.getConferenceChannel());
            state.getClient().unsetDynamicValue(state.getInstanceChannel());
            state.getConference().unsetDynamicValue(State.getConferenceKey());

            // unlink all peers if requested
            if (state.getUnlinkAllOnLeaveSuccess())
            {
                // Runs while the State still holds the conference, which is why the reference is
                // only cleared at the end.
                state.getConference().unlinkAll("Local WebSync client left the conference.");
            }

            raiseLeaveSuccess(state, value);
            state.setConference(null);
        }
        else
        {
            LogDispatcher.warn("The IceLink/WebSync extension state was removed unexpectedly. WebSync left the conference channel, but without an extension state, a callback cannot be invoked.");
        }
    }

	/**
	 * Runs for each candidate the Conference produces. It finds the State through the conference
	 * key and publishes the candidate to the peer whose instance id
	 * BaseLinkArgsExtensions.getPeerClient returns; without a State the candidate is dropped with
	 * a warning.
	 */
	private static void onLinkCandidate(LinkCandidateArgs value)
            throws Exception {
        // conference
        State state = SafeCast.castOrNull(value.getConference().getDynamicValue(State.getConferenceKey()), State.class);
        if (state != null)
        {
            state.publishCandidate(BaseLinkArgsExtensions.getPeerClient(value).getInstanceId(), value.getCandidate());
        }
        else
        {
            LogDispatcher.warn("The IceLink/WebSync extension state was removed unexpectedly. IceLink generated a candidate, but without an extension state, the candidate must be discarded.");
        }
    }

	/**
	 * Same path as onLinkCandidate, but for offers and answers, which are published through
	 * publishOfferAnswer.
	 */
	private static void onLinkOfferAnswer(LinkOfferAnswerArgs value)
            throws Exception {
        // conference
        State state = SafeCast.castOrNull(value.getConference().getDynamicValue(State.getConferenceKey()), State.class);
        if (state != null)
        {
            state.publishOfferAnswer(BaseLinkArgsExtensions.getPeerClient(value).getInstanceId(), value.getOfferAnswer());
        }
        else
        {
            LogDispatcher.warn("The IceLink/WebSync extension state was removed unexpectedly. IceLink generated an offer/answer, but without an extension state, the offer/answer must be discarded.");
        }
    }

	/**
	 * Links to a newly joined peer when its event carries the extension name; for other events
	 * only a warning is logged. The remote id comes from the event's channel and the peer data
	 * from the client record, ShouldLink is asked with initiator true, and
	 * unlinkExistingOnUserJoin is passed through to link.
	 */
	private static void onUserJoin(UserJoinedEvent value)
            throws Exception {
        String extension = value.getEvent().getExtension();
        if (extension == null ? extension == "fm.icelink.websync" : extension.equals("fm.icelink.websync"))
        {
            // establish p2p links
            State state = SafeCast.castOrNull(value.getClient().getDynamicValue(value.getChannel()), State.class);
            if (state != null)
            {
                String remoteInstanceId = value.getEvent().getChannel();
                HashMap<String, KeyValueEntry> remoteData = value.getClientRecord().getClients();

                if (raiseShouldLink(state, value, remoteInstanceId, remoteData, true))
                {
                    state.getConference().link(remoteInstanceId, remoteData, state.getUnlinkExistingOnUserJoin());
                }
                else
                {
                    LogDispatcher.info("A remote WebSync client joined the conference, but an offer will not be created (denied by user code).");
                }
            }
        }
        else
        {
            LogDispatcher.warn("The IceLink/WebSync extension state was removed unexpectedly. A remote WebSync client joined the conference, but without an extension state, a link cannot be created.");
        }
    }

	/**
	 * Drops the link to a departing peer, using the event's channel as its id, only when the event
	 * carries the extension name and unlinkOnUserLeave is set.
	 */
	private static void onUserLeave(UnsubscribeEvent value)
            throws Exception {
        String extension = value.getEvent().getExtension();
        if (extension == null ? extension == "fm.icelink.websync" : extension.equals("fm.icelink.websync")) {
            State state = SafeCast.castOrNull(value.getClient().getDynamicValue(value.getChannel()), State.class);
            if (state != null) {
                if (state.getUnlinkOnUserLeave()) {
                    String senderId = value.getEvent().getChannel();
                    state.getConference().unlink(senderId, "Remote WebSync client left the conference.");
                }
            }
        } else {
            LogDispatcher.warn("The IceLink/WebSync extension state was removed unexpectedly. A remote WebSync client left the conference, but without an extension state, the link cannot be dropped.");
        }
    }

	/**
	 * Builds the user-facing failure args from the WebSync result and runs the failure callback,
	 * then the complete callback; the complete callback runs even when no failure callback is set.
	 */
	private static void raiseJoinFailure(State state, ChannelPublishEvent value) {
        ConsumerChain<JoinConferenceFailureArgs> onFailure = state.getOnJoinFailure();
        if (onFailure != null)
        {
            JoinConferenceFailureArgs jcfa = new JoinConferenceFailureArgs();
            jcfa.__conferenceChannel = state.getConferenceChannel();
            // isRejoin is taken from the result's wasSent flag.
            jcfa.__isRejoin = value.wasSent();
            jcfa.setRetry(value.getRetry());
            jcfa.setClient(value.getClient());
            jcfa.setException(value.getException());
            jcfa.setTimestamp(value.getTimestamp());
            jcfa.setDynamicProperties(value.getDynamicProperties());
            jcfa.copyExtensions(value);
            try {
                onFailure.invoke(jcfa);
            }
            catch (Exception ex) {
                // A throwing callback does not stop the complete callback: the exception is
                // offered to the client's handleException and logged when it returns false.
                if (!value.getClient().handleException(ex)) {
                    ExceptionLogger.log(ex, "Client -> Join -> OnFailure");
                }
            }
            // Copied back so that a retry value set by the callback reaches the WebSync result.
            value.setRetry(jcfa.getRetry());
        }

        ConsumerChain<JoinConferenceCompleteArgs> onComplete = state.getOnJoinComplete();
        if (onComplete != null)
        {
            JoinConferenceCompleteArgs jcca = new JoinConferenceCompleteArgs();
            jcca.__isRejoin = value.wasSent();
            jcca.setClient(value.getClient());
            jcca.setTimestamp(value.getTimestamp());
            jcca.setDynamicProperties(value.getDynamicProperties());
            jcca.copyExtensions(value);
            try {
                onComplete.invoke(jcca);
            }
            catch (Exception ex) {
                if (!value.getClient().handleException(ex)) {
                    ExceptionLogger.log(ex, "Client -> Join -> OnComplete");
                }
            }
        }
    }

	/**
	 * Unlike the other raise methods, this one does not catch exceptions from the callback; they
	 * propagate through onJoinReceive to the error handler set in joinConference.
	 */
	private static void raiseJoinReceive(State state, ChannelPublishResult value) {
        ConsumerChain<JoinConferenceReceiveArgs> onReceive = state.getOnJoinReceive();
        if (onReceive != null)
        {
            JoinConferenceReceiveArgs jcra = new JoinConferenceReceiveArgs(value.getChannel(), value.getDataJson(), value.getDataBytes(), value.getConnectionType(), value.getReconnectAfter());
            // The publishing peer is identified by the event's channel, the same id used for
            // signalling, together with the publishing client's data.
            jcra.__publishingPeer = new PeerClient(value.getEvent().getChannel(), value.getPublishingClient().getClients());
            jcra.setClient(value.getClient());
            jcra.setTimestamp(value.getTimestamp());
            jcra.setDynamicProperties(value.getDynamicProperties());
            jcra.copyExtensions(value);
            onReceive.invoke(jcra);
        }
    }

	/**
	 * Runs the success callback and then the complete callback, each guarded so that one throwing
	 * does not skip the other.
	 */
	private static void raiseJoinSuccess(State state, ChannelEventResult value) {
        ConsumerChain<JoinConferenceSuccessArgs> onSuccess = state.getOnJoinSuccess();
        if (onSuccess != null)
        {
            JoinConferenceSuccessArgs jcsa = new JoinConferenceSuccessArgs();
            jcsa.__conferenceChannel = state.getConferenceChannel();
            // The result's events are exposed to the user as the users present in the channel.
            jcsa.__users = value.getEvents();
            jcsa.__isRejoin = value.isSent();
            jcsa.setClient(value.getClient());
            jcsa.setTimestamp(value.getTimestamp());
            jcsa.setDynamicProperties(value.getDynamicProperties());
            jcsa.copyExtensions(value);
            try {
                onSuccess.invoke(jcsa);
            }
            catch (Exception ex) {
                if (!value.getClient().handleException(ex)) {
                    ExceptionLogger.log(ex, "Client -> Join -> OnSuccess");
                }
            }
        }

        ConsumerChain<JoinConferenceCompleteArgs> onComplete = state.getOnJoinComplete();
        if (onComplete != null)
        {
            JoinConferenceCompleteArgs jcca = new JoinConferenceCompleteArgs();
            jcca.__isRejoin = value.isSent();
            jcca.setClient(value.getClient());
            jcca.setTimestamp(value.getTimestamp());
            jcca.setDynamicProperties(value.getDynamicProperties());
            jcca.copyExtensions(value);
            try {
                onComplete.invoke(jcca);
            }
            catch (Exception ex) {
                if (!value.getClient().handleException(ex)) {
                    ExceptionLogger.log(ex, "Client -> Join -> OnComplete");
                }
            }
        }
    }

	/**
	 * Mirrors raiseJoinFailure for leaving: the failure callback's retry value is written back to
	 * the result, and the complete callback follows.
	 */
	private static void raiseLeaveFailure(State state, ClientSubscribeResult value) {
        ConsumerChain<LeaveConferenceFailureArgs> onFailure = state.getOnLeaveFailure();
        if (onFailure != null)
        {
            LeaveConferenceFailureArgs lcfa = new LeaveConferenceFailureArgs();
            lcfa.__conferenceChannel = state.getConferenceChannel();
            lcfa.setRetry(value.getRetry());
            lcfa.setClient(value.getClient());
            lcfa.setException(value.getException());
            lcfa.setTimestamp(value.getTimestamp());
            lcfa.setDynamicProperties(value.getDynamicProperties());
            lcfa.copyExtensions(value);
            try {
                onFailure.invoke(lcfa);
            }
            catch (Exception ex) {
                if (!value.getClient().handleException(ex)) {
                    ExceptionLogger.log(ex, "Client -> Leave -> OnFailure");
                }
            }
            value.setRetry(lcfa.getRetry());
        }

        ConsumerChain<LeaveConferenceCompleteArgs> onComplete = state.getOnLeaveComplete();
        if (onComplete != null)
        {
            LeaveConferenceCompleteArgs lcca = new LeaveConferenceCompleteArgs();
            lcca.setClient(value.getClient());
            lcca.setTimestamp(value.getTimestamp());
            lcca.setDynamicProperties(value.getDynamicProperties());
            lcca.copyExtensions(value);
            try {
                onComplete.invoke(lcca);
            }
            catch (Exception ex) {
                if (!value.getClient().handleException(ex)) {
                    ExceptionLogger.log(ex, "Client -> Leave -> OnComplete");
                }
            }
        }
    }

	/**
	 * Reads only the callbacks and the conference channel from the State, which lets
	 * leaveConference call it with a State that was never joined.
	 */
	private static void raiseLeaveSuccess(State state, ClientRecordResult value) {
        ConsumerChain<LeaveConferenceSuccessArgs> onSuccess = state.getOnLeaveSuccess();
        if (onSuccess != null)
        {
            LeaveConferenceSuccessArgs lcsa = new LeaveConferenceSuccessArgs();
            lcsa.__conferenceChannel = state.getConferenceChannel();
            lcsa.setClient(value.getClient());
            lcsa.setTimestamp(value.getTimestamp());
            lcsa.setDynamicProperties(value.getDynamicProperties());
            lcsa.copyExtensions(value);
            try {
                onSuccess.invoke(lcsa);
            }
            catch (Exception ex) {
                if (!value.getClient().handleException(ex)) {
                    ExceptionLogger.log(ex, "Client -> Leave -> OnSuccess");
                }
            }
        }

        ConsumerChain<LeaveConferenceCompleteArgs> onComplete = state.getOnLeaveComplete();
        if (onComplete != null)
        {
            LeaveConferenceCompleteArgs lcca = new LeaveConferenceCompleteArgs();
            lcca.setClient(value.getClient());
            lcca.setTimestamp(value.getTimestamp());
            lcca.setDynamicProperties(value.getDynamicProperties());
            lcca.copyExtensions(value);
            try {
                onComplete.invoke(lcca);
            }
            catch (Exception ex) {
                if (!value.getClient().handleException(ex)) {
                    ExceptionLogger.log(ex, "Client -> Leave -> OnComplete");
                }
            }
        }
    }

	/**
	 * Returns true when no ShouldLink callback is set, so linking is the default; otherwise the
	 * callback's answer decides. For example, onUserJoin passes initiator true and an incoming
	 * offer passes false. Exceptions from the callback are not caught here.
	 */
	private static boolean raiseShouldLink(State state, WebSyncEventArgs e, String remoteInstanceId, HashMap<String, KeyValueEntry> remoteData, boolean initiator) {
        FunctionChain<ShouldLinkArgs, Boolean> shouldLink = state.getJoinShouldLink();
        if (shouldLink != null)
        {
            ShouldLinkArgs sla = new ShouldLinkArgs();
            sla.__joinedPeer = new PeerClient(remoteInstanceId, remoteData);
            sla.__initiator = initiator;
            sla.setClient(e.getClient());
            sla.setTimestamp(e.getTimestamp());
            sla.setDynamicProperties(e.getDynamicProperties());
            sla.copyExtensions(e);
            return shouldLink.invoke(sla);
        }
        return true;
    }

}
