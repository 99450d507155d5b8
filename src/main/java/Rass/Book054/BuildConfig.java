package Rass.Book054;

public final class BuildConfig {

    public final static boolean DEBUG = true;

}
