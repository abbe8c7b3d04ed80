/*
 * Requests a license from an online endpoint, writes it to disk, and reports the outcome through
 * the abstract success and error hooks. startAuthorization shows a progress dialog and sends a
 * request on a connection set up with one of two bundled certificates. The listener passes reply
 * code 1001 to the parser, which saves the returned data at the bean's license path. Subclasses
 * supply success and error, and may then call AuthorizationOLResult to send a separate report of
 * whether the license check passed.
 */
package com.welleren;

import android.content.Context;
import android.util.Log;

import com.calvira.dradavo.asynctask.CustomProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import zenvetro.MapzoneNetListener;
import zenvetro.MapzoneRequest;
import zenvetro.ZenveTro;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用在线api,生成lic
 */

public abstract class AuthorizationOL {

	private Context context;
	/**
	 * Supplies the license URL, the license file path, the result URL and the test flag that picks
	 * the certificate.
	 */
	private AuthorizationBeanOL bean;
	private CustomProgressDialog dialog;

	public AuthorizationOL(Context context, AuthorizationBeanOL bean) {
		super();
		this.context = context;
		this.bean = bean;
		dialog = new CustomProgressDialog(context);
		dialog.setCanceledOnTouchOutside(false);// 禁止屏幕取消
	}

	/**
	 * 开始授权全流程
	 */
	public void startAuthorization() {
		dialog.show();

		try {
			MapzoneRequest request = new MapzoneRequest(bean.getLicUrl());
			request.setZenveTroListener(authlistener);
			ZenveTro net = new ZenveTro();
			// The certificate asset is opened inside the try, so an IOException from opening it
			// skips net.call and the request is never sent.
			if (bean.isTest()) {
				net.setCertificates(context.getAssets().open("DradavoAuthTest.cer"));
			} else {
				net.setCertificates(context.getAssets().open("DradavoAuth.cer"));
			}

			net.call(request);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public CustomProgressDialog getDialog() {
		return dialog;
	}

	private MapzoneNetListener authlistener = new MapzoneNetListener() {

		@Override
		public void onFailure(String arg0) {
			dialog.dismiss();
			error(arg0);

		}

		@Override
		public void onResponse(String arg0, String arg1) {
			// Only reply code 1001 is handled; any other code is ignored and calls neither success
			// nor error.
			switch (arg0) {
			case "1001":
				analysisResponseTo1001(arg1);
				break;

			default:
				break;
			}

		}

	};

	private void analysisResponseTo1001(String arg1) {
		try {
			JSONObject jo = new JSONObject(arg1);
			String result = jo.getString(OLConstances.LICRESULT);
			if (result.equals(OLConstances.LICRESULTSUC)) {
				String data = jo.getString(OLConstances.LICDATA);
				File licFile = new File(bean.getLicPath());
				licFile.createNewFile();
				// FileOutputStream truncates an existing file, so an earlier license is replaced
				// rather than appended to.
				FileOutputStream fop = new FileOutputStream(licFile);
				try {
					// 取得字符串的所有字节数，使用指定的字符集编码方式
					byte[] contentInBytes = data.getBytes("UTF-8");
					fop.write(contentInBytes);
				} finally {
					fop.close();
				}
				// success runs only after the stream is closed, so the license file is complete
				// when the subclass reads it.
				success(bean);

			} else {
				String message = jo.getString(OLConstances.LICMESSAGE);
				error(message);
			}
		} catch (JSONException e) {
			// A reply that lacks result, data or message also ends here, because getString throws
			// JSONException for a missing key.
			error(e.toString());
		} catch (IOException e) {
			error(e.toString());
		}

	}

	public abstract void success(AuthorizationBeanOL bean);

	public abstract void error(String str);

	private MapzoneNetListener authResultlistener = new MapzoneNetListener() {

		@Override
		public void onFailure(String arg0) {
			Log.i("AuthorizationOL", "失败");

		}

		@Override
		public void onResponse(String arg0, String arg1) {
			Log.i("AuthorizationOL", "成功");
		}

	};

	/**
	 * Reports status "1" with an empty reason on success, or "2" with a reason. A null module bean
	 * reports a license file error. Status 0 maps to hardware mismatch, -1 to time out of range,
	 * and -2 to no GPS or network time. Any other status reports an unknown reason.
	 */
	protected void AuthorizationOLResult(boolean authorization, ModuleBean theModuleBean) {
		String url = "";
		if (authorization) {
			url = bean.getResultUrl("1", "");
		} else {
			if (theModuleBean == null) {
				url = bean.getResultUrl("2", "授权文件错误");
			} else {
				// 获取License的状态
				int nStatus = theModuleBean.getnLicenseStatus();
				String theStatus = "未知原因";
				switch (nStatus) {
				case 0:
					theStatus = "硬件不匹配";
					break;
				case -1:
					theStatus = "时间不在正常范围内";
					break;
				case -2:
					theStatus = "没有获取到gps时间或者网络时间";
					break;
				default:
					break;
				}
				url = bean.getResultUrl("2", theStatus);
			}

		}
		MapzoneRequest request = new MapzoneRequest(url);
		request.setZenveTroListener(authResultlistener);
		ZenveTro net = new ZenveTro();
		// Unlike startAuthorization, the request is still sent if opening the certificate fails.
		try {
			if (bean.isTest()) {
				net.setCertificates(context.getAssets().open("DradavoAuthTest.cer"));
			} else {
				net.setCertificates(context.getAssets().open("DradavoAuth.cer"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		net.call(request);
	}

}
