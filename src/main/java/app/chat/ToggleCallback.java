/*
 * Reports that the item at an index was switched on or off.
 */
package app.chat;

public interface ToggleCallback {

    void onToggle(int index, boolean on);
}
