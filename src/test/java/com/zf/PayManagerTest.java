/*
 * Robolectric tests run PayManager against the local PayServer on port 8090, with the test itself
 * as the payment callback recording "success" or "fail <code>". Tests poll while draining the main
 * looper so UI-thread callbacks run, and pressPaid plays the user by setting PayServer's order
 * states and clicking the QR dialog's paid button.
 */
package com.zf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.*;
import com.zf.config.PayConfig;
import com.zf.i.IFusionPay;
import com.zf.start.PayManager;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest implements IFusionPay {

	private String result;

	public void payFusionSuccess() {
		result = "success";
	}

	public void payFusionFail(int code) {
		result = "fail " + code;
	}

	@BeforeClass
	public static void startServer() throws Exception {
		PayServer.main(null);
	}

	@Before
	public void setUp() {
		PayConfig.zxRequst = "http://localhost:8090/pay/gateway";
		PayConfig.syncCode = PayConfig.zxAppId = PayConfig.zxMchId = PayConfig.zxMchKey = null;
		// paramsNotFetchedFails1004 changes only this property, to 1, and expects 1004, so the
		// parameter fetch depends on it.
		System.setProperty("http.proxyPort", "8090");
	}

	// 等子线程，执行主线程消息
	static void await(BooleanSupplier done) throws Exception {
		// Polls at most 100 times at 50 ms, about 5 s, and returns quietly on timeout, leaving the
		// caller's assertion to report it.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			// Tasks posted with runOnUiThread from worker threads run only when the main looper is
			// idled here.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// 等弹窗，标记订单，按“支付完成”，等回调
	static void pressPaid(BooleanSupplier done, String state) throws Exception {
		await(() -> done.getAsBoolean() || ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// No dialog means the payment failed before the QR step, as with 1001 and 1004, so there
		// is nothing to press.
		if (dialog != null) {
			String message = shadowOf(dialog).getMessage().toString();
			System.out.println(message);
			assertTrue(message.contains(PayConfig.contacts));
			// PayServer never marks orders paid on its own, so this sets the state the query reads
			// back.
			PayServer.orders.replaceAll((no, old) -> state);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			await(done);
		}
	}

	private void pay(String state, String expected) throws Exception {
		PayManager.getInstance().payment(Robolectric.buildActivity(Activity.class).setup().get(), 100, "channel", "cp", this);
		pressPaid(() -> result != null, state);
		assertEquals(expected, result);
	}

	@Test
	public void payInitFetchesParamsAndContacts() throws Exception {
		PayManager.getInstance().payInit();
		await(() -> PayConfig.zxMchKey != null && PayServer.config[4].equals(PayConfig.contacts));
		assertArrayEquals(PayServer.config, new String[] {PayConfig.syncCode, PayConfig.zxAppId, PayConfig.zxMchId, PayConfig.zxMchKey, PayConfig.contacts});
	}

	@Test
	public void unpaidOrderFails1002() throws Exception {
		pay("NOTPAY", "fail 1002");
	}

	@Test
	public void paidOrderSucceeds() throws Exception {
		pay("SUCCESS", "success");
	}

	@Test
	public void unreachableGatewayFails1001() throws Exception {
		PayConfig.zxRequst = "http://localhost:1/pay/gateway";
		// Port 1 refuses the connection, so the order gets no code_url; the state is unused
		// because no dialog appears.
		pay(null, "fail 1001");
	}

	@Test
	public void paramsNotFetchedFails1004() throws Exception {
		System.setProperty("http.proxyPort", "1");
		pay(null, "fail 1004");
	}

	// README 的示例：app 付款
	public static class PayActivity extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			PayConfig.zxRequst = "http://localhost:8090/pay/gateway";
			PayManager.getInstance().payInit();
			PayManager.getInstance().payment(this, 100, "zfdemo", "order-1", new IFusionPay() {
				public void payFusionSuccess() {
					System.out.println("payFusionSuccess");
				}

				public void payFusionFail(int code) {
					System.out.println("payFusionFail " + code);
				}
			});
		}
	}

	// 先运行替身 java stubs/PayServer.java
	@RunWith(RobolectricTestRunner.class)
	public static class Example {

		@Test
		public void run() throws Exception {
			Robolectric.buildActivity(PayActivity.class).setup();
			// done never holds, so after the click this waits the full 5 s while the callback
			// prints its line.
			pressPaid(() -> false, "NOTPAY");
		}
	}

}
