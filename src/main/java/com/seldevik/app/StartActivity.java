/*
 * Splash screen that plays the start GIF once, freezes it on its last frame and then opens
 * MainActivity. Two one-shot timers are started from the GIF's duration: the first pauses the
 * animation and the second, fired 100 ms later, switches activities.
 */
package com.seldevik.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.seldevik.app.view.GifView;

import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends BaseActivity {     
    private GifView gif_start;
    @Override    
    public void onCreate(Bundle icicle) {        
        super.onCreate(icicle);   
        setContentView(R.layout.layout_start1);
        gif_start=(GifView) findViewById(R.id.img_start);
        gif_start.setMovieResource(R.drawable.start);
        // Both delays derive from this value; for a 2000 ms GIF, it pauses at 2000 ms and switches
        // at 2100 ms.
        int duration=gif_start.getDuration();
        final Timer timer1=new Timer();
        timer1.schedule(new TimerTask() {
			@Override
			public void run() {
				// Each Timer cancels itself after its single run, which ends that timer's thread.
				timer1.cancel();
				gif_start.setPaused(true);
			}
		}, duration);
        final Timer timer2=new Timer();
        timer2.schedule(new TimerTask() {
			
			@Override
			public void run() {
				timer2.cancel();
				nextActivity(MainActivity.class);
			}
		}, duration+100);
    } 
    private void nextActivity(Class<? extends Activity> clas) {
        Intent intent = new Intent(this, clas);
         // Finishing before starting the next activity keeps the splash out of the back stack.
         finish();
         startActivity(intent);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext, before onCreate loads any other classes.
        MultiDex.install(this);
    }
}
