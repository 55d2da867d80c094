package app.chat;

/** What a status code is resolved for (used by StatusCodeResolver). */
public class StatusContext {
}
