/*
 * Runs the phone-number registration screen. It collects a phone number, an SMS code and a
 * password, and checks them locally. Valid input goes to RegisterPresenter, which reports back
 * through the RegisterView callbacks implemented here. An optional RegisterBusiness hook from
 * BusinessManager can swap the layout, adjust views once they are found, and veto a registration
 * attempt. A successful phone check disables the code button and starts a countdown that
 * re-enables it; the timer is cancelled when the screen is destroyed, and the screen closes itself
 * after a successful registration.
 */
package cn.dradavo.mapzoneloginmodule;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import cn.dradavo.mapzoneloginmodule.Interface.RegisterView;
import cn.dradavo.mapzoneloginmodule.biz.BusinessManager;
import cn.dradavo.mapzoneloginmodule.biz.RegisterBusiness;
import cn.dradavo.mapzoneloginmodule.presenter.RegisterPresenter;

import com.calvira.dradavo.view.AlertDialogs;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, RegisterView {
    private EditText et_input_phone_num;
    private EditText et_verify;
    private EditText et_password;

    /**
     * Password rule: at least one letter and one digit, letters and digits only, and eight or more
     * characters. "abc12345" matches, while "abcdefgh" (no digit) and "abc_1234" (underscore) do
     * not.
     */
    private String passwordRegex = "^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{8,}$";

    private TextView tv_get_verify;
    private TextView btn_register;

    /**
     * Extras passed under the "info" key. This may be null and is handed unchanged to the
     * presenter on register.
     */
    private Bundle bundle;

    private LinearLayout ll_load_view;
    private ContentLoadingProgressBar clpb_progress;
    private ImageView iv_go_back; //返回
    private TextView tv_userxieyi;
    private TextView tv_yinsi;

    private ImageView iv_is_show_password;
    /**
     * Tracks whether the password is shown as plain text. It starts hidden and is flipped by each
     * tap on iv_is_show_password.
     */
    private boolean isShowPassword = false;

    private RegisterPresenter presenter;

    private TextView tvProgressMessage;

    private RegisterBusiness registerBusiness;

    /**
     * Held so onDestroy can cancel a running countdown. It is replaced each time
     * startCountDownTimer runs.
     */
    private CountDownTimer countDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must be read before setContentView, because getLayoutId consults the hook to pick the
        // layout.
        registerBusiness = BusinessManager.getInstance().getRegisterBusiness();
        setContentView(getLayoutId());
        presenter = new RegisterPresenter(this);

        bundle = getIntent().getBundleExtra("info");
        initView();
        setListener();

    }

    /**
     * Returns the default registration layout unless the hook supplies a non-zero layout id; a
     * null hook or a returned 0 both keep the default. A custom layout still has to contain every
     * id that initView and setListener look up, since listeners are attached to each of those
     * views.
     */
    private int getLayoutId() {
        int layoutId = R.layout.act_register;
        if (registerBusiness != null) {
            int temLayoutId = registerBusiness.getRegisterLayoutId();
            if (temLayoutId != 0) {
                layoutId = temLayoutId;
            }
        }
        return layoutId;
    }

    private void initView() {

        this.et_input_phone_num = (EditText) findViewById(R.id.et_input_phone_num);
        tvProgressMessage = (TextView) findViewById(R.id.tv_progress_message_register_activity);
        this.et_verify = (EditText) findViewById(R.id.et_verify);
        this.et_verify = (EditText) findViewById(R.id.et_verify);
        this.et_password = (EditText) findViewById(R.id.et_password);

        this.tv_get_verify = (TextView) findViewById(R.id.tv_get_verify);
        this.btn_register = (TextView) findViewById(R.id.btn_register);

        this.ll_load_view = (LinearLayout) findViewById(R.id.ll_load_view);

        this.clpb_progress = (ContentLoadingProgressBar) findViewById(R.id.clpb_progress);
        this.iv_go_back = (ImageView) findViewById(R.id.iv_go_back);
        tv_userxieyi = findViewById(R.id.tv_userxieyi);
        tv_yinsi = findViewById(R.id.tv_yinsi);

        iv_is_show_password = (ImageView) findViewById(R.id.iv_is_show_password);

        // Tints the indeterminate spinner with the app's primary color, multiplied over the
        // drawable's own colors.
        clpb_progress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(RegisterActivity.this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);

        // Runs after every view is bound, so the hook works on the finished layout.
        if (registerBusiness != null) {
            registerBusiness.onInitView(this);
        }
    }


    private void setListener() {
        iv_is_show_password.setOnClickListener(this);
        tv_get_verify.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        iv_go_back.setOnClickListener(this);
        tv_userxieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        tv_yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both branches require only that the trimmed phone number is non-empty and exactly 11
        // characters long. The characters themselves are not checked, so "1380013800a" passes.
        if (id == R.id.tv_get_verify) {//获取短信验证码
            // The progress text is set before validation, so it is already in place if the loading
            // view is shown later.
            tvProgressMessage.setText("获取验证码……");
            String phoneNum = et_input_phone_num.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNum)) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (phoneNum.length() != 11) {
                Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
                return;
            }
            presenter.getVerify(phoneNum);
        } else if (id == R.id.btn_register) {
            tvProgressMessage.setText("注册中……");
            String phoneNum1 = et_input_phone_num.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNum1)) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            }

            if (phoneNum1.length() != 11) {
                Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
                return;
            }

            String verify = et_verify.getText().toString().trim();

            if (TextUtils.isEmpty(verify)) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }

            String pwd = et_password.getText().toString().trim();

            if (TextUtils.isEmpty(pwd)) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }

            // Length is checked on its own so a short password gets its own message before the
            // full pattern test. "ab12" stops here, while "abcdefgh" passes this check but fails
            // the pattern.
            if (pwd.length() < 8) {
                Toast.makeText(this, "密码长度不足", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!pwd.matches(passwordRegex)) {
                Toast.makeText(this, "密码格式不正确", Toast.LENGTH_SHORT).show();
                return;
            }

            // A hook that returns true from beforeRegister takes over and the presenter is not
            // called. A false result, or no hook, lets registration proceed.
            if (registerBusiness != null && registerBusiness.beforeRegister(this)) {
                return;
            }

            // Passes the possibly null bundle together with the validated, trimmed fields.
            presenter.doRegister(bundle, phoneNum1, verify, pwd);
        } else if (id == R.id.iv_go_back) {
            finish();
        } else if (id == R.id.iv_is_show_password) {
            // A tap while the password is shown switches back to masked text, and a tap while it
            // is hidden reveals it, updating the icon each time.
            if (isShowPassword) {
                isShowPassword = false;

                iv_is_show_password.setImageResource(R.mipmap.ic_xianshi_pressed);

                // The text class is combined with the password variation so the input is masked.
                // setSelection then puts the cursor back at the end of the existing text after the
                // input type change.
                et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                et_password.setSelection((et_password.getText().toString()).length());
            } else {
                isShowPassword = true;

                iv_is_show_password.setImageResource(R.mipmap.ic_yincang_normal);

                et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                et_password.setSelection((et_password.getText().toString()).length());
            }
        }
    }

    @Override
    public void showProgress() {
        ll_load_view.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        ll_load_view.setVisibility(View.GONE);
    }

    @Override
    public void registerSuccess(String message) {
        // finish runs first, and the toast still appears because a toast is shown independently of
        // the closing activity.
        finish();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void checkPhoneSuccess(String message) {
        // The button stays disabled until the countdown's onFinish re-enables it, so no new code
        // can be requested meanwhile.
        tv_get_verify.setEnabled(false);
        startCountDownTimer();
    }

    @Override
    public void checkPhoneFailed(String message) {
        // The message is shown in a dialog rather than a toast, so the user has to dismiss it; the
        // listener only closes the dialog.
        AlertDialogs.showCustomViewDialog(this, "提示", message, true, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View view, Dialog dialog) throws Exception {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void getVerifySuccess(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getVerifyFailed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void registerFailed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    //验证码倒计时
    private void startCountDownTimer() {
        // Runs for 100000 ms and ticks every 1000 ms, giving about 100 seconds before a new code
        // can be requested.
        countDownTimer = new CountDownTimer(100000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, so 45300 ms left displays as 45.
                RegisterActivity.this.tv_get_verify.setText((millisUntilFinished / 1000) + " 秒后可重发");
            }

            @Override
            public void onFinish() {
                // Restores the original button text and enables the button so a new code can be
                // requested.
                RegisterActivity.this.tv_get_verify.setEnabled(true);
                RegisterActivity.this.tv_get_verify.setText("获取验证码");
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
