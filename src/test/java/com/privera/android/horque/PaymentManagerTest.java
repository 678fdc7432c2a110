/*
 * Robolectric tests that run a real HorqueActivity and check PaymentManager through three
 * observers: the PayHelper log, the engine messages kept by ShadowNativeBindings, and the
 * StatsReporter log. PayHelper.launchPay answers at once with PayHelper.status, so a purchase
 * completes within the startPurchase call unless a verify request goes to a local HTTP server.
 * Each test starts with a new singleton and an empty message list. serve must run before
 * startPurchase, because it sets the verify URL and a paid status.
 */
package com.privera.android.horque;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.xiaoao.free.rawsniper.pay.PayHelper;

@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {
	private static final String GOLD2 = "com.xiaoao.google.free.rawsniper.gold2";
	/**
	 * This is the id the pay SDK sees; the last two lines of catalogPricesNamesAndIds check that
	 * toLocalId and toGoogleId map between it and GOLD2.
	 */
	private static final String LOCAL_GOLD2 = "com.xiaoao.android.rawsniper.gold2";
	/**
	 * The trailing space matches the format ShadowNativeBindings uses, "engine <-" followed by
	 * each argument after one space, so only the callback key and the two flags follow.
	 */
	private static final String CANCELED = "engine <- COMMERCE_PURCHASE_CANCELED ";

	private ActivityController<HorqueActivity> controller;
	private HorqueActivity activity;
	private PaymentManager manager;
	private HttpServer server;
	/**
	 * The server's handler thread writes this and the test thread reads it, so it is volatile.
	 */
	private volatile String received;

	@Before
	public void launch() throws Exception {
		// Clearing before buildActivity makes onCreate build a new manager for this activity
		// instead of reusing the previous test's one.
		clearManager();
		ShadowNativeBindings.messages.clear();
		// status is static and serve sets it to 0, so it is reset here or an earlier test's paid
		// status would carry over.
		PayHelper.status = 1;
		controller = Robolectric.buildActivity(HorqueActivity.class).setup();
		activity = controller.get();
		manager = PaymentManager.getInstance(null);
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	@Test
	public void startCreatesPaymentManagerAndHandsLifecycleToPaySdk() throws Exception {
		assertNotNull(manager);
		assertEquals(activity, PaymentManager.getCurrentActivity());
		controller.pause().stop().destroy();
		// setup() accounts for init, onStart and onResume; the rest follow the controller calls,
		// one line each and in order.
		assertEquals("init\nonStart\nonResume\nonPause\nonStop\nonDestroy", log("PayHelper"));
		clearManager();
		PaymentManager created = PaymentManager.getInstance(null);
		assertNotNull(created);
		// After clearing, getInstance(null) still creates a manager, and a second call returns the
		// same object.
		assertEquals(created, PaymentManager.getInstance(null));
	}

	@Test
	public void unpaidPurchaseIsCanceled() {
		manager.startPurchase(activity, GOLD2, "cb");
		// With the default status 1 the SDK gets the local id, the callback key, the product name
		// and the price 1500.
		assertTrue(log("PayHelper").endsWith("launchPay " + LOCAL_GOLD2 + " cb 90金条 1500"));
		assertEquals(asList(CANCELED + "cb false false"), ShadowNativeBindings.messages);
		// Amount 0 and the label with its failure detail; the stub passes 0 as the last
		// onPayResult argument, and that gives the label 短信 here.
		assertEquals("pay " + LOCAL_GOLD2 + " 0 1 短信_pay_fail_pay", log("StatsReporter"));
	}

	@Test
	public void paidPurchaseIsVerifiedAndCompleted() throws Exception {
		serve("1");
		manager.startPurchase(activity, GOLD2, "cb");
		// Runs the work posted to the main looper, so the loading dialog is showing before verify
		// has answered.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog && loading.isShowing());
		// The dialog is dismissed only after the verify answer arrives on another thread, so
		// waiting for that also ensures received has been set.
		awaitDialog(LoadingDialog.class, false);
		JSONObject params = new JSONObject(received);
		String orderId = params.getString("orderId");
		// The order id is gameId_channel_version_digits, for example 1024_qq_1.0_ followed by
		// digits, built from the same manifest values sent as separate fields.
		assertTrue(orderId, orderId.matches("1024_qq_1\\.0_\\d+"));
		assertEquals("1024 qq 1.0 0", params.getString("gameId") + " " + params.getString("channel")
				+ " " + params.getString("version") + " " + params.getInt("payType"));
		assertEquals(1, ShadowNativeBindings.messages.size());
		String message = ShadowNativeBindings.messages.get(0);
		// The completed message carries the Google-style id rather than the local one, then the
		// key, then a JSON object.
		assertTrue(message, message.startsWith("engine <- COMMERCE_PURCHASE_COMPLETED " + GOLD2 + " cb {"));
		assertTrue(message, message.contains("\"orderId\":\"" + orderId + "\""));
		assertEquals("pay " + LOCAL_GOLD2 + " 1500 0 短信", log("StatsReporter"));
	}

	@Test
	public void refusedVerifyIsCanceled() throws Exception {
		// Answer "0" means the verify request is refused, and the detail records 校验失败.
		serve("0");
		manager.startPurchase(activity, GOLD2, "cb");
		awaitDialog(LoadingDialog.class, false);
		assertEquals(asList(CANCELED + "cb false false"), ShadowNativeBindings.messages);
		assertEquals("pay " + LOCAL_GOLD2 + " 0 1 短信_pay_fail_check_校验失败", log("StatsReporter"));
	}

	@Test
	public void verifyTimeoutIsCanceledAndShowsTheOrder() throws Exception {
		// "2" is neither the accepting "1" nor the refusing "0", and with a zero verifyTimeout the
		// test expects the timeout path: cancel plus an alert that shows the order id.
		serve("2");
		manager.verifyTimeout = 0;
		manager.startPurchase(activity, GOLD2, "cb");
		AlertDialog dialog = (AlertDialog) awaitDialog(AlertDialog.class, true);
		assertEquals(asList(CANCELED + "cb false false"), ShadowNativeBindings.messages);
		String orderId = new JSONObject(received).getString("orderId");
		assertTrue(shadowOf(dialog).getMessage().toString().contains("您的订单号为:" + orderId));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void payResultsOtherThanSuccessAreCanceled() {
		// The statuses map in order to the details below; only status 5 sets the second flag true
		// (cb2 false true) and leaves a toast.
		int[] status = { 1, 3, 5, 9 };
		String[] detail = { "pay_fail_pay", "pay_fail_cancel_iap", "pay_fail_paying", "pay_fail_unknow" };
		// The last argument, 1, gives the label 支付宝 in the stats, where the stub's 0 gives 短信.
		for (int i = 0; i < status.length; i++)
			manager.onPayResult(status[i], LOCAL_GOLD2, "cb" + i, "", "", 1);
		assertEquals(asList(CANCELED + "cb0 false false", CANCELED + "cb1 false false",
				CANCELED + "cb2 false true", CANCELED + "cb3 false false"), ShadowNativeBindings.messages);
		String stats = "";
		for (int i = 0; i < detail.length; i++)
			stats += (i == 0 ? "" : "\n") + "pay " + LOCAL_GOLD2 + " 0 1 支付宝_" + detail[i];
		assertEquals(stats, log("StatsReporter"));
		assertEquals("已有支付进行中", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void catalogPricesNamesAndIds() {
		String[][] products = { { "gold2", "1500", "90金条", "15元" }, { "bucks3", "3000", "8000钞票", "30元" },
				{ "weaponbundle17", "8800", "黄金机关枪", "88元" }, { "unknown", "999999", "", "9999元" } };
		for (String[] product : products) {
			String id = "com.xiaoao.google.free.rawsniper." + product[0];
			assertEquals(product[1], String.valueOf(PaymentManager.getPriceByProductId(id)));
			assertEquals(product[2], PaymentManager.getProductName(PaymentManager.toLocalId(id)));
			assertEquals(product[3], PaymentManager.formatPrice(id));
		}
		assertEquals(LOCAL_GOLD2, PaymentManager.toLocalId(GOLD2));
		assertEquals(GOLD2, PaymentManager.toGoogleId(LOCAL_GOLD2));
	}

	@Test
	public void purchaseWithoutProductOrNetworkNeverReachesThePaySdk() {
		// The empty id is canceled while the network is still up, so it does not depend on the
		// connectivity check.
		manager.startPurchase(activity, "", "cb0");
		// With no active network info, PayUtils.isNetworkAvailable returns false.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		manager.startPurchase(activity, GOLD2, "cb1");
		assertEquals(asList(CANCELED + "cb0 false false", CANCELED + "cb1 false false"),
				ShadowNativeBindings.messages);
		assertFalse(log("PayHelper").contains("launchPay"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog instanceof NetworkErrorDialog && dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	/** The shop's verify server on this machine, answering every request with the given text. */
	private void serve(final String answer) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				received = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
				byte[] body = answer.getBytes("UTF-8");
				// The body length is known before sending, so the response is sent with a fixed
				// length.
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		manager.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/shop/VerifyServlet";
		// Status 0 makes launchPay report a paid result, which is what leads PaymentManager into
		// the verify request.
		PayHelper.status = 0;
	}

	/** Lets the verify Timer and then the main thread run until the latest dialog is of the type and state, 5 s at most. */
	private static Dialog awaitDialog(Class<?> type, boolean showing) throws InterruptedException {
		// 50 rounds of 100 ms give the 5 s limit; each round idles the main looper so that tasks
		// posted from the Timer thread run, then sleeps to let that thread make progress.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (type.isInstance(dialog) && dialog.isShowing() == showing)
				return dialog;
			Thread.sleep(100);
		}
		// For example "no LoadingDialog dismissed" when a verify answer never arrives.
		throw new AssertionError("no " + type.getSimpleName() + (showing ? " showing" : " dismissed"));
	}

	private static void clearManager() throws Exception {
		// instance is private and static, so reflection is the only way to reset it, and set(null,
		// null) needs no receiver.
		Field field = PaymentManager.class.getDeclaredField("instance");
		field.setAccessible(true);
		field.set(null, null);
	}

	private static String log(String tag) {
		StringBuilder builder = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			builder.append(builder.length() == 0 ? "" : "\n").append(item.msg);
		return builder.toString();
	}
}
