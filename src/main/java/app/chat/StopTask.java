/*
 * Wraps a Stoppable so that its onStop call can be run wherever a Runnable is accepted, such as a
 * Thread.
 */
package app.chat;

class StopTask implements Runnable 
{
    final Stoppable callback;
    
    StopTask(Stoppable callback)
    {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onStop();
    }
}
