/*
 * Polls the verification endpoint for one order. Each Timer run posts the JSON body built in
 * PaymentManager.startVerifyTask and reads the reply as text. A reply of 1 reports success through
 * onPaySuccess and 0 reports failure through onVerifyFailed; both cancel the Timer and post
 * XIAOAO_PAY_WATE_DISMISS. Any other reply, or an exception, leaves the Timer running for the next
 * period. That repeats until the time since construction passes verifyTimeout, when the order is
 * failed with a timeout reason and XIAOAO_PAY_TIMEOUT is posted carrying the order id.
 */
package com.privera.android.horque;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class VerifyTask extends TimerTask {
	final PaymentManager manager;
	final JSONObject params;
	final int status;
	final String productId;
	final String callbackId;
	final String purchaseToken;
	final String orderId;
	final int payTypeCode;
	final Timer timer;
	/**
	 * Set at construction, before the first delayed run, so the timeout also counts the initial
	 * delay.
	 */
	long startTime = System.currentTimeMillis();

	VerifyTask(PaymentManager paramPaymentManager, JSONObject paramJSONObject,
			int paramInt1, String productId, String paramString1,
			String paramString2, String paramString3, int paramInt2,
			Timer paramTimer) {
		this.manager = paramPaymentManager;
		this.params = paramJSONObject;
		this.status = paramInt1;
		this.productId = productId;
		this.callbackId = paramString1;
		this.purchaseToken = paramString2;
		this.orderId = paramString3;
		this.payTypeCode = paramInt2;
		this.timer = paramTimer;
	}

	@Override
	public void run() {
		System.out.println(Thread.currentThread().getName());

		// A fresh client each run, shut down in finally, with 10 s connect and read timeouts.
		// Timer runs tasks on one thread, so a slow attempt pushes later runs back.
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.connection.timeout", 10000);
		client.getParams().setParameter("http.socket.timeout", 10000);
		try {
			HttpPost localHttpPost = new HttpPost(this.manager.url);
			localHttpPost.addHeader("Content-Type", "application/json");
			StringEntity localStringEntity = new StringEntity(
					this.params.toString());
			localStringEntity.setContentType("text/json");
			localStringEntity.setContentEncoding(new BasicHeader(
					"Content-Type", "application/json"));
			localHttpPost.setEntity(localStringEntity);
			HttpResponse localHttpResponse = client.execute(localHttpPost);
			HttpEntity localHttpEntity = localHttpResponse.getEntity();

			if (localHttpEntity != null) {
				String str = EntityUtils.toString(localHttpEntity);
				// Only exact bodies 1 and 0 end polling; anything else, including surrounding
				// whitespace, waits for the next run.
				if (str.equals("1")) {
					this.manager
							.onPaySuccess(this.status, this.productId,
									this.callbackId, this.purchaseToken, this.orderId,
									this.payTypeCode);
					this.timer.cancel();
					HorqueActivity.postMessage("XIAOAO_PAY_WATE_DISMISS", 0L);
				} else if (str.equals("0")) {
					this.manager.onVerifyFailed(this.callbackId,
							this.productId, this.payTypeCode, "校验失败");
					this.timer.cancel();
					HorqueActivity.postMessage("XIAOAO_PAY_WATE_DISMISS", 0L);
				}
			}
			// catch所有异常
		} catch (ClientProtocolException localClientProtocolException) {
			localClientProtocolException.printStackTrace();
		} catch (ParseException localParseException) {
			localParseException.printStackTrace();
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			// The timeout check follows every attempt whatever its outcome. With 1000 ms delay,
			// 5000 ms period and a 200000 ms limit, elapsed time first exceeds the limit near the
			// 41st run (1000 + 40 × 5000 = 201000).
			client.getConnectionManager().shutdown();
			long currentTime = System.currentTimeMillis();
			System.out.println("-time cha---" + (currentTime - this.startTime));
			if ((currentTime - this.startTime > this.manager.verifyTimeout)
					&& (this.timer != null)) {
				this.timer.cancel();
				this.manager.onVerifyFailed(this.callbackId, this.productId,
						this.payTypeCode, "验证超时");
				HorqueActivity.postMessage("XIAOAO_PAY_WATE_DISMISS", 0L);
				String str = "支付校验失败，如对支付结果有疑问，请截图联系客服?您的订单号为:"
						+ this.orderId;
				HorqueActivity.postMessage("XIAOAO_PAY_TIMEOUT", 0L, str
						+ "\n客服电话：010-55550100");
			}
		}
	}
}
