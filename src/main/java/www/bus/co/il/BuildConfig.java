package www.bus.co.il;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
