package app.chat;

/**
 * Arguments of a hook fired after a request's callbacks have all run.
 */
public abstract class HookEndEvent extends HookResponseEvent {
}
