/*
 * Holds the host, port, index and a completion callback taking a Link, filled in through setters
 * after the no-argument constructor and passed around together as one mutable state object.
 */
package fm.icelink;

import app.chat.ConsumerChain;

class LinkInitializeState {
    private ConsumerChain<Link> _complete;
    private String _host;
    private int _index;
    private int _port;

    public ConsumerChain<Link> getComplete() { return _complete; }

    public String getHost() { return _host; }

    public int getIndex() { return _index; }

    public int getPort() { return _port; }

    public LinkInitializeState() { }

    public void setComplete(ConsumerChain<Link> value) { _complete = value; }

    public void setHost(String value) { _host = value; }

    public void setIndex(int value) { _index = value; }

    public void setPort(int value) { _port = value; }
}
