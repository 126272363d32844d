/*
 * Registration entry screen. An embedded WebView shows the agreement page at the info URL with
 * unid=2. The confirm button stays disabled and has no listener until the checkbox is ticked.
 * Confirming opens ScanToRegister, the agreement link opens the same page in WebViewActivity, and
 * the close icon leaves the flow.
 */
package com.seldevik.app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevik.app.BaseActivity;
import com.seldevik.app.R;
import com.seldevik.app.WebViewActivity;
import com.seldevik.app.data.Constant;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    ImageView iv_close;
    CheckBox checkBox;
    Button btn_ok;
    TextView tv_btn_agreement;
    WebView webView;

    Context context;

    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        context = this;

        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        checkBox = findViewById(R.id.checkBox);
        tv_btn_agreement = findViewById(R.id.tv_btn_agreement);
        tv_btn_agreement.setOnClickListener(this);
        btn_ok = findViewById(R.id.btn_ok);
        // Starts disabled with no click listener; the checkbox listener below is the only place
        // that enables it.
        btn_ok.setEnabled(false);

        webView = findViewById(R.id.webview);
        // Setting a WebViewClient keeps pages that the agreement opens inside this WebView instead
        // of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        url = Constant.getInfoUrl()+"?unid=2";
        webView.loadUrl(url);

        //勾选协议后才允许点击确认按钮
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The enabled state, background and listener are switched together. Clearing the
                // listener on uncheck means a click on the button can no longer reach onClick.
                if(isChecked){
                    btn_ok.setEnabled(true);
                    btn_ok.setBackgroundResource(R.drawable.bg_btn_round);
                    btn_ok.setOnClickListener(RegisterActivity.this);
                }else{
                    btn_ok.setEnabled(false);
                    btn_ok.setBackgroundResource(R.drawable.bg_btn_round_disable);
                    btn_ok.setOnClickListener(null);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                // Calls BaseActivity's removeALLActivity and then finishes this screen.
                removeALLActivity();
                finish();
                break;
            case R.id.btn_ok:
                Intent intent_scan = new Intent(context, ScanToRegister.class);
                startActivity(intent_scan);
                break;
            case R.id.tv_btn_agreement:
                Intent intent = new Intent(context, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.title_privacy_policy));
                bundle.putString("url", Constant.getInfoUrl()+"?unid=2");
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //监听左侧返回按钮被点击的事件
        if (id == android.R.id.home) {
            // The up arrow first walks back through the WebView's page history and only closes the
            // screen when there is none; true is returned for every item.
            if (webView.canGoBack()){
                webView.goBack();
            }else{
                finish();
            }
        }

        return true;
    }
}
