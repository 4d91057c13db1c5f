// Stand-in for the host platform's API, kept in memory: only what this project calls.
package kd.bos.logging;

public class BizLog {

    public static void log(String message) {
        System.out.println(message);
    }
}
