/*
 * Exposes one Link to an AIR native extension as an FREContext. The constructor turns Link events
 * into status events, and getFunctions gives AIR a table of named functions that read or change
 * Link settings and drive its lifecycle. Arguments and event payloads cross as strings, mostly
 * JSON, with several values joined by "|"; packet bytes go through AdobeUtil data conversion.
 * Received RTP and RTCP packets are queued, an empty event tells AIR one is waiting, and AIR must
 * then call receiveRTP or receiveRTCP to pop it. Send and close calls run on per-function
 * single-thread executors, which dispose shuts down.
 */
package fm.icelink;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.chat.MulticastAction;
import app.chat.ConsumerChain;
import app.chat.LogDispatcher;

public class AdobeLink
	extends FREContext {

	/**
	 * The one Link this context wraps, created in the constructor; every function object returned
	 * by getFunctions reads and changes this same instance.
	 */
	Link link;

	/**
	 * Received packets wait here, oldest first, until AIR fetches them; each receive event adds
	 * exactly one entry and each receive function call removes one.
	 */
	private Queue<LinkReceiveRTCPArgs> receiveRTCPArgsQueue = new LinkedList<LinkReceiveRTCPArgs>();
	private Queue<LinkReceiveRTPArgs> receiveRTPArgsQueue = new LinkedList<LinkReceiveRTPArgs>();
	/**
	 * Each queue has its own lock, so RTP and RTCP pushes and pops never wait on each other while
	 * Link callbacks push and AIR calls pop.
	 */
	private Object receiveRTCPArgsQueueLock = new Object();
	private Object receiveRTPArgsQueueLock = new Object();

	/**
	 * Tracks every executor made by newBackground so dispose can shut them all down; access is
	 * guarded by synchronizing on the list itself.
	 */
	private final List<ExecutorService> backgroundExecutors = new ArrayList<ExecutorService>();

	/**
	 * Called from the field initializers of SendRTCPInternal, SendRTPInternal and CloseInternal,
	 * so each getFunctions call creates three new executors. One thread per function runs that
	 * function's tasks in the order they were submitted.
	 */
	private ExecutorService newBackground() {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		synchronized (backgroundExecutors) {
			backgroundExecutors.add(executor);
		}
		return executor;
	}

	public AdobeLink() {

		// Connect logger.
		AdobeLogProvider.addContext(this);

		// Create link.
		link = new Link();

		// Create event handlers.
		final FREContext context = this;
		link.addOnCandidate(new ConsumerChain<LinkCandidateArgs>() {
				@Override
				public void invoke(LinkCandidateArgs args) {
					context.dispatchStatusEventAsync("onCandidate", args.getCandidate().toJson());
				}
			});
		link.addOnDown(new ConsumerChain<LinkDownArgs>() {
				@Override
				public void invoke(LinkDownArgs args) {
					// Payload is the exception message and the reason joined by "|"; for example,
					// message "timed out" with reason R gives "timed out|R".
					context.dispatchStatusEventAsync("onDown", args.getException().getMessage() + "|" + args.getReason());
				}
			});
		link.addOnInit(new ConsumerChain<LinkInitArgs>() {
				@Override
				public void invoke(LinkInitArgs args) {
					// The initiator flag is sent as the literal text "true" or "false".
					context.dispatchStatusEventAsync("onInit", (args.getInitiator()) ? "true" : "false");
				}
			});
		link.addOnOfferAnswer(new ConsumerChain<LinkOfferAnswerArgs>() {
				@Override
				public void invoke(LinkOfferAnswerArgs args) {
					context.dispatchStatusEventAsync("onOfferAnswer", args.getOfferAnswer().toJson());
				}
			});
		link.addOnReceiveRTCP(new ConsumerChain<LinkReceiveRTCPArgs>() {
				@Override
				public void invoke(LinkReceiveRTCPArgs args) {
					// The args are queued before the event is raised, so the entry already exists
					// when AIR reacts by calling receiveRTCP. Failures are logged rather than
					// thrown back into Link.
					try {
						pushReceiveRTCPArgs(args);
						context.dispatchStatusEventAsync("onReceiveRTCP", "");
					}
					catch (Exception e) {
						LogDispatcher.error("Could not raise Link.onReceiveRTCP", e);
					}
				}
			});
		link.addOnReceiveRTP(new ConsumerChain<LinkReceiveRTPArgs>() {
				@Override
				public void invoke(LinkReceiveRTPArgs args) {
					try {
						pushReceiveRTPArgs(args);
						context.dispatchStatusEventAsync("onReceiveRTP", "");
					}
					catch (Exception e) {
						LogDispatcher.error("Could not raise Link.onReceiveRTP", e);
					}
				}
			});
		link.addOnUp(new ConsumerChain<LinkUpArgs>() {
				@Override
				public void invoke(LinkUpArgs args) {
					// Payload is all negotiated streams serialized together as one JSON value.
					context.dispatchStatusEventAsync("onUp", Stream.toJsonMultiple(args.getNegotiatedStreams()));
				}
			});

	}

	/**
	 * Logging is detached and the background executors are shut down here. Later log lines go to
	 * the next registered context, or are dropped if none remain.
	 */
	public void dispose() {
		AdobeLogProvider.removeContext(this);
		synchronized (backgroundExecutors) {
			for (ExecutorService executor : backgroundExecutors) {
				executor.shutdown();
			}
			backgroundExecutors.clear();
		}
	}

	/**
	 * AIR looks functions up by these exact names. A fresh map and fresh function objects are
	 * built on every call, so the three executor-owning functions get new executors each time.
	 */
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("getSuppressPrivateCandidates", new GetSuppressPrivateCandidates());
		functions.put("setSuppressPrivateCandidates", new SetSuppressPrivateCandidates());
		functions.put("getSuppressPublicCandidates", new GetSuppressPublicCandidates());
		functions.put("setSuppressPublicCandidates", new SetSuppressPublicCandidates());
		functions.put("getSuppressRelayCandidates", new GetSuppressRelayCandidates());
		functions.put("setSuppressRelayCandidates", new SetSuppressRelayCandidates());
		functions.put("getRtpPortMin", new GetRtpPortMin());
		functions.put("setRtpPortMin", new SetRtpPortMin());
		functions.put("getRtpPortMax", new GetRtpPortMax());
		functions.put("setRtpPortMax", new SetRtpPortMax());
		functions.put("getRelayUsername", new GetRelayUsername());
		functions.put("setRelayUsername", new SetRelayUsername());
		functions.put("getRelayRealm", new GetRelayRealm());
		functions.put("setRelayRealm", new SetRelayRealm());
		functions.put("getRelayPassword", new GetRelayPassword());
		functions.put("setRelayPassword", new SetRelayPassword());
		functions.put("getCandidateMode", new GetCandidateMode());
		functions.put("setCandidateMode", new SetCandidateMode());
		functions.put("getEarlyCandidatesTimeout", new GetEarlyCandidatesTimeout());
		functions.put("setEarlyCandidatesTimeout", new SetEarlyCandidatesTimeout());
		functions.put("getServerAddresses", new GetServerAddresses());
		functions.put("setServerAddresses", new SetServerAddresses());
		functions.put("getStreams", new GetStreams());
		functions.put("setStreams", new SetStreams());
		functions.put("receiveRTCP", new ReceiveRTCP());
		functions.put("receiveRTP", new ReceiveRTP());
		functions.put("initializeInternal", new InitializeInternal());
		functions.put("createInternal", new CreateInternal());
		functions.put("acceptInternal", new AcceptInternal());
		functions.put("addRemoteCandidateInternal", new AddRemoteCandidateInternal());
		functions.put("closeInternal", new CloseInternal());
		functions.put("sendRTPInternal", new SendRTPInternal());
		functions.put("sendRTCPInternal", new SendRTCPInternal());
		return functions;
	}

	/**
	 * Called from the Link callback before the matching status event is dispatched.
	 */
	private void pushReceiveRTCPArgs(LinkReceiveRTCPArgs receiveRTCPArgs) {
		synchronized (receiveRTCPArgsQueueLock) {
			receiveRTCPArgsQueue.add(receiveRTCPArgs);
		}
	}

	private void pushReceiveRTPArgs(LinkReceiveRTPArgs receiveRTPArgs) {
		synchronized (receiveRTPArgsQueueLock) {
			receiveRTPArgsQueue.add(receiveRTPArgs);
		}
	}

	/**
	 * Removes the oldest entry; Queue.remove throws NoSuchElementException on an empty queue,
	 * which ReceiveRTCP catches, logs and answers with null.
	 */
	private LinkReceiveRTCPArgs popReceiveRTCPArgs() {
		synchronized (receiveRTCPArgsQueueLock) {
			return receiveRTCPArgsQueue.remove();
		}
	}

	private LinkReceiveRTPArgs popReceiveRTPArgs() {
		synchronized (receiveRTPArgsQueueLock) {
			return receiveRTPArgsQueue.remove();
		}
	}

	/**
	 * Parses the packet bytes and media index on the calling thread, then sends on this function's
	 * executor, so the AIR call returns null at once without waiting for the send.
	 */
	class SendRTCPInternal
		implements FREFunction {
		ExecutorService background = newBackground();

		public FREObject call(final FREContext context, final FREObject[] args) {
			try {
				// args[0] holds serialized RTCP bytes that may parse into several packets; args[1]
				// is the media index.
				final RTCPPacket[] packets = RTCPPacket.parseBytes(AdobeUtil.toData(args[0]));
				final int mediaIndex = args[1].getAsInt();
				// After dispose has shut this executor down, execute throws
				// RejectedExecutionException, which the outer catch logs as a dispatch failure.
				background.execute(new Runnable() {
						public void run() {
							try {
								link.sendRTCPInternal(packets, mediaIndex);
							}
							catch (Exception e) {
								// Errors raised during the send are only logged; AIR receives no
								// event for them.
								LogDispatcher.error("Could not call Link.sendRTCPInternal.", e);
							}
						}
					});
			}
			catch (Exception e) {
				LogDispatcher.error("Could not dispatch Link.sendRTCPInternal.", e);
			}
			return null;
		}
	}

	/**
	 * Takes packet bytes, transmit stream id and media index; successive sends queue on the same
	 * single thread, so packets go to Link in the order AIR submitted them.
	 */
	class SendRTPInternal
		implements FREFunction {
		ExecutorService background = newBackground();

		public FREObject call(final FREContext context, final FREObject[] args) {
			try {
				final RTPPacket packet = RTPPacket.parseBytes(AdobeUtil.toData(args[0]));
				final int transmitStreamId = args[1].getAsInt();
				final int mediaIndex = args[2].getAsInt();
				background.execute(new Runnable() {
						public void run() {
							try {
								link.sendRTPInternal(packet, transmitStreamId, mediaIndex);
							}
							catch (Exception e) {
								LogDispatcher.error("Could not call Link.sendRTPInternal.", e);
							}
						}
					});
			}
			catch (Exception e) {
				LogDispatcher.error("Could not dispatch Link.sendRTPInternal.", e);
			}
			return null;
		}
	}

	/**
	 * args[0] is close args JSON and args[1] is the event name raised when closing completes, with
	 * an empty payload on success or the exception message on failure.
	 */
	class CloseInternal
		implements FREFunction {
		ExecutorService background = newBackground();

		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				final CloseArgs closeArgs = CloseArgs.fromJson(args[0].getAsString());
				final String completeCode = args[1].getAsString();
				// The close runs on its own executor, separate from the send executors, so it is
				// not ordered against sends still queued there.
				background.execute(new Runnable() {
						public void run() {
							try {
								link.closeInternal(closeArgs, new ConsumerChain<Exception>() {
										@Override
										public void invoke(Exception ex) {
											context.dispatchStatusEventAsync(completeCode, (ex == null) ? "" : ex.getMessage());
										}
									});
							}
							catch (Exception e) {
								LogDispatcher.error("Could not call Link.closeInternal.", e);
							}
						}
					});
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.closeInternal.", e);
			}
			return null;
		}
	}

	/**
	 * Runs synchronously on the calling thread; the candidate arrives as JSON and nothing is
	 * returned to AIR.
	 */
	class AddRemoteCandidateInternal
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				final Candidate candidate = Candidate.fromJson(args[0].getAsString());
				link.addRemoteCandidateInternal(candidate);
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.addRemoteCandidateInternal.", e);
			}
			return null;
		}
	}

	/**
	 * Expects accept args JSON, then a success event name and an error event name chosen by the
	 * caller; the success event has an empty payload and the error event carries the exception
	 * message.
	 */
	class AcceptInternal
		implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				AcceptArgs acceptArgs = AcceptArgs.fromJson(args[0].getAsString());
				final String successCode = args[1].getAsString();
				final String errorCode = args[2].getAsString();
				link.acceptInternal(
					acceptArgs,
					new MulticastAction() {
						@Override
						public void invoke() {
							context.dispatchStatusEventAsync(successCode, "");
						}
					},
					new ConsumerChain<Exception>() {
						@Override
						public void invoke(Exception ex) {
							context.dispatchStatusEventAsync(errorCode, ex.getMessage());
						}
					});
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.acceptInternal.", e);
			}
			return null;
		}
	}

	/**
	 * Expects create args JSON, a trickle-ICE flag, a success event name and an error event name;
	 * on success the generated offer or answer is raised as JSON under the success name.
	 */
	class CreateInternal
		implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				final CreateArgs createArgs = CreateArgs.fromJson(args[0].getAsString());
				Boolean canTrickleIce = Boolean.valueOf(args[1].getAsBool());
				final String successCode = args[2].getAsString();
				final String errorCode = args[3].getAsString();
				link.createInternal(
					createArgs,
					canTrickleIce.booleanValue(),
					new ConsumerChain<OfferAnswer>() {
						@Override
						public void invoke(OfferAnswer offerAnswer) {
							context.dispatchStatusEventAsync(successCode, offerAnswer.toJson());
						}
					},
					new ConsumerChain<Exception>() {
						@Override
						public void invoke(Exception ex) {
							context.dispatchStatusEventAsync(errorCode, ex.getMessage());
						}
					});
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.createInternal.", e);
			}
			return null;
		}
	}

	/**
	 * args[0] names the event raised when initialization completes; the Link handed to the
	 * callback is ignored and the payload is empty.
	 */
	class InitializeInternal
		implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				final String completeCode = args[0].getAsString();
				link.initializeInternal(new ConsumerChain<Link>() {
						@Override
						public void invoke(Link _link) {
							context.dispatchStatusEventAsync(completeCode, "");
						}
					});
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.initializeInternal.", e);
			}
			return null;
		}
	}

	/**
	 * Answers one onReceiveRTP event by popping the oldest queued packet, handing its bytes to AIR
	 * through setActionScriptData and returning the stream JSON and stream format JSON joined by
	 * "|". If packets A then B were queued, the first call delivers A. On an empty queue the pop
	 * throws, the error is logged and null is returned.
	 */
	class ReceiveRTP
		implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				LinkReceiveRTPArgs receiveRTPArgs = popReceiveRTPArgs();
				context.setActionScriptData(AdobeUtil.fromData(receiveRTPArgs.getPacket().getBytes()));
				return FREObject.newObject(receiveRTPArgs.getStream().toJson() + "|" + receiveRTPArgs.getStreamFormat().toJson());
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.receiveRTP.", e);
				return null;
			}
		}
	}

	/**
	 * Like ReceiveRTP, but getBytesMultiple joins all packets of the event into one byte blob, and
	 * the return value is only the stream JSON.
	 */
	class ReceiveRTCP
		implements FREFunction {
		public FREObject call(final FREContext context, FREObject[] args) {
			try {
				LinkReceiveRTCPArgs receiveRTCPArgs = popReceiveRTCPArgs();
				context.setActionScriptData(AdobeUtil.fromData(RTCPPacket.getBytesMultiple(receiveRTCPArgs.getPackets())));
				return FREObject.newObject(receiveRTCPArgs.getStream().toJson());
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.receiveRTCP.", e);
				return null;
			}
		}
	}

	/**
	 * args[0] is a JSON string holding all streams; GetStreams produces the same form.
	 */
	class SetStreams
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				link.setStreams(Stream.fromJsonMultiple(args[0].getAsString()));
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.setStreams.", e);
			}
			return null;
		}
	}

	class GetStreams
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				return FREObject.newObject(Stream.toJsonMultiple(link.getStreams()));
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.getStreams.", e);
				return null;
			}
		}
	}

	/**
	 * args[0] must be an AIR array of strings; any other value fails the cast, which is caught and
	 * logged.
	 */
	class SetServerAddresses
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				link.setServerAddresses(AdobeUtil.toStrings((FREArray)args[0]));
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.setServerAddresses.", e);
			}
			return null;
		}
	}

	class GetServerAddresses
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				// Converted back to an AIR array of strings, matching what SetServerAddresses
				// accepts.
				return AdobeUtil.fromStrings(link.getServerAddresses());
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.getServerAddresses.", e);
				return null;
			}
		}
	}

	/**
	 * The timeout crosses as a plain int and is passed to Link unchanged.
	 */
	class SetEarlyCandidatesTimeout
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				link.setEarlyCandidatesTimeout(args[0].getAsInt());
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.setEarlyCandidatesTimeout.", e);
			}
			return null;
		}
	}

	class GetEarlyCandidatesTimeout
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				return FREObject.newObject(link.getEarlyCandidatesTimeout());
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.getEarlyCandidatesTimeout.", e);
				return null;
			}
		}
	}

	/**
	 * Candidate modes cross as their integer assigned value; GetCandidateMode returns the same
	 * value, so a set followed by a get round-trips.
	 */
	class SetCandidateMode
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				link.setCandidateMode(CandidateMode.getByAssignedValue(args[0].getAsInt()));
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.setCandidateMode.", e);
			}
			return null;
		}
	}

	class GetCandidateMode
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				// Like every getter here, a failure is logged and null is returned to AIR instead
				// of a value.
				return FREObject.newObject(link.getCandidateMode().getAssignedValue());
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.getCandidateMode.", e);
				return null;
			}
		}
	}

	/**
	 * Relay credentials are converted with AdobeUtil.toString, not getAsString as the stream and
	 * candidate functions use.
	 */
	class SetRelayPassword
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				link.setRelayPassword(AdobeUtil.toString(args[0]));
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.setRelayPassword.", e);
			}
			return null;
		}
	}

	/**
	 * Reads the stored password back through AdobeUtil.fromString, the inverse of the setter's
	 * conversion.
	 */
	class GetRelayPassword
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				return AdobeUtil.fromString(link.getRelayPassword());
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.getRelayPassword.", e);
				return null;
			}
		}
	}

	/**
	 * Realm follows the same AdobeUtil string conversion as the password and username.
	 */
	class SetRelayRealm
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				link.setRelayRealm(AdobeUtil.toString(args[0]));
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.setRelayRealm.", e);
			}
			return null;
		}
	}

	class GetRelayRealm
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				return AdobeUtil.fromString(link.getRelayRealm());
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.getRelayRealm.", e);
				return null;
			}
		}
	}

	/**
	 * Username is set alone; the password and realm each have their own function.
	 */
	class SetRelayUsername
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				link.setRelayUsername(AdobeUtil.toString(args[0]));
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.setRelayUsername.", e);
			}
			return null;
		}
	}

	class GetRelayUsername
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				return AdobeUtil.fromString(link.getRelayUsername());
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.getRelayUsername.", e);
				return null;
			}
		}
	}

	/**
	 * Minimum and maximum ports are set by separate calls as plain ints, each passed to Link as
	 * is.
	 */
	class SetRtpPortMax
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				link.setRtpPortMax(args[0].getAsInt());
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.setRtpPortMax.", e);
			}
			return null;
		}
	}

	class GetRtpPortMax
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				return FREObject.newObject(link.getRtpPortMax());
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.getRtpPortMax.", e);
				return null;
			}
		}
	}

	/**
	 * Sets the low end of the RTP port range that SetRtpPortMax bounds from above.
	 */
	class SetRtpPortMin
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				link.setRtpPortMin(args[0].getAsInt());
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.setRtpPortMin.", e);
			}
			return null;
		}
	}

	class GetRtpPortMin
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				return FREObject.newObject(link.getRtpPortMin());
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.getRtpPortMin.", e);
				return null;
			}
		}
	}

	/**
	 * Suppression flags cross as AIR booleans; each getter returns the same flag its setter
	 * changes.
	 */
	class SetSuppressRelayCandidates
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				link.setSuppressRelayCandidates(args[0].getAsBool());
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.setSuppressRelayCandidates.", e);
			}
			return null;
		}
	}

	class GetSuppressRelayCandidates
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				return FREObject.newObject(link.getSuppressRelayCandidates());
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.getSuppressRelayCandidates.", e);
				return null;
			}
		}
	}

	/**
	 * Public candidates have their own flag, independent of the relay and private ones.
	 */
	class SetSuppressPublicCandidates
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				link.setSuppressPublicCandidates(args[0].getAsBool());
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.setSuppressPublicCandidates.", e);
			}
			return null;
		}
	}

	class GetSuppressPublicCandidates
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				return FREObject.newObject(link.getSuppressPublicCandidates());
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.getSuppressPublicCandidates.", e);
				return null;
			}
		}
	}

	/**
	 * Private candidates are controlled by this third, independent flag.
	 */
	class SetSuppressPrivateCandidates
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				link.setSuppressPrivateCandidates(args[0].getAsBool());
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.setSuppressPrivateCandidates.", e);
			}
			return null;
		}
	}

	class GetSuppressPrivateCandidates
		implements FREFunction {
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				return FREObject.newObject(link.getSuppressPrivateCandidates());
			}
			catch (Exception e) {
				LogDispatcher.error("Could not call Link.getSuppressPrivateCandidates.", e);
				return null;
			}
		}
	}
}
