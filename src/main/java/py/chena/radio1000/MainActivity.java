/*
 * Runs the radio app's single screen. A bottom navigation bar swaps a home feed, a schedule and a
 * live player fragment in one container, and each screen shown is logged to Firebase Analytics.
 * RadioManager is bound in onResume and released in onDestroy, and playRadio starts the stream
 * through it. While the activity is between onStart and onStop, playback status strings arriving
 * over EventBus update the live tab icon and the live fragment's toggle. The navigation listener,
 * onResume and onEvent share the menu and enVivo fields. A launch intent whose typePush extra is 2
 * opens the live screen directly.
 */
package py.chena.radio1000;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import player.RadioManager;

public class MainActivity extends AppCompatActivity{
    ImageView logoToolBar;
    ImageView whatsappComunicate;
    private FirebaseAnalytics mFirebaseAnalytics;

    RadioManager radioManager;
    /**
     * Stream address handed to RadioManager.playOrPause by playRadio.
     */
    String streamURL="http://streaming.emisora.example:62876/listen.mp3";
    private Menu menu;
    EnVivoFragment enVivo;
    /**
     * Request code used for every READ_PHONE_STATE request; onRequestPermissionsResult matches on
     * it.
     */
    private static final int REQUEST_PHONE = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        logoToolBar=(ImageView)findViewById(R.id.logo_toolbar);
        // The logo height is set in pixels from 75 dp, so it scales with screen density. For
        // example, at 480 dpi it is 75 * 3 = 225 px.
        logoToolBar.getLayoutParams().height= (int) convertDpToPixel(75,this);
        // Raises the logo above its sibling views in the same parent, so the toolbar does not
        // cover it.
        logoToolBar.bringToFront();
        whatsappComunicate=(ImageView)findViewById(R.id.ws_comunicate);
        whatsappComunicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWhatsapp();
            }
        });
        // This runs on every onCreate, so a recreated activity also goes back to a fresh home feed
        // instead of the fragment it had before.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.container,MainActivityFragment.newInstance()).commit();
        ButterKnife.bind(this);
        // playRadio uses radioManager, and it is bound and unbound in onResume and onDestroy.
        radioManager= RadioManager.with(this);
        Log.e("miau","CREATE");
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // The menu is kept so that onEvent can find the live item and swap its icon.
        menu = navigation.getMenu();
        // Runtime permission checks exist only from API 23 (M) on; older devices get the
        // permission at install time.
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if(checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[] {android.Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // Only REQUEST_PHONE is matched. playRadio checks the permission again before each play,
        // so after a denial the user is asked again later.
        switch (requestCode) {
            case REQUEST_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }
    /**
     * Builds a send intent aimed at the WhatsApp conversation component, with preset text and a
     * jid made from the number plus the WhatsApp suffix. If the app is absent, startActivity
     * throws ActivityNotFoundException, which is caught and shown in a toast.
     */
    public void sendWhatsapp(){
        try {
            Intent waIntent = new Intent(Intent.ACTION_MAIN);
            waIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            // setAction replaces the ACTION_MAIN given to the constructor, so ACTION_SEND is the
            // action actually sent.
            waIntent.setAction(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            waIntent.putExtra(Intent.EXTRA_TEXT, "Hola Emisora");
            String smsNumberWS="595000000000";
            waIntent.putExtra("jid", smsNumberWS + "@s.whatsapp.net");
            waIntent.setPackage("com.whatsapp");
            startActivity(waIntent);
        } catch (Exception e) {
            Toast.makeText(this, "Error\n" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Computes px = dp * densityDpi / 160, since DENSITY_DEFAULT is 160. The cast to float keeps
     * the fraction: at 240 dpi the factor is 1.5, where integer division would give 1.
     */
    public static float convertDpToPixel(float dp, Context context){
        float px = dp * ((float)context.getResources().getDisplayMetrics().densityDpi /
                DisplayMetrics.DENSITY_DEFAULT );
        return px;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the toolbar shows no option items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Every item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("miau","START");
        // Registration here and unregistration in onStop must stay paired, because EventBus throws
        // if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        Log.e("miau","STOP");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            Bundle bundle = new Bundle();
            // enVivo is cleared on every selection, so onEvent stops touching the toggle of a
            // fragment that is being replaced. Only the live case sets it again.
            enVivo=null;
            FragmentManager fragmentManager=getSupportFragmentManager();
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    fragmentManager.beginTransaction().replace(R.id.container,MainActivityFragment.newInstance()).commit();
                    bundle = new Bundle();
                    bundle.putString("Screen","HOME");
                    mFirebaseAnalytics.logEvent("Pantalla",bundle);
                    return true;
                case R.id.navigation_programacion:
                    bundle = new Bundle();
                    bundle.putString("Screen","Programación");
                    mFirebaseAnalytics.logEvent("Pantalla",bundle);
                    fragmentManager.beginTransaction().replace(R.id.container,ProgramacionActivityFragment.newInstance()).commit();
                    return true;
                // Playback is started before the live fragment is shown; enVivo is assigned and
                // its view made at once (commitNow) so later status events reach its toggle.
                case R.id.navigation_vivo:
                    playRadio();
                    enVivo = EnVivoFragment.newInstance();
                    fragmentManager.beginTransaction().replace(R.id.container,enVivo).commitNow();
                    return true;
            }
            // An unknown item returns false, so the bar does not mark it as selected.
            return false;
        }

    };
    @Override
    protected void onDestroy() {
        // Releases RadioManager when the activity is destroyed.
        radioManager.unbind();
        Log.e("miau","DESTROY");
        super.onDestroy();
    }

    /**
     * A launch intent carrying typePush 2 opens the live screen one second after resuming, posted
     * to the main thread, once: the extra is then removed. Any other value logs a home screen view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("miau","RESUME");
        radioManager.bind();
        if(getIntent().getIntExtra("typePush",0)==2){
            getIntent().removeExtra("typePush");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentManager fragmentManager=getSupportFragmentManager();
                    enVivo = EnVivoFragment.newInstance();
                    // Here the fragment is shown before playRadio runs, the reverse of the
                    // navigation order. Either way enVivo exists once status events arrive.
                    fragmentManager.beginTransaction().replace(R.id.container,enVivo).commitNow();
                    playRadio();
                }
            }, 1000);
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("Screen","HOME");
            mFirebaseAnalytics.logEvent("Pantalla",bundle);
        }
    }

    @Override
    public void onBackPressed() {
        // Ends the whole process instead of finishing the activity. onStop and onDestroy are not
        // reached through the normal lifecycle path.
        System.exit(1);
    }
    /**
     * Receives playback status strings from the default EventBus. With the default thread mode it
     * runs on the posting thread, and because it changes views, statuses have to be posted from
     * the main thread.
     */
    @Subscribe
    public void onEvent(String status) {
        switch (status) {
            case "PlaybackStatus_LOADING":
                break;
            case "PlaybackStatus_ERROR":
                Log.e("miau","ERROR");Toast.makeText(this, R.string.no_stream, Toast.LENGTH_SHORT).show();

                break;
        }
        // This runs for every status, LOADING and ERROR included. Only PLAYING shows the pause
        // icon; any other status shows play.
        MenuItem mi = menu.findItem(R.id.navigation_vivo);
        mi.setIcon(status.equals("PlaybackStatus_PLAYING") ? R.drawable.ic_pause_white : R.drawable.ic_play_white);
        if (enVivo != null) {
            // The toggle is inverted: checked means not playing. A PLAYING status unchecks it, and
            // any other status, such as LOADING, checks it.
            if(status.equals("PlaybackStatus_PLAYING")) enVivo.play.setChecked(false);
            else enVivo.play.setChecked(true);
        }

    }
    public void playRadio(){
        Bundle bundle = new Bundle();
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if(checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[] {android.Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE);
            }
        }
        // Playback starts only when nothing is playing, so choosing the live tab again never
        // pauses the stream. requestPermissions does not wait for an answer, so playback starts
        // whether or not the permission is granted.
        if(!radioManager.isPlaying())radioManager.playOrPause(streamURL);
        bundle.putString("Screen","EN VIVO");
        mFirebaseAnalytics.logEvent("Pantalla",bundle);
    }
}
