/*
 * Single-method contract for anything that can be asked to refresh itself.
 */
package app.chat;

public interface Refreshable {

    void refresh();

}
