package app.chat;

import android.graphics.Bitmap;
import android.view.View;

import app.chat.qC;
import app.chat.qc;

class DefaultImageListener extends qC {

    DefaultImageListener(OtherUserProfileFragment fragment) {
        this.owner = fragment;
    }
    final OtherUserProfileFragment owner;
    @Override
    public void ˊ(String imageUri, View view) {

    }

    @Override
    public void ˊ(String imageUri, View view,
                                qc failReason) {
        // Any failure reason, unknown ones included, leaves the image unclickable.
        owner.imageClickable = false;

        switch (failReason.ˊ()) {
            case NETWORK_DENIED:
                break;
            case IO_ERROR:
                break;
            case DECODING_ERROR:
                break;
            case OUT_OF_MEMORY:
                break;

            case UNKNOWN:
            default:

        }
    }

    @Override
    public void ˊ(String imageUri, View view, Bitmap loadedImage) {
        // Only a successful load makes the image clickable again.
        owner.imageClickable = true;

    }

}
