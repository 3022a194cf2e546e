/*
 * Plays a stream URL in an Android service that can be both bound and started, and reports each
 * status change to the Messenger passed in the start intent, as a Message whose arg1 is the
 * status. URLs starting with rtsp or ending in m3u8 go to the platform MediaPlayer, and all others
 * go to MultiPlayer after a delay. Status changes go through setStatus, driven by play(), stop()
 * and the player callbacks (MediaPlayer listeners and the PlayerCallback methods). While playing,
 * the service stays in the foreground with a notification that stream titles update. A play() call
 * made while not idle is remembered and run again from playerStopped.
 */
package br.com.jaltatro.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import br.com.jaltatro.radio88fm.HomeActivity;
import br.com.jaltatro.radio88fm.R;

import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerService extends Service implements PlayerCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {
	private static final int NOTIFY_ME = 27071976;
	
	public static final int PLAYER_TYPE_UNDEFINED = 0;
	public static final int PLAYER_TYPE_MULTIPLAYER = 1;
	public static final int PLAYER_TYPE_MEDIAPLAYER = 2;
	
	/**
	 * Status values run 1 to 8; mStatus starts at PLAYER_IDLE, so a new service is idle until told
	 * otherwise.
	 */
	public static final int PLAYER_IDLE = 1;
	public static final int PLAYER_PREPARING = 2;
	public static final int PLAYER_STARTING = 3;
	public static final int PLAYER_STARTED = 4;
	public static final int PLAYER_PLAYING = 5;
	public static final int PLAYER_STOPPING = 6;
	public static final int PLAYER_STOPPED = 7;
	public static final int PLAYER_ERROR = 8;
	
	/**
	 * Intent extra key under which onStartCommand expects the Messenger that receives status
	 * updates.
	 */
	public static final String EXTRA_MESSENGER = "br.com.jaltatro.sdk.EXTRA_MESSENGER";
	
	private Messenger mMessenger; 
	
	/**
	 * Parts of the last StreamTitle split on '-'; null until the first title arrives, and returned
	 * as is by getMetadata.
	 */
	private String mMetadata[];
	
	protected String mUrlToPlay;
	
	private int mPlayerType = PLAYER_TYPE_UNDEFINED;
	
	private int mStatus = PLAYER_IDLE;
	
	private MultiPlayer mMultiPlayer = null;
	private MediaPlayer mMediaPlayer = null;
	
	private final IBinder mBinder = new LocalBinder();
	
	/**
	 * Set when play() is called while not idle; playerStopped then calls play again with
	 * mUrlToPlay instead of dropping the players.
	 */
	protected boolean mScheduledPlayer = false;

    private Notification getNotification(String description, boolean persistent) {
        Intent notificationIntent = new Intent(this, HomeActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification notification;

        // Persistent notifications back startForeground and title updates; the auto-cancelling
        // form is posted when playback ends.
        if (persistent) {
            notification = new NotificationCompat.Builder(this)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(description)
                        .setSmallIcon(R.drawable.ic_stat_notification_icon)
                        .setContentIntent(contentIntent)
                        .build();
            notification.flags |= 0x4000002;
        } else {
            notification = new NotificationCompat.Builder(this)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(description)
                        .setSmallIcon(R.drawable.ic_stat_notification_icon)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true).build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
 
        return notification;
    }
	
	    private MultiPlayer getJaltaTroPlayer() {
    	if (mMultiPlayer == null) {
    		mMultiPlayer = new MultiPlayer(this);
    		return mMultiPlayer;
    	}
    	
    	return mMultiPlayer;	
    }
    
    private MediaPlayer getMediaPlayer() {
    	if (mMediaPlayer == null) {
    		mMediaPlayer = new MediaPlayer();
    		
    		return mMediaPlayer;
    	}
    	
    	return mMediaPlayer;
    }

    /**
     * Only drops the references, so the next getter call builds a new player; releasing the
     * MediaPlayer happens in stop().
     */
    private void destroyPlayer() {
    	if (mMultiPlayer != null) {    		
    		mMultiPlayer = null;
    	}
    	if (mMediaPlayer != null) {
    		mMediaPlayer = null;
    	}
    }

    private void setStatus(int status) {
    	// A repeated PLAYING report, as playerPCMFeedBuffer sends while audio flows, clears a
    	// pending replay request, so playerStopped will not restart the stream.
    	if (mStatus == PLAYER_PLAYING && status == PLAYER_PLAYING) {
    		mScheduledPlayer = false;
    	}
    	
    	mStatus = status;
    	notifyActivity(mStatus);
    }
    
    private void notifyActivity(int state) {
    	if (mMessenger != null) {
	    	// A RemoteException from a receiver that is gone is only printed, so a status change
	    	// never fails because of the listener.
	    	Message msg = Message.obtain();
	    	msg.arg1 = state;
	    	try {
	    		mMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}    	
    	}
    }
    

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Errors are reported as ERROR, then STOPPED, then IDLE, so listeners see every step and
		// the service can accept play() again. Returning true keeps MediaPlayer from also calling
		// onCompletion.
		setStatus(PLAYER_ERROR);
		setStatus(PLAYER_STOPPED);
		setStatus(PLAYER_IDLE);
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// prepareAsync in play() leads here; playback starts and the service enters the foreground
		// with empty notification text.
		mp.start();
		
		setStatus(PLAYER_PLAYING);
		
        startForeground(NOTIFY_ME, getNotification("", true));
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setStatus(PLAYER_STOPPED);
		setStatus(PLAYER_IDLE);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start intent must carry extras holding EXTRA_MESSENGER; each start replaces the
        // listener and reports IDLE, and START_NOT_STICKY keeps the system from restarting the
        // service without an intent.
        Bundle extras = intent.getExtras();
    	mMessenger = (Messenger)extras.get(EXTRA_MESSENGER);
    	
    	setStatus(PLAYER_IDLE);
    	
    	return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
    	// Stopping first lets listeners receive STOPPING and the states after it before the
    	// foreground notification is removed.
    	this.stop();
        stopForeground(true);
    }

	@Override
	public IBinder onBind(Intent intent) {		
		return mBinder;
	}
	
	public class LocalBinder extends Binder {
    	public PlayerService getService() {
    		return PlayerService.this;
    	}
    }
	
	@Override
	public void playerStarted() {
		setStatus(PLAYER_STARTED);
        startForeground(NOTIFY_ME, getNotification("", true));
	}

	@Override
	public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
		// MultiPlayer calls this repeatedly while feeding audio; the STOPPING check keeps a late
		// buffer report from overwriting a stop in progress.
		if (isPlaying && getStatus() != PLAYER_STOPPING) {
			setStatus(PLAYER_PLAYING);
		}
	}

	@Override
	public void playerStopped(int perf) {
		// A stop not requested through stop() is reported as ERROR first, so listeners can tell a
		// dropped stream from a requested stop.
		if (getStatus() != PLAYER_STOPPING) {
			setStatus(PLAYER_ERROR);
			setStatus(PLAYER_STOPPED);
			setStatus(PLAYER_IDLE);
		} else {
			setStatus(PLAYER_STOPPED);
			setStatus(PLAYER_IDLE);
		}
		
        // The non-persistent notification replaces the foreground one under the same id and is
        // then cancelled.
        Notification notification = getNotification("", false);
    	NotificationManager mNotificationManager =
	        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	mNotificationManager.notify(NOTIFY_ME, notification);
    	mNotificationManager.cancel(NOTIFY_ME);
    	
		// A play() made during playback restarts here with the latest URL; otherwise the player
		// references are dropped.
		if (mScheduledPlayer) {
			play(mUrlToPlay);
		} else {
			destroyPlayer();
		}
	}

	@Override
	public void playerException(Throwable t) {
		setStatus(PLAYER_ERROR);		
		t.printStackTrace();
		setStatus(PLAYER_STOPPED);
		setStatus(PLAYER_IDLE);
	}

    @Override
	public void playerMetadata(String key, String value) {
        try {
	        // Example: "Song (Live) - Artist" splits into "Song (Live) " and " Artist", loses the
	        // bracketed part, and is shown as "Artist - Song". A title without '-' throws on index
	        // 1; the catch below only prints it, and the notification stays unchanged.
	        if (key.equals("StreamTitle")) {   
	            mMetadata = value.split("-");
	            
	            if (mMetadata[0] != "") {
	            	mMetadata[0] = mMetadata[0].replaceAll("\\(.*\\)", "");
	            	mMetadata[0] = mMetadata[0].replaceAll("\\[.*\\]", "");
	            	mMetadata[1] = mMetadata[1].replaceAll("\\(.*\\)", "");
	            	mMetadata[1] = mMetadata[1].replaceAll("\\[.*\\]", "");
	            }

	            
	            String nowPlaying = mMetadata[1].trim() + " - " + mMetadata[0].trim();
	            
	            Notification notification = getNotification(nowPlaying, true);
	        	NotificationManager mNotificationManager =
	    	        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        	mNotificationManager.notify(NOTIFY_ME, notification);
	        } 
        } catch (Exception ex) { 
        	ex.printStackTrace(); 
        } 
	}

	@Override
	public void playerAudioTrackCreated(AudioTrack atrack) {
	}

	
    public String[] getMetadata() {
    	return mMetadata;
    }
    
    public int getStatus() {
    	return mStatus;
    }
    
    public void play(final String urlToPlay) {
    	mUrlToPlay = urlToPlay;
    	
    	// Any status other than IDLE, including PREPARING or STOPPING, only records the URL and
    	// the request for playerStopped to pick up.
    	if (getStatus() != PLAYER_IDLE) {
    		mScheduledPlayer = true;
    	} else if (getStatus() != PLAYER_PLAYING) {
    		mScheduledPlayer = false;
    		setStatus(PLAYER_PREPARING);
    		
    		// If MediaPlayer setup throws, the catch runs onError's ERROR, STOPPED, IDLE sequence.
    		if (urlToPlay.startsWith("rtsp") ||
    			urlToPlay.endsWith("m3u8")) {
		    	try {						
					getMediaPlayer().reset();
					getMediaPlayer().setDataSource(urlToPlay);
					
					getMediaPlayer().setOnPreparedListener(this);
	    			getMediaPlayer().setOnErrorListener(this);
	    			getMediaPlayer().setOnCompletionListener(this);
	    			getMediaPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
	    			getMediaPlayer().prepareAsync();	    			
	    		} catch (Exception ex) {
	    			ex.printStackTrace();
	    			onError(getMediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
	    		}    			
    		} else {
	    		// MultiPlayer starts after a 2000 ms delay on a Timer thread, so the task's status
	    		// updates come from that thread; the task reads mUrlToPlay when it fires, so a
	    		// later play() call changes which URL starts.
	    		getJaltaTroPlayer().setResponseCodeCheckEnabled(false);
	    		getJaltaTroPlayer().setMetadataEnabled(true);
	    		
	            TimerTask tt = new TimerTask() {
	                @Override
	                public void run () {
	                	// A stop() during the delay ends here, as MultiPlayer never started.
	                	if (getStatus() == PLAYER_STOPPING) {
	                		playerStopped(0);
	                		return;
	                	}
	                	setStatus(PLAYER_STARTING);
	                	getJaltaTroPlayer().playAsync(mUrlToPlay);
	                }
	    		};
	            
	            //schedule the timer
	            //tt, delay in ms
	            Timer timer = new Timer();
	            timer.schedule(tt, 2000);    			
    		}
    	}  
    	
    }
    
    public void stop() {
    	if (getStatus() == PLAYER_IDLE)
    		return;
    	setStatus(PLAYER_STOPPING);
    	// On the MultiPlayer path, STOPPED and IDLE are reported from playerStopped; if stop()
    	// comes during the start delay, the timer task sees STOPPING and calls playerStopped
    	// itself instead of starting.
    	if (mMultiPlayer != null) {    		
    		getJaltaTroPlayer().stop();
    	}
    	// The MediaPlayer path reports STOPPED and IDLE at once, clears the notification, then
    	// stops and releases the player; the field is nulled so the released instance is not
    	// reused.
    	if (mMediaPlayer != null) {
	    	try {
	    		
	    		setStatus(PLAYER_STOPPED);
	    		setStatus(PLAYER_IDLE);		
	    		
	            Notification notification = getNotification("", false);
	        	NotificationManager mNotificationManager =
	    	        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        	mNotificationManager.notify(NOTIFY_ME, notification);
	        	mNotificationManager.cancel(NOTIFY_ME);
	        	
	    		if (getMediaPlayer().isPlaying()) {
	    			getMediaPlayer().stop();
	    		}
	    		getMediaPlayer().release();
	    		mMediaPlayer = null;
	    		destroyPlayer();
	    	} catch (Exception ex) {
	    		ex.printStackTrace();
	    	}
    	}
    }
    
    public boolean isPlaying() {
    	return (getStatus() == PLAYER_PLAYING);
    }    
    
    public boolean isIdle() {
    	return (getStatus() == PLAYER_IDLE);
    }

}
