/*
 * Shows one modal dialog over a blurred background and reports the user's choice back to the
 * calling activity as a result code. The caller picks the dialog with the int extra "key" and
 * supplies its text with the string extra "content", both read once in onCreate. Each dialog's
 * close listener sets the result when it needs to and then always calls finish(), so the activity
 * never outlives its dialog. Some paths also start another screen (login, recharge, share page)
 * before finishing.
 */
package com.seldevik.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.faradaj.blurbehind.BlurBehind;
import com.seldevik.app.data.Constant;
import com.seldevik.app.login.LoginActivity;
import com.seldevik.app.widget.CommonDialog;
import com.seldevik.app.widget.CommonDialogWithColor;
import com.seldevik.app.widget.ExitTestDialog;
import com.seldevik.app.widget.ExpendScoreDialog;
import com.seldevik.app.widget.HealthRecordDialog;
import com.seldevik.app.widget.MyDialog;
import com.seldevik.app.widget.ScoreNotEnoughDialog;

public class BlurredActivity extends BaseActivity{
      
	/**
	 * Stays 0 when the intent has no "key" extra, so a missing key falls through to the generic
	 * dialog.
	 */
	private int key = 0;
	/**
	 * Stays null when the intent has no "content" extra; it is passed unchanged to every dialog.
	 */
	private String content ;
	LinearLayout root_view ;

	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blurred);
        root_view = (LinearLayout)findViewById(R.id.id_main);
        if(getIntent().hasExtra("key")){
    	    key = getIntent().getIntExtra("key", 0);
        }
        if(getIntent().hasExtra("content")){
    	    content = getIntent().getStringExtra("content");
        }
        
        // A key with no case (for example 8) shows no dialog, yet the blur below is still applied.
        switch (key) {
		case 0://通用
			showDialog();
			break;
		case 1://登录
			showDialog_login();
			break;
		case 2://抽奖
			showDialog_Lottery();
			break;
		case 3://是否退出智能测试
			showDialog_exit_AITest();
			break;
		case 4://积分不足
			showDialog_Score_Not_Enough();
			break;
		case 5:
			showDialog_change_product();
			break;
		case 6://积分不足，可充值或挣积分
			showDialog_score_no_enough(content);
			break;
		case 7://积分消费
			showDialog_expend_score(content);
			break;	
		case -1://回到首页
			showDialog_returnHome();
			break;	
		default:
			break;
		}
        
        
      //模糊背景
        BlurBehind.getInstance()
                 .withAlpha(90 )
                 .withFilterColor(Color.parseColor("#eeeeee"))
                 .setBackground(this);

    }
	
	
	/**
	 * Generic dialog: confirming returns result 1, and any other close finishes without setting a
	 * result.
	 */
	private void showDialog() {
	    CommonDialog dialog = new CommonDialog(this,R.style.dialog,content,
	    		  new CommonDialog.OnCloseListener() {
			
			@Override
			public void onClick(Dialog dialog, boolean confirm) {
				if (confirm) {
					
					setResult(1);
					dialog.dismiss();
				}
				
				finish();
			}
		});
	    dialog.setTitle("").setPositiveButton("确定").show();
	}
	
	/**
	 * Behaves the same as the generic dialog; only the key that selects it differs.
	 */
	private void showDialog_returnHome() {
	    CommonDialog dialog = new CommonDialog(this,R.style.dialog,content,
	    		  new CommonDialog.OnCloseListener() {
			
			@Override
			public void onClick(Dialog dialog, boolean confirm) {
				if (confirm) {
					
					setResult(1);
					dialog.dismiss();
				}
				
				finish();
			}
		});
	    dialog.setTitle("").setPositiveButton("确定").show();
	}
	
	
	
	/**
	 * Same flow as the generic dialog, but with a notice icon and a back-to-home button label.
	 */
	private void showDialog_With_Icon(){
		CommonDialog dialog = new CommonDialog(this,R.style.dialog,content,
				  new CommonDialog.OnCloseListener() {
		
		@Override
		public void onClick(Dialog dialog, boolean confirm) {
			if (confirm) {
				
				setResult(1);
				dialog.dismiss();
			}
			
			finish();
		}
	});
    dialog.setTitle("").setPositiveButton("返回首页").setNoticeIcon(R.drawable.icon_notice).show();
	}
	
	
	/**
	 * Confirm returns 1; the positive button label is passed as an empty string.
	 */
	private void showDialog_Score_Not_Enough(){
		ScoreNotEnoughDialog dialog =new ScoreNotEnoughDialog(this, R.style.dialog, content, new ScoreNotEnoughDialog.OnCloseListener() {
			
			@Override
			public void onClick(Dialog dialog, boolean confirm) {
				if (confirm) {
					
					setResult(1);
					dialog.dismiss();
				}
				
				finish();
			}
		});
		dialog.setTitle("").setPositiveButton("").show();
	}
	
	
	/**
	 * Same confirm-then-finish flow as the generic dialog; only the selecting key differs.
	 */
	private void showDialog_Lottery(){
		CommonDialog dialog = new CommonDialog(this,R.style.dialog,content,
				  new CommonDialog.OnCloseListener() {
		
		   @Override
		   public void onClick(Dialog dialog, boolean confirm) {
			   if (confirm) {
				
				   setResult(1);
				   dialog.dismiss();
			   }
			
			   finish();
		    }
	    });
      dialog.setTitle("").setPositiveButton("确定").show();
	}
	
	
	/**
	 * Both buttons set an explicit result, so the caller can tell continue (1) from exit (0).
	 */
	private void showDialog_exit_AITest(){
		 ExitTestDialog dialog = new ExitTestDialog(this, R.style.dialog, content, new ExitTestDialog.OnCloseListener() {
				
				@Override
				public void onClick(Dialog dialog, boolean confirm) {
					if (confirm) {
						//点击“继续测试”按钮
						setResult(1);
						dialog.dismiss();
					}else {
						//点击”退出测试“按钮
						setResult(0);
						dialog.dismiss();
					}
					
					finish();
				}
			});
		  dialog.setTitle("").setPositiveButton("").show();
	}
	
	/**
	 * Uses a fixed prompt instead of content, and on confirm returns the health record to the
	 * caller.
	 */
	private void showDialog_health(){
		 HealthRecordDialog dialog = new HealthRecordDialog(this, R.style.dialog, "您今天完成了", new HealthRecordDialog.OnCloseListener() {
				
				@Override
				public void onClick(Dialog dialog, boolean confirm) {
					if (confirm) {
							
						 boolean[] datArray = ((HealthRecordDialog) dialog).getHealthRecord();
						 // Logs each boolean of the record in order, one line per entry.
						 for (int i = 0; i < datArray.length; i++) {
							 Log.i("Blurred", datArray[i]+"==========");
						 }
						 // The array is wrapped in a Bundle under "record", and that Bundle is the
						 // intent extra "bundle", so the reader must unwrap both levels.
						 Bundle bundle = new Bundle();
						 bundle.putBooleanArray("record", datArray);
						 Intent i = new Intent();
						 i.putExtra("bundle", bundle);
						setResult(1,i);
						dialog.dismiss();
					}
					
					finish();
				}
			});
		  dialog.setTitle("").setPositiveButton("").show();
	}
	
	/**
	 * Confirming opens the login screen first and then finishes this one, so login appears on top
	 * of the caller.
	 */
	private void showDialog_login(){
		CommonDialog dialog = new CommonDialog(this,R.style.dialog,content,
				  new CommonDialog.OnCloseListener() {
				
				@Override
				public void onClick(Dialog dialog, boolean confirm) {
					if (confirm) {
						
						Intent intent = new Intent(BlurredActivity.this,LoginActivity.class);
						startActivity(intent);
						setResult(1);
						dialog.dismiss();
					}
					
					finish();
				}
			});
		   dialog.setTitle("").setPositiveButton("前往登陆").show();
	}
	
	
	private void showDialog_change_product(){
	   CommonDialogWithColor dialog = new CommonDialogWithColor(this,R.style.dialog,content, new CommonDialogWithColor.OnCloseListener() {  			
	    @Override
		public void onClick(Dialog dialog, boolean confirm) {
		    if (confirm) {   
			    setResult(1);
				dialog.dismiss();
		    }		
		    finish();
	    }
      });
	  dialog.setTitle("").setPositiveButton("").show();
	}
	
	/**
	 * The text comes from the "content" extra via onCreate.
	 */
	private void showDialog_score_no_enough(String text){
		Log.v("BlurredActivity", "==============="+text+"================");
		 MyDialog dg = new MyDialog(this, R.style.dialog, text, new MyDialog.OnCloseListener() {
			 @Override
			 public void onClick(Dialog dialog, boolean confirm, int which) {
				 // Only the right button sets result 1; the left button opens the recharge screen
				 // and finishes without setting a result.
				 if (confirm) {
					 if (which == MyDialog.LeftBtn) {
						 Log.v("Dialog", "===========左边按钮   充值==========");
						 Intent i= new Intent(BlurredActivity.this,WePayForScoreActivity.class);
						 startActivity(i);
					 }else if (which == MyDialog.RightBtn) {
						 Log.v("Dialog", "===========右边按钮   争取积分(分享有礼)==========");
						 Intent i= new Intent(BlurredActivity.this,WebViewActivity.class);
						 // WebViewActivity receives its page title and URL inside a Bundle under
						 // the extra "bundle".
						 Bundle b= new Bundle();
						 
						 b.putString("title", getResources().getString(R.string.str_my_share_gift));
						 b.putString("url",  Constant.getSdkUrl() + "/json_appnews_info.asp?unid=3");
						 
						 i.putExtra("bundle", b);
						 startActivity(i);
						 
						  setResult(1);
					 }
					  
				 }
				 
				 // Dismiss and finish run for every close, whichever button was pressed or none.
				 dialog.dismiss();
				 finish();
			 }
		 });
		 dg.setTitle("").setTipImageView(R.drawable.icon_notice).setRightBtnName("去挣积分").setLeftBtnName("立即充值").show();
		 
	}
	
	/**
	 * Returns 1 when the user starts the check and -1 for any other close, so the caller gets an
	 * explicit code either way.
	 */
	private void showDialog_expend_score(String text) {
		ExpendScoreDialog es = new ExpendScoreDialog(this, R.style.dialog, text, new ExpendScoreDialog.OnCloseListener() {
			
			@Override
			public void onClick(Dialog dialog, boolean confirm) {
				if (confirm) {
					//点击“开始检测”按钮
					setResult(1);
					dialog.dismiss();
				}else {
					setResult(-1);
					dialog.dismiss();
				}
				
				finish();
			}
		});
		es.setTitle("").setPositiveButton("开始检测").show();
	}
	
}
