/*
 * Holds a ready flag, a map from string keys to PendingResponse entries and an array of
 * PendingResponse items; the map and array start null and nothing here keeps them in step.
 */
package app.chat;

import java.util.HashMap;

class ResponseTable {

  private boolean ready;
  private HashMap<String, PendingResponse> entries;
  private PendingResponse[] items;

  public ResponseTable() {
    return;
  }

  public boolean isReady() {
    return this.ready;
  }

  public HashMap<String, PendingResponse> getEntries() {
    return this.entries;
  }

  public PendingResponse[] getItems() {
    return this.items;
  }

  public void setReady(boolean value) {
    this.ready = value;
    return;
  }

  public void setEntries(HashMap<String, PendingResponse> value) {
    this.entries = value;
    return;
  }

  public void setItems(PendingResponse[] value) {
    this.items = value;
    return;
  }
}
