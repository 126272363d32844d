/*
 * Builds and submits a tongue-diagnosis questionnaire from two JSON replies passed in the
 * launching intent. onCreate takes the analysis id from the upload reply and, for each entry in
 * the question list, adds to ll_container a TextView followed by a horizontal RadioGroup. Each
 * group is tagged with its question id and each option with its score. A check listener enables
 * btn_ok once every group has a selection. On click, the chosen id/score pairs are serialized to
 * JSON and sent with the analysis id through TongueInfo.getTongueInfo, and the reply's tongue type
 * selects the result page opened in WebViewActivity.
 */
package com.seldevik.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.seldevik.app.data.Constant;
import com.quavinix.sdk.bean.TongueAnswer;
import com.quavinix.sdk.common.JsonUtil;
import com.quavinix.sdk.wmwtongue.OnRunFinishListener;
import com.quavinix.sdk.wmwtongue.TongueInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 舌象问卷
 */
public class TongueQuestionActivity extends BaseActivity {
	
	Toolbar mToolbar;
	TextView tv_toolbar_title;
	Context context;
	
	LinearLayout ll_container;
	Button btn_ok;
	
	/**
	 * One map per parsed question holding id, question text and the raw answerList JSON string;
	 * its size is the question count the enable check compares against.
	 */
	List<HashMap<String, String>> list_question = new ArrayList<>();
	List<TongueAnswer> tongueAnswerList = new ArrayList<TongueAnswer>();

	/**
	 * Stays empty when the upload reply has no result.analyseId.
	 */
	String analyseId = "";
	
	int checkChangeCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tongue_question);	
		context = this;
		
		//ToolBar用来替换ActionBar
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setLogo(null);
		setSupportActionBar(mToolbar);
		
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			//设置导航栏上的返回按钮
			actionBar.setDisplayHomeAsUpEnabled(true); //设置返回按钮
			actionBar.setTitle(""); //清空默认title
		}
		tv_toolbar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
		tv_toolbar_title.setText("提交舌诊问卷");
		
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		
		
		Intent intent = getIntent();
        // Without a "bundle" extra no questions are built, but the submit listener below is still
        // attached.
        if(intent.hasExtra("bundle")) {
        	Bundle bundle = intent.getBundleExtra("bundle");
        	String uploadPicRetJson = bundle.getString("uploadPicRetJson");
        	String questionListRetJson =  bundle.getString("questionListRetJson");
        	
        	analyseId = getJsonStr(getJsonStr(uploadPicRetJson, "result"), "analyseId");
        	// Returning here also skips attaching the click listener, so btn_ok then has no click
        	// handler.
        	if(analyseId == null || analyseId.isEmpty()) return;
    		
    		String questionList = getJsonStr(getJsonStr(questionListRetJson, "result"), "questionList");
			
    		float density = getResources().getDisplayMetrics().density;
    		final LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
    				LinearLayout.LayoutParams.WRAP_CONTENT, 
    				LinearLayout.LayoutParams.WRAP_CONTENT);
    		// Example: with density 2.0, each option gets 12px left, right and bottom margins and
    		// a 6px top margin.
    		int margin = (int) (density * 6.0F);
    		mParam.setMargins(margin, (int) (3.0F * density),  //left、top
    				margin, margin); //right、bottom
    		
    		try {
    			list_question.clear();
				JSONArray jArr_question = new JSONArray(questionList);
				for(int i=0; i<jArr_question.length(); i++) {
					JSONObject jOb_question = (JSONObject)jArr_question.opt(i);
					if(jOb_question != null) {
						HashMap<String, String> map = new HashMap<>();
						// Missing keys are stored as "", and an empty answerList makes the
						// JSONArray parse below throw, which ends the whole loop at the catch.
						map.put("id", jOb_question.has("id") ? jOb_question.getString("id") : "");
						map.put("question", jOb_question.has("question") ? jOb_question.getString("question") : "");
						map.put("answerList", jOb_question.has("answerList") ? jOb_question.getString("answerList") : "");
						list_question.add(map);
						
						TextView tv_question = new TextView(context);
						tv_question.setTextColor(getResources().getColor(R.color.color_check));
						tv_question.setTextSize(16);
						tv_question.setText(map.get("question"));
						tv_question.setPadding(5, 8, 5, 8);
						ll_container.addView(tv_question);
						
						RadioGroup mRadioGroup = new RadioGroup(context);
						// Group ids start at 1, so the group for question index 0 gets id 1.
						mRadioGroup.setId(i+1);
						mRadioGroup.setTag(map.get("id"));
						mRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
						ll_container.addView(mRadioGroup);
						
						JSONArray jArr_answer = new JSONArray(map.get("answerList"));
						for(int j=0; j<jArr_answer.length(); j++) {
							JSONObject jOb_answer = (JSONObject)jArr_answer.opt(j);
							if(jOb_answer != null) {
								RadioButton mRadio = new RadioButton(context);
								// Example: question index 1, option index 2 gives id 202.
								mRadio.setId((i+1)*100 + j); //按题号与选项序号生成id
								// The score is kept as the tag and parsed back to an int on
								// submit, so it must be a numeric string; a missing score throws
								// and stops parsing.
								mRadio.setTag(jOb_answer.getString("score"));
								mRadio.setText(jOb_answer.getString("answer"));
								mRadio.setTextSize(15f);
								mRadio.setPadding(12, 6, 12, 6); //左上右下，控制文字和按钮的间距
								mRadio.setButtonDrawable(getResources().getDrawable(R.drawable.radiobtn_normal_style));
								mRadioGroup.addView(mRadio, mParam);
								
								mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
									
									@Override
									public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
										int checkedRadioButtonId = group.getCheckedRadioButtonId();
										// Looks up the checked button through the activity's view
										// tree by the id assigned above.
										RadioButton rb = (RadioButton)findViewById(checkedRadioButtonId);
										if(rb != null) {
											// checkChangeCount counts every check change, not distinct
											// questions. Reaching the question count only triggers
											// the full scan below; the button is enabled only when
											// every group has a checked option.
											checkChangeCount ++;
											if(checkChangeCount >= list_question.size()) {
												//判断是否每题都做了回答
												int count = 0;
												// Only RadioGroup children are counted; the question
												// TextViews between them are skipped.
												for(int i=0; i<ll_container.getChildCount(); i++) {
													if(ll_container.getChildAt(i) instanceof RadioGroup) {
														RadioGroup radioGroup = (RadioGroup)ll_container.getChildAt(i);
														RadioButton radioButton = (RadioButton)radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
														if(radioButton != null) {
															count ++;
														}
													}
												}
												//如果每题都做了回答，则将button设为激活
												if(count >= list_question.size()) {
													btn_ok.setEnabled(true);
													btn_ok.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_round));
												}
											}
										} 
									}
								});
							}
						}
					}
				}
			} catch (JSONException e) {}
    	}
		
        //提交问卷
        btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cleared so repeated clicks do not append answers from earlier submissions.
				tongueAnswerList.clear();
				//问卷回答
				for(int i=0; i<ll_container.getChildCount(); i++) {
					if(ll_container.getChildAt(i) instanceof RadioGroup) {
						RadioGroup radioGroup = (RadioGroup)ll_container.getChildAt(i);
						RadioButton radioButton = (RadioButton)radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
						// Example: a group tagged "12" with a checked option tagged "3" yields
						// TongueAnswer(12, 3); non-numeric tags throw NumberFormatException.
						TongueAnswer tongueAnswer = new TongueAnswer(
								Integer.parseInt(radioGroup.getTag()+""), 
								Integer.parseInt(radioButton.getTag()+""));
						tongueAnswerList.add(tongueAnswer);
					}
				}
				// Answers are serialized in on-screen order, one element per RadioGroup.
				String answer = toJson(tongueAnswerList);
				Log.v("answer", answer);
				
				TongueInfo.getTongueInfo(0, "YOUR_APP_ID", "YOUR_APP_SECRET", analyseId, answer, new OnRunFinishListener() {
					
					@Override
					public void OnRunFinish(int what, final String result) {
						Log.v("===tongue result===", result);
						
						// Reads result.tongueType, which is "" when the reply or its result object
						// lacks it.
						String tongueType = getJsonStr(getJsonStr(result, "result"), "tongueType");
						Log.v("===tongueType===", tongueType);
						if (!JsonUtil.isSuccess(result) || tongueType.isEmpty()) {
							// The toast is posted with runOnUiThread so it runs on the main thread
							// whichever thread delivers the callback.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Constant.showToast(context, "舌诊分析失败，请稍后再试！");
								}
							});
							return;
						}
						
						String unid = getUnid(tongueType);
						// The page is selected by the mapped type id and the uid read through
						// Constant.readData.
						String url = Constant.getSdkUrl()+"/web_tizhi_chuli.asp?tzid=" + unid + "&id=" + Constant.readData(context, "uid");
						
						Intent intent_html = new Intent(TongueQuestionActivity.this, WebViewActivity.class);
		            	Bundle bundle_html = new Bundle();
		            	bundle_html.putString("title", "舌苔诊断结果");
		        		bundle_html.putString("url", url);
		        		intent_html.putExtra("bundle", bundle_html);
		        		// Finishing before starting the result page removes the questionnaire from
		        		// the back stack, so Back from the result page does not return here.
		        		finish();
		        		TongueQuestionActivity.this.startActivity(intent_html);
					}
				});
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home)
			finish();
		// Returns true for every item, so no menu selection is passed on to further handling.
		return true;
	}
	

    /**
     * Returns the value of name as a string, or "" when the key is absent, getString fails, or the
     * value reads "null"; for {"a":null} the key a yields "".
     */
    public static String getJSONString(JSONObject jo, String name) {
		String st = "";
		if(jo.has(name)) {
			try {
				st = jo.getString(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(st.equals("null")) st = "";
		}
		return st;
	}

	/**
	 * Parses jStr as a JSON object and delegates to getJSONString; text that is not a valid object
	 * gives "". Nesting two calls reads a field of a nested object, e.g. result then analyseId.
	 */
	public static String getJsonStr(String jStr, String key) {
		String st = "";
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jStr);
			st = getJSONString(jsonObject, key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return st;
	}
	
	/**
	 * Serializes the argument with a default Gson instance, so a list becomes a JSON array of its
	 * elements' fields.
	 */
	public static String toJson(Object list) {
       return new GsonBuilder().create().toJson(list);
   }
	
	
	
	//映射数字id
    private String getUnid(String tongueType){
        // Maps the eight constitution names to ids 1 through 8 in the order tested; any other
        // value, including "", falls back to "1", so 平和质 gives "8" and an unknown name gives "1".
        String unid="";
        if("气虚质".equals(tongueType)){
            unid="1";
        }else if("阳虚质".equals(tongueType)){
            unid="2";
        }else if("阴虚质".equals(tongueType)){
            unid="3";
        }else if("痰湿质".equals(tongueType)){
            unid="4";
        }else if("湿热质".equals(tongueType)){
            unid="5";
        }else if("气郁质".equals(tongueType)){
            unid="6";
        }else if("血瘀质".equals(tongueType)){
            unid="7";
        }else if("平和质".equals(tongueType)){
            unid="8";
        }else  {//默认值
            unid="1";
        }
        return unid;
    }
}
