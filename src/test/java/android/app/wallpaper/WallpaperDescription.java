/*
 * Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its method signatures,
 * and the SDK 35 android-all jar lacks it, so WallpaperManager can't load under the tests.
 * This empty class lets those signatures resolve; the SDK 35 code never uses it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
