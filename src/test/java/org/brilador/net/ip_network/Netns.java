package org.brilador.net.ip_network;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/**
 * Runs a bash script in a network namespace of its own, so that no multicast or broadcast leaves
 * the machine: it holds loopback and a veth pair whose both ends stay inside (10.77.0.1 on v0,
 * multicast and the default route on v0). $JAVA in the script starts a JVM with the tests' class
 * path. The script must end within timeoutS seconds and exit 0; its output is returned.
 */
public class Netns {

	/**
	 * A port free at the moment on this machine for TCP and for UDP (tests may run side by side, and
	 * their clients keep UDP ports bound).
	 */
	public static int port() throws IOException {
		while (true)
			try (ServerSocket s = new ServerSocket(0); DatagramSocket d = new DatagramSocket(s.getLocalPort())) {
				return s.getLocalPort();
			} catch (SocketException e) {
				// taken for UDP: try another
			}
	}

	public static String run(String script, int timeoutS) throws Exception {
		String java = System.getProperty("java.home") + "/bin/java -Djava.library.path="
				+ System.getProperty("java.library.path") + " -cp " + System.getProperty("java.class.path");
		ProcessBuilder pb = new ProcessBuilder("timeout", "" + timeoutS, "unshare", "-n", "bash", "-c",
				"ip link set lo up; ip link add v0 type veth peer name v1; ip addr add 10.77.0.1/24 dev v0; "
						+ "ip link set v0 up; ip link set v1 up; ip route add 224.0.0.0/4 dev v0; "
						+ "ip route add default dev v0; set -e; " + script);
		pb.environment().put("JAVA", java);
		pb.redirectErrorStream(true);
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, p.waitFor());
		return out;
	}
}
