package android.app.wallpaper;

/**
 * Test-classpath placeholder of an SDK 36 type that Robolectric 4.18.1's ShadowWallpaperManager
 * names in its methods; without it WallpaperManager fails to load on the SDK 35 jar.
 */
public final class WallpaperDescription {
}
