/*
 * Five lifecycle-style hooks: start, stop, resume, pause and destroy.
 */
package app.chat;

public interface ViewLifecycleCallback {

    void onStart2();

    void onStop2();

    void onResume2();

    void onPause2();

    void onDestroy2();
}
