/*
 * Runs audio playback in a background service that is driven by start intents: the static helpers
 * pack a command into an Intent, startService delivers it to onStartCommand, and that switch calls
 * the private playback methods on the main thread. Playlists travel as Gson JSON inside the
 * intent. The service keeps the decoded list, the current track and one MediaPlayer as shared
 * state, which the completion, error, info and prepared callbacks also read. Status and progress
 * reach PlaybackListener objects only through a main-looper Handler; one executor posts progress
 * every 200 ms and a second acts as a sleep timer. An ongoing notification sends broadcasts that a
 * receiver registered in onCreate turns back into the same start intents, while AudioServiceClient
 * reaches the instance through LocalBinder.
 */
package com.app.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.app.R;
import com.book.utils.ImageLoader2;
import com.book.utils.Logger;
import com.book.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 封装的一个音频播放后台服务，可实现的功能如下：
 *
 * 1：支持播放本地和网络音频，调用方法 @see #playFrom（）参数可设置一个音频列表和开始播放的位置
 * 2：支持播放暂停、继续、下一个的操作
 * 3：音频播放的通知栏管理
 * 4：定时器功能，定时到达时自动暂停音频播放
 * 5：循环播放或列表播放
 * 6：提供播放过程的监听
 *
 */
public class AudioService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener ,MediaPlayer.OnPreparedListener{

    /**
     * 0、不循环 1、单曲循环 2、顺序播放 3、列表循环
     */
    @IntDef({MODE_STOP, MODE_REPEAT_ONE, MODE_SEQUENTIAL, MODE_LOOP_ALL})
    public @interface LoopMode {
    }

    /**
     * The four loop modes are consecutive ints 0 to 3. onStartCommand stores whatever int the
     * loop-mode extra carries, and onCompletion acts only on these four values; any other value
     * falls into its default branch and does nothing.
     */
    public static final int MODE_STOP = 0; // 不循环
    public static final int MODE_REPEAT_ONE = MODE_STOP + 1;//单曲循环
    public static final int MODE_SEQUENTIAL = MODE_REPEAT_ONE + 1;//顺序播放
    public static final int MODE_LOOP_ALL = MODE_SEQUENTIAL + 1;//列表循环

    /**
     * 播放列表
     */
    private final static String KEY_MEDIA_LIST = "media_list";
    /**
     * Extra key for the start index of a play command; onStartCommand uses 0 when it is absent.
     */
    private final static String KEY_INDEX = "index";

    /**
     * Action strings carried from the static helpers to onStartCommand. The loop-mode and timer
     * commands also reuse their action string as the key of their int extra.
     */
    private final static String ACTION_PLAY = "audioservice.play";
    private final static String ACTION_PAUSE = "audioservice.pause";
    private final static String ACTION_STOP = "audioservice.stop";
    private final static String ACTION_LOOPING_MODE = "audioservice.loopingmode";
    private final static String ACTION_NEXT = "audioservice.next";
    private final static String ACTION_RESUME = "audioservice.resume";
    private final static String ACTION_TIME = "audioservice.time";
    private final String TAG= AudioService.class.getSimpleName();

    //循环播方式
    @LoopMode
    private int loopMode;
    //播放列表
    private List<Track> playlist;
    //当前播放歌曲
    private Track currentTrack;
    /**
     * Created once in onCreate and reused for every track through reset(); releasePlayer sets it
     * to null when the service is destroyed.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Created lazily by addListener and null until the first listener is added.
     * startProgressUpdates checks for null to skip its status and progress messages.
     */
    private List<PlaybackListener> listeners;
    //定时暂停播放的调度线程
    private ScheduledExecutorService sleepTimer;
    //在主线程分发播放状态
    private Handler handler = new Handler(Looper.getMainLooper()) {

        // Runs on the main thread: message.what is the status code and obj is the progress, which
        // every sender in this class passes as a float boxed into a Float. The track is read from
        // currentTrack when the message is handled, not when it was sent. A status queued just
        // before a track change is therefore reported with the newer track.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            int status = message.what;
            Float progress = (Float)message.obj;
            if (listeners != null) {
                for (PlaybackListener listener : listeners) {
                    listener.onStatusChanged(currentTrack, status, progress);
                }
            }
        }

    };

    /**
     * Single progress thread. releasePlayer shuts it down and nothing recreates it, which is why
     * startProgressUpdates checks isShutdown before scheduling.
     */
    private ScheduledExecutorService progressExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Returned from onBind; AudioServiceClient unwraps it to reach this service instance directly.
     */
    private final IBinder binder = new LocalBinder();
    private NotificationHelper notificationHelper;
    private ListeningReceiver listeningReceiver;

    /**
     * Every command arrives here on the main thread. A null intent or a missing action, as on a
     * sticky restart, falls straight through to the default handling.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        switch (action) {
            case ACTION_PLAY://点击列表播放
                // Gson rebuilds Track objects from their field names. The decoded list replaces
                // the previous playlist even when the index check below does not start playback.
                String listJson = intent.getStringExtra(KEY_MEDIA_LIST);
                this.playlist = new Gson().fromJson(listJson, new TypeToken<List<Track>>() {
                }.getType());

                int index = intent.getIntExtra(KEY_INDEX, 0);
                // Plays only when the index is below the list size and that entry is non-null.
                // Example: a 3-track list with index 3 replaces the playlist but starts nothing.
                if (playlist != null && playlist.size() > 0 && index < playlist.size() && playlist.get(index) != null) {
                    playTrack(playlist.get(index));
                }
                break;

            case ACTION_STOP://关闭音乐
                // Stops the player without stopping the service. The static stop helper instead
                // calls stopService, which goes through onDestroy.
                if (mediaPlayer != null) {mediaPlayer.stop();}
                break;

            case ACTION_NEXT://下一首
                playNextTrack();
                break;

            case ACTION_PAUSE://暂停
                pausePlayback();
                break;

            case ACTION_RESUME://继续播放
                resumePlayback();
                break;

            case ACTION_LOOPING_MODE://设置循环模式
                // A missing extra gives 0, which is MODE_STOP.
                loopMode = intent.getIntExtra(ACTION_LOOPING_MODE, 0);
                break;

            case ACTION_TIME://设置定时器
                // A missing extra gives 0, which startSleepTimer treats as cancelling any running
                // timer.
                startSleepTimer(intent.getIntExtra(ACTION_TIME, 0));
                break;
            default:break;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 设置音频列表循环方式
     *
     * @param context  Context
     * @param loopMode loopMode
     * @see #MODE_REPEAT_ONE
     * @see #MODE_LOOP_ALL
     */

    public static void setLoopMode(Context context, @LoopMode int loopMode) {

        // The mode is delivered as an int extra keyed by the action string itself.
        Intent intent = new Intent(context, AudioService.class);
        intent.setAction(ACTION_LOOPING_MODE);
        intent.putExtra(ACTION_LOOPING_MODE, loopMode);
        sendIntent(context, intent);
    }

    /**
     * 播放音频列表
     *
     * @param context    context
     * @param playlist   playlist
     */
    public static void play(Context context, List<Track> playlist) {
        // Starts from the first track.
        playFrom(context, playlist, 0);
    }

    /**
     * 播放音频列表
     *
     * @param context    context
     * @param playlist   playlist
     * @param playIndex  playIndex
     */
    public static void playFrom(Context context, List<Track> playlist, int playIndex) {

        Intent intent = new Intent(context, AudioService.class);
        intent.setAction(ACTION_PLAY);

        // The list is serialized to JSON so it can travel as a String extra. onStartCommand
        // decodes it into new Track objects, so the service does not hold the caller's instances.
        String listJson = new Gson().toJson(playlist);
        intent.putExtra(KEY_MEDIA_LIST, listJson);
        intent.putExtra(KEY_INDEX, playIndex);
        sendIntent(context, intent);
    }

    /**
     * 下一首
     *
     * @param context context
     */

    public static void playNext(Context context) {
        sendAction(context, ACTION_NEXT);
    }

    /**
     * 暂停
     *
     * @param context context
     */

    public static void pause(Context context) {
        sendAction(context, ACTION_PAUSE);
    }

    /**
     * 继续播放
     *
     * @param context context
     */

    public static void resume(Context context) {
        sendAction(context, ACTION_RESUME);
    }

    /**
     * 停止播放
     *
     * @param context context
     */

    public static void stop(Context context) {
        // Uses stopService rather than a start intent. The service is destroyed, and onDestroy
        // releases the player, cancels the notification and unregisters the receiver.
        context.stopService(new Intent(context, AudioService.class));
    }


    /**
     * 设置定时器，定时时间到后暂停播放
     *
     * @param context        context
     * @param timerInMinutes timerInMinutes
     */

    public static void scheduleSleepTimer(Context context, int timerInMinutes) {

        Intent intent = new Intent(context, AudioService.class);
        intent.setAction(ACTION_TIME);
        // Minutes are passed as given; 0 or less cancels an existing timer without starting a new
        // one.
        intent.putExtra(ACTION_TIME, timerInMinutes);
        sendIntent(context, intent);
    }

    private static void sendAction(Context context, String action) {
        Intent intent = new Intent(context, AudioService.class);
        intent.setAction(action);
        sendIntent(context, intent);
    }

    private static void sendIntent(Context context, Intent intent) {
        // Every command goes through startService, which runs onCreate first if the service is not
        // running and then delivers the intent to onStartCommand.
        context.startService(intent);
    }

    /**
     * Listeners are called in insertion order from the main-thread handler. Adding the same
     * listener twice makes it receive each status twice.
     */
    public void addListener(PlaybackListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void removeListener(PlaybackListener listener) {
        if (listeners != null) {
            // Removes one occurrence, matched with equals.
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // One player is made per service instance and reused for every track.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        //初始化通知栏帮助类
        notificationHelper=new NotificationHelper(this);

        // The receiver listens for the three notification button actions and is unregistered in
        // onDestroy, so it lives for the service's lifetime.
        listeningReceiver=new ListeningReceiver();
         //默认是顺序播放
        loopMode = MODE_SEQUENTIAL;
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.BriraRio.listening.play");
        intentFilter.addAction("com.BriraRio.listening.next");
        intentFilter.addAction("com.BriraRio.listening.pause");
        registerReceiver( listeningReceiver,intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releasePlayer first sends IDLE and shuts down both executors, then releases and nulls
        // the player.
        releasePlayer();
        notificationHelper.cancelNotification(this);
        unregisterReceiver(listeningReceiver);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what){
            // Buffering events are forwarded as status codes with the current progress; all other
            // info codes are ignored.
            case  MediaPlayer.MEDIA_INFO_BUFFERING_START://开始缓冲 701
                handler.sendMessage(handler.obtainMessage(PlaybackListener.STATUS_BUFFERING_START, getProgress()));
                break;
            case  MediaPlayer.MEDIA_INFO_BUFFERING_END://缓冲结束 702
                handler.sendMessage(handler.obtainMessage(PlaybackListener.STATUS_BUFFERING_END, getProgress()));
                break;
            default:break;
        }
        /* 返回false：提供该回调方法的目的是，告知应用程序环境，以及错误处理的方法；请查看onError方法描述的错误处理信息*/
        return false;
    }

    /**
     * Called once the data source set in playTrack is prepared. This is the only place the
     * completion listener is attached.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        //准备成功,播放音频
        mp.start();
        //设置播放完成后的回调
        mp.setOnCompletionListener(AudioService.this);
        //开始进度更新
        startProgressUpdates();
    }

    /**
     * Reports progress 0 first, then picks the next step from loopMode. Example in MODE_LOOP_ALL
     * with three tracks: finishing the third finds no next track, so the first is played again.
     * MODE_SEQUENTIAL would instead report IDLE and give up audio focus.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        //播放完成后，更新播放进度
        handler.sendMessage(handler.obtainMessage(PlaybackListener.STATUS_PROGRESS, 0F));
        switch (loopMode){
            case MODE_STOP:{ //单次播放完成停止播放,释放音频焦点
                    abandonAudioFocus2();
                break;
            }
            case MODE_REPEAT_ONE: {//单曲循环
                // Restarts the same prepared track. The completion listener stays attached, so the
                // track repeats until the mode changes.
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
                break;
            }
            case MODE_SEQUENTIAL:  //顺序播放
            case MODE_LOOP_ALL: {//列表循环
                Track nextTrack=findNextTrack();
                if (nextTrack!=null&&!TextUtils.isEmpty(nextTrack.url)){
                    playTrack(nextTrack);
                }else if(loopMode==MODE_LOOP_ALL&&playlist!=null&&playlist.size()>0&&playlist.get(0)!=null){ //列表再次循环
                    playTrack(playlist.get(0));
                }else {
                    //通知播放结束
                    if (sleepTimer != null) {
                        // Reaching the end of the list also cancels any pending sleep timer.
                        sleepTimer.shutdownNow();
                    }
                    handler.sendMessage(handler.obtainMessage(PlaybackListener.STATUS_IDLE, 0F));
                    //释放媒体的焦点
                    abandonAudioFocus2();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returning false makes MediaPlayer go on to call the completion listener, when one is
     * attached. An error during playback then advances like a normal track end.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        //播放中断或者异常时记录日志
        Logger.e(TAG,"what = "+what+"; extra = "+extra);
        return false;
    }


    /**
     * Uses the same lookup as completion but never wraps to the first track, even in
     * MODE_LOOP_ALL. At the end of the list it only shows a toast.
     */
    private void playNextTrack() {
        Track nextTrack = findNextTrack();
        if (nextTrack != null && !TextUtils.isEmpty(nextTrack.url)) {
            playTrack(nextTrack);
        }else{
            ToastUtils.show(this,"没有下一首了");
        }
    }

    /**
     * With no current track (before any play, or after a failed playTrack), starts the first
     * playlist entry. A null or empty playlist then throws inside the try and ends in the failure
     * toast. Otherwise it restarts the player and requests focus and progress updates again.
     */
    private void resumePlayback() {
        try {
            if (currentTrack == null) {
                playTrack(playlist.get(0));
            } else {
                mediaPlayer.start();
                startProgressUpdates();
            }
        } catch (Exception e) {
            ToastUtils.show(this,"音频播放失败");
        }

    }

    @android.support.annotation.MainThread
    private void pausePlayback() {
        // Only a playing player is paused. A pause while idle, paused or still preparing sends no
        // status and leaves the notification unchanged.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {

            mediaPlayer.pause();
            notificationHelper.updateNotification(currentTrack, false);
            handler.sendMessage(handler.obtainMessage(PlaybackListener.STATUS_PAUSED, getProgress()));
        }
    }


    /**
     * A track with a null or empty url is ignored and no status is sent.
     */
    private void playTrack(Track track) {

        if (track != null && !TextUtils.isEmpty(track.url)) {

            try {
                // Detaching before the reset keeps completion handling off until onPrepared
                // reattaches it for the new track.
                mediaPlayer.setOnCompletionListener(null);
                // resetPlayer also clears currentTrack. If any step below throws, no track is
                // current, and resumePlayback will start the playlist's first entry.
                resetPlayer();
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setDataSource(track.url);
                // Remote urls are prepared asynchronously and start in onPrepared; local files are
                // prepared on the calling thread.
                if (isRemote(track)) {
                    mediaPlayer.prepareAsync();
                } else {
                    mediaPlayer.prepare();
                }
                // currentTrack is set only after preparation has begun without an exception.
                currentTrack=track;

                // 通知 播放器开始
                handler.sendMessage(handler.obtainMessage(PlaybackListener.STATUS_START, getProgress()));
            } catch (Exception e) {
                // 通知 播放器错误
                handler.sendMessage(handler.obtainMessage(PlaybackListener.STATUS_ERROR, 0F));
                ToastUtils.show(this,"音频播放失败");
            }
        }
    }

    /**
     * Called from onPrepared and resumePlayback. Focus and the notification are updated even with
     * no listeners; only the status and progress messages are skipped.
     */
    private void startProgressUpdates() {
        //请求媒体的播放焦点
        requestAudioFocus2();
        //更新通知栏播放视图
        notificationHelper.updateNotification(currentTrack, true);
        if (listeners == null) {return;}
        // 通知播放器进入 “播放” 状态，并每200毫秒更新一次播放进度
        handler.sendMessage(handler.obtainMessage(PlaybackListener.STATUS_PLAYING, getProgress()));
        if (!progressExecutor.isShutdown()) {
            // Each call schedules another repeating task that starts at once. These tasks run
            // until releasePlayer shuts the executor down.
            progressExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    handler.sendMessage(handler.obtainMessage(PlaybackListener.STATUS_PROGRESS, getProgress()));
                }
            }, 0, 200, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Returns position over duration as a fraction. It returns 0 when there is no player, when the
     * duration is not positive, or when the player's state throws. Remote tracks divide by
     * duration minus 1900 ms: with a 61900 ms duration and a 30000 ms position, 30000 / 60000
     * gives 0.5. A local track of the same length gives about 0.485.
     */
    private float getProgress() {
        float progress = 0F;
        try {
            if (mediaPlayer != null && mediaPlayer.getDuration() > 0) {
                if (isRemote(currentTrack)) {
                    //网络音频按时长减去1900毫秒计算进度
                    progress = mediaPlayer.getCurrentPosition() * 1F / (mediaPlayer.getDuration() - 1900);
                } else {
                    progress = mediaPlayer.getCurrentPosition() * 1F / mediaPlayer.getDuration();
                }
            }
        } catch (IllegalStateException ignore) {
            // getCurrentPosition() 当MediaPlayer处于reset状态时调用，会报此异常
        }
        return progress;
    }

    /**
     * Finds the entry after currentTrack. indexOf matches with equals, which Track does not
     * override, so the lookup needs currentTrack to be the very object held in playlist; every
     * playTrack call in this class passes such an element. Example: with three tracks and the
     * current at index 1 it returns index 2. At index 2, or when currentTrack is null or not in
     * the list, it returns null.
     */
    @Nullable
    private Track findNextTrack() {

        for (int i = 0; playlist != null && i < playlist.size(); i++) {
            int curIndex = playlist.indexOf(currentTrack);
            if (playlist.get(i) != null && curIndex == i) {
                if (i + 1 < playlist.size()) {
                    return playlist.get(i + 1);
                }
            }
        }
        return null;
    }

    /**
     * Any earlier timer is shut down first, so only the latest request counts; 0 or less just
     * cancels. The delay is in minutes: a value of 30 pauses playback 30 minutes later.
     */
    private void startSleepTimer(int timer) {

        if (sleepTimer != null) {
            sleepTimer.shutdownNow();
        }

        if (timer > 0) {
            sleepTimer = Executors.newSingleThreadScheduledExecutor();
            sleepTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    //利用handler 运行在主线程
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //定时时间到达后，暂停播放
                            pausePlayback();
                            handler.sendMessage(handler.obtainMessage(PlaybackListener.STATUS_TIMER_END, getProgress()));
                        }
                    });
                }
            }, timer, TimeUnit.MINUTES);
        }
    }

    /**
     * Sends IDLE and clears currentTrack before the reset, so listeners see an idle state between
     * tracks.
     */
    private void resetPlayer() {
        //重置播放器
        handler.sendMessage(handler.obtainMessage(PlaybackListener.STATUS_IDLE, 0F));
        currentTrack = null;
        mediaPlayer.reset();
    }

    /**
     * Called only from onDestroy. Afterwards mediaPlayer is null and progressExecutor can no
     * longer schedule, so this instance cannot play again.
     */
    private void releasePlayer() {
        //释放播放器
        handler.sendMessage(handler.obtainMessage(PlaybackListener.STATUS_IDLE, 0F));
        currentTrack = null;
        if (sleepTimer != null) {
            sleepTimer.shutdownNow();
        }
        //关闭播放进度调度器
        progressExecutor.shutdownNow();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * A url starting with http, which also matches https, counts as remote; anything else is
     * treated as a local path.
     */
    private boolean isRemote(Track track) {
        return track != null && !TextUtils.isEmpty(track.url) && track.url.startsWith("http");
    }

    /**
     * Plain value object. The enclosing service reads its private fields directly, and Gson
     * serializes them by field name when playlists travel in an intent.
     */
    public static class Track {

        private int id;
        private String title;
        private String url;
        private String coverUrl;

        public Track(int id, String title, String url,String coverUrl) {
            this.id = id;
            this.title = title;
            this.url = url;
            this.coverUrl=coverUrl;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getCoverUrl() {
            return coverUrl;
        }
    }

    /**
     * Status codes run from -1 to 8. Each status is delivered with the current track and a
     * progress fraction.
     */
    public interface PlaybackListener {

        int STATUS_ERROR = -1;
        int STATUS_START = 0;
        int STATUS_PLAYING = STATUS_START + 1;
        int STATUS_PAUSED = STATUS_PLAYING + 1;
        int STATUS_STOPPED = STATUS_PAUSED + 1;
        int STATUS_PROGRESS = STATUS_STOPPED + 1;
        int STATUS_IDLE = STATUS_PROGRESS + 1;
        int STATUS_TIMER_END = STATUS_IDLE + 1;
        int STATUS_BUFFERING_START = STATUS_TIMER_END + 1;
        int STATUS_BUFFERING_END = STATUS_BUFFERING_START + 1;

        @IntDef({STATUS_ERROR, STATUS_START, STATUS_PLAYING, STATUS_PAUSED, STATUS_STOPPED,
                STATUS_PROGRESS, STATUS_IDLE, STATUS_TIMER_END, STATUS_BUFFERING_START, STATUS_BUFFERING_END})
        @interface StatusType {
        }

        @android.support.annotation.MainThread
        void onStatusChanged(Track track, @StatusType int status, float progress);
    }

    /**
     * Abstract connection helper whose subclasses supply onStatusChanged. An instance passed to
     * bindService stores the service on connect and registers itself as a listener, so it receives
     * statuses while connected.
     */
    public abstract static class AudioServiceClient implements ServiceConnection, PlaybackListener {

        private AudioService service;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a LocalBinder is accepted; any other binder leaves service null and no listener
            // is added.
            if (service instanceof LocalBinder) {
                this.service = ((LocalBinder) service).getService();
                this.service.addListener(this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service.removeListener(this);
        }

        /**
         *  判断是否在播放音频
         */
        public boolean isPlaying() {
            // Reads the service's player directly. It returns false before a connection and after
            // the player has been released.
            return this.service != null && this.service.mediaPlayer != null && this.service.mediaPlayer.isPlaying();
        }

        /**
         * 请求媒体的播放焦点
         */
        public void requestAudioFocus3() {
            if (service!=null) {
                service.requestAudioFocus2();
            }
        }
    }

    /**
     * Hands out the service instance itself, so clients call its methods without going through
     * intents.
     */
    private class LocalBinder extends Binder {
            AudioService getService() {
            return AudioService.this;
        }
    }

    /**
     * 通知栏播放控制的帮助类
     */
    private static class NotificationHelper {

        /**
         * updateNotification and cancelNotification use the same id, so each update replaces the
         * one notification and cancel removes it.
         */
        private final int NOTIFICATION_ID = 1000;
        private Context context;

        NotificationHelper(Context context) {
            this.context = context;
        }

        /**
         * 通知栏更新处理
         */

        void  updateNotification(Track currentTrack,boolean isPlaying){

            // Rebuilds the whole notification on each call from the track and the play state.
            RemoteViews remoteViews=new RemoteViews(context.getPackageName(), R.layout.layout_notification_listening);
            remoteViews.setImageViewResource(R.id.iconView,R.mipmap.ic_launcher);

            // A non-empty path that comes back is shown as the cover; otherwise the launcher icon
            // is used.
            String imgUrl=ImageLoader2.getInstance().getCachedPath(currentTrack.coverUrl);

            if(!TextUtils.isEmpty(imgUrl)){
                    remoteViews.setImageViewUri(R.id.iconView, Uri.parse(imgUrl));
            }else{
                remoteViews.setImageViewResource(R.id.iconView,R.mipmap.ic_launcher);
            }

            //设置点击跳转播放或者暂停的广播
            Intent intent=new Intent();
            // The play button sends pause while playing and play while paused, and the icon set
            // below follows the same flag. ListeningReceiver maps both broadcasts back to service
            // commands.
            intent.setAction(isPlaying? "com.BriraRio.listening.pause": "com.BriraRio.listening.play");
            // Request codes 0 and 1 keep the play/pause and next PendingIntents separate.
            remoteViews.setOnClickPendingIntent(R.id.playBtn,PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT));

            //设置跳转下一首广播
            Intent nextIntent=new Intent();
            nextIntent.setAction("com.BriraRio.listening.next");
            remoteViews.setOnClickPendingIntent(R.id.nextBtn,PendingIntent.getBroadcast(context,1,nextIntent,PendingIntent.FLAG_UPDATE_CURRENT));

            remoteViews.setImageViewResource(R.id.playBtn,isPlaying? R.drawable.ic_listening_pause:R.drawable.ic_listening_play);

            //设置标题
            if(currentTrack!=null) {
                remoteViews.setTextViewText(R.id.titleView, currentTrack.getTitle());
            }
            //设置为常驻通知
            NotificationCompat.Builder notifyBuilder=new NotificationCompat.Builder(context);
            // An ongoing notification cannot be swiped away; onDestroy cancels it through
            // cancelNotification.
            notifyBuilder.setOngoing(true);
            notifyBuilder.setCustomContentView(remoteViews);
            notifyBuilder.setCustomBigContentView(remoteViews);
            notifyBuilder.setSmallIcon(R.drawable.ic_icon);

            //显示通知栏
            NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
            notificationManager.notify(NOTIFICATION_ID,notifyBuilder.build());
        }

        /**
         * 清除通知栏播放控制
         */
        public void cancelNotification(Context context){
            // Uses the passed context rather than the stored one, but the same id, so it removes
            // the notification that updateNotification posted.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
            notificationManager.cancel(NOTIFICATION_ID);
        }

    }
    /**
     * 用来接受通知栏播放视图的广播事件的广播接收者
     * 1、暂停  com.BriraRio.listening.pause
     * 2、下一首  com.BriraRio.listening.next
     * 3、播放  com.BriraRio.listening.play
     */
    private static class ListeningReceiver extends BroadcastReceiver {

        /**
         * Turns each notification broadcast into the matching static helper, so the buttons go
         * through startService and onStartCommand like any other command.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String action=intent.getAction();
            switch (action){
                case "com.BriraRio.listening.play":
                    AudioService.resume(context);
                    break;
                case "com.BriraRio.listening.pause":
                    AudioService.pause(context);
                    break;
                case "com.BriraRio.listening.next":
                    AudioService.playNext(context);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 请求媒体的播放焦点
     */
    private void requestAudioFocus2() {
        // Focus is requested with no listener, so the service is not told when another app takes
        // focus. abandonAudioFocus2 also passes null, matching this request.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * 释放媒体的播放焦点
     */
    private void abandonAudioFocus2() {
        // Called when playback ends in MODE_STOP or at the end of the list; pausing does not give
        // up focus.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
    }
}
