/*
 * Refreshes the camera's display rotation on every sensor orientation event. The reported angle is
 * ignored and the display rotation is read instead, so repeated events cost little.
 */
package app.chat;

import android.content.Context;
import android.view.OrientationEventListener;

class OrientationListener extends OrientationEventListener {
    final CameraController owner;

    OrientationListener(CameraController owner, Context context, int delaySensorDelayNormal) {
        super(context, delaySensorDelayNormal);
        this.owner = owner;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        owner.updateDisplayRotation(owner.display);
    }
}
