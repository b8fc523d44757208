/*
 * Returns package-info flags with no bits set, for PackageManager queries that take the flags type
 * added in API 33.
 */
package unnamed;

import android.content.pm.PackageManager;

/**
 * PackageInfoFlags exists only from API 33, so only callers on that level may use this.
 */
public final class PackageFlags {
    public static PackageManager.PackageInfoFlags getPackageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(0);
    }
}
