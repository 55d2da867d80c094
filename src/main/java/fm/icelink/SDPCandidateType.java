package fm.icelink;

/**
 * The candidate types of the candidate attribute (RFC 5245 section 15.1).
 */
public class SDPCandidateType
{
    public static String getHost() { return "host"; }

    public static String getServerReflexive() { return "srflx"; }

    public static String getPeerReflexive() { return "prflx"; }

    public static String getRelayed() { return "relay"; }

    /**
     * The type of a candidate by its class; null for a class that is none of the four.
     */
    public static String getCandidateTypeForCandidate(ICECandidate candidate)
    {
        if (candidate instanceof ICEUdpHostCandidate || candidate instanceof ICETcpHostCandidate)
        {
            return getHost();
        }
        if (candidate instanceof ICEUdpServerReflexiveCandidate)
        {
            return getServerReflexive();
        }
        if (candidate instanceof ICEUdpPeerReflexiveCandidate)
        {
            return getPeerReflexive();
        }
        if (candidate instanceof ICEUdpRelayedCandidate || candidate instanceof ICETcpRelayedCandidate)
        {
            return getRelayed();
        }
        return null;
    }
}
