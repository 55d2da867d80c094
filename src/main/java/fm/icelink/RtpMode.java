package fm.icelink;

/**
 * The RTP profile: Basic is AVP, Extended is AVPF (with RTCP feedback).
 */
public enum RtpMode
{
	Basic,
	Extended
}
