/*
 * Keeps one process-wide handle on RadioService. bind() only asks the system to bind; the service
 * is stored when the connection's callback fires. Until then, playOrPause is silently dropped and
 * isPlaying reports false. unbind() releases the binding only if bind was accepted.
 */
package player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

// Acceso unico al RadioService: lo enlaza y le pasa las ordenes de reproduccion
public class RadioManager {
    private static RadioManager instance;
    private final Context context;
    private RadioService service;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((RadioService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private RadioManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RadioManager with(Context context) {
        // The first caller's application context is kept; contexts passed later are ignored.
        if (instance == null) instance = new RadioManager(context);
        return instance;
    }

    public void bind() {
        // bound records whether the system accepted the bind, so unbind() never unbinds a
        // connection that was never registered.
        bound = context.bindService(new Intent(context, RadioService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        if (bound) context.unbindService(connection);
        bound = false;
    }

    public void playOrPause(String streamUrl) {
        if (service != null) service.playOrPause(streamUrl);
    }

    public boolean isPlaying() {
        return service != null && service.isPlaying();
    }
}
