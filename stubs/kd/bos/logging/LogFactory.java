// Stand-in for the host platform (not the real one): loggers that drop info and write warnings and
// errors to stderr.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log() {
            public void info(String message) {
            }

            public void warn(String message) {
                System.err.println("WARN " + type.getSimpleName() + ": " + message);
            }

            public void error(String message) {
                System.err.println("ERROR " + type.getSimpleName() + ": " + message);
            }

            public void error(String message, Throwable t) {
                error(message + " (" + t + ")");
            }
        };
    }
}
