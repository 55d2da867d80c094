package fm.icelink;

/**
 * The kind of media a stream carries; each maps to an SDP media type.
 */
public enum StreamType
{
	Audio,
	Video,
	Application,
	Message,
	Text
}
