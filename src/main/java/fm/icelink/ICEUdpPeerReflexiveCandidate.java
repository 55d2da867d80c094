/*
 * Represents a peer-reflexive UDP candidate: it reports no server address and takes its message
 * broker from its base candidate. When that base is a host candidate, the two are linked and the
 * priority is recomputed from type preference 110 and the host's local preference.
 */
package fm.icelink;

class ICEUdpPeerReflexiveCandidate extends ICEUdpCandidate
{
    // Properties Overriden

    @Override
    public TransportAddress getServerAddress()
    {
        return null;
    }

    // Fields

    private static byte _typePreference = 110;

    // Constructors

    public ICEUdpPeerReflexiveCandidate(String foundation, int componentId, int priority, String address, int port, ICEUdpCandidate baseCandidate)
    {
        super(foundation, componentId, priority, address, port);

        // Runs even when baseCandidate is null; the null check only guards the broker and link
        // steps.
        super.updateFromBaseCandidate(baseCandidate);

        if (baseCandidate != null)
        {
            super.setMessageBroker(baseCandidate.getMessageBroker());
            if (baseCandidate instanceof ICEUdpHostCandidate)
            {
                ICEUdpHostCandidate baseHostCandidate = (ICEUdpHostCandidate)((baseCandidate instanceof ICEUdpHostCandidate) ? baseCandidate : null);
                baseHostCandidate.setPeerReflexiveCandidate(this);

                super.setPriority(_typePreference, baseHostCandidate.getLocalPreference());
            }
        }
    }
}
