package fm.icelink;

import app.chat.DynamicObject;

class ICEAgentCandidateArgs extends DynamicObject
{
    /**
     * Gets the new discovered local candidate.
     */
    public Candidate getCandidate(){
        return _candidate;
    }
    private Candidate _candidate;

    /**
     * Creates a new candidate args object.
     */
    public ICEAgentCandidateArgs()
    {

    }

    /**
     * Sets the new discovered local candidate.
     *
     * @param candidate The new discovered local candidate.
     */
    void setCandidate(Candidate candidate)
    {
        _candidate = candidate;
    }
}
