package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the billing side's servers, which can't be had here: the SDK's userCenter
 * (complete and result), the report receivers (/order/sdkcb, /imorder/paycallback) and a file
 * server (/files/). It listens on 127.0.0.1:9797 and 127.0.0.1:8989; the build's hosts file
 * points pay.example, pay-report.example and order-report.example there. An order is paid only
 * when a test's own call to setPaid says so.
 */
public class PayServer implements HttpHandler {
	private final List<HttpServer> mServers = new ArrayList<HttpServer>();
	private final File mFiles;
	private final Set<String> mCompleted = ConcurrentHashMap.newKeySet();
	private final Set<String> mPaid = ConcurrentHashMap.newKeySet();
	/** Each report received: path, query, body. */
	public final List<String[]> reports = new CopyOnWriteArrayList<String[]>();
	/** Each completed order, with its trade id when one was given: "order" or "order,tradeid". */
	public final List<String> completions = new CopyOnWriteArrayList<String>();

	private PayServer(File files) {
		mFiles = files;
	}

	public static PayServer start(File files) throws IOException {
		PayServer server = new PayServer(files);
		for (int port : new int[] { 9797, 8989 }) {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			http.createContext("/", server);
			http.start();
			server.mServers.add(http);
		}
		return server;
	}

	public void stop() {
		for (HttpServer http : mServers) {
			http.stop(0);
		}
	}

	/** Only a test calls this. */
	public void setPaid(String order) {
		mPaid.add(order);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> params = params(query);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (path.equals("/userCenter/complete")) {
			String order = params.get("orderId");
			mCompleted.add(order);
			completions.add(params.containsKey("tradeid") ? order + "," + params.get("tradeid") : order);
			reply(ex, 200, jsonp(params, order, "complete"));
		} else if (path.equals("/userCenter/result")) {
			String order = params.get("order");
			String status = mPaid.contains(order) ? "ok" : mCompleted.contains(order) ? "fail" : "wait";
			reply(ex, 200, jsonp(params, order, status));
		} else if (path.equals("/order/sdkcb") || path.equals("/imorder/paycallback")) {
			reports.add(new String[] { path, query, body });
			reply(ex, 200, "ok");
		} else if (path.startsWith("/files/")) {
			sendFile(ex, new File(mFiles, path.substring("/files/".length())));
		} else {
			reply(ex, 404, "not found");
		}
	}

	private static String jsonp(Map<String, String> params, String order, String status) {
		return params.get("callback") + "({\"order\":\"" + order + "\",\"status\":\"" + status + "\"})";
	}

	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static void reply(HttpExchange ex, int code, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	/** Sends a file, or from "Range: bytes=N-" on with 206. */
	private static void sendFile(HttpExchange ex, File file) throws IOException {
		if (!file.isFile()) {
			reply(ex, 404, "not found");
			return;
		}
		long start = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.matches("bytes=\\d+-");
		if (partial) {
			start = Long.parseLong(range.substring(6, range.length() - 1));
		}
		byte[] data;
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			data = new byte[(int) Math.max(0, in.length() - start)];
			in.seek(Math.min(start, in.length()));
			in.readFully(data);
		}
		if (partial) {
			ex.getResponseHeaders().add("Content-Range",
					"bytes " + start + "-" + (start + data.length - 1) + "/" + file.length());
		}
		ex.sendResponseHeaders(partial ? 206 : 200, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		start(new File(args.length > 0 ? args[0] : "."));
		System.out.println("pay server stand-in on 127.0.0.1:9797 and 127.0.0.1:8989");
	}
}
