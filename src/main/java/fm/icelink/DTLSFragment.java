/*
 * Empty base type that handshake fragment classes extend.
 */
package fm.icelink;

abstract class DTLSFragment
{
    protected DTLSFragment()
    {
    }
}
