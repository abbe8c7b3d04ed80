package cn.dradavo.mapzoneloginmodule;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The login screen of the login server: user name and password, logged in through
 * LoginSet.userLogin with the server settings the starting intent carries (LoginCAS.SERVICE ...).
 * Started to sign in on the way to a job (LoginCAS.ISCLOSE true), it hands LOGIN_RESULT back and
 * closes; else subclasses say what follows a login (loginSuccessful). A back press: barBack.
 */
public class LoginCASActivity extends AppCompatActivity {
    /** The result its starters (request 291) read after a login. */
    public static final int LOGIN_RESULT = 4657;
    protected EditText userEdit;
    protected EditText pwdEdit;
    protected TextView messageView;
    private boolean isClose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_cas);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String service = bundle.getString(LoginCAS.SERVICE);
            if (service != null) {
                LoginSet.userLogin.init(service, bundle.getString(LoginCAS.VERSION, "1001"),
                        bundle.getInt(LoginCAS.ACTIONVERSION, 1001), bundle.getInt(LoginCAS.PROJECTVERSION, 1001),
                        bundle.getString(LoginCAS.PROJECTID, ""));
            }
            isClose = bundle.getBoolean(LoginCAS.ISCLOSE, false);
        }
        userEdit = (EditText) findViewById(R.id.login_cas_user);
        pwdEdit = (EditText) findViewById(R.id.login_cas_pwd);
        messageView = (TextView) findViewById(R.id.login_cas_message);
        String lastUser = LoginSet.userLogin.getUser();
        if (lastUser != null) {
            userEdit.setText(lastUser);
        }
        Button loginButton = (Button) findViewById(R.id.login_cas_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user = userEdit.getText().toString().trim();
                String pwd = pwdEdit.getText().toString();
                if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
                    showMessage("用户名和密码不能为空");
                    return;
                }
                login(user, pwd);
            }
        });
        findViewById(R.id.login_cas_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barBack(v);
            }
        });
    }

    protected void login(String username, String password) {
        showMessage("登录中……");
        LoginSet.userLogin.getPublicKey(username, password, new LoginResultListener() {
            @Override
            public void onLoginResult(int result, String msg) {
                if (result == LoginCAS.LOGIN_SUCCESS && isClose) {
                    setResult(LOGIN_RESULT);
                    finish();
                } else if (result == LoginCAS.LOGIN_SUCCESS) {
                    showMessage("");
                    loginSuccessful();
                } else {
                    showMessage(TextUtils.isEmpty(msg) ? "登录失败" : msg);
                }
            }
        });
    }

    /**
     * After a login that is not on the way to a job: the screen hands RESULT_OK back and closes.
     */
    protected void loginSuccessful() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void barBack(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    protected void showMessage(String msg) {
        messageView.setText(msg);
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
