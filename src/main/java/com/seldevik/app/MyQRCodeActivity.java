/*
 * Shows the signed-in user's QR code image. It reads the stored uid, loads that user's record from
 * the local database, takes the "erweima" field from the record's JSON form, and passes it to the
 * Fresco view as an image URI. The toolbar's right button opens a rule page in WebViewActivity,
 * and the Up arrow closes the screen.
 */
package com.seldevik.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldevik.app.data.Constant;
import com.seldevik.app.data.User;
import com.seldevik.app.util.DatabaseHelper;

import org.json.JSONObject;

public class MyQRCodeActivity extends BaseActivity{
	Context context;
	Toolbar mToolbar;
	TextView tv_toolbar_title,tv_toolbar_right_btn;
	
	private SimpleDraweeView qrcode;
    private int width = 300;//定义二维码的宽  

    private int height = 300;//定义高  

    private Bitmap bitmap;  
    private String content = "二维码内容";  
	String uid = "";
	String path_qrcode = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qrcode);
		context = MyQRCodeActivity.this;
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        /*
         * 设置toolbar的标题
         */
        tv_toolbar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(getResources().getString(R.string.str_my_promo_code));
        //右上角按钮
        tv_toolbar_right_btn = (TextView) mToolbar.findViewById(R.id.tv_toolbar_btn);
        tv_toolbar_right_btn.setText(getResources().getString(R.string.str_rule_tip));
        // Opens WebViewActivity with one Bundle stored under the extra key "bundle", rather than
        // as separate extras. The Bundle holds the page title and the info URL with unid=54
        // appended.
        tv_toolbar_right_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	Bundle bundle=new Bundle(); 
            	bundle.putString("title", getResources().getString(R.string.str_rule_tip));
            	bundle.putString("url", Constant.getInfoUrl()+"?unid=54");
            	Intent intent = new Intent(context,WebViewActivity.class);  
                intent.putExtra("bundle", bundle);  
                startActivity(intent); 
            }
        });
        
        qrcode = (SimpleDraweeView) findViewById(R.id.iv_qrcode);
    	
        uid = Constant.readData(context, "uid");
        // The helper is closed right after the single lookup, so only the returned User object is
        // used after this point.
        DatabaseHelper _dbHandler = new DatabaseHelper(context);
        User _user = _dbHandler.findByUnid(uid);
        _dbHandler.close();
        
        JSONObject json = null;
        try{
        	// The record is turned into JSON through User.toString(). If that string is not a JSON
        	// object, the constructor throws, the catch below prints the trace, and path_qrcode
        	// stays as initialised. A null user leaves json null with the same result.
        	json = _user != null ? new JSONObject(_user.toString()) : null;
        	if(json != null){
        		// get returns the field in whatever type it holds; the "" prefix turns a number or
        		// any other value into its string form.
        		path_qrcode = json.has("erweima") ? ""+json.get("erweima") : "";
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }
         
        qrcode.setImageURI(Uri.parse(path_qrcode));
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                 finish();
        }
        return true;
    }
}
