package fm.icelink;

import app.chat.NullableInt;
import app.chat.Strings;

/**
 * Describes a transport pathway between two clients.
 */
public class Candidate {

    /**
     * The media index starts as an empty holder rather than null, so getSdpMediaIndex returns
     * non-null until a caller sets null.
     */
    public Candidate() {
        _sdpMediaIndex = new NullableInt();
    }

    /**
     * Gets the attribute header of the SDP candidate.
     */
    public String getSdpCandidateAttribute() {
        return __sdpCandidateAttribute;
    }
    private String __sdpCandidateAttribute;

    /**
     * Gets the index of the media description to which this candidate belongs.
     */
    public NullableInt getSdpMediaIndex() { return _sdpMediaIndex; }
    private NullableInt _sdpMediaIndex;

    /**
     * Gets the topology.
     */
    public CandidateType getType() {
        // Classification searches the attribute text for a substring, checked in the order host,
        // then srflx/prflx, then relay; the first match wins.
        String sdpCandidateAttribute = getSdpCandidateAttribute();
        if (sdpCandidateAttribute != null) {
            if (Strings.indexOf(sdpCandidateAttribute, "typ host") >= 0) {
                // Also reached through the final return when the attribute is null or has no
                // recognised type, so Private is the default.
                return CandidateType.Private;
            }
            else if (Strings.indexOf(sdpCandidateAttribute, "typ srflx") >= 0 ||
                Strings.indexOf(sdpCandidateAttribute, "typ prflx") >= 0) {
                // Server-reflexive and peer-reflexive candidates both map to Public.
                return CandidateType.Public;
            }
            else if (Strings.indexOf(sdpCandidateAttribute, "typ relay") >= 0) {
                return CandidateType.Relay;
            }
        }
        return CandidateType.Private;
    }

    /**
     * Converts from JSON to a CandidateMode object.
     * @param input The input JSON string.
     */
    public static CandidateMode modeFromJson(String input) throws Exception {
        // The mode and type conversions declare checked exceptions, unlike the Candidate
        // conversions, so callers must handle them.
        return Serializer.deserializeCandidateMode(input);
    }

    /**
     * Converts from JSON to an array of CandidateMode objects.
     * @param input The input JSON string.
     */
    public static CandidateMode[] modesFromJsonMultiple(String input) throws Exception {
        return Serializer.deserializeCandidateModeArray(input);
    }

    /**
     * Converts an array of CandidateMode objects to JSON.
     * @param input The input array of CandidateMode objects.
     */
    public static String modesToJsonMultiple(CandidateMode[] input) {
        return Serializer.serializeCandidateModeArray(input);
    }

    /**
     * Converts a CandidateMode object to JSON.
     * @param input The input CandidateMode object.
     */
    public static String modeToJson(CandidateMode input) {
        return Serializer.serializeCandidateMode(input);
    }

    /**
     * Sets the attribute header of the SDP candidate.
     */
    public void setSdpCandidateAttribute(String value) {
        // Adds the "a=" prefix only when it is missing, so the stored value always begins with
        // "a=" and is never doubled. A null value throws NullPointerException.
        __sdpCandidateAttribute = !value.startsWith("a=") ? Strings.concat("a=", value) : value;
    }

    /**
     * Sets the index of the media description to which this candidate belongs.
     */
    public void setSdpMediaIndex(NullableInt value) { _sdpMediaIndex = value; }

    /**
     * Converts a Candidate object to JSON.
     */
    public String toJson() {
        // Delegates to the static overload, so both serialise the same way.
        return toJson(this);
    }

    /**
     * Converts a Candidate object to JSON.
     * @param input The input Candidate object.
     */
    public static String toJson(Candidate input) {
        return Serializer.serializeCandidate(input);
    }

    /**
     * Converts an array of Candidate objects to JSON.
     * @param input The input array of Candidate objects.
     */
    public static String toJsonMultiple(Candidate[] input) {
        return Serializer.serializeCandidateArray(input);
    }

    /**
     * Converts from JSON to a Candidate object.
     * @param input The input JSON string.
     */
    public static Candidate fromJson(String input) {
        return Serializer.deserializeCandidate(input);
    }

    /**
     * Converts from JSON to an array of Candidate objects.
     * @param input The input JSON string.
     */
    public static Candidate[] fromJsonMultiple(String input) {
        return Serializer.deserializeCandidateArray(input);
    }

    /**
     * Converts from JSON to a CandidateType object.
     * @param input The input JSON string.
     */
    public static CandidateType typeFromJson(String input) throws Exception {
        return Serializer.deserializeCandidateType(input);
    }

    /**
     * Converts from JSON to an array of CandidateType objects.
     * @param input The input JSON string.
     */
    public static CandidateType[] typesFromJsonMultiple(String input) throws Exception {
        return Serializer.deserializeCandidateTypeArray(input);
    }

    /**
     * Converts an array of CandidateType objects to JSON.
     * @param input The input array of CandidateType objects.
     */
    public static String typesToJsonMultiple(CandidateType[] input) {
        return Serializer.serializeCandidateTypeArray(input);
    }

    /**
     * Converts a CandidateType object to JSON.
     * @param input The input CandidateType object.
     */
    public static String typeToJson(CandidateType input) {
        return Serializer.serializeCandidateType(input);
    }
}
