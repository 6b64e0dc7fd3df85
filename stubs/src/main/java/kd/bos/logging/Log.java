// Stand-in for the platform: a logger writing to standard error.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void error(String message, Throwable t) {
        System.err.println(name + " " + message + t);
    }
}
