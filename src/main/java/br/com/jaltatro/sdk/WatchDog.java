/*
 * Runs a subclass's onAction through a Handler, on the thread whose Looper was current when the
 * object was built, either once after the delay or repeatedly. start() queues the first run, run()
 * reposts itself while looping, and stop() removes any queued run.
 */
package br.com.jaltatro.sdk;

import android.os.Handler;

import br.com.jaltatro.radio88fm.HomeActivity;

public abstract class WatchDog implements Runnable {
    private Handler mHandler;

    private boolean mRunning = false;
    private boolean mLoop = false;
    private long mDelay = 0;
    
    private HomeActivity mActivity;
    
    public WatchDog(HomeActivity activity) {
    	mActivity = activity;
    	mLoop = false;
    	mDelay = 0;
        mHandler = new Handler();
    }
    
    public WatchDog(HomeActivity activity, boolean loop, long delay) {
    	mActivity = activity;
    	mLoop = loop;
    	mDelay = delay;
        mHandler = new Handler();
    }
    
    @Override
    public void run() {
        action();
        // In loop mode the first run comes after 1 ms and later runs follow every mDelay ms; a
        // one-shot run clears mRunning after acting.
        if (mRunning && mLoop) { 
            mHandler.postDelayed(this, mDelay);
        } else {
            mRunning = false;
        }
    }
    
    private void action() {
    	onAction();
    }
    
    public HomeActivity getActivity() {
    	return mActivity;
    }
    
    protected abstract void onAction();
    
    public void start() {
    	mRunning = true;
    	mHandler.removeCallbacks(this);
    	
    	if (mLoop) {
            mHandler.postDelayed(this, 1);
    	} else {
            mHandler.postDelayed(this, mDelay);
    	}
    }
    
    public void stop() {
    	mRunning = false;
    	mHandler.removeCallbacks(this);
    }
    
    public boolean isRunning() {
    	return mRunning;
    }
}
