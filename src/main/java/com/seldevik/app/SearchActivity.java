/*
 * Offers a search box with voice input for a query. A typed query goes to doSearch on submit. The
 * voice icon clears mIatResults and then either shows the recognizer dialog or starts listening
 * directly, depending on isUISpeech. Both recognition listeners feed printResult, which stores
 * each chunk under its sn value, joins all chunks in insertion order and passes the joined text to
 * doSearch only on the last result. doSearch logs the keyword and shows it as a toast.
 */
package com.seldevik.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.seldevik.app.util.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音搜索
 */
public class SearchActivity extends BaseActivity {
    private String TAG="SearchActivity";
    private Context context;
    private Toolbar mToolbar;
    private SearchView mSearchView;
    private ImageView iv_voice;

    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private SpeechRecognizer mIat;//语音识别对象
    private RecognizerDialog mIatDialog;//语音识别Dialog
    private Toast mToast;
    /**
     * Chooses, on each voice-icon click, between the dialog and listening directly through mIat.
     */
    private Boolean isUISpeech=true;
    private String mEngineType = "cloud";
    private String lang = "zh_cn";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search);
        context = this;
        //初始化组件
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mSearchView = (SearchView) mToolbar.findViewById(R.id.searchView);
        // One Toast is created here and reused by showTip, so a new tip replaces the text of the
        // current toast instead of stacking new toasts.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        // The direct recognizer and the dialog both report initialisation to mInitListener, which
        // shows a tip for any nonzero code.
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        mIatDialog = new RecognizerDialog(this, mInitListener);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSearchView.setIconifiedByDefault(true);
        // Expands the search view as soon as the screen opens, so the field is ready for input
        // without a tap on the icon.
        mSearchView.onActionViewExpanded();  // 展开搜索框
        mSearchView.requestFocus();
        mSearchView.requestFocusFromTouch();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.i("SearchListener", "搜索：" + query);
                doSearch(query);
                // Returning false leaves SearchView's default submit handling in place after
                // doSearch has run.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // The voice icon sits inside toolbar_ll, so it is looked up through that container.
        iv_voice = (ImageView) mToolbar.findViewById(R.id.toolbar_ll).findViewById(R.id.iv_voice);
        iv_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("SearchActivity", "语音搜索...............");
                // Clearing here starts a new session, so chunks from an earlier recognition are
                // not joined into the next keyword.
                mIatResults.clear();
                if(isUISpeech){
                    mIatDialog.setListener(mRecognizerDialogListener);
                    mIatDialog.show();
                }else{
                    // 开始听写
                    mIat.startListening(mRecoListener);
                }

            }
        });
    }
    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code=" + code);
            // Zero means success. Any other code is shown as a tip that includes the value.
            if (code != 0) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };
    /**
     * 听写监听器。
     */
    private RecognizerListener mRecoListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            showTip("开始说话...");
        }

        @Override
        public void onError(SpeechError error) {
            error.getPlainDescription(true);
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            showTip("说话结束");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results, isLast);
        }
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };
    /**
     * 听写UI监听器
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results, isLast);
        }
        @Override
        public void onError(SpeechError error) {
            showTip(error.getMessage());
        }
    };
    private void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }
    /**
     * Both listeners route here. JsonParser extracts the text of one chunk, and the raw result
     * string is parsed a second time only to read its sn field.
     */
    private void printResult(RecognizerResult results, boolean isLast) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // optString does not throw when sn is absent. If the result is not valid JSON at all,
            // sn stays null and the chunk is stored under the null key, which LinkedHashMap
            // accepts.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Chunks collect under their sn until the voice button starts a new session, and only the
        // last result of a session, with every chunk joined, is searched.
        mIatResults.put(sn, text);

        // LinkedHashMap keeps first-insertion order, so chunks join in the order they arrived, and
        // a repeated sn replaces its text without moving it. Example: sn 1 holding "a" and sn 2
        // holding "b" give "ab"; a later sn 1 holding "c" gives "cb".
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        String keyword = resultBuffer.toString();
        if (isLast) {
            doSearch(keyword);
        }
    }
    /**
     * 参数设置
     */
    private void setParams() {
        // 清空参数
        mIat.setParameter("params", null);
        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");
        if(lang.equals("en_us")) {
            // 设置语言
            mIat.setParameter("language", "en_us");
            mIat.setParameter("accent", null);
        }else if (lang.equals("zh_cn")) {
            mIat.setParameter("language", "zh_cn");
            // 设置语言区域
            mIat.setParameter("accent", lang);
        }
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", "6000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不在输入，自动停止录音
        mIat.setParameter("vad_eos", "1000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", "0");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recognizer is cancelled before it is destroyed, so any active session ends before
        // its resources are released.
        if( null != mIat ){
            // 退出时释放连接
            mIat.cancel();
            mIat.destroy();
        }
    }
    /**
     * Typed and spoken queries both end here.
     */
    private void doSearch(String keyword){
        Log.i("SearchActivity",keyword);
        //显示搜索关键字
        showTip(keyword);
    }
}
