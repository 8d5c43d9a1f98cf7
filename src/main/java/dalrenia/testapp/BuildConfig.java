package dalrenia.testapp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
