/*
 * Error-capable result holding a package-private KeyValueEntry array.
 */
package app.chat;

public class RecordsResponse extends ErrorInfo
{

    KeyValueEntry records[];
}
