/*
 * Sign-in screen that checks the input, then calls OnlineService login or register on a worker
 * thread and handles the result on the main thread. Code "0" re-syncs coupons, broadcasts the
 * sign-in, sets the activity result with the name and finishes. Any other code shows a message
 * looked up from that code. The external-account button instead starts another activity through
 * the host activity.
 */
package com.neusoft.neuchild.fragment.user;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.JdSignInActivity;
import com.neusoft.neuchild.activity.MainApplication;
import com.neusoft.neuchild.onlineupdate.OnlineService;
import com.neusoft.neuchild.controller.ActionQueue;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.ResourceUtils;
import com.neusoft.neuchild.utils.ToastUtils;

/**
 * 登录页：用户名+密码登录（结果4097）、注册新用户（结果4100）、京东账号登录（请求6，结果4099由宿主转回）
 */
public class SignInFragment extends Fragment implements View.OnClickListener {
    /** 用户名密码登录成功 */
    public static final int RESULT_SIGN_IN = 4097;
    /** 其他方式（京东账号）登录成功 */
    public static final int RESULT_SIGN_IN_BY_OTHER = 4099;
    /** 注册并登录成功 */
    public static final int RESULT_REGISTER = 4100;
    /**
     * Request code for the external-account sign-in activity. Its result is delivered to the host
     * activity's onActivityResult.
     */
    public static final int REQUEST_JD = 6;

    /**
     * Main-looper handler that carries the worker thread's result back to the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EditText nameEdit;
    private EditText pswEdit;
    private View signInButton;
    private View registerButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        nameEdit = (EditText) view.findViewById(R.id.et_sign_in_name);
        pswEdit = (EditText) view.findViewById(R.id.et_sign_in_psw);
        signInButton = view.findViewById(R.id.btn_sign_in);
        registerButton = view.findViewById(R.id.btn_sign_in_register);
        signInButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        view.findViewById(R.id.btn_sign_in_jd).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sign_in_jd) {
            // 京东账号登录，结果由宿主Activity的onActivityResult转回
            Intent intent = new Intent(getActivity(), JdSignInActivity.class);
            if (getArguments() != null) {
                intent.putExtras(getArguments());
            }
            // Started on the activity, not the fragment, so the request code reaches the activity
            // unchanged.
            getActivity().startActivityForResult(intent, REQUEST_JD);
            return;
        }
        // The sign-in and register buttons share this path; only the register button sets the
        // flag.
        final boolean register = v.getId() == R.id.btn_sign_in_register;
        // The name is trimmed, but the password is kept exactly as typed.
        final String name = nameEdit.getText().toString().trim();
        final String psw = pswEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(getActivity(), getString(R.string.please_input_name), 0);
            return;
        }
        if (TextUtils.isEmpty(psw)) {
            ToastUtils.show(getActivity(), getString(R.string.please_input_psw), 0);
            return;
        }
        // Registration only: the name must be 6 to 16 letters, digits or underscores. For example,
        // "ab_123" passes and "ab-12" fails.
        if (register && !AppUtils.matches("^[a-zA-Z0-9_]{6,16}$", name)) {
            ToastUtils.show(getActivity(), getString(R.string.user_name_be_illegal), 0);
            return;
        }
        // Registration only: the password must be 6 to 20 characters. Sign-in accepts any
        // non-empty password.
        if (register && (psw.length() < 6 || psw.length() > 20)) {
            ToastUtils.show(getActivity(), getString(R.string.user_psw_be_illegal), 0);
            return;
        }
        // Both buttons are disabled so a second request can't start before onResult re-enables
        // them.
        signInButton.setEnabled(false);
        registerButton.setEnabled(false);
        final OnlineService service = new OnlineService(getActivity().getApplicationContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the main thread, and the returned code string alone
                // decides the outcome.
                final String code = register ? service.register(name, psw) : service.login(name, psw);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(register, name, code);
                    }
                });
            }
        }).start();
    }

    private void onResult(boolean register, String name, String code) {
        Activity activity = getActivity();
        // The fragment may have been detached while the request ran; in that case the result is
        // dropped and the buttons stay as they are.
        if (activity == null) {
            return;
        }
        signInButton.setEnabled(true);
        registerButton.setEnabled(true);
        // Success only when the code equals "0"; null or any other value is handled as failure.
        if ("0".equals(code)) {
            ((MainApplication) activity.getApplication()).syncUserCoupons(); // 换成该用户的优惠券
            LocalBroadcastManager.getInstance(activity).sendBroadcast(
                    new Intent("com.neusoft.neuchild.signin.success"));
            Intent data = new Intent();
            data.putExtra("name", name);
            activity.setResult(register ? RESULT_REGISTER : RESULT_SIGN_IN, data);
            activity.finish();
            // Runs after finish(), so a queued action follows the completed sign-in.
            ActionQueue.getInstance().runPendingAction();
        } else {
            // Looks up a string resource named from the mode and the code. For example, a login
            // with code "2" looks up "login_2". If that lookup gives null, the network error text
            // is shown instead.
            Integer id = ResourceUtils.getStringId((register ? "register_" : "login_") + code);
            ToastUtils.show(activity, getString(id != null ? id : R.string.net_connection_err), 0);
        }
    }
}
