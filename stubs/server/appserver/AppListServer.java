package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Stand-in for the promoted-apps server behind http://apps.example/www/top_app.php, on 127.0.0.1
 * port 80 (the test JVM's hosts file maps apps.example there). A POST with form field "pid"
 * answers {"app_list":[{"app_name","package_name","infinity_icon"}]} from stubs/apps.tsv (name,
 * package and icon file a line), leaving out the asking package; the icons are served from
 * stubs/icons.
 */
public class AppListServer {

	private static final String ICONS = "http://apps.example/www/icons/";

	public static void start() throws IOException {
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			// An earlier start in this JVM serves already.
			return;
		}
		server.createContext("/www/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				byte[] body;
				if (path.endsWith("/top_app.php")) {
					String form = new String(exchange.getRequestBody().readAllBytes(),
							StandardCharsets.UTF_8);
					body = appList(formField(form, "pid")).getBytes(StandardCharsets.UTF_8);
				} else {
					File icon = new File("stubs/icons", new File(path).getName());
					if (!icon.isFile()) {
						exchange.sendResponseHeaders(404, -1);
						exchange.close();
						return;
					}
					body = Files.readAllBytes(icon.toPath());
				}
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}

	static String formField(String form, String name) {
		for (String pair : form.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	static String appList(String pid) throws IOException {
		List<String> lines = Files.readAllLines(new File("stubs/apps.tsv").toPath());
		StringBuilder json = new StringBuilder("{\"app_list\":[");
		for (String line : lines) {
			String[] app = line.split("\t");
			if (app.length < 3 || app[1].equals(pid)) {
				continue;
			}
			if (json.charAt(json.length() - 1) == '}') {
				json.append(',');
			}
			json.append("{\"app_name\":\"").append(app[0]).append("\",\"package_name\":\"")
					.append(app[1]).append("\",\"infinity_icon\":\"").append(ICONS).append(app[2])
					.append("\"}");
		}
		return json.append("]}").toString();
	}

}
