/*
 * AlarmCallback built by ContactSync.onComplete that keeps a reference to that sync instance.
 */
package app.chat;

class SyncAlarmListener implements AlarmCallback {
    final ContactSync sync;

    SyncAlarmListener(ContactSync sync) {
        this.sync = sync;
    }
}
