// Replacement of the app's REST server (the real one cannot be had), for running and testing the app here.
package shopstub;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.math.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Loads a JSON seed into memory once, indexes its regions, prop values and per-city supplier price
 * rows, and serves the app's REST routes from a JDK HttpServer. Each exchange becomes a Req whose
 * key is the method plus the path with its id word swapped for {}. That key is routed under a lock
 * on the server, so the tokens, carts, orders and id counter change one request at a time.
 * Failures travel as Fail exceptions that carry the status and the JSON body. The seed file is
 * only read, never written back.
 */
public class ShopServer {
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"), PLAIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	// path words that are no {id}; order status groups of /orders/?status= and /orders/statuslist/
	static final Set<String> FIXED = Set.of("userinfo", "checkUser", "register", "queryUser", "password", "send", "full", "search", "statuslist", "image");
	static final Map<String, Set<Integer>> GROUPS = Map.of("0", Set.of(0), "1", Set.of(1, 2), "2", Set.of(4));
	static final BigDecimal HUNDRED = BigDecimal.valueOf(100), FEE = BigDecimal.TEN;

	static class User { int id; String username, mobile, email = "", password, paypass = "", real_name = "", gender = "0", birthday = "", portrait = ""; BigDecimal nmoney = BigDecimal.ZERO; }
	static class Region { int id, parent; String name; }
	static class Category { int id; String name, alias; }
	static class Group { int id; String name; boolean hidden; int[] cats; List<Val> values; }
	static class Val { int id; String name; }
	static class Supplier { int id; String name; }
	static class Goods { int id, category, standard; String name, image, unit; List<Sku> skus; }
	static class Sku { int id; String no; int[] props; double[][] prices; transient Goods goods; transient List<Price> rows = new ArrayList<>(); } // prices: [location, supplier, price, stocks]
	static class Price { int id, loc, sup, stocks; BigDecimal price; }
	static class Address { int addr_id, user, province, city, town; String consignee, phone_mob, address, default_flag = "0"; }
	static class Line { int sku, sup, qty; BigDecimal price; }
	static class Order { String order_no, remarks = "", datetime, deadline, recv_name, recv_mobile, recv_province, recv_city, recv_address; int user, status, location, addr, at, florist; BigDecimal addon, discount = BigDecimal.ZERO; int[][] lines; transient List<Line> items = new ArrayList<>(); }
	static class Cart { int id, user, sku, sup, loc, number, origin; String date; }
	static class Coupon { String no, term = "1", soure; int user, from, to; Integer used; BigDecimal price, term_price = BigDecimal.ZERO; }
	static class Message { int id, user, at; boolean read; String title, content; }
	static class Complaint { int id, user, type, status, at; String order_no, content, images = "", date; }
	static class Banner { int id, sort, from, to; Integer deadline; String title, image, link, position; }
	static class Article { int id, type, hits, at; String title, author, content; }
	static class Seed { List<User> users; List<Region> regions; int[] cities; List<Category> categories; List<Group> groups; List<Supplier> suppliers; List<Goods> goods;
		List<Address> addresses; List<Order> orders; List<Coupon> coupons; List<Message> messages; List<Complaint> complaints; List<Banner> banners; List<Article> articles; }
	static class Fail extends RuntimeException { final int code; final Object body; Fail(int c, Object b) { super(null, null, false, false); code = c; body = b; } }
	record Raw(String type, byte[] data) {}

	final Seed s;
	final HttpServer http;
	final Path media;
	/**
	 * Every time in the seed is an hour offset from this start moment, so seeded orders, banners,
	 * messages and coupons get new dates on each start.
	 */
	final LocalDateTime t0 = LocalDateTime.now().withNano(0);
	final Map<String, Integer> tokens = new HashMap<>();
	final List<String> sms = new ArrayList<>();
	final List<Cart> carts = new ArrayList<>();
	final List<Map<String, Object>> feedback = new ArrayList<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	final Map<Integer, Sku> skus = new HashMap<>();
	final Map<Integer, Region> regions = new HashMap<>();
	final Map<Integer, Group> groupOf = new HashMap<>();
	final Map<Integer, String> valName = new HashMap<>();
	final SecureRandom random = new SecureRandom();
	/**
	 * One counter numbers carts, addresses, complaints, uploads, order numbers and trade numbers
	 * alike, so none of these ids repeat within one run but all restart from 100 on the next.
	 */
	int seq = 100;

	public static ShopServer start(int port) { return start(port, "stubs/server/seed.json"); }

	static ShopServer start(int port, String seed) {
		try { return new ShopServer(port, Paths.get(seed)); } catch (IOException e) { throw new UncheckedIOException(e); }
	}

	ShopServer(int port, Path seed) throws IOException {
		s = GSON.fromJson(Files.readString(seed), Seed.class);
		media = seed.toAbsolutePath().getParent().resolve("media");
		s.regions.forEach(r -> regions.put(r.id, r));
		for (Group g : s.groups) for (Val v : g.values) { groupOf.put(v.id, g); valName.put(v.id, v.name); }
		int rowId = 0;
		for (Goods g : s.goods) for (Sku k : g.skus) {
			k.goods = g; skus.put(k.id, k);
			for (double[] p : k.prices) { Price r = new Price(); r.id = ++rowId; r.loc = (int) p[0]; r.sup = (int) p[1]; r.price = money(BigDecimal.valueOf(p[2])); r.stocks = (int) p[3]; k.rows.add(r); }
		}
		for (Order o : s.orders) {
			for (int[] l : o.lines) o.items.add(line(l[0], l[1], l[2], row(l[0], l[1], o.location).price));
			fill(o, s.addresses.stream().filter(a -> a.addr_id == o.addr).findFirst().get(), t0.plusHours(o.at));
		}
		s.complaints.forEach(c -> c.date = iso(c.at));
		// Bound to the loopback address only, so only clients on the same machine can reach it.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

	public void stop() { http.stop(0); }

	public synchronized List<String> sms() { return new ArrayList<>(sms); }

	public static void main(String[] args) {
		ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/server/seed.json");
		System.out.println(server.baseUrl());
	}

	void handle(HttpExchange ex) throws IOException {
		int code = 200;
		Object out;
		try {
			Req r = new Req(ex);
			synchronized (this) { out = route(r); }
		} catch (Fail f) { code = f.code; out = f.body; }
		catch (JsonParseException | IllegalStateException | NumberFormatException | UnsupportedOperationException e) { code = 400; out = map("detail", "请求数据格式错误"); }
		catch (RuntimeException e) { code = 500; out = map("detail", "服务器错误：" + e); }
		String type = "application/json; charset=utf-8";
		byte[] b;
		if (out instanceof Raw raw) { type = raw.type(); b = raw.data(); }
		else b = (out instanceof String str ? str : GSON.toJson(out)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(b); }
	}

	/** One request: method (PATCH counts as PUT), path words with the {id} word taken out, query, body. */
	class Req {
		final HttpExchange ex;
		final String key, arg;
		final Map<String, List<String>> q = new HashMap<>();
		final byte[] raw;
		JsonObject body;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			String m = ex.getRequestMethod(), o = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
			if (o != null && m.equals("POST")) m = o.toUpperCase();
			String[] p = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/+");
			arg = p.length > 1 && !FIXED.contains(p[1]) ? dec(p[1]) : null;
			if (arg != null) p[1] = "{}";
			key = (m.equals("PATCH") ? "PUT" : m) + " " + String.join("/", p);
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) for (String kv : query.split("&")) {
				int i = kv.indexOf('=');
				q.computeIfAbsent(dec(i < 0 ? kv : kv.substring(0, i)), x -> new ArrayList<>()).add(i < 0 ? "" : dec(kv.substring(i + 1)));
			}
			raw = ex.getRequestBody().readAllBytes();
		}

		String q(String k) { List<String> v = q.get(k); return v == null ? null : v.get(0); }

		Integer qi(String k) { String v = q(k); return v == null || v.isEmpty() ? null : Integer.valueOf(v); }

		String b(String k) {
			if (body == null) { String t = new String(raw, StandardCharsets.UTF_8).trim(); body = t.isEmpty() ? new JsonObject() : JsonParser.parseString(t).getAsJsonObject(); }
			JsonElement e = body.get(k);
			return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}

		String need(String k) { String v = b(k); if (v == null || v.isBlank()) throw fail(400, k, "该字段不能为空。"); return v; }

		int i(String k) { return Integer.parseInt(need(k).trim()); }

		<T> List<T> page(List<T> l, int size) {
			Integer p = qi("page"), n = qi("page_size");
			int per = Math.max(1, n == null ? size : n);
			long from = Math.min((long) (Math.max(1, p == null ? 1 : p) - 1) * per, l.size());
			return l.subList((int) from, (int) Math.min(l.size(), from + per));
		}

		User user() {
			String h = ex.getRequestHeaders().getFirst("Authorization");
			Integer id = h == null ? null : tokens.get(h.trim().replaceFirst("^\\S+\\s+", ""));
			if (id == null) throw fail(401, "身份认证信息未提供或已失效，请重新登录");
			return s.users.stream().filter(u -> u.id == id).findFirst().get();
		}

		User self() { User u = user(); if (!arg.equals("" + u.id)) throw fail(403, "您没有执行该操作的权限。"); return u; }
	}

	Object route(Req r) throws IOException {
		return switch (r.key) {
			case "POST api-token-auth" -> {
				User u = find(r.b("username"));
				if (u == null || !u.password.equals(r.b("password"))) throw fail(400, "non_field_errors", "用户名或密码错误");
				byte[] t = new byte[20];
				random.nextBytes(t);
				String token = HexFormat.of().formatHex(t);
				// Logins live only in this map, so a restart forgets every token and clients get
				// 401 until they log in again.
				tokens.put(token, u.id);
				yield map("token", token);
			}
			case "GET users/userinfo" -> { r.user(); User u = known(r.q("username")); yield map("id", "" + u.id, "username", u.username, "uniqueid", "" + u.id, "mobile", u.mobile); }
			case "GET auth/checkUser" -> taken(r.q("username")) ? "0" : "1";
			case "POST auth/register" -> {
				String name = r.need("username"), pw = r.need("password"), mob = r.need("mobile").trim();
				if (taken(mob) || find(name) != null) throw fail(400, "该手机号已注册");
				User u = new User();
				u.id = s.users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
				u.username = name.trim(); u.mobile = mob; u.password = pw;
				s.users.add(u);
				yield map("id", u.id, "username", u.username, "mobile", mob);
			}
			case "GET auth/queryUser" -> { User u = known(r.q("username")); yield map("mobile_phone", u.mobile, "username", u.username); }
			case "POST auth/password" -> {
				User u = known(r.need("username"));
				u.password = r.need("password");
				tokens.values().removeIf(id -> id == u.id);
				yield map("username", u.username, "password", u.password);
			}
			case "POST sms/send" -> {
				String mob = r.need("mobile"), text = r.need("message");
				// No message is delivered: the text is kept for sms() and printed, which lets a
				// test read a code that was sent.
				sms.add(text);
				System.out.println("[sms] " + mob + " " + text);
				yield map("detail", "ok");
			}
			case "GET location/full" -> IntStream.range(0, s.cities.length).mapToObj(i -> {
				List<Region> d = s.regions.stream().filter(x -> x.parent == s.cities[i]).toList();
				return map("id", i + 1, "name", rname(s.cities[i]), "code", s.cities[i], "allowed_regions", d.stream().map(x -> "" + x.id).collect(Collectors.joining(",")),
					"allowed_regions_name", d.stream().map(x -> x.name).collect(Collectors.joining(",")));
			}).toList();
			case "GET advertisement" -> {
				List<Banner> bs = new ArrayList<>(s.banners);
				if ("-sort_order".equals(r.q("ordering"))) bs.sort(Comparator.comparingInt(b -> -b.sort));
				yield drf(bs.stream().map(b -> map("id", b.id, "title", b.title, "image", url(b.image), "linkurl", url(b.link), "position", b.position, "sort_order", b.sort,
					"start_date", iso(b.from), "end_date", iso(b.to), "deadline", b.deadline == null ? null : iso(b.deadline))).toList());
			}
			case "GET article" -> {
				Integer type = r.qi("article_type");
				yield drf(s.articles.stream().filter(a -> type == null || a.type == type).map(a -> map("id", a.id, "article_type", a.type, "title", a.title,
					"author", a.author, "content", a.content, "date_created", iso(a.at), "hits", a.hits, "original", "")).toList());
			}
			case "GET goods-categories" -> drf(s.categories.stream().map(c -> map("id", c.id, "name", c.name, "alias", c.alias)).toList());
			case "GET goods-categories/{}/props" -> {
				int cat = Integer.parseInt(r.arg);
				if (s.categories.stream().noneMatch(c -> c.id == cat)) throw fail(404, "未找到。");
				yield s.groups.stream().filter(g -> IntStream.of(g.cats).anyMatch(c -> c == cat)).map(g -> map("id", g.id, "name", g.name,
					"prop_value", g.values.stream().map(v -> map("id", v.id, "props", g.id, "aliasname", v.name)).toList())).toList();
			}
			case "GET goods/search" -> search(r);
			case "GET cart" -> { User u = r.user(); yield carts.stream().filter(c -> c.user == u.id).map(this::cartJson).toList(); }
			case "POST cart" -> {
				User u = r.user();
				int sku = r.i("sku"), sup = r.i("supplier"), n = r.i("number");
				Cart c = cartOf(u.id, sku, sup, false);
				String l = r.b("location");
				int loc = l != null && !l.isBlank() ? Integer.parseInt(l.trim()) : c != null ? c.loc : 0;
				Price p = row(sku, sup, loc);
				if (p == null) throw fail(400, "该商品在当前城市没有这家供应商的报价");
				if (n < 1) throw fail(400, "number", "数量至少为1");
				if (n > p.stocks) throw fail(400, "库存不足，当前最多可购买" + p.stocks);
				c = cartOf(u.id, sku, sup, true);
				c.loc = loc; c.number = n;
				yield cartJson(c);
			}
			case "DELETE cart/{}" -> { User u = r.user(); carts.remove(mine(carts, c -> c.id + "", r.arg, u.id, c -> c.user)); yield "true"; }
			case "GET orders" -> {
				List<Order> l = orders(r.user(), r.q("status"));
				yield map("totals", l.size(), "data", r.page(l, 10).stream().map(o -> orderJson(o, "detail")).toList());
			}
			case "POST orders" -> createOrder(r);
			case "GET orders/statuslist" -> {
				User u = r.user();
				String want = r.q("status");
				yield map("data", Stream.of((want == null || want.isEmpty() ? "0,1,2" : want).split(",")).map(String::trim).filter(GROUPS::containsKey)
					.map(g -> map("status", g, "cnt", "" + orders(u, g).size())).filter(m -> !"0".equals(m.get("cnt"))).toList());
			}
			case "GET orders/{}" -> orderJson(mine(s.orders, o -> o.order_no, r.arg, r.user().id, o -> o.user), "goods");
			case "POST orders/{}/pay" -> pay(r);
			case "POST orders/{}/reorder" -> {
				User u = r.user();
				Order o = mine(s.orders, x -> x.order_no, r.arg, u.id, x -> x.user);
				for (Line l : o.items) {
					Price p = row(l.sku, l.sup, o.location);
					if (p == null || p.stocks == 0) continue;
					Cart c = cartOf(u.id, l.sku, l.sup, true);
					if (c.number == 0) c.origin = 1;
					c.loc = o.location; c.number = Math.min(c.number + l.qty, p.stocks);
				}
				yield carts.stream().filter(c -> c.user == u.id).map(this::cartJson).toList();
			}
			case "GET member-info/{}" -> info(r.self());
			case "PUT member-info/{}" -> {
				User u = r.self();
				String g = r.b("gender"), day = r.b("birthday"), name = r.b("real_name");
				if (g != null && !g.equals("0") && !g.equals("1")) throw fail(400, "gender", "性别只能是0或1");
				if (day != null && !day.isEmpty() && !day.equals("0000-00-00")) try { LocalDate.parse(day); } catch (DateTimeException e) { throw fail(400, "birthday", "日期格式应为YYYY-MM-DD"); }
				if (g != null) u.gender = g;
				if (day != null) u.birthday = day;
				if (name != null) u.real_name = name.trim();
				yield info(u);
			}
			case "GET member-bill/{}" -> { User u = r.self(); yield map("id", "" + u.id, "uniqueid", "" + u.id, "nmoney", money(u.nmoney).toPlainString(), "spaypassword", u.paypass.isEmpty() ? "" : "******"); }
			case "POST member-bill/{}/password" -> {
				User u = r.self();
				String pw = r.need("password"), old = r.b("old_password");
				if (pw.length() < 5) throw fail(400, "password", "支付密码至少5位");
				if (old != null && !old.isEmpty() && !u.paypass.isEmpty() && !old.equals(u.paypass)) throw fail(400, "old_password", "原支付密码错误");
				u.paypass = pw;
				yield map("detail", "ok");
			}
			case "POST member-bill/{}/recharge" -> {
				User u = r.self();
				BigDecimal sum = new BigDecimal(r.need("money").trim());
				if (sum.signum() <= 0) throw fail(400, "money", "充值金额必须大于0");
				if (!Set.of("weixin", "alipay").contains(r.need("method"))) throw fail(400, "method", "不支持的支付方式");
				// No money moves: nmoney stays as it was, and the caller only gets a trade number
				// built from the user id and the counter.
				yield map("out_trade_no", "RC" + u.id + "-" + ++seq, "payment_price", money(sum).toPlainString());
			}
			case "GET member-address" -> { User u = r.user(); yield s.addresses.stream().filter(a -> a.user == u.id).map(this::addrJson).toList(); }
			case "POST member-address" -> {
				User u = r.user();
				Address a = new Address();
				a.user = u.id;
				setAddr(r, a, false);
				a.addr_id = ++seq;
				s.addresses.add(a);
				if ("1".equals(a.default_flag) || s.addresses.stream().filter(x -> x.user == u.id).count() == 1) makeDefault(a);
				yield addrJson(a);
			}
			case "PUT member-address/{}" -> {
				User u = r.user();
				Address a = mine(s.addresses, x -> "" + x.addr_id, r.arg, u.id, x -> x.user);
				setAddr(r, a, true);
				if ("1".equals(a.default_flag)) makeDefault(a);
				yield "true";
			}
			case "DELETE member-address/{}" -> {
				User u = r.user();
				Address a = mine(s.addresses, x -> "" + x.addr_id, r.arg, u.id, x -> x.user);
				s.addresses.remove(a);
				if ("1".equals(a.default_flag)) s.addresses.stream().filter(x -> x.user == u.id).findFirst().ifPresent(this::makeDefault);
				yield "true";
			}
			case "GET member-coupon" -> {
				User u = r.user();
				Integer st = r.qi("status");
				yield s.coupons.stream().filter(c -> c.user == u.id && (st == null || couponStatus(c) == st)).map(c -> map("prefer_no", c.no, "prefer_type", "1",
					"price", money(c.price).toPlainString(), "term", c.term, "term_price", money(c.term_price).toPlainString(), "begin_time", "" + epoch(c.from),
					"end_time", "" + epoch(c.to), "use_time", c.used == null ? "" : "" + epoch(c.used), "use_type", "1", "soure", c.soure, "store_id", "0",
					"uniqueid", "" + c.user, "status", "" + couponStatus(c))).toList();
			}
			case "GET message" -> {
				User u = r.user();
				List<Message> l = s.messages.stream().filter(m -> m.user == u.id).sorted(Comparator.comparingInt((Message m) -> m.at).thenComparingInt(m -> m.id).reversed()).toList();
				if (r.q("id") != null) {
					Message m = mine(l, x -> "" + x.id, r.q("id"), u.id, x -> x.user);
					m.read = true;
					yield List.of(msgJson(m, u));
				}
				yield r.page(l, 12).stream().map(m -> msgJson(m, u)).toList();
			}
			case "GET complain" -> {
				User u = r.user();
				List<Complaint> l = s.complaints.stream().filter(c -> c.user == u.id).sorted(Comparator.comparing((Complaint c) -> c.date).thenComparingInt(c -> c.id).reversed()).toList();
				yield map("count", l.size(), "next", null, "previous", null, "results", r.page(l, 10).stream().map(c -> complaintJson(c, u)).toList());
			}
			case "POST complain" -> {
				User u = r.user();
				Complaint c = new Complaint();
				c.order_no = r.need("order_no").trim();
				if (s.orders.stream().noneMatch(o -> o.user == u.id && o.order_no.equals(c.order_no))) throw fail(400, "order_no", "订单不存在");
				c.type = r.i("complain_type");
				if (c.type < 1 || c.type > 4) throw fail(400, "complain_type", "投诉类型只能是1到4");
				c.content = r.need("content");
				c.images = r.b("images") == null ? "" : r.b("images");
				c.id = ++seq; c.user = u.id; c.date = LocalDateTime.now().format(ISO);
				s.complaints.add(c);
				yield complaintJson(c, u);
			}
			case "POST feedback" -> {
				r.need("mobile");
				Map<String, Object> f = new LinkedHashMap<>();
				for (String k : List.of("name", "mobile", "content", "email", "company", "feedback_type", "ip")) f.put(k, r.b(k));
				// Feedback is only appended to memory and is lost when the server stops.
				feedback.add(f);
				yield map("detail", "ok");
			}
			case "POST upload/image" -> upload(r);
			case "GET media/{}" -> {
				byte[] d = uploads.get(r.arg);
				Path f = media.resolve(r.arg).normalize();
				if (d == null && f.getParent().equals(media) && Files.isRegularFile(f)) d = Files.readAllBytes(f);
				if (d == null) throw fail(404, "未找到。");
				yield new Raw(r.arg.endsWith(".png") ? "image/png" : r.arg.endsWith(".gif") ? "image/gif" : "image/jpeg", d);
			}
			default -> throw fail(404, "未找到。");
		};
	}

	Object search(Req r) {
		Integer cat = r.qi("category_id"), loc = r.qi("location");
		List<int[]> want = r.q.getOrDefault("props", List.of()).stream().filter(v -> !v.isEmpty()).map(v -> {
			String[] kv = v.split(":");
			if (kv.length != 2) throw fail(400, "props", "筛选条件应为 键:值");
			return new int[] {Integer.parseInt(kv[0].trim()), Integer.parseInt(kv[1].trim())};
		}).toList();
		List<Map<String, Object>> hits = new ArrayList<>();
		for (Goods g : s.goods) if (cat == null || g.category == cat) for (Sku k : g.skus) {
			List<Price> ps = k.rows.stream().filter(p -> loc == null || p.loc == loc).toList();
			if (!ps.isEmpty() && want.stream().allMatch(w -> IntStream.of(k.props).anyMatch(v -> v == w[1]) && groupOf.get(w[1]).id == w[0]))
				hits.add(map("goods", g.id, "goods_name", g.name, "id", k.id, "image", url(g.image), "is_on_sale", true,
					"prop_key", IntStream.of(k.props).mapToObj(v -> "" + groupOf.get(v).id).collect(Collectors.joining(",")),
					"prop_value", IntStream.of(k.props).mapToObj(v -> "" + v).collect(Collectors.joining(",")), "sku_no", k.no, "unit_name", g.unit,
					"standard_number", g.standard, "price_list", ps.stream().map(p -> map("id", p.id, "location", p.loc, "price", p.price, "sku", k.id,
						"stocks", p.stocks, "supplier", p.sup, "supplier_name", supplier(p.sup))).toList(), "prop_list", props(k)));
		}
		return map("totals", hits.size(), "data", r.page(hits, 10));
	}

	Object pay(Req r) {
		User u = r.user();
		Order o = mine(s.orders, x -> x.order_no, r.arg, u.id, x -> x.user);
		String how = r.need("method");
		if (o.status != 0) throw fail(400, "该订单不是待付款订单");
		BigDecimal due = payment(o);
		switch (how) {
			case "huaji" -> {
				if (u.paypass.isEmpty()) throw fail(400, "请先设置支付密码");
				if (!u.paypass.equals(r.b("spaypassword"))) throw fail(400, "支付密码错误");
				if (u.nmoney.compareTo(due) < 0) throw fail(400, "余额不足");
				u.nmoney = u.nmoney.subtract(due);
				o.status = 1;
				return map("order_no", o.order_no);
			}
			// Only a trade number and the amount come back; the order keeps status 0. With the
			// WeChat factory answering every pay request as cancelled, an order can only become
			// paid through the balance path above.
			case "weixin", "alipay" -> { return map("out_trade_no", o.order_no + "-" + ++seq, "payment_price", due.toPlainString()); }
			default -> throw fail(400, "method", "不支持的支付方式");
		}
	}

	Object createOrder(Req r) {
		User u = r.user();
		int addrId = r.i("addr_id");
		Address a = s.addresses.stream().filter(x -> x.addr_id == addrId && x.user == u.id).findFirst().orElseThrow(() -> fail(400, "addr_id", "收货地址不存在"));
		List<Cart> cs = new ArrayList<>();
		for (String id : r.need("cart_ids").split(",")) if (!id.isBlank())
			cs.add(carts.stream().filter(c -> (c.id + "").equals(id.trim()) && c.user == u.id).findFirst().orElseThrow(() -> fail(400, "cart_ids", "购物车商品不存在")));
		if (cs.isEmpty()) throw fail(400, "cart_ids", "请选择要结算的商品");
		String l = r.b("location");
		int loc = l == null || l.isBlank() || l.trim().equals("0") ? cs.get(0).loc : Integer.parseInt(l.trim());
		if (a.city != loc) throw fail(400, "收货地址不在" + rname(loc) + "的配送范围内");
		for (Cart c : cs) if (c.number > row(c.sku, c.sup, c.loc).stocks) throw fail(400, skus.get(c.sku).goods.name + "库存不足");
		Order o = new Order();
		o.order_no = "" + (1000000000L + ++seq);
		o.user = u.id; o.location = loc; o.addr = a.addr_id;
		if (r.b("remarks") != null) o.remarks = r.b("remarks");
		for (Cart c : cs) {
			Price p = row(c.sku, c.sup, c.loc);
			p.stocks -= c.number;
			o.items.add(line(c.sku, c.sup, c.number, p.price));
		}
		carts.removeAll(cs);
		fill(o, a, LocalDateTime.now().withNano(0));
		s.orders.add(o);
		return map("order_no", o.order_no, "payment_price", payment(o).toPlainString());
	}

	Object upload(Req r) {
		String ct = r.ex.getRequestHeaders().getFirst("Content-Type");
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
		if (!bm.find()) throw fail(400, "请用multipart/form-data上传文件");
		byte[] d = r.raw, delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		for (int pos = indexOf(d, delim, 0), next; pos >= 0; pos = next) {
			next = indexOf(d, delim, pos + delim.length);
			int head = indexOf(d, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			if (next < 0 || head < 0 || head > next) break;
			Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(d, pos, head - pos, StandardCharsets.UTF_8));
			if (!fm.find()) continue;
			String ext = fm.group(1).replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1").toLowerCase();
			String name = "up" + ++seq + (ext.isEmpty() ? ".jpg" : ext);
			// Uploaded bytes are held in memory under the generated name and served by the media
			// route until the server stops; nothing is written to the media folder.
			uploads.put(name, Arrays.copyOfRange(d, head + 4, Math.max(head + 4, next - 2)));
			return map("filename", baseUrl() + "/media/" + name);
		}
		throw fail(400, "没有收到上传的文件");
	}

	// ---- helpers ----

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> drf(List<?> l) { return map("count", l.size(), "next", null, "previous", null, "results", l); }

	static Fail fail(int code, String msg) { return new Fail(code, map("detail", msg)); }

	static Fail fail(int code, String field, String msg) { return new Fail(code, map(field, List.of(msg))); }

	static BigDecimal money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP); }

	static String dec(String v) { try { return URLDecoder.decode(v, StandardCharsets.UTF_8).trim(); } catch (IllegalArgumentException e) { return v.trim(); } }

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) { for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer; return i; }
		return -1;
	}

	/** The element whose key is k and which belongs to the user; 404 otherwise. */
	static <T> T mine(List<T> l, java.util.function.Function<T, String> key, String k, int user, java.util.function.ToIntFunction<T> owner) {
		return l.stream().filter(x -> key.apply(x).equals(k) && owner.applyAsInt(x) == user).findFirst().orElseThrow(() -> fail(404, "未找到。"));
	}

	String url(String file) { return file.startsWith("http") ? file : baseUrl() + "/media/" + file; }

	String iso(int hours) { return t0.plusHours(hours).format(ISO); }

	long epoch(int hours) { return t0.plusHours(hours).atZone(ZoneId.systemDefault()).toEpochSecond(); }

	String rname(int id) { Region r = regions.get(id); return r == null ? "" : r.name; }

	String supplier(int id) { return s.suppliers.stream().filter(x -> x.id == id).map(x -> x.name).findFirst().orElse(""); }

	User find(String name) {
		String n = name == null ? "" : name.trim();
		return n.isEmpty() ? null : s.users.stream().filter(u -> n.equals(u.username) || n.equals(u.mobile) || n.equals(u.email)).findFirst().orElse(null);
	}

	User known(String name) { User u = find(name); if (u == null) throw fail(404, "用户不存在"); return u; }

	boolean taken(String phone) {
		if (phone == null || phone.isBlank()) throw fail(400, "username", "该字段不能为空。");
		return s.users.stream().anyMatch(u -> u.mobile.equals(phone) || u.username.equals(phone) || u.username.equals("hj_" + phone));
	}

	Price row(int sku, int sup, int loc) {
		Sku k = skus.get(sku);
		return k == null ? null : k.rows.stream().filter(p -> p.sup == sup && p.loc == loc).findFirst().orElse(null);
	}

	List<Map<String, Object>> props(Sku k) {
		return IntStream.of(k.props).mapToObj(v -> map("prop_aliasname", valName.get(v), "prop_key", "" + groupOf.get(v).id, "prop_name", groupOf.get(v).name,
			"prop_value", "" + v, "visible", !groupOf.get(v).hidden)).toList();
	}

	Cart cartOf(int user, int sku, int sup, boolean make) {
		Cart c = carts.stream().filter(x -> x.user == user && x.sku == sku && x.sup == sup).findFirst().orElse(null);
		if (c == null && make) { c = new Cart(); c.id = ++seq; c.user = user; c.sku = sku; c.sup = sup; c.date = LocalDateTime.now().format(ISO); carts.add(c); }
		return c;
	}

	Map<String, Object> cartJson(Cart c) {
		Sku k = skus.get(c.sku);
		return map("id", c.id, "user_id", (long) c.user, "sku_id", c.sku, "sku_name", k.goods.name, "supplier_id", c.sup, "supplier_name", supplier(c.sup), "location", c.loc,
			"number", c.number, "price", row(c.sku, c.sup, c.loc).price.toPlainString(), "image", url(k.goods.image), "is_origin", c.origin, "date_created", c.date, "props", props(k));
	}

	static Line line(int sku, int sup, int qty, BigDecimal price) { Line l = new Line(); l.sku = sku; l.sup = sup; l.qty = qty; l.price = price; return l; }

	void fill(Order o, Address a, LocalDateTime at) {
		o.recv_name = a.consignee; o.recv_mobile = a.phone_mob; o.recv_province = rname(a.province); o.recv_city = rname(a.city); o.recv_address = rname(a.town) + a.address;
		o.datetime = at.format(PLAIN); o.deadline = at.plusDays(1).format(PLAIN); o.florist = o.items.get(0).sup;
		if (o.addon == null) o.addon = merch(o).compareTo(HUNDRED) < 0 ? FEE : BigDecimal.ZERO;
	}

	static BigDecimal merch(Order o) { return money(o.items.stream().map(l -> l.price.multiply(BigDecimal.valueOf(l.qty))).reduce(BigDecimal.ZERO, BigDecimal::add)); }

	static BigDecimal payment(Order o) { return money(merch(o).add(o.addon).subtract(o.discount)); }

	List<Order> orders(User u, String group) {
		Set<Integer> st = group == null || group.isEmpty() || group.equals("-1") ? null : GROUPS.get(group);
		if (st == null && group != null && !group.isEmpty() && !group.equals("-1")) throw fail(400, "status", "无效的订单状态分组");
		return s.orders.stream().filter(o -> o.user == u.id && (st == null || st.contains(o.status)))
			.sorted(Comparator.comparing((Order o) -> o.datetime).thenComparing(o -> o.order_no).reversed()).toList();
	}

	Map<String, Object> orderJson(Order o, String linesKey) {
		String shop = supplier(o.florist);
		return map("order_no", o.order_no, "status", "" + o.status, "datetime", o.datetime, "deadline", o.deadline, "merch_price", merch(o).toPlainString(),
			"addon_price", money(o.addon).toPlainString(), "discount_price", money(o.discount).toPlainString(), "order_price", money(merch(o).add(o.addon)).toPlainString(),
			"payment_price", payment(o).toPlainString(), "to_florist_id", shop, "to_florist_name", shop, "recv_name", o.recv_name, "recv_mobile", o.recv_mobile,
			"recv_province", o.recv_province, "recv_city", o.recv_city, "recv_address", o.recv_address, "remarks", o.remarks,
			linesKey, o.items.stream().map(l -> {
				Sku k = skus.get(l.sku);
				return map("order_no", o.order_no, "merch_name", k.goods.name, "merch_desc", IntStream.of(k.props).mapToObj(valName::get).collect(Collectors.joining(" ")),
					"merch_image", url(k.goods.image), "merch_qty", "" + l.qty, "curr_price", l.price.toPlainString(), "sku_id", l.sku, "supplier_id", l.sup);
			}).toList());
	}

	Map<String, Object> info(User u) {
		return map("id", "" + u.id, "userid", u.username, "uniqueid", "" + u.id, "mobile", u.mobile, "nmoney", money(u.nmoney).toPlainString(),
			"portrait", u.portrait.isEmpty() ? "" : url(u.portrait), "real_name", u.real_name, "gender", u.gender, "birthday", u.birthday);
	}

	void setAddr(Req r, Address a, boolean partial) {
		Map<String, String> text = new LinkedHashMap<>();
		for (String k : List.of("consignee", "phone_mob", "address")) {
			String v = r.b(k);
			if (v == null && partial) continue;
			if (v == null || v.isBlank()) throw fail(400, k, "该字段不能为空。");
			text.put(k, v.trim());
		}
		int[] reg = null;
		if (!partial || r.b("province") != null || r.b("city") != null || r.b("town") != null) {
			String t = r.b("town");
			reg = new int[] {r.i("province"), r.i("city"), t == null || t.isBlank() ? 0 : Integer.parseInt(t.trim())};
			if (!regions.containsKey(reg[0]) || regions.get(reg[0]).parent != 0 || !regions.containsKey(reg[1]) || regions.get(reg[1]).parent != reg[0]
				|| reg[2] != 0 && (!regions.containsKey(reg[2]) || regions.get(reg[2]).parent != reg[1])) throw fail(400, "所在地区不正确");
		}
		String f = r.b("default_flag");
		if (f != null && !f.equals("0") && !f.equals("1")) throw fail(400, "default_flag", "只能是0或1");
		a.consignee = text.getOrDefault("consignee", a.consignee);
		a.phone_mob = text.getOrDefault("phone_mob", a.phone_mob);
		a.address = text.getOrDefault("address", a.address);
		if (reg != null) { a.province = reg[0]; a.city = reg[1]; a.town = reg[2]; }
		if (f != null) a.default_flag = f;
	}

	void makeDefault(Address a) { s.addresses.forEach(x -> { if (x.user == a.user) x.default_flag = x == a ? "1" : "0"; }); }

	Map<String, Object> addrJson(Address a) {
		return map("addr_id", "" + a.addr_id, "user_id", "" + a.user, "consignee", a.consignee, "phone_mob", a.phone_mob, "phone_tel", "", "address", a.address,
			"province", "" + a.province, "city", "" + a.city, "town", a.town == 0 ? "" : "" + a.town, "chinese_province", rname(a.province), "chinese_city", rname(a.city),
			"chinese_town", a.town == 0 ? "" : rname(a.town), "zipcode", "", "default_flag", a.default_flag);
	}

	int couponStatus(Coupon c) { return c.used != null ? 2 : epoch(c.to) < Instant.now().getEpochSecond() ? 3 : 1; }

	Map<String, Object> msgJson(Message m, User u) {
		return map("id", m.id, "title", m.title, "content", m.content, "date_created", iso(m.at), "is_read", m.read, "status", m.read ? 1 : 0, "uniqueid", "" + u.id, "username", u.username);
	}

	Map<String, Object> complaintJson(Complaint c, User u) {
		return map("id", c.id, "order_no", c.order_no, "complain_type", c.type, "content", c.content, "status", c.status, "date_created", c.date, "user_id", (long) c.user,
			"username", u.username, "images", Stream.of(c.images.split("\\|")).filter(x -> !x.isBlank()).map(this::url).collect(Collectors.joining("|")));
	}
}
