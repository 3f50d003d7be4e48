// Stand-in for a UPnP Internet Gateway Device (a home router), for machines that have none. It
// answers the SSDP search (multicast 239.255.255.250:1900) on the interface of the address it is
// given, serves its device description over HTTP on that address, and answers the SOAP actions of
// WANIPConnection:1 that the library calls (GetStatusInfo, GetSpecificPortMappingEntry,
// AddPortMapping, DeletePortMapping) with a real table of mappings.
// Run it, and the code that discovers it, only inside a network namespace made for the run, so
// that no SSDP packet leaves the machine:
//     java -cp CLASSPATH standin.upnp.StandInRouter 10.77.0.1
package standin.upnp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Plays a UPnP gateway on one address: a daemon thread answers SSDP searches with the LOCATION of
 * the description served over HTTP, and the control handler turns each SOAP action into reads and
 * writes of the shared mappings table. Unlike a real gateway it multicasts no NOTIFY
 * announcements, so a client finds it only by searching.
 */
public class StandInRouter {

	static final String DEVICE = "urn:schemas-upnp-org:device:InternetGatewayDevice:1";
	static final String SERVICE = "urn:schemas-upnp-org:service:WANIPConnection:1";

	/** The port mappings, keyed "PROTOCOL externalPort", valued "internalClient:internalPort description". */
	public final Map<String, String> mappings = new ConcurrentHashMap<String, String>();

	private final InetAddress address;
	private final HttpServer http;
	private final MulticastSocket ssdp;

	public StandInRouter(InetAddress address) throws IOException {
		this.address = address;
		http = HttpServer.create(new InetSocketAddress(address, 0), 0);
		http.createContext("/rootDesc.xml", new HttpHandler() {
			public void handle(HttpExchange e) throws IOException {
				reply(e, 200, description());
			}
		});
		http.createContext("/ctl/IPConn", new HttpHandler() {
			public void handle(HttpExchange e) throws IOException {
				control(e);
			}
		});
		http.start();
		ssdp = new MulticastSocket(1900);
		ssdp.joinGroup(new InetSocketAddress("239.255.255.250", 1900), NetworkInterface.getByInetAddress(address));
		Thread t = new Thread("StandInRouter SSDP") {
			public void run() {
				answerSearches();
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws IOException {
		new StandInRouter(InetAddress.getByName(args[0]));
		System.out.println("Stand-in router answering on " + args[0]);
	}

	private String location() {
		return "http://" + address.getHostAddress() + ":" + http.getAddress().getPort() + "/rootDesc.xml";
	}

	private void answerSearches() {
		byte[] b = new byte[2048];
		while (true) {
			try {
				DatagramPacket p = new DatagramPacket(b, b.length);
				ssdp.receive(p);
				String search = new String(b, 0, p.getLength(), StandardCharsets.US_ASCII);
				String st = header(search, "ST");
				if (!search.startsWith("M-SEARCH") || st == null
						|| !(st.equals(DEVICE) || st.equals(SERVICE) || st.equals("ssdp:all")))
					continue;
				byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=120\r\nEXT:\r\nST: " + st
						+ "\r\nUSN: uuid:standin-router::" + st + "\r\nSERVER: Java/1 UPnP/1.0 StandInRouter/1\r\n"
						+ "LOCATION: " + location() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
				ssdp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
			} catch (IOException e) {
				System.err.println("Stand-in router: " + e);
			}
		}
	}

	private static String header(String message, String name) {
		for (String line : message.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name))
				return line.substring(colon + 1).trim();
		}
		return null;
	}

	/**
	 * Only /rootDesc.xml and /ctl/IPConn have handlers, so the SCPD, event and
	 * WANCommonInterfaceConfig URLs named here get the HTTP server's 404, where a real gateway
	 * serves them.
	 */
	private String description() {
		return "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
				+ "<deviceType>" + DEVICE + "</deviceType><friendlyName>Stand-in router</friendlyName>"
				+ "<manufacturer>EGL stubs</manufacturer><modelDescription>UPnP IGD stand-in</modelDescription>"
				+ "<modelName>StandInRouter</modelName><modelNumber>1</modelNumber><deviceList><device>"
				+ "<deviceType>urn:schemas-upnp-org:device:WANDevice:1</deviceType><serviceList><service>"
				+ "<serviceType>urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1</serviceType>"
				+ "<serviceId>urn:upnp-org:serviceId:WANCommonIFC1</serviceId><controlURL>/ctl/CmnIfCfg</controlURL>"
				+ "<eventSubURL>/evt/CmnIfCfg</eventSubURL><SCPDURL>/WANCfg.xml</SCPDURL></service></serviceList><deviceList><device>"
				+ "<deviceType>urn:schemas-upnp-org:device:WANConnectionDevice:1</deviceType><serviceList><service>"
				+ "<serviceType>" + SERVICE + "</serviceType><serviceId>urn:upnp-org:serviceId:WANIPConn1</serviceId>"
				+ "<controlURL>/ctl/IPConn</controlURL><eventSubURL>/evt/IPConn</eventSubURL><SCPDURL>/WANIPCn.xml</SCPDURL>"
				+ "</service></serviceList></device></deviceList></device></deviceList></device></root>\n";
	}

	private void control(HttpExchange e) throws IOException {
		Map<String, String> in = new HashMap<String, String>();
		String action;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element body = (Element) f.newDocumentBuilder()
					.parse(new ByteArrayInputStream(e.getRequestBody().readAllBytes()))
					.getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
			Node a = body.getFirstChild();
			while (a.getNodeType() != Node.ELEMENT_NODE)
				a = a.getNextSibling();
			action = a.getLocalName();
			for (Node n = a.getFirstChild(); n != null; n = n.getNextSibling())
				if (n.getNodeType() == Node.ELEMENT_NODE)
					in.put(n.getLocalName(), n.getTextContent().trim());
		} catch (Exception x) {
			reply(e, 500, fault(402, "Invalid Args"));
			return;
		}
		String key = in.get("NewProtocol") + " " + in.get("NewExternalPort");
		String out;
		switch (action) {
		// The status is fixed as Connected with an uptime of 1, where a real gateway reports its
		// actual link state and time up.
		case "GetStatusInfo":
			out = "<NewConnectionStatus>Connected</NewConnectionStatus><NewLastConnectionError>ERROR_NONE"
					+ "</NewLastConnectionError><NewUptime>1</NewUptime>";
			break;
		case "GetSpecificPortMappingEntry": {
			String m = mappings.get(key);
			if (m == null) {
				reply(e, 500, fault(714, "NoSuchEntryInArray"));
				return;
			}
			String[] client = m.split(" ", 2)[0].split(":");
			out = "<NewInternalPort>" + client[1] + "</NewInternalPort><NewInternalClient>" + client[0]
					+ "</NewInternalClient><NewEnabled>1</NewEnabled><NewPortMappingDescription>"
					+ m.split(" ", 2)[1] + "</NewPortMappingDescription><NewLeaseDuration>0</NewLeaseDuration>";
			break;
		}
		// The lease duration and enabled flag a request sends are ignored, so mappings never
		// expire, and GetSpecificPortMappingEntry always answers lease 0 and enabled 1.
		case "AddPortMapping": {
			String m = in.get("NewInternalClient") + ":" + in.get("NewInternalPort") + " "
					+ in.get("NewPortMappingDescription");
			String old = mappings.get(key);
			if (old != null && !old.split(" ")[0].equals(m.split(" ")[0])) {
				reply(e, 500, fault(718, "ConflictInMappingEntry"));
				return;
			}
			mappings.put(key, m);
			System.out.println("Stand-in router: mapped " + key + " to " + m);
			out = "";
			break;
		}
		case "DeletePortMapping":
			if (mappings.remove(key) == null) {
				reply(e, 500, fault(714, "NoSuchEntryInArray"));
				return;
			}
			System.out.println("Stand-in router: removed " + key);
			out = "";
			break;
		default:
			reply(e, 500, fault(401, "Invalid Action"));
			return;
		}
		reply(e, 200, envelope("<u:" + action + "Response xmlns:u=\"" + SERVICE + "\">" + out + "</u:" + action
				+ "Response>"));
	}

	private static String fault(int code, String text) {
		return envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
				+ "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode>"
				+ "<errorDescription>" + text + "</errorDescription></UPnPError></detail></s:Fault>");
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body
				+ "</s:Body></s:Envelope>\n";
	}

	private static void reply(HttpExchange e, int status, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		e.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
		e.sendResponseHeaders(status, b.length);
		try (OutputStream o = e.getResponseBody()) {
			o.write(b);
		}
	}
}
