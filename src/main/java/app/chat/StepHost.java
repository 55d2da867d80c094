package app.chat;

/** The parent that a {@link StepTaskBase} runs for (used by StepTask). */
class StepHost {
}
