// Part of the backend replacement: the home tab's actions and the pages its items open. Seed:
// stubserver/home.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeActions {

	static Map<String, Object> home;

	@SuppressWarnings("unchecked")
	static void register() {
		home = StubServer.seed("home");

		// The home blocks (types "0".."6"); items pointing at a product ("5") or brand ("3") take
		// the name, price and picture they lack from the catalogue.
		StubServer.action("gethomelist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<Object> blocks = new ArrayList<Object>();
				for (Object b : (List<Object>) home.get("categorylist")) {
					Map<String, Object> block = StubServer.map();
					block.putAll((Map<String, Object>) b);
					List<Object> items = new ArrayList<Object>();
					for (Object i : (List<Object>) block.get("contentlist"))
						items.add(fill((Map<String, Object>) i));
					block.put("contentlist", items);
					blocks.add(block);
				}
				return StubServer.map("circleid", home.get("circleid"), "service_phone",
						home.get("service_phone"), "categorylist", blocks);
			}
		});

		// The page behind a home item's url on this server (the web screen opens it): its name and content.
		StubServer.path("/share/notice/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String url = StubServer.base() + ex.getRequestURI().getPath(), page = null;
				for (Object b : (List<Object>) home.get("categorylist"))
					for (Map<String, Object> i : (List<Map<String, Object>>) ((Map<String, Object>) b).get("contentlist"))
						if (url.equals(i.get("url")))
							page = "<html><head><meta charset=\"utf-8\"><title>" + i.get("name") + "</title></head><body><h1>"
									+ i.get("name") + "</h1><p>" + i.get("content") + "</p></body></html>";
				StubServer.send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
						(page == null ? "not found" : page).getBytes("UTF-8"));
			}
		});
	}

	private static Map<String, Object> fill(Map<String, Object> item) {
		Map<String, Object> out = StubServer.map("type", "", "objectid", "", "url", "", "imagepath", "",
				"name", "", "price", "");
		Map<String, Object> from = null;
		if ("5".equals(item.get("type")))
			from = ShopActions.product((String) item.get("objectid"));
		else if ("3".equals(item.get("type")))
			from = ShopActions.brand((String) item.get("objectid"));
		if (from != null)
			for (String k : new String[] { "name", "price", "imagepath" })
				if (from.get(k) != null)
					out.put(k, from.get(k));
		out.putAll(item);
		return out;
	}
}
