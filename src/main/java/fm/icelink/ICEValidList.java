package fm.icelink;

import java.util.ArrayList;

/**
 * The pairs of one component whose connectivity check succeeded (RFC 8445 7.2.5.3.2), in the
 * order they were found. A pair is listed once.
 */
class ICEValidList
{
	private ArrayList<ICECandidatePair> _candidatePairs = new ArrayList<ICECandidatePair>();

	public void addCandidatePair(ICECandidatePair pair)
	{
		synchronized (_candidatePairs)
		{
			if (!_candidatePairs.contains(pair))
			{
				_candidatePairs.add(pair);
			}
		}
	}

	public ICECandidatePair[] getCandidatePairs()
	{
		synchronized (_candidatePairs)
		{
			return _candidatePairs.toArray(new ICECandidatePair[0]);
		}
	}

	public boolean getHasNominated()
	{
		for (ICECandidatePair pair : getCandidatePairs())
		{
			if (pair.getNominated())
			{
				return true;
			}
		}
		return false;
	}
}
