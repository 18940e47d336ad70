/*
 * Stand-in for the account server, which can't be had here: an in-memory server on the JDK's
 * com.sun.net.httpserver that serves exactly the calls LKAccountManager makes, with real state
 * (accounts, passwords, guests, tokens, phones and codes, real-name, server config).
 * It stands in for the SMS gateway too: a code it "sends" is printed to standard output
 * ("SMS to ...") and a test reads it with lastCode(passport or phone).
 * Answers are JSON, URL-encoded as HttpUtil expects. It holds its own RSA key pair; the public
 * half is rsa.public.key in assets/property.cfg.
 */
package com.taldatec.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class AccountServer implements HttpHandler {
	public static final int PORT = 18002;
	private static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBALSCQVbh9SZr4mNfWUYv+joxm4khcc6wxhZUtdWHnq5A1/boEjTgDYbasrNp/u/lSwx/jCCD43FtF/vNdiQFOjTGiovwZ1GhGEInfLZctxq5OggSGePs7QwdmVWLtCB32Fcbpul7zLgl95EmZFoD1+st1MmtRWgrWEXxTI/IgZZvAgMBAAECgYAvhR74ZXHpVHt7160j6huA2HBu0GwqkqUDWfeoqBRhIVb5fCzW2KkW+FoVG3Fu7DkuqCFWqgHlaWfn9TYF0453xs82sBIe0wDayF1tg1AW1aVswOrO10M+FZ6nBKr5j/q5HwwNiVevclV1qFb8syxDLjC50k4xZfjSrtgkmJwAeQJBAOfRq8E+bQ1vkeUJ/W62YExU7fNUCJrKDB8tfdMLVhgV76kaUIMspdEAzUGU71KcgihqUXLzWQaceHrDbMxbL5sCQQDHVm7cuQBHCk+WNJzBlXKCb5RC9FU6kp7/9+OaEECiMyB7EEp8tbkvVg4SaaRwfpOdRPWBK/lyqNR05/Wz++O9AkBQ1g9jamZSqhYg3RPvuE7qLy9ui14Yw93oPU/D+Q8DhRq2SAPNShNkRzhL5yhxETxd5X0TbYIcyRFGFcFpnV6DAkAXfxOwRspGlWuOLANyOhh2UYqrXbuSHOhLCcA1T8cel2Izv1bYXl9GuiEMgJFWhUUHG7LImBNeNZJdeV4X6hANAkAOGNxG/nRFIE0oMmZyaoagq3RG1vzJ60L1lgjTzrRNGE2CLTwo1GwzUNyMtl1qdibtWu6yqvi12986rJYte4Ln";
	private static final SecureRandom RANDOM = new SecureRandom();
	private static HttpServer server;

	static class Account {
		String password, phone, realName, device;
		int type;
		long time;
	}

	private static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** What getServerConfig answers: name to value */
	public static final Map<String, String> config = new LinkedHashMap<String, String>();
	/** Whether a new guest's reply carries its password (a test's own call may turn it off) */
	public static boolean guestPassword = true;

	/** A refused call, answered as {"resultCode": code} */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code) {
			this.code = code;
		}
	}

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.createContext("/", new AccountServer());
			server.start();
		}
	}

	/** Forgets every account, code and setting */
	public static void reset() {
		accounts.clear();
		codes.clear();
		config.clear();
		guestPassword = true;
	}

	/** A test's own call: an account as if registered (phone may be null) */
	public static void addAccount(String passport, String password, String phone, boolean realNamed) {
		Account a = new Account();
		a.password = password;
		a.phone = phone;
		a.type = 1;
		a.realName = realNamed ? "real name" : null;
		accounts.put(passport, a);
	}

	public static String lastCode(String to) {
		return codes.get(to);
	}

	public static String passwordOf(String passport) {
		Account a = accounts.get(passport);
		return a == null ? null : a.password;
	}

	public static String phoneOf(String passport) {
		Account a = accounts.get(passport);
		return a == null ? null : a.phone;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = form(exchange.getRequestBody());
		String json;
		try {
			JSONObject out = new JSONObject().put("resultCode", 1);
			answer(exchange.getRequestURI().getPath().substring(1), p, out);
			json = out.toString();
		} catch (Fail f) {
			json = "{\"resultCode\":" + f.code + "}";
		} catch (Exception e) {
			e.printStackTrace();
			json = "{\"resultCode\":-200}";
		}
		reply(exchange, json);
	}

	private void answer(String call, Map<String, String> p, JSONObject out) throws Exception {
		String passport = p.get("passport");
		if ("getServerConfig".equals(call)) {
			JSONArray info = new JSONArray();
			for (Map.Entry<String, String> e : config.entrySet()) {
				info.put(new JSONObject().put("name", e.getKey()).put("value", e.getValue()));
			}
			out.put("result", "1").put("info", info);
		} else if ("getAccountByMac".equals(call)) {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Account> e : accounts.entrySet()) {
				Account a = e.getValue();
				if (a.device != null && a.device.equals(p.get("mac"))) {
					list.put(new JSONObject().put("passport", e.getKey()).put("password", encrypt(a.password))
							.put("userType", a.type).put("bindState", a.phone == null ? 2 : 1).put("time", a.time));
				}
			}
			out.put("accounts", list);
		} else if ("guest".equals(call)) {
			String name;
			do {
				name = "guest" + (100000 + RANDOM.nextInt(900000));
			} while (accounts.containsKey(name));
			Account a = new Account();
			a.password = Long.toString(Math.abs(RANDOM.nextLong()), 36).substring(0, 8);
			a.device = p.get("deviceId");
			accounts.put(name, a);
			out.put("passport", name).put("token", login(a, a.device));
			if (guestPassword) {
				out.put("password", encrypt(a.password));
			}
		} else if ("login".equals(call)) {
			Account a = existing(passport);
			if (!a.password.equals(decrypt(p.get("password")))) {
				throw new Fail(-1402);
			}
			out.put("token", login(a, p.get("deviceId")));
		} else if ("register".equals(call)) {
			String password = decrypt(p.get("password"));
			synchronized (accounts) {
				if (accounts.containsKey(passport)) {
					throw new Fail(-1401);
				}
				addAccount(passport, password, null, false);
			}
			out.put("token", login(accounts.get(passport), p.get("deviceId")));
		} else if ("isModifyIDInfos".equals(call)) {
			if (existing(passport).realName != null) {
				throw new Fail(-1417);
			}
		} else if ("modifyIDInfos".equals(call)) {
			Account a = existing(passport);
			if (p.get("realName") == null || p.get("realName").trim().isEmpty()
					|| p.get("idNumber") == null || !p.get("idNumber").matches("\\d{17}[\\dXx]")) {
				throw new Fail(-1418);
			}
			a.realName = p.get("realName");
		} else if ("isBindPhoneNum".equals(call)) {
			throw new Fail(existing(passport).phone != null ? -1304 : -1307);
		} else if ("sendFindPwdCode".equals(call)) {
			Account a = existing(passport);
			if (a.phone == null) {
				throw new Fail(-1307);
			}
			sms(passport, a.phone);
		} else if ("checkFindPwdCode".equals(call)) {
			existing(passport);
			checkCode(passport, p.get("code"), false);
		} else if ("resetPwd".equals(call)) {
			Account a = existing(passport);
			String password = decrypt(p.get("password"));
			checkCode(passport, p.get("code"), true);
			a.password = password;
		} else if ("modifyPwd".equals(call)) {
			Account a = existing(passport);
			if (!a.password.equals(decrypt(p.get("oldPassword")))) {
				throw new Fail(-1402);
			}
			a.password = decrypt(p.get("password"));
		} else if ("sendBindPhoneCode".equals(call)) {
			existing(passport);
			if (p.get("phone") == null || !p.get("phone").matches("1\\d{10}")) {
				throw new Fail(-1305);
			}
			sms(p.get("phone"), p.get("phone"));
		} else if ("bindPhone".equals(call)) {
			Account a = existing(passport);
			checkCode(p.get("phone"), p.get("code"), true);
			a.phone = p.get("phone");
		} else if ("bindAccount".equals(call)) {
			Account a = existing(passport);
			String newPassport = p.get("newPassport");
			String password = decrypt(p.get("password"));
			synchronized (accounts) {
				if (a.type != 0) {
					throw new Fail(-1409);
				}
				if (accounts.containsKey(newPassport)) {
					throw new Fail(-1401);
				}
				accounts.remove(passport);
				a.type = 1;
				a.password = password;
				accounts.put(newPassport, a);
			}
			out.put("token", login(a, a.device));
		} else {
			throw new Fail(-404);
		}
	}

	private static Account existing(String passport) {
		Account a = passport == null ? null : accounts.get(passport);
		if (a == null) {
			throw new Fail(-1406);
		}
		return a;
	}

	private static String login(Account a, String device) {
		a.device = device;
		a.time = System.currentTimeMillis();
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static void sms(String key, String phone) {
		String code = String.valueOf(100000 + RANDOM.nextInt(900000));
		codes.put(key, code);
		System.out.println("SMS to " + phone + ": " + code);
	}

	/** A wrong code is refused; a used one is gone, and a newer one makes the older stale */
	private static void checkCode(String key, String code, boolean use) {
		if (key == null || code == null || !code.equals(codes.get(key))) {
			throw new Fail(-1403);
		}
		if (use) {
			codes.remove(key);
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		PrivateKey key = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		return cipher;
	}

	private static String encrypt(String plain) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("utf-8")));
	}

	/** -1308: not Base64; -1010: can't be decrypted */
	private static String decrypt(String base64) {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
		} catch (IllegalArgumentException e) {
			throw new Fail(-1308);
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), "utf-8");
		} catch (Exception e) {
			throw new Fail(-1010);
		}
	}

	static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : bytes.toString("utf-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
			}
		}
		return map;
	}

	static void reply(HttpExchange exchange, String json) throws IOException {
		byte[] body = URLEncoder.encode(json, "utf-8").getBytes("utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
