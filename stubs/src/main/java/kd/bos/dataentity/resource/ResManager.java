// Stand-in for the host platform's API, kept in memory: only what this project calls.
// It has no translations: the text is given back as it is.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
