/*
 * Runs in-game purchases. startPurchase checks the product id and the network, then hands the
 * order to PayHelper.launchPay, and outcomes are reported through onPayResult. Code 0 starts
 * server verification: startVerifyTask builds a JSON body and schedules a repeating VerifyTask on
 * a new Timer, which reports back through onPaySuccess or onVerifyFailed. Every other code sends
 * COMMERCE_PURCHASE_CANCELED to the native side and logs a failure event through StatsReporter.
 * Product ids exist in a google.free form, which prices are keyed by, and an android form, which
 * stats and launches use; toLocalId and toGoogleId convert between them.
 */
package com.privera.android.horque;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import com.xiaoao.free.rawsniper.pay.PayHelper;
import com.xiaoao.pay.util.PayUtils;

public class PaymentManager {
	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static PaymentManager instance = null;
	/**
	 * The Activity bound at creation; dialogs, toasts and PayUtils lookups all use it.
	 */
	private Context context = null;
	private PayHelper helper = null;
	private LoadingDialog loadingDialog = null;
	private boolean paying = false;
	private boolean ready = true;
	private boolean enabled = true;
	/**
	 * VerifyTask schedule in milliseconds: the first check comes 1 s after startVerifyTask, then
	 * one every 5 s.
	 */
	private long period = 5000L;
	private long delay = 1000L;
	/**
	 * Milliseconds after which VerifyTask gives up; with the 5000 ms period, that is about 40
	 * polls.
	 */
	int verifyTimeout = 200000;
	/**
	 * Endpoint that every VerifyTask run posts the order JSON to.
	 */
	String url = "http://203.0.113.10:8080/shop/VerifyServlet";

	/**
	 * The context is cast to Activity for PayHelper.init, so a non-Activity Context throws
	 * ClassCastException; with null, init is skipped.
	 */
	private PaymentManager(Context paramContext) {
		this.context = paramContext;
		if (paramContext != null)
			PayHelper.init((Activity) paramContext);
	}

	/**
	 * Once an instance exists, the argument is ignored; only the first call binds an Activity,
	 * falling back to HorqueActivity's current one when the argument is null.
	 */
	public static PaymentManager getInstance(Activity paramActivity) {
		if (instance != null)
			return instance;
		if (paramActivity != null)
			instance = new PaymentManager(paramActivity);
		else
			instance = new PaymentManager(getCurrentActivity());
		return instance;
	}

	public static Activity getCurrentActivity() {
		return HorqueActivity.getInstance();
	}

	/**
	 * A null or empty id, or no network, fails at once with code 2, and checkNetwork has already
	 * shown a NetworkErrorDialog by then. The price is looked up from the id as given, while the
	 * launch id and name use its android form. An exception from launchPay is only printed, so no
	 * result is reported for it.
	 */
	public void startPurchase(Activity paramActivity, String paramString1,
			String paramString2) {
		if ((paramString1 == null) || (paramString1.equals(""))
				|| (!checkNetwork(paramActivity, true))) {
			onPayResult(2, paramString1, paramString2, "", "", 0);
			return;
		}
		String localId = toLocalId(paramString1);
		int price = getPriceByProductId(paramString1);
		try {
			logDebug("ShopPay->order: purchaseId=" + paramString1 + " key="
					+ paramString2);
			PayHelper.launchPay(paramActivity,
					localId, paramString2, getProductName(localId), price);
			return;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Returns false, after showing a NetworkErrorDialog, when PayUtils reports no network.
	 */
	public static boolean checkNetwork(Context paramContext,
			boolean paramBoolean) {
		boolean result = true;
		if (!PayUtils.isNetworkAvailable(paramContext)) {
			result = false;
			new NetworkErrorDialog(paramContext).show();
		}
		return result;
	}

	/**
	 * Only code 0 leads on to verification; codes 1, 3, 5 and any other each send a cancel message
	 * and log amount 0 with a reason built from the pay type name and a failure suffix. For
	 * example, code 3 with pay type 1 logs 支付宝_pay_fail_cancel_iap.
	 */
	public void onPayResult(int paramInt1, String paramString1, String callbackId,
			String purchaseToken, String orderId, int paramInt2) {
		switch (paramInt1) {
		default:
			NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED",
					callbackId, false, false);
			StatsReporter.logEvent("pay", toLocalId(paramString1), "0", "1",
					getPayTypeName(paramInt2) + "_"
							+ "pay_fail_unknow");
			break;
		case 0:
			startVerifyTask(paramInt1, paramString1, callbackId, purchaseToken,
					orderId, paramInt2);
			break;
		case 3:
			NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED",
					callbackId, false, false);
			StatsReporter.logEvent("pay", toLocalId(paramString1), "0", "1",
					getPayTypeName(paramInt2) + "_"
							+ "pay_fail_cancel_iap");
			break;
		case 1:
			NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED",
					callbackId, false, false);
			StatsReporter.logEvent("pay", toLocalId(paramString1), "0", "1",
					getPayTypeName(paramInt2) + "_"
							+ "pay_fail_pay");
			break;
		// Unlike the other branches, this one shows a toast first and sets the cancel message's
		// last flag to true.
		case 5:
			showToast("已有支付进行中");
			NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED",
					callbackId, false, true);
			StatsReporter.logEvent("pay", toLocalId(paramString1), "0", "1",
					getPayTypeName(paramInt2) + "_"
							+ "pay_fail_paying");
		}
	}

	/**
	 * Runs on the Timer thread when VerifyTask gets 1 from the server. It sends
	 * COMMERCE_PURCHASE_COMPLETED with the google.free id and a JSON receipt of payType, orderId,
	 * gameId and channel. Any exception turns into the same cancel message and unknown-failure
	 * event as onPayResult's default branch.
	 */
	final void onPaySuccess(int status, String productId, String callbackId, String purchaseToken,
			String orderId, int paramInt2) {
		try {
			JSONObject localJSONObject = new JSONObject();
			localJSONObject.accumulate("payType", paramInt2);
			localJSONObject.accumulate("orderId", orderId);
			localJSONObject.accumulate("gameId",
					PayUtils.getGameId(this.context));
			localJSONObject.accumulate("channel",
					PayUtils.getChannel(this.context));
			NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_COMPLETED",
					toGoogleId(productId), callbackId,
					localJSONObject.toString(), "");
			// Converted to the google.free form because getPriceByProductId matches only that
			// form.
			StatsReporter.logEvent("pay", toLocalId(productId),
					String.valueOf(getPriceByProductId(toGoogleId(productId))),
					"0", getPayTypeName(paramInt2));
		} catch (Exception localException) {
			localException.printStackTrace();
			NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED",
					callbackId, false, false);
			StatsReporter.logEvent("pay", toLocalId(productId), "0", "1",
					getPayTypeName(paramInt2) + "_"
							+ "pay_fail_unknow");
		}
	}

	/**
	 * The first argument is the callback id and the second the product id. The reason is appended
	 * after an underscore only when non-empty, e.g. pay type 0 with reason JSONException logs
	 * 短信_pay_fail_check_JSONException.
	 */
	final void onVerifyFailed(String paramString1, String paramString2,
			int paramInt, String paramString3) {
		NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED",
				paramString1, false, false);
		StringBuilder localStringBuilder = new StringBuilder().append(
				getPayTypeName(paramInt)).append("_");
		StatsReporter.logEvent("pay", toLocalId(paramString2), "0", "1",
				localStringBuilder.append("pay_fail_check")
						.append("".equals(paramString3) ? "" : "_" + paramString3).toString());
	}

	/**
	 * XIAOAO_PAY_WATE is posted before the body is built. If building fails, onVerifyFailed
	 * reports it and no timer starts.
	 */
	private void startVerifyTask(int status, String productId,
			String callbackId, String purchaseToken, String orderId, int payTypeCode) {
		HorqueActivity.postMessage("XIAOAO_PAY_WATE", 0L, "");
		JSONObject params;
		try {
			params = new JSONObject();
			params.accumulate("gameId", PayUtils.getGameId(this.context));
			params.accumulate("channel", PayUtils.getChannel(this.context));
			params.accumulate("version", PayUtils.getVersion(this.context));
			params.accumulate("imei", PayUtils.getImei(this.context));
			params.accumulate("orderId", orderId);
			params.accumulate("payType", payTypeCode);
		} catch (NumberFormatException localNumberFormatException) {
			localNumberFormatException.printStackTrace();
			onVerifyFailed(callbackId, productId, payTypeCode,
					"NumberFormatException");
			return;
		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
			onVerifyFailed(callbackId, productId, payTypeCode, "JSONException");
			return;
		}
		// Each verification gets its own Timer, passed into the task so the task can cancel it on
		// an answer or on timeout.
		Timer timer = new Timer();
		timer.schedule(new VerifyTask(this, params, status, productId,
				callbackId, purchaseToken, orderId, payTypeCode, timer),
				this.delay, this.period);
	}

	public void showMessage(String paramString1) {
		new AlertDialog.Builder(this.context).setMessage(paramString1)
				.setPositiveButton("确定", new PayDialogListener(this)).show();
	}

	/**
	 * Any previous dialog is dismissed first, so at most one LoadingDialog is held; as an Android
	 * dialog it must be shown from the UI thread.
	 */
	public void showLoading(String arg) {
		dismissLoading();
		this.loadingDialog = new LoadingDialog(this.context, 0.9F);
		this.loadingDialog.show();
	}

	public void dismissLoading() {
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
			this.loadingDialog = null;
		}
	}

	/**
	 * 0 and unknown codes give 短信, 1 gives 支付宝, and only 2 reaches the return after the switch,
	 * giving 微信.
	 */
	private String getPayTypeName(int paramInt) {
		switch (paramInt) {
		default:
			return "短信";
		case 0:
			return "短信";
		case 1:
			return "支付宝";
		case 2:
		}
		return "微信";
	}

	/**
	 * Replaces every occurrence, e.g. a.google.free.b becomes a.android.b; a null id throws
	 * NullPointerException.
	 */
	public static String toLocalId(String paramString) {
		return paramString.replace("google.free", "android");
	}

	/**
	 * Replaces every occurrence of android, not only the one produced by toLocalId.
	 */
	public static String toGoogleId(String paramString) {
		return paramString.replace("android", "google.free");
	}

	/**
	 * Integer division drops the remainder: 1500 gives 15元, and the unknown-id price 999999 gives
	 * 9999元.
	 */
	public static String formatPrice(String paramString) {
		return String.valueOf(getPriceByProductId(paramString) / 100) + "元";
	}

	/**
	 * Returns 0 for a null context or for a game id that is not a number.
	 */
	public static int getGameId(Context paramContext) {
		int i = 0;
		if (paramContext != null)
			try {
				i = Integer.parseInt(PayUtils.getGameId(paramContext));
			} catch (NumberFormatException localNumberFormatException) {
			}
		return i;
	}

	/**
	 * Returns "0" when there is no context; getVersion follows the same rule.
	 */
	public static String getChannel(Context paramContext) {
		if (paramContext != null)
			return PayUtils.getChannel(paramContext);
		return "0";
	}

	public static String getVersion(Context paramContext) {
		if (paramContext != null)
			return PayUtils.getVersion(paramContext);
		return "0";
	}

	public static String getImei() {
		return PayUtils.getImei(getCurrentActivity());
	}

	public static boolean isSandbox() {
		return false;
	}

	/**
	 * Joins game id, channel, version and the current millis with underscores, e.g. 0_0_0_
	 * followed by the millis when the context is null.
	 */
	public static String buildOrderId(Context paramContext) {
		return getGameId(paramContext) + "_" + getChannel(paramContext) + "_"
				+ getVersion(paramContext) + "_"
				+ System.currentTimeMillis();
	}

	/**
	 * Matches only complete ids in the google.free form, so an android-form or unknown id gives
	 * 999999. Values are divided by 100 in formatPrice, and a null id throws.
	 */
	public static int getPriceByProductId(String productId) {
		int i = 600;
		String str = productId;
		if (str.equals("com.xiaoao.google.free.rawsniper.gold1"))
			i = 600;
		else if (str.equals("com.xiaoao.google.free.rawsniper.gold2"))
			i = 1500;
		else if (str.equals("com.xiaoao.google.free.rawsniper.gold3"))
			i = 3000;
		else if (str.equals("com.xiaoao.google.free.rawsniper.gold4"))
			i = 6000;
		else if (str.equals("com.xiaoao.google.free.rawsniper.gold5"))
			i = 12000;
		else if (str.equals("com.xiaoao.google.free.rawsniper.gold6"))
			i = 30000;
		else if (str.equals("com.xiaoao.google.free.rawsniper.bucks1"))
			i = 600;
		else if (str.equals("com.xiaoao.google.free.rawsniper.bucks2"))
			i = 1500;
		else if (str.equals("com.xiaoao.google.free.rawsniper.bucks3"))
			i = 3000;
		else if (str.equals("com.xiaoao.google.free.rawsniper.bucks4"))
			i = 6000;
		else if (str.equals("com.xiaoao.google.free.rawsniper.bucks5"))
			i = 12000;
		else if (str.equals("com.xiaoao.google.free.rawsniper.bucks6"))
			i = 30000;
		else if (str.equals("com.xiaoao.google.free.rawsniper.spotter1")
				|| str.equals("com.xiaoao.google.free.rawsniper.focus1")
				|| str.equals("com.xiaoao.google.free.rawsniper.ammo1"))
			i = 600;
		else if (str
				.equals("com.xiaoao.google.free.rawsniper.powerupbundle2"))
			i = 1800;
		else if (str
				.equals("com.xiaoao.google.free.rawsniper.currencybundle5"))
			i = 3000;
		else if (str
				.equals("com.xiaoao.google.free.rawsniper.weaponbundle6"))
			i = 4500;
		else if (str.equals("com.xiaoao.google.free.rawsniper.weaponbundle14"))
			i = 3000;
		else if (str.equals("com.xiaoao.google.free.rawsniper.weaponbundle15"))
			i = 5000;
		else if (str.equals("com.xiaoao.google.free.rawsniper.weaponbundle16"))
			i = 6000;
		else if (str.equals("com.xiaoao.google.free.rawsniper.weaponbundle17"))
			i = 8800;
		else if (str.equals("com.xiaoao.google.free.rawsniper.gold7"))
			i = 3000;
		else if (str
				.equals("com.xiaoao.google.free.rawsniper.currencybundle6"))
			i = 100;
		else if (str
				.equals("com.xiaoao.google.free.rawsniper.currencybundle1"))
			i = 300;
		else
			i = 999999;
		return i;
	}

	/**
	 * Matching is by substring in the order written, so either id form works; an unlisted id gives
	 * an empty string.
	 */
	public static String getProductName(String productId) {
		String str = productId;
		if (str.contains("gold1"))
			return "30金条";
		if (str.contains("gold2"))
			return "90金条";
		if (str.contains("gold3"))
			return "210金条";
		if (str.contains("gold4"))
			return "450金条";
		if (str.contains("gold5"))
			return "1200金条";
		if (str.contains("gold6"))
			return "3600金条";
		if (str.contains("bucks1"))
			return "1500钞票";
		if (str.contains("bucks2"))
			return "3900钞票";
		if (str.contains("bucks3"))
			return "8000钞票";
		if (str.contains("bucks4"))
			return "16500钞票";
		if (str.contains("bucks5"))
			return "35000钞票";
		if (str.contains("bucks6"))
			return "//90000钞票";
		if (str.contains("spotter1"))
			return "雷达扫描礼包";
		if (str.contains("focus1"))
			return "时间冻结礼包";
		if (str.contains("ammo1"))
			return "穿甲弹礼包";
		if (str.contains("powerupbundle2"))
			return "超级道具礼包";
		if (str.contains("currencybundle5"))
			return "新手包";
		if (str.contains("weaponbundle6"))
			return "黄金礼包";
		if (str.contains("weaponbundle14"))
			return "黄金突击步枪";
		if (str.contains("weaponbundle15"))
			return "黄金散弹枪";
		if (str.contains("weaponbundle16"))
			return "黄金狙击枪";
		if (str.contains("weaponbundle17"))
			return "黄金机关枪";
		if (str.contains("gold7"))
			return "VIP月卡";
		if (str.contains("currencybundle6"))
			return "首充礼包";
		if (str.contains("currencybundle1"))
			return "强化礼包";
		return "";
	}

	/**
	 * Toast needs a thread with a Looper, so call this from the UI thread.
	 */
	public void showToast(String paramString) {
		if (paramString != null)
			Toast.makeText(this.context, paramString, Toast.LENGTH_LONG).show();
	}

	public static void logDebug(String paramString) {
		Log.d("PaymentManager", paramString);
	}

	public void startSdk(Activity paramActivity) {
		PayHelper.onStart(paramActivity);
	}

	public void resumeSdk(Activity paramActivity) {
		PayHelper.onResume(paramActivity);
	}

	public void pauseSdk(Activity paramActivity) {
		PayHelper.onPause(paramActivity);
	}

	public void stopSdk(Activity paramActivity) {
		PayHelper.onStop(paramActivity);
	}

	public void destroySdk(Activity paramActivity) {
		PayHelper.onDestroy(paramActivity);
	}

	public void restartSdk(Activity paramActivity) {
		PayHelper.onRestart(paramActivity);
	}

	public void activateSdk(Activity paramActivity) {
		PayHelper.onBackPressed(paramActivity);
	}

	public void exitSdk(Activity paramActivity) {
		PayHelper.onNewIntent(paramActivity);
	}

	public void hideSdk(Activity paramActivity) {
		PayHelper.onNewIntent(paramActivity);
	}

	public void loginSdk(Activity paramActivity) {
		PayHelper.attach(paramActivity);
	}

	/**
	 * With true, the whole task moves back even when this Activity is not its root.
	 */
	public static void moveToBackground(Activity paramActivity) {
		paramActivity.moveTaskToBack(true);
	}
}
