/*
 * Describes which channel layouts an audio encoding supports, either as a set of channel masks or
 * as a bare maximum channel count. When masks are given, the maximum is derived from the mask with
 * the most set bits, so the two fields cannot disagree. The count-only constructor leaves the
 * masks null. DEFAULT picks between the two forms by API level for 16-bit PCM, and equals and
 * hashCode compare format, maximum and masks together.
 */
package unnamed;

import android.media.AudioFormat;
import android.os.Build;

import com.google.common.collect.ImmutableSet;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public final class AudioProfile {

    public static final AudioProfile DEFAULT;
    /**
     * Null when built from a count alone; otherwise an immutable copy of the given masks, so later
     * edits to the caller's set have no effect.
     */
    public final ImmutableSet<Integer> channelMasks;
    public final int format;
    public final int maxChannelCount;

    static {
        // From API 33 the default lists a channel mask for each count from 1 through 10, the mask
        // for i channels taking the first i output positions from front left. maxChannelCount then
        // comes from the widest mask, 10. Earlier levels use a plain maximum of 10 with no masks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ImmutableSet.Builder<Integer> builder = ImmutableSet.builderWithExpectedSize(4);
            for (int i = 1; i <= 10; i++) {
                // For i = 2 this is (4 << 2) - 4 = 12, with bits 2 and 3 set, giving two channels.
                builder.add((AudioFormat.CHANNEL_OUT_FRONT_LEFT << i) - AudioFormat.CHANNEL_OUT_FRONT_LEFT);
            }
            DEFAULT = new AudioProfile(AudioFormat.ENCODING_PCM_16BIT, builder.build());
        } else {
            DEFAULT = new AudioProfile(AudioFormat.ENCODING_PCM_16BIT, 10);
        }
    }

    public AudioProfile(int format, int maxChannelCount) {
        this.format = format;
        this.maxChannelCount = maxChannelCount;
        this.channelMasks = null;
    }

    /**
     * The count is the largest bit count among the masks: {4, 12} gives max(1, 2) = 2, and an
     * empty set gives 0.
     */
    public AudioProfile(int format, Set<Integer> channelMasks) {
        this.format = format;
        this.channelMasks = ImmutableSet.copyOf(channelMasks);
        int maxChannelCount = 0;
        Iterator<Integer> it = this.channelMasks.iterator();
        while (it.hasNext()) {
            maxChannelCount = Math.max(maxChannelCount, Integer.bitCount(it.next()));
        }
        this.maxChannelCount = maxChannelCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AudioProfile)) {
            return false;
        }
        AudioProfile audioProfile = (AudioProfile) obj;
        // A null mask set and an empty one are not equal, so a count-only profile never equals a
        // mask-based one with the same maximum.
        if (this.format == audioProfile.format && this.maxChannelCount == audioProfile.maxChannelCount && Objects.equals(this.channelMasks, audioProfile.channelMasks)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Null masks hash as 0, which keeps hashing consistent with the Objects.equals check in
        // equals.
        return ((this.format * 31) + this.maxChannelCount) * 31 + (this.channelMasks == null ? 0 : this.channelMasks.hashCode());
    }

    @Override
    public String toString() {
        return "AudioProfile[format=" + this.format + ", maxChannelCount=" + this.maxChannelCount + ", channelMasks=" + this.channelMasks + "]";
    }
}
