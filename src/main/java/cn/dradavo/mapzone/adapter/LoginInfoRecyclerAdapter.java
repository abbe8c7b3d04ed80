/*
 * Shows a RecyclerView list of login or key entries, each row with the entry's type as its name
 * and a colored status, and routes row clicks by that type string. One type opens a details screen
 * when logged in, or else a username/password dialog that runs a login task. Another type opens a
 * dialog that saves an access key to config and to shared state, and every other type is handed to
 * a static listener on MoreSettingsActivity. Each row stores its bind-time position as its view
 * tag, which the shared click listener uses to read the entry back from the list. Successful
 * actions set the entry's login flag and redraw the whole list.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.MoreSettingsActivity;
import cn.dradavo.mapzone.activity.TileLoginInfoActivity;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.util.DataTransmissionNineteen;
import cn.dradavo.mapzoneloginmodule.LoginResultListener;
import cn.dradavo.mapzoneloginmodule.LoginSet;
import cn.dradavo.mapzoneloginmodule.LoginUserState;

import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.lorvetec.common.util.AlertDialogBuild;
import com.calvira.dradavo.view.AlertDialogs;
import com.calvira.dradavo.view.DefaultDialogButtonListen;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;

public class LoginInfoRecyclerAdapter extends RecyclerView.Adapter<LoginInfoRecyclerAdapter.MyViewHolder> {
    /**
     * Used both to inflate rows and as the Activity for startActivity and runOnUiThread, so it
     * must be an Activity: the casts in the click path and in tileLogin throw otherwise.
     */
    private Context context;

    /**
     * Held as passed rather than copied, so changes made elsewhere show after
     * notifyDataSetChanged; a null list yields zero rows.
     */
    private List<LoginUserState> beans;

    private LayoutInflater inflater;

    public LoginInfoRecyclerAdapter(Context context, List<LoginUserState> beans) {
        this.beans = beans;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(inflater.inflate(
                R.layout.logininfo_list_adapter, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        LoginUserState bean = beans.get(position);
        // The position is stored as the row tag so the single shared onClickListener can find
        // which entry was tapped; it is the position at bind time.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(onClickListener);
        holder.logininfo_name.setText(bean.getType());
        // Style 0 rows show a fixed logged-in or not-logged-in label, and style 1 rows show the
        // stored key value when set or a not-set label otherwise; set is drawn green and unset
        // red.
        if (bean.getStyle() == 0) {
            if (bean.isLogin()) {
                holder.logininfo_state.setText("已登录");
                holder.logininfo_state.setTextColor(Color.GREEN);
            } else {
                holder.logininfo_state.setText("未登录");
                holder.logininfo_state.setTextColor(Color.RED);
            }
        } else if (bean.getStyle() == 1) {
            if (bean.isLogin()) {
                holder.logininfo_state.setText(bean.getKeyValue());
                holder.logininfo_state.setTextColor(Color.GREEN);
            } else {
                holder.logininfo_state.setText("未设置");
                holder.logininfo_state.setTextColor(Color.RED);
            }
        }
    }

    @Override
    public int getItemCount() {
        return beans == null ? 0 : beans.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView logininfo_name;
        TextView logininfo_state;

        public MyViewHolder(View itemView) {
            super(itemView);
            logininfo_name = (TextView) itemView.findViewById(R.id.logininfo_name);
            logininfo_state = (TextView) itemView.findViewById(R.id.logininfo_state);
        }
    }

    /**
     * One listener instance serves every row and dispatches on the entry's type text, so labels in
     * the data must match these literals exactly.
     */
    private MzOnClickListener onClickListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            // Reads back the Integer tag set in onBindViewHolder.
            int position = (Integer) v.getTag();
            LoginUserState bean = beans.get(position);
            if ("国家森林资源智慧管理平台".equals(bean.getType())) {
                if (bean.isLogin()) {
                    // Already logged in: open the details screen instead of asking for
                    // credentials.
                    Activity mActivity = (Activity) context;
                    Intent intent = new Intent(mActivity, TileLoginInfoActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    // Not logged in: build a credentials dialog in which the sign-in button, not
                    // the dialog's own buttons, starts validation.
                    View view = LayoutInflater.from(context).inflate(R.layout.dialog_tile_login, null);
                    final TextView email_sign_in_button = (TextView) view.findViewById(R.id.email_sign_in_button);
                    final AutoCompleteTextView userNameView = (AutoCompleteTextView) view.findViewById(R.id.email);
                    final EditText passwordView = (EditText) view.findViewById(R.id.password);
                    AlertDialogBuild builder = new AlertDialogBuild(context, "", 2);
                    builder.setView(view).setCancelable(true);
                    final AlertDialog mDialog = builder.create();
                    DefaultDialogButtonListen buttonListen = new DefaultDialogButtonListen(mDialog);
                    builder.setButtonListen(buttonListen);
                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.show();
                    email_sign_in_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reset errors.
                            userNameView.setError(null);
                            passwordView.setError(null);
                            // Store values at the time of the login attempt.
                            String userName = userNameView.getText()
                                    .toString();
                            String password = passwordView.getText()
                                    .toString();
                            boolean cancel = false;
                            View focusView = null;
                            // Check for a valid password.
                            if (TextUtils.isEmpty(password)) {
                                // Password is checked before the user name so that when both are
                                // empty focusView ends as the user-name field, which is above it;
                                // both fields still show their errors.
                                passwordView.setError(context.getString(R.string.error_invalid_password));
                                focusView = passwordView;
                                cancel = true;
                            }
                            // Check for a valid userName.
                            if (TextUtils.isEmpty(userName)) {
                                userNameView.setError(context.getString(R.string.error_invalid_email));
                                focusView = userNameView;
                                cancel = true;
                            }
                            if (cancel) {
                                // There was an error; don't attempt login and focus the first
                                // form field with an error.
                                focusView.requestFocus();
                            } else {
                                // Kick off a background task to perform the user login attempt.
                                String projectId = DataTransmissionNineteen.getProjectId(context);
                                // The login helper is set up with the server URL and the current
                                // project id before each attempt from this dialog, so it uses the
                                // latest project.
                                LoginSet.tileLogin.init(Constances.TILE_LOGIN_URL(),"1001",1001,1001,projectId);
                                // position is the captured row index, used after a successful
                                // login to mark that entry.
                                tileLogin(userName, password, mDialog, position);
                            }
                        }
                    });
                }
            } else if ("天地图访问key".equals(bean.getType())) {
                // The saved key, empty when none, pre-fills the input.
                String token = MapzoneConfig.getInstance().getString("TIANDITU_TOKEN_KEY", "");
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_tianditu_tile_token, null);
                //为了让TextView中的超链接可以点击跳转到默认浏览器
                final TextView get_tdt_token = (TextView) view.findViewById(R.id.get_tdt_token);
                final EditText tdt_token = (EditText) view.findViewById(R.id.tdt_token);
                tdt_token.setText(token);

                final TextView set_tdt_token = (TextView) view.findViewById(R.id.set_tdt_token);

                get_tdt_token.setLinkTextColor(context.getResources().getColor(R.color.gps_blue));
                // The highlight color tints a link while it is being touched.
                get_tdt_token.setHighlightColor(Color.parseColor("#330F88EB"));
                get_tdt_token.setMovementMethod(LinkMovementMethod.getInstance());

                AlertDialogBuild builder = new AlertDialogBuild(context, "", 2);
                builder.setView(view).setCancelable(true);
                final AlertDialog mDialog = builder.create();
                DefaultDialogButtonListen buttonListen = new DefaultDialogButtonListen(mDialog);
                builder.setButtonListen(buttonListen);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.show();
                set_tdt_token.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String tdt_token_set = tdt_token.getText().toString();
                        // An empty key gets an inline error and the dialog stays open.
                        if (TextUtils.isEmpty(tdt_token_set)) {
                            tdt_token.setError("访问key不能为空");
                        } else {
                            // A valid key is written to three places in order: persistent config,
                            // every matching entry in LoginSet.otherUserStates, and the static
                            // token read by TileLayerManager; then the dialog closes and the list
                            // redraws.
                            MapzoneConfig.getInstance().putString("TIANDITU_TOKEN_KEY", tdt_token_set);
                            for (LoginUserState state : LoginSet.otherUserStates) {
                                if ("天地图访问key".equals(state.getType())) {
                                    state.setLogin(true);
                                    state.setKeyValue(tdt_token_set);
                                }
                            }
                            TileLayerManager.TIANDITU_TOKEN = tdt_token_set;
                            mDialog.dismiss();
                            Toast.makeText(context, "天地图访问key设置成功", Toast.LENGTH_LONG).show();
                            // Redraws from beans, so the row changes only if beans holds the same
                            // entry objects that were updated in otherUserStates.
                            notifyDataSetChanged();
                        }
                    }
                });
            } else {
                // Any other type goes to the static listener with this adapter, the position and
                // the entry; when no listener is registered the click does nothing.
                if (MoreSettingsActivity.loginInfoRecyclerListen != null) {
                    MoreSettingsActivity.loginInfoRecyclerListen.loginInfoRecyclerClickListener(LoginInfoRecyclerAdapter.this, position, bean);
                }
            }
        }
    };

    /**
     * Runs the credential check through MzCommonTask with a progress message; failures come back
     * through loginResultListener, success through the task's boolean result.
     */
    protected void tileLogin(final String userName, final String password, final AlertDialog mDialog, final int position) {
        final Activity mActivity = (Activity) context;
        LoginResultListener loginResultListener = new LoginResultListener() {
            @Override
            public void onLoginResult(int resultCode, final String message) {
                if (resultCode == -1) {
                    // Code -1 also empties the stored encrypted login info and clears the
                    // in-memory login info, so no earlier credentials remain.
                    MapzoneConfig.getInstance().putString(LoginSet.tileLogin.LOGININFO_ENCRYPT_JSON, "");
                    LoginSet.tileLogin.setLoginInfo(null);
                }
                // Codes -1 and 0 show the failure message; it is posted with runOnUiThread so the
                // dialog is built on the main thread whichever thread calls back.
                if (resultCode == -1 || resultCode == 0) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialogs.getInstance().showCustomViewDialog(LoginInfoRecyclerAdapter.this.context, cn.dradavo.mapzone.constances.Constances.app_name, "登录失败：" + message);
                        }
                    });
                }
            }
        };
        new MzCommonTask(context, "正在登录", new CommonTaskListener() {
            @Override
            public Object doingOperate() throws Exception {
                // The helper gets the listener so it can report failure codes; its return value
                // becomes result in resultOperate.
                return LoginSet.tileLogin.getPublicKeyNotOpenThread(userName, password, loginResultListener);
            }

            @Override
            public boolean resultOperate(Context context, Object result) throws Exception {
                // result is cast to boolean, so doingOperate must return a non-null Boolean; on
                // true the credentials dialog closes and the entry at the captured position is
                // marked logged in and redrawn, while on false the dialog stays open for another
                // try.
                if ((boolean) result) {
                    mDialog.dismiss();
                    LoginUserState userState = beans.get(position);
                    userState.setLogin(true);
                    notifyDataSetChanged();
                }
                return false;
            }

            @Override
            public void resultCancel(Context context) throws Exception {

            }
        }).execute();

    }
}
