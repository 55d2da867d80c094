/*
 * Runs UserMedia.getMedia with a success callback that stores the local stream, then returns that
 * stored field. The result is only the new stream if success fired before UserMedia.getMedia
 * returned; otherwise it is null on a fresh instance.
 */
package fm.icelink.webrtc;

import app.chat.ConsumerChain;

class DistributorMedia {

    private LocalMediaStream __media;

    public LocalMediaStream getMedia(GetMediaArgs getMediaArgs) throws Exception
    {
        final DistributorMedia distributorMedia = this;
        
        // Replaces any success callback the caller had set on getMediaArgs.
        getMediaArgs.setOnSuccess(new ConsumerChain<GetMediaSuccessArgs>() {
            public void invoke(GetMediaSuccessArgs arg) {
                try { distributorMedia.getMediaSuccess(arg); } catch (Exception ex) { }
            } });
        UserMedia.getMedia(getMediaArgs);
        return __media;
    }

    private void getMediaSuccess(GetMediaSuccessArgs arg) {
        __media = arg.getLocalStream();
    }
}
