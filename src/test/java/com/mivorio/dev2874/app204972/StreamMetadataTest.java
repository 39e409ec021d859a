/*
 * Tests of the stream tasks, each run against a local server that accepts one connection and
 * writes fixed bytes. serve() starts that server on a free port and returns its base URL; the task
 * then runs, and await() waits for the listener's result. The server thread keeps the request head
 * in request, so tests can check what the task sent. block() builds an ICY metadata block: a
 * length byte counting 16-byte units, the text, zero padding to that length, then more audio.
 */
package com.mivorio.dev2874.app204972;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ICY metadata read of StreamMetadataTask and the 7.html read of StreamInfoTask, against a
 * one-shot server on localhost that answers with fixed bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamMetadataTest {
	/**
	 * Set on the server thread and read after await() returns, so it is held in an atomic
	 * reference.
	 */
	private final AtomicReference<String> request = new AtomicReference<>();

	@Test
	public void metadataBlockAfterHeaderInterval() throws Exception {
		// With an interval of 4, the four audio bytes "abcd" come before the length byte.
		String head = "HTTP/1.0 200 OK\r\nicy-metaint: 4\r\nicy-name: Station\r\n\r\nabcd";
		// padded block, title trimmed; station from the headers
		assertMetadata("A - B", "Station", head + block("StreamTitle=' A - B ';StreamUrl='';", 32));
		// The task asks the server to interleave metadata.
		assertTrue(request.get().contains("Icy-MetaData: 1"));
		// a block the text fills to the last byte, with no padding
		assertMetadata("Artist - Title 12", "Station", head + block("StreamTitle='Artist - Title 12';", 32));
		// a zero length byte: no metadata in this interval
		assertMetadata("", "Station", head + "\0StreamTitle='Later';");
		// a part that is not key='value'
		assertMetadata("", "Station", head + block("StreamTitle=Unquoted;", 32));
	}

	@Test
	public void intervalScannedFromBodyOrMissing() throws Exception {
		// the interval only in an ICY header at the start of the body
		assertMetadata("Scanned", "", "HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n\r\n"
				+ "ICY 200 OK\r\nicy-metaint: 4\r\n\r\nabcd" + block("StreamTitle='Scanned';", 32));
		// a page is not scanned
		assertMetadata("", "Name", "HTTP/1.0 200 OK\r\nContent-Type: text/html\r\nicy-name: Name\r\n\r\n"
				+ "ICY 200 OK\r\nicy-metaint: 4\r\n\r\nabcd" + block("StreamTitle='Scanned';", 32));
		// no interval anywhere before the end of the stream
		assertMetadata("", "", "HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n\r\nabcdStreamTitle='X';");
	}

	@Test
	public void statusPageOfTheStreamHost() throws Exception {
		// The body's comma-separated fields are read in order as listeners, online flag, peak,
		// max, total and bitrate; the song title is everything after, commas included.
		StreamInfo info = loadInfo("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n"
				+ "<html><head></head><body>3,1,5,32,2,128,Artist, The - Song</body></html>");
		// The task requests /7.html rather than the /stream path it was given.
		assertTrue(request.get().startsWith("GET /7.html "));
		assertTrue(request.get().contains("User-Agent: Mozilla"));
		assertEquals(3, info.getListeners());
		assertTrue(info.isOnline());
		assertEquals(5, info.getPeakListeners());
		assertEquals(32, info.getMaxListeners());
		assertEquals(2, info.getTotalListeners());
		assertEquals(128, info.getBitrate());
		assertEquals("Artist, The - Song", info.getSongTitle());

		// A zero second field means offline, and an upper-case BODY tag is still read.
		assertFalse(loadInfo("HTTP/1.0 200 OK\r\n\r\n<BODY>0,0,0,32,0,0,</BODY>").isOnline());
		// A non-numeric field yields the shared empty instance, not a partly filled one.
		assertSame(StreamInfo.empty(), loadInfo("HTTP/1.0 200 OK\r\n\r\n<body>1,1,x,32,1,128,T</body>"));
		assertSame(StreamInfo.empty(), loadInfo("HTTP/1.0 200 OK\r\n\r\n<body>not found</body>"));
		assertSame(StreamInfo.empty(), loadInfo("HTTP/1.0 404 Not Found\r\n\r\n"));
	}

	private static String block(String text, int length) {
		// The length byte is length / 16; the loop pads until the block holds that byte plus
		// length chars, e.g. 1 + 32 = 33 for length 32.
		StringBuilder block = new StringBuilder().append((char) (length / 16)).append(text);
		while (block.length() <= length) {
			block.append('\0');
		}
		return block.append("more audio").toString();
	}

	private void assertMetadata(String title, String station, String response) throws Exception {
		final AtomicReference<String[]> result = new AtomicReference<>();
		new StreamMetadataTask(new MetadataListener() {
			@Override
			public void onMetadata(String metadata, String name) {
				result.set(new String[] { metadata, name });
			}
		}, 1000L).execute(serve(response) + "/stream");
		assertEquals(title, await(result)[0]);
		// The second value the listener gets is the station name from the icy-name header.
		assertEquals(station, result.get()[1]);
	}

	private StreamInfo loadInfo(String response) throws Exception {
		final AtomicReference<StreamInfo> result = new AtomicReference<>();
		new StreamInfoTask(new StreamInfoListener() {
			@Override
			public void onResult(StreamInfo streamInfo) {
				result.set(streamInfo);
			}
		}).execute(serve(response) + "/stream");
		return await(result);
	}

	static <T> T await(AtomicReference<T> result) throws InterruptedException {
		ServiceHost.waitFor(() -> result.get() != null);
		return result.get();
	}

	/** Answers one request with the response's bytes (chars 0-255) and keeps the request head. */
	private String serve(String response) throws Exception {
		// Port 0 lets the system pick a free port.
		final ServerSocket server = new ServerSocket(0);
		// ISO-8859-1 maps each char 0-255 to one byte, so the length byte and the zero padding go
		// out as written.
		final byte[] bytes = response.getBytes(StandardCharsets.ISO_8859_1);
		Thread thread = new Thread(() -> {
			try (ServerSocket s = server; Socket socket = s.accept()) {
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream head = new ByteArrayOutputStream();
				// Reads one byte at a time until the blank line that ends the request head.
				while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
					head.write(in.read());
				}
				request.set(head.toString("ISO-8859-1"));
				// The socket closes after the response, so the task reaches the end of the stream
				// when the bytes run out.
				socket.getOutputStream().write(bytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// A daemon thread cannot keep the JVM alive if no client ever connects.
		thread.setDaemon(true);
		thread.start();
		return "http://localhost:" + server.getLocalPort();
	}
}
