/*
 * Stand-in for a printer, a device that can't be had here. It listens on a loopback TCP port,
 * keeps every byte it receives, answers from a reply table given at start, and sends each line
 * typed on its standard input to the connected client. It knows no printer language.
 *
 * A reply table has one rule a line, "request = reply"; a line starting with # is a comment. Each
 * side, like each typed line, is a list of tokens: two hex digits are one byte, and text in double
 * quotes is its ISO-8859-1 bytes. Once the bytes of a request have been received, the reply is
 * sent back. Example: 10 04 05 = 40 and "{BT?}" = "{BT!CH:Y}".
 *
 * Run: java -cp target/classes standin.StandInPrinter PORT [TABLE [DUMP]]; with DUMP given, the
 * bytes received go to DUMP.bin and a readable dump of them to DUMP.txt.
 */
package standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInPrinter implements Closeable {

	private final ServerSocket server;

	private final List<byte[][]> replies;

	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	private final String dump;

	private OutputStream client;

	public StandInPrinter(int port, String table, String dump) throws IOException {
		this.replies = parseTable(table);
		this.dump = dump;
		server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::serve, "stand-in printer");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Every byte received so far. */
	public synchronized byte[] received() {
		return received.toByteArray();
	}

	/** Waits up to 5 s for at least count bytes in all, and returns what has been received. */
	public synchronized byte[] awaitReceived(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (received.size() < count && System.currentTimeMillis() < end)
			wait(50);
		return received.toByteArray();
	}

	/** Sends bytes to the connected client, as a typed line does; waits up to 5 s for one. */
	public synchronized void send(byte[] data) throws IOException {
		long end = System.currentTimeMillis() + 5000;
		try {
			while (client == null && System.currentTimeMillis() < end)
				wait(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (client == null)
			throw new IOException("no client connected");
		client.write(data);
		client.flush();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				synchronized (this) {
					client = socket.getOutputStream();
					notifyAll();
				}
				InputStream in = socket.getInputStream();
				byte[] buffer = new byte[4096];
				int pending = 0;
				for (int n; (n = in.read(buffer)) > 0; ) {
					byte[] data;
					synchronized (this) {
						received.write(buffer, 0, n);
						data = received.toByteArray();
						notifyAll();
					}
					pending = answer(data, pending);
					if (dump != null)
						writeDump(data);
				}
			} catch (IOException e) {
				if (!server.isClosed())
					System.err.println("stand-in printer: " + e.getMessage());
			}
			synchronized (this) {
				client = null;
			}
		}
	}

	/**
	 * Answers each request that is complete in data[from..]; returns where the unanswered bytes
	 * start.
	 */
	private int answer(byte[] data, int from) throws IOException {
		boolean found = true;
		while (found) {
			found = false;
			int first = data.length, end = 0;
			byte[] reply = null;
			for (byte[][] rule : replies) {
				int at = indexOf(data, rule[0], from);
				if (at >= 0 && at < first) {
					first = at;
					end = at + rule[0].length;
					reply = rule[1];
				}
			}
			if (reply != null) {
				send(reply);
				from = end;
				found = true;
			}
		}
		return from;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = from; i + part.length <= data.length; i++)
			if (Arrays.equals(data, i, i + part.length, part, 0, part.length))
				return i;
		return -1;
	}

	private void writeDump(byte[] data) throws IOException {
		try (FileOutputStream bin = new FileOutputStream(dump + ".bin")) {
			bin.write(data);
		}
		try (PrintStream txt = new PrintStream(dump + ".txt", "UTF-8")) {
			for (int row = 0; row < data.length; row += 16) {
				StringBuilder hex = new StringBuilder(), text = new StringBuilder();
				for (int i = row; i < row + 16 && i < data.length; i++) {
					int b = data[i] & 0xff;
					hex.append(String.format("%02x ", b));
					text.append(b >= 0x20 && b < 0x7f ? (char) b : '.');
				}
				txt.printf("%08x  %-48s %s%n", row, hex, text);
			}
		}
	}

	private static List<byte[][]> parseTable(String table) {
		List<byte[][]> rules = new ArrayList<byte[][]>();
		for (String line : table.split("\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			int eq = splitAt(line);
			if (eq < 0)
				throw new IllegalArgumentException("no '=' in rule: " + line);
			rules.add(new byte[][] { parseBytes(line.substring(0, eq)), parseBytes(line.substring(eq + 1)) });
		}
		return rules;
	}

	/** The first '=' outside quotes. */
	private static int splitAt(String line) {
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"')
				quoted = !quoted;
			else if (c == '=' && !quoted)
				return i;
		}
		return -1;
	}

	/** Tokens to bytes: two hex digits are a byte, "text" is its ISO-8859-1 bytes. */
	public static byte[] parseBytes(String tokens) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < tokens.length()) {
			char c = tokens.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '"') {
				int close = tokens.indexOf('"', i + 1);
				if (close < 0)
					throw new IllegalArgumentException("unclosed quote: " + tokens);
				out.writeBytes(tokens.substring(i + 1, close).getBytes(StandardCharsets.ISO_8859_1));
				i = close + 1;
			} else {
				int end = i;
				while (end < tokens.length() && !Character.isWhitespace(tokens.charAt(end)) && tokens.charAt(end) != '"')
					end++;
				String hex = tokens.substring(i, end);
				if (hex.length() != 2)
					throw new IllegalArgumentException("not a hex byte: " + hex);
				out.write(Integer.parseInt(hex, 16));
				i = end;
			}
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: StandInPrinter PORT [TABLE [DUMP]]");
			System.exit(2);
		}
		String table = args.length > 1 ? new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8) : "";
		StandInPrinter printer = new StandInPrinter(Integer.parseInt(args[0]), table, args.length > 2 ? args[2] : null);
		System.out.println("stand-in printer on 127.0.0.1:" + printer.getPort());
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = stdin.readLine()) != null; ) {
			try {
				printer.send(parseBytes(line));
			} catch (IOException | IllegalArgumentException e) {
				System.err.println(e.getMessage());
			}
		}
		// standard input closed: keep serving until the process is stopped
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			printer.close();
		}
	}
}
