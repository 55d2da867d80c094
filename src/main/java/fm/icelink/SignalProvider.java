package fm.icelink;

import app.chat.ConsumerChain;
import app.chat.DynamicObject;
import app.chat.MergeUtils;

/**
 * Represents a signaling provider.
 */
public abstract class SignalProvider extends DynamicObject
{
	private ConsumerChain<ReceiveCandidateArgs> _receivedCandidate;
	/**
	 * Merges the handler into the chain. The same handler is returned so the caller can keep it
	 * for removeReceivedCandidate.
	 */
	ConsumerChain<ReceiveCandidateArgs> addReceivedCandidate(ConsumerChain<ReceiveCandidateArgs> receivedCandidate)
	{
		_receivedCandidate = MergeUtils.merge(_receivedCandidate, receivedCandidate);
		return receivedCandidate;
	}

	private ConsumerChain<ReceiveOfferAnswerArgs> _receivedOfferAnswer;
	/**
	 * Same pattern as addReceivedCandidate, for offer/answer handlers.
	 */
	ConsumerChain<ReceiveOfferAnswerArgs> addReceivedOfferAnswer(ConsumerChain<ReceiveOfferAnswerArgs> receivedOfferAnswer)
	{
		_receivedOfferAnswer = MergeUtils.merge(_receivedOfferAnswer, receivedOfferAnswer);
		return receivedOfferAnswer;
	}

	private String _conferenceId;
	/**
	 * The conference identifier used to identify and filter conference-level data.
	 * @return The conference identifier used to identify and filter conference-level data.
	 */
	public String getConferenceId()
	{
		return _conferenceId;
	}

	/**
	 * Raise the ReceivedCandidate event.
	 * @param args The event data object.
	 */
	public void raiseCandidate(ReceiveCandidateArgs args)
	{
		// Reading the field into a local first means a handler removed between the null check and
		// the invoke cannot change which chain is called.
		ConsumerChain<ReceiveCandidateArgs> receivedCandidate = _receivedCandidate;
		if (receivedCandidate != null)
		{
			receivedCandidate.invoke(args);
		}
	}

	/**
	 * Raise the ReceivedOfferAnswer event.
	 * @param args The event data object.
	 */
	public void raiseOfferAnswer(ReceiveOfferAnswerArgs args)
	{
		ConsumerChain<ReceiveOfferAnswerArgs> receivedOfferAnswer = _receivedOfferAnswer;
		if (receivedOfferAnswer != null)
		{
			receivedOfferAnswer.invoke(args);
		}
	}

	void removeReceivedCandidate(ConsumerChain<ReceiveCandidateArgs> receivedCandidate)
	{
		// Splits this handler back out of the chain built by addReceivedCandidate.
		_receivedCandidate = MergeUtils.split(_receivedCandidate, receivedCandidate);
	}

	void removeReceivedOfferAnswer(ConsumerChain<ReceiveOfferAnswerArgs> receivedOfferAnswer)
	{
		_receivedOfferAnswer = MergeUtils.split(_receivedOfferAnswer, receivedOfferAnswer);
	}

	/**
	 * Sets the conference identifier used to identify and filter conference-level data.
	 * @param value The conference identifier used to identify and filter conference-level data.
	 */
	private void setConferenceId(String value)
	{
		// The setter is private, so the conference id is fixed once the constructor has run.
		_conferenceId = value;
	}

	/**
	 * Initializes a new instance of the SignalProvider class.
	 * @param conferenceId The conference identifier used to identify and filter conference-level data.
	 */
	public SignalProvider(String conferenceId)
	{
		setConferenceId(conferenceId);
	}

	/**
	 * Sends an ICE candidate from the local device to the remote device.
	 * @param args The data needed to send the ICE candidate.
	 */
	public abstract void sendCandidate(SendCandidateArgs args);

	/**
	 * Sends an SDP offer or answer.
	 * @param args The data needed to send the SDP offer or answer.
	 */
	public abstract void sendOfferAnswer(SendOfferAnswerArgs args);

	/**
	 * Starts the signal provider.
	 * @param args The data needed to start the signal provider.
	 */
	public abstract void start(StartArgs args);

	/**
	 * Stops the signal provider.
	 * @param args The data needed to stop the signal provider.
	 */
	public abstract void stop(StopArgs args);
}
