// Stand-in for the host platform (not the real one): resource texts. Only the built-in language
// exists, so the given text is the answer, formatted with the arguments when there are any.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
