/*
 * Offers a QR-scan entry that starts QRcodeActivity and, when it returns RESULT_OK under
 * SCANNER_REQUEST_CODE, acts on the scanned "result" string. For a URL the pattern finds, it looks
 * for an "id" or "num_iid" query value. With one, NetworkApi.taobaoTdjApi is called with it and
 * the user token, and TaobaoTdjHandler opens TaobaoViewActivity with the returned title and
 * itemUrl. Without one, the scanned URL itself is opened in TaobaoViewActivity, and the
 * taobaoIntent field is reused by both paths.
 */
package com.quadelix.kaixinfanli;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.quadelix.models.TDJModel;
import com.quadelix.utils.L;
import com.quadelix.utils.NetworkApi;
import com.quadelix.utils.T;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class FoundFragment extends Fragment {
	
	private View fragmentView;
	private RequestParams params;
	private Intent taobaoIntent;
	private RelativeLayout qrScanner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.frag_found, container, false);
		prepareFoundView();
		return fragmentView;
	}
	
	private void prepareFoundView() {
		/* 初始化扫描二维码的布局 */
		qrScanner = (RelativeLayout) fragmentView.findViewById(R.id.qrScaner);
		qrScanner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent qrcodeScanner = new Intent(getActivity(), QRcodeActivity.class);
				startActivityForResult(qrcodeScanner, NetworkApi.SCANNER_REQUEST_CODE);
			}
		});
	}
	
	private void prepareScannerResult(Bundle bundle) {
		String url = bundle.getString("result");
		if(url.equals(""))
			return;
		// Strings the pattern does not find are dropped with no feedback to the user.
		Pattern p = Pattern.compile("^http:\\/\\/[a-zA-Z\\.]+[taobao|tmall]\\.com", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(url);
		if(m.find()) {
			//判断是否是普通淘宝商品
			Uri uri = Uri.parse(url);
			String num_iid = "";
			Set<String> keys = uri.getQueryParameterNames();
			// When both keys are present "id" wins; for example ?id=123&num_iid=456 sends 123.
			if(keys.contains("id")) {
				num_iid = uri.getQueryParameter("id");
			} else if(keys.contains("num_iid")) {
				num_iid = uri.getQueryParameter("num_iid");
			}
			if(!num_iid.equals("")) {
				//走淘点金链接
				params = new RequestParams();
				params.put("num_iid", num_iid);
				// Sends the stored current-user token alongside the item id.
				params.put("token", NetworkApi.getCurrentUserToken(getActivity()));
				
				NetworkApi.taobaoTdjApi(params, new TaobaoTdjHandler());
				
			} else {
				//打开链接
				taobaoIntent = new Intent(getActivity(), TaobaoViewActivity.class);
				taobaoIntent.putExtra("title", "扫描结果");
				taobaoIntent.putExtra("url", url);
				startActivity(taobaoIntent);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		L.d("Found On Activity Result!");
		switch(requestCode) {
		case NetworkApi.SCANNER_REQUEST_CODE:
			if(resultCode == Activity.RESULT_OK) {
				// Only a RESULT_OK return is read; a cancelled scan does nothing.
				Bundle bundle = intent.getExtras();
				prepareScannerResult(bundle);
			}
			break;
		default:
			break;
		}
	}
	
	class TaobaoTdjHandler extends BaseJsonHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				String data = response.getString("data");
				Gson gson = NetworkApi.getGson();
				// A missing "data" key or JSON that Gson cannot map throws, and the catch shows
				// the default error toast instead of opening a page.
				TDJModel tdj = gson.fromJson(data, TDJModel.class);
				taobaoIntent = new Intent(getActivity(), TaobaoViewActivity.class);
				taobaoIntent.putExtra("title", tdj.title);
				taobaoIntent.putExtra("url", tdj.itemUrl);
				startActivity(taobaoIntent);
			} catch (Exception e) {
				T.showShort(getActivity(), R.string.default_error_info);
				e.printStackTrace();
			}
			
			super.onSuccess(statusCode, headers, response);
		}
	}

}
