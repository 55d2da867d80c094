package app.chat;

import java.util.Map;

/**
 * A data layer listener that forwards each event name to a {@link TagManager}.
 */
class EventForwarder implements DataLayer.Listener {
  final TagManager tagManager;
  
  EventForwarder(TagManager tagManager) {
    this.tagManager = tagManager;    
  }

  @Override
  public void onEvent(Map<String, Object> eventInfo) {
    // Maps without an "event" entry are ignored. Any other value is passed on in its string form.
    Object eventName = eventInfo.get("event");
    if (eventName != null) {
      tagManager.notifyEvent(eventName.toString());
    }
  }
}
