package app.chat;

class CheckDismissTask implements Runnable {
    final PopupController owner;

    CheckDismissTask(PopupController controller) {
        this.owner = controller;
    }

    @Override
    public void run() {
        // Shows the popup only when it was not dismissed, the activity is not finishing and no
        // popup exists yet.
        if (!this.owner.dismissed && !this.owner.activity.isFinishing() && this.owner.popup == null) {
            this.owner.showPopup();
        }

    }
}
