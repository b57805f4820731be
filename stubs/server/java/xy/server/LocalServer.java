// Starts the stand-in for the game's server (XyServer) in this process on the loopback address at a free port
// and points the app at it: the system property "xy.server" (read by com.ys.soul.Soul) becomes its base URL.
// Shared by the tests and the start command.
package xy.server;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class LocalServer {
    private LocalServer() {
    }

    public static XyServer start() throws java.io.IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        XyServer server = new XyServer(new InetSocketAddress(loopback, 0));
        server.start();
        System.setProperty("xy.server", "http://" + loopback.getHostAddress() + ":" + server.port());
        return server;
    }

    /** Runs the stand-in on its own until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("xy.server=" + System.getProperty("xy.server"));
        Thread.currentThread().join();
    }
}
