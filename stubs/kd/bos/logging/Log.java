// Stand-in for the host platform (not the real one): a logger.
package kd.bos.logging;

public interface Log {
    void info(String message);
}
