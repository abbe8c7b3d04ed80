/*
 * Binds the main map's web tile layers to a grid of shortcut tiles, each showing the layer name, a
 * preview image and a checkmark that mirrors the layer's visibility. Tapping a tile flips its
 * visibility through the main map control's tile layer manager, refreshes the owning popup and,
 * when data is loaded, saves the map XML. Layers whose source key is in a login-protected set get
 * a grey preview while the relevant login is inactive. Turning such a layer on first goes through
 * tileLogin(), which either starts an automatic login or shows a credentials dialog; a successful
 * dialog login re-binds the grid.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.ParameterCalculationLayout;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bussiness.AutoLoginBiz;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.listen.identify.IdentifyTool;
import cn.dradavo.mapzone.util.DataTransmissionNineteen;
import cn.dradavo.mapzone.view.ShortcutLayerManagerPopupWindow;
import cn.dradavo.mapzoneloginmodule.LoginResultListener;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.listen.MzCallBack;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.lorvetec.common.util.AlertDialogBuild;
import com.calvira.dradavo.view.AlertDialogs;
import com.calvira.dradavo.view.DefaultDialogButtonListen;

import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerParameter;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 快捷图层网格适配器
 */
public class KuaiJieTuCengGridAdapter extends
		RecyclerView.Adapter<KuaiJieTuCengGridAdapter.MyViewHolder> {
	private Context context;
	private Activity activity;
	/**
	 * Popup that owns this grid; each toggle calls its refresh method so the checkmarks are
	 * rebuilt from the new layer state.
	 */
	private ShortcutLayerManagerPopupWindow container;
	private List<MzWebTileLayer> layers;
	private LayoutInflater inflater;

	/**
	 * The context must be an Activity: it is cast here and later used for runOnUiThread when a
	 * login fails, so any other Context throws ClassCastException at construction.
	 */
	public KuaiJieTuCengGridAdapter(Context context, List<MzWebTileLayer> layers, ShortcutLayerManagerPopupWindow viewGroup) {
		this.context = context;
		activity = (Activity) this.context;
		this.layers = layers;
		this.container = viewGroup;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder = new MyViewHolder(inflater.inflate(
				R.layout.shortcut_basemap_item, parent, false));
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder myViewHolder, int position) {

		// The position indexes the layer list directly, so getItemCount and this list always refer
		// to the same list.
		final ILayer layer = layers.get(position);
		final MyViewHolder holder = myViewHolder;
		String title = layer.getName();
		myViewHolder.tv.setText(title);
		Map<String, Integer> nameAndmap = Constances.nameAndmap;
		// Keys are scanned until one equals the layer name. Each non-matching key seen before that
		// resets the preview to the generic image, so a name absent from the map ends with that
		// default. An empty map leaves whatever background the recycled view already had.
		for (String key : nameAndmap.keySet()) {
			if (key.equals(title)) {
				int vluse = nameAndmap.get(key);
				String urlKey = layer.getSourceKey();
				// For this set of source keys the mapped preview is swapped for a grey one while
				// the login in force is not active: the user login when isTileLoginInvalid is set,
				// otherwise the tile login.
				if (urlKey.equals(TileLayerManager.LINDIXB_2018_KEY) || urlKey.equals(TileLayerManager.LINDIXB_2010_KEY) || urlKey.equals(TileLayerManager.LINDIXB_2017_KEY) || urlKey.equals(TileLayerManager.LINDIXB_2019_KEY) || urlKey.equals(TileLayerManager.LINDIXB_2020_KEY)) {
					if (LoginSet.isTileLoginInvalid) {
						if (!LoginSet.userLogin.isLogin()) {
							vluse = R.drawable.map_ldxb_n_meitu_hui;
						}
					} else {
						if (!LoginSet.tileLogin.isLogin()) {
							vluse = R.drawable.map_ldxb_n_meitu_hui;
						}

					}

				} else if (urlKey.equals(TileLayerManager.GUOJIAJU_10_KEY) || urlKey.equals(TileLayerManager.GUOJIAJU_13_KEY) || urlKey.equals(TileLayerManager.GUOJIAJU_16_KEY) || urlKey.equals(TileLayerManager.GUOJIAJU_17_KEY) || urlKey.equals(TileLayerManager.GUOJIAJU_18_KEY) || urlKey.equals(TileLayerManager.GUOJIAJU_19_KEY) || urlKey.equals(TileLayerManager.GUOJIAJU_20_KEY) || urlKey.equals(TileLayerManager.GUOJIAJU_JISHI_KEY) || urlKey.equals(TileLayerManager.YAMI_KEY)) {
					if (LoginSet.isTileLoginInvalid) {
						if (!LoginSet.userLogin.isLogin()) {
							vluse = R.drawable.ic_google_imager_hui;
						}
					} else {
						if (!LoginSet.tileLogin.isLogin()) {
							vluse = R.drawable.ic_google_imager_hui;
						}
					}
				}

				// The break stops the scan so later non-matching keys cannot overwrite the chosen
				// image with the default.
				myViewHolder.ivPreView.setBackgroundResource(vluse);
				break;
			} else {
				myViewHolder.ivPreView
						.setBackgroundResource(R.drawable.ic_google_imager);
			}
		}

		// 初始化显示状态
		if (!layer.getLayerVisible()) {
			myViewHolder.ivSelected.setVisibility(View.GONE);
		} else {
			myViewHolder.ivSelected.setVisibility(View.VISIBLE);
		}

		myViewHolder.itemContainer.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {
				// While map registration runs, switching is refused with a message and the layer's
				// state is left untouched.
				if(ParameterCalculationLayout.isCalulatutioning){
					AlertDialogs.getInstance().showCustomViewDialog(context, "正在进行地图配准，请不要切换底图");
					return;
				}
				String layerName = layer.getName();
				MapControl mc = MapzoneApplication.getInstance().getMainMapControl();
				// Hiding a layer needs no login check; only showing a protected layer does.
				if (layer.getLayerVisible()) {
					holder.ivSelected.setVisibility(View.GONE);
					mc.getTileLayerManager().setLayerVisible(layerName, false, true);

					container.refreshKuaiJieTuCengGridAdapter();

					// The map state is written to XML only when DataManager reports data as
					// loaded.
					if (DataManager.getInstance().isLoadData()) {
						XmlMapManager.getInstance(context).saveXml(mc);
					}
				} else {
					String urlKey = layer.getSourceKey();
					boolean tileLogin = false;

					// These are the same protected keys used during binding, merged into one
					// condition; for them tileLogin() decides whether showing may go ahead.
					if (urlKey.equals(TileLayerManager.LINDIXB_2018_KEY) || urlKey.equals(TileLayerManager.LINDIXB_2010_KEY) || urlKey.equals(TileLayerManager.LINDIXB_2017_KEY) || urlKey.equals(TileLayerManager.LINDIXB_2019_KEY) || urlKey.equals(TileLayerManager.LINDIXB_2020_KEY) || urlKey.equals(TileLayerManager.GUOJIAJU_10_KEY) || urlKey.equals(TileLayerManager.GUOJIAJU_13_KEY) || urlKey.equals(TileLayerManager.GUOJIAJU_16_KEY) || urlKey.equals(TileLayerManager.GUOJIAJU_17_KEY) || urlKey.equals(TileLayerManager.GUOJIAJU_18_KEY) || urlKey.equals(TileLayerManager.GUOJIAJU_19_KEY) || urlKey.equals(TileLayerManager.GUOJIAJU_20_KEY) || urlKey.equals(TileLayerManager.GUOJIAJU_JISHI_KEY) || urlKey.equals(TileLayerManager.YAMI_KEY)) {
						tileLogin = tileLogin();
					}
					// A true result means a login was started or a dialog was shown instead, so
					// the layer stays hidden and the user has to tap again after logging in.
					if (tileLogin) {
						return;
					}
					if (layer instanceof MzWebTileLayer) {
						MzWebTileLayer mzWebTileLayer = (MzWebTileLayer) layer;
						// When the layer carries a table ID, its data details are requested by
						// table ID and name. The callback ignores the result, so showing the layer
						// does not wait on it.
						if (!TextUtils.isEmpty(mzWebTileLayer.getTileLayerParameter().getTableID())) {
							TileLayerParameter tileLayerParameter = mzWebTileLayer.getTileLayerParameter();
							IdentifyTool.getDataDetails(tileLayerParameter.getTableID(), tileLayerParameter.getName(), new MzCallBack<String>() {
								@Override
								protected void onResult_try(boolean successFul, String result) throws Exception {

								}
							});
						}
					}
					holder.ivSelected.setVisibility(View.VISIBLE);
					MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().setLayerVisible(layerName, true, true);

					container.refreshKuaiJieTuCengGridAdapter();

					if (DataManager.getInstance().isLoadData()) {
						XmlMapManager.getInstance(context).saveXml(mc);
					}
				}
			}
		});
	}

	/**
	 * Returns true when the login in force is not active and a login has been started, and false
	 * when the layer may be shown at once. With isTileLoginInvalid set, it hands off to
	 * AutoLoginBiz; otherwise it opens a credentials dialog inflated from dialog_tile_login.
	 */
	private boolean tileLogin() {
		if (LoginSet.isTileLoginInvalid ? !LoginSet.userLogin.isLogin() :
				!LoginSet.tileLogin.isLogin()) {
			if (LoginSet.isTileLoginInvalid) {
				AutoLoginBiz.login(context);
			} else {
				View content = LayoutInflater.from(context).inflate(R.layout.dialog_tile_login, null);
				TextView loginBut = (TextView) content.findViewById(R.id.email_sign_in_button);

				final AutoCompleteTextView userNameView = (AutoCompleteTextView) content.findViewById(R.id.email);
				final EditText passwordView = (EditText) content.findViewById(R.id.password);
				// 创建登录框
				AlertDialogBuild alertDialogBuild = new AlertDialogBuild(context, "", 2);

				// The dialog can be dismissed with back or by touching outside it, which abandons
				// the login without changing any layer.
				alertDialogBuild.setView(content).setCancelable(true);
				final AlertDialog dialog = alertDialogBuild.create();
				alertDialogBuild.setButtonListen(new DefaultDialogButtonListen(dialog));
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();

				loginBut.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						userNameView.setError(null);
						passwordView.setError(null);
						String userName = userNameView.getText().toString();
						String passwrod = passwordView.getText().toString();

						boolean cancel = false;
						View focusView = null;

						// The password is checked before the user name, so when both are empty the
						// focus lands on the user name field, the last one flagged.
						if (TextUtils.isEmpty(passwrod)) {
							passwordView.setError(context.getString(R.string.error_invalid_password));
							focusView = passwordView;
							cancel = true;
						}

						if (TextUtils.isEmpty(userName)) {
							userNameView.setError(context.getString(R.string.error_invalid_email));
							focusView = userNameView;
							cancel = true;
						}

						if (cancel) {
							focusView.requestFocus();
						} else {
							String projectId = DataTransmissionNineteen.getProjectId(context);

							// The flag is read again at tap time to pick which login object is
							// initialised with its login URL and the project ID before the
							// credentials are sent.
							if (LoginSet.isTileLoginInvalid) {
								LoginSet.userLogin.init(cn.dradavo.mapzone.util.Constances.LOGIN_URL(), "1001", 1001, 1001, projectId);
							} else {
								LoginSet.tileLogin.init(cn.dradavo.mapzone.util.Constances.TILE_LOGIN_URL(), "1001", 1001, 1001, projectId);
							}
							tileLogin(userName, passwrod, dialog);
						}
					}
				});
			}
			return true;
		}
		return false;
	}

	/**
	 * Sends the credentials through the login object chosen by isTileLoginInvalid, inside an
	 * MzCommonTask that shows a progress message. The boolean that the task returns decides
	 * whether the dialog closes.
	 */
	protected void tileLogin(final String userName, final String passwrod, final AlertDialog dialog) {
		final LoginResultListener loginResultListener = new LoginResultListener() {
			@Override
			public void onLoginResult(int errorCode, final String msg) {
				// Error code -1 clears both the stored encrypted login JSON and the in-memory
				// login info of the active login object.
				if (errorCode == -1) {
					if (LoginSet.isTileLoginInvalid) {
						MapzoneConfig.getInstance().putString(LoginSet.userLogin.LOGININFO_ENCRYPT_JSON, "");
						LoginSet.userLogin.setLoginInfo(null);
					} else {
						MapzoneConfig.getInstance().putString(LoginSet.tileLogin.LOGININFO_ENCRYPT_JSON, "");
						LoginSet.tileLogin.setLoginInfo(null);
					}
				}
				// Both -1 and 0 show the failure message with the returned text. The message goes
				// through runOnUiThread, so the dialog is shown on the UI thread whichever thread
				// the listener runs on.
				if (errorCode == -1 || errorCode == 0) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "登录失败：" + msg);
						}
					});
				}
			}
		};
		MzCommonTask alertShowTask = new MzCommonTask(context, "正在登录", new CommonTaskListener() {
			@Override
			public Object doingOperate() throws Exception {
				return LoginSet.isTileLoginInvalid ? LoginSet.userLogin.getPublicKeyNotOpenThread(userName, passwrod, loginResultListener) : LoginSet.tileLogin.getPublicKeyNotOpenThread(userName, passwrod, loginResultListener);
			}

			@Override
			public boolean resultOperate(Context context, Object result) throws Exception {
				// The result is unboxed as a boolean, so doingOperate must return a non-null
				// Boolean. On true the dialog closes and every tile is re-bound, so the grey
				// previews turn to their coloured images.
				if ((boolean) result) {
					// 登录成功
					dialog.dismiss();
					// 刷新卫星图层选择框
					KuaiJieTuCengGridAdapter.this.notifyDataSetChanged();
				}
				return false;
			}

			@Override
			public void resultCancel(Context context) throws Exception {

			}
		});
		alertShowTask.execute();
	}

	@Override
	public int getItemCount() {
		return layers.size();
	}

	/**
	 * This only swaps the list reference and notifies nothing, so the caller must refresh the
	 * adapter before the new list is shown.
	 */
	public void setData(List<MzWebTileLayer> layers) {
		this.layers = layers;
	}

	/**
	 * Holds the four views of one shortcut_basemap_item row, looked up once when the row is
	 * inflated.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {
		TextView tv;
		ImageView ivSelected;
		ImageView ivPreView;
		LinearLayout itemContainer;

		public MyViewHolder(View itemView) {
			super(itemView);

			tv = (TextView) itemView
					.findViewById(R.id.shortcut_basemap_item_name);
			ivSelected = (ImageView) itemView
					.findViewById(R.id.shortcut_basemap_item_selected);
			ivPreView = (ImageView) itemView
					.findViewById(R.id.shortcut_basemap_item_preview);
			itemContainer = (LinearLayout) itemView
					.findViewById(R.id.shortcut_basemap_item);
		}
	}
}
