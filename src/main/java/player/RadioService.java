/*
 * Plays one network stream at a time with MediaPlayer and announces each state change as one of
 * the four status Strings on the default EventBus. playOrPause chooses between starting a new
 * stream, pausing and resuming. Preparation is asynchronous, so the player only starts in
 * onPrepared. Any error tears the player down through release. Clients reach the instance through
 * LocalBinder.
 */
package player;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

// Reproduce el stream con MediaPlayer y publica su estado como String en el EventBus
public class RadioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    public static final String LOADING = "PlaybackStatus_LOADING";
    public static final String PLAYING = "PlaybackStatus_PLAYING";
    public static final String PAUSED = "PlaybackStatus_PAUSED";
    public static final String ERROR = "PlaybackStatus_ERROR";

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler();
    private MediaPlayer player;
    private String streamUrl;
    private String status;

    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * A URL other than the current one always restarts from scratch. With the same URL while still
     * LOADING, no branch matches and the call does nothing.
     */
    public void playOrPause(String url) {
        if (!url.equals(streamUrl)) {
            play(url);
        } else if (PLAYING.equals(status)) {
            player.pause();
            setStatus(PAUSED);
        } else if (PAUSED.equals(status)) {
            player.start();
            setStatus(PLAYING);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    private void play(String url) {
        release();
        streamUrl = url;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(url);
            player.prepareAsync();
            // Reached only if setDataSource did not throw, so a failed source never announces
            // LOADING.
            setStatus(LOADING);
        } catch (IOException e) {
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setStatus(PLAYING);
    }

    // Un error libera el reproductor; el proximo playOrPause vuelve a conectar
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        setStatus(ERROR);
        // Returning true tells MediaPlayer the error was handled, so no completion callback
        // follows.
        return true;
    }

    private void release() {
        if (player != null) player.release();
        player = null;
        // Clearing streamUrl makes the next playOrPause, with any URL, build a fresh player.
        streamUrl = null;
    }

    // El estado se publica en el hilo principal despues de la llamada que lo cambia
    private void setStatus(final String newStatus) {
        // status is updated synchronously because playOrPause branches on it; only the event is
        // deferred.
        status = newStatus;
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(newStatus);
            }
        });
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}
