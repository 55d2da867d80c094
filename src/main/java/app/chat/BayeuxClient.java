/*
 * Client side of a Bayeux-style messaging protocol. It performs a /meta/handshake, then keeps a
 * /meta/connect poll running over long polling or a WebSocket, and sends bind, unbind, subscribe,
 * unsubscribe, publish and notify requests. Outgoing requests wait in batchedRequests, grouped by
 * timeout, sync flag and URL, until flushBatch sends each group as one MessageBatchRequest.
 * handleSendResult matches each reply to its request by a per-message label and invokes that
 * request's callback. Successful binds and subscribes are remembered and resent after a new
 * handshake, and messages the server pushes go to per-channel receive handlers or wait in a queue
 * until a handler exists.
 */
package app.chat;

import java.util.ArrayList;
import java.util.HashMap;

//==================================================================
public class BayeuxClient extends BayeuxClientBase
//==================================================================
{
	/// <summary>
	/// Creates a new instance of the BayeuxClient class, using the same URL for handshaking calls as in requests.
	/// </summary>
	/// <param name = "streamingUrl">The streaming request URL.</param>
	public BayeuxClient(String streamingUrl) {
		// Delegates with the streaming URL in both positions, so the base class and configure
		// receive the same URL.
		this(streamingUrl, streamingUrl);
	}

	/// <summary>
	/// Creates a new instance of the BayeuxClient class, using different URLs for handshaking calls and requests.
	/// </summary>
	/// <param name = "handshakeUrl">The handshake call URL.</param>
	/// <param name = "streamingUrl">The streaming request URL.</param>
	public BayeuxClient(String handshakeUrl, String streamingUrl) {
		// The first URL goes to the base class. configure stores the streaming URL in
		// handshakeUrl, and getHandshakeUrl returns it for connect polls and the WebSocket.
		super(handshakeUrl);
		retryModeHolder = new RetryModeHolder(null);
		connectRequest = null;
		connectResponse = null;
		pendingLock = new Object();
		pendingList = new ArrayList<RequestBase>();
		pendingBindMap = new HashMap<String, RecordResult>();
		pendingSubMap = new HashMap<String, ChannelSubscription>();
		connectLock = new Object();
		subscriptionEntries = new HashMap<String, KeyValueEntry>();
		subscriptionLock = new Object();
		subscribeChannels = new HashMap<String, HashMap<String, Object>>();
		receiveLock = new Object();
		receiveHandlers = new HashMap<String, HashMap<String, ConsumerChain<ChannelReceiveArgs>>>();
		receiveExtensions = new HashMap<String, HashMap<String, Object>>();
		pendingMessagesByChannel = new HashMap<String, ArrayList<BayeuxMessage>>();
		channelLock = new Object();
		channelHandlers = new HashMap<String, HashMap<String, ConsumerChain<ChannelReceiveArgs>>>();
		connectStateLock = new Object();
		batchLock = new Object();
		// batchDirty starts false, so any request queued before the first successful connect stays
		// in the queue until connectEnd forces a flush.
		batchDirty = false;
		batchedRequests = new HashMap<String, ArrayList<PendingResponse>>();
		// Stays empty until sendConnect fills it with the transports offered in the handshake.
		connectionTypes = new ConnectionType[0];
		transportType = ConnectionType.LongPolling;
		batchDepth = 0;
		batchDepthLock = new Object();
		pendingCount = 0;
		pendingCountLock = new Object();
		fallbackRequested = false;
		messageIdLock = new Object();
		// A null streamingUrl makes configure throw, and the exception leaves the constructor.
		configure(streamingUrl);
	}

	/// <summary>
	/// Finishes the connection process: raises the connect success, complete and end events,
	/// flushes queued requests and starts the connect loop.
	/// </summary>
	/// <param name = "sender">The ConnectRequest passed to the end event.</param>
	/// <param name = "response">The ResponseResult to pass to the end event.</param>
	private void connectEnd(ConnectRequest sender, ResponseResult response) throws Exception {
		// The events run in the order success, complete, end. connectFailedEvent is the method
		// that raises the success event, and connectSuccessEvent raises the complete event.
		connectFailedEvent(connectRequest, connectResponse);
		connectSuccessEvent(connectRequest, connectResponse);
		ConnectEndEvent connectEvent = new ConnectEndEvent();
		connectEvent.setConnect(sender);
		notifyHook(connectEndHook, connectEvent, "OnConnectEnd", response);
		// The forced flush marks the queue as sendable. Requests queued while connecting,
		// including the binds and subscribes resent by handleConnectResponse, go out here, before
		// the first /meta/connect poll.
		flushBatch(true);
		// Starts the poll loop with the retry flag false. Each later poll is scheduled from the
		// reply to the previous one.
		reconnect(connectRequest, false);
	}

	/// <summary>
	/// Adds a set of records to the list of bound records.
	/// </summary>
	/// <param name = "args">The records to add.</param>
	private void addRecords(KeyValueEntry[] args) {
		// connectLock is the lock that every reader and writer of subscriptionEntries takes.
		synchronized (connectLock) {
			for (KeyValueEntry de : args) {
				// Entries are keyed by record key, so a duplicate key replaces the earlier entry.
				HashMapUtil.asMap(subscriptionEntries).put(de.getKey(), de);
			}
		}
	}

	/// <summary>
	/// Registers a callback to invoke when messages are received not associated
	/// with a subscribe callback.
	/// </summary>
	/// <param name = "callback">The callback to invoke.</param>
	public ConsumerChain<NotifyingResponse> addNotifyListener(ConsumerChain<NotifyingResponse> callback) {
		// Chains the callback onto any already registered; removeNotifyListener splits it back
		// out. The argument is returned so the caller can keep it for later removal.
		notifyListener = MergeUtils.merge(notifyListener, callback);
		return callback;
	}

	/// <summary>
	/// Registers a hook called after subscribing to one or more channels.
	/// </summary>
	public static BiCallback<BayeuxClient, SubscribeEnd> addOnSubscribeEnd(BiCallback<BayeuxClient, SubscribeEnd> hook) {
		// The hook fields are static, so a hook added here runs for every BayeuxClient instance in
		// the process, not for one client only.
		subscribeEndHook = MergeUtils.merge(subscribeEndHook, hook);
		return hook;
	}

	/// <summary>
	/// Registers a hook called before a subscribe request is sent to the server. This event
	/// can be used to cancel the call.
	/// </summary>
	public static BiCallback<BayeuxClient, SubscribeRequestEvent> addOnSubscribeRequest(BiCallback<BayeuxClient, SubscribeRequestEvent> hook) {
		// After this hook runs, fireHookGuard reads the event's isOk value to decide whether the
		// subscribe is sent.
		subscribeRequestHook = MergeUtils.merge(subscribeRequestHook, hook);
		return hook;
	}

	/// <summary>
	/// Registers a hook called when a subscribe response is received from the server.
	/// </summary>
	public static BiCallback<BayeuxClient, SubscribeResponseEvent> addOnSubscribeResponse(BiCallback<BayeuxClient, SubscribeResponseEvent> hook) {
		// Runs for every subscribe reply, error or not, before any failure or success callbacks.
		subscribeResponseHook = MergeUtils.merge(subscribeResponseHook, hook);
		return hook;
	}

	/// <summary>
	/// Registers a hook called before an unsubscribe request is sent to the server. This event
	/// can be used to cancel the call.
	/// </summary>
	public static BiCallback<BayeuxClient, UnsubscribeRequestEvent> addOnUnsubscribeRequest(BiCallback<BayeuxClient, UnsubscribeRequestEvent> hook) {
		// After this hook runs, fireHookGuard reads isOk on the event and cancels the unsubscribe
		// when it is set.
		unsubscribeRequestHook = MergeUtils.merge(unsubscribeRequestHook, hook);
		return hook;
	}

	/// <summary>
	/// Registers a hook called when an unsubscribe response is received from the server.
	/// </summary>
	public static BiCallback<BayeuxClient, UnsubscribeResponseEvent> addOnUnsubscribeResponse(BiCallback<BayeuxClient, UnsubscribeResponseEvent> hook) {
		// Runs for every unsubscribe reply, before the failure or success handling.
		unsubscribeResponseHook = MergeUtils.merge(unsubscribeResponseHook, hook);
		return hook;
	}

	/// <summary>
	/// Adds channels to the list of subscribed channels.
	/// </summary>
	/// <param name = "tag">A tag identifying the subscription.</param>
	/// <param name = "channels">The list of channels.</param>
	private void addSubscribedChannels(String tag, String[] channels) {
		synchronized (subscriptionLock) {
			// getInto reports whether the tag is present. The holder's map is used only in that
			// case; otherwise a new inner map is created and stored for the tag.
			Holder<HashMap> tagChannels = new Holder<HashMap>(null);
			boolean flag = HashMapUtil.getInto(subscribeChannels, tag, tagChannels);
			HashMap<String, Object> tagChannelsInner = (HashMap<String, Object>) tagChannels.getValue();
			if (!flag) {
				tagChannelsInner = new HashMap<String, Object>();
				HashMapUtil.asMap(subscribeChannels).put(tag, tagChannelsInner);
			}
			for (String item : channels) {
				// The inner map serves as a set: its values are placeholder objects, and a channel
				// that is already present is left as it is.
				if (!tagChannelsInner.containsKey(item)) {
					HashMapUtil.asMap(tagChannelsInner).put(item, new Object());
				}
			}
		}
	}

	/// <summary>
	/// Adds a receive handler for one or more channels and delivers any messages queued on them.
	/// </summary>
	/// <param name = "subscriptionName">A tag identifying how each channel is registered.</param>
	/// <param name = "channels">The list of channels.</param>
	/// <param name = "callback">The callback to invoke when messages are received.</param>
	/// <param name = "extensions">The dynamic properties passed to received messages.</param>
	/// <param name = "retryWait">The current reconnect wait time.</param>
	/// <returns>Returns the new reconnect wait time.</returns>
	private int addReceiveHandlers(String subscriptionName, String[] channels, ConsumerChain<ChannelReceiveArgs> callback, HashMap<String, Object> extensions, int retryWait) throws Exception {
		// receiveLock covers the handler map, the extension map and the replay of queued messages.
		// A message arriving on another thread therefore either finds the new handler or has
		// already been queued before the replay.
		synchronized (receiveLock) {
			Holder<HashMap> subNames = new Holder<HashMap>(null);
			boolean flag = HashMapUtil.getInto(receiveHandlers, subscriptionName, subNames);
			HashMap<String, ConsumerChain<ChannelReceiveArgs>> handlers = (HashMap<String, ConsumerChain<ChannelReceiveArgs>>) subNames.getValue();
			if (!flag) {
				handlers = new HashMap<String, ConsumerChain<ChannelReceiveArgs>>();
				HashMapUtil.asMap(receiveHandlers).put(subscriptionName, handlers);
			}
			for (String channel : channels) {
				// A later registration for the same tag and channel replaces the earlier handler.
				HashMapUtil.asMap(handlers).put(channel, callback);
				// Extensions are stored under channelKey(channel, tag), the same key that
				// handleNotifyMessage looks up.
				HashMapUtil.asMap(receiveExtensions).put(channelKey(channel, subscriptionName), extensions);
			}

			// deliverPendingMessages takes receiveLock again. Java monitors are reentrant, so this
			// nested entry does not block.
			retryWait = deliverPendingMessages(channels, retryWait);
		}
		return retryWait;
	}

	/// <summary>
	/// Adds a request to the batched request queue.
	/// </summary>
	/// <param name = "response">The request to add.</param>
	/// <param name = "url">The URL to send the batched request to.</param>
	/// <param name = "sync">Whether to send this request synchronously.</param>
	/// <param name = "timeout">The timeout for the request.</param>
	private void sendRequest(PendingResponse response, String url, boolean sync, int timeout) {
		// A null URL falls back to the base URL, so requests without a URL of their own share a
		// batch key.
		if (url == null) {
			url = super.getUrlBase();
		}
		String sTimeout = IntegerStrings.integerToString(timeout);
		String str;
		if (sync) {
			// With lengthOffset 0, decodeText returns a one-character marker. flushBatch compares
			// the first character after the bar with decodeText(0, 0, 0) to recover the sync flag.
			str = decodeText(0, (short) 0, 0).intern();
		} else {
			// The asynchronous branch calls decodeText with arguments derived from seed.
			// flushBatch treats any first character other than the sync marker as asynchronous.
			byte num3 = (byte) (seed & 1);
			byte num = (byte) (num3 - 1);
			str = decodeText(num3, num, (byte) num).intern();
		}
		// The key encodes timeout, sync flag and URL so flushBatch can split them again.
		String key = Strings.format("{0}|{1}{2}", sTimeout, str, url);
		synchronized (batchLock) {
			// Each distinct key gets its own list. flushBatch swaps out the whole map and sends
			// one batch per key.
			if (!batchedRequests.containsKey(key)) {
				HashMapUtil.asMap(batchedRequests).put(key, new ArrayList<PendingResponse>());
			}
			((ArrayList<PendingResponse>) HashMapUtil.asMap(batchedRequests).get(key)).add(response);
		}
	}

	/// <summary>
	/// Sends one or more bind requests to the server, binding records to the persistent connection.
	/// </summary>
	/// <param name = "request">The BindRequest containing the request parameters.</param>
	public BayeuxClient bind(RecordResult request) throws Exception {
		// A null or empty record array, or any record with a null key or value, throws before any
		// hook runs or anything is queued.
		if ((request.getRecords() == null) || (ArrayHelper.length(request.getRecords()) == 0)) {
			throw new Exception("records cannot be null.");
		}
		for (KeyValueEntry bindEntry : request.getRecords()) {
			if (bindEntry.getKey() == null) {
				throw new Exception("key cannot be null.");
			}
			if (bindEntry.getValue() == null) {
				throw new Exception("valueJson cannot be null.");
			}
		}
		sendBind(request);
		return this;
	}

	boolean isStatusOk(Flag status) {
		// The request's own setting wins, then the client-wide status flag. With neither set, the
		// request is sent asynchronously.
		if (status.hasValue()) {
			return status.getValue();
		}
		if (getStatus().hasValue()) {
			return getStatus().getValue();
		}
		return false;
	}

	/// <summary>
	/// Clears the list of bound records.
	/// </summary>
	private void clearPendingBinds() {
		synchronized (connectLock) {
			// Clearing the set does not touch pendingList, so remembered binds can still be
			// resent.
			subscriptionEntries.clear();
		}
	}

	/// <summary>
	/// Removes all subscribed channels and tracking handlers.
	/// </summary>
	private void clearSubscriptions() {
		synchronized (subscriptionLock) {
			subscribeChannels.clear();
		}
		// The client-side handlers registered through subscribe(String, ...) are cleared as well,
		// so they must be registered again after a disconnect or stream failure.
		synchronized (channelLock) {
			channelHandlers.clear();
		}
	}

	/// <summary>
	/// Disconnects from the server: sends /meta/disconnect, stops the connect loop and forgets
	/// the bound records, subscriptions and requests kept for resending. Requests made afterwards
	/// wait for the next connect.
	/// </summary>
	public BayeuxClient disconnect() throws Exception {
		// The check and the flag change share connectStateLock, so only one caller goes on for a
		// connected client. Later callers, and any call on a client that is not connected, return
		// at once.
		synchronized (connectStateLock) {
			if (!isConnected()) {
				return this;
			}
			setConnected(false);
		}
		synchronized (batchLock) {
			// With batchDirty false, flushBatch keeps every request queued from now on until
			// connectEnd forces a flush after the next handshake.
			batchDirty = false;
		}
		synchronized (pendingLock) {
			// Clearing these lists means nothing is resent on the next handshake, so the client
			// starts again with no binds or subscriptions.
			pendingList.clear();
			pendingBindMap.clear();
			pendingSubMap.clear();
		}
		clearPendingBinds();
		clearSubscriptions();
		PendingResponse response = new PendingResponse();
		response.setMessage(new BayeuxMessage("/meta/disconnect"));
		// The reply needs no handling; a poll still open ends unanswered by handleConnectPoll.
		response.setCallback(new ConsumerChain<ResponseResult>() {
			@Override
			public void invoke(ResponseResult result) {
			}
		});
		// Sent synchronously and outside the batch queue, so it goes out even though batchDirty
		// was just cleared, and this call waits for the reply.
		sendImmediately(response, null, true, 0);
		return this;
	}

	/// <summary>
	/// Invokes the connect call immediately.
	/// </summary>
	public BayeuxClient connect(ConnectRequest request) throws Exception {
		// A client that is already connecting or connected gets failure events from sendConnect,
		// not an exception.
		sendConnect(request);
		return this;
	}

	/// <summary>
	/// Decrements the number of outbound pending messages.
	/// </summary>
	/// <returns>Returns the number of messages remaining pending after the decrement.</returns>
	private int decrementPending() {
		synchronized (pendingCountLock) {
			// handleConnectResponse sets pendingCount to the number of resent requests. Each
			// completion decrements it through handleBindRetry, and reaching 0 raises the state
			// restored event.
			pendingCount--;
			return pendingCount;
		}
	}

	/// <summary>
	/// Starts long-polling connection.
	/// </summary>
	private void startLongPolling() throws Exception {
		// Connect polls will use the transport from ProviderRegistry.getInstance(); connectEnd
		// then finishes the connection on it.
		transportType = ConnectionType.LongPolling;
		transport = ProviderRegistry.getInstance();
		connectEnd(connectRequest, connectResponse);
	}

	/// <summary>
	/// Ends a batch that was started and executes the batched requests.
	/// </summary>
	public BayeuxClient endBatch() throws Exception {
		int num = 0;
		// Clamping at zero keeps an unmatched endBatch from driving the depth negative. Example:
		// two beginBatch calls then one endBatch leave depth 1 and nothing is sent; a second
		// endBatch brings it to 0 and flushes.
		synchronized (batchDepthLock) {
			batchDepth--;
			if (batchDepth <= 0) {
				batchDepth = 0;
				num = 1;
			}
		}
		if (num != 0) {
			// flushBatch(false) still sends nothing unless batchDirty is set, so ending a batch
			// before the client has connected leaves its requests queued.
			flushBatch(false);
		}
		return this;
	}

	public static String newNonce() {
		// Formats the current tick count as decimal text and keeps a substring near its end. The
		// result is a short value that depends on the time, and configure uses it as the client
		// id.
		String ticks = LongFormatter.format(Long.valueOf(DateUtils.toTicks(DateUtils.now())));
		return Strings.substring(ticks, Strings.length(ticks) - 12, 8);
	}

	private static String channelOf(BayeuxMessage response, ChannelMessage message) {
		// This helper and the other ...Of helpers below prefer the value echoed in the server's
		// reply. They fall back to the request's field when there is no reply or that field is
		// null, as with the error results built by notifyAll.
		if (response == null) {
			return message.channel;
		}
		if (response.getChannel() == null) {
			return message.channel;
		}
		return response.getChannel();
	}

	private static String[] channelsOf(BayeuxMessage response, ChannelSubscription message) {
		if (response == null) {
			return message.channels;
		}
		if (response.getChannels() == null) {
			return message.channels;
		}
		return response.getChannels();
	}

	private static String[] channelsOf(BayeuxMessage response, ClientSubscribeCall message) {
		if (response == null) {
			return message.channels;
		}
		if (response.getChannels() == null) {
			return message.channels;
		}
		return response.getChannels();
	}

	public Guid getRetryPolicy() {
		// Returns the client id Guid taken from the handshake reply. sendBatch attaches it to
		// outgoing messages once it differs from Guid.NIL.
		return transportHandler;
	}

	private static byte[] payloadBytesOf(BayeuxMessage response, NotificationMessage message) {
		if (response == null) {
			return message.payloadBytes;
		}
		if (response.getBytes() == null) {
			return message.payloadBytes;
		}
		return response.getBytes();
	}

	private static byte[] valueBytesOf(BayeuxMessage response, ChannelMessage message) {
		if (response == null) {
			return message.bytesValue;
		}
		if (response.getBytes() == null) {
			return message.bytesValue;
		}
		return response.getBytes();
	}

	private static String valueJsonOf(BayeuxMessage response, NotificationMessage message) {
		if (response == null) {
			return message.payloadJson;
		}
		if (response.getString() == null) {
			return message.payloadJson;
		}
		return response.getString();
	}

	private static String valueJsonOf(BayeuxMessage response, ChannelMessage message) {
		if (response == null) {
			return message.valueJson;
		}
		if (response.getString() == null) {
			return message.valueJson;
		}
		return response.getString();
	}

	public boolean isExtended() {
		// True when configure found no WebSocket support. sendConnect then offers only long
		// polling.
		return batching;
	}

	private static ExtensionMap extensionsOf(BayeuxMessage response, RequestBase request) {
		// Unlike the other helpers, this one uses a present reply's extensions even when they are
		// null. The request's extensions are used only when there is no reply at all.
		if (response != null) {
			return response.getExtensions();
		} else {
			return request.getExtensions();
		}
	}

	public Guid getInterval() {
		// Returns the random Guid set in configure.
		return transportHandlerAlt;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public boolean isHandshaking() {
		return handshaking;
	}

	private static KeyValueEntry[] recordsOf(BayeuxMessage response, RecordResult message) {
		if (response == null) {
			return message.records;
		}
		if (response.getRecords() == null) {
			return message.records;
		}
		return response.getRecords();
	}

	private static KeyValueEntry[] recordsOf(BayeuxMessage response, RecordsRequest message) {
		if (response == null) {
			return message.records;
		}
		if (response.getRecords() == null) {
			return message.records;
		}
		return response.getRecords();
	}

	public int getTimeoutMillis() {
		// The connect interval the server advised, or 25000 when the handshake reply gave none.
		return reconnectAdvice;
	}

	public Guid getReconnectPolicy() {
		return reconnectPolicy;
	}

	public int getTimeout() {
		// Connect polls use this value as their timeout: the base interval plus the server's
		// connect interval, so the request outlasts the time the server may hold the poll.
		// Example: a base interval of 10000 and advice of 25000 give 35000.
		return super.getInterval2() + getTimeoutMillis();
	}

	public String getHandshakeUrl() {
		return handshakeUrl;
	}

	private static String channelKey(String channel, String name) {
		// Prefixing the name's length keeps different name and channel splits from colliding.
		// Example: name "ab" with channel "/c" gives "2|ab/c", while name "a" with channel "b/c"
		// gives "1|ab/c". A null name gives "-1|" plus the channel, a prefix that no non-null name
		// can produce.
		if (name == null) {
			return Strings.format("-1|{0}", channel);
		}
		return Strings.format("{0}|{1}{2}", IntegerStrings.integerToString(Integer.valueOf(Strings.length(name))), name, channel);
	}

	public Flag getStatus() {
		return status;
	}

	private String getClientIdInternal() {
		// Returns the current thread's id from ThreadContext. It keys subscriptionCounts, so
		// nesting counts are kept per thread; it is not the client id returned by getClientId.
		return ThreadContext.getCurrentId();
	}

	/**
	 * Without a response the timestamp is an empty Timestamp rather than null.
	 */
	private static Timestamp timestampOf(BayeuxMessage response) {
		if (response != null) {
			return response.getTimestamp();
		}
		return new Timestamp(null);
	}

	public String getClientId() {
		return clientIdValue;
	}

	public boolean isBatching() {
		// Any beginBatch not yet matched by endBatch makes this true, and flushBatch sends nothing
		// while it is.
		synchronized (batchDepthLock) {
			return (batchDepth > 0);
		}
	}

	private boolean hasSubscribeRetry() {
		// True only while this thread is inside a ConsumerChain or FunctionChain callback run
		// through notifyHook or notifyFunction with ignoreErrors false, or inside the message loop
		// of handleConnectPoll, because those raise the thread's count for the duration. sendBind
		// and sendSubscribe use the result to decide whether a request is remembered for
		// resending.
		String clientId = getClientIdInternal();
		synchronized (countsLock) {
			return subscriptionCounts.containsKey(clientId) && (((Integer) HashMapUtil.asMap(subscriptionCounts).get(clientId)).intValue() > 0);
		}
	}

	private void configure(String streamingUrl) {
		try {
			// The null check throws a checked Exception; rethrow lets it leave configure and the
			// constructor without a throws clause.
			if (streamingUrl == null) {
				throw new Exception("streamRequestUrl cannot be null.");
			}
			// The value stored here is what getHandshakeUrl returns, the URL used by connect polls
			// and the WebSocket.
			setHandshakeUrl(HttpTransfer.replaceStarWithRandom(streamingUrl));
			setStatus(new Flag(false));
			// A fresh time-based value, sent by buildUrl as the token parameter.
			setClientId(newNonce());
			setTransportHandlerAlt(Guid.random());
			// When WebSocket support is missing, the client is marked extended and sendConnect
			// leaves WebSocket out of the offered transports.
			setExtended(!WebSocketSupport.isAvailable());
			// Every request except connect polls goes through this transport. Connect polls use
			// transport, which is chosen after the handshake.
			defaultTransport = ProviderRegistry.getInstance();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/// <summary>
	/// Raises the state restored event once all requests resent after reconnecting have completed.
	/// </summary>
	private void handleBindRetry() {
		// Called once for each resent bind or subscribe when it finishes, whether it succeeded or
		// failed without a retry. The last one raises stateRestored for the current connect
		// request.
		if (decrementPending() == 0) {
			ConnectRequest request = connectRequest;
			if (request != null) {
				stateRestored(request);
			}
		}
	}

	public BayeuxClient notify(NotificationMessage notification) throws Exception {
		// A null or empty JSON body is rejected before any hook runs.
		if (Strings.isNullOrEmpty(notification.getJson())) {
			throw new Exception("dataJson cannot be null.");
		}
		sendNotify(notification);
		return this;
	}

	/// <summary>
	/// Sends one or more bind requests to the server, binding records to the persistent connection.
	/// </summary>
	/// <param name = "request">The BindRequest containing the request parameters.</param>
	private void sendBind(RecordResult request) throws Exception {
		// Unless the caller chose a value, a bind made outside any client callback is marked to be
		// remembered and resent after reconnecting. A bind made from inside a callback on this
		// thread is not remembered.
		if (!request.getSynchronousRecords().hasValue()) {
			request.setSynchronousRecords(new Flag(!hasSubscribeRetry()));
		}
		BindRequest subscribeEvent = new BindRequest();
		subscribeEvent.setRecordResult(request);
		// If the bind request hook cancels, nothing is queued and no response events follow.
		if (fireHookGuard(bindRequestHook, subscribeEvent, "OnBindRequest")) {
			boolean synchronous = isStatusOk(request.getSynchronous());
			PendingResponse response = new PendingResponse();
			BayeuxMessage message = new BayeuxMessage("/meta/bind");
			message.setValidateJson((false));
			message.setRecords(request.getRecords());
			message.setExtensions(request.getExtensions());
			response.setMessage(message);
			// The reply is delivered to this listener. The original request travels under argsKey
			// so that handleBindResponse can recover it.
			response.setCallback(new PreviewTargetListener(this, this));
			response.setDynamicValue(argsKey, request);
			sendRequest(response, request.getRequestUrl(), synchronous, request.getRequestTimeout().hasValue() ? request.getRequestTimeout().getValue()
				: 0);
			// Sends at once only when batchDirty is set and no batch is open; otherwise the
			// request waits in the queue.
			flushBatch(false);
		}
	}

	void handleBindResponse(ResponseResult args) throws Exception {
		// argsKey holds the RecordResult that sendBind stored, and this cast relies on that
		// pairing.
		RecordResult request = (RecordResult) args.getDynamicValue(argsKey);
		BindResponse eventArgs = new BindResponse();
		eventArgs.setRecordResult(request);
		notifyHook(bindResponseHook, eventArgs, "OnBindResponse", args);
		// On an error, the failure callbacks decide whether to retry (default false). The complete
		// and end events run before any retry is sent.
		if (args.getError() != null) {
			boolean b2 = bindFailed(request, args, false);
			// bindSuccessEvent raises the bind complete event, with a StatusEvent, not the success
			// event.
			bindSuccessEvent(request, args);
			BindEnd c = new BindEnd();
			c.setRecordResult(request);
			notifyHook(bindEndHook, c, "OnBindEnd", args);
			if (b2) {
				request.setIsRetry(true);
				// The retry goes back through bind, so validation and the request hook run again.
				bind(request);
			} else if (request.isRetried()) {
				// A resent request that failed for good still counts toward pendingCount, so it
				// does not hold back the state restored event.
				handleBindRetry();
			}
		} else {
			// Only binds flagged for remembering are kept. Each record key maps to its request so
			// that a later unbind can trim it.
			if (request.getSynchronousRecords().hasValue() && request.getSynchronousRecords().getValue()) {
				synchronized (pendingLock) {
					pendingList.add(request);
					// The records come from the server's reply message, not from the request.
					for (KeyValueEntry record : args.getMessage().getRecords()) {
						HashMapUtil.asMap(pendingBindMap).put(record.getKey(), request);
					}
				}
			}
			addRecords(args.getMessage().getRecords());
			bindSuccess(request, args);
			bindSuccessEvent(request, args);
			BindEnd c = new BindEnd();
			c.setRecordResult(request);
			notifyHook(bindEndHook, c, "OnBindEnd", args);
			if (request.isRetried()) {
				handleBindRetry();
			}
		}
	}

	/// <summary>
	/// Connects to the Bayeux server.
	/// </summary>
	/// <param name = "request">The ConnectRequest containing the request parameters.</param>
	private void sendConnect(ConnectRequest request) throws Exception {
		ConnectRequestEvent connectEvent = new ConnectRequestEvent();
		connectEvent.setConnect(request);
		// If the connect request hook cancels, nothing is sent and no events fire.
		if (fireHookGuard(connectRequestHook, connectEvent, "OnConnectRequest")) {
			synchronized (connectStateLock) {
				// A second connect while connecting or connected fails without sending anything. A
				// handshake reply is built locally with successful false and the error text, and
				// the usual response, failure, complete and end events are raised with it. The
				// failure callbacks get retry false, and their answer is ignored.
				if (isConnecting() || isConnected()) {
					String msg;
					if (isConnecting()) {
						msg = "Client is already connecting.";
					} else {
						msg = "Client is already connected.";
					}
					ResponseResult response2 = new ResponseResult();
					response2.setDynamicProperties(request.getDynamicProperties());
					BayeuxMessage message2 = new BayeuxMessage("/meta/handshake");
					message2.setExtensions(request.getExtensions());
					message2.setTimestamp(new Timestamp(DateUtils.now()));
					message2.setSuccessful(false);
					message2.setError(msg);
					response2.setMessage(message2);
					response2.setError(new Exception(msg));
					ConnectResponseEvent c = new ConnectResponseEvent();
					c.setConnect(request);
					notifyHook(connectResponseHook, c, "OnConnectResponse", response2);
					connectFailed(request, response2, false);
					connectSuccessEvent(request, response2);
					ConnectEndEvent sender2 = new ConnectEndEvent();
					sender2.setConnect(request);
					notifyHook(connectEndHook, sender2, "OnConnectEnd", response2);
					return;
				} else {
					setConnecting(true);
				}
			}
			// Kept for connectEnd and handleBindRetry, which act on the current connect request.
			connectRequest = request;
			ArrayList<ConnectionType> connectionArray = new ArrayList<ConnectionType>();
			// The list order is the preference order used by handleConnectResponse: WebSocket
			// first when available, and long polling always last.
			if (!isExtended()) {
				connectionArray.add(ConnectionType.WebSocket);
			}
			connectionArray.add(ConnectionType.LongPolling);
			connectionTypes = connectionArray.toArray(new ConnectionType[0]);
			boolean synchronous = isStatusOk(request.getSynchronous());
			PendingResponse response = new PendingResponse();
			BayeuxMessage message = new BayeuxMessage("/meta/handshake");
			message.setOwnerId(version);
			message.setPayloadId(minimumVersion);
			message.setAttachments(connectionTypes);
			message.setExtensions(request.getExtensions());
			response.setMessage(message);
			response.setCallback(new CameraListener(this, this));
			// Backoff and retry are sent only as a pair; if either lacks a value, neither is set.
			if ((request.getBackoff().hasValue()) && (request.getRetry().hasValue())) {
				response.getMessage().setLcid(request.getBackoff());
				response.getMessage().setLsid(request.getRetry());
			}
			response.setDynamicValue(argsKey, request);
			// The handshake goes out on its own, skipping the batch queue, which stays held until
			// the connection is ready.
			sendImmediately(response, request.getRequestUrl(), synchronous,
				request.getRequestTimeout().hasValue() ? request.getRequestTimeout().getValue() : 0);
		}
	}

	void handleConnectResponse(ResponseResult response) throws Exception {
		ConnectRequest request = (ConnectRequest) response.getDynamicValue(argsKey);
		ConnectResponseEvent e2 = new ConnectResponseEvent();
		e2.setConnect(request);
		notifyHook(connectResponseHook, e2, "OnConnectResponse", response);
		if (response.getError() == null) {
			// Stores the server's client id, and below its session id; sendBatch attaches both to
			// every later message.
			setTransportHandler(response.getMessage().getClientId().getValue());
			ClientId sessionId = response.getMessage().getSessionId();
			if (sessionId.hasValue()) {
				setReconnectPolicy(sessionId.getValue());
			}
			NullableInt reconnect = response.getMessage().getTimeout();
			if (reconnect.hasValue()) {
				setInterval(reconnect.getValue());
			} else {
				// With no advice from the server, the connect interval defaults to 25000.
				setInterval(25000);
			}
			// Pick the transport the server supports that comes first in our own preference list.
			int bestTransport = Integer.MAX_VALUE;
			// For each transport the server lists, finds its index in connectionTypes and keeps
			// the lowest. Example: offered [WebSocket, LongPolling] and the server lists only
			// LongPolling, so the result is index 1. A type the client did not offer matches
			// nothing.
			for (ConnectionType type : response.getMessage().getAttachments()) {
				for (int i = 0; i < ArrayHelper.length(connectionTypes); i++) {
					ConnectionType itemType = connectionTypes[i];
					if (itemType == null ? itemType == type : itemType.equals(type)) {
						if (i < bestTransport) {
							bestTransport = i;
						}
						break;
					}
				}
			}
			// If no transport is shared, bestTransport stays at Integer.MAX_VALUE, which is beyond
			// the array length. The reply then becomes an error and takes the failure branch
			// below.
			if ((bestTransport < 0) || (bestTransport > ArrayHelper.length(connectionTypes))) {
				response.setError(new Exception("Could not negotiate a connection type with the server."));
			} else {
				transportType = connectionTypes[bestTransport];
			}
		}
		if (response.getError() == null) {
			// A successful handshake resets the retry counters, so the next failure starts again
			// at attempt 0.
			retryAttempt = -1;
			lastRetryAfter = 0;
			ArrayList<RequestBase> args = new ArrayList<RequestBase>();
			// The remembered requests are taken out and the lists cleared under pendingLock. Each
			// request is stored again when its resent reply succeeds.
			synchronized (pendingLock) {
				ListHelper.addAll(args, pendingList);
				pendingList.clear();
				pendingBindMap.clear();
				pendingSubMap.clear();
			}
			// Set before any resend, so each completion counts down from the full number.
			pendingCount = ListHelper.size(args);
			for (RequestBase item : args) {
				RecordResult m1 = SafeCast.castOrNull(item, RecordResult.class);
				if (m1 != null) {
					// Marks the request as a restore resend rather than a user retry.
					// handleBindResponse and handleSubscribeResponse then call handleBindRetry
					// when it completes.
					m1.setIsRetry(false);
					m1.setRetried(true);
					// While batchDirty is false, as it is after a disconnect or a stream failure,
					// these calls only queue; the forced flush in connectEnd sends them.
					bind(m1);
					continue;
				}
				ChannelSubscription m2 = SafeCast.castOrNull(item, ChannelSubscription.class);
				if (m2 != null) {
					m2.setIsRetry(false);
					m2.setWithin(true);
					subscribe(m2);
				}
			}
			synchronized (connectStateLock) {
				// connected becomes true after the resends are queued and before the transport is
				// chosen.
				setConnecting(false);
				setConnected(true);
			}
			connectResponse = response;
			// WebSocket is tried only when it was negotiated and is supported; if the socket
			// cannot be set up, long polling is used.
			if ((transportType == null ? transportType == ConnectionType.WebSocket : transportType.equals(ConnectionType.WebSocket)) && !isExtended()) {
				if (!tryWebSocket()) {
					startLongPolling();
				}
			} else {
				startLongPolling();
			}
		} else {
			synchronized (connectStateLock) {
				setConnecting(false);
			}
			boolean e1 = false;
			BackoffMode backoffMode = request.getBackoffMode();
			// The default retry answer: Aggressive always retries, Intelligent retries unless the
			// error code is in 800 to 899, and any other mode does not. The failure callback may
			// overrule this default.
			if (backoffMode == BackoffMode.Aggressive) {
				e1 = true;
			} else if (backoffMode == BackoffMode.Intelligent) {
				e1 = (response.getErrorCode() < 800) || (response.getErrorCode() > 899);
			}
			boolean retryConnect = connectFailed(request, response, e1);
			connectSuccessEvent(request, response);
			ConnectEndEvent e6 = new ConnectEndEvent();
			e6.setConnect(request);
			notifyHook(connectEndHook, e6, "OnConnectEnd", response);
			// Example: after the first failure retryAttempt is -1, so the policy sees attempt 0
			// with a last delay of 0. retryConnect then raises retryAttempt to 0 and stores the
			// delay for the next computation.
			if (retryConnect) {
				int delay = 0;
				if (request.getRetryPolicy() != null) {
					RetryContext context = new RetryContext();
					context.setAttempt(retryAttempt + 1);
					context.setLast(lastRetryAfter);
					delay = request.getRetryPolicy().computeDelay(context);
				}
				// A positive delay schedules the retry through Invocations. With no policy, or a
				// delay of 0, the retry is sent at once.
				if (delay > 0) {
					DelayedRetry args2 = new DelayedRetry();
					args2.setConnect(request);
					args2.setDelay(delay);
					Invocations.invokeChecked(new ObjectEventHandler(this, this), delay, args2);
				} else {
					retryConnect(request, delay);
				}
			}
		}
	}

	/// <summary>
	/// Sends the notify.
	/// </summary>
	/// <param name = "notification">The notification.</param>
	private void sendNotify(NotificationMessage notification) throws Exception {
		NotifyRequestEvent notifyEvent = new NotifyRequestEvent();
		notifyEvent.setNotify(notification);
		// If the notify request hook cancels, nothing is queued.
		if (fireHookGuard(notifyRequestHook, notifyEvent, "OnNotifyRequest")) {
			boolean synchronous = isStatusOk(notification.getSynchronous());
			PendingResponse response = new PendingResponse();
			// Sent on /meta/notify, with the caller's JSON as the message string.
			BayeuxMessage message = new BayeuxMessage("/meta/notify");
			message.setValidateJson((false));
			message.setString(notification.getJson());
			message.setExtensions(notification.getExtensions());
			response.setMessage(message);
			response.setCallback(new NotifyResponseListener(this, this));
			response.setDynamicValue(argsKey, notification);
			sendRequest(response, notification.getRequestUrl(), synchronous, notification.getRequestTimeout().hasValue() ? notification.getRequestTimeout().getValue()
				: 0);
			flushBatch(false);
		}
	}

	void handleNotifyResponse(ResponseResult args) throws Exception {
		NotificationMessage request = (NotificationMessage) args.getDynamicValue(argsKey);
		NotifyResponseEvent notifyEvent = new NotifyResponseEvent();
		notifyEvent.setNotify(request);
		notifyHook(notifyResponseHook, notifyEvent, "OnNotifyResponse", args);
		if (args.getError() != null) {
			boolean notifyFailed = notifyFailed(request, args, false);
			notifyCompleteEvent(request, args);
			NotifyEnd notifyEnd = new NotifyEnd();
			notifyEnd.setNotify(request);
			notifyHook(notifyEndHook, notifyEnd, "OnNotifyEnd", args);
			// A failure callback that asks for a retry resends through notify, so validation and
			// hooks run again.
			if (notifyFailed) {
				request.setIsRetry(true);
				notify(request);
			}
		} else {
			notifySuccess(request, args);
			notifyCompleteEvent(request, args);
			NotifyEnd notifyEnd = new NotifyEnd();
			notifyEnd.setNotify(request);
			notifyHook(notifyEndHook, notifyEnd, "OnNotifyEnd", args);
		}
	}

	/// <summary>
	/// Sends a publish request to the server.
	/// </summary>
	/// <param name = "message">The message request to publish.</param>
	private void sendPublish(ChannelMessage message) throws Exception {
		PublishRequestEvent publishEvent = new PublishRequestEvent();
		publishEvent.setPublish(message);
		// If the publish request hook cancels, nothing is queued.
		if (fireHookGuard(publishRequestHook, publishEvent, "OnPublishRequest")) {
			boolean synchronous = isStatusOk(message.getSynchronous());
			PendingResponse response = new PendingResponse();
			// The message goes to the caller's channel, not to a meta channel.
			BayeuxMessage message2 = new BayeuxMessage(message.getChannel());
			message2.setValidateJson((false));
			message2.setString(message.getValueJson());
			message2.setExtensions(message.getExtensions());
			response.setMessage(message2);
			response.setCallback(new ErrorEventHandler(this, this));
			response.setDynamicValue(argsKey, message);
			sendRequest(response, message.getRequestUrl(), synchronous,
				message.getRequestTimeout().hasValue() ? message.getRequestTimeout().getValue() : 0);
			flushBatch(false);
		}
	}

	void handlePublishResponse(ResponseResult args) throws Exception {
		ChannelMessage request = (ChannelMessage) args.getDynamicValue(argsKey);
		PublishResponseEvent eventArgs = new PublishResponseEvent();
		eventArgs.setPublish(request);
		notifyHook(publishResponseHook, eventArgs, "OnPublishResponse", args);
		if (args.getError() != null) {
			boolean publishFailed = publishFailed(request, args, false);
			publishSuccessEventCompletion(request, args);
			PublishEnd publishEnd = new PublishEnd();
			publishEnd.setPublish(request);
			notifyHook(publishEndHook, publishEnd, "OnPublishEnd", args);
			// A failure callback that asks for a retry resends through publish, so the non-empty
			// checks run again.
			if (publishFailed) {
				request.setIsRetry(true);
				publish(request);
			}
		} else {
			publishSuccess(request, args);
			publishSuccessEventCompletion(request, args);
			PublishEnd publishEnd = new PublishEnd();
			publishEnd.setPublish(request);
			notifyHook(publishEndHook, publishEnd, "OnPublishEnd", args);
		}
	}

	/// <summary>
	/// Sends a subscribe request message.
	/// </summary>
	/// <param name = "request">The subscribe call to send.</param>
	private void sendSubscribe(ChannelSubscription request) throws Exception {
		// Same rule as sendBind: unless already set, a subscribe made outside a callback on this
		// thread is remembered for resending.
		if (!request.getPublisher().hasValue()) {
			request.setPublisher(new Flag(!hasSubscribeRetry()));
		}
		SubscribeRequestEvent subscribeEvent = new SubscribeRequestEvent();
		subscribeEvent.setSubscribe(request);
		if (fireHookGuard(subscribeRequestHook, subscribeEvent, "OnSubscribeRequest")) {
			boolean synchronous = isStatusOk(request.getSynchronous());
			PendingResponse response = new PendingResponse();
			BayeuxMessage message = new BayeuxMessage("/meta/subscribe");
			message.setValidateJson((false));
			message.setChannels(request.getChannels());
			message.setExtensions(request.getExtensions());
			response.setMessage(message);
			// The reply goes to this listener, with the request under argsKey for
			// handleSubscribeResponse.
			response.setCallback(new ReplyEventHandler(this, this));
			response.setDynamicValue(argsKey, request);
			sendRequest(response, request.getRequestUrl(), synchronous,
				request.getRequestTimeout().hasValue() ? request.getRequestTimeout().getValue() : 0);
			flushBatch(false);
		}
	}

	void handleSubscribeResponse(ResponseResult args) throws Exception {
		ChannelSubscription request = (ChannelSubscription) args.getDynamicValue(argsKey);
		SubscribeResponseEvent eventArgs = new SubscribeResponseEvent();
		eventArgs.setSubscribe(request);
		notifyHook(subscribeResponseHook, eventArgs, "OnSubscribeResponse", args);
		if (args.getError() != null) {
			boolean ujb = subscribeFailed(request, args, false);
			subscribeCompleteEvent(request, args);
			SubscribeEnd end = new SubscribeEnd();
			end.setSubscribe(request);
			notifyHook(subscribeEndHook, end, "OnSubscribeEnd", args);
			// A retry goes back through subscribe. Otherwise a failed restore resend still counts
			// down through handleBindRetry.
			if (ujb) {
				request.setIsRetry(true);
				subscribe(request);
			} else if (request.isWithin()) {
				handleBindRetry();
			}
		} else {
			// Remembered subscribes are keyed by channelKey(channel, tag), the key that
			// handleUnsubscribeResponse uses to trim them.
			if (request.getPublisher().hasValue() && request.getPublisher().getValue()) {
				synchronized (pendingLock) {
					pendingList.add(request);
					for (String channel : args.getMessage().getChannels()) {
						HashMapUtil.asMap(pendingSubMap).put(channelKey(channel, request.getTagValue()), request);
					}
				}
			}
			// The request's dynamic properties are stored as the receive extensions for each
			// channel, under the request's tag.
			synchronized (receiveLock) {
				for (String channel : args.getMessage().getChannels()) {
					HashMapUtil.asMap(receiveExtensions).put(channelKey(channel, request.getTagValue()),
						request.getDynamicProperties());
				}
			}
			// The channels and tag are taken from the server reply, so the server's view of the
			// subscription is what gets stored.
			addSubscribedChannels(args.getMessage().getTag(), args.getMessage().getChannels());
			subscribeSuccessEvent(request, args);
			subscribeCompleteEvent(request, args);
			// Registering the handler also replays messages that arrived on these channels before
			// the reply. The returned wait time is discarded here.
			addReceiveHandlers(args.getMessage().getTag(), args.getMessage().getChannels(),
				request.getOnReceive(), request.getDynamicProperties(), backoffMillis);
			SubscribeEnd end = new SubscribeEnd();
			end.setSubscribe(request);
			notifyHook(subscribeEndHook, end, "OnSubscribeEnd", args);
			if (request.isWithin()) {
				handleBindRetry();
			}
		}
	}

	private void sendUnbind(RecordsRequest request) throws Exception {
		UnbindRequestEvent unbindEvent = new UnbindRequestEvent();
		unbindEvent.setUnbind(request);
		// If the unbind request hook cancels, nothing is queued.
		if (fireHookGuard(unbindRequestHook, unbindEvent, "OnUnbindRequest")) {
			boolean synchronous = isStatusOk(request.getSynchronous());
			PendingResponse response = new PendingResponse();
			BayeuxMessage message = new BayeuxMessage("/meta/unbind");
			message.setValidateJson((false));
			message.setRecords(request.getRecords());
			message.setExtensions(request.getExtensions());
			response.setMessage(message);
			response.setCallback(new ResponseEventHandler(this, this));
			response.setDynamicValue(argsKey, request);
			sendRequest(response, request.getRequestUrl(), synchronous, request.getRequestTimeout().hasValue() ? request.getRequestTimeout().getValue()
				: 0);
			flushBatch(false);
		}
	}

	void handleUnbindResponse(ResponseResult args) throws Exception {
		RecordsRequest request = (RecordsRequest) args.getDynamicValue(argsKey);
		UnbindResponseEvent eventArgs = new UnbindResponseEvent();
		eventArgs.setUnbind(request);
		notifyHook(unbindResponseHook, eventArgs, "OnUnbindResponse", args);
		if (args.getError() != null) {
			boolean bol = unbindFailed(request, args, false);
			// unbindFailedEvent raises the unbind complete event. It receives false here, while
			// notifyRequestFailure passes true.
			unbindFailedEvent(request, args, false);
			UnbindEnd c = new UnbindEnd();
			c.setUnbind(request);
			notifyHook(unbindEndHook, c, "OnUnbindEnd", args);
			if (bol) {
				request.setIsRetry(true);
				unbind(request);
			}
		} else {
			synchronized (pendingLock) {
				// For each unbound key, the remembered bind holding that key loses the record, so
				// a later reconnect resends only records that are still bound.
				for (KeyValueEntry record : args.getMessage().getRecords()) {
					Holder<RecordResult> request2 = new Holder<RecordResult>(null);
					boolean flag = HashMapUtil.getInto(pendingBindMap, record.getKey(), request2);
					RecordResult args2 = (RecordResult) request2.getValue();
					if (!flag) {
						args2 = null;
					}
					if (args2 != null) {
						ArrayList<KeyValueEntry> records = ListHelper.copy(args2.getRecords());
						// Stepping i back after removeAt keeps the index on the element that moved
						// into the removed slot, so adjacent duplicates are all removed.
						for (int i = 0; i < ListHelper.size(records); i++) {
							String k1 = ((KeyValueEntry) ListHelper.asList(records).get(i)).getKey();
							if (k1 == null ? k1 == record.getKey() : k1.equals(record.getKey())) {
								ListHelper.removeAt(records, i);
								i--;
							}
						}
						args2.setRecords(records.toArray(new KeyValueEntry[0]));
						HashMapUtil.remove(pendingBindMap, record.getKey());
						// A bind request leaves the resend list only when no other record key
						// still points to it.
						if (!pendingBindMap.containsValue(args2)) {
							pendingList.remove(args2);
						}
					}
				}
			}
			// Records are removed from the bound set using the keys in the server's reply.
			unsubscribeFromMap(args.getMessage().getRecords());
			unbindSuccessEvent(request, args, false);
			unbindFailedEvent(request, args, false);
			UnbindEnd c = new UnbindEnd();
			c.setUnbind(request);
			notifyHook(unbindEndHook, c, "OnUnbindEnd", args);
		}
	}

	/// <summary>
	/// Send an unsubscribe request to the server.
	/// </summary>
	/// <param name = "request">The unsubscribe call to send.</param>
	private void sendUnsubscribe(ClientSubscribeCall request) throws Exception {
		UnsubscribeRequestEvent unsubscribeEvent = new UnsubscribeRequestEvent();
		unsubscribeEvent.setUnsubscribe(request);
		// If the unsubscribe request hook cancels, nothing is queued.
		if (fireHookGuard(unsubscribeRequestHook, unsubscribeEvent, "OnUnsubscribeRequest")) {
			boolean synchronous = isStatusOk(request.getSynchronous());
			PendingResponse response = new PendingResponse();
			BayeuxMessage message = new BayeuxMessage("/meta/unsubscribe");
			message.setValidateJson((false));
			message.setChannels(request.getChannels());
			message.setExtensions(request.getExtensions());
			response.setMessage(message);
			response.setCallback(new SuccessEventHandler(this, this));
			response.setDynamicValue(argsKey, request);
			sendRequest(response, request.getRequestUrl(), synchronous,
				request.getRequestTimeout().hasValue() ? request.getRequestTimeout().getValue() : 0);
			flushBatch(false);
		}
	}

	void handleUnsubscribeResponse(ResponseResult args) throws Exception {
		ClientSubscribeCall request = (ClientSubscribeCall) args.getDynamicValue(argsKey);
		UnsubscribeResponseEvent eventArgs = new UnsubscribeResponseEvent();
		eventArgs.setUnsubscribe(request);
		notifyHook(unsubscribeResponseHook, eventArgs, "OnUnsubscribeResponse", args);
		if (args.getError() != null) {
			boolean ujb = unsubscribeFailedEvent2(request, args, false);
			unsubscribeFailedEvent(request, args, false);
			UnsubscribeEnd end = new UnsubscribeEnd();
			end.setUnsubscribe(request);
			notifyHook(unsubscribeEndHook, end, "OnUnsubscribeEnd", args);
			if (ujb) {
				request.setIsRetry(true);
				// A retry goes back through unsubscribeChannel, so its channel check runs again.
				unsubscribeChannel(request);
			}
		} else {
			synchronized (pendingLock) {
				// Trims the unsubscribed channel from the remembered subscribe with the same tag.
				// That subscribe leaves the resend list once no channel key refers to it.
				for (String channel : args.getMessage().getChannels()) {
					String key = channelKey(channel, request.getTagValue());
					Holder<ChannelSubscription> request2 = new Holder<ChannelSubscription>(null);
					boolean flag = HashMapUtil.getInto(pendingSubMap, key, request2);
					ChannelSubscription args2 = (ChannelSubscription) request2.getValue();
					if (!flag) {
						args2 = null;
					}
					if (args2 != null) {
						ArrayList<String> chans = ListHelper.copy(args2.getChannels());
						chans.remove(channel);
						args2.setChannels(chans.toArray(new String[0]));
						HashMapUtil.remove(pendingSubMap, key);
						if (!pendingSubMap.containsValue(args2)) {
							pendingList.remove(args2);
						}
					}
				}
			}
			// Removes the subscribed channels and the receive handlers under the reply's tag.
			// Client-side handlers added with subscribe(String, ...) are kept.
			removeChannelEntries(args.getMessage().getTag(), args.getMessage().getChannels());
			clearSubscribe(args.getMessage().getTag(), args.getMessage().getChannels());
			unsubscribeSuccessEvent2(request, args, false);
			unsubscribeFailedEvent(request, args, false);
			UnsubscribeEnd end = new UnsubscribeEnd();
			end.setUnsubscribe(request);
			notifyHook(unsubscribeEndHook, end, "OnUnsubscribeEnd", args);
		}
	}

	/// <summary>
	/// Decrements the callback nesting count for a caller, removing the count when it reaches zero at low priority.
	/// </summary>
	/// <param name = "tag">The caller key to decrement or remove.</param>
	private void setBackoffPolicy(String tag) {
		// Counterpart of throttleSubscribe, called from finally blocks. Under Low priority a count
		// of 1 is removed; otherwise the count is lowered and may stay at 0, which
		// hasSubscribeRetry treats like no entry. A tag with no entry fails on unboxing, so every
		// call must follow a throttleSubscribe for the same tag.
		RetryPriority priority = super.getPriority();
		if ((priority == null ? priority == RetryPriority.Low : priority.equals(RetryPriority.Low))) {
			synchronized (countsLock) {
				int value = (Integer) HashMapUtil.asMap(subscriptionCounts).get(tag);
				if (value == 1) {
					HashMapUtil.remove(subscriptionCounts, tag);
				} else {
					HashMapUtil.asMap(subscriptionCounts).put(tag, value - 1);
				}
			}
		} else {
			synchronized (countsLock) {
				int value = (Integer) HashMapUtil.asMap(subscriptionCounts).get(tag);
				HashMapUtil.asMap(subscriptionCounts).put(tag, value - 1);
			}
		}
	}

	/// <summary>
	/// Increments the callback nesting count for a caller.
	/// </summary>
	/// <param name = "tag">The caller key to increment.</param>
	private void throttleSubscribe(String tag) {
		synchronized (countsLock) {
			// A missing tag starts at 0, so the first call stores 1.
			int value = subscriptionCounts.containsKey(tag) ? ((Integer) HashMapUtil.asMap(subscriptionCounts).get(tag)).intValue() : 0;
			HashMapUtil.asMap(subscriptionCounts).put(tag, value + 1);
		}
	}

	/// <summary>
	/// Applies configuration sent by the server.
	/// </summary>
	/// <param name = "status">The new configuration.</param>
	private void applyStatus(ClientConfig status) {
		// Only the fields the server sent are applied. handleSendResult calls this first with
		// general advice and then with the active transport's advice, so the transport-specific
		// values win.
		if (status.getTimeoutConfig().hasValue()) {
			backoffMillis = status.getTimeoutConfig().getValue();
		}
		if (status.getTransportConfig().hasValue()) {
			retryModeHolder = status.getTransportConfig();
		}
	}

	/// <summary>
	/// Delivers messages queued on the channels while no receive handler was registered.
	/// </summary>
	/// <param name = "channels">The channels whose queued messages should be delivered.</param>
	/// <param name = "retryWait">The current reconnect wait time, in milliseconds.</param>
	/// <returns>Returns the new reconnect wait time.</returns>
	private int deliverPendingMessages(String[] channels, int retryWait) throws Exception {
		// Each queue is removed before its replay. handleNotifyMessage either delivers each
		// message or, if still no handler matches, queues it again in a new list.
		synchronized (receiveLock) {
			for (String subItem : channels) {
				Holder<ArrayList> bindList = new Holder<ArrayList>(null);
				boolean flag = HashMapUtil.getInto(pendingMessagesByChannel, subItem, bindList);
				ArrayList<BayeuxMessage> args = (ArrayList<BayeuxMessage>) bindList.getValue();
				if (flag) {
					HashMapUtil.remove(pendingMessagesByChannel, subItem);
				}
				if (args != null) {
					for (BayeuxMessage item : args) {
						// Each message receives the wait returned for the one before, so handlers
						// can carry the reconnect wait forward.
						retryWait = handleNotifyMessage(item, retryWait);
					}
				}
			}
		}
		return retryWait;
	}

	/// <summary>
	/// Flushes all batched requests to the server.
	/// </summary>
	/// <param name = "force">Whether to mark the queue as ready to send.</param>
	private void flushBatch(boolean force) throws Exception {
		synchronized (batchLock) {
			// connectEnd passes force to open the queue after a handshake. Other callers send only
			// if the queue is already open.
			if (force) {
				batchDirty = true;
			}
			if (batchDirty && !isBatching()) {
				// The map is swapped out under batchLock, so requests queued while sending start a
				// new batch.
				HashMap<String, ArrayList<PendingResponse>> requests = batchedRequests;
				batchedRequests = new HashMap<String, ArrayList<PendingResponse>>();
				for (String key : HashMapUtil.keySet(requests)) {
					// The first bar ends the timeout, which is plain integer text, so a bar inside
					// the URL is never split on.
					int index = Strings.indexOf(key, "|");
					String part1 = Strings.substring(key, 0, index);
					String url = key.substring(index + 1);
					int timeout = IntParser.parse(part1);
					String str = Strings.substring(url, 0, 1);
					// Only the single character after the bar carries the sync flag; it is then
					// stripped to leave the URL.
					boolean synchronous = ((str == null) ? (str == decodeText(0, (short) 0, 0).intern()) : str.equals(decodeText(0, (short) 0, 0).intern()));
					url = url.substring(1);
					PendingResponse[] args2 = ((ArrayList<PendingResponse>) HashMapUtil.asMap(requests).get(key)).toArray(new PendingResponse[0]);
					// One sendBatch call per distinct key, each a single request carrying all of
					// that key's messages.
					sendBatch(args2, url, synchronous, timeout);
				}
			}
		}
	}

	/// <summary>
	/// Constructs a URL for the client to use when sending requests.
	/// </summary>
	/// <param name = "url">The URL root, without any session info.</param>
	/// <returns>Returns the fully-constructed URL.</returns>
	private String buildUrl(String url) {
		// A null or empty URL falls back to the base URL.
		if (Strings.isNullOrEmpty(url)) {
			url = super.getUrlBase();
		}
		boolean nowCache = false;
		String str = null;
		RetryPriority priority = super.getPriority();
		// Built URLs are cached only under High priority, in the static urlCache. The cache key is
		// channelKey(url, client id), so clients with different ids do not share entries.
		if ((priority == null ? priority == RetryPriority.High : priority.equals(RetryPriority.High))) {
			synchronized (urlCacheLock) {
				Holder<String> nowCache2 = new Holder<String>(null);
				nowCache = HashMapUtil.getInto(urlCache, channelKey(url, getClientId()), nowCache2);
				str = (String) nowCache2.getValue();
			}
		}
		if (!nowCache) {
			// Appends token (this client's id), src (the platform) and a third parameter whose
			// value comes from decodeText.
			str = HttpTransfer.appendParam(HttpTransfer.appendParam(HttpTransfer.appendParam(url, "token", getClientId()), "src", UrlConnectionTransfer.getPlatform()), "AspxAutoDetectCookieSupport",
				decodeText(0, (short) 0, 0).intern());
			priority = super.getPriority();
			// Under any other priority the result is returned without being cached.
			if ((priority == null ? priority != RetryPriority.High : !priority.equals(RetryPriority.High))) {
				return str;
			}
			synchronized (urlCacheLock) {
				HashMapUtil.asMap(urlCache).put(channelKey(url, getClientId()), str);
			}
		}
		return str;
	}

	/// <summary>
	/// Processes bind, unbind, subscribe and unsubscribe messages pushed by the server.
	/// </summary>
	/// <param name = "message">The message to process.</param>
	/// <param name = "retryWait">The current reconnect wait time.</param>
	/// <returns>Returns the new reconnect wait time.</returns>
	private int handleMessageRetry(BayeuxMessage message, int retryWait) throws Exception {
		// Handles the meta messages the server pushes. bind and unbind update the bound records,
		// while subscribe and unsubscribe update the channels and receive handlers. Any other
		// channel is ignored and the wait returned unchanged.
		String s1 = message.getChannelKey();
		if (s1 == null ? s1 == "/meta/bind" : s1.equals("/meta/bind")) {
			addRecords(message.getRecords());
			serverBindEvent(message);
			return retryWait;
		}
		String s2 = message.getChannelKey();
		if (s2 == null ? s2 == "/meta/unbind" : s2.equals("/meta/unbind")) {
			unsubscribeFromMap(message.getRecords());
			serverUnbindEvent(message);
			return retryWait;
		}
		String s3 = message.getChannelKey();
		if (s3 == null ? s3 == "/meta/subscribe" : s3.equals("/meta/subscribe")) {
			addSubscribedChannels(message.getTag(), message.getChannels());
			// The server-subscribe listener must return the handler for the new channels. Without
			// one, the exception stops processing after the channels have already been recorded as
			// subscribed.
			ConsumerChain<ChannelReceiveArgs> onReceive = serverSubscribeRequest(message);
			if (onReceive == null) {
				throw new Exception(Strings.format("The server subscribed the client to [{0}], but the client did not supply a callback to handle received messages. A callback must be specified in the client's OnServerSubscribe event.", Strings.join(", ", message.getChannels())));
			}
			// Adds the handler and replays any queued messages on these channels, returning the
			// updated wait.
			return addReceiveHandlers(message.getTag(), message.getChannels(), onReceive, message.getDynamicProperties(), retryWait);
		}
		String s4;
		s4 = message.getChannelKey();
		if (s4 == null ? s4 == "/meta/unsubscribe" : s4.equals("/meta/unsubscribe")) {
			// The channel set is updated and the listener told before the handlers are removed, so
			// the listener runs while the handlers are still registered.
			removeChannelEntries(message.getTag(), message.getChannels());
			serverUnsubscribeEvent(message);
			clearSubscribe(message.getTag(), message.getChannels());
			return retryWait;
		}
		return retryWait;
	}

	/// <summary>
	/// Publishes a message to a channel on the server.
	/// </summary>
	/// <param name = "message">The message request to send.</param>
	public BayeuxClient publish(ChannelMessage message) throws Exception {
		// The channel and the JSON body must both be non-empty.
		if (Strings.isNullOrEmpty(message.getChannel())) {
			throw new Exception("channel cannot be null.");
		}
		if (Strings.isNullOrEmpty(message.getValueJson())) {
			throw new Exception("dataJson cannot be null.");
		}
		sendPublish(message);
		return this;
	}

	private <T> void notifyHook(ConsumerChain<T> hook, T arg, String msg) {
		notifyHook(hook, arg, msg, false);
	}

	private <T> void notifyHook(ConsumerChain<T> hook, T arg, String msg, boolean ignoreErrors) {
		// The ignoreErrors path skips the nesting count. On both paths a failing handler's
		// exception goes to handleException and is logged only when that returns false, so a
		// callback error never propagates.
		if (ignoreErrors) {
			try {
				hook.invoke(arg);
			} catch (Exception ex) {
				if (!super.handleException(ex)) {
					ExceptionLogger.log(ex, msg);
				}
			}
		} else {
			String baseTmp = getClientIdInternal();
			// The count for this thread is raised around the call and lowered in finally, even
			// when the hook throws.
			throttleSubscribe(baseTmp);
			try {
				hook.invoke(arg);
			} catch (Exception ex) {
				if (!super.handleException(ex)) {
					ExceptionLogger.log(ex, msg);
				}
			} finally {
				setBackoffPolicy(baseTmp);
			}
		}
	}

	private void bindSuccessEvent(RecordResult request, ResponseResult args) {
		// Builds the bind complete event. The client-wide listener runs before the per-request
		// callback.
		StatusEvent response = new StatusEvent();
		response.setExtensions(extensionsOf(args.getMessage(), request));
		response.setEnabled(request.isRetried());
		response.setTimestamp(timestampOf(args.getMessage()));
		response.setClient(this);
		response.setDynamicProperties(request.getDynamicProperties());
		if (clientBindListener != null) {
			notifyHook(clientBindListener, response, "Client -> OnBindComplete");
		}
		if (request.getListenerA() != null) {
			notifyHook(request.getListenerA(), response, "Client -> Bind -> OnComplete");
		}
	}

	private boolean bindFailed(RecordResult request, ResponseResult args, boolean ujb) {
		// ujb is the default retry answer. The per-request failure callback can change it through
		// notifyHookBool; the client-wide listener cannot.
		ErrorEvent errorArgs = new ErrorEvent();
		errorArgs.records = recordsOf(args.getMessage(), request);
		errorArgs.setException(args.getError());
		errorArgs.setExtensions(extensionsOf(args.getMessage(), request));
		errorArgs.setSilent(request.isRetried());
		errorArgs.setTimestamp(timestampOf(args.getMessage()));
		errorArgs.setClient(this);
		errorArgs.setDynamicProperties(request.getDynamicProperties());
		if (bindErrorListener != null) {
			notifyHook(bindErrorListener, errorArgs, "Client -> OnBindFailure");
		}
		if (request.getOnFailure() != null) {
			ujb = notifyHookBool(request.getOnFailure(), ujb, errorArgs, "Client -> Bind -> OnFailure");
		}
		return ujb;
	}

	private void bindSuccess(RecordResult request, ResponseResult args) {
		// Builds the bind success event from the reply's records, falling back to the request's.
		SuccessEvent response = new SuccessEvent();
		response.records = recordsOf(args.getMessage(), request);
		response.setExtensions(extensionsOf(args.getMessage(), request));
		response.setSilent(request.isRetried());
		response.setTimestamp(timestampOf(args.getMessage()));
		response.setClient(this);
		response.setDynamicProperties(request.getDynamicProperties());
		if (bindSuccessListener != null) {
			notifyHook(bindSuccessListener, response, "Client -> OnBindSuccess");
		}
		if (request.getOnSuccess() != null) {
			notifyHook(request.getOnSuccess(), response, "Client -> Bind -> OnSuccess");
		}
	}

	/// <summary>
	/// Copies the result of a response into the event arguments and invokes the hook.
	/// </summary>
	/// <param name = "hook">The hook to invoke.</param>
	/// <param name = "eventArgs">The event arguments.</param>
	/// <param name = "msg">Text used to describe the event in an error message.</param>
	/// <param name = "args">The response received from the server.</param>
	private <T extends HookEndEvent> void notifyHook(BiCallback<BayeuxClient, T> hook, T eventArgs, String
		msg, ResponseResult args) {
		// The response's error and message are copied onto the event before the hook sees it.
		eventArgs.setException(args.getError());
		eventArgs.setMessage(args.getMessage());
		notifyHook(hook, eventArgs, msg);
	}

	private void connectSuccessEvent(ConnectRequest request, ResponseResult args) {
		// Raises the connect complete event. It is used on success, on failure and for rejected
		// connects alike.
		ConnectCompleteEvent response = new ConnectCompleteEvent();
		response.setExtensions(extensionsOf(args.getMessage(), request));
		response.setChannel(request.getChannel());
		response.setTimestamp(timestampOf(args.getMessage()));
		response.setClient(this);
		response.setDynamicProperties(request.getDynamicProperties());
		if (connectCompleteListener != null) {
			notifyHook(connectCompleteListener, response, "Client -> OnConnectComplete");
		}
		if (request.getCallback() != null) {
			notifyHook(request.getCallback(), response, "Client -> Connect -> OnComplete");
		}
	}

	private boolean connectFailed(ConnectRequest request, ResponseResult args,
		boolean ujb) {
		// Only the per-request error callback can change the retry answer; the client-wide
		// listener is told but cannot.
		ConnectFailureEvent errorArgs = new ConnectFailureEvent();
		errorArgs.setException(args.getError());
		errorArgs.setExtensions(extensionsOf(args.getMessage(), request));
		errorArgs.setChannel(request.getChannel());
		errorArgs.setTimestamp(timestampOf(args.getMessage()));
		errorArgs.setClient(this);
		errorArgs.setDynamicProperties(request.getDynamicProperties());
		if (connectFailureListener != null) {
			notifyHook(connectFailureListener, errorArgs, "Client -> OnConnectFailure");
		}
		if (request.getErrorCallback() != null) {
			ujb = notifyHookBool(request.getErrorCallback(), ujb, errorArgs, "Client -> Connect -> OnFailure");
		}
		return ujb;
	}

	private void connectFailedEvent(ConnectRequest request, ResponseResult args) {
		// Raises the connect success event, including the negotiated transport; connectEnd calls
		// it once the transport is running.
		ConnectSuccessEvent response = new ConnectSuccessEvent();
		response.setExtensions(extensionsOf(args.getMessage(), request));
		response.setTransport(transportType);
		response.setChannel(request.getChannel());
		response.setTimestamp(timestampOf(args.getMessage()));
		response.setClient(this);
		response.setDynamicProperties(request.getDynamicProperties());
		if (connectSuccessListener != null) {
			notifyHook(connectSuccessListener, response, "Client -> OnConnectSuccess");
		}
		if (request.getSuccessCallback() != null) {
			notifyHook(request.getSuccessCallback(), response, "Client -> Connect -> OnSuccess");
		}
	}

	private <T extends ClientEvent> void notifyHook(BiCallback<BayeuxClient, T> hook, T eventArgs, String msg) {
		// A null hook is skipped, but the event still has this client set. Exceptions go to
		// handleException and are logged when it returns false. Unlike the ConsumerChain form,
		// this path keeps no nesting count.
		eventArgs.setClient(this);
		if (hook != null) {
			try {
				hook.invoke(this, eventArgs);
			} catch (Exception ex) {
				if (!super.handleException(ex)) {
					ExceptionLogger.log(ex, Strings.format("Client -> {0}", msg));
				}
			}
		}
	}

	/// <summary>
	/// Raises unbind success and complete events for every bound record.
	/// </summary>
	private void notifyRequestFailure(RequestBase request, ResponseResult args) {
		// Used after a stream failure. It builds one single-record unbind event pair per bound
		// record, copying them under connectLock and raising them after the lock is released, with
		// the flag true. It must run before clearPendingBinds empties the map.
		ArrayList<RecordsRequest> subs = new ArrayList<RecordsRequest>();
		synchronized (connectLock) {
			for (String key : HashMapUtil.keySet(subscriptionEntries)) {
				RecordsRequest eventArgs = new RecordsRequest(new KeyValueEntry[] {(KeyValueEntry) HashMapUtil.asMap(subscriptionEntries).get(key)});
				eventArgs.setRequestUrl(request.getRequestUrl());
				eventArgs.setSynchronous(request.getSynchronous());
				eventArgs.setIsRetry(request.getIsRetry());
				eventArgs.setExtensions(extensionsOf(args.getMessage(), request));
				eventArgs.setDynamicProperties(request.getDynamicProperties());
				subs.add(eventArgs);
			}
		}
		for (RecordsRequest item : subs) {
			unbindSuccessEvent(item, args, true);
			unbindFailedEvent(item, args, true);
		}
	}

	/// <summary>
	/// Raises unsubscribe success and complete events for every subscribed channel.
	/// </summary>
	private void unsubscribeCallbacks(RequestBase request, ResponseResult args) {
		// The same pattern for subscriptions: one single-channel event pair per subscribed channel
		// and tag, built under subscriptionLock and raised outside it.
		ArrayList<ClientSubscribeCall> calls = new ArrayList<ClientSubscribeCall>();
		synchronized (subscriptionLock) {
			for (String item : HashMapUtil.keySet(subscribeChannels)) {
				HashMap<String, Object> channels = (HashMap<String, Object>) HashMapUtil.asMap(subscribeChannels).get(item);
				for (String channel : HashMapUtil.keySet(channels)) {
					ClientSubscribeCall eventArgs = new ClientSubscribeCall(new String[] {channel}, item);
					eventArgs.setRequestUrl(request.getRequestUrl());
					eventArgs.setSynchronous(request.getSynchronous());
					eventArgs.setIsRetry(request.getIsRetry());
					eventArgs.setExtensions(extensionsOf(args.getMessage(), request));
					eventArgs.setDynamicProperties(request.getDynamicProperties());
					calls.add(eventArgs);
				}
			}
		}
		for (ClientSubscribeCall item : calls) {
			unsubscribeSuccessEvent2(item, args, true);
			unsubscribeFailedEvent(item, args, true);
		}
	}

	private <T, R> R notifyFunction(FunctionChain<T, R> hook, T arg, String msg) {
		return notifyFunction(hook, arg, msg, false);
	}

	/**
	 * Like notifyHook, but returns the handler's result. Any exception yields null, which for the
	 * server-subscribe listener means no handler.
	 */
	private <T, R> R notifyFunction(FunctionChain<T, R> hook, T arg, String msg, boolean ignoreErrors) {
		if (ignoreErrors) {
			try {
				return hook.invoke(arg);
			} catch (Exception ex) {
				if (!super.handleException(ex)) {
					ExceptionLogger.log(ex, msg);
				}
				return null;
			}
		}
		String baseTmp = getClientIdInternal();
		throttleSubscribe(baseTmp);
		try {
			return hook.invoke(arg);
		} catch (Exception ex) {
			if (!super.handleException(ex)) {
				ExceptionLogger.log(ex, msg);
			}
			return null;
		} finally {
			setBackoffPolicy(baseTmp);
		}
	}

	private void notifyCompleteEvent(NotificationMessage request, ResponseResult args) {
		// Builds the notify complete event. The client-wide listener runs first, then the
		// per-request one.
		NotificationItem response = new NotificationItem();
		response.setExtensions(extensionsOf(args.getMessage(), request));
		response.setTimestamp(timestampOf(args.getMessage()));
		response.setClient(this);
		response.setDynamicProperties(request.getDynamicProperties());
		if (notifyCompleteListener != null) {
			notifyHook(notifyCompleteListener, response, "Client -> OnNotifyComplete");
		}
		if (request.getItems() != null) {
			notifyHook(request.getItems(), response, "Client -> Notify -> OnComplete");
		}
	}

	private int receiveNotify(ConsumerChain<NotifyingResponse> receiveHandler, BayeuxMessage message,
		int retryWait) {
		// The current wait goes into the event. Whatever value the event holds after the listener
		// runs is returned as the new wait, and listener errors are handled without the nesting
		// count.
		NotifyingResponse response = new NotifyingResponse(message.string, message.bytes,
			transportType, retryWait);
		response.setExtensions(message.getExtensions());
		response.setTimestamp(timestampOf(message));
		response.setClient(this);
		if (receiveHandler != null) {
			notifyHook(receiveHandler, response, "Client -> OnNotify", true);
		}
		return response.getReconnectAfter();
	}

	private boolean notifyFailed(NotificationMessage request, ResponseResult args, boolean ujb) {
		// The per-request failure callback alone can change the retry answer, which starts from
		// ujb.
		NotificationPayload errorArgs = new NotificationPayload();
		errorArgs.valueJson = valueJsonOf(args.getMessage(), request);
		errorArgs.valueBytes = payloadBytesOf(args.getMessage(), request);
		errorArgs.setException(args.getError());
		errorArgs.setExtensions(extensionsOf(args.getMessage(), request));
		errorArgs.setTimestamp(timestampOf(args.getMessage()));
		errorArgs.setClient(this);
		errorArgs.setDynamicProperties(request.getDynamicProperties());
		if (notifyFailureListener != null) {
			notifyHook(notifyFailureListener, errorArgs, "Client -> OnNotifyFailure");
		}
		if (request.getPayloads() != null) {
			ujb = notifyHookBool(request.getPayloads(), ujb, errorArgs, "Client -> Notify -> OnFailure");
		}
		return ujb;
	}

	private void notifySuccess(NotificationMessage request, ResponseResult args) {
		// Builds the notify success event, preferring the reply's payload and falling back to the
		// request's.
		NotificationReply response = new NotificationReply();
		response.valueJson = valueJsonOf(args.getMessage(), request);
		response.valueBytes = payloadBytesOf(args.getMessage(), request);
		response.setExtensions(extensionsOf(args.getMessage(), request));
		response.setTimestamp(timestampOf(args.getMessage()));
		response.setClient(this);
		response.setDynamicProperties(request.getDynamicProperties());
		if (notifySuccessListener != null) {
			notifyHook(notifySuccessListener, response, "Client -> OnNotifySuccess");
		}
		if (request.getReplies() != null) {
			notifyHook(request.getReplies(), response, "Client -> Notify -> OnSuccess");
		}
	}

	private void publishSuccessEventCompletion(ChannelMessage request, ResponseResult args) {
		// Builds the publish complete event. The client-wide listener runs before the per-request
		// one.
		ChannelItem response = new ChannelItem();
		response.setExtensions(extensionsOf(args.getMessage(), request));
		response.setTimestamp(timestampOf(args.getMessage()));
		response.setClient(this);
		response.setDynamicProperties(request.getDynamicProperties());
		if (publishCompleteListener != null) {
			notifyHook(publishCompleteListener, response, "Client -> OnPublishComplete");
		}
		if (request.getItems() != null) {
			notifyHook(request.getItems(), response, "Client -> Publish -> OnComplete");
		}
	}

	private boolean publishFailed(ChannelMessage request, ResponseResult args, boolean ujb) {
		// Reports the channel, JSON and bytes from the reply, falling back to the request's
		// values; only the per-request callback can change the retry answer.
		ChannelPayload errorArgs = new ChannelPayload();
		errorArgs.name = channelOf(args.getMessage(), request);
		errorArgs.json = valueJsonOf(args.getMessage(), request);
		errorArgs.bytes = valueBytesOf(args.getMessage(), request);
		errorArgs.setException(args.getError());
		errorArgs.setExtensions(extensionsOf(args.getMessage(), request));
		errorArgs.setTimestamp(timestampOf(args.getMessage()));
		errorArgs.setClient(this);
		errorArgs.setDynamicProperties(request.getDynamicProperties());
		if (publishFailureListener != null) {
			notifyHook(publishFailureListener, errorArgs, "Client -> OnPublishFailure");
		}
		if (request.getPayloads() != null) {
			ujb = notifyHookBool(request.getPayloads(), ujb, errorArgs, "Client -> Publish -> OnFailure");
		}
		return ujb;
	}

	private void publishSuccess(ChannelMessage request, ResponseResult args) {
		// Builds the publish success event with the same reply-first fallbacks.
		ChannelReply response = new ChannelReply();
		response.name = channelOf(args.getMessage(), request);
		response.json = valueJsonOf(args.getMessage(), request);
		response.bytes = valueBytesOf(args.getMessage(), request);
		response.setExtensions(extensionsOf(args.getMessage(), request));
		response.setTimestamp(timestampOf(args.getMessage()));
		response.setClient(this);
		response.setDynamicProperties(request.getDynamicProperties());
		if (publishSuccessListener != null) {
			notifyHook(publishSuccessListener, response, "Client -> OnPublishSuccess");
		}
		if (request.getReplies() != null) {
			notifyHook(request.getReplies(), response, "Client -> Publish -> OnSuccess");
		}
	}

	/// <summary>
	/// Invokes a request hook.
	/// </summary>
	/// <returns>Returns whether the request should go ahead.</returns>
	private <T extends CancellableEvent> boolean fireHookGuard(BiCallback<BayeuxClient, T> hook, T eventArgs, String msg) {
		// The request goes ahead only when isOk is still false after the hook; a hook that sets it
		// cancels the request.
		notifyHook(hook, eventArgs, msg);
		return !eventArgs.isOk();
	}

	private <T extends HookResponseEvent> void notifyHook(BiCallback<BayeuxClient, T> hook, T eventArgs, String
		msg, ResponseResult args) {
		// Same as the HookEndEvent overload, but for response hooks.
		eventArgs.setException(args.getError());
		eventArgs.setMessage(args.getMessage());
		notifyHook(hook, eventArgs, msg);
	}

	private <T extends ErrorInfo> boolean notifyHookBool(ConsumerChain<T> hook, boolean ujb, T
		eventArgs, String msg) {
		// The default answer is placed on the args first, so a callback that leaves it alone keeps
		// it. An exception inside the callback also leaves the default in place.
		eventArgs.setRetry(ujb);
		notifyHook(hook, eventArgs, msg);
		return eventArgs.getRetry();
	}

	private void notifyAll(ConnectMessageState map, Exception error) {
		// Gives every request in the batch the same error and no message, so the ...Of helpers
		// fall back to request values and timestamps come out empty. Callbacks are invoked
		// directly, so an exception from one stops the rest.
		for (PendingResponse item : map.getCallbacks()) {
			ResponseResult response = new ResponseResult();
			response.setDynamicProperties(item.getDynamicProperties());
			response.setError(error);
			item.getCallback().invoke(response);
		}
	}

	private void serverBindEvent(BayeuxMessage message) {
		// The event is built only when a listener is registered.
		if (serverBindListener != null) {
			RecordsHolder c = new RecordsHolder();
			c.records = message.getRecords();
			c.setExtensions(message.getExtensions());
			c.setTimestamp(message.getTimestamp());
			c.setClient(this);
			notifyHook(serverBindListener, c, "Client -> OnServerBind");
		}
	}

	private ConsumerChain<ChannelReceiveArgs> serverSubscribeRequest(BayeuxMessage message) {
		// Without a listener this returns null, and handleMessageRetry then throws.
		if (serverSubscribeListener != null) {
			ChannelNames response = new ChannelNames();
			response.channels = message.getChannels();
			response.setExtensions(message.getExtensions());
			response.setTimestamp(message.getTimestamp());
			response.setClient(this);
			return notifyFunction(serverSubscribeListener, response, "Client -> OnServerSubscribe");
		}
		return null;
	}

	private void serverUnbindEvent(BayeuxMessage message) {
		// The event is built only when a listener is registered.
		if (serverUnbindListener != null) {
			RecordsCollection c = new RecordsCollection();
			c.records = message.getRecords();
			c.setExtensions(message.getExtensions());
			c.setTimestamp(message.getTimestamp());
			c.setClient(this);
			notifyHook(serverUnbindListener, c, "Client -> OnServerUnbind");
		}
	}

	private void serverUnsubscribeEvent(BayeuxMessage message) {
		// The event is built only when a listener is registered.
		if (serverUnsubscribeListener != null) {
			ChannelNameList c = new ChannelNameList();
			c.channels = message.getChannels();
			c.setExtensions(message.getExtensions());
			c.setTimestamp(message.getTimestamp());
			c.setClient(this);
			notifyHook(serverUnsubscribeListener, c, "Client -> OnServerUnsubscribe");
		}
	}

	private void stateRestored(ConnectRequest request) {
		// Carries the connect request's extensions and properties. The client-wide listener runs
		// first, then the request's state callback.
		EmptyResult args = new EmptyResult();
		args.setExtensions(request.getExtensions());
		args.setClient(this);
		args.setDynamicProperties(request.getDynamicProperties());
		if (stateRestoredListener != null) {
			notifyHook(stateRestoredListener, args, "Client -> OnStateRestored");
		}
		if (request.getStateCallback() != null) {
			notifyHook(request.getStateCallback(), args, "Client -> Connect -> OnStateRestored");
		}
	}

	private boolean streamFailed(ConnectRequest request, ResponseResult args,
		boolean retry, Holder<ConnectRequest> newRequest) {
		// Retry starts from the caller's default. The per-request callback may change it and may
		// swap the ConnectRequest, which is returned through newRequest. The request itself is
		// preset as the replacement, so a callback that leaves it alone hands back the same
		// request.
		ClientHolder errorArgs = new ClientHolder();
		errorArgs.setException(args.getError());
		errorArgs.setExtensions(extensionsOf(args.getMessage(), request));
		errorArgs.setTimestamp(timestampOf(args.getMessage()));
		errorArgs.setClient(this);
		errorArgs.setClient2(request);
		errorArgs.setDynamicProperties(request.getDynamicProperties());
		if (streamFailureListener != null) {
			notifyHook(streamFailureListener, errorArgs, "Client -> OnStreamFailure");
		}
		if (request.getStreamFailureCallback() != null) {
			retry = notifyHookBool(request.getStreamFailureCallback(), retry, errorArgs, "Client -> Connect -> OnStreamFailure");
		}
		newRequest.setValue(errorArgs.getClient2());
		return retry;
	}

	private void subscribeCompleteEvent(ChannelSubscription request, ResponseResult args) {
		// Builds the subscribe complete event, flagging whether the subscribe was a restore
		// resend.
		SubscribeEvent response = new SubscribeEvent();
		response.setExtensions(extensionsOf(args.getMessage(), request));
		response.setSubscribed(request.isWithin());
		response.setTimestamp(timestampOf(args.getMessage()));
		response.setClient(this);
		response.setDynamicProperties(request.getDynamicProperties());
		if (subscribeCompleteListener != null) {
			notifyHook(subscribeCompleteListener, response, "Client -> OnSubscribeComplete");
		}
		if (request.getSubscribeHandler() != null) {
			notifyHook(request.getSubscribeHandler(), response, "Client -> Subscribe -> OnComplete");
		}
	}

	private int receiveFromServer(ConsumerChain<ChannelReceiveArgs> receiveHandler, HashMap<String, Object> extensions, BayeuxMessage message, int retryWait) {
		// extensions become the event's dynamic properties, so a handler sees the properties
		// stored for its subscription. The value the event holds after the handler runs is
		// returned as the new wait.
		ChannelReceiveArgs response = new ChannelReceiveArgs(message.getChannelKey(), message.string, message.bytes, transportType, retryWait);
		response.setExtensions(message.getExtensions());
		response.setTimestamp(timestampOf(message));
		response.setClient(this);
		response.setDynamicProperties(extensions);
		if (receiveHandler != null) {
			notifyHook(receiveHandler, response, "Client -> Subscribe -> OnReceive", true);
		}
		return response.getReconnectAfter();
	}

	private boolean subscribeFailed(ChannelSubscription request, ResponseResult args, boolean ujb) {
		// The per-request failure callback alone can change the retry answer.
		UnsubscribeResult errorArgs = new UnsubscribeResult();
		errorArgs.channels = channelsOf(args.getMessage(), request);
		errorArgs.setException(args.getError());
		errorArgs.setExtensions(extensionsOf(args.getMessage(), request));
		errorArgs.setSuccess(request.isWithin());
		errorArgs.setTimestamp(timestampOf(args.getMessage()));
		errorArgs.setClient(this);
		errorArgs.setDynamicProperties(request.getDynamicProperties());
		if (subscribeFailureListener2 != null) {
			notifyHook(subscribeFailureListener2, errorArgs, "Client -> OnSubscribeFailure");
		}
		if (request.getOnFailure() != null) {
			ujb = notifyHookBool(request.getOnFailure(), ujb, errorArgs, "Client -> Subscribe -> OnFailure");
		}
		return ujb;
	}

	private void subscribeSuccessEvent(ChannelSubscription request, ResponseResult args) {
		// Builds the subscribe success event with the channels from the reply, or the request's
		// when the reply has none.
		ChannelNotification response = new ChannelNotification();
		response.channels = channelsOf(args.getMessage(), request);
		response.setExtensions(extensionsOf(args.getMessage(), request));
		response.setSent(request.isWithin());
		response.setTimestamp(timestampOf(args.getMessage()));
		response.setClient(this);
		response.setDynamicProperties(request.getDynamicProperties());
		if (subscribeSuccessListener2 != null) {
			notifyHook(subscribeSuccessListener2, response, "Client -> OnSubscribeSuccess");
		}
		if (request.getOnSuccess() != null) {
			notifyHook(request.getOnSuccess(), response, "Client -> Subscribe -> OnSuccess");
		}
	}

	private void unbindFailedEvent(RecordsRequest request, ResponseResult args, boolean success) {
		// The success argument becomes the event's open field.
		RecordsOpenEvent response = new RecordsOpenEvent();
		response.setExtensions(extensionsOf(args.getMessage(), request));
		response.setTimestamp(timestampOf(args.getMessage()));
		response.setClient(this);
		response.setDynamicProperties(request.getDynamicProperties());
		response.open = success;
		if (unbindCompleteListener != null) {
			notifyHook(unbindCompleteListener, response, "Client -> OnUnbindComplete");
		}
		if (request.getOnOpen() != null) {
			notifyHook(request.getOnOpen(), response, "Client -> Unbind -> OnComplete");
		}
	}

	private boolean unbindFailed(RecordsRequest request, ResponseResult args, boolean ujb) {
		// Only the per-request failure callback can change the retry answer.
		RecordsResponse errorArgs = new RecordsResponse();
		errorArgs.records = recordsOf(args.getMessage(), request);
		errorArgs.setException(args.getError());
		errorArgs.setExtensions(extensionsOf(args.getMessage(), request));
		errorArgs.setTimestamp(timestampOf(args.getMessage()));
		errorArgs.setClient(this);
		errorArgs.setDynamicProperties(request.getDynamicProperties());
		if (unbindFailureListener2 != null) {
			notifyHook(unbindFailureListener2, errorArgs, "Client -> OnUnbindFailure");
		}
		if (request.getOnFailure() != null) {
			ujb = notifyHookBool(request.getOnFailure(), ujb, errorArgs, "Client -> Unbind -> OnFailure");
		}
		return ujb;
	}

	private void unbindSuccessEvent(RecordsRequest request, ResponseResult args, boolean success) {
		// The success argument becomes the event's success field.
		RecordsResult response = new RecordsResult();
		response.records = recordsOf(args.getMessage(), request);
		response.setExtensions(extensionsOf(args.getMessage(), request));
		response.setTimestamp(timestampOf(args.getMessage()));
		response.setClient(this);
		response.setDynamicProperties(request.getDynamicProperties());
		response.success = success;
		if (unbindSuccessListener2 != null) {
			notifyHook(unbindSuccessListener2, response, "Client -> OnUnbindSuccess");
		}
		if (request.getOnSuccess() != null) {
			notifyHook(request.getOnSuccess(), response, "Client -> Unbind -> OnSuccess");
		}
	}

	private void unsubscribeFailedEvent(ClientSubscribeCall request, ResponseResult args, boolean success) {
		// The success argument becomes connected, and the per-request OnReceive callback receives
		// this complete event.
		ClientStatusEvent response = new ClientStatusEvent();
		response.setExtensions(extensionsOf(args.getMessage(), request));
		response.setTimestamp(timestampOf(args.getMessage()));
		response.setClient(this);
		response.setDynamicProperties(request.getDynamicProperties());
		response.connected = success;
		if (unsubscribeCompleteListener != null) {
			notifyHook(unsubscribeCompleteListener, response, "Client -> OnUnsubscribeComplete");
		}
		if (request.getOnReceive() != null) {
			notifyHook(request.getOnReceive(), response, "Client -> Unsubscribe -> OnComplete");
		}
	}

	private boolean unsubscribeFailedEvent2(ClientSubscribeCall request, ResponseResult args, boolean ujb) {
		// Only the per-request failure callback can change the retry answer.
		ClientSubscribeRequest errorArgs = new ClientSubscribeRequest();
		errorArgs.channels = channelsOf(args.getMessage(), request);
		errorArgs.setException(args.getError());
		errorArgs.setExtensions(extensionsOf(args.getMessage(), request));
		errorArgs.setTimestamp(timestampOf(args.getMessage()));
		errorArgs.setClient(this);
		errorArgs.setDynamicProperties(request.getDynamicProperties());
		if (unsubscribeFailureListener2 != null) {
			notifyHook(unsubscribeFailureListener2, errorArgs, "Client -> OnUnsubscribeFailure");
		}
		if (request.getOnFailure() != null) {
			ujb = notifyHookBool(request.getOnFailure(), ujb, errorArgs, "Client -> Unsubscribe -> OnFailure");
		}
		return ujb;
	}

	private void unsubscribeSuccessEvent2(ClientSubscribeCall request, ResponseResult args, boolean success) {
		// The success argument becomes the event's success field.
		ClientSubscribeResponse response = new ClientSubscribeResponse();
		response.channels = channelsOf(args.getMessage(), request);
		response.setExtensions(extensionsOf(args.getMessage(), request));
		response.setTimestamp(timestampOf(args.getMessage()));
		response.setClient(this);
		response.setDynamicProperties(request.getDynamicProperties());
		response.success = success;
		if (unsubscribeSuccessListener2 != null) {
			notifyHook(unsubscribeSuccessListener2, response, "Client -> OnUnsubscribeSuccess");
		}
		if (request.getOnSuccess() != null) {
			notifyHook(request.getOnSuccess(), response, "Client -> Unsubscribe -> OnSuccess");
		}
	}

	/// <summary>
	/// Notifies client callback methods on messages received from the server.
	/// Messages for channels without a receive handler are queued until one is added.
	/// </summary>
	/// <param name = "message">The message to process.</param>
	/// <param name = "retryWait">The wait time before trying to reconnect.</param>
	/// <returns>Returns the new reconnect wait time.</returns>
	private int handleNotifyMessage(BayeuxMessage message, int retryWait) throws Exception {
		String s = message.getChannelKey();
		if (s == null ? s == "/meta/notify" : s.equals("/meta/notify")) {
			String s2 = message.getTag();
			// A notify tagged fm.server wraps a server meta message as JSON. It is parsed and
			// handled like a pushed bind, unbind, subscribe or unsubscribe.
			if (s2 == null ? s2 == "fm.server" : s2.equals("fm.server")) {
				BayeuxMessage message2 = BayeuxMessage.fromJson(message.getString());
				return handleMessageRetry(message2, retryWait);
			} else {
				// Other notifies go to the listeners added with addNotifyListener; with none
				// registered, the message is dropped.
				ConsumerChain<NotifyingResponse> eh1 = notifyListener;
				if (eh1 != null) {
					return receiveNotify(eh1, message, retryWait);
				}
			}
			return retryWait;
		} else {
			// eh and tags are parallel lists: handler i runs with extension map i.
			ArrayList<ConsumerChain<ChannelReceiveArgs>> eh = new ArrayList<ConsumerChain<ChannelReceiveArgs>>();
			ArrayList<HashMap<String, Object>> tags = new ArrayList<HashMap<String, Object>>();
			// Client-side tracking handlers match on the exact channel and receive empty extension
			// maps.
			synchronized (channelLock) {
				for (String tag : HashMapUtil.keySet(channelHandlers)) {
					HashMap<String, ConsumerChain<ChannelReceiveArgs>> handlers = (HashMap<String, ConsumerChain<ChannelReceiveArgs>>) HashMapUtil.asMap(channelHandlers).get(tag);
					for (String channel : HashMapUtil.keySet(handlers)) {
						String s1 = channel;
						if (s1 == null ? s1 == message.getChannel() : s1.equals(message.getChannel())) {
							eh.add((ConsumerChain<ChannelReceiveArgs>) HashMapUtil.asMap(handlers).get(channel));
							tags.add(new HashMap<String, Object>());
						}
					}
				}
			}
			int i;
			// Subscription handlers receive the extensions stored under channelKey(channel, tag),
			// or an empty map when none were stored.
			synchronized (receiveLock) {
				for (String tag : HashMapUtil.keySet(receiveHandlers)) {
					HashMap<String, ConsumerChain<ChannelReceiveArgs>> handlers = (HashMap<String, ConsumerChain<ChannelReceiveArgs>>) HashMapUtil.asMap(receiveHandlers).get(tag);
					for (String channel : HashMapUtil.keySet(handlers)) {
						String s1 = channel;
						if (s1 == null ? s1 == message.getChannel() : s1.equals(message.getChannel())) {
							eh.add((ConsumerChain<ChannelReceiveArgs>) HashMapUtil.asMap(handlers).get(channel));
							Holder<HashMap> map = new Holder<HashMap>(null);
							boolean flag = HashMapUtil.getInto(receiveExtensions, channelKey(channel, tag), map);
							HashMap<String, Object> map2 = (HashMap<String, Object>) map.getValue();
							if (!flag) {
								map2 = new HashMap<String, Object>();
							}
							tags.add(map2);
						}
					}
				}
				// With no handler at all, the message is queued for its channel until subscribe or
				// addReceiveHandlers replays it, and the wait is returned unchanged. Queuing
				// happens under receiveLock, the lock addReceiveHandlers holds while it registers
				// and replays.
				if (ListHelper.size(eh) == 0) {
					Holder<ArrayList> args = new Holder<ArrayList>(null);
					boolean flag = HashMapUtil.getInto(pendingMessagesByChannel, message.getChannel(), args);
					ArrayList<BayeuxMessage> args2 = (ArrayList<BayeuxMessage>) args.getValue();
					if (!flag) {
						args2 = new ArrayList<BayeuxMessage>();
						HashMapUtil.asMap(pendingMessagesByChannel).put(message.getChannel(), args2);
					}
					args2.add(message);
					return retryWait;
				}
				i = 0;
			}
			// Handlers run after the locks are released, and each receives the wait returned by
			// the one before.
			for (; i < ListHelper.size(eh); i++) {
				ConsumerChain<ChannelReceiveArgs> item = (ConsumerChain<ChannelReceiveArgs>) ListHelper.asList(eh).get(i);
				HashMap<String, Object> subName = null;
				if (i < ListHelper.size(tags)) {
					subName = (HashMap<String, Object>) ListHelper.asList(tags).get(i);
				}
				retryWait = receiveFromServer(item, subName, message, retryWait);
			}
			return retryWait;
		}
	}

	/**
	 * Raised by the transfers when a batch's HTTP connection is created, its response arrives, its
	 * request is built and its reply is read. The client keeps no listeners for these, so they
	 * end here.
	 */
	void deliverConnection(ConnectionEvent e) {
	}

	void deliverResponse(ResponseEvent e) {
	}

	void deliverEvent(RequestEvent e) {
	}

	void deliverMessageResult(MessageResult e) {
	}

	void onDefaultReceive(ChannelReceiveArgs message) {
		// Logs a warning; the message is not kept.
		LogDispatcher.warn("Received message on channel with no receive handler.");
	}

	/// <summary>
	/// Handles a failed connect stream: raises the failure and cleanup events, clears the client
	/// state and reconnects if requested.
	/// </summary>
	private void handleDelayedBind(ConnectRequest request, ResponseResult args) throws Exception {
		Holder<ConnectRequest> adjustedRequest = new Holder<ConnectRequest>(null);
		// Retry defaults to true here. The stream failure callback may decline it or supply a
		// replacement request.
		boolean retry = streamFailed(request, args, true, adjustedRequest);
		ConnectRequest adjusted = (ConnectRequest) adjustedRequest.getValue();
		// The events for every channel and record are raised before the state is cleared below,
		// because they are built from that state.
		unsubscribeCallbacks((RequestBase) request, args);
		notifyRequestFailure((RequestBase) request, args);
		synchronized (connectStateLock) {
			// connected goes false here, so handleConnectPoll ignores any later poll reply. The
			// two clear calls take their own locks inside connectStateLock.
			clearPendingBinds();
			clearSubscriptions();
			setConnected(false);
		}
		synchronized (batchLock) {
			// Closing the queue holds new requests until the reconnect's connectEnd.
			batchDirty = false;
		}
		if (retry) {
			if (adjusted != null) {
				request = adjusted;
			}
			request.setStatus(true);
			// The reconnect request carries the ids from the last handshake, read through
			// getRetryPolicy and getReconnectPolicy.
			request.setTransportField(new ClientId(getRetryPolicy()));
			request.setClientConfig(new ClientId(getReconnectPolicy()));
			// A new handshake follows. pendingList was not cleared, so remembered binds and
			// subscribes are resent once it succeeds.
			connect(request);
		}
	}

	/// <summary>
	/// Removes records from the list of bound records.
	/// </summary>
	/// <param name = "args">The records to remove.</param>
	private void unsubscribeFromMap(KeyValueEntry[] args) {
		synchronized (connectLock) {
			for (KeyValueEntry item : args) {
				// Keys that are not bound are ignored.
				HashMapUtil.remove(subscriptionEntries, item.getKey());
			}
		}
	}

	/// <summary>
	/// Removes a callback registered with the addNotifyListener method.
	/// </summary>
	/// <param name = "callback">The callback to remove.</param>
	public void removeNotifyListener(ConsumerChain<NotifyingResponse> callback) {
		// Splits the callback out of the chain built by addNotifyListener.
		notifyListener = MergeUtils.split(notifyListener, callback);
	}

	/// <summary>
	/// Removes channels from the list of subscribed channels.
	/// </summary>
	private void removeChannelEntries(String tag, String[] channels) {
		// A tag whose last channel is removed is dropped, and an unknown tag is ignored.
		synchronized (subscriptionLock) {
			Holder<HashMap> args = new Holder<HashMap>(null);
			boolean flag = HashMapUtil.getInto(subscribeChannels, tag, args);
			HashMap<String, Object> args2 = (HashMap<String, Object>) args.getValue();
			if (flag) {
				for (String item : channels) {
					HashMapUtil.remove(args2, item);
				}
				if (HashMapUtil.size(args2) == 0) {
					HashMapUtil.remove(subscribeChannels, tag);
				}
			}
		}
	}

	/// <summary>
	/// Removes receive handlers associated with a tag.
	/// </summary>
	/// <param name = "tag">The tag used to subscribe to a channel.</param>
	/// <param name = "channels">The channels whose handlers should be removed.</param>
	private void clearSubscribe(String tag, String[] channels) {
		// Also removes each channel's extension map. A tag left with no handlers is dropped, and
		// an unknown tag is ignored.
		synchronized (receiveLock) {
			Holder<HashMap> args = new Holder<HashMap>(null);
			boolean b2 = HashMapUtil.getInto(receiveHandlers, tag, args);
			HashMap<String, ConsumerChain<ChannelReceiveArgs>> args2 = (HashMap<String, ConsumerChain<ChannelReceiveArgs>>) args.getValue();
			if (b2) {
				for (String channel : channels) {
					HashMapUtil.remove(args2, channel);
					HashMapUtil.remove(receiveExtensions, channelKey(channel, tag));
				}
				if (HashMapUtil.size(args2) == 0) {
					HashMapUtil.remove(receiveHandlers, tag);
				}
			}
		}
	}

	/// <summary>
	/// Invokes the connect call after a delay.
	/// </summary>
	/// <param name = "request">The ConnectRequest to send.</param>
	/// <param name = "retry">Whether retry is required.</param>
	/// <param name = "waitMills">The delay, in milliseconds.</param>
	private void reconnectAfter(ConnectRequest request, boolean retry, int waitMills) throws Exception {
		// The server's minimum delay acts as a floor. Example: backoffMillis 2000 and a handler
		// asking for 500 give 2000.
		if (waitMills < backoffMillis) {
			waitMills = backoffMillis;
		}
		RetryPriority priority = super.getPriority();
		// Only under Low priority is the wait honoured, by scheduling the poll; any other priority
		// sends the next poll at once.
		if ((priority == null ? priority == RetryPriority.Low : priority.equals(RetryPriority.Low)) && (waitMills > 0)) {
			DelayedConnect args2 = new DelayedConnect();
			args2.setConnect(request);
			args2.setFlag(retry);
			Invocations.invokeChecked(new ObjectListener(this, this), waitMills,
				args2);
		} else {
			reconnect(request, retry);
		}
	}

	/// <summary>
	/// Retries a connect call.
	/// </summary>
	/// <param name = "request">The ConnectRequest to send.</param>
	/// <param name = "delay">The delay that was applied, in milliseconds.</param>
	private void retryConnect(ConnectRequest request, int delay) throws Exception {
		// Counts the attempt and records its delay so that the retry policy sees both on the next
		// failure.
		retryAttempt++;
		lastRetryAfter = delay;
		request.setIsRetry(true);
		connect(request);
	}

	/// <summary>
	/// Retries a connect call after a delay.
	/// </summary>
	/// <param name = "delayedRetry">A DelayedRetry, which contains the connect call to retry.</param>
	void deliverQueued(Object delayedRetry) throws Exception {
		// Receives the DelayedRetry scheduled in handleConnectResponse; the cast fails for any
		// other object.
		DelayedRetry args = (DelayedRetry) delayedRetry;
		retryConnect(args.getConnect(), args.getDelay());
	}

	/// <summary>
	/// Sends a single request to the server without queuing it.
	/// </summary>
	/// <param name = "request">The request to send.</param>
	/// <param name = "sync">Whether the request should be sent synchronously.</param>
	/// <param name = "timeout">The timeout for the request.</param>
	private void sendImmediately(PendingResponse request, String url, boolean sync, int timeout) throws Exception {
		// A batch of one. If it is a /meta/connect, sendBatch treats it as a connect poll.
		sendBatch(new PendingResponse[] {request}, url, sync, timeout);
	}

	/// <summary>
	/// Processes a sent request.
	/// </summary>
	/// <param name = "response">The result to process.</param>
	void handleSendResult(SendResult response) throws Exception {
		// The state that sendBatch attached holds the batch's callbacks and label map. It is
		// removed here so that it is not kept with the request.
		ConnectMessageState state = (ConnectMessageState) response.getRequest().getDynamicValue(stateKey);
		response.getRequest().unsetDynamicValue(stateKey);
		// A transport error or an empty reply fails every request in the batch.
		if (response.getError() != null) {
			notifyAll(state, response.getError());
			return;
		} else if ((response.getMessages() == null) || (ArrayHelper.length(response.getMessages()) == 0)) {
			notifyAll(state, new Exception("Invalid response received from server."));
			return;
		}
		ArrayList<BayeuxMessage> connectList = new ArrayList<BayeuxMessage>();
		// A successful connect reply is held back until the pushed messages are known, so that
		// each poll ends in exactly one callback and schedules exactly one next poll.
		ResponseResult connectReply = null;
		for (BayeuxMessage message : response.getMessages()) {
			TransportSet transports = message.getTarget();
			if (transports != null) {
				// General advice is applied first and the active transport's advice after it, so
				// the latter overrides.
				applyStatus(transports);
				ConnectionType ct = transportType;
				if (ct == ConnectionType.WebSocket) {
					if (transports.getSocket() != null) {
						applyStatus(transports.getSocket());
					}
				} else if (ct == ConnectionType.LongPolling) {
					if (transports.getPolling() != null) {
						applyStatus(transports.getPolling());
					}
				} else if (ct == ConnectionType.CallbackPolling && transports.getCallback() != null) {
					applyStatus(transports.getCallback());
				}
			}
			String s1 = message.getChannelKey();
			// Messages pushed along with a connect response go to the connect callback.
			if ((state.isMeta()) && (s1 == null ? s1 != "/meta/connect" : !s1.equals("/meta/connect"))) {
				connectList.add(message);
				continue;
			}
			// Replies are matched to requests by label. A reply without a label, or with one that
			// is not known, fails the whole batch and stops here, leaving the remaining messages
			// unprocessed.
			if (Strings.isNullOrEmpty(message.getLabel())) {
				notifyAll(state, new Exception(message.getErrorText()));
				return;
			}
			Holder<PendingResponse> bindList = new Holder<PendingResponse>(null);
			boolean flag = HashMapUtil.getInto(state.getCallbackMap(), message.getLabel(), bindList);
			PendingResponse item = (PendingResponse) bindList.getValue();
			if (!flag) {
				notifyAll(state, new Exception(message.getErrorText()));
				return;
			}
			ResponseResult args = new ResponseResult();
			args.setDynamicProperties(item.getDynamicProperties());
			args.setMessage(message);
			// A reply with successful false becomes an error carrying the server's error text.
			args.setError(message.isSuccessful() ? null : new Exception(message.getErrorText()));
			if (state.isMeta() && args.getError() == null) {
				connectReply = args;
				continue;
			}
			item.getCallback().invoke(args);
		}
		// A connect batch holds exactly one request, so the pushed messages go to that request's
		// callback together; the connect reply alone goes there only when nothing was pushed.
		if (ListHelper.size(connectList) > 0) {
			ResponseResult args = new ResponseResult();
			args.setDynamicProperties(state.getCallbacks()[0].getDynamicProperties());
			args.setMessages(connectList.toArray(new BayeuxMessage[0]));
			state.getCallbacks()[0].getCallback().invoke(args);
		} else if (connectReply != null) {
			state.getCallbacks()[0].getCallback().invoke(connectReply);
		}
		// Meta messages the server attached to any reply are handled after all callbacks, each
		// starting from backoffMillis; the waits they return are dropped.
		for (BayeuxMessage msg2 : response.getMessages()) {
			BayeuxMessage[] advices = msg2.getServers();
			if (advices != null) {
				for (BayeuxMessage msg3 : advices) {
					handleMessageRetry(msg3, backoffMillis);
				}
			}
		}
	}

	/// <summary>
	/// Sends a single, batched request to the server.
	/// </summary>
	/// <param name = "requests">The batched requests to send.</param>
	/// <param name = "sync">Whether the request should be sent synchronously.</param>
	/// <param name = "timeout">The timeout for the request; 0 uses the default.</param>
	/// <param name = "url">The URL to send the request to.</param>
	private void sendBatch(PendingResponse[] requests, String url, boolean sync, int timeout) throws Exception {
		boolean isConnect = false;
		// Only a lone /meta/connect makes a connect batch; handleSendResult routes pushed messages
		// differently for such a batch.
		if (ArrayHelper.length(requests) == 1) {
			String key = requests[0].getMessage().getChannelKey();
			isConnect = key == null ? key == "/meta/connect" : key.equals("/meta/connect");
		}
		HashMap<String, PendingResponse> map = new HashMap<String, PendingResponse>();
		ArrayList<BayeuxMessage> messages = new ArrayList<BayeuxMessage>();
		for (PendingResponse response : requests) {
			Guid clientGuid = getRetryPolicy();
			// Messages carry the client and session ids only once a handshake has set an id other
			// than Guid.NIL, and not when the message reports isConnected.
			if (((clientGuid == null) ? (clientGuid != Guid.NIL) : !clientGuid.equals(Guid.NIL)) && !response.getMessage().isConnected()) {
				response.getMessage().setClientId(new ClientId(getRetryPolicy()));
				response.getMessage().setSessionId(new ClientId(getReconnectPolicy()));
			}
			if (super.isStatusBatch()) {
				response.getMessage().setDbin(new Flag(super.isStatusBatch()));
			}
			// Labels come from one counter under messageIdLock, so each message from this client
			// has its own label for matching replies.
			synchronized (messageIdLock) {
				messageCounter++;
				response.getMessage().setLabel(IntegerStrings.integerToString(Integer.valueOf(messageCounter)));
			}
			messages.add(response.getMessage());
			HashMapUtil.asMap(map).put(response.getMessage().getLabel(), response);
		}
		// frameUrl and url are built the same way; frameUrl travels as a dynamic value on the
		// request.
		String frameUrl = buildUrl(url);
		url = buildUrl(url);
		int timeoutMills = timeout;

		// Connect polls wait for the base interval plus the server interval; other requests with
		// timeout 0 use the base interval.
		if (isConnect) {
			timeoutMills = getTimeout();
		} else if (timeout == 0) {
			timeoutMills = super.getInterval2();
		}

		// This local variable shadows the Guid field of the same name. Connect polls use
		// transport, and everything else uses defaultTransport.
		EventHandler transportHandler = isConnect ? transport : defaultTransport;
		MessageBatchRequest r = new MessageBatchRequest(super.getUrlBase2());
		r.setMessages(messages.toArray(new BayeuxMessage[0]));
		r.setConnectionCallback(new BatchConnectionListener(this, this));
		r.setResponseCallback(new BatchResponseListener(this, this));
		r.setRequestCallback(new RequestEventListener(this, this));
		r.setResultCallback(new MessageResultListener(this, this));
		r.setState(this);
		r.setTimeout(timeoutMills);
		r.setUrl(url);
		r.setDynamicValue("frameUrl", frameUrl);
		ConnectMessageState state = new ConnectMessageState();
		state.setCallbacks(requests);
		state.setCallbackMap(map);
		state.setMeta(isConnect);
		r.setDynamicValue(stateKey, state);
		// A synchronous send blocks and processes the reply on this thread; an asynchronous send
		// hands a ProgressListener to the transport.
		if (sync) {
			handleSendResult(transportHandler.sendRequest(r));
		} else {
			transportHandler.sendAsync(r, new ProgressListener(this, this));
		}
	}

	private void setTransportHandler(Guid id) {
		transportHandler = id;
	}

	/// <summary>
	/// Adds a tracking handler for a channel.
	/// </summary>
	/// <param name = "channel">The channel to register.</param>
	/// <param name = "receiveHandler">The callback to invoke when messages are received.</param>
	public void subscribe(String channel, ConsumerChain<ChannelReceiveArgs> receiveHandler) throws Exception {
		// Uses the empty name as the tag. This only adds a local handler and sends nothing to the
		// server.
		subscribe(channel, Strings.EMPTY, receiveHandler);
	}

	/// <summary>
	/// Adds a tracking handler for a channel and delivers any messages already queued on it.
	/// </summary>
	/// <param name = "channelName">The channel to register.</param>
	/// <param name = "name">A client-defined tag to associate with the handler.</param>
	/// <param name = "hook">The callback to invoke when messages are received.</param>
	public void subscribe(String channelName, String name, ConsumerChain<ChannelReceiveArgs> hook) throws Exception {
		if (channelName == null) {
			throw new Exception("channel cannot be null.");
		}
		if (hook == null) {
			throw new Exception("onReceive cannot be null.");
		}
		if (name == null) {
			name = Strings.EMPTY;
		}
		// A second handler for the same name and channel replaces the first.
		synchronized (channelLock) {
			Holder<HashMap> args = new Holder<HashMap>(null);
			boolean flag = HashMapUtil.getInto(channelHandlers, name, args);
			HashMap<String, ConsumerChain<ChannelReceiveArgs>> channels = (HashMap<String, ConsumerChain<ChannelReceiveArgs>>) args.getValue();
			if (!flag) {
				channels = new HashMap<String, ConsumerChain<ChannelReceiveArgs>>();
				HashMapUtil.asMap(channelHandlers).put(name, channels);
			}
			HashMapUtil.asMap(channels).put(channelName, hook);
		}
		// Messages already queued on the channel go to the new handler at once; the wait they
		// return is ignored.
		deliverPendingMessages(new String[] {channelName}, backoffMillis);
	}

	public void setExtended(boolean value) {
		batching = value;
	}

	public void setTransportHandlerAlt(Guid value) {
		transportHandlerAlt = value;
	}

	private void setConnected(boolean value) {
		connected = value;
	}

	private void setConnecting(boolean value) {
		connecting = value;
	}

	private void setInterval(int value) {
		reconnectAdvice = value;
	}

	private void setReconnectPolicy(Guid value) {
		reconnectPolicy = value;
	}

	public void setHandshakeUrl(String value) {
		this.handshakeUrl = value;
	}

	public void setStatus(Flag value) {
		status = value;
	}

	public void setClientId(String value) {
		clientIdValue = value;
	}

	/// <summary>
	/// Starts a batch that, when ended, executes all requests sent during the batch.
	/// </summary>
	public BayeuxClient beginBatch() {
		synchronized (batchDepthLock) {
			// Each call must be matched by an endBatch before queued requests are sent.
			batchDepth++;
		}
		return this;
	}

	/// <summary>
	/// Sends a connect call immediately.
	/// </summary>
	/// <param name = "request">The ConnectRequest containing the parameters to use for the connection.</param>
	/// <param name = "retry">The flag sent with the connect message.</param>
	private void reconnect(ConnectRequest request, boolean retry) throws Exception {
		PendingResponse pendingConnect = new PendingResponse();
		// Each poll is sent on its own, asynchronously, to the handshake URL, carrying the current
		// transport type and the retry flag. The connect request travels under argsKey for the
		// reply's listener.
		BayeuxMessage request2 = new BayeuxMessage("/meta/connect");
		request2.setOptions(new IoHolder(transportType));
		request2.setAck(new Flag(retry));
		pendingConnect.setMessage(request2);
		pendingConnect.setCallback(new ConnectPollListener(this, this));
		pendingConnect.setDynamicValue(argsKey, request);
		sendImmediately(pendingConnect, getHandshakeUrl(), false, 0);
	}

	/// <summary>
	/// Handles the response to a connect call and schedules the next one.
	/// </summary>
	/// <param name = "args">The response to the connect call.</param>
	void handleConnectPoll(ResponseResult args) throws Exception {
		ConnectRequest request = (ConnectRequest) args.getDynamicValue(argsKey);
		// Replies are acted on only while fully connected. After a disconnect, or during a new
		// connect or handshake, they end here, which stops the poll loop.
		if ((isConnected() && !isConnecting()) && !isHandshaking()) {
			if (args.getError() != null) {
				// An error that arrives with messages follows the server's retry mode: Retry polls
				// again after the backoff, and any other mode is a stream failure. An error with
				// no messages is always a stream failure.
				if (args.getMessages() != null) {
					RetryMode retryMode = retryModeHolder.getRetryMode();
					if (retryModeHolder.hasValue() && (retryMode == null ? retryMode == RetryMode.Retry : retryMode.equals(RetryMode.Retry))) {
						reconnectAfter(request, false, backoffMillis);
					} else {
						handleDelayedBind(request, args);
					}
				} else {
					handleDelayedBind(request, args);
				}
			} else {
				String connectChannel = args.getMessages()[0].getChannelKey();
				// A reply holding only the connect message means nothing was pushed, so the next
				// poll goes out with retry false.
				if ((ArrayHelper.length(args.getMessages()) == 1) && (connectChannel == null ? connectChannel == "/meta/connect" : connectChannel.equals("/meta/connect"))) {
					reconnectAfter(request, false, backoffMillis);
				} else {
					int c = backoffMillis;
					String baseTmp = getClientIdInternal();
					// The raised count makes requests sent from receive handlers count as sent
					// from inside a callback, so they are not remembered for resending.
					throttleSubscribe(baseTmp);
					try {
						for (BayeuxMessage message : args.getMessages()) {
							c = handleNotifyMessage(message, c);
						}
					} finally {
						setBackoffPolicy(baseTmp);
					}
					// The next poll waits for the value the handlers settled on, floored at
					// backoffMillis by reconnectAfter, and is sent with retry true.
					reconnectAfter(request, true, c);
				}
			}
		}
	}

	/// <summary>
	/// Sends a connect call after a delay.
	/// </summary>
	/// <param name = "delayedConnect">An instance of DelayedConnect containing the parameters to use for the connection.</param>
	void deliverDelayed(Object delayedConnect) throws Exception {
		// Receives a DelayedConnect scheduled by reconnectAfter; the cast fails for any other
		// object.
		DelayedConnect args = (DelayedConnect) delayedConnect;
		reconnect(args.getConnect(), args.getFlag());
	}

	/// <summary>
	/// Subscribes to one or more channels.
	/// </summary>
	/// <param name = "request">The options used to subscribe to one or more channels.</param>
	public BayeuxClient subscribe(ChannelSubscription request) throws Exception {
		// Channels are required. A missing receive handler is replaced by a default listener, and
		// a missing tag by the empty string, which channelKey and the handler maps then use.
		if ((request.getChannels() == null) || (ArrayHelper.length(request.getChannels()) == 0)) {
			throw new Exception("channels cannot be null.");
		}
		if (request.getOnReceive() == null) {
			request.setOnReceive(new SettingsListener(this, this));
		}
		if (request.getTagValue() == null) {
			request.setTag(Strings.EMPTY);
		}
		sendSubscribe(request);
		return this;
	}

	/// <summary>
	/// Tries to switch to WebSocket transport.
	/// </summary>
	/// <returns>Returns whether the WebSocket transport could be set up.</returns>
	private boolean tryWebSocket() {
		try {
			// Any exception during setup returns false, so the caller falls back to long polling.
			WebSocketMessageTransfer socket = ProviderRegistry.getResource(buildUrl(getHandshakeUrl()));
			socket.setTimeout(super.getInterval2());
			socket.setRetries(getTimeout());
			socket.setOnOpen(new WebSocketOpenFailureListener(this, this));
			socket.setOnMessage(new WebSocketOpenedListener(this, this));
			socket.setOnError(new WebSocketConnectionListener(this, this));
			socket.setOnReceive(new WebSocketResponseListener(this, this));
			socket.setOnStatus(new WebSocketStreamErrorListener(this, this));
			socket.setValue(this);
			// Switching transportType and transport means later connect polls go over the socket.
			transportType = ConnectionType.WebSocket;
			transport = socket;
			socket.setHeaders(super.getUrlBase2());
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/// <summary>
	/// Removes records from the list of bound records and notifies the server.
	/// </summary>
	/// <param name = "request">The request containing the parameters to use for the unbind request.</param>
	public BayeuxClient unbind(RecordsRequest request) throws Exception {
		// Keys must be non-null; unlike bind, values are not checked.
		if ((request.getRecords() == null) || (ArrayHelper.length(request.getRecords()) == 0)) {
			throw new Exception("records cannot be null.");
		}
		for (KeyValueEntry bindEntry : request.getRecords()) {
			if (bindEntry.getKey() == null) {
				throw new Exception("key cannot be null.");
			}
		}
		sendUnbind(request);
		return this;
	}

	/// <summary>
	/// Removes a tracking handler for a channel.
	/// </summary>
	/// <param name = "channel">The channel to remove.</param>
	public boolean unsubscribe(String channel) throws Exception {
		return unsubscribe(channel, Strings.EMPTY);
	}

	/// <summary>
	/// Removes a tracking handler for a channel.
	/// </summary>
	/// <param name = "channelName">The channel to remove.</param>
	/// <param name = "name">A client-defined tag associated with the handler.</param>
	public boolean unsubscribe(String channelName, String name) throws Exception {
		// Returns false when the name or channel had no local handler. Removing the last channel
		// drops the name's entry.
		if (channelName == null) {
			throw new Exception("channel cannot be null.");
		}
		if (name == null) {
			name = Strings.EMPTY;
		}
		synchronized (channelLock) {
			Holder<HashMap> args = new Holder<HashMap>(null);
			boolean flag = HashMapUtil.getInto(channelHandlers, name, args);
			HashMap<String, ConsumerChain<ChannelReceiveArgs>> channels = (HashMap<String, ConsumerChain<ChannelReceiveArgs>>) args.getValue();
			if (!flag) {
				return false;
			}
			if (!HashMapUtil.remove(channels, channelName)) {
				return false;
			}
			if (HashMapUtil.size(channels) == 0) {
				HashMapUtil.remove(channelHandlers, name);
			}
		}
		return true;
	}

	/// <summary>
	/// Unsubscribes from one or more channels.
	/// </summary>
	/// <param name = "request">The options used to unsubscribe from one or more channels.</param>
	public BayeuxClient unsubscribeChannel(ClientSubscribeCall request) throws Exception {
		// Channels are required, and a missing tag becomes the empty string so that channelKey
		// matches the one used when subscribing.
		if ((request.getChannels() == null) || (ArrayHelper.length(request.getChannels()) == 0)) {
			throw new Exception("channels cannot be null.");
		}
		if (request.getTagValue() == null) {
			request.setTag(Strings.EMPTY);
		}
		sendUnsubscribe(request);
		return this;
	}

	void handleWebSocketOpenFailure(ErrorDetails e) throws Exception {
		// Once handleSettings has set fallbackRequested, a failure first tries a new socket;
		// otherwise it goes straight to long polling.
		if (fallbackRequested) {
			if (!tryWebSocket()) {
				startLongPolling();
			}
		} else {
			startLongPolling();
		}
	}

	void handleSettings(SettingsHolder e) throws Exception {
		// Sets fallbackRequested and finishes connecting on the current transport.
		fallbackRequested = true;
		connectEnd(connectRequest, connectResponse);
	}

	void handleWebSocketError(ExceptionDetails e) throws Exception {
		// Turns a socket error into an error reply with no messages, which handleConnectPoll
		// treats as a stream failure while connected. It reads connectResponse's properties, so it
		// relies on a handshake having succeeded.
		ResponseResult args = new ResponseResult();
		args.setDynamicProperties(connectResponse.getDynamicProperties());
		args.setError(new Exception(Strings.format("WebSocket stream error. {0}",
			e.getException().getMessage())));
		handleConnectPoll(args);
	}

	private static String decodeText(int valueOffset, short keyOffset, int lengthOffset) {
		// Writes a starting byte and then adds successive keyBytes entries, one byte per
		// character. The length and starting points come from the three offsets. new String(bytes,
		// 0) is the old constructor that uses each byte as a character's low byte with a high byte
		// of 0.
		int len = 1 - lengthOffset * 4;
		int value = 49 - valueOffset;
		int keyIx = keyOffset * 3 + 4;
		byte[] key = keyBytes;
		int index = 0;
		byte[] result = new byte[len];
		int last = len - 1;
		if (key == null) {
			value = keyIx + last;
			keyIx++;
		}
		while (true) {
			result[index] = (byte) value;
			if (index == last) {
				return new String(result, 0);
			}
			index++;
			value += key[keyIx];
			keyIx++;
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original Throwable is thrown unchanged
		// while callers see no checked exception. The RuntimeException return type lets callers
		// write throw rethrow(e).
		throw (T) thrown;
	}

	/**
	 * These request, response and end hooks are static, so every client instance in the process
	 * shares them.
	 */
	private static BiCallback<BayeuxClient, UnbindRequestEvent> unbindRequestHook;
	private static BiCallback<BayeuxClient, UnbindResponseEvent> unbindResponseHook;
	private static BiCallback<BayeuxClient, ConnectResponseEvent> connectResponseHook;
	private static BiCallback<BayeuxClient, NotifyEnd> notifyEndHook;
	private static BiCallback<BayeuxClient, UnsubscribeEnd> unsubscribeEndHook;
	private static BiCallback<BayeuxClient, BindEnd> bindEndHook;
	private static BiCallback<BayeuxClient, NotifyRequestEvent> notifyRequestHook;
	private static BiCallback<BayeuxClient, UnsubscribeRequestEvent> unsubscribeRequestHook;
	private static BiCallback<BayeuxClient, UnsubscribeResponseEvent> unsubscribeResponseHook;
	private static BiCallback<BayeuxClient, NotifyResponseEvent> notifyResponseHook;
	private static BiCallback<BayeuxClient, PublishEnd> publishEndHook;
	private static BiCallback<BayeuxClient, SubscribeEnd> subscribeEndHook;
	private static BiCallback<BayeuxClient, SubscribeRequestEvent> subscribeRequestHook;
	private static BiCallback<BayeuxClient, SubscribeResponseEvent> subscribeResponseHook;
	private static BiCallback<BayeuxClient, BindRequest> bindRequestHook;
	private static BiCallback<BayeuxClient, BindResponse> bindResponseHook;
	private static BiCallback<BayeuxClient, PublishRequestEvent> publishRequestHook;
	private static BiCallback<BayeuxClient, PublishResponseEvent> publishResponseHook;
	private static BiCallback<BayeuxClient, ConnectEndEvent> connectEndHook;
	private static BiCallback<BayeuxClient, ConnectRequestEvent> connectRequestHook;
	private static BiCallback<BayeuxClient, UnbindEnd> unbindEndHook;
	private static final byte[] keyBytes = {89, 124, -83, -54};
	private static int seed = 39;
	private static String version = "1.0";
	private static String minimumVersion = "1.0";
	/**
	 * Dynamic-value key under which each PendingResponse carries its original request for the
	 * handle...Response methods.
	 */
	private static String argsKey = "fm.args";
	/**
	 * Key for the ConnectMessageState that sendBatch puts on a batch request and handleSendResult
	 * takes off.
	 */
	private static String stateKey = "fm.state";
	/// <summary>
	/// Caches built request URLs.
	/// </summary>
	private static HashMap<String, String> urlCache = new HashMap<String, String>();
	/// <summary>
	/// Locks the URL cache.
	/// </summary>
	private static Object urlCacheLock = new Object();

	private ConsumerChain<RecordsResponse> unbindFailureListener2;
	private ConsumerChain<ConnectSuccessEvent> connectSuccessListener;
	/// <summary>
	/// The connect interval, as advised by the server.
	/// </summary>
	private int reconnectAdvice;
	/**
	 * Session id from the handshake reply, returned by getReconnectPolicy and sent with messages.
	 */
	private Guid reconnectPolicy;
	private ConsumerChain<NotifyingResponse> notifyListener;
	private ConsumerChain<NotificationItem> notifyCompleteListener;
	/**
	 * Set in configure from WebSocket support and read through isExtended.
	 */
	private boolean batching;
	private ConsumerChain<RecordsResult> unbindSuccessListener2;
	private Guid transportHandlerAlt;
	private ConsumerChain<ClientStatusEvent> unsubscribeCompleteListener;
	/// <summary>
	/// The transport used for connect calls.
	/// </summary>
	private EventHandler transport;
	private ConsumerChain<NotificationPayload> notifyFailureListener;
	/**
	 * Client id Guid from the handshake reply. sendBatch attaches it to messages once it differs
	 * from Guid.NIL.
	 */
	private Guid transportHandler;
	private String handshakeUrl;
	private ConsumerChain<StatusEvent> clientBindListener;
	/// <summary>
	/// Whether the client is connected.
	/// </summary>
	private boolean connected;
	private ConsumerChain<ClientSubscribeRequest> unsubscribeFailureListener2;
	private FunctionChain<ChannelNames, ConsumerChain<ChannelReceiveArgs>> serverSubscribeListener;
	private ConsumerChain<RecordsCollection> serverUnbindListener;
	private ConsumerChain<NotificationReply> notifySuccessListener;
	private ConsumerChain<ClientSubscribeResponse> unsubscribeSuccessListener2;
	/// <summary>
	/// Whether the client is in the process of connecting.
	/// </summary>
	private boolean connecting;
	/**
	 * handleConnectPoll ignores poll replies while this is true.
	 */
	private boolean handshaking;
	private ConsumerChain<ChannelItem> publishCompleteListener;
	private ConsumerChain<ChannelNameList> serverUnsubscribeListener;
	private ConsumerChain<EmptyResult> stateRestoredListener;
	private ConsumerChain<ClientHolder> streamFailureListener;
	private ConsumerChain<SubscribeEvent> subscribeCompleteListener;
	private ConsumerChain<ChannelPayload> publishFailureListener;
	private String clientIdValue;
	private ConsumerChain<ErrorEvent> bindErrorListener;
	private ConsumerChain<UnsubscribeResult> subscribeFailureListener2;
	private ConsumerChain<ChannelNotification> subscribeSuccessListener2;
	private ConsumerChain<RecordsOpenEvent> unbindCompleteListener;
	private ConsumerChain<SuccessEvent> bindSuccessListener;
	private ConsumerChain<ConnectCompleteEvent> connectCompleteListener;
	private ConsumerChain<ChannelReply> publishSuccessListener;
	private ConsumerChain<RecordsHolder> serverBindListener;
	/// <summary>
	/// The transport used for all other requests.
	/// </summary>
	private EventHandler defaultTransport;
	private ConsumerChain<ConnectFailureEvent> connectFailureListener;
	/**
	 * The negotiated transport. It is reported in success events and receive args and sent with
	 * each poll.
	 */
	private ConnectionType transportType = ConnectionType.LongPolling;
	/**
	 * Server-advised retry mode. handleConnectPoll retries an errored poll only when this holds
	 * Retry.
	 */
	private RetryModeHolder retryModeHolder = new RetryModeHolder();
	/**
	 * Client-wide default for synchronous sends, read by isStatusOk.
	 */
	private Flag status = new Flag();
	/// <summary>
	/// Used to number outgoing messages.
	/// </summary>
	private int messageCounter = 0;
	/// <summary>
	/// The last retry delay used when reconnecting.
	/// </summary>
	private int lastRetryAfter = 0;
	/// <summary>
	/// The number of connection retries.
	/// </summary>
	private int retryAttempt = -1;
	/// <summary>
	/// Callback nesting counts per caller.
	/// </summary>
	private StringIntMap subscriptionCounts = new StringIntMap();
	/**
	 * Guards subscriptionCounts.
	 */
	private Object countsLock = new Object();
	/// <summary>
	/// The minimum delay before the next connect call, in milliseconds.
	/// </summary>
	private int backoffMillis = 0;
	/**
	 * The current connect request, set by sendConnect and used by connectEnd and handleBindRetry.
	 */
	private ConnectRequest connectRequest;
	/// <summary>
	/// The stored response from the last successful handshake.
	/// </summary>
	private ResponseResult connectResponse;
	/**
	 * Guards pendingList, pendingBindMap and pendingSubMap together.
	 */
	private Object pendingLock;
	/// <summary>
	/// Bind and subscribe requests to resend after reconnecting.
	/// </summary>
	private ArrayList<RequestBase> pendingList;
	/**
	 * Maps a record key to the remembered bind that holds it.
	 */
	private HashMap<String, RecordResult> pendingBindMap;
	/**
	 * Maps channelKey(channel, tag) to the remembered subscribe that holds that channel.
	 */
	private HashMap<String, ChannelSubscription> pendingSubMap;
	/**
	 * Guards subscriptionEntries.
	 */
	private Object connectLock;
	/// <summary>
	/// The records bound to the connection.
	/// </summary>
	private HashMap<String, KeyValueEntry> subscriptionEntries;
	/**
	 * Guards subscribeChannels.
	 */
	private Object subscriptionLock;
	/// <summary>
	/// The subscribed channels, by tag.
	/// </summary>
	private HashMap<String, HashMap<String, Object>> subscribeChannels;
	/**
	 * Guards receiveHandlers, receiveExtensions and pendingMessagesByChannel.
	 */
	private Object receiveLock;
	/**
	 * Handlers for server-side subscriptions, by tag and then by channel.
	 */
	private HashMap<String, HashMap<String, ConsumerChain<ChannelReceiveArgs>>> receiveHandlers;
	/**
	 * Extension maps for receive events, keyed by channelKey(channel, tag).
	 */
	private HashMap<String, HashMap<String, Object>> receiveExtensions;
	/// <summary>
	/// Messages received on channels that have no receive handler yet.
	/// </summary>
	private HashMap<String, ArrayList<BayeuxMessage>> pendingMessagesByChannel;
	/**
	 * Guards channelHandlers.
	 */
	private Object channelLock;
	/**
	 * Client-side handlers added by subscribe(String, ...), by name and then by channel. They
	 * receive messages without any server request.
	 */
	private HashMap<String, HashMap<String, ConsumerChain<ChannelReceiveArgs>>> channelHandlers;
	/// <summary>
	/// Synchronizes changes to the connecting and connected flags.
	/// </summary>
	private Object connectStateLock;
	/**
	 * Guards batchDirty and batchedRequests.
	 */
	private Object batchLock;
	/// <summary>
	/// Whether the batched request queue may be sent.
	/// </summary>
	private boolean batchDirty;
	/// <summary>
	/// Holds requests that are batched together.
	/// </summary>
	private HashMap<String, ArrayList<PendingResponse>> batchedRequests;
	/**
	 * The transports offered in the last handshake, in preference order.
	 */
	private ConnectionType[] connectionTypes;
	/// <summary>
	/// The nesting depth of started batches.
	/// </summary>
	private int batchDepth;
	/**
	 * Guards batchDepth.
	 */
	private Object batchDepthLock;
	/// <summary>
	/// The number of requests resent after reconnecting that have not completed yet.
	/// </summary>
	private int pendingCount;
	/**
	 * Guards pendingCount for decrements.
	 */
	private Object pendingCountLock;
	/**
	 * Set by handleSettings; it makes handleWebSocketOpenFailure try a new socket before falling
	 * back to long polling.
	 */
	private boolean fallbackRequested;
	/**
	 * Guards messageCounter.
	 */
	private Object messageIdLock;
}
