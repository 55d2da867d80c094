/*
 * Represents one ICE candidate as a transport address with its component id, media type, stream
 * index, base-candidate details and priority, plus a set of callback hooks and session fields that
 * other code fills in through package-level setters. The static factory turns a parsed SDP
 * candidate attribute into a concrete UDP candidate subclass based on its type string, then copies
 * the attribute's priority onto it. Going the other way, toSDPCandidateAttribute and toCandidate
 * rebuild an SDP attribute, taking the foundation from an MD5 hash of type, base IP and server
 * address. updateFromBaseCandidate must run before the base-dependent outputs (foundation,
 * redundancy key, reflexive related address) carry real values.
 */
package fm.icelink;

import app.chat.BiConsumerDataSend;
import app.chat.ByteArrays;
import app.chat.ConsumerChain;
import app.chat.FunctionChain;
import app.chat.IntegerStrings;
import app.chat.MulticastAction;
import app.chat.NullableInt;
import app.chat.Strings;
import app.chat.WaitingImageCreator;

abstract class ICECandidate
	extends TransportAddress {

	/**
	 * Builds the priority as typePreference * 2^24 + localPreference * 2^8 + (256 - componentId).
	 * For example, type 126, local 65535 and component 1 give 2113929216 + 16776960 + 255 =
	 * 2130706431, which still fits in an int.
	 */
	public static long calculatePriority(byte typePreference, int localPreference, int componentId) {
		// The type preference sits in the top byte of the result; capping it at 126 keeps the int
		// sum below its sign bit when localPreference is at most 65535.
		if (typePreference > 126 || typePreference < 0) {
			throw sneakyThrow(new Exception("typePreference must be an integer from 0 to 126 inclusive."));
		}

		// The range 1 to 256 keeps 256 - componentId between 0 and 255, so the component part
		// stays in the low byte.
		if (componentId < 1 || componentId > 256) {
			throw sneakyThrow(new Exception("componentId must be an integer from 1 to 256 inclusive."));
		}

		// Computed in int arithmetic, then widened to long.
		long priority = (long)((256 - componentId) +
			(256 * localPreference) +
			(16777216 * typePreference));

		// localPreference is not range-checked, so the int sum can wrap; a wrapped negative sum is
		// returned as 0 rather than as a negative priority.
		if (priority < 0) {
			return (long)0;
		}

		return priority;
	}

	/**
	 * Tests the type string against host, server reflexive, peer reflexive and relayed in that
	 * order, and builds the first match. Reflexive candidates get a host candidate made from the
	 * related address and port as their base. Relayed candidates get the related address as a
	 * transport address, with the remaining relay arguments left null or 0.
	 */
	public static ICECandidate fromSDPCandidateAttribute(SDPCandidateAttribute attribute, ICEComponent component) {
		ICECandidate candidate;
		String candidateType;
		String reflexiveCheckType;
		String peerCheckType;
		String relayedCheckType;
		candidateType = attribute.getCandidateType();
		// Null-safe comparison: a null type matches only if the constant is also null; otherwise
		// it uses equals.
		if (candidateType == null ? candidateType == SDPCandidateType.getHost() : candidateType.equals(SDPCandidateType.getHost())) {
			candidate = new ICEUdpHostCandidate(
				attribute.getConnectionAddress(),
				attribute.getPort(),
				component.getId(),
				component.getSdpMediaType(),
				component.getMediaStreamIndex()
			);
		}
		else {
			reflexiveCheckType = attribute.getCandidateType();
			if (reflexiveCheckType == null ? reflexiveCheckType == SDPCandidateType.getServerReflexive() : reflexiveCheckType.equals(SDPCandidateType.getServerReflexive())) {
				// The server address here is a fixed loopback address on port 3478, not a value
				// read from the attribute.
				candidate = new ICEUdpServerReflexiveCandidate(
					attribute.getConnectionAddress(),
					attribute.getPort(),
					component.getId(),
					component.getSdpMediaType(),
					component.getMediaStreamIndex(),
					new ICEUdpHostCandidate(
						attribute.getRelatedAddress(),
						attribute.getRelatedPort(),
						component.getId(),
						component.getSdpMediaType(),
						component.getMediaStreamIndex()
					),
					new TransportAddress("127.0.0.1", 3478)
				);
			}
			else {
				peerCheckType = attribute.getCandidateType();
				if (peerCheckType == null ? peerCheckType == SDPCandidateType.getPeerReflexive() : peerCheckType.equals(SDPCandidateType.getPeerReflexive())) {
					candidate = new ICEUdpPeerReflexiveCandidate(
						attribute.getConnectionAddress(),
						attribute.getPort(),
						component.getId(),
						component.getSdpMediaType(),
						component.getMediaStreamIndex(),
						new ICEUdpHostCandidate(
							attribute.getRelatedAddress(),
							attribute.getRelatedPort(),
							component.getId(),
							component.getSdpMediaType(),
							component.getMediaStreamIndex()
						)
					);
				}
				else {
					relayedCheckType = attribute.getCandidateType();
					if (relayedCheckType == null ? relayedCheckType == SDPCandidateType.getRelayed() : relayedCheckType.equals(SDPCandidateType.getRelayed())) {
						candidate = new ICEUdpRelayedCandidate(
							attribute.getConnectionAddress(),
							attribute.getPort(),
							component.getId(),
							component.getSdpMediaType(),
							component.getMediaStreamIndex(),
							null,
							new TransportAddress(attribute.getRelatedAddress(), attribute.getRelatedPort()),
							new TransportAddress("127.0.0.1", 3478),
							0,
							null,
							null,
							null,
							null
						);
					}
					else {
						// Thrown through sneakyThrow, so callers receive a checked Exception even
						// though this method declares none.
						throw sneakyThrow(new Exception("Only host, server reflexive, peer reflexive, and relayed candidates are supported by ICE."));
					}
				}
			}
		}

		// The priority from the attribute replaces whatever the subclass constructor set.
		candidate.setPriority(attribute.getPriority());
		return candidate;
	}

	/**
	 * From here to _onSendData the hooks are only stored. Within this class, only
	 * _onLearnedCandidate is invoked, through raiseLearnedCandidate; the others are reached
	 * through their getters.
	 */
	private WaitingImageCreator<String, Integer, ICECandidate> _findMatchingLocalCandidate;
	WaitingImageCreator<String, Integer, ICECandidate> getFindMatchingLocalCandidate() {
		return _findMatchingLocalCandidate;
	}
	void setFindMatchingLocalCandidate(WaitingImageCreator<String, Integer, ICECandidate> value) {
		_findMatchingLocalCandidate = value;
	}

	private FunctionChain<ICECandidatePair, ICECandidatePair> _findMatchingCandidatePair;
	FunctionChain<ICECandidatePair, ICECandidatePair> getFindMatchingCandidatePair() {
		return _findMatchingCandidatePair;
	}
	void setFindMatchingCandidatePair(FunctionChain<ICECandidatePair, ICECandidatePair> value) {
		_findMatchingCandidatePair = value;
	}

	private BiConsumerDataSend<byte[], ICECandidate, TransportAddress> _onData;
	BiConsumerDataSend<byte[], ICECandidate, TransportAddress> getOnData() {
		return _onData;
	}
	void setOnData(BiConsumerDataSend<byte[], ICECandidate, TransportAddress> value) {
		_onData = value;
	}

	private BiConsumerDataSend<STUNMessage, ICECandidate, TransportAddress> _onSTUNMessage;
	BiConsumerDataSend<STUNMessage, ICECandidate, TransportAddress> getOnSTUNMessage() {
		return _onSTUNMessage;
	}
	void setOnSTUNMessage(BiConsumerDataSend<STUNMessage, ICECandidate, TransportAddress> value) {
		_onSTUNMessage = value;
	}

	/**
	 * Must be set before raiseLearnedCandidate is called, since that method calls invoke on the
	 * stored value without a null check.
	 */
	private ConsumerChain<ICECandidate> _onLearnedCandidate;
	ConsumerChain<ICECandidate> getOnLearnedCandidate() {
		return _onLearnedCandidate;
	}
	void setOnLearnedCandidate(ConsumerChain<ICECandidate> value) {
		_onLearnedCandidate = value;
	}

	private ConsumerChain<ICECandidatePair> _onRelayFailure;
	ConsumerChain<ICECandidatePair> getOnRelayFailure() {
		return _onRelayFailure;
	}
	void setOnRelayFailure(ConsumerChain<ICECandidatePair> value) {
		_onRelayFailure = value;
	}

	private ConsumerChain<ICECandidatePair> _onValidPairFound;
	ConsumerChain<ICECandidatePair> getOnValidPairFound() {
		return _onValidPairFound;
	}
	void setOnValidPairFound(ConsumerChain<ICECandidatePair> value) {
		_onValidPairFound = value;
	}

	private MulticastAction _onNominatedPairFound;
	MulticastAction getOnNominatedPairFound() {
		return _onNominatedPairFound;
	}
	void setOnNominatedPairFound(MulticastAction value) {
		_onNominatedPairFound = value;
	}

	private ConsumerChain<ICESendRequestArgs> _onSendRequest;
	ConsumerChain<ICESendRequestArgs> getOnSendRequest() {
		return _onSendRequest;
	}
	void setOnSendRequest(ConsumerChain<ICESendRequestArgs> value) {
		_onSendRequest = value;
	}

	private ConsumerChain<ICESendResponseArgs> _onSendResponse;
	ConsumerChain<ICESendResponseArgs> getOnSendResponse() {
		return _onSendResponse;
	}
	void setOnSendResponse(ConsumerChain<ICESendResponseArgs> value) {
		_onSendResponse = value;
	}

	private BiConsumerDataSend<byte[], TransportAddress, TransportAddress> _onSendData;
	BiConsumerDataSend<byte[], TransportAddress, TransportAddress> getOnSendData() {
		return _onSendData;
	}
	void setOnSendData(BiConsumerDataSend<byte[], TransportAddress, TransportAddress> value) {
		_onSendData = value;
	}

	/**
	 * These session fields, from _username down to _closing, are plain settable state. Nothing in
	 * this class reads them.
	 */
	private String _username;
	String getUsername() {
		return _username;
	}
	void setUsername(String value) {
		_username = value;
	}

	private String _password;
	String getPassword() {
		return _password;
	}
	void setPassword(String value) {
		_password = value;
	}

	private long _tieBreaker;
	long getTieBreaker() {
		return _tieBreaker;
	}
	void setTieBreaker(long value) {
		_tieBreaker = value;
	}

	private ICEAgentRole _role;
	ICEAgentRole getRole() {
		return _role;
	}
	void setRole(ICEAgentRole value) {
		_role = value;
	}

	private String _cname;
	String getCname() {
		return _cname;
	}
	void setCname(String value) {
		_cname = value;
	}

	private boolean _disableKeepAliveThread;
	boolean getDisableKeepAliveThread() {
		return _disableKeepAliveThread;
	}
	void setDisableKeepAliveThread(boolean value) {
		_disableKeepAliveThread = value;
	}

	private boolean _closing;
	boolean getClosing() {
		return _closing;
	}
	void setClosing(boolean value) {
		_closing = value;
	}

	/**
	 * Component id, media type and stream index have private setters that are called only from the
	 * constructor, so they stay fixed for the candidate's lifetime. The component id feeds both
	 * priority calculation and the SDP attribute.
	 */
	private int _componentId;
	int getComponentId() {
		return _componentId;
	}
	private void setComponentId(int value) {
		_componentId = value;
	}

	private String _sdpMediaType;
	String getSdpMediaType() {
		return _sdpMediaType;
	}
	private void setSdpMediaType(String value) {
		_sdpMediaType = value;
	}

	private int _mediaStreamIndex;
	int getMediaStreamIndex() {
		return _mediaStreamIndex;
	}
	private void setMediaStreamIndex(int value) {
		_mediaStreamIndex = value;
	}

	/**
	 * The three base fields change only in updateFromBaseCandidate and stay null or 0 until it is
	 * called with a non-null candidate.
	 */
	private String _baseCandidateIPAddress;
	public String getBaseCandidateIPAddress() {
		return _baseCandidateIPAddress;
	}
	private void setBaseCandidateIPAddress(String value) {
		_baseCandidateIPAddress = value;
	}

	private int _baseCandidatePort;
	public int getBaseCandidatePort() {
		return _baseCandidatePort;
	}
	private void setBaseCandidatePort(int value) {
		_baseCandidatePort = value;
	}

	private String _baseCandidateString;
	public String getBaseCandidateString() {
		return _baseCandidateString;
	}
	private void setBaseCandidateString(String value) {
		_baseCandidateString = value;
	}

	/**
	 * May return null; getFoundation then substitutes "-" for the server part.
	 */
	abstract public TransportAddress getServerAddress();

	/**
	 * Hashes "type|baseIP|server" and hex-encodes the digest. Two candidates with the same type,
	 * base IP and server therefore share a foundation, and ports never affect it.
	 */
	public String getFoundation() {
		TransportAddress serverAddress = getServerAddress();
		String serverAddressString;
		if (serverAddress != null) {
			serverAddressString = serverAddress.toString();
		}
		else {
			serverAddressString = "-";
		}
		return ByteArrays.toHex(Crypto.getMd5Hash(Strings.format(
			"{0}|{1}|{2}",
			SDPCandidateType.getCandidateTypeForCandidate(this),
			getBaseCandidateIPAddress(),
			serverAddressString
		)));
	}

	/**
	 * Filled either directly, as when taken from an SDP attribute, or by the two-argument overload
	 * that computes it.
	 */
	private long _priority;
	public long getPriority() {
		return _priority;
	}
	public void setPriority(long value) {
		_priority = value;
	}

	/**
	 * Base-candidate fields and priority are not set here; callers add them afterwards.
	 */
	public ICECandidate(String ipAddress, int port, int componentId, String sdpMediaType, int mediaStreamIndex) {
		super(ipAddress, port);
		setComponentId(componentId);
		setSdpMediaType(sdpMediaType);
		setMediaStreamIndex(mediaStreamIndex);
	}

	public void raiseLearnedCandidate(ICECandidate candidate) {
		getOnLearnedCandidate().invoke(candidate);
	}

	/**
	 * A null base is ignored, so any previously copied base values remain.
	 */
	public void updateFromBaseCandidate(ICECandidate baseCandidate) {
		if (baseCandidate != null) {
			setBaseCandidateIPAddress(baseCandidate.getIPAddress());
			setBaseCandidatePort(baseCandidate.getPort());
			setBaseCandidateString(baseCandidate.toString());
		}
	}

	/**
	 * Uses this candidate's own component id, so the range checks in calculatePriority apply to it
	 * and may throw.
	 */
	public void setPriority(byte typePreference, int localPreference) {
		setPriority(ICECandidate.calculatePriority(typePreference, localPreference, getComponentId()));
	}

	/**
	 * Combines this candidate's address and port with its base's string form. The same address
	 * reached from different bases therefore yields distinct keys.
	 */
	public String getRedundancyKey() {
		return Strings.format("{0}:{1} BASE {2}",
			super.getIPAddress(),
			IntegerStrings.integerToString(super.getPort()),
			getBaseCandidateString());
	}

	/**
	 * The related address depends on the type: reflexive candidates report their base address and
	 * port, relayed candidates report their mapped address, and any other type leaves null and 0.
	 */
	public static SDPCandidateAttribute toSDPCandidateAttribute(ICECandidate iceCandidate) {
		String candidateType = SDPCandidateType.getCandidateTypeForCandidate(iceCandidate);
		String relatedAddress = null;
		int relatedPort = 0;
		String serverReflexiveCheckType;
		String peerReflexiveCheckType;
		String relayedCheckType;

		serverReflexiveCheckType = candidateType;
		// The peer-reflexive variable is assigned inside the condition, so it is evaluated only
		// when the server-reflexive test fails.
		if ((serverReflexiveCheckType == null ? serverReflexiveCheckType == SDPCandidateType.getServerReflexive() : serverReflexiveCheckType.equals(SDPCandidateType.getServerReflexive())) ||
			((peerReflexiveCheckType = candidateType) == null ? peerReflexiveCheckType == SDPCandidateType.getPeerReflexive() : peerReflexiveCheckType.equals(SDPCandidateType.getPeerReflexive()))) {
			relatedAddress = iceCandidate.getBaseCandidateIPAddress();
			relatedPort = iceCandidate.getBaseCandidatePort();
		}
		else if ((relayedCheckType = candidateType) == null ? relayedCheckType == SDPCandidateType.getRelayed() : relayedCheckType.equals(SDPCandidateType.getRelayed())) {
			// The cast expects every candidate typed as relayed to be an ICEUdpRelayedCandidate;
			// any other class would raise ClassCastException here.
			TransportAddress mappedAddress = ((ICEUdpRelayedCandidate)iceCandidate).getMappedAddress();
			relatedAddress = mappedAddress.getIPAddress();
			relatedPort = mappedAddress.getPort();
		}

		return new SDPCandidateAttribute(
			iceCandidate.getFoundation(),
			iceCandidate.getComponentId(),
			iceCandidate.getPriority(),
			iceCandidate.getIPAddress(),
			iceCandidate.getPort(),
			candidateType,
			relatedAddress,
			relatedPort
		);
	}

	/**
	 * Wraps the stream index in a NullableInt and stores the SDP attribute in its string form.
	 */
	public Candidate toCandidate() {
		Candidate candidate = new Candidate();
		candidate.setSdpMediaIndex(new NullableInt(getMediaStreamIndex()));
		candidate.setSdpCandidateAttribute(toSDPCandidateAttribute().toString());
		return candidate;
	}

	public SDPCandidateAttribute toSDPCandidateAttribute() {
		return toSDPCandidateAttribute(this);
	}

	@Override
	public String toString() {
		String networkLocality;
		String candidateType;
		try {
			candidateType = SDPCandidateType.getCandidateTypeForCandidate(this);
			if (candidateType == null ? candidateType == "host" : candidateType.equals("host")) {
				networkLocality = "private";
			}
			else if (candidateType == null ? candidateType == "relay" : candidateType.equals("relay")) {
				networkLocality = "relay";
			}
			else {
				networkLocality = "public";
			}
		}
		catch (Exception ex) {
			// Any exception from the type lookup yields "Unknown", so toString never fails on that
			// step.
			networkLocality = "Unknown";
		}
		return Strings.format("{0}:{1} ({2})",
			super.getIPAddress(),
			IntegerStrings.integerToString(super.getPort()),
			networkLocality);
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown unchanged. The
		// RuntimeException return type only lets callers write "throw sneakyThrow(...)" so the
		// compiler sees the path end.
		throw (T) thrown;
	}
}
