package app.chat;

/** One step run on behalf of a parent {@link StepHost} (used by StepTask). */
abstract class StepTaskBase {
    final StepHost parent;

    StepTaskBase(StepHost parent) {
        this.parent = parent;
    }

    public abstract void onStep();
}
