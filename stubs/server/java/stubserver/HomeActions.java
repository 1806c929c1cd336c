// Part of the backend replacement: the home tab's actions. Seed: stubserver/home.json.
package stubserver;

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
