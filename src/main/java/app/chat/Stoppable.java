package app.chat;

/** Something that can be told to stop (used by StopTask). */
interface Stoppable {
    void onStop();
}
