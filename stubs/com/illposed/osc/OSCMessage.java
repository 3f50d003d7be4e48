// Stand-in for the OSCMessage class of the modified JavaOSC that OSCListener belongs to (served by no
// registry): an OSC 1.0 message (address and int32, float32 and string arguments) and its wire format.
package com.illposed.osc;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class OSCMessage {

	private String address;
	private Object[] arguments;

	public OSCMessage(String address, Object[] args) {
		this.address = address;
		this.arguments = args == null ? new Object[0] : args;
	}

	public String getAddress() {
		return address;
	}

	public Object[] getArguments() {
		return arguments;
	}

	/**
	 * Address, type tags (",ifs"), then the arguments: int32 and float32 big-endian, strings
	 * zero-terminated; every part padded to a multiple of four bytes.
	 */
	byte[] getByteArray() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder tags = new StringBuilder(",");
		for (Object o : arguments) {
			if (o instanceof Integer)
				tags.append('i');
			else if (o instanceof Float)
				tags.append('f');
			else if (o instanceof String)
				tags.append('s');
			else
				throw new IllegalArgumentException("OSC argument type not handled: " + o);
		}
		writeString(out, address);
		writeString(out, tags.toString());
		for (Object o : arguments) {
			if (o instanceof Integer)
				out.writeBytes(ByteBuffer.allocate(4).putInt((Integer) o).array());
			else if (o instanceof Float)
				out.writeBytes(ByteBuffer.allocate(4).putFloat((Float) o).array());
			else
				writeString(out, (String) o);
		}
		return out.toByteArray();
	}

	private static void writeString(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.writeBytes(b);
		for (int i = b.length; i < (b.length / 4 + 1) * 4; i++)
			out.write(0);
	}

	/**
	 * Reads one message from a received datagram; null when it is not a well-formed message.
	 */
	static OSCMessage fromBytes(byte[] data, int length) {
		try {
			ByteBuffer in = ByteBuffer.wrap(data, 0, length);
			String address = readString(in);
			if (!address.startsWith("/"))
				return null;
			if (!in.hasRemaining())
				return new OSCMessage(address, null);
			String tags = readString(in);
			ArrayList<Object> args = new ArrayList<Object>();
			for (int i = 1; i < tags.length(); i++) {
				switch (tags.charAt(i)) {
				case 'i':
					args.add(in.getInt());
					break;
				case 'f':
					args.add(in.getFloat());
					break;
				case 's':
					args.add(readString(in));
					break;
				default:
					return null;
				}
			}
			return new OSCMessage(address, args.toArray());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String readString(ByteBuffer in) {
		int start = in.position();
		int end = start;
		while (in.get(end) != 0)
			end++;
		in.position((end / 4 + 1) * 4);
		return new String(in.array(), start, end - start, StandardCharsets.UTF_8);
	}
}
