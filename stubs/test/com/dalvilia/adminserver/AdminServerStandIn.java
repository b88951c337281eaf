/*
 * Stand-in for the admin server that commands the devices (TMAS server and the app check's
 * standalone server), which is not part of this tree. It listens on 127.0.0.1 on a free port,
 * decrypts each request with the protocol cipher, serves the policy of a JSON file, records what
 * the devices send so a run can read it, and does the hash comparisons of the app and data checks.
 */
package com.dalvilia.adminserver;

import com.android.tmamcontrol.common.TMAMAESCipher;
import com.dalvilia.tmas.common.TMASAESCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AdminServerStandIn {
	/** Each request the devices sent, in order: its path and its decrypted fields. */
	public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Created applications by package name: their hashKey and hashData. */
	public final Map<String, JSONObject> applications = Collections.synchronizedMap(new HashMap<String, JSONObject>());

	private final HttpServer mServer;
	private final JSONObject mPolicy;
	private final TMASAESCipher mCipher = new TMASAESCipher();
	private final Map<String, String> mDataHashes = new HashMap<String, String>();
	private volatile int mRefuseReason = 0;
	private volatile long mClockOffset = 0;
	private volatile String mProductKey = null;
	private volatile String mModifyKey = null;
	private volatile String mLastHashKey = null;

	public AdminServerStandIn(String policyFile) throws Exception {
		mPolicy = new JSONObject(new String(Files.readAllBytes(Paths.get(policyFile)), "UTF-8"));
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public String getURL() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** Refuses every TMAS request with this reason code; 0 answers again. */
	public void refuse(int reason) {
		mRefuseReason = reason;
	}

	/** Moves the server's clock by this many milliseconds. */
	public void setClockOffset(long millis) {
		mClockOffset = millis;
	}

	/** The product key that the standalone endpoints accept. */
	public void setProductKey(String productKey) {
		mProductKey = productKey;
	}

	/** The paths requested so far. */
	public List<String> paths() {
		List<String> paths = new ArrayList<String>();
		synchronized (requests) {
			for (JSONObject request : requests) {
				paths.add(request.optString("path"));
			}
		}
		return paths;
	}

	/** The fields of the last request to this path, or null. */
	public JSONObject last(String path) {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				if (requests.get(i).optString("path").equals(path)) {
					return requests.get(i);
				}
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) {
		String answer;
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"));
			if (path.indexOf('.') > 0) {
				answer = standalone(path.substring(1, path.indexOf('.')), form);
			} else {
				JSONObject fields = new JSONObject(mCipher.decryptWithKey(form.get("encData")));
				fields.put("path", path);
				requests.add(fields);
				answer = mCipher.encrtptWithKey(tmas(path, fields).getBytes("UTF-8"));
			}
		} catch (Exception e) {
			answer = "-100";
		}
		try {
			byte[] body = answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String tmas(String path, JSONObject fields) throws Exception {
		if (mRefuseReason != 0) {
			return reply(-1, mRefuseReason);
		}
		String packageName = fields.optString("packageName");
		if (path.equals("/createApplication")) {
			applications.put(packageName, new JSONObject().put("hashKey", fields.getString("hashKey"))
					.put("hashData", fields.getString("hashData")));
			mLastHashKey = fields.getString("hashKey");
			return reply(1, 0);
		}
		if (path.equals("/checkApplication")) {
			JSONObject app = applications.get(packageName);
			if (app == null) {
				return reply(-1, 102);
			}
			if (!app.getString("hashData").equals(fields.optString("hashData"))) {
				return reply(-1, 201);
			}
			return reply(1, 1000 + applications.size());
		}
		if (path.equals("/registerApplication") || path.equals("/tadminserver/getMobilePolicyList")) {
			JSONObject policy = new JSONObject(mPolicy.toString());
			// The policy request names no app: it carries the key of the app created last.
			policy.put("hashKey", mLastHashKey != null ? mLastHashKey : policy.optString("hashKey"));
			return reply(1, policy.toString());
		}
		return reply(1, 0);
	}

	private String reply(int result, Object reason) throws Exception {
		return new JSONObject().put("operator", 1).put("result", result).put("reason", reason)
				.put("serverTime", System.currentTimeMillis() + mClockOffset).toString();
	}

	private String standalone(String name, Map<String, String> form) throws Exception {
		if (form.containsKey("encData")) {
			form = parseForm(mCipher.decryptWithKey(form.get("encData")));
		}
		JSONObject fields = new JSONObject(form);
		fields.put("path", "/" + name);
		requests.add(fields);

		if (mProductKey == null || !mProductKey.equals(form.get("UserKey"))) {
			return "-201";
		}
		if (name.equals("appinfo")) {
			// aesKey||hashKey||name||count||count||kind||count||count||app||data||rooting||emulator||usb
			JSONObject app = applications.get(form.get("PackageName"));
			String hashKey = app != null ? app.getString("hashKey") : "";
			return newKey(16) + "||" + hashKey + "||" + name + "||1||1||MA||1||1||1||1||1||1||1";
		}
		if (name.equals("appcheck")) {
			JSONObject app = applications.get(form.get("PackageName"));
			String hash = decrypt(form.get("CyperData"), form.get("AESkey"));
			if (app == null || !app.getString("hashData").equalsIgnoreCase(hash)) {
				return "-203";
			}
			return issueModifyKey();
		}
		if (name.equals("datainfo")) {
			// Each folder keeps its keys, so that its hash can be compared from check to check.
			synchronized (mDataHashes) {
				String keys = mDataHashes.get("keys:" + form.get("FolderName"));
				if (keys == null) {
					keys = newKey(16) + "||" + newKey(16) + "||" + form.get("FolderName");
					mDataHashes.put("keys:" + form.get("FolderName"), keys);
				}
				return keys;
			}
		}
		if (name.equals("datacheck")) {
			// The serial starts with the folder name; the serial and the hash together are the data.
			String serial = form.get("SerialData");
			String folder = serial.substring(0, serial.indexOf('|'));
			String hash = serial + decrypt(form.get("CyperData"), form.get("AESkey"));
			if (!form.get("Notarizationkey").equals(mModifyKey)) {
				return "-201";
			}
			// The first check of a folder records its hash; later checks compare with it.
			synchronized (mDataHashes) {
				if (mDataHashes.containsKey(folder) && !mDataHashes.get(folder).equals(hash)) {
					return "-203";
				}
				mDataHashes.put(folder, hash);
			}
			return issueModifyKey();
		}
		if (name.equals("appskeymake")) {
			if ("2".equals(form.get("PolStu")) && !form.get("Notarizationkey").equals(mModifyKey)) {
				return "-201";
			}
			return issueModifyKey();
		}
		if (name.equals("NotarizationSend")) {
			if (!form.get("Notarizationkey").equals(mModifyKey)) {
				return "-215";
			}
			return issueModifyKey();
		}
		return "0";
	}

	private String issueModifyKey() {
		mModifyKey = UUID.randomUUID().toString();
		return mModifyKey;
	}

	private static String newKey(int length) {
		return UUID.randomUUID().toString().replace("-", "").substring(0, length);
	}

	/** The hex text of the AES-encrypted hex hash, decrypted with its key. */
	private static String decrypt(String cyperData, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
		return TMAMAESCipher.DecToHex(cipher.doFinal(TMAMAESCipher.HexToDec(cyperData)));
	}

	private static Map<String, String> parseForm(String body) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int index = pair.indexOf('=');
			if (index > 0) {
				form.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}
}
