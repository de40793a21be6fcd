// Stand-in for the host platform (not the real one): loggers that drop their messages.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return message -> {
        };
    }
}
