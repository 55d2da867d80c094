package fm.icelink.webrtc;

/**
 * One slot of an audio mixer source's ring: holds the last frame put until it is taken.
 */
class AudioMixerSourceBuffer
{
	private byte[] _frame;

	public AudioMixerSourceBuffer()
	{
	}

	public synchronized void put(byte[] frame)
	{
		_frame = frame;
	}

	/**
	 * Takes the frame out of the slot; null when nothing was put since the last take.
	 */
	public synchronized byte[] get()
	{
		byte[] frame = _frame;
		_frame = null;
		return frame;
	}
}
