/*
 * Holds the voice engine version as four constants, while version() returns a hard-coded dotted
 * string, so both must be edited together.
 */
package cn.jj.www.voice;

/**
 * Voice engine version.
 */
public final class GCloudVoiceVersion {
    public static final int Major = 1;
    public static final int Minor = 1;
    public static final int Fix = 17;
    public static final int SVN = 168537;

    /**
     * Get the version string.
     * @return The version.
     */
    static String version() {
        return "1.1.17.168537";
    }
}
