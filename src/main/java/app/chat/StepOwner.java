package app.chat;

/** Does the work of a step (used by StepTask). */
interface StepOwner {
    void performStep();
}
