/*
 * Stand-ins for the app's two servers, in one process on 127.0.0.1 at the port given on the
 * command line (run from the repository root, which holds stubs/ads and stubs/publisher):
 * - the ad server, an ad service, here a plain stand-in: GET /get answers one ad by the request's
 *   zid, one zone for each creative type (rich, shop, tpt, ms) and status 0 for any other zone;
 *   it serves the creatives' images under /img/ and answers the impression, click and landing URLs;
 * - a small working replacement of the publisher's server: /config.json (a newer version whose
 *   feed and asset URLs point here), the RSS feed /feed.xml and /asset.zip (stubs/publisher/asset).
 * Each request line is printed and kept in requests, so a run shows what the app asked for.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServers {

	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static synchronized void start(int port) throws IOException {
		stop();
		requests.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		final String base = "http://127.0.0.1:" + port;
		server.createContext("/", exchange -> answer(exchange, base));
		server.start();
		System.out.println("[stand-in] ad server and publisher on " + base);
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void answer(HttpExchange exchange, String base) throws IOException {
		String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
		System.out.println("[stand-in] " + line);
		requests.add(line);
		String path = exchange.getRequestURI().getPath();
		String query = String.valueOf(exchange.getRequestURI().getRawQuery());
		byte[] body = null;
		if (path.equals("/get")) {
			String zone = "";
			for (String pair : query.split("&")) {
				if (pair.startsWith("zid=")) {
					zone = pair.substring(4);
				}
			}
			body = ad(zone, base).getBytes("UTF-8");
		} else if (path.startsWith("/img/")) {
			body = read("stubs/ads/" + new File(path).getName());
		} else if (path.equals("/config.json") || path.equals("/feed.xml")) {
			body = new String(read("stubs/publisher" + path), "UTF-8").replace("{BASE}", base).getBytes("UTF-8");
		} else if (path.equals("/asset.zip")) {
			body = zip(new File("stubs/publisher/asset"));
		} else if (path.equals("/imp") || path.equals("/click") || path.equals("/landing")) {
			body = "<html><body>ok</body></html>".getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private static String ad(String zone, String base) {
		String content;
		if (zone.equals("rich") || zone.equals("shop")) {
			content = "Obriren Shop";
		} else if (zone.equals("tpt") || zone.equals("ms")) {
			content = "<html><body><a href='" + base + "/landing?zid=" + zone + "'>" + zone + " ad</a></body></html>";
		} else {
			return "{\"status\":0}";
		}
		return "{\"status\":1337,"
				+ "\"extra\":{\"bg_color\":\"#00897b\",\"text_color\":\"#ffffff\",\"refresh_time\":10000,\"transition\":4},"
				+ "\"ad_type\":\"" + zone + "\",\"content\":\"" + content + "\","
				+ "\"image_url\":\"" + base + "/img/" + (zone.equals("shop") ? "shop" : "rich") + ".png\","
				+ "\"impression_url\":\"" + base + "/imp?zid=" + zone + "\","
				+ "\"click_url\":\"" + base + "/click?zid=" + zone + "\","
				+ "\"redirect_url\":\"" + base + "/landing?zid=" + zone + "\"}";
	}

	private static byte[] read(String path) throws IOException {
		File file = new File(path);
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	private static byte[] zip(File dir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("asset/"));
		for (File file : dir.listFiles()) {
			zip.putNextEntry(new ZipEntry("asset/" + file.getName()));
			zip.write(Files.readAllBytes(file.toPath()));
		}
		zip.close();
		return bytes.toByteArray();
	}
}
