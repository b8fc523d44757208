/*
 * Static wrappers around platform APIs for fonts, text shaping, media metrics, network requests
 * and surface transactions. Each method makes a single framework call on its arguments and keeps
 * no state.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.fonts.Font;
import android.graphics.text.PositionedGlyphs;
import android.graphics.text.TextRunShaper;
import android.media.metrics.LogSessionId;
import android.media.metrics.TrackChangeEvent;
import android.net.NetworkRequest;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;

public abstract class GraphicsApiHelpers {
    public static Font.Builder newFontBuilder(Font font) {
        return new Font.Builder(font);
    }

    /**
     * Reads the font of glyph 0, so the shaped run must contain at least one glyph.
     */
    public static Font getFirstFont(PositionedGlyphs positionedGlyphs) {
        return positionedGlyphs.getFont(0);
    }

    public static PositionedGlyphs shapeSpace(Paint paint) {
        // Shapes a single space: start 0 and count 1 for both the run and its context, no x or y
        // offset, left to right, using the paint's font settings.
        return TextRunShaper.shapeTextRun(" ", 0, 1, 0, 1, 0.0f, 0.0f, false, paint);
    }

    public static void setLanguage(TrackChangeEvent.Builder builder, String language) {
        builder.setLanguage(language);
    }

    public static void includeOtherUidNetworks(NetworkRequest.Builder builder) {
        builder.setIncludeOtherUidNetworks(true);
    }

    public static void applyTransactionOnDraw(AttachedSurfaceControl attachedSurfaceControl, SurfaceControl.Transaction transaction) {
        attachedSurfaceControl.applyTransactionOnDraw(transaction);
    }

    public static boolean isNoneSessionId(LogSessionId logSessionId) {
        // True only when the id equals the platform's LOG_SESSION_ID_NONE by equals rather than by
        // identity.
        return logSessionId.equals(LogSessionId.LOG_SESSION_ID_NONE);
    }

    public static void setAudioSampleRate(TrackChangeEvent.Builder builder, int sampleRate) {
        builder.setAudioSampleRate(sampleRate);
    }
}
