/*
 * Runs the network example programs in namespaces through Netns.run; each JUnit test launches this
 * class's main in a child JVM with a mode word. main dispatches on that word: "server" runs
 * MessagingServeur until two clients have joined and left, "udpout" and "viewer" check one
 * example's output, and any other word is a chat login followed by the text to wait for, the line
 * to say and the text to wait for next. The chat test sets the order in bash: router, then server,
 * then alice, then bob, waiting on log lines between them.
 */
package org.brilador.net.ip_network.examples;

import static org.brilador.input.EventLog.await;
import static org.brilador.net.ip_network.ImageStreamTest.assertRawFrame;
import static org.brilador.net.ip_network.ImageStreamTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.brilador.net.ip_network.Netns;
import org.brilador.net.ip_network.TCP_ImageClient;
import org.junit.Test;

/**
 * The network example programs, each in a network namespace of its own (see {@link Netns}): they
 * use fixed ports, getMyIP or UPnP; the chat runs with the stand-in router. main runs inside: it
 * plays the chat's server and clients, answering the client's dialogs as a user would.
 */
public class ExamplesTest {

	static final String TEST = "$JAVA " + ExamplesTest.class.getName();

	@Test
	public void udpOutSendsItsDatagram() throws Exception {
		Netns.run(TEST + " udpout", 20);
	}

	static void udpOut() throws Exception {
		// The socket binds 4010 before UDP_Out runs, so the datagram finds a listener; the
		// five-second timeout makes a missing datagram throw SocketTimeoutException.
		try (DatagramSocket s = new DatagramSocket(4010)) {
			s.setSoTimeout(5000);
			UDP_Out.main(new String[0]);
			DatagramPacket p = new DatagramPacket(new byte[1000], 1000);
			s.receive(p);
			// Only the first getLength bytes of the buffer hold the datagram.
			assertTrue(new String(p.getData(), 0, p.getLength()).startsWith("<bml><marc:import file="));
		}
	}

	@Test
	public void networkExampleDeliversItsMessage() throws Exception {
		// NetworkExample keeps running, so the script polls its log up to 100 times at 0.1 s,
		// about ten seconds, then kills it; "|| true" stops the killed process's status from
		// tripping set -e.
		String out = Netns.run("o=$(mktemp); $JAVA " + NetworkExample.class.getName()
				+ " >$o 2>&1 & for i in $(seq 100); do grep -q 'COMMAND   : Command 1 Position 57.05 5 5123.2' $o"
				+ " && break; sleep 0.1; done; kill $!; wait $! || true; cat $o; rm $o", 30);
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// number of occurrences: the command line must appear exactly once.
		assertEquals(out, 1, out.split("COMMAND   : Command 1 Position 57.05 5 5123.2", -1).length - 1);
	}

	@Test
	public void twoClientsChatThroughTheServer() throws Exception {
		// st records which child failed: 1 for alice, 2 for bob, 3 for the server; the router is
		// killed because it does not end by itself.
		String out = Netns.run("d=$(mktemp -d); $JAVA standin.upnp.StandInRouter 10.77.0.1 >$d/router & r=$!;"
				+ TEST + " server >$d/server 2>&1 & s=$!;"
				+ "until grep -q answering $d/router; do sleep 0.1; done;"
				+ TEST + " alice 'bob joined' 'hi bob' 'hi alice' >$d/alice 2>&1 & a=$!;"
				+ "until grep -q '(local)alice' $d/server; do sleep 0.1; done;"
				+ TEST + " bob 'hi bob' 'hi alice' 'hi alice' >$d/bob 2>&1 & b=$!;"
				+ "st=0; wait $a || st=1; wait $b || st=2; wait $s || st=3; kill $r; cat $d/*; rm -r $d; exit $st", 60);
		// Counted the same way as above: two UDP mappings must be made and two removed.
		assertEquals(out, 2, out.split("Stand-in router: mapped UDP", -1).length - 1);
		assertEquals(out, 2, out.split("Stand-in router: removed UDP", -1).length - 1);
	}

	@Test
	public void viewerShowsReceivedFrames() throws Exception {
		Netns.run(TEST + " viewer", 20);
	}

	static void viewer() throws Exception {
		IP_RGB_BytesTest.main(new String[0]);
		BufferedImage before = IP_RGB_BytesTest.image;
		TCP_ImageClient client[] = new TCP_ImageClient[1];
		// The viewer's server may not be listening yet, so each try makes a new client until one
		// connects; the array carries that client out of the lambda.
		await("the viewer's server", () -> (client[0] = new TCP_ImageClient(5000, "127.0.0.1")).isConnected());
		client[0].send(640, 480, frame());
		// image holds a new object once a frame has been received, so comparing references detects
		// the frame.
		await("the frame", () -> IP_RGB_BytesTest.image != before);
		BufferedImage shown = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		// Painting the content pane into an off-screen image reads back what the window shows.
		IP_RGB_BytesTest.frame.getContentPane().paint(shown.getGraphics());
		assertRawFrame(shown);
		client[0].close();
		IP_RGB_BytesTest.frame.dispose();
	}

	public static void main(String[] args) {
		try {
			if (args[0].equals("server")) {
				MessagingServeur.main(args);
				await("two clients", () -> MessagingServeur.clients.size() == 2);
				await("both to leave", () -> MessagingServeur.clients.size() == 0);
				System.exit(0);
			}
			if (args[0].equals("udpout"))
				udpOut();
			else if (args[0].equals("viewer"))
				viewer();
			else
				chat(args[0], args[1], args[2], args[3]);
			// Every mode other than "server" ends here with 0 on success; an exception prints its
			// trace and falls through to exit 1.
			System.exit(0);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.exit(1);
	}

	/**
	 * Joins the chat as login, waits to read before, says say, waits to read after and closes the
	 * window, which ends the program.
	 */
	static void chat(String login, String before, String say, String after) throws Exception {
		Thread user = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						if (!pane.getWantsInput()) {
							System.err.println("unexpected dialog: " + pane.getMessage());
							System.exit(1);
						}
						// Setting the value and hiding the dialog run on the event thread, as
						// Swing requires.
						SwingUtilities.invokeLater(() -> {
							pane.setInputValue(pane.getMessage().toString().startsWith("Serveur") ? "127.0.0.1" : login);
							w.setVisible(false);
						});
					}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// As a daemon, the thread does not keep the JVM alive once the program ends.
		user.setDaemon(true);
		user.start();
		MessagingClient.main(new String[0]);
		await(before, () -> MessagingClient.TEXT.getText().contains(before));
		// Enter is sent as a key event to IN, so the client's own key handling sends the line.
		SwingUtilities.invokeAndWait(() -> {
			MessagingClient.IN.setText(say);
			MessagingClient.IN.dispatchEvent(new KeyEvent(MessagingClient.IN, KeyEvent.KEY_PRESSED,
					System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});
		await(after, () -> MessagingClient.TEXT.getText().contains(after));
		for (Frame f : Frame.getFrames())
			if (f.getTitle().equals("Messager"))
				SwingUtilities.invokeLater(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
		// Closing the window should end the JVM during this sleep; reaching the throw means it did
		// not.
		Thread.sleep(20000);
		throw new AssertionError("closing the window did not end the program");
	}
}
