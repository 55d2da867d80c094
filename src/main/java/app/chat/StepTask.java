/*
 * Step task that forwards each onStep call to its owner's performStep; the parent is handed to
 * StepTaskBase.
 */
package app.chat;

class StepTask extends StepTaskBase {

    final StepOwner owner;

    StepTask(StepOwner owner1, StepHost parent) {

        super(parent);
        this.owner = owner1;
    }

    @Override
    public void onStep() {

        owner.performStep();

    }
}
