/*
 * Gates a camera step behind a consent checkbox, a login and a points check. initView reads the
 * uid and required points and links the checkbox to the camera button. The camera listener
 * refreshes the uid, points and requirement, then opens BlurredActivity with a different key and
 * request code for each outcome. onActivityResult continues the chain: request 223 with result 1
 * starts tongueCameraActivity, and its result (request 0) opens TongueQuestionActivity. The return
 * under request 222 re-reads the points and writes them to the database.
 */
package com.seldevik.app.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.seldevik.app.BlurredActivity;
import com.seldevik.app.PrivacyPolicyActivity;
import com.seldevik.app.R;
import com.seldevik.app.TongueQuestionActivity;
import com.seldevik.app.data.Constant;
import com.seldevik.app.data.User;
import com.seldevik.app.util.DatabaseHelper;
import com.quavinix.sdk.wmwtongue.yanzi.activity.tongueCameraActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdFragment_old extends BaseFragment {
	private String Tag = "ThirdFragment_old";
	private String appId = "YOUR_APP_ID";
	private String appSecret = "YOUR_APP_SECRET";
	ImageView iv_btn_camera;
	CheckBox cb;
	/**
	 * Mirrors the checkbox; the camera listener is attached only while this is true.
	 */
	boolean isChecked = false;
	String uid ;
	String uploadPicRetJson = "";
	String questionListRetJson = "";
	/**
	 * Points as text, "0" until getScore reads the stored user.
	 */
	String jifen = "0";
	int need_score = 0;
	@Override
	protected void initView() {
		uid=Constant.readData(myContext, "uid");
		// An empty stored value means a requirement of 0. Any other value must parse as an int, or
		// initView throws NumberFormatException.
		need_score= "".equals(Constant.readData(myContext, uid+"_shenzhenfen"))?0:Integer.parseInt(Constant.readData(myContext, uid+"_shenzhenfen"));
		iv_btn_camera= (ImageView)myView.findViewById(R.id.iv_btn_camera);
		// isChecked is a fragment field, so when the view is rebuilt on the same instance, a
		// previously ticked state reattaches the listener.
		if(isChecked){
			iv_btn_camera.setOnClickListener(cameraClickListener);
		}
		cb = (CheckBox) myView.findViewById(R.id.checkBox);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				isChecked = checked;
				// Ticking swaps in the active icon and the listener. Unticking removes the
				// listener, so taps on the camera do nothing.
				if ((checked)) {
					iv_btn_camera.setImageResource(R.drawable.icon_camera);
					iv_btn_camera.setOnClickListener(cameraClickListener);
				} else if (!(checked)) {
					iv_btn_camera.setImageResource(R.drawable.icon_camera_0);
					iv_btn_camera.setOnClickListener(null);
				}
			}
		});
		cb.setOnClickListener(new View.OnClickListener() {
		    @Override
			public void onClick(View v) {
			 // A CheckBox toggles before its click listener runs, so isChecked already holds the
			 // new state. The policy screen therefore opens when the box becomes ticked.
			 if(isChecked){
			            Intent intent = new Intent(myContext, PrivacyPolicyActivity.class);
			            startActivity(intent);	
			 }
			}
		});
		// jifen still holds its field value here. The active icon is kept only if the box is
		// ticked, a uid exists and jifen meets need_score; otherwise the inactive icon is shown.
		// "".equals(uid) is false for null, so this order of checks does not throw.
		if (isChecked && !"".equals(uid)  && uid != null && Integer.parseInt(jifen)>=need_score) {
		} else {
			iv_btn_camera.setImageResource(R.drawable.icon_camera_0);
		}
	}
    /**
     * Looks up the user row by uid and parses User.toString() as JSON to read "jifen". A missing
     * or empty value gives "0", and when no user is found the previous jifen is returned
     * unchanged. The result is also written to the jifen field.
     */
    private String getScore(){	
		DatabaseHelper dbHelper = new DatabaseHelper(myContext);
		User user = dbHelper.findByUnid(uid);
		dbHelper.close();
		JSONObject json = null;
		try {
			if (user != null) {
				json = new JSONObject(user.toString());
			}
			if (json != null){
				jifen = ((json.has("jifen")) &&(!"".equals(json.getString("jifen"))))? json.getString("jifen"): "0";
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return jifen;
    }
	// 点击按钮时：
	private View.OnClickListener cameraClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			uid= Constant.readData(myContext, "uid");
			jifen = getScore();
			need_score= "".equals(Constant.readData(myContext, uid+"_shenzhenfen"))?0:Integer.parseInt(Constant.readData(myContext, uid+"_shenzhenfen"));
			Log.i(Tag, need_score+"================"+jifen);
			// score is the points left after paying need_score, and the branches below compare
			// that remainder with need_score again. For example, jifen 100 with need_score 30
			// gives 70 and goes ahead, while jifen 50 gives 20 and takes the insufficient-points
			// branch.
			int score = Integer.parseInt(jifen)-need_score;
			// Checks run in order: login, then consent, then points. Each prompt opens only after
			// BlurBehind finishes blurring the current screen.
			if ("".equals(uid) || uid == null) {
				BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
            @Override
            public void onBlurComplete() {
		 // Key 4 with the login prompt uses request 222. The insufficient case uses key 6 with
		 // request 224, and the go-ahead case uses key 7 with request 223 and need_score as its
		 // content.
		 Intent intent = new Intent(getActivity(), BlurredActivity.class);
		 intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		 intent.putExtra("key", 4);
		 intent.putExtra("content", "您还未登陆，请先登陆！");
		 ThirdFragment_old.this.startActivityForResult(intent,222);
            }
         });
			} else if (!isChecked) {
				Toast.makeText(myContext, "请先阅读用户协议及隐私政策", Toast.LENGTH_SHORT)
						.show();
			} else if (score < need_score) {
				BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
            @Override
            public void onBlurComplete() {
		 Intent intent = new Intent(getActivity(), BlurredActivity.class);
		 intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		 intent.putExtra("key", 6);
		 intent.putExtra("content", "积分不足");
		ThirdFragment_old.this.startActivityForResult(intent, 224);
            }
         });
			} else {
				BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
            @Override
            public void onBlurComplete() {
		 Intent intent = new Intent(getActivity(), BlurredActivity.class);
		 intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		 intent.putExtra("key", 7);
		 intent.putExtra("content", need_score+"");
		ThirdFragment_old.this.startActivityForResult(intent,223);
            }
         });
			}
		}
	};

	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_third_old;
	}
	
	@Override
	protected void getDataFromServer() {

	}
	
	@Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data); 
        // 223 and 224 come from the prompts, 0 from the camera, and 222 from the login prompt and
        // from TongueQuestionActivity.
        switch (requestCode) { 
        case 0:
    		String ret = "";
            switch (resultCode) { 
            // Result 0 from the camera reads ret and opens no screen.
            case 0: //失败处理
            	if (data != null && data.hasExtra("ret")) {
            		ret = data.getStringExtra("ret");
            	}
                break; 
            // Any other result forwards both JSON strings to TongueQuestionActivity under request
            // 222. If an extra is missing, the value kept from an earlier result is sent.
            default: // 成功处理
            	if (data != null && data.hasExtra("uploadPicRetJson")) {
            		uploadPicRetJson = data.getStringExtra("uploadPicRetJson");
            	}
            	if (data != null && data.hasExtra("questionListRetJson")) {
            		questionListRetJson = data.getStringExtra("questionListRetJson");
            	}
            	Intent i = new Intent(getActivity(),
    					TongueQuestionActivity.class);
    			Bundle bundle = new Bundle();
    			bundle.putString("uploadPicRetJson", uploadPicRetJson);
    			bundle.putString("questionListRetJson", questionListRetJson);
    			i.putExtra("bundle", bundle);
    			startActivityForResult(i, 222);
                break;
            } 
            break;
        // Re-reads the uid and points and writes them back to the user row, keyed by "unid",
        // through DatabaseHelper.update.
        case 222:
        	uid = Constant.readData(myContext, "uid");
        	String score = getScore();
    		DatabaseHelper dbHelper = new DatabaseHelper(myContext);
    		ContentValues values = new ContentValues();
    		values.put("unid", uid);
    		values.put("jifen", score);
    		dbHelper.update(values);
    		dbHelper.close();
    		Log.i(Tag, "========剩余积分========="+score);
    		break;
        case 223:
        	// Only result 1 from the go-ahead prompt opens the camera, passing appId and
        	// appSecret. The camera's result arrives as request 0.
        	if (resultCode == 1) {
				Intent intent = new Intent(getActivity(),
						tongueCameraActivity.class);
				intent.putExtra("appId", appId);
				intent.putExtra("appSecret", appSecret);
				startActivityForResult(intent, 0);
			}
        	break;
        case 224:
        	// Result 0 from the insufficient-points prompt only logs.
        	if (resultCode == 0) {
				Log.i(Tag, "========微信充值=========");
			}
        	break;
        } 
    }
}
