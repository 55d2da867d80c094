package fm.icelink;

import java.util.ArrayList;

import app.chat.StringBuilderUtils;
import app.chat.Strings;

/**
 * Holds the candidate pairs of one check list. Every access to the list goes through
 * __candidatePairsLock. The state field is not guarded.
 */
class ICECheckList
{

//-- Fields -------------------------------------

    private ArrayList<ICECandidatePair> __candidatePairs = new ArrayList<ICECandidatePair>();

    private Object __candidatePairsLock = new Object();

    private ICECheckListState _state;


//-- Constructors -------------------------------

    public ICECheckList()
    {
    }


//-- Methods ------------------------------------

    /**
     *  Adds a candidate pair.
     *
     *  @param candidatePair
     *  The candidate pair.
     */
    public void addCandidatePair(ICECandidatePair candidatePair)
    {
        synchronized (__candidatePairsLock)
        {
            // No duplicate check. A pair equal to one already listed is added again, and the
            // finders return the earlier one.
            __candidatePairs.add(candidatePair);
        }
    }

    /**
     *  Finds a specified candidate pair, return null if not found.
     *
     *  @param candidatePair
     *  The candidate pair.
     *
     *  @return
     *  A matching candidate pair or null if not found.
     */
    public ICECandidatePair findMatchingCandidatePair(ICECandidatePair candidatePair)
    {
        ICECandidatePair result = null;

        synchronized (__candidatePairsLock)
        {
            // Linear scan. Matching uses ICECandidatePair.equals, which compares the local and
            // remote candidates, not identity.
            for (ICECandidatePair listCandidatePair : __candidatePairs)
            {
                if (listCandidatePair.equals(candidatePair))
                {
                    result = listCandidatePair;
                    break;
                }
            }
        }

        return result;
    }

    /**
     *  Finds a specified local candidate, return null if not found.
     *
     *  @param ipAddress
     *  The requested IP address.
     *  @param port
     *  The requested port.
     *
     *  @return
     *  The matching candidate or null if not found.
     */
    public ICECandidate findMatchingLocalCandidate(String ipAddress, int port)
    {
        ICECandidate result = null;

        synchronized (__candidatePairsLock)
        {
            for (ICECandidatePair candidatePair : __candidatePairs)
            {
                String candidateIPAddress = candidatePair.getLocalCandidate().getIPAddress();
                // Null-safe address comparison: a null address matches only a null argument. One
                // local candidate can be shared by many pairs, and the first pair that matches
                // supplies it.
                if ((candidateIPAddress == null ? candidateIPAddress == ipAddress : candidateIPAddress.equals(ipAddress)) && candidatePair.getLocalCandidate().getPort() == port)
                {
                    result = candidatePair.getLocalCandidate();
                    break;
                }
            }
        }

        return result;
    }

    /**
     *  Finds a specified remote candidate, return null if not found.
     *
     *  @param ipAddress
     *  The requested IP address.
     *  @param port
     *  The requested port.
     *
     *  @return
     *  The matching candidate or null if not found.
     */
    public ICECandidate findMatchingRemoteCandidate(String ipAddress, int port)
    {
        ICECandidate result = null;

        synchronized (__candidatePairsLock)
        {
            for (ICECandidatePair candidatePair : __candidatePairs)
            {
                String candidateIPAddress = candidatePair.getRemoteCandidate().getIPAddress();
                // Same matching rule as findMatchingLocalCandidate, applied to the remote side.
                if ((candidateIPAddress == null ? candidateIPAddress == ipAddress : candidateIPAddress.equals(ipAddress)) && candidatePair.getRemoteCandidate().getPort() == port)
                {
                    result = candidatePair.getRemoteCandidate();
                    break;
                }
            }
        }

        return result;
    }

    /**
     *  Gets the candidate pairs.
     *
     *  @return
     *  The candidate pairs.
     */
    public ICECandidatePair[] getCandidatePairs()
    {
        synchronized (__candidatePairsLock)
        {
            // Returns a copy, so callers can iterate without holding the lock. Later changes to
            // the list do not show in it.
            ICECandidatePair[] result = __candidatePairs.toArray(new ICECandidatePair[0]);
            return result;
        }
    }

    /**
     *  Gets the state.
     *
     *  @return
     *  The state.
     */
    public ICECheckListState getState()
    {
        return _state;
    }

    /**
     *  Sets the state.
     *
     *  @param value
     *  The state.
     */
    public void setState(ICECheckListState value)
    {
        _state = value;
    }

    /**
     *  Generates a user-friendly string representation of this
     *  object.
     *
     *  @return
     *  A user-friendly string representation of this object.
     */
    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();

        ICECandidatePair[] candidatePairs = getCandidatePairs();
        for (ICECandidatePair candidatePair : candidatePairs)
        {
            StringBuilderUtils.appendString(stringBuilder, Strings.concat(candidatePair.toString(), "\n"));
        }

        // Each pair goes on its own line, and the last newline is trimmed. An empty list gives an
        // empty string.
        return Strings.trimEnd(stringBuilder.toString(), new char[] { '\n' });
    }

}
