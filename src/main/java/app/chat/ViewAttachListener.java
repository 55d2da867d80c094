/*
 * Gives the current camera back to the renderer when the preview view is attached to a window
 * again; detaching does nothing.
 */
package app.chat;

import android.view.View;

class ViewAttachListener implements View.OnAttachStateChangeListener {
    final CameraController owner;

    ViewAttachListener(CameraController owner) {
        this.owner = owner;
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        if (owner.renderer != null && owner.camera != null) {
            owner.renderer.setCamera(owner.camera);
        }
    }
}
