/*
 * Runs a chat-style join and leave on top of a BayeuxClient. A join sends, in one batch, a bind of
 * per-channel user id and nickname records and a subscribe to the channel. A leave sends an
 * unsubscribe and an unbind of the same keys. Each sub-request carries the caller's message under
 * argsKey, so the static handle methods can find it again and keep progress in its dynamic values.
 * A SubscriptionBuilder (join) or ClientResultBuilder (leave) stored on the message holds the
 * first result until the second result handler reads it, clears it and fires the combined success
 * or failure callbacks. Remote clients are tracked in a lock-guarded per-message user cache, so
 * joined and left events fire only for a user's first and last client.
 */
package app.chat;

/** Handles join and leave requests. */
public abstract class ChatActions {

    /**
     * Key under which the local user id is kept as a dynamic value on the message; buildUserIdKey
     * appends a channel to the same text to name the bound record.
     */
    private static java.lang.String userIdKey = "fm.chat.userId";

    /**
     * Plays the same role as userIdKey, but for the nickname, both as a dynamic value and as the
     * prefix of the bound record key.
     */
    private static java.lang.String userNicknameKey = "fm.chat.userNickname";

    /**
     * Dynamic-value key for the remote-user cache: a map from a user key (a ClientState's
     * getChannel value) to a map from client id string to that client's bound records. It is
     * created in handleJoinSubscribeResult, and processSubscription and handlePublish skip all
     * cache work while it is missing.
     */
    private static java.lang.String userCacheKey = "fm.chat.userCache";

    /**
     * Dynamic-value key for the plain Object that every read or change of the user cache
     * synchronizes on; it is created and replaced together with the cache.
     */
    private static java.lang.String userCacheLockKey = "fm.chat.userCacheLock";

    /**
     * Dynamic-value key for the SubscriptionBuilder that carries the bind outcome until the
     * subscribe outcome arrives; the subscribe handlers remove it once read.
     */
    private static java.lang.String joinStateKey = "fm.chat.joinState";

    /**
     * Dynamic-value key for the ClientResultBuilder that carries the unsubscribe outcome until the
     * unbind outcome arrives; the unbind handlers remove it once read.
     */
    private static java.lang.String leaveStateKey = "fm.chat.leaveState";

    /**
     * Dynamic-value key under which every bind, subscribe, unsubscribe and unbind request stores
     * the caller's message, so each handler can cast it back to ChannelMessageCall or ClientCall.
     */
    private static java.lang.String argsKey = "fm.chat.args";

    /**
     * Looks up a record value by exact key in a map of entries. It returns null when the key is
     * absent, so callers treat an absent key and an unbound value the same way.
     */
    private static java.lang.String findValue(java.util.HashMap<java.lang.String, KeyValueEntry> values,
                                              java.lang.String key) {
        if (values.containsKey(key)) {
            return ((KeyValueEntry)HashMapUtil.asMap(values).get(key)).getValue();
        }

        return null;
    }

    /**
     * Array form of the lookup: scans in order and returns the value of the first entry whose key
     * equals the given key, comparing null keys by reference. It returns null when nothing
     * matches, including for an empty array.
     */
    private static java.lang.String findValue(KeyValueEntry[] values, java.lang.String key) {
        for (KeyValueEntry keyValue : values) {
            if (keyValue.getKey() == null ? keyValue.getKey() == key : keyValue.getKey().equals(key)) {
                return keyValue.getValue();
            }
        }

        return null;
    }

    /**
     * Builds a ClientState for a remote client from its bound records, decoding the
     * channel-specific user id and nickname first. Either value may be null when the remote client
     * bound nothing for this channel.
     */
    private static ClientState createState(ClientId remoteClient, java.util.HashMap<java.lang.String, KeyValueEntry> values, java.lang.String channel) {
        return new ClientState(readUserId(values, channel), readNickname(values, channel), remoteClient, values);
    }

    /**
     * joinChannel stores values JSON-quoted, so the raw record text is unquoted before use; an
     * absent key yields null without calling unquote.
     */
    private static java.lang.String readUserId(java.util.HashMap<java.lang.String, KeyValueEntry> values, java.lang.String channel) {
        java.lang.String userId = findValue(values, buildUserIdKey(channel));
        if (userId == null) {
            return null;
        }

        return JsonUtils.<java.lang.String>unquote(userId);
    }

    /**
     * Does the same decoding as the map overload, but over the record arrays returned by bind and
     * unbind results.
     */
    private static java.lang.String readUserId(KeyValueEntry[] values, java.lang.String channel) {
        java.lang.String userId = findValue(values, buildUserIdKey(channel));
        if (userId == null) {
            return null;
        }

        return JsonUtils.<java.lang.String>unquote(userId);
    }

    /** Builds a key that can be used to access a user id. */
    public static java.lang.String buildUserIdKey(java.lang.String channel) {
        // Gives each channel its own record key, so one client can hold separate ids in different
        // channels. joinChannel, leaveChannel and the readers must all build the key this way to
        // refer to the same record.
        return Strings.concat(userIdKey, channel);
    }

    /**
     * Nickname counterpart of readUserId over a map; returns null when no nickname is bound.
     */
    private static java.lang.String readNickname(java.util.HashMap<java.lang.String, KeyValueEntry> values, java.lang.String channel) {
        java.lang.String nickname = findValue(values, buildNicknameKey(channel));
        if (nickname == null) {
            return null;
        }

        return JsonUtils.<java.lang.String>unquote(nickname);
    }

    /**
     * Nickname counterpart of readUserId over a record array; returns null when no nickname is
     * bound.
     */
    private static java.lang.String readNickname(KeyValueEntry[] values, java.lang.String channel) {
        java.lang.String nickname = findValue(values, buildNicknameKey(channel));
        if (nickname == null) {
            return null;
        }

        return JsonUtils.<java.lang.String>unquote(nickname);
    }

    /** Builds a key that can be used to access a nickname. */
    public static java.lang.String buildNicknameKey(java.lang.String channel) {
        // Combines the nickname prefix with the channel, matching the key that joinChannel binds
        // and leaveChannel unbinds.
        return Strings.concat(userNicknameKey, channel);
    }

    /**
     Joins a channel.

     @param client The Bayeux client for the channel request.
     @param message The request message.
     @return The Bayeux client for the channel request.
     */
    public static BayeuxClient joinChannel(BayeuxClient client, final ChannelMessageCall message) throws Exception {
        // All three checks run before beginBatch, so bad input throws without opening a batch. An
        // empty string counts as missing, the same as null.
        if (Strings.isNullOrEmpty(message.getChannel())) {
            throw new Exception("channel cannot be null.");
        }

        if (Strings.isNullOrEmpty(message.getSentChannel())) {
            throw new Exception("userId cannot be null.");
        }

        if (Strings.isNullOrEmpty(message.getTagValue())) {
            throw new Exception("userNickname cannot be null.");
        }

        // Queues the bind and the subscribe inside one batch; their results are handled separately
        // and paired through the builder stored under joinStateKey.
        client.beginBatch();

        // bind
        RecordResult recordsCall = new RecordResult(
            new KeyValueEntry[]{
                new KeyValueEntry(
                    buildUserIdKey(message.getChannel()),
                    JsonUtils.<java.lang.String>quoteString(message.getSentChannel())),
                new KeyValueEntry(
                    buildNicknameKey(message.getChannel()),
                    JsonUtils.<java.lang.String>quoteString(message.getTagValue()))
            });
        // Copies URL, timeout, synchronous flag, dynamic properties and extensions from the
        // message, so the bind request runs with the caller's settings.
        recordsCall.setRequestUrl(message.getRequestUrl());
        recordsCall.setRequestTimeout(message.getRequestTimeout());
        recordsCall.setSynchronous(message.getSynchronous());
        recordsCall.setOnSuccess(new JoinBindSuccessHandler());
        recordsCall.setOnFailure(new ChannelResultHandler());
        recordsCall.setDynamicProperties(message.getDynamicProperties());
        // Stores the message itself so the bind result handlers can recover it through argsKey.
        recordsCall.setDynamicValue(argsKey, message);
        recordsCall.copyExtensions(message);

        // Issues the bind before the subscribe. The subscribe-result handlers read a builder that
        // a bind-result handler creates, so they expect the bind outcome to be recorded first.
        client.bind(recordsCall);

        // subscribe
        ChannelSubscription subscribeCall = new ChannelSubscription(
            message.getChannels(),
            message.getTag());
        subscribeCall.setRequestUrl(message.getRequestUrl());
        subscribeCall.setRequestTimeout(message.getRequestTimeout());
        subscribeCall.setSynchronous(message.getSynchronous());
        subscribeCall.setOnSuccess(new ChannelSubscribeHandler());
        subscribeCall.setOnFailure(new ChannelUnsubscribeHandler());
        subscribeCall.setOnReceive(new ChannelStatusHandler());
        subscribeCall.setDynamicProperties(message.getDynamicProperties());
        // Besides its own success, failure and receive handlers, the subscribe request gets
        // handlers for other clients subscribing and unsubscribing on the channel.
        RequestHandlers.setOnClientSubscribe(subscribeCall, new ClientEventHandler());
        RequestHandlers.setOnClientUnsubscribe(subscribeCall, new ClientStatusHandler());
        subscribeCall.setDynamicValue(argsKey, message);
        subscribeCall.copyExtensions(message);

        client.subscribe(subscribeCall);

        // client setup
        message.setDynamicValue(
            userIdKey,
            message.getSentChannel());

        // Together with the call above, stores the raw local id and nickname under the bare
        // prefixes, without a channel, where the event builders read them. handleSubscribeBind
        // later overwrites both with the values decoded from the bound records.
        message.setDynamicValue(
            userNicknameKey,
            message.getTagValue());

        client.endBatch();

        return client;
    }

    /**
     Leaves a channel.

     @param client The Bayeux client for the leave request.
     @param message The request message.
     @return The Bayeux client for the leave request.
     */
    public static BayeuxClient leaveChannel(BayeuxClient client, ClientCall message) throws Exception {
        // Checks only the channel, because the keys to unbind are derived from the channel alone.
        if (Strings.isNullOrEmpty(message.getChannel())) {
            throw new Exception("channel cannot be null.");
        }

        // Queues the unsubscribe before the unbind; the unbind result handlers expect a
        // ClientResultBuilder left by an unsubscribe result handler.
        client.beginBatch();

        // unsubscribe
        ClientSubscribeCall unsubscribeCall = new ClientSubscribeCall(
            message.getChannels(),
            message.getTag());
        unsubscribeCall.setRequestUrl(message.getRequestUrl());
        unsubscribeCall.setRequestTimeout(message.getRequestTimeout());
        unsubscribeCall.setSynchronous(message.getSynchronous());
        unsubscribeCall.setOnSuccess(new ClientResultHandler());
        unsubscribeCall.setOnFailure(new ClientRequestHandler());
        unsubscribeCall.setDynamicProperties(message.getDynamicProperties());
        unsubscribeCall.setDynamicValue(argsKey, message);
        unsubscribeCall.copyExtensions(message);

        // The unbind entries built next carry only keys, naming the channel-specific user id and
        // nickname records to remove.
        client.unsubscribeChannel(unsubscribeCall);

        // unbind
        RecordsRequest unbindCall = new RecordsRequest(
            new KeyValueEntry[]{
                new KeyValueEntry(
                    buildUserIdKey(message.getChannel())),
                new KeyValueEntry(
                    buildNicknameKey(message.getChannel()))
            });
        unbindCall.setRequestUrl(message.getRequestUrl());
        unbindCall.setRequestTimeout(message.getRequestTimeout());
        unbindCall.setSynchronous(message.getSynchronous());
        unbindCall.setOnSuccess(new RecordsResultHandler());
        unbindCall.setOnFailure(new RecordsEventHandler());
        unbindCall.setDynamicProperties(message.getDynamicProperties());
        // Stores the message so the unbind result handlers can recover the ClientCall and its
        // leave builder.
        unbindCall.setDynamicValue(argsKey, message);
        unbindCall.copyExtensions(message);

        client.unbind(unbindCall);

        client.endBatch();

        return client;
    }

    /**
     * Handles a bind failure: creates a fresh SubscriptionBuilder on the message, replacing any
     * builder left from an earlier attempt, and records the failure for the subscribe handler to
     * combine later.
     */
    static void handleBind(ErrorEvent e) {
        ChannelMessageCall channelCall = (ChannelMessageCall)e.getDynamicValue(argsKey);

        SubscriptionBuilder builder = new SubscriptionBuilder();

        channelCall.setDynamicValue(
            joinStateKey,
            builder);

        // join builder knows bind failed
        builder.setBindFailure(e);
    }

    /**
     * Handles a bind success: stores a new builder marked as bound, then replaces the local id and
     * nickname on the message with values decoded from the returned records for this channel. A
     * missing record leaves null.
     */
    static void handleSubscribeBind(SuccessEvent e) {
        ChannelMessageCall channelCall = (ChannelMessageCall)e.getDynamicValue(argsKey);

        SubscriptionBuilder builder = new SubscriptionBuilder();

        channelCall.setDynamicValue(
            joinStateKey,
            builder);

        // join builder knows bind succeeded
        builder.setBindSuccess(e);

        // read initial data
        channelCall.setDynamicValue(
            userIdKey,
            readUserId(e.getRecords(), channelCall.getChannel()));

        channelCall.setDynamicValue(
            userNicknameKey,
            readNickname(e.getRecords(), channelCall.getChannel()));
    }

    /**
     * Handles a remote client subscribing to the channel; passing true lets processSubscription
     * fire joined and subscribed events as well as updating the cache.
     */
    static void handleSubscribe(SubscribeRequest e) {
        ChannelMessageCall channelCall = (ChannelMessageCall)e.getDynamicValue(argsKey);
        processSubscription(
            SubscriptionType.Subscribe,
            e.getClientRecord(), e.getChannel(),
            channelCall, e, true);
    }

    /**
     * Handles a remote client unsubscribing; passing true lets processSubscription fire
     * unsubscribed and left events as well as updating the cache.
     */
    static void handleUnsubscribe(UnsubscribeRequest e) {
        ChannelMessageCall channelCall = (ChannelMessageCall)e.getDynamicValue(argsKey);
        processSubscription(
            SubscriptionType.Unsubscribe,
            e.getClientRecord(), e.getChannel(),
            channelCall, e, true);
    }

    /**
     * Delivers a published message with the sender's user state attached.
     */
    static void handlePublish(ChannelReceiveArgs e) {
        ChannelMessageCall channelCall = (ChannelMessageCall)e.getDynamicValue(argsKey);

        // Starts the state from the publishing client's own records; the cache lookup below can
        // add entries gathered from the same user's other clients.
        ClientState clientState = createState(
            e.getPublishingClient().getClientId(), e.getPublishingClient().getClients(),
            channelCall.getChannel());

        // look up cached records only if the publishing client is known
        if (e.getPublishingClient().getClientId().hasValue() &&
            clientState.getChannel() != null) {

            // The cache and lock stay missing until handleJoinSubscribeResult runs; in that case
            // the publish is still delivered, with the uncached state.
            java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, KeyValueEntry>>> userCache = (java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, KeyValueEntry>>>)channelCall.getDynamicValue(userCacheKey);
            java.lang.Object userCacheLock = channelCall.getDynamicValue(userCacheLockKey);

            if (userCache != null &&
                userCacheLock != null) {

                synchronized (userCacheLock) {

                    // fill the client state from the cache
                    Holder<java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, KeyValueEntry>>> valuesOut = new Holder<java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, KeyValueEntry>>>(null);

                    // getInto reports presence separately from the holder value; when the key is
                    // absent, the holder value is discarded so nothing is loaded.
                    boolean foundValue = HashMapUtil.<java.lang.String, java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, KeyValueEntry>>>getInto(
                        userCache,
                        clientState.getChannel(),
                        valuesOut);

                    java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, KeyValueEntry>> values = valuesOut.getValue();

                    if (!foundValue) {
                        values = null;
                    }

                    if (values != null) {
                        clientState.loadEntries(values);
                    }
                }
            }
        }

        // Copies the channel, both data forms, the connection type and the reconnect hint from the
        // incoming receive args.
        ChannelPublishResult eventArgs = new ChannelPublishResult(
            e.getChannel(),
            e.getDataJson(), e.getDataBytes(),
            e.getConnectionType(),
            e.getReconnectAfter());

        eventArgs.user = clientState;
        // userId and userNickname are the local user's values from the message, not the
        // publisher's; the publisher is described by user.
        eventArgs.userId = (java.lang.String)channelCall.getDynamicValue(userIdKey);
        eventArgs.userNickname = (java.lang.String)channelCall.getDynamicValue(userNicknameKey);

        eventArgs.setClient(e.getClient());
        eventArgs.setTimestamp(e.getTimestamp());
        eventArgs.setDynamicProperties(channelCall.getDynamicProperties());
        eventArgs.copyExtensions(e);

        // Invokes the chain from getErrorHandler without a null check, so the message must have
        // that handler set.
        channelCall.getErrorHandler().invoke(eventArgs);
    }

    /**
     * Handles a subscribe failure in a join. It expects a builder from handleBind or
     * handleSubscribeBind and removes it so a retry starts fresh. It then reports one combined
     * failure whose text includes the subscribe error and, if bind also failed, the bind error.
     */
    static void handleJoinBindResult(UnsubscribeResult e) throws Exception {
        ChannelMessageCall channelCall = (ChannelMessageCall)e.getDynamicValue(argsKey);
        SubscriptionBuilder builder = (SubscriptionBuilder)channelCall.getDynamicValue(joinStateKey);
        channelCall.unsetDynamicValue(joinStateKey);

        // update the join builder
        builder.setSubscribeFailure(e);

        // The failure info and sent flag passed on come from this subscribe event in both
        // branches; only the message text differs.
        if (builder.isBindSuccess()) {
            // bind result returned previously and was success
            notifyJoinFailure(
                channelCall, e,
                e.isSent(), e.getChannels(),
                new Exception(Strings.format("Join failed (bind succeeded, but subscribe failed [{0}]).", e.getException().getMessage())));
        }
        else {
            // bind result returned previously and was error
            notifyJoinFailure(
                channelCall, e,
                e.isSent(), e.getChannels(),
                new Exception(Strings.format("Join failed (bind failed [{0}] and subscribe failed [{1}]).", builder.getBindFailure().getException().getMessage(), e.getException().getMessage())));
        }
    }

    /**
     * Handles a subscribe success in a join. It consumes the stored builder and sets up a new
     * empty user cache and lock. It then either reports success with the users already in the
     * channel or reports the earlier bind failure.
     */
    static void handleJoinSubscribeResult(ChannelNotification e) throws Exception {
        ChannelMessageCall channelCall = (ChannelMessageCall)e.getDynamicValue(argsKey);
        SubscriptionBuilder builder = (SubscriptionBuilder)channelCall.getDynamicValue(joinStateKey);
        channelCall.unsetDynamicValue(joinStateKey);

        // update the join builder
        builder.setSubscribeSuccess(e);

        // cache setup
        channelCall.setDynamicValue(userCacheKey, new java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, KeyValueEntry>>>());

        // Creates the cache and lock before the bind check, so even a failed join leaves a fresh
        // empty cache, and any cache from a previous join is replaced.
        channelCall.setDynamicValue(userCacheLockKey, new java.lang.Object());

        // The branch follows the stored bind outcome. On failure, the bind error event, not this
        // success, supplies the retry flag, client and timestamp for the failure report.
        if (builder.isBindSuccess()) {
            // bind result returned previously and was success

            // parse subscribe channel state
            java.util.HashMap<java.lang.String, ClientRecord[]> values = SubscribeResultExtensions.getSubscribedClients(e);

            // Picks the snapshot for this channel out of the per-channel map of clients that are
            // already subscribed.
            ClientRecord[] clientRecords = HashMapUtil.asMap(values).get(e.getChannel());

            java.util.HashMap<java.lang.String, ClientState> clientStates = new java.util.HashMap<java.lang.String, ClientState>();

            // Passing false fills the cache with existing clients without firing joined or
            // subscribed events; null results, for clients with no bound id or the local user, are
            // skipped below.
            for (ClientRecord record : clientRecords) {
                ClientState state = processSubscription(
                    SubscriptionType.Subscribe,
                    record,
                    e.getChannel(),
                    channelCall, e, false);

                // States are keyed by getChannel, so several clients of one user collapse into one
                // entry and the last put wins. With clients A and B of one user, B's state was
                // loaded from a cache entry holding both, so the kept state carries the records of
                // both.
                if (state != null) {
                    // accumulate client states
                    HashMapUtil.asMap(clientStates).put(
                        state.getChannel(),
                        state);
                }
            }

            // accumulate client states
            java.util.ArrayList<ClientState> states = new java.util.ArrayList<ClientState>();

            // Copies the map values into a list for notifyJoinSuccess; the order follows HashMap
            // iteration and is not fixed.
            for (ClientState state : HashMapUtil.values(clientStates)) {
                states.add(state);
            }

            notifyJoinSuccess(channelCall, e, states);
        }
        else {
            // bind result returned previously and was error
            notifyJoinFailure(
                channelCall, builder.getBindFailure(),
                e.isSent(), e.getChannels(),
                new Exception(Strings.format("Join failed (subscribe succeeded, but bind failed [{0}]).", builder.getBindFailure().getException().getMessage())));
        }
    }

    /**
     * Handles an unbind failure in a leave. It consumes the ClientResultBuilder left by a
     * handleLeaveStart overload and reports failure, taking channels from whichever unsubscribe
     * result was stored.
     */
    static void handleLeaveUnsubscribeResult(RecordsResponse e) throws Exception {
        ClientCall clientCall = (ClientCall)e.getDynamicValue(argsKey);
        ClientResultBuilder builder = (ClientResultBuilder)clientCall.getDynamicValue(leaveStateKey);
        clientCall.unsetDynamicValue(leaveStateKey);

        // update the leave builder
        builder.setUnbindFailure(e);

        // Both branches pass this unbind event as the failure info, so its retry flag and client
        // drive the report.
        if (builder.isUnsubscribeSuccess()) {
            // unsubscribe result returned previously and was success
            notifyLeaveFailure(
                clientCall, e, builder.getUnsubscribeSuccess().getChannels(),
                new Exception(Strings.format("Leave failed (unsubscribe succeeded, but unbind failed [{0}]).", e.getException().getMessage())));
        }
        else {
            // unsubscribe result returned previously and was error
            notifyLeaveFailure(
                clientCall, e, builder.getUnsubscribeFailure().getChannels(),
                new Exception(Strings.format("Leave failed (unsubscribe failed [{0}] and unbind failed [{1}]).", builder.getUnsubscribeFailure().getException().getMessage(), e.getException().getMessage())));
        }
    }

    /**
     * Handles an unbind success in a leave. It records the final id and nickname decoded from the
     * returned records, then reports success only if the stored unsubscribe also succeeded.
     * Otherwise the unsubscribe failure supplies the retry flag and client.
     */
    static void handleLeaveUnbindResult(RecordsResult e) throws Exception {
        ClientCall clientCall = (ClientCall)e.getDynamicValue(argsKey);
        ClientResultBuilder builder = (ClientResultBuilder)clientCall.getDynamicValue(leaveStateKey);
        clientCall.unsetDynamicValue(leaveStateKey);

        // update the leave builder
        builder.setUnbindSuccess(e);

        // read final data
        clientCall.setDynamicValue(userIdKey, readUserId(e.getRecords(), clientCall.getChannel()));

        clientCall.setDynamicValue(userNicknameKey, readNickname(e.getRecords(), clientCall.getChannel()));

        if (!builder.isUnsubscribeSuccess()) {
            // unsubscribe result returned previously and was error
            notifyLeaveFailure(
                clientCall, builder.getUnsubscribeFailure(), builder.getUnsubscribeFailure().getChannels(),
                new Exception(Strings.format("Leave failed (unbind succeeded, but unsubscribe failed [{0}]).", builder.getUnsubscribeFailure().getException().getMessage())));
        }
        else {
            // unsubscribe result returned previously and was success
            notifyLeaveSuccess(
                clientCall,
                builder.getUnsubscribeSuccess());
        }
    }

    /**
     * Handles an unsubscribe failure in a leave: stores a fresh builder holding the failure, which
     * an unbind handler later consumes.
     */
    static void handleLeaveStart(ClientSubscribeRequest e) {
        ClientCall clientCall = (ClientCall)e.getDynamicValue(argsKey);

        ClientResultBuilder builder = new ClientResultBuilder();

        clientCall.setDynamicValue(
            leaveStateKey,
            builder);

        // leave builder knows unsubscribe failed
        builder.setUnsubscribeFailure(e);
    }

    /**
     * Handles an unsubscribe success in a leave: stores a fresh builder holding the response,
     * whose channels later feed the success or failure report.
     */
    static void handleLeaveStart(ClientSubscribeResponse e) {
        ClientCall clientCall = (ClientCall)e.getDynamicValue(argsKey);

        ClientResultBuilder builder = new ClientResultBuilder();

        clientCall.setDynamicValue(
            leaveStateKey,
            builder);

        // leave builder knows unsubscribe succeeded
        builder.setUnsubscribeSuccess(e);
    }

    /**
     * Applies one remote client's subscribe or unsubscribe to the user cache and fires events. It
     * returns the client's state, or null when the cache is missing, the client bound no id for
     * this channel, the client is the local user, or an unsubscribe names an unknown user. A false
     * checkSubscribeStatus suppresses every event.
     */
    private static ClientState processSubscription(SubscriptionType subscription, ClientRecord record, java.lang.String channel, ChannelMessageCall channelCall, ClientBase clientBase, boolean checkSubscribeStatus) {

        java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, KeyValueEntry>>> userCache = (java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, KeyValueEntry>>>)channelCall.getDynamicValue(userCacheKey);
        java.lang.Object userCacheLock = channelCall.getDynamicValue(userCacheLockKey);

        if (userCache == null ||
            userCacheLock == null) {

            // cache not set up
            return null;
        }

        // Wraps the client id in a ClientId and builds the state from the client's records, using
        // the local message's channel rather than the channel argument.
        ClientState clientState = createState(
            new ClientId(record.getClientId()), record.getClients(),
            channelCall.getChannel());

        // Without a bound id, the client cannot be grouped by user, so it is logged and left out
        // of the cache.
        if (clientState.getChannel() == null) {
            // no user ID bound for the remote client
            if (subscription == null ? subscription == SubscriptionType.Subscribe : subscription.equals(SubscriptionType.Subscribe)) {
                LogDispatcher.warn("A remote client subscribed but a user ID was not bound. Is the remote client using the Chat extension, or did they leave multiple times?");
            }
            else {
                LogDispatcher.warn("A remote client unsubscribed but a user ID was not bound. Is the remote client using the Chat extension, or did they leave multiple times?");
            }

            return null;
        }

        // Compares the remote state's getChannel value with the local user id stored on the
        // message; a match means this client is the local user, so it is left out of the cache and
        // events.
        if (clientState.getChannel() == channelCall.getDynamicValue(userIdKey) ? clientState.getChannel() == (java.lang.String)channelCall.getDynamicValue(userIdKey) : clientState.getChannel().equals((java.lang.String)channelCall.getDynamicValue(userIdKey))) {
            // ignore the current user
            return null;
        }

        if (subscription == null ? subscription == SubscriptionType.Subscribe : subscription.equals(SubscriptionType.Subscribe)) {

            // Set when this client is the first one cached for its user, which marks the user as
            // newly joined.
            boolean emptyChannel = false;

            synchronized (userCacheLock) {
                // look up the user's cached records
                Holder<java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, KeyValueEntry>>> valuesOut = new Holder<java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, KeyValueEntry>>>(null);

                boolean foundValue = HashMapUtil.<java.lang.String, java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, KeyValueEntry>>>getInto(
                    userCache,
                    clientState.getChannel(),
                    valuesOut);

                java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, KeyValueEntry>> values = valuesOut.getValue();

                if (!foundValue) {
                    // first time this user is seen
                    values = new java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, KeyValueEntry>>();
                }

                // add the client's records
                HashMapUtil.asMap(values).put(
                    record.getClientId().toString(), record.getClients());

                // For example, a user with no cache entry gets a new map; after client A is added,
                // its size is 1, so joined fires. A second client B finds that map, the size
                // becomes 2, and only subscribed fires.
                if (HashMapUtil.size(values) == 1) {
                    // first client for this user
                    emptyChannel = true;
                }

                // apply updates to clientState
                clientState.loadEntries(values);

                // Only a new map needs storing; an existing map was already changed in place.
                if (emptyChannel) {
                    // cache the new user's records
                    HashMapUtil.asMap(userCache).put(clientState.getChannel(), values);
                }
            }

            // notify that the user joined
            if (emptyChannel) {
                // The joined event goes to the chain from getPublishHandler, and only when events
                // are enabled.
                ConsumerChain<UserJoinedEvent> eventHandler = channelCall.getPublishHandler();
                if (checkSubscribeStatus &&
                    eventHandler != null) {

                    UserJoinedEvent eventArgs = new UserJoinedEvent(
                        channel,
                        record);

                    eventArgs.user = clientState;
                    eventArgs.userId = (java.lang.String)channelCall.getDynamicValue(userIdKey);
                    eventArgs.userNickname = (java.lang.String)channelCall.getDynamicValue(userNicknameKey);

                    eventArgs.setClient(clientBase.getClient());
                    eventArgs.setTimestamp(clientBase.getTimestamp());
                    eventArgs.setDynamicProperties(clientBase.getDynamicProperties());
                    eventArgs.copyExtensions(clientBase);

                    eventHandler.invoke(eventArgs);
                }
            }

            // notify that a client subscribed
            if (checkSubscribeStatus) {
                // The subscribed event fires for every remote client subscribe while events are
                // enabled, after any joined event.
                ConsumerChain<ClientRequestResult> clientHandler = channelCall.getSubscribeHandler();
                if (clientHandler != null) {
                    ClientRequestResult eventArgs = new ClientRequestResult(
                        channel,
                        record);

                    eventArgs.user = clientState;
                    eventArgs.userId = (java.lang.String)channelCall.getDynamicValue(userIdKey);
                    eventArgs.userNickname = (java.lang.String)channelCall.getDynamicValue(userNicknameKey);

                    eventArgs.setClient(clientBase.getClient());
                    eventArgs.setTimestamp(clientBase.getTimestamp());
                    eventArgs.setDynamicProperties(clientBase.getDynamicProperties());
                    eventArgs.copyExtensions(clientBase);

                    clientHandler.invoke(eventArgs);
                }
            }

            // Returns the state loaded with every cached client of the user, which
            // handleJoinSubscribeResult collects.
            return clientState;
        }

        // unsubscribe

        boolean emptyChannel = false;

        // Under the lock, the state loads all cached clients of the user before this client's
        // records are removed, so the events still show them.
        synchronized (userCacheLock) {
            // look up the user's cached records
            Holder<java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, KeyValueEntry>>> valuesOut = new Holder<java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, KeyValueEntry>>>(null);

            boolean foundValue = HashMapUtil.<java.lang.String, java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, KeyValueEntry>>>getInto(
                userCache,
                clientState.getChannel(),
                valuesOut);

            java.util.HashMap<java.lang.String, java.util.HashMap<java.lang.String, KeyValueEntry>> values = valuesOut.getValue();

            if (!foundValue) {
                // the user is not in the cache
                LogDispatcher.debug("Unsubscribe notification received, but no user associated with the client ID was found.");

                // Returning inside the synchronized block releases the lock; no events fire for an
                // unknown user.
                return null;
            }

            // apply updates to clientState
            clientState.loadEntries(values);

            // remove the client's records
            HashMapUtil.remove(
                values,
                record.getClientId().toString());

            // For example, with clients A and B cached, A leaving leaves size 1, so only
            // unsubscribed fires. B leaving then leaves size 0, so the user is removed from the
            // cache and left fires after unsubscribed.
            if (HashMapUtil.size(values) == 0) {
                // last client for this user
                emptyChannel = true;
            }

            if (emptyChannel) {
                // forget the user
                HashMapUtil.remove(
                    userCache,
                    clientState.getChannel());
            }
        }

        // notify that a client unsubscribed
        if (checkSubscribeStatus) {
            // The unsubscribed event goes to the chain from getUnsubscribeHandler, for every
            // remote unsubscribe while events are enabled.
            ConsumerChain<ClientResponseResult> clientHandler = channelCall.getUnsubscribeHandler();
            if (clientHandler != null) {
                ClientResponseResult eventArgs = new ClientResponseResult(
                    channel,
                    record);

                eventArgs.user = clientState;
                eventArgs.userId = (java.lang.String)channelCall.getDynamicValue(userIdKey);
                eventArgs.userNickname = (java.lang.String)channelCall.getDynamicValue(userNicknameKey);

                eventArgs.setClient(clientBase.getClient());
                eventArgs.setTimestamp(clientBase.getTimestamp());
                eventArgs.setDynamicProperties(clientBase.getDynamicProperties());
                eventArgs.copyExtensions(clientBase);

                clientHandler.invoke(eventArgs);
            }
        }

        // notify that the user left
        if (emptyChannel) {
            // The left event goes to the chain from getReceiveHandler, only once the user's last
            // client is gone.
            ConsumerChain<UnsubscribeEvent> eventHandler = channelCall.getReceiveHandler();
            if (checkSubscribeStatus &&
                eventHandler != null) {

                UnsubscribeEvent eventArgs = new UnsubscribeEvent(
                    channel,
                    record);

                eventArgs.user = clientState;
                eventArgs.userId = (java.lang.String)channelCall.getDynamicValue(userIdKey);
                eventArgs.userNickname = (java.lang.String)channelCall.getDynamicValue(userNicknameKey);

                eventArgs.setClient(clientBase.getClient());
                eventArgs.setTimestamp(clientBase.getTimestamp());
                eventArgs.setDynamicProperties(clientBase.getDynamicProperties());
                eventArgs.copyExtensions(clientBase);

                eventHandler.invoke(eventArgs);
            }
        }

        return clientState;
    }

    /**
     * Reports a failed join in two steps: first to the getCompleteHandler chain, with the combined
     * exception and a retry flag seeded from info, then to the getOngoingHandler chain.
     * Afterwards, if the first handler left retry set, it marks the message as a retry and calls
     * joinChannel again on the same client.
     */
    private static void notifyJoinFailure(ChannelMessageCall impl, ErrorInfo info, boolean sent, java.lang.String[] channels, Exception exception) throws Exception {
        boolean retry = false;

        // notify failure
        ConsumerChain<ChannelPublishEvent> completeHandler = impl.getCompleteHandler();
        if (completeHandler != null) {
            ChannelPublishEvent eventArgs = new ChannelPublishEvent();
            eventArgs.channels = channels;
            eventArgs.userId = (java.lang.String)impl.getDynamicValue(userIdKey);
            eventArgs.userNickname = (java.lang.String)impl.getDynamicValue(userNicknameKey);
            eventArgs.sent = sent;

            // The handler may change the retry flag on eventArgs; the flag is read back after the
            // call.
            eventArgs.setRetry(info.getRetry());
            eventArgs.setClient(info.getClient());
            eventArgs.setException(exception);
            eventArgs.setTimestamp(info.getTimestamp());
            eventArgs.setDynamicProperties(impl.getDynamicProperties());
            eventArgs.copyExtensions(info);

            try {
                completeHandler.invoke(eventArgs);
            }
            catch (Exception ex) {
                // Handler exceptions do not stop later steps: the client's handleException gets
                // the first chance, and the exception is logged only if it returns false.
                if (info.getClient().handleException(ex)) {
                    // exception handled already
                }
                else {
                    ExceptionLogger.log(ex, "Client -> Join -> OnFailure");
                }
            }

            // Read even if the handler threw, so a flag set before the throw still counts; retry
            // stays false when no handler is registered.
            retry = eventArgs.getRetry();
        }

        // notify complete
        ConsumerChain<ChannelSubscribeEvent> ongoingHandler = impl.getOngoingHandler();
        if (ongoingHandler != null) {
            ChannelSubscribeEvent eventArgs = new ChannelSubscribeEvent();
            eventArgs.sent = sent;

            eventArgs.setClient(info.getClient());
            eventArgs.setTimestamp(info.getTimestamp());
            eventArgs.setDynamicProperties(impl.getDynamicProperties());
            eventArgs.copyExtensions(info);

            try {
                ongoingHandler.invoke(eventArgs);
            }
            catch (Exception ex) {
                if (info.getClient().handleException(ex)) {
                    // exception handled already
                }
                else {
                    ExceptionLogger.log(ex, "Client -> Join -> OnComplete");
                }
            }
        }

        // The retry runs after both handlers and reuses the same message; joinChannel can throw,
        // and that propagates to the caller because this method declares throws Exception.
        if (retry) {
            impl.setIsRetry(true);

            joinChannel(info.getClient(), impl);
        }
    }

    /**
     * Reports a successful join, with the other users found at subscribe time, through
     * getCloseHandler and then the getOngoingHandler chain; no retry applies here.
     */
    private static void notifyJoinSuccess(ChannelMessageCall impl, ChannelNotification notification, java.util.ArrayList<ClientState> clients) {

        // notify success
        ConsumerChain<ChannelEventResult> closeHandler = impl.getCloseHandler();
        if (closeHandler != null) {
            ChannelEventResult eventArgs = new ChannelEventResult();
            eventArgs.channels = notification.getChannels();
            eventArgs.userId = (java.lang.String)impl.getDynamicValue(userIdKey);
            eventArgs.userNickname = (java.lang.String)impl.getDynamicValue(userNicknameKey);
            // An empty list yields an empty users array.
            eventArgs.users = clients.toArray(new ClientState[0]);
            eventArgs.sent = notification.isSent();

            eventArgs.setClient(notification.getClient());
            eventArgs.setTimestamp(notification.getTimestamp());
            eventArgs.setDynamicProperties(impl.getDynamicProperties());
            eventArgs.copyExtensions(notification);

            try {
                closeHandler.invoke(eventArgs);
            }
            catch (Exception ex) {
                if (notification.getClient().handleException(ex)) {
                    // exception handled already
                }
                else {
                    ExceptionLogger.log(ex, "Client -> Join -> OnSuccess");
                }
            }
        }

        // notify complete
        ConsumerChain<ChannelSubscribeEvent> ongoingHandler = impl.getOngoingHandler();
        if (ongoingHandler != null) {
            ChannelSubscribeEvent eventArgs = new ChannelSubscribeEvent();
            eventArgs.sent = notification.isSent();

            eventArgs.setClient(notification.getClient());
            eventArgs.setTimestamp(notification.getTimestamp());
            eventArgs.setDynamicProperties(impl.getDynamicProperties());
            eventArgs.copyExtensions(notification);

            try {
                ongoingHandler.invoke(eventArgs);
            }
            catch (Exception ex) {
                if (notification.getClient().handleException(ex)) {
                    // exception handled already
                }
                else {
                    ExceptionLogger.log(ex, "Client -> Join -> OnComplete");
                }
            }
        }
    }

    /**
     * Leave counterpart of notifyJoinFailure: calls the getFailureHandler chain with the combined
     * exception and retry flag, then the getCompleteHandler chain. If retry was left set, it runs
     * leaveChannel again with the same message.
     */
    private static void notifyLeaveFailure(ClientCall impl, ErrorInfo info, java.lang.String[] channels, Exception exception) throws Exception {
        boolean retry = false;

        // notify failure
        ConsumerChain<ClientSubscribeResult> completeHandler = impl.getFailureHandler();
        if (completeHandler != null) {
            ClientSubscribeResult eventArgs = new ClientSubscribeResult();
            eventArgs.channels = channels;
            // Reads the values through SafeCast.castOrNull instead of the plain casts used in the
            // other notify methods.
            eventArgs.userId = SafeCast.castOrNull(impl.getDynamicValue(userIdKey), java.lang.String.class);
            eventArgs.userNickname = SafeCast.castOrNull(impl.getDynamicValue(userNicknameKey), java.lang.String.class);

            eventArgs.setRetry(info.getRetry());
            eventArgs.setClient(info.getClient());
            eventArgs.setException(exception);
            eventArgs.setTimestamp(info.getTimestamp());
            eventArgs.setDynamicProperties(impl.getDynamicProperties());
            eventArgs.copyExtensions(info);

            try {
                completeHandler.invoke(eventArgs);
            }
            catch (Exception ex) {
                if (info.getClient().handleException(ex)) {
                    // exception handled already
                }
                else {
                    ExceptionLogger.log(ex, "Client -> Leave -> OnFailure");
                }
            }

            // Read after the handler, even if the handler threw; retry stays false without a
            // failure handler.
            retry = eventArgs.getRetry();
        }

        // notify complete
        ConsumerChain<ClientEventArgs> ongoingHandler = impl.getCompleteHandler();
        if (ongoingHandler != null) {
            ClientEventArgs eventArgs = new ClientEventArgs();

            eventArgs.setClient(info.getClient());
            eventArgs.setTimestamp(info.getTimestamp());
            eventArgs.setDynamicProperties(impl.getDynamicProperties());
            eventArgs.copyExtensions(info);

            try {
                ongoingHandler.invoke(eventArgs);
            }
            catch (Exception ex) {
                if (info.getClient().handleException(ex)) {
                    // exception handled already
                }
                else {
                    ExceptionLogger.log(ex, "Client -> Leave -> OnComplete");
                }
            }
        }

        // leaveChannel validates the channel again and may throw, which propagates to the caller.
        if (retry) {
            impl.setIsRetry(true);

            leaveChannel(info.getClient(), impl);
        }
    }

    /**
     * Reports a successful leave through getSuccessHandler and then getCompleteHandler; channels
     * come from the stored unsubscribe response, and the id and nickname come from the final
     * unbind records.
     */
    private static void notifyLeaveSuccess(ClientCall impl, ClientSubscribeResponse response) {

        // notify success
        ConsumerChain<ClientRecordResult> closeHandler = impl.getSuccessHandler();
        if (closeHandler != null) {
            ClientRecordResult eventArgs = new ClientRecordResult();
            eventArgs.channels = response.getChannels();
            eventArgs.userId = (java.lang.String)impl.getDynamicValue(userIdKey);
            eventArgs.userNickname = (java.lang.String)impl.getDynamicValue(userNicknameKey);

            eventArgs.setClient(response.getClient());
            eventArgs.setTimestamp(response.getTimestamp());
            eventArgs.setDynamicProperties(impl.getDynamicProperties());
            eventArgs.copyExtensions(response);

            try {
                closeHandler.invoke(eventArgs);
            }
            catch (Exception ex) {
                if (response.getClient().handleException(ex)) {
                    // exception handled already
                }
                else {
                    ExceptionLogger.log(ex, "Client -> Leave -> OnSuccess");
                }
            }
        }

        // notify complete
        ConsumerChain<ClientEventArgs> ongoingHandler = impl.getCompleteHandler();
        // The completion handler runs after the success handler whether or not the success handler
        // threw.
        if (ongoingHandler != null) {
            ClientEventArgs eventArgs = new ClientEventArgs();

            eventArgs.setClient(response.getClient());
            eventArgs.setTimestamp(response.getTimestamp());
            eventArgs.setDynamicProperties(impl.getDynamicProperties());
            eventArgs.copyExtensions(response);

            try {
                ongoingHandler.invoke(eventArgs);
            }
            catch (Exception ex) {
                if (response.getClient().handleException(ex)) {
                    // exception handled already
                }
                else {
                    ExceptionLogger.log(ex, "Client -> Leave -> OnComplete");
                }
            }
        }
    }
}
