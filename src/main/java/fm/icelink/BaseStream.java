/*
 * Holds a stream's settings (direction, RTP/RTCP multiplexing, DTLS offer, protocol and type) and
 * its event hooks. Each event keeps one merged ConsumerChain, which add and remove rebuild through
 * MergeUtils. Package-level raise methods build per-stream arguments from link-level ones and
 * invoke the chain. A handler exception is first offered to the unhandled-exception chain and is
 * logged only if no handler marks it handled. The constructor rejects the SCTP protocol unless the
 * type is Application.
 */
package fm.icelink;

import app.chat.ArrayHelper;
import app.chat.ConsumerChain;
import app.chat.DynamicObject;
import app.chat.ExceptionLogger;
import app.chat.MergeUtils;

public abstract class BaseStream extends DynamicObject
{
	private Direction _direction;
	
	public Direction getDirection()
	{	
		return _direction;
	}
	
	public void setDirection(Direction direction)
	{
		_direction = direction;
	}

	private boolean _multiplexRtpRtcp;
	
	public boolean getMultiplexRtpRtcp()
	{	
		return _multiplexRtpRtcp;
	}
	
	public void setMultiplexRtpRtcp(boolean multiplexRtpRtcp)
	{
		_multiplexRtpRtcp = multiplexRtpRtcp;
	}

	private boolean _offerDtls;
	
	public boolean getOfferDtls()
	{	
		return _offerDtls;
	}
	
	public void setOfferDtls(boolean offerDtls)
	{
		_offerDtls = offerDtls;
	}

	private StreamProtocol _protocol;
	
	public StreamProtocol getProtocol()
	{	
		return _protocol;
	}
	
	/**
	 * Protocol and type have package-level setters, and the constructor sets them only after its
	 * check passes.
	 */
	void setProtocol(StreamProtocol protocol)
	{
		_protocol = protocol;
	}

	private StreamType _type;
	
	public StreamType getType()
	{	
		return _type;
	}
	
	void setType(StreamType type)
	{
		_type = type;
	}

	private ConsumerChain<StreamLinkDownArgs> _onLinkDown;
	public ConsumerChain<StreamLinkDownArgs> addOnLinkDown(ConsumerChain<StreamLinkDownArgs> value)
	{
		// Returns the same chain that was passed in, so the caller can keep it for a later remove.
		_onLinkDown = MergeUtils.merge(_onLinkDown, value);
		return value;
	}
	public void removeOnLinkDown(ConsumerChain<StreamLinkDownArgs> value)
	{
		_onLinkDown = MergeUtils.split(_onLinkDown, value);
	}
	void raiseDown(LinkDownArgs e, int streamId, int mediaStreamId)
	{
		// The field is read once into a local, so the chain that is null-checked is the chain that
		// gets invoked even if a remove runs in between.
		ConsumerChain<StreamLinkDownArgs> eg = _onLinkDown;
		if (eg != null)
		{
			try
			{
				StreamLinkDownArgs streamEventArgs = new StreamLinkDownArgs();
				// The cast requires this instance to be a Stream. Link-level fields are copied
				// across, the stream id becomes the stream index, and the stream's own dynamic
				// properties are attached.
				streamEventArgs.setStream((Stream)this);
				streamEventArgs.setStreamIndex(streamId);
				streamEventArgs.setConference(e.getConference());
				streamEventArgs.setLink(e.getLink());
				streamEventArgs.setTimedOut(e.getTimedOut());
				streamEventArgs.setIsSwitchingRoles(e.getIsSwitchingRoles());
				streamEventArgs.setDeadStreamDetected(e.getDeadStreamDetected());
				streamEventArgs.setRelayFailureDetected(e.getRelayFailureDetected());
				streamEventArgs.setNewOfferReceived(e.getNewOfferReceived());
				streamEventArgs.setDynamicProperties(super.getDynamicProperties());
				streamEventArgs.setException(e.getException());
				eg.invoke(streamEventArgs);
			}
			catch (Exception ex)
			{
				// A throw from a handler or from building the arguments lands here and is logged
				// only when no unhandled-exception handler claims it.
				boolean handled = raiseUnhandledException(ex);
				if (!handled)
				{
					ExceptionLogger.log(ex, "Stream -> OnLinkDown");
				}
			}
		}
	}
	
	private ConsumerChain<StreamLinkInitArgs> _onLinkInit;
	public ConsumerChain<StreamLinkInitArgs> addOnLinkInit(ConsumerChain<StreamLinkInitArgs> value)
	{
		_onLinkInit = MergeUtils.merge(_onLinkInit, value);
		return value;
	}
	public void removeOnLinkInit(ConsumerChain<StreamLinkInitArgs> value)
	{
		_onLinkInit = MergeUtils.split(_onLinkInit, value);
	}
	void raiseInit(LinkInitArgs e, int streamId, int mediaStreamId)
	{
		ConsumerChain<StreamLinkInitArgs> eg = _onLinkInit;
		if (eg != null)
		{
			try
			{
				// Init arguments carry only the conference, link, dynamic properties and
				// initiator.
				StreamLinkInitArgs streamEventArgs = new StreamLinkInitArgs();
				streamEventArgs.setStream((Stream)this);
				streamEventArgs.setStreamIndex(streamId);
				streamEventArgs.setConference(e.getConference());
				streamEventArgs.setLink(e.getLink());
				streamEventArgs.setDynamicProperties(super.getDynamicProperties());
				streamEventArgs.setInitiator(e.getInitiator());
				eg.invoke(streamEventArgs);
			}
			catch (Exception ex)
			{
				boolean handled = raiseUnhandledException(ex);
				if (!handled)
				{
					ExceptionLogger.log(ex, "Stream -> OnLinkInit");
				}
			}
		}
	}
	
	private ConsumerChain<StreamLinkReceiveRTCPArgs> _onLinkReceiveRTCP;
	public ConsumerChain<StreamLinkReceiveRTCPArgs> addOnLinkReceiveRTCP(ConsumerChain<StreamLinkReceiveRTCPArgs> value)
	{
		_onLinkReceiveRTCP = MergeUtils.merge(_onLinkReceiveRTCP, value);
		return value;
	}
	public void removeOnLinkReceiveRTCP(ConsumerChain<StreamLinkReceiveRTCPArgs> value)
	{
		_onLinkReceiveRTCP = MergeUtils.split(_onLinkReceiveRTCP, value);
	}
	void raiseReceiveRTCP(StreamLinkReceiveRTCPArgs e)
	{
		ConsumerChain<StreamLinkReceiveRTCPArgs> eg = _onLinkReceiveRTCP;
		if (eg != null)
		{
			try
			{
				// The RTCP, RTP and SCTP receive events get ready-built stream arguments and pass
				// them straight to the chain.
				eg.invoke(e);
			}
			catch (Exception ex)
			{
				boolean handled = raiseUnhandledException(ex);
				if (!handled)
				{
					ExceptionLogger.log(ex, "Stream -> OnLinkReceiveRTCP");
				}
			}
		}
	}
	
	private ConsumerChain<StreamLinkReceiveRTPArgs> _onLinkReceiveRTP;
	public ConsumerChain<StreamLinkReceiveRTPArgs> addOnLinkReceiveRTP(ConsumerChain<StreamLinkReceiveRTPArgs> value)
	{
		_onLinkReceiveRTP = MergeUtils.merge(_onLinkReceiveRTP, value);
		return value;
	}
	public void removeOnLinkReceiveRTP(ConsumerChain<StreamLinkReceiveRTPArgs> value)
	{
		_onLinkReceiveRTP = MergeUtils.split(_onLinkReceiveRTP, value);
	}
	void raiseReceiveRTP(StreamLinkReceiveRTPArgs e)
	{
		ConsumerChain<StreamLinkReceiveRTPArgs> eg = _onLinkReceiveRTP;
		if (eg != null)
		{
			try
			{
				eg.invoke(e);
			}
			catch (Exception ex)
			{
				boolean handled = raiseUnhandledException(ex);
				if (!handled)
				{
					ExceptionLogger.log(ex, "Stream -> OnLinkReceiveRTP");
				}
			}
		}
	}
	
	private ConsumerChain<StreamLinkReceiveSCTPArgs> _onLinkReceiveSCTP;
	public ConsumerChain<StreamLinkReceiveSCTPArgs> addOnLinkReceiveSCTP(ConsumerChain<StreamLinkReceiveSCTPArgs> value)
	{
		_onLinkReceiveSCTP = MergeUtils.merge(_onLinkReceiveSCTP, value);
		return value;
	}
	public void removeOnLinkReceiveSCTP(ConsumerChain<StreamLinkReceiveSCTPArgs> value)
	{
		_onLinkReceiveSCTP = MergeUtils.split(_onLinkReceiveSCTP, value);
	}
	void raiseReceiveSCTP(StreamLinkReceiveSCTPArgs e)
	{
		ConsumerChain<StreamLinkReceiveSCTPArgs> eg = _onLinkReceiveSCTP;
		if (eg != null)
		{
			try
			{
				eg.invoke(e);
			}
			catch (Exception ex)
			{
				boolean handled = raiseUnhandledException(ex);
				if (!handled)
				{
					ExceptionLogger.log(ex, "Stream -> OnLinkReceiveSCTP");
				}
			}
		}
	}
	
	private ConsumerChain<UnhandledExceptionArgs> _onUnhandledException;
	public ConsumerChain<UnhandledExceptionArgs> addOnUnhandledException(ConsumerChain<UnhandledExceptionArgs> value)
	{
		_onUnhandledException = MergeUtils.merge(_onUnhandledException, value);
		return value;
	}
	public void removeOnUnhandledException(ConsumerChain<UnhandledExceptionArgs> value)
	{
		_onUnhandledException = MergeUtils.split(_onUnhandledException, value);
	}
	/**
	 * Returns true only when a handler set Handled. With no handlers it returns false, so callers
	 * fall back to logging. If a handler throws, that exception is logged and the Handled value
	 * set so far is still returned.
	 */
	boolean raiseUnhandledException(Exception ex)
	{
		ConsumerChain<UnhandledExceptionArgs> eg = _onUnhandledException;
		if (eg != null)
		{
			UnhandledExceptionArgs handlerArgs = new UnhandledExceptionArgs();
			handlerArgs.setException(ex);

			try
			{
				eg.invoke(handlerArgs);
			}
			catch (Exception ex2)
			{
				ExceptionLogger.log(ex2, "Stream -> OnUnhandledException");
			}

			return handlerArgs.getHandled();
		}

		return false;
	}
	
	private ConsumerChain<StreamLinkUpArgs> _onLinkUp;
	public ConsumerChain<StreamLinkUpArgs> addOnLinkUp(ConsumerChain<StreamLinkUpArgs> value)
	{
		_onLinkUp = MergeUtils.merge(_onLinkUp, value);
		return value;
	}
	public void removeOnLinkUp(ConsumerChain<StreamLinkUpArgs> value)
	{
		_onLinkUp = MergeUtils.split(_onLinkUp, value);
	}
	void raiseUp(LinkUpArgs e, int streamId, int mediaStreamId)
	{
		ConsumerChain<StreamLinkUpArgs> eg = _onLinkUp;
		if (eg != null)
		{
			try
			{
				// The full negotiated list is passed along, and mediaStreamId selects this
				// stream's own entry from it.
				Stream[] negotiatedStreams = e.getNegotiatedStreams();

				StreamLinkUpArgs streamEventArgs = new StreamLinkUpArgs();
				streamEventArgs.setStream((Stream)this);
				streamEventArgs.setStreamIndex(streamId);
				streamEventArgs.setConference(e.getConference());
				streamEventArgs.setLink(e.getLink());
				streamEventArgs.setDynamicProperties(super.getDynamicProperties());
				streamEventArgs.setNegotiatedStreams(negotiatedStreams);
				// Example: with two negotiated streams, id 1 gets the second entry, and id 2 gets
				// null instead of an index exception.
				streamEventArgs.setNegotiatedStream(
					(negotiatedStreams != null) && (mediaStreamId < ArrayHelper.length(negotiatedStreams))
					? negotiatedStreams[mediaStreamId]
					: null);
				eg.invoke(streamEventArgs);
			}
			catch (Exception ex)
			{
				boolean handled = raiseUnhandledException(ex);
				if (!handled)
				{
					ExceptionLogger.log(ex, "Stream -> OnLinkUp");
				}
			}
		}
	}
	

	public BaseStream(StreamType type, StreamProtocol protocol) throws Exception 
	{
		// The null branches compare by reference, so a null protocol never counts as SCTP. With
		// the SCTP protocol, a type that is null or anything other than Application throws.
		// Example: Application with SCTP passes, while any other type with SCTP throws.
		if (((protocol == null) ? (protocol == StreamProtocol.Sctp) : protocol.equals(StreamProtocol.Sctp)) && !((type == null) ? (type == StreamType.Application) : type.equals(StreamType.Application)))
		{
			throw new Exception("SCTP streams must use type Application.");
		}

		setType(type);
		setProtocol(protocol);
	}
}
