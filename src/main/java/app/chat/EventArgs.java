package app.chat;

/**
 * Base of the pub/sub client's argument and state objects: a DynamicObject, so each one carries
 * the dynamic properties of the request it belongs to.
 */
public abstract class EventArgs extends DynamicObject {
}
