/*
 * Forwards AudioTrack stream events to the player's event queue. Data requests and tear-downs both
 * post event 11, and the end of presentation posts event 12, each with -1 as the first argument.
 */
package unnamed;

import android.media.AudioTrack;

public final class AudioTrackCallback extends AudioTrack.StreamEventCallback {
    public final PlayerHolder holder;

    public AudioTrackCallback(PlayerHolder holder) {
        this.holder = holder;
    }

    public final void onDataRequest(AudioTrack audioTrack, int sizeInFrames) {
        this.holder.player.events.post(-1, new AudioEvent(11));
    }

    public final void onPresentationEnded(AudioTrack audioTrack) {
        this.holder.player.events.post(-1, new AudioEvent(12));
    }

    public final void onTearDown(AudioTrack audioTrack) {
        this.holder.player.events.post(-1, new AudioEvent(11));
    }
}
