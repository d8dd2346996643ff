package obmevex.wallpaper.japan1;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
