/*
 * Stand-in for the school's portal, for tests and the start example: the route. It starts the
 * stand-in (PortalServer) once per JVM and sends every https URL (the app's hosts all end in
 * ".example") to it at http://127.0.0.1:<port>, same path and query, so nothing reaches the
 * internet. Other protocols keep the JDK's own handlers.
 *
 * Robolectric may load this class in several class loaders, so everything shared lives in System
 * properties: portal.port (the running stand-in), portal.code.<mobile> (latest activation code),
 * portal.pay (billing switch, off unless test code turns it on), portal.kept.<what> (JSON arrays of
 * what the stand-in kept: sheets, messages, referrals, payments).
 */
package portal;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public final class PortalRoute {
    public static final String PORT = "portal.port";
    public static final String PAY = "portal.pay";

    private PortalRoute() {
    }

    /**
     * Starts the stand-in and installs the https route, once per JVM; later calls (from any class
     * loader) return the running stand-in's port.
     */
    public static int start() {
        synchronized (System.class) {   // one lock for every class loader
            Integer running = Integer.getInteger(PORT);
            if (running != null) return running;
            int port;
            try {
                port = new PortalServer(PortalServer.loadData()).start();
            } catch (Exception e) {
                throw new IllegalStateException("The portal stand-in could not start", e);
            }
            System.clearProperty(PAY);   // unpaid at every start, whatever the command line said
            for (String what : new String[]{"sheets", "messages", "referrals", "payments"})
                System.clearProperty("portal.kept." + what);
            try {
                URL.setURLStreamHandlerFactory(new Factory());
            } catch (Error e) {
                throw new IllegalStateException("Another URLStreamHandlerFactory is already set in this JVM", e);
            }
            System.setProperty(PORT, String.valueOf(port));
            System.out.println("[portal] stand-in for the school's portal on http://127.0.0.1:" + port
                    + "; https URLs are routed to it");
            return port;
        }
    }

    /** The activation code last "sent by SMS" to this mobile, or null. */
    public static String latestCode(String mobile) {
        return System.getProperty("portal.code." + mobile.trim());
    }

    /** Test code only: whether billing (wallet payment, requery) succeeds. Off at every start. */
    public static void setPay(boolean pay) {
        start();
        System.setProperty(PAY, String.valueOf(pay));
    }

    /**
     * What the stand-in kept, as JSON array text ("[]" when none): "sheets" ({schooluniqueidx,
     * dataset, received}), "messages" (the posted fields plus timestamp), "referrals" ({schoolname,
     * address, ownersphoneno, referal, received}), "payments" ({txnref, status, amount,
     * admissionnumber}, one per billing attempt).
     */
    public static String kept(String what) {
        return System.getProperty("portal.kept." + what, "[]");
    }

    static final class Factory implements URLStreamHandlerFactory {
        @Override
        public URLStreamHandler createURLStreamHandler(String protocol) {
            return "https".equalsIgnoreCase(protocol) ? new ToStandIn() : null;
        }
    }

    static final class ToStandIn extends URLStreamHandler {
        @Override
        protected int getDefaultPort() {
            return 443;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return openConnection(u, Proxy.NO_PROXY);
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy ignored) throws IOException {
            Integer port = Integer.getInteger(PORT);
            if (port == null) throw new IOException("The portal stand-in is not running");
            String file = u.getFile().isEmpty() ? "/" : u.getFile();
            URLConnection c = new URL("http", "127.0.0.1", port, file).openConnection(Proxy.NO_PROXY);
            c.setRequestProperty("X-Portal-Host", u.getHost());
            return c;
        }
    }
}
