/*
 * Tests VirtualCurrencyManager with the SPONSORPAY and SUPERSONIC backends, with the native coin
 * callback shadowed so it is recorded into TestGame.natives. The sponsorpay tests complete offers
 * and advance the main looper's clock to see which polls pay coins. The supersonic tests start a
 * local HTTPS server with a keytool-made certificate for currency-server.example. It is reached
 * through a loopback proxy that tunnels CONNECT requests and is set as the JVM's https proxy.
 * stopServer restores the socket factory and clears the proxy properties after each test.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.TestGame;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.time.Duration;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VirtualCurrencyManagerTest.ShadowVirtualCurrencyManager.class)
public class VirtualCurrencyManagerTest {

	private static final String SPONSORPAY = "com.hg.android.cocos2dx.hgutil.VirtualCurrencyBackendSponsorpay";
	private static final String SUPERSONIC = "com.hg.android.cocos2dx.hgutil.VirtualCurrencyBackendSuperSonic";

	@Implements(VirtualCurrencyManager.class)
	public static class ShadowVirtualCurrencyManager {
		/**
		 * Records the module and coin count of each coins-earned callback.
		 */
		@Implementation protected static void jniFireOnCoinsEarned(String module, int coins) { TestGame.record("coins", module, coins); }
	}

	private Application game;

	@Before
	public void startGame() {
		// Both currency-update singletons are cleared so polling state from one test cannot pay
		// coins in the next.
		ReflectionHelpers.setStaticField(SponsorpayCurrencyUpdate.class, "instance", null);
		ReflectionHelpers.setStaticField(SupersonicCurrencyUpdate.class, "instance", null);
		game = TestGame.start();
	}

	/**
	 * Properties are keyed by the module id, so two modules can have separate app ids and tokens.
	 */
	private static HashMap<String, String> sponsorpay(String module, String appId, String token) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(module + ".sponsorpay.application.identifier", appId);
		params.put(module + ".sponsorpay.security.token", token);
		return params;
	}

	private static void idleFor(int seconds) {
		// Advances the main looper's clock and runs every delayed task that falls due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void offerWallResultBringsTheEarnedCoins() {
		HashMap<String, String> params = sponsorpay("m1", "app1", "secret");
		// The currency name is expected as an extra on the offer-wall intent, and the loading text
		// as the SDK's loading UI string.
		params.put("m1.sponsorpay.translation.sponsorpay.currency.name", "Gold");
		params.put("m1.sponsorpay.translation.sponsorpay.loading.offerwall", "Lade Angebote");
		VirtualCurrencyManager.init(SPONSORPAY, "m1", params);
		// The offer is worth 2.6, and the assertion below expects 3 coins, so amounts are rounded
		// to the nearest whole coin.
		SponsorPayPublisher.addOffer("Install a game", 2.6);

		VirtualCurrencyManager.requestOffers("m1");
		ShadowActivity.IntentForResult wall = shadowOf(game).getNextStartedActivityForResult();
		assertEquals("Gold", wall.intent.getStringExtra("com.sponsorpay.CURRENCY_NAME"));
		assertEquals("Lade Angebote", SponsorPayPublisher.getUIString(SponsorPayPublisher.UIStringIdentifier.LOADING_OFFERWALL));

		TestGame.completeOffer(wall.intent, "Install a game");
		// Delivering the wall's result starts a currency update, and its coins are reported after
		// one more second of idling.
		shadowOf(game).receiveResult(wall.intent, Activity.RESULT_OK, null);
		idleFor(1);
		assertEquals("[coins m1 3]", TestGame.natives.toString());
		VirtualCurrencyManager.dispose("m1");
	}

	/**
	 * init rejects a sponsorpay module with either required property missing by throwing
	 * IllegalArgumentException.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void missingApplicationIdentifierFails() {
		HashMap<String, String> params = sponsorpay("m1", "app1", "secret");
		params.remove("m1.sponsorpay.application.identifier");
		VirtualCurrencyManager.init(SPONSORPAY, "m1", params);
	}

	@Test(expected = IllegalArgumentException.class)
	public void missingSecurityTokenFails() {
		HashMap<String, String> params = sponsorpay("m1", "app1", "secret");
		params.remove("m1.sponsorpay.security.token");
		VirtualCurrencyManager.init(SPONSORPAY, "m1", params);
	}

	@Test
	public void listenersArePolledInTurnWithBackOff() {
		VirtualCurrencyManager.init(SPONSORPAY, "poll", sponsorpay("poll", "pollapp", "secret"));
		// an empty token makes every request of this module fail; the rotation goes on
		VirtualCurrencyManager.init(SPONSORPAY, "broken", sponsorpay("broken", "brokenapp", ""));
		SponsorPayPublisher.addOffer("Watch a video", 1.2);
		SponsorPayPublisher.addOffer("Fill a survey", 0.4);
		// Each wall is built for its module's app id, so a completed offer is credited to that
		// app.
		android.content.Intent wall = SponsorPayPublisher.getIntentForOfferWallActivity(game, Utility.getUuid(), false, "pollapp");
		android.content.Intent brokenWall = SponsorPayPublisher.getIntentForOfferWallActivity(game, Utility.getUuid(), false, "brokenapp");
		VirtualCurrencyManager.requestCurrencyUpdate("poll");
		VirtualCurrencyManager.requestCurrencyUpdate("broken");

		// Each offer in the loop is paid exactly after the listed wait and never one second
		// earlier. The waits 1, 30, 60, 120, 300 and 300 show a back-off that grows and then stays
		// at 300 seconds. Each pass pays 1 coin, since 1.2 rounds to 1, and only for "poll".
		int[] waits = { 1, 30, 60, 120, 300, 300 };
		for (int wait : waits) {
			TestGame.completeOffer(wall, "Watch a video");
			TestGame.completeOffer(brokenWall, "Watch a video");
			idleFor(wait - 1);
			assertEquals("[]", TestGame.natives.toString());
			idleFor(1);
			assertEquals("after " + wait + " s", "[coins poll 1]", TestGame.natives.toString());
			TestGame.natives.clear();
		}
		// 0.4 coins round to none
		TestGame.completeOffer(wall, "Fill a survey");
		idleFor(300);
		assertEquals("[]", TestGame.natives.toString());
		VirtualCurrencyManager.dispose("poll");
		VirtualCurrencyManager.dispose("broken");
	}

	/**
	 * Static, so the keytool run and key loading happen once for every server test in this class.
	 */
	private static SSLContext tls;
	private HttpsServer server;
	private ServerSocket proxy;
	/**
	 * The default factory before the test switches it, so stopServer can restore it.
	 */
	private SSLSocketFactory shippedSocketFactory;
	/**
	 * The bodies the handler returns for /check.php and /claim.php; each test sets them before
	 * making its request.
	 */
	private String checkAnswer;
	private String claimAnswer;

	@After
	public void stopServer() throws IOException {
		// server is set only by startCurrencyServer, so tests that never started it have nothing
		// to undo.
		if (server != null) {
			server.stop(0);
			proxy.close();
			HttpsURLConnection.setDefaultSSLSocketFactory(shippedSocketFactory);
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	/** A key and certificate for the currency server's name, made by the JDK's keytool. */
	private static SSLContext currencyServerTls() throws Exception {
		if (tls == null) {
			// createTempFile reserves a unique path, and deleting the file leaves keytool to
			// create the store there.
			File store = File.createTempFile("currency-server", ".p12");
			store.delete();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "server",
					"-keyalg", "RSA", "-dname", "CN=currency-server.example", "-ext", "san=dns:currency-server.example",
					"-validity", "2").inheritIO().start();
			// A failed keytool run stops the test here instead of failing later while loading the
			// store.
			assertEquals(0, keytool.waitFor());
			KeyStore keys = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(store);
			keys.load(in, "changeit".toCharArray());
			in.close();
			store.delete();
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, "changeit".toCharArray());
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Trust comes from the same store, so the self-signed certificate is trusted both when
			// the server presents it and when the client checks it.
			trustManagers.init(keys);
			tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		}
		return tls;
	}

	/** Answers a CONNECT to the currency server with a tunnel to the server on this machine. */
	private void startProxy(final InetSocketAddress target) throws IOException {
		// Port 0 picks any free port, and binding to loopback keeps the proxy local to this
		// machine.
		proxy = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						Socket client = proxy.accept();
						StringBuilder head = new StringBuilder();
						InputStream in = client.getInputStream();
						// Reads one byte at a time until the blank line that ends the request
						// head, or until end of stream.
						for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) {
							head.append((char) b);
						}
						// Only a CONNECT to the currency server's name on port 443 is tunnelled;
						// any other request is closed and the loop waits for the next client.
						if (!head.toString().startsWith("CONNECT currency-server.example:443 ")) {
							client.close();
							continue;
						}
						Socket upstream = new Socket(target.getAddress(), target.getPort());
						// After the 200 reply the proxy just relays bytes, so TLS runs end to end
						// between the client and the local server.
						client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
						// One thread for each direction, so both sides can send at the same time.
						pipe(client, upstream);
						pipe(upstream, client);
					}
				} catch (IOException e) {
					// the proxy is closed at the end of the test
				}
			}
		}.start();
	}

	private static void pipe(final Socket from, final Socket to) {
		new Thread() {
			@Override
			public void run() {
				byte[] buffer = new byte[4096];
				try {
					// read returns -1 at end of stream and ends the loop; closing both sockets
					// then also ends the pipe running the other way.
					for (int n; (n = from.getInputStream().read(buffer)) > 0; ) {
						to.getOutputStream().write(buffer, 0, n);
					}
					from.close();
					to.close();
				} catch (IOException e) {
					// the other side has closed
				}
			}
		}.start();
	}

	/**
	 * The currency server on this machine over TLS, with a certificate for its name, reached
	 * through the JVM's proxy settings.
	 */
	private void startCurrencyServer() throws Exception {
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(currencyServerTls()));
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				String query = exchange.getRequestURI().getRawQuery();
				String answer;
				// A query without the expected user and app gets "0@none", so any coins depend on
				// the module's application name being sent.
				if (!query.startsWith("user=DemoStudio&app=Forts")) {
					answer = "0@none";
				} else if (exchange.getRequestURI().getPath().equals("/check.php")) {
					answer = checkAnswer;
				} else {
					// A claim is answered with claimAnswer only when its issued parameter carries
					// the value from the check answer; otherwise it gets "unknown issue".
					answer = query.endsWith("&issued=2026-12-12+10%3A00") ? claimAnswer : "unknown issue";
				}
				byte[] body = answer.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		};
		server.createContext("/check.php", handler);
		server.createContext("/claim.php", handler);
		server.start();
		startProxy(server.getAddress());
		// The client's default factory is switched to the test TLS context, and the https proxy
		// properties send the request for the server's name to the local proxy.
		shippedSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(currencyServerTls().getSocketFactory());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ss.supersonic.application.identifier", "ssapp");
		params.put("ss.supersonic.application.name", "Forts");
		// The module's application name "Forts" must match the app part of the query the server
		// checks.
		params.put("ss.supersonic.debug.testmode", "true");
		VirtualCurrencyManager.init(SUPERSONIC, "ss", params);
	}

	/**
	 * Idles one second so the check starts, then polls up to 300 times at 10 ms, about 3 seconds,
	 * running the main looper until a callback arrives. If none arrives it returns "[]".
	 */
	private static String awaitUpdate() throws InterruptedException {
		idleFor(1);
		// the check runs on a background thread, its result comes back on the main thread
		for (int i = 0; i < 300 && TestGame.natives.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return TestGame.natives.toString();
	}

	@Test
	public void superSonicOffersAndClaimedCoins() throws Exception {
		startCurrencyServer();
		// The check answer is a coin count and an issue value joined by "@"; 25 coins are expected
		// only because the claim then answers "ok".
		checkAnswer = "25@2026-12-12 10:00";
		claimAnswer = "ok";
		VirtualCurrencyManager.requestOffers("ss");
		// requestOffers opens a dialog whose message names the module's app id.
		assertEquals("demo offers of ssapp for DemoStudio", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("[coins ss 25]", awaitUpdate());
		VirtualCurrencyManager.dispose("ss");
	}

	@Test
	public void superSonicBadAnswersGiveNoCoins() throws Exception {
		startCurrencyServer();
		checkAnswer = "25@2026-12-12 10:00";
		// A claim answer other than "ok" pays nothing, and so does a check answer without the
		// count@issue form.
		claimAnswer = "already claimed";
		VirtualCurrencyManager.requestCurrencyUpdate("ss");
		assertEquals("[]", awaitUpdate());
		checkAnswer = "lots of coins";
		claimAnswer = "ok";
		VirtualCurrencyManager.requestCurrencyUpdate("ss");
		assertEquals("[]", awaitUpdate());
		VirtualCurrencyManager.dispose("ss");
	}

	@Test
	public void superSonicDisposedDuringACheckStopsQuietly() throws Exception {
		startCurrencyServer();
		checkAnswer = "25@2026-12-12 10:00";
		claimAnswer = "ok";
		VirtualCurrencyManager.requestCurrencyUpdate("ss");
		// the check starts, then the last module goes before its answer arrives
		idleFor(1);
		// The module is disposed while the check thread is running; its late result must then
		// produce no callback and no exception.
		VirtualCurrencyManager.dispose("ss");
		assertEquals("[]", awaitUpdate());
	}
}
