/*
 * Stand-in for the billing (pay) server, which can't be had here: an in-memory server on the JDK's
 * com.sun.net.httpserver serving the calls TaldaTecPayActivity and HistoryOrderId make.
 * Every order (*SDKCharging.do) is recorded and answered unpaid (waiting) unless a test's own call
 * (payNext) makes the next order paid. queryChargingResult.do checks the key (Base64 of
 * time + ":" + MD5(gameId + time)) and answers a user's orders, newest first, a page at a time;
 * the paging lives in a session named by the JSESSIONID cookie ("begin" sets it, "next" continues).
 * Answers are JSON, URL-encoded as HttpUtil expects.
 */
package com.taldatec.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class PayServer implements HttpHandler {
	public static final int PORT = 18011;
	static final int PAGE = 10;
	/** Constants.PAY_STATE_SUCCESS and PAY_STATE_WAITING */
	static final int PAID = 1, WAITING = 3;
	private static HttpServer server;

	static class Order {
		String id, gameId, passport, money, time, channel;
		int state;
	}

	static class Session {
		List<Order> orders = new ArrayList<Order>();
		int next;
	}

	private static final List<Order> orders = new CopyOnWriteArrayList<Order>();
	private static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private static final AtomicLong ids = new AtomicLong(1000);
	private static volatile boolean payNext;

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.createContext("/", new PayServer());
			server.start();
		}
	}

	/** Forgets every order and session */
	public static void reset() {
		orders.clear();
		sessions.clear();
		payNext = false;
	}

	/** A test's own call: the next order is answered paid */
	public static void payNext() {
		payNext = true;
	}

	/** A test's own call: an unpaid order as if placed earlier; returns its id */
	public static String addOrder(String gameId, String passport, int money) {
		return record(gameId, passport, String.valueOf(money), "14", WAITING).id;
	}

	/** The last order's id and channel ("id/channel"), or null */
	public static String lastOrder() {
		if (orders.isEmpty()) return null;
		Order o = orders.get(orders.size() - 1);
		return o.id + "/" + o.channel;
	}

	private static Order record(String gameId, String passport, String money, String channel, int state) {
		Order o = new Order();
		o.id = String.valueOf(ids.incrementAndGet());
		o.gameId = gameId;
		o.passport = passport;
		o.money = money;
		o.channel = channel;
		o.state = state;
		o.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		orders.add(o);
		return o;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> p = AccountServer.form(exchange.getRequestBody());
		try {
			if (call.endsWith("SDKCharging.do")) {
				int state = payNext ? PAID : WAITING;
				payNext = false;
				Order o = record(p.get("gameId"), p.get("passportName"), p.get("chargeMoney"), p.get("channelId"), state);
				AccountServer.reply(exchange, new JSONObject().put("result", state).put("orderId", o.id).toString());
			} else if ("queryChargingResult.do".equals(call) && keyOk(p.get("gameId"), p.get("key"))) {
				AccountServer.reply(exchange, page(exchange, p));
			} else {
				exchange.sendResponseHeaders(403, -1);
				exchange.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		}
	}

	private static boolean keyOk(String gameId, String key) throws Exception {
		String[] parts = new String(Base64.getDecoder().decode(key == null ? "" : key), "utf-8").split(":");
		if (parts.length != 2) return false;
		byte[] md5 = MessageDigest.getInstance("MD5").digest((gameId + parts[0]).getBytes("utf-8"));
		return String.format("%032x", new BigInteger(1, md5)).equals(parts[1]);
	}

	private static String page(HttpExchange exchange, Map<String, String> p) throws Exception {
		Session s;
		if ("begin".equals(p.get("pageIndex"))) {
			s = new Session();
			for (Order o : orders) {
				if (o.gameId != null && o.gameId.equals(p.get("gameId")) && o.passport != null && o.passport.equals(p.get("passportName"))) {
					s.orders.add(0, o);
				}
			}
			String id = UUID.randomUUID().toString().replace("-", "");
			sessions.put(id, s);
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		} else {
			String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
			s = sessions.get(cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1"));
			if (s == null) s = new Session();
		}
		JSONArray result = new JSONArray();
		for (; s.next < s.orders.size() && result.length() < PAGE; s.next++) {
			Order o = s.orders.get(s.next);
			result.put(new JSONObject().put("charge_money", o.money).put("charge_time", o.time)
					.put("deal_state", String.valueOf(o.state)).put("charge_detail_id", o.id));
		}
		return new JSONObject().put("result", result).toString();
	}
}
