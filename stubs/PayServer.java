// 替身，不是真实服务：代替 SDK 的服务器 pay.example 和银行网关，localhost:8090
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

public class PayServer {

	// 设置：code、appid、mch_id、key、联系方式
	public static String[] config = {"zf0001", "wx0000000000000001", "10000001", "stubkey", "400-000-0001"};
	// 订单状态，替身从不标记已支付
	public static Map<String, String> orders = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8090), 0);
		server.createContext("/", ex -> {
			String uri = ex.getRequestURI().toString(), answer = "";
			if (uri.endsWith("/citicpay/getwx")) {
				answer = String.format("{\"code\":\"%s\",\"appid\":\"%s\",\"mch_id\":\"%s\",\"key\":\"%s\"}", (Object[]) config);
			} else if (uri.endsWith("/getallurlbyname?name=zxnewweixin")) {
				answer = "{\"url2\":\"" + config[4] + "\"}";
			} else if (uri.endsWith("/pay/gateway")) {
				String body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
				String no = body.split("\"out_trade_no\":\"")[1].split("\"")[0];
				if (body.contains("pay.weixin.native")) {
					orders.put(no, "NOTPAY");
					answer = "{\"code_url\":\"weixin://wxpay/bizpayurl?pr=" + no + "\"}";
				} else {
					answer = "{\"trade_state\":\"" + orders.get(no) + "\"}";
				}
			}
			byte[] bytes = answer.getBytes("UTF-8");
			ex.sendResponseHeaders(bytes.length > 0 ? 200 : 404, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
	}

}
