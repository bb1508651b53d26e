/*
 * Handles top-ups. onCreate loads the balance and shows six amounts with one highlighted, plus a
 * single WeChat pay choice. Confirming sends the chosen amount to the recharge service and shows
 * the order number, the price and the 龙豆 gained. The positive button passes the response to wxPay,
 * whose result comes back in onResp, and onResp reloads the balance. wxPay is static and is also
 * used by the membership screens.
 */
package cn.evlarel.czlovestory.activity.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.czlsApplication;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.TreeMap;

/**
 * 充值: the balance, the amounts and the pay method. Confirming asks the server for an order,
 * shows what it buys and hands it to WeChat pay; the balance is read again after the answer.
 */
public class RechargeActivity extends AbActivity implements View.OnClickListener, IWXAPIEventHandler {

	/** 充值金额（元） */
	private static final String[] AMOUNTS = { "10", "30", "50", "100", "200", "500" };

	private ImageView iv_recharge_back;
	private TextView tv_recharge_balance;
	private GridView gv_recharge_sum;
	private ListView paymentList;
	/**
	 * This is an index into AMOUNTS, not a sum. It starts at 0, so "10" is selected until the user
	 * taps another cell.
	 */
	private int checkAmount = 0;
	private ArrayAdapter<String> amountAdp;

	/**
	 * One client with a 10000 ms timeout serves both the balance request and the order request.
	 */
	private AbHttpUtil httpUtil = null;
	private String userId;
	czlsApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_myaccount_recharge);
		mApplication = (czlsApplication) getApplication();
		mApplication.addActivity(this);
		httpUtil = AbHttpUtil.getInstance(this);
		httpUtil.setTimeout(10000);
		userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");

		iv_recharge_back = (ImageView) findViewById(R.id.iv_recharge_back);
		tv_recharge_balance = (TextView) findViewById(R.id.tv_recharge_balance);
		gv_recharge_sum = (GridView) findViewById(R.id.gv_recharge_sum);
		paymentList = (ListView) findViewById(R.id.paymentList);

		// getView appends 元 to each amount and paints the selected cell. For example, position 2
		// reads "50元" and turns white on bg_check when checkAmount is 2.
		amountAdp = new ArrayAdapter<String>(this, R.layout.item_recharge_grid, R.id.text_recharge, AMOUNTS) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setText(AMOUNTS[position] + "元");
				tv.setBackgroundResource(position == checkAmount ? R.drawable.bg_check : R.drawable.bg_uncheck);
				tv.setTextColor(position == checkAmount ? Color.WHITE : Color.DKGRAY);
				return tv;
			}
		};
		gv_recharge_sum.setAdapter(amountAdp);
		gv_recharge_sum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Redrawing every cell after moving the index keeps exactly one cell highlighted.
				checkAmount = position;
				amountAdp.notifyDataSetChanged();
			}
		});

		// 目前只有微信支付
		paymentList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				new String[] { "微信支付" }));
		paymentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The only row is checked from the start, so the list always shows WeChat pay as chosen.
		paymentList.setItemChecked(0, true);

		iv_recharge_back.setOnClickListener(this);
		findViewById(R.id.confirm_recharge).setOnClickListener(this);
		// The balance is loaded once here. After that it is reloaded only from onResp, after a
		// payment attempt.
		loadBalance();
	}

	/** 当前余额 */
	private void loadBalance() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("userId", userId);
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("sign", CommonUtil.sortingParams(map));
		httpUtil.get(Global.serverPath + "getAccount?", params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				if (GsonTools.getState(content).equals("success")) {
					// On success, the message field is the balance. It is kept in SharedPrefsUtil
					// under "balance" as well as shown.
					String balance = GsonTools.getMessage(content);
					SharedPrefsUtil.putValue(Global.mContext, "balance", balance);
					tv_recharge_balance.setText("当前余额：" + balance + " 龙豆");
				} else {
					AbToastUtil.showToast(Global.mContext, GsonTools.getErrorMsg(content));
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(Global.mContext, error.getMessage());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_recharge_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.confirm_recharge:
			// The amount string sent is the one at the selected index, for example "100" when
			// checkAmount is 3.
			order(AMOUNTS[checkAmount]);
			break;
		default:
			break;
		}
	}

	/** 向服务器下充值订单 */
	private void order(String money) {
		AbDialogUtil.showLoadDialog(this, R.drawable.progress_circular, "订单提交中...");
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("userId", userId);
		map.put("money", money);
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("money", money);
		params.put("sign", CommonUtil.sortingParams(map));
		httpUtil.get(Global.serverPath + "recharge?", params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(RechargeActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, final String content) {
				if (!GsonTools.getState(content).equals("success")) {
					AbToastUtil.showToast(Global.mContext, GsonTools.getErrorMsg(content));
					return;
				}
				// 充值金额乘以兑换比例即可得的龙豆
				String money = GsonTools.getMoney(content);
				// BigDecimal avoids float rounding, and stripTrailingZeros with toPlainString
				// prints a whole number. For example, money "30" with a rate of "10" gives 300,
				// not 3E+2, and "10.00" times "1.5" gives 15.
				String beans = new BigDecimal(money).multiply(new BigDecimal(GsonTools.getRateOfExchange(content)))
						.stripTrailingZeros().toPlainString();
				new AlertDialog.Builder(RechargeActivity.this).setTitle("确认充值")
						.setMessage("订单号：" + GsonTools.getOrderNum(content) + "\n支付 " + money + " 元，获得 " + beans + " 龙豆")
						.setPositiveButton("微信支付", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Payment starts only from the positive button. Cancelling the
								// dialog leaves the order unpaid and sends nothing to WeChat.
								wxPay(RechargeActivity.this, RechargeActivity.this, content);
							}
						}).setNegativeButton("取消", null).show();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(Global.mContext, error.getMessage());
			}
		});
	}

	/** 把服务器下的订单交给微信支付，结果交给handler的onResp */
	static void wxPay(Activity activity, IWXAPIEventHandler handler, String content) {
		// The WeChat app id comes from the server response, so the same code pays for both top-ups
		// and memberships. The API is registered under that id before any request is sent.
		String appId = GsonTools.getAppid(content);
		IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
		api.registerApp(appId);
		// The activity's current Intent goes to handleIntent with the handler, so a WeChat
		// response carried by that Intent reaches the handler's onResp.
		api.handleIntent(activity.getIntent(), handler);
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = GsonTools.getMchId(content);
		req.prepayId = GsonTools.getPrepayId(content);
		req.nonceStr = GsonTools.getNonceStr(content);
		req.timeStamp = GsonTools.getTimeStamp(content);
		// "Sign=WXPay" is the fixed package value of WeChat app pay. All other fields, including
		// the sign, are taken as the server produced them.
		req.packageValue = "Sign=WXPay";
		req.sign = GsonTools.getWXSign(content);
		api.sendReq(req);
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK counts as paid. Cancel and error codes get the not-credited message.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			AbToastUtil.showToast(Global.mContext, "充值成功");
		} else {
			AbToastUtil.showToast(Global.mContext, "支付未完成，充值未到账");
		}
		// The balance is reloaded after every result, paid or not, so the screen shows what the
		// server currently holds.
		loadBalance();
	}

	@Override
	protected void onDestroy() {
		mApplication.removeActivity(this);
		super.onDestroy();
	}
}
