/*
 * Drives a data-download picker. On creation, a task either fetches the missions for a preset
 * scheme id or fetches the scheme list, then shows one of three fragments in one frame layout.
 * Each server call is a blocking OkHttp request carrying the token and user id. A reply code "100"
 * means success; "106" triggers one synchronous re-login through the shared listener and a single
 * retry. The flag field carries the outcome from doingOperate to resultOperate, and
 * loginErrorState decides whether an error dialog also returns the user to login. Fragments call
 * the finish methods, which hand the chosen mission or scope back through setResult.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bussiness.AutoLoginBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.fragment.DownLoadRangeFragment;
import cn.dradavo.mapzone.fragment.DownLoadSchemeFragment;
import cn.dradavo.mapzone.fragment.DownTaskFragment;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzoneloginmodule.LoginInfo;
import cn.dradavo.mapzoneloginmodule.LoginResultListener;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.tordedor.bean.DownLoadMissionsBean;
import com.tordedor.bean.DownLoadSchemeBean;
import com.tordedor.bean.DownLoadScopeBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadDataActivity extends MzTitleBarActivity {
	/**
	 * Public request and result codes plus extra keys that a caller uses to start this screen and
	 * read back either a mission (RESULT_CODE_MISSION) or a scheme scope (RESULT_CODE_SCHEME).
	 */
	public static final int REQUEST_CODE = 455;
    public static final String RESULT_KEY_MISSION = "KEY_MISSION";
	public static final int RESULT_CODE_MISSION = 4863;
	/**
	 * Values for flag. doingOperate sets one and resultOperate switches on it, so each must stay
	 * distinct from the initial -1, which matches no case.
	 */
	private static final int RESPONSE_ERROR = 0;
	private static final int SHOW_SCHEME_FRAGMENT = 1;
	private static final int SHOW_TASK_FRAGMENT = 2;
	public static final int RESULT_CODE_SCHEME = 4864;
	public static final String RESULT_KEY_SCHEME_NAME = "SCHEME_NAME";
    public static final String RESULT_KEY_SCHEME_PROJECT_NAME = "SCHEME_PROJECT_NAME";
	public static final String RESULT_KEY_SCHEME_SCOPE = "SCHEME_SCOPE";
	public static final String RESULT_KEY_SCHEME_SCOPE_JSON = "SCHEME_SCOPE_JSON";
	public static final String RESULT_KEY_SCHEME_ID = "SCHEME_ID";
    /**
     * Connect, read and write timeouts are each 3600 seconds, so one call may block the background
     * task for up to an hour per phase before an IOException surfaces.
     */
    private OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(3600, TimeUnit.SECONDS).readTimeout(3600, TimeUnit.SECONDS).writeTimeout(3600, TimeUnit.SECONDS).build();
	/**
	 * Captured once when the activity is constructed. getSchemesList, getSchemeInfo, getScope and
	 * getMissionExist read this field, while getMissionList reads
	 * LoginSet.userLogin.getLoginInfo() afresh on every call.
	 */
	private LoginInfo loginInfo = LoginSet.userLogin.getLoginInfo();
	/**
	 * Filled by the scheme-list branch of onCreate_try, sorted in place, and then handed to
	 * schemeFragment, so the fragment and this activity share the same list object.
	 */
	private List<DownLoadSchemeBean> beans = new ArrayList<DownLoadSchemeBean>();
	private DownTaskFragment taskFragment;
	private DownLoadSchemeFragment schemeFragment;
	private DownLoadRangeFragment rangeFragment;
    /**
     * Starts at -1, which resultOperate ignores, and is set on every path of the first
     * doingOperate before it returns.
     */
    private int flag = -1;
    /**
     * Holds the message recorded by loginResultListener so a failed re-login can be shown to the
     * user instead of a server reply.
     */
    private String loginErrorLog="";
    /**
     * The listener also stores -1, which getSchemesListError and the scheme-info dialog treat as a
     * cleared login.
     */
    private int loginErrorState=1;//0---token失效，自动登录失败 1---成功
    /**
     * Passed to getPublicKeyNotOpenThread on every "106" retry. It copies the raw result into
     * loginErrorState, so any value other than 0 or -1 leaves loginErrorLog untouched.
     */
    private LoginResultListener loginResultListener=new LoginResultListener() {
        @Override
        public void onLoginResult(int isSuccess, String errorHint) {
            loginErrorState=isSuccess;
            if(isSuccess==0){
                loginErrorLog = "token失效，自动登录失败：" + errorHint;
            }
            // A result of -1 additionally wipes the stored encrypted login JSON and the in-memory
            // LoginInfo. Later calls to LoginSet.userLogin.getLoginInfo(), including inside
            // getMissionList, then return whatever that setter leaves behind.
            if(isSuccess==-1){
                MapzoneConfig.getInstance().putString(LoginSet.userLogin.LOGININFO_ENCRYPT_JSON,"");
                LoginSet.userLogin.setLoginInfo(null);
                loginErrorLog = "token失效，自动登录失败：" + errorHint;
            }
        }
    };
	@Override
	protected boolean keycodeBack() {
		// Only when the scheme list was loaded does Back step from the task or range fragment back
		// to the scheme fragment, returning true. Otherwise it returns false without touching the
		// fragments.
		if (null != schemeFragment) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.download_data_framelayout);
			if (null != fragment && fragment instanceof DownTaskFragment) {
				setTitle("数据下载（选择方案）");
				getSupportFragmentManager().beginTransaction().replace(R.id.download_data_framelayout, schemeFragment).commit();
				return true;
			}else if (null != fragment && fragment instanceof DownLoadRangeFragment) {
				setTitle("数据下载（选择方案）");
				getSupportFragmentManager().beginTransaction().replace(R.id.download_data_framelayout, schemeFragment).commit();
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		super.setContentView(R.layout.download_data_activity);
		setTitle("数据下载");
		setActionInfo("数据下载");
		// Runs a background operation whose return value is an error string when flag is
		// RESPONSE_ERROR; the 0 or null returned on success is never read.
		new MzCommonTask(this, "请稍等", new CommonTaskListener() {
			public Object doingOperate() {
                // Reset before each network attempt so that a -1 left from an earlier failure
                // cannot trigger the login redirect in a later error dialog.
                loginErrorState=1;
				// A non-empty preset scheme id skips scheme selection and loads that scheme's
				// missions directly; an empty one loads the scheme list.
				if(!"".equals(Constances.downloadDataSchemeId)){
					Response response_get_missionlist;
					java.util.List<DownLoadMissionsBean> downLoadMissionsBeans = new ArrayList<>();
					try {
						response_get_missionlist = getMissionList(Constances.downloadDataSchemeId);
						// Each successful mission entry is turned into a bean. Missing fields
						// default to "" for strings, 1 for both enable flags and 0 for
						// downloadCount.
						if (response_get_missionlist.code() == 200) {
							String val_jstr = response_get_missionlist.body().string();
							JSONObject valObj_scheme_list = new JSONObject(val_jstr);
							String val_code = valObj_scheme_list.getString("code");
							if (val_code.equals("100")) {
								JSONArray valArrSchemes = valObj_scheme_list.getJSONArray("data");
								for (int s = 0; s < valArrSchemes.length(); s++) {
									JSONObject valObj_scheme = valArrSchemes.getJSONObject(s);
									String createTime=valObj_scheme.has("createTime") ? valObj_scheme.getString("createTime") : "";
									String createUserID=valObj_scheme.has("createUserID") ? valObj_scheme.getString("createUserID"):"";
									int enableDownload=valObj_scheme.has("enableDownload") ? valObj_scheme.getInt("enableDownload"):1;
									int enableUpload=valObj_scheme.has("enableUpload") ? valObj_scheme.getInt("enableUpload"):1;
									String missionID=valObj_scheme.has("missionID") ? valObj_scheme.getString("missionID") : "";
									String missionName=valObj_scheme.has("missionName") ? valObj_scheme.getString("missionName"):"";
									int downloadCount=valObj_scheme.has("downloadCount") ? valObj_scheme.getInt("downloadCount") : 0;
									DownLoadMissionsBean bean = new DownLoadMissionsBean(createTime, createUserID, enableDownload, enableUpload, missionID, missionName, downloadCount, Constances.downloadDataSchemeId);
									downLoadMissionsBeans.add(bean);
								}
							} else if (val_code.equals("106")){
								LoginInfo info=LoginSet.userLogin.getLoginInfo();
                                boolean success=LoginSet.userLogin.getPublicKeyNotOpenThread(info.getUser(), info.getPwd(),loginResultListener);
                                if (success) {
									response_get_missionlist = getMissionList(Constances.downloadDataSchemeId);
									if (response_get_missionlist.code() == 200) {
										val_jstr = response_get_missionlist.body().string();
										valObj_scheme_list = new JSONObject(val_jstr);
										val_code = valObj_scheme_list.getString("code");
										if (val_code.equals("100")) {
											JSONArray valArrSchemes = valObj_scheme_list.getJSONArray("data");
											for (int s = 0; s < valArrSchemes.length(); s++) {
												JSONObject valObj_scheme = valArrSchemes.getJSONObject(s);
												String createTime=valObj_scheme.has("createTime") ? valObj_scheme.getString("createTime") : "";
												String createUserID=valObj_scheme.has("createUserID") ? valObj_scheme.getString("createUserID"):"";
												int enableDownload=valObj_scheme.has("enableDownload") ? valObj_scheme.getInt("enableDownload"):1;
												int enableUpload=valObj_scheme.has("enableUpload") ? valObj_scheme.getInt("enableUpload"):1;
												String missionID=valObj_scheme.has("missionID") ? valObj_scheme.getString("missionID") : "";
												String missionName=valObj_scheme.has("missionName") ? valObj_scheme.getString("missionName"):"";
												int downloadCount=valObj_scheme.has("downloadCount") ? valObj_scheme.getInt("downloadCount") : 0;
												DownLoadMissionsBean bean = new DownLoadMissionsBean(createTime, createUserID, enableDownload, enableUpload, missionID, missionName, downloadCount, Constances.downloadDataSchemeId);
												downLoadMissionsBeans.add(bean);
											}
                                        } else {
                                            flag = RESPONSE_ERROR;
											return val_jstr;
										}
                                    } else {
                                        flag = RESPONSE_ERROR;
										// The response is closed before the error is returned,
										// because no body is read on a non-200 path; code() still
										// works after close.
										response_get_missionlist.close();
										return "获取方案列表失败 code="+response_get_missionlist.code();
									}
                                } else {
                                    flag = RESPONSE_ERROR;
                                    return loginErrorLog;
                                }
							}else {
								flag = RESPONSE_ERROR;
								return val_jstr;
							}
						} else {
							flag = RESPONSE_ERROR;
							response_get_missionlist.close();
							return "获取任务列表失败 code="+response_get_missionlist.code();
						}
					} catch (IOException e) {
						flag = RESPONSE_ERROR;
						return "获取任务列表失败" + e.toString() + " 地址：http://"+ Constances.getSERVICE_IP()+"/v1/missions.do";
					} catch (JSONException e1) {
						flag = RESPONSE_ERROR;
						return "解析任务列表json失败：" + e1.toString();
					}
					// Orders missions with a higher enableDownload first. Because Collections.sort
					// is stable, entries with equal values keep their server order; for example,
					// values 0,1,1 become 1,1,0.
					Collections.sort(downLoadMissionsBeans,new SortByEnable());
					taskFragment = new DownTaskFragment();
					taskFragment.setDownLoadMissionsBeans(downLoadMissionsBeans);
					taskFragment.setSchemeID(Constances.downloadDataSchemeId);
					flag = SHOW_TASK_FRAGMENT;
					return 0;
				}else {
					Response response;
					String jstr;
					try {
						response = getSchemesList();
						if (response.code() == 200) {
							jstr = response.body().string();
							JSONObject valObj_scheme_list = new JSONObject(jstr);
							String val_code = valObj_scheme_list.getString("code");
							// The scheme branch handles "106" before the generic check. After a
							// successful retry it falls through to the shared parsing below only
							// if the retried code is "100".
							if (val_code.equals("106")){
                                LoginInfo info=LoginSet.userLogin.getLoginInfo();
                                boolean success=LoginSet.userLogin.getPublicKeyNotOpenThread(info.getUser(), info.getPwd(),loginResultListener);
                                if (success) {
                                    response = getSchemesList();
                                    if (response.code() == 200) {
                                        jstr = response.body().string();
                                        valObj_scheme_list = new JSONObject(jstr);
                                        val_code = valObj_scheme_list.getString("code");
                                        if (!val_code.equals("100")) {
                                            flag = RESPONSE_ERROR;
                                            return jstr;
                                        }
                                    } else {
                                        flag = RESPONSE_ERROR;
                                        response.close();
                                        return "获取方案列表失败 code="+response.code();
                                    }
                                } else {
                                    flag = RESPONSE_ERROR;
                                    return loginErrorLog;
                                }
                            }else if (!val_code.equals("100")) {
								flag = RESPONSE_ERROR;
								return jstr;
							}
							// Unlike the mission fields, createTime, schemeID and schemeName are
							// required here, so a scheme missing any of them throws JSONException
							// and the whole list is reported as a parse error. Only enable
							// defaults to 1.
							JSONArray valArrSchemes = valObj_scheme_list.getJSONArray("data");
							for (int s = 0; s < valArrSchemes.length(); s++) {
								JSONObject valObj_scheme = valArrSchemes.getJSONObject(s);
								String createTime=valObj_scheme.getString("createTime");
								int enable=valObj_scheme.has("enable") ? valObj_scheme.getInt("enable"):1;
								String schemeID=valObj_scheme.getString("schemeID");
								String schemeName=valObj_scheme.getString("schemeName");
								DownLoadSchemeBean bean = new DownLoadSchemeBean(createTime, enable, schemeID, schemeName);
								beans.add(bean);
							}
						} else {
							flag = RESPONSE_ERROR;
							response.close();
							return "获取方案列表失败 code="+response.code();
						}
					} catch (IOException e) {
						flag = RESPONSE_ERROR;
						return "" + e.toString();
					} catch (JSONException e) {
						flag = RESPONSE_ERROR;
						return "" + e.toString();
					}
					// Sorts schemes with a higher enable first, then gives the fragment the
					// activity's client so its own requests share the same timeouts.
					Collections.sort(beans,new SchemeSortByEnable());
					schemeFragment = new DownLoadSchemeFragment();
					schemeFragment.setOkHttpClient(okHttpClient);
					schemeFragment.setBeans(beans);
					flag = SHOW_SCHEME_FRAGMENT;
				}
				return null;
			}

			@Override
			public boolean resultOperate(Context context, Object result) {
				switch (flag) {
					case SHOW_TASK_FRAGMENT:
						setTitle("数据下载（选择任务）");
						getSupportFragmentManager().beginTransaction().replace(R.id.download_data_framelayout, taskFragment).commit();
						break;
					case SHOW_SCHEME_FRAGMENT:
						// When exactly one scheme comes back, the list screen is skipped and its
						// details are fetched at once. An empty list still shows the scheme
						// fragment.
						if (beans.size() == 1) {
							getSchemeInfo(beans.get(0));
						} else {
							setTitle("数据下载（选择方案）");
							getSupportFragmentManager().beginTransaction().replace(R.id.download_data_framelayout, schemeFragment).commit();}
						break;
					// Only this case reads result, so each RESPONSE_ERROR path above must return a
					// String or the cast fails.
					case RESPONSE_ERROR:
						String strLog= (String) result;
						getSchemesListError(strLog);
				}
				return false;
			}

			@Override
			public void resultCancel(Context context) {
			}
		}).execute();
	}


    /* 获取方案详情*/
    public Response getSchemeInfo(String schemeID) throws IOException {
        // Performs a blocking GET to scheme_info.do with the scheme id, token and user id as query
        // parameters, and returns the unread Response; the caller must consume or close it.
        Request.Builder builder = new Request.Builder();
        HttpUrl.Builder builderUrl = HttpUrl.parse("http://"+ Constances.getSERVICE_IP()+"/"+Constances.downloadDataSchemeProject+"/v1/scheme_info.do").newBuilder();
        builderUrl.addQueryParameter("scheme_id", schemeID);
        builderUrl.addQueryParameter("token", loginInfo.getToken());
        builderUrl.addQueryParameter("user_id", loginInfo.getUserID());
        builder.url(builderUrl.build());
        Request request = builder.build();
        return this.okHttpClient.newCall(request).execute();
    }

    /**
     * Loads one scheme's scope tree in the background and, on success, stores a new range fragment
     * that resultOperate then displays. A null result means success, and any string is an error
     * message.
     */
    private void getSchemeInfo(DownLoadSchemeBean schemebean){
		new MzCommonTask(this, "请稍等", new CommonTaskListener() {
			public Object doingOperate() {
				try {
					loginErrorState=1;
					// Two parallel views of the same beans keyed by top-level label: an ordered
					// list per label, and a scopeID lookup per label. A repeated label overwrites
					// both earlier entries, and a repeated scopeID within a label stays twice in
					// the list but once, as the last one, in the map.
					Map<String, List<DownLoadScopeBean>> topscopeBeans = new HashMap<>();
					Map<String, Map<String, DownLoadScopeBean>> topscopeBeanMap = new HashMap<>();
					Response response = getSchemeInfo(schemebean.getSchemeID());
					String jstr = response.body().string();
					JSONObject valObj_scheme_list = new JSONObject(jstr);
					String val_code = valObj_scheme_list.getString("code");
					// The first reply is parsed without checking its HTTP status, whereas the
					// retry after a "106" re-login does check for 200 before reading the body.
					if (val_code.equals("106")){
						LoginInfo info=LoginSet.userLogin.getLoginInfo();
                        boolean success=LoginSet.userLogin.getPublicKeyNotOpenThread(info.getUser(), info.getPwd(),loginResultListener);
                        if (success) {
							response = getSchemeInfo(schemebean.getSchemeID());
							if (response.code() == 200) {
								jstr = response.body().string();
								valObj_scheme_list = new JSONObject(jstr);
								val_code = valObj_scheme_list.getString("code");
								if (!val_code.equals("100")) {
									return jstr;
								}
							} else {
								response.close();
								return "获取方案详情失败 code="+response.code();
							}
                        } else {
                            return loginErrorLog;
                        }
					}else if (!val_code.equals("100")) {
						return jstr;
					}
					JSONObject valObj_data = valObj_scheme_list.getJSONObject("data");
					String schemeName = valObj_data.getString("schemeName");
					JSONArray valArrTopScopes = valObj_data.getJSONArray("topScopeCodes");
					for (int i = 0; i < valArrTopScopes.length(); i++) {
						List<DownLoadScopeBean> scopeBeans = new ArrayList<>();
						Map<String, DownLoadScopeBean> scopeBeanMap = new HashMap<>();
						JSONObject valObj_topScope = valArrTopScopes.getJSONObject(i);
						String lableName = valObj_topScope.getString("lableName");
						JSONArray valArrSubScopes = valObj_topScope.getJSONArray("subScopes");
						for (int j = 0; j < valArrSubScopes.length(); j++) {
							JSONObject valObj_subScope = valArrSubScopes.getJSONObject(j);
							// Each scope bean starts with 0 as its first constructor argument and
							// keeps the whole sub-scope JSON object, which getScope later sends
							// back as the scope form field.
							DownLoadScopeBean bean = new DownLoadScopeBean(0, valObj_subScope.getString("scopeCode"), valObj_subScope.getString("scopeID"), valObj_subScope.getString("scopeName"), valObj_subScope);
							scopeBeans.add(bean);
							scopeBeanMap.put(bean.getScopeID(), bean);
						}
						topscopeBeans.put(lableName, scopeBeans);
						topscopeBeanMap.put(lableName, scopeBeanMap);
					}
					DownLoadRangeFragment fragment = new DownLoadRangeFragment();
					fragment.setSchemeID(schemebean.getSchemeID());
					fragment.setSchemeName(schemeName);
					fragment.setTopscopeBeans(topscopeBeans);
					fragment.setTopscopeBeanMap(topscopeBeanMap);
					// The fragment is stored on the activity here and fetched again in
					// resultOperate through getRangeFragment, so that step relies on this
					// assignment having happened.
					setRangeFragment(fragment);
					return null;
				} catch (IOException e) {
					return "获取方案详情失败" + e.toString() + " 地址：http://"+ Constances.getSERVICE_IP()+"/"+Constances.downloadDataSchemeProject+"/v1/scheme_info.do";
				} catch (JSONException e1) {
					return "解析方案详情json失败：" + e1.toString();
				}
			}

			@Override
			public void resultCancel(Context context) {
			}

			@Override
			public boolean resultOperate(Context arg0, Object obj) {
				// When an error is shown, the screen stays open unless the re-login cleared the
				// session (-1). In that case it optionally starts auto-login when login
				// verification is on, then finishes.
				if(obj!=null){
					String strLog= (String) obj;
					AlertDialogs.getInstance();
					AlertDialogs.showCustomViewDialog(DownLoadDataActivity.this, cn.dradavo.mapzone.constances.Constances.app_name, strLog, true, new AlertDialogs.DialogOnClickListener() {
						@Override
						public void onClickListener_try(View v, Dialog dialog) {
							dialog.dismiss();
							if (loginErrorState == -1) {
								if (APPConfiguration.MainPager.isLoginVerification) {
									AutoLoginBiz.getInstance();
									AutoLoginBiz.login(DownLoadDataActivity.this, false);}
								finish();
							}
						}
					});
				} else {getSupportFragmentManager().beginTransaction().replace(R.id.download_data_framelayout, getRangeFragment()).commit();
				setTitle("数据下载（选择范围）");}
				return false;
			}
        }).execute();
    }


    /* 获取方案列表 */
    private Response getSchemesList() throws IOException {
		// Blocking GET for the scheme list that also sends the deputyId read from the app's string
		// resources, so which schemes come back depends on that resource.
		Request.Builder builder = new Request.Builder();
		HttpUrl.Builder builderUrl = HttpUrl.parse("http://" + Constances.getSERVICE_IP() + "/" + Constances.downloadDataSchemeProject + "/v1/schemes.do").newBuilder();
		builderUrl.addQueryParameter("token", loginInfo.getToken());
        builderUrl.addQueryParameter("user_id", loginInfo.getUserID());
		builderUrl.addQueryParameter("deputyId", context.getResources().getString(R.string.secondary_mapzone_id));
		builder.url(builderUrl.build());
		Request request = builder.build();
		return this.okHttpClient.newCall(request).execute();
    }
    /**
     * Shows a failure message whose button always finishes the activity, and opens auto-login as
     * well only when the session was cleared and login verification is enabled.
     */
    public void getSchemesListError(String strLog){
		AlertDialogs.getInstance();
		AlertDialogs.showCustomViewDialog(DownLoadDataActivity.this, cn.dradavo.mapzone.constances.Constances.app_name, strLog, true, new AlertDialogs.DialogOnClickListener() {
			@Override
			public void onClickListener_try(View v, Dialog dialog) {
				finish();
				if (loginErrorState == -1 && APPConfiguration.MainPager.isLoginVerification) {
					AutoLoginBiz.getInstance();
					AutoLoginBiz.login(DownLoadDataActivity.this, false);
				}
			}
		});
    }

	/* 获取方案范围 */
	public Response getScope(DownLoadScopeBean bean, String schemeID) throws IOException {
		// Posts a multipart form whose scope part is the stored sub-scope JSON rendered as a
		// string, and returns the raw Response for the caller to read and close.
		MultipartBody body = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
                .addFormDataPart("token",loginInfo.getToken())
                .addFormDataPart("user_id",loginInfo.getUserID())
                .addFormDataPart("scheme_id",schemeID)
                .addFormDataPart("scope",bean.getScopeJson().toString())
				.build();
        Request request = new Request.Builder()
                .url("http://" + Constances.getSERVICE_IP() + "/"+Constances.downloadDataSchemeProject+"/v1/scope.do")
                .post(body)
                .build();
		return this.okHttpClient.newCall(request).execute();
	}

	/*  获取任务列表 */
	public Response getMissionList(String schemeID) throws IOException {
		// Sends a URL-encoded form rather than a multipart one, and takes the token and user id
		// from the current login each time, so the retry after a successful re-login reads
		// whatever login LoginSet then holds.
		FormBody body_const = new FormBody.Builder()
				.add("token",LoginSet.userLogin.getLoginInfo().getToken())
				.add("user_id",LoginSet.userLogin.getLoginInfo().getUserID())
				.add("scheme_id",schemeID)
				.build();
		Request request_list = new Request.Builder()
			.url("http://"+ Constances.getSERVICE_IP()+"/"+Constances.downloadDataSchemeProject+"/v1/missions.do")
			.post(body_const)
			.build();
		return this.okHttpClient.newCall(request_list).execute();
	}

	/**
	 * Returns the chosen mission to the caller under RESULT_KEY_MISSION with RESULT_CODE_MISSION,
	 * then closes this screen.
	 */
	public void  finishByMission(DownLoadMissionsBean missionsBean){
		Intent intent = new Intent();
		intent.putExtra(RESULT_KEY_MISSION,missionsBean);
		DownLoadDataActivity.this.setResult(RESULT_CODE_MISSION, intent);
		DownLoadDataActivity.this.finish();
	}

	/*  根据范围信息获取预期任务ID */
	public Response getMissionExist(String scopes,String schemeID) throws IOException {
		// Posts the scheme id and a scopes string that the caller has already formatted. The
		// blocking call must run off the main thread like the other requests here.
		MultipartBody body = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("token",loginInfo.getToken())
				.addFormDataPart("user_id",loginInfo.getUserID())
				.addFormDataPart("scheme_id",schemeID)
				.addFormDataPart("scopes",scopes)
				.build();

        Request request = new Request.Builder()
                .url("http://" + Constances.getSERVICE_IP() + "/" + Constances.downloadDataSchemeProject + "/v1/getMissionIdBySchemeAndScopes.do")
                .post(body)
                .build();

		return this.okHttpClient.newCall(request).execute();
	}


	/**
	 * Returns the selected scope, its JSON, the scheme id and name and the project name under the
	 * RESULT_KEY_SCHEME_* keys with RESULT_CODE_SCHEME, then closes the screen.
	 */
	public void finishByScope(String scope,String scope_json,String schemeID,String schemeName,String schemProjectName){
		Intent intent = new Intent();
		intent.putExtra(RESULT_KEY_SCHEME_SCOPE,scope);
		intent.putExtra(RESULT_KEY_SCHEME_ID,schemeID);
		intent.putExtra(RESULT_KEY_SCHEME_NAME,schemeName);
		intent.putExtra(RESULT_KEY_SCHEME_SCOPE_JSON,scope_json);
        intent.putExtra(RESULT_KEY_SCHEME_PROJECT_NAME,schemProjectName);
		DownLoadDataActivity.this.setResult(RESULT_CODE_SCHEME, intent);
		DownLoadDataActivity.this.finish();
	}



	/**
	 * Accessors let the hosted fragments and the background tasks swap the fragment instances this
	 * activity shows; replacing schemeFragment changes what Back returns to.
	 */
	public DownTaskFragment getTaskFragment() {
		return taskFragment;
	}

	public void setTaskFragment(DownTaskFragment taskFragment) {
		this.taskFragment = taskFragment;
	}

	public DownLoadSchemeFragment getSchemeFragment() {
		return schemeFragment;
	}

	public void setSchemeFragment(DownLoadSchemeFragment schemeFragment) {
		this.schemeFragment = schemeFragment;
	}

	public DownLoadRangeFragment getRangeFragment() {
		return rangeFragment;
	}

	public void setRangeFragment(DownLoadRangeFragment rangeFragment) {
		this.rangeFragment = rangeFragment;
	}

	/**
	 * Raw comparator that casts both arguments to DownLoadMissionsBean. Larger isEnableDownload()
	 * sorts first, and equal values compare as 0 so stable sorting keeps their order.
	 */
	class SortByEnable implements Comparator{
		public int compare(Object o1, Object o2) {
			DownLoadMissionsBean s1 = (DownLoadMissionsBean) o1;
			DownLoadMissionsBean s2 = (DownLoadMissionsBean) o2;
			if(s1.isEnableDownload()>s2.isEnableDownload()){
				return -1;
			}else if(s1.isEnableDownload()==s2.isEnableDownload()){
				return 0;
			}else
				return 1;
		}

	}

	/**
	 * Same descending order as SortByEnable but on DownLoadSchemeBean.getEnable(); passing any
	 * other bean type throws ClassCastException.
	 */
	class SchemeSortByEnable implements Comparator{
		public int compare(Object o1, Object o2) {
			DownLoadSchemeBean s1 = (DownLoadSchemeBean) o1;
			DownLoadSchemeBean s2 = (DownLoadSchemeBean) o2;
			if(s1.getEnable()>s2.getEnable()){
				return -1;
			}else if(s1.getEnable()==s2.getEnable()){
				return 0;
			}else
				return 1;
		}

	}

}
