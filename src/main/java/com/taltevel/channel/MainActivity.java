/*
 * Demo screen that drives a game platform plugin: onCreate binds five buttons and initializes the
 * plugin with a JSON config, and each button click in onClick calls one plugin operation (login,
 * pay, exit, enter game, logout) with fixed test values. Every result arrives through a listener
 * callback and is only logged under the tag LK_Platform, except exit success, which ends the
 * process. Lifecycle events (pause, resume, activity results) are forwarded to the same plugin
 * object, so it must already exist when they arrive. The menu handler logs friend data and toggles
 * a floating button.
 */
package com.taltevel.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.appmaster.AMJAVAInterface;
import com.ericssonlabs.R;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * These buttons are looked up in onCreate and all share this activity as click listener;
     * onClick tells them apart by view id.
     */
    private Button mLoginButton;
    private Button mPayButton;
    private Button mExitButton;
    private Button mLogout;
    private Button mEnterGame;

    /** channel的初始化需要Activity对象，因此这里需要传Activity对象 */
    private PluginInterface mPluginInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain all five ids used below; a missing one leaves its field null and
        // the matching setOnClickListener call throws.
        setContentView(R.layout.camera_new);
        mLoginButton = findViewById(R.id.login_btn);
        mPayButton = findViewById(R.id.pay_btn);
        mExitButton = findViewById(R.id.exit_btn);
        mEnterGame = findViewById(R.id.enter_btn);
        mLogout = findViewById(R.id.logout_btn);
        mEnterGame.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mPayButton.setOnClickListener(this);
        mExitButton.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        // 初始化SDK
        JSONObject userObject;
        try {
            // Serializes to {"gameId":"130"}, with the id stored as a string rather than a number.
            userObject = new JSONObject();
            userObject.put("gameId", "130");
            
            // onPause, onResume, onClick and onActivityResult all dereference mPluginInterface
            // without a null check, so they rely on this assignment having run.
            mPluginInterface = new PluginInterface();
            // The init listener only logs, so switch-account, logout and init results change no
            // state here.
            mPluginInterface.TALTEVELInit(this, userObject.toString(), new Listener.InitListener() {
    			
    			@Override
    			public void onSwitchAccountSuccess(String msg) {
    				Log.i("LK_Platform", "onSwitchAccountSuccess:" +  msg);
    			}
    			
    			@Override
    			public void onSwitchAccountFailed(int code) {
    				Log.i("LK_Platform", "onSwitchAccountFailed:" +  code);
    			}
    			
    			@Override
    			public void onLogoutSuccess() {
    				Log.i("LK_Platform", "onLogoutSuccess");
    			}
    			
    			@Override
    			public void onInitSuccess(String msg) {
    				Log.i("LK_Platform", "onInitSuccess:" + msg);
    			}
    			
    			@Override
    			public void onInitFailed() {
    				Log.i("LK_Platform", "onInitFailed:");
    			}
    		});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
    protected void onPause() {
        super.onPause();
        // Forwarded after super so the plugin sees every pause the activity goes through.
        mPluginInterface.onPause();
    }

    protected void onResume() {
        super.onResume();
        mPluginInterface.onResume();
    }

    @Override
    public void onClick(View v) {
        // One if-chain over view ids; a click from any view with none of the five ids does
        // nothing.
        if (v.getId() == R.id.login_btn) {
        	// 登录
            mPluginInterface.TALTEVELLogin(this, "", new Listener.LoginListener() {
    			
    			@Override
    			public void onloginFailed(int code) {
    				Log.i("LK_Platform", "onloginFailed:" + code);
    			}
    			
    			@Override
    			public void onLoginSuccess(String msg) {
    				Log.i("LK_Platform", "onLoginSuccess:" + msg);
    			}
    			
    			@Override
    			public void onLoginCancel() {
    				Log.i("LK_Platform", "onLoginCancel:");
    			}
    		});
        } else if (v.getId() == R.id.pay_btn) {
            JSONObject userObject;
            try {
                userObject = new JSONObject();
                // Extra payment details go as a JSON string with two keys, both string values; the
                // positional arguments of TALTEVELPay are passed as fixed literals.
                userObject.put("productDesc", "10蓝钻");
                userObject.put("goodsNum", "10");
                mPluginInterface.TALTEVELPay(this, "30", "fsafafs", "BuleDiamond", "mk_20161129_30twd", userObject.toString(), new Listener.PayListener() {
        			
        			@Override
        			public void onPaySuccess(String msg) {
        				// The success message is received but not logged.
        				Log.i("LK_Platform", "onPaySuccess:");
        			}
        			
        			@Override
        			public void onPayFailed() {
        				Log.i("LK_Platform", "onPayFailed:");
        			}
        			
        			@Override
        			public void onPayCancel() {
        				Log.i("LK_Platform", "onPayCancel:");
        			}
        		});
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.exit_btn) {
            // The exit callback decides whether the app ends: success kills the process, cancel
            // only logs.
            mPluginInterface.TALTEVELExit(this, new Listener.ExitListener() {
    			
    			@Override
    			public void onExitSuccess() {
    				Log.i("LK_Platform", "onExitSuccess:");
    				// Ends the whole process immediately, without the normal activity teardown.
    				System.exit(0);
    			}
    			
    			@Override
    			public void onExitCancel() {
    				Log.i("LK_Platform", "onExitCancel:");
    			}
    		});
        } else if (v.getId() == R.id.enter_btn) {
            JSONObject userObject;
            try {
                // Role data for the enter-game call, three string-valued keys serialized to one
                // JSON string.
                userObject = new JSONObject();
                userObject.put("userName", "player@mail.example");
                userObject.put("serverId", "135001");
                userObject.put("vipLevel", "10");
                mPluginInterface.TALTEVELEnterGame(userObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.logout_btn) {
            // Passes an empty string as the second argument and listens only for logout success.
            mPluginInterface.TALTEVELLogout(this, "", new Listener.LogoutListener() {
    			
    			@Override
    			public void onLogoutSuccess() {
    				Log.i("LK_Platform", "onLogoutSuccess:");
    			}

    		});
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed to the plugin only; super.onActivityResult is not called.
        mPluginInterface.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Starts false, so the first menu selection hides the floating button and the next one shows
     * it again.
     */
    private boolean buttonHidden = false;
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Each element is logged with its index; an empty array logs nothing.
        String[] fd = AMJAVAInterface.getFriendData();
        for (int i = 0; i < fd.length; i++) {
            Log.i("Unity - MainActivity", "fd[" + i + "]=" + fd[i]);
        }
        buttonHidden = !buttonHidden;
        AMJAVAInterface.hideButton(buttonHidden);
        return super.onMenuItemSelected(featureId, item);
    }
}
