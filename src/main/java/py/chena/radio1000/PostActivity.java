/*
 * Shows one news post whose id, title, date, link and image arrive as intent extras. The header is
 * filled from those extras, while the body is loaded into a web view from a server page keyed by
 * the id. A POST to the related-posts endpoint returns a JSON list that Gson turns into Post
 * objects for RelacionadosViewAdapter in the bottom list. The share buttons and the chat button
 * build send intents aimed at fixed packages. The origen extra read in onCreate is checked again
 * in finish, which reopens MainActivity when the post was opened with origen 2.
 */
package py.chena.radio1000;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utiles.AppController;

public class PostActivity extends AppCompatActivity{

    TextView titleView;
    TextView datePost;
    TextView subtitleView;
    WebView content;
    /**
     * Copies of the launching intent's string extras. Any extra the sender omitted stays null:
     * RelacionadosViewAdapter omits subtitle, and SplashActivity omits subtitle and category.
     */
    String id,image,title,date,link,subtitle,category;
    ImageView imagePost;
    ImageLoader imageLoader;

    ImageButton facebook;
    ImageButton whatsapp;
    ImageButton twitter;

    ImageView logoToolBar;
    WebSettings webSettings;
    RecyclerView recyclerView;

    /**
     * Replaced wholesale by the Gson result when the related-posts response arrives. Until then
     * this empty list is never shown, because no adapter is attached before the response.
     */
    List<Post> listPosts = new ArrayList<Post>();
    RelacionadosViewAdapter listAdapter;

    Typeface tf_bold;
    Typeface tf_regular;
    Typeface tf_chiquito;

    private MainActivityFragment.OnListFragmentInteractionListener mListener;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Launch source taken from the origen extra, 0 when absent. finish compares it with 2, the
     * value SplashActivity sends for a post opened from a push.
     */
    int origen;

    ImageView whatsappComunicate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");

        logoToolBar = (ImageView) findViewById(R.id.logo_toolbar);
        // The logo is sized in density-independent units, so 75 dp at densityDpi 320 becomes 150
        // px. bringToFront then draws it above its sibling views.
        logoToolBar.getLayoutParams().height = (int) convertDpToPixel(75,PostActivity.this);
        logoToolBar.bringToFront();

        whatsappComunicate = (ImageView) findViewById(R.id.ws_comunicate);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        whatsappComunicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendWhatsapp();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        titleView = (TextView)findViewById(R.id.title_post);
        datePost = (TextView)findViewById(R.id.date_post);
        imagePost = (ImageView) findViewById(R.id.image_post);
        facebook = (ImageButton)findViewById(R.id.share_facebook);
        whatsapp = (ImageButton)findViewById(R.id.share_whatsapp);
        twitter = (ImageButton)findViewById(R.id.share_twitter);
        recyclerView = (RecyclerView)findViewById(R.id.relacionados);

        tf_bold = Typeface.createFromAsset(getAssets(), "PatuaOne-Regular.otf");
        tf_regular = Typeface.createFromAsset(getAssets(), "Vollkorn-Regular.ttf");
        tf_chiquito = Typeface.createFromAsset(getAssets(), "Affogato-Regular.otf");

        // Absent string extras come back as null. origen defaults to 0, which leaves finish with
        // no extra step.
        Intent intent = getIntent();
        id            = intent.getStringExtra("id");
        date          = intent.getStringExtra("date");
        title         = intent.getStringExtra("title");
        link          = intent.getStringExtra("link");
        image         = intent.getStringExtra("image");
        subtitle      = intent.getStringExtra("subtitle");
        category      = intent.getStringExtra("category");
        origen        = intent.getIntExtra("origen",0);

        // Logs one analytics event per opening, carrying the post title under the Noticia key.
        Bundle bundle = new Bundle();
        bundle.putString("Noticia", title);
        mFirebaseAnalytics.logEvent("Pantalla", bundle);

        Date newDate = new Date();
        String FORMAT = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);

        // If the date extra is null or doesn't match yyyy-MM-dd HH:mm, the exception is swallowed
        // and newDate keeps the time of opening. The header then shows the current moment instead
        // of the post's date.
        try {
            newDate = sdf.parse(date);
        }
        catch (Exception e){  }

        titleView.setText(title);
        // Renders in the device locale with a medium date and a short time, then appends the hours
        // suffix.
        datePost.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(newDate)+" hs.");

        titleView.setTypeface(tf_bold);
        datePost.setTypeface(tf_chiquito);

        // The article body never comes from the extras. The web view fetches it from the server by
        // id, so body and header can come from different sources.
        String url = "https://www.news-portal.example/apps/post_id.php?id="+id;
        content = (WebView)findViewById(R.id.post_content);

        webSettings = content.getSettings();
        // JavaScript and gesture-free media playback let scripts and embedded players in the
        // loaded page run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        content.loadUrl(url);

        imageLoader = AppController.getInstance().getImageLoader();
        // Volley's ImageLoader answers at once with isImmediate true, with a null bitmap if the
        // image is not cached, then calls again when the download ends. The null check skips that
        // first empty call.
        imageLoader.get(image, new ImageLoader.ImageListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("miau", "Image Load Error: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    // load image into imageview
                    imagePost.setImageBitmap(response.getBitmap());
                }
            }
        });

        // All three share buttons pass the same title and link taken from the extras.
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFacebook(title, link);
            }
        });

        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWhatsapp(title, link);
            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTwitter(title, link);
            }
        });

        // Every onCreate uses the app's one request queue.
        RequestQueue mRequestQueue = AppController.getInstance().getRequestQueue();
        // Posts id and title to the related endpoint. The body is expected to be a JSON array that
        // maps onto List<Post>.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.news-portal.example/apps/relacionados.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new GsonBuilder().create();
                        Type listType = new TypeToken<List<Post>>() {}.getType();
                        listPosts = gson.fromJson(response, listType);
                        // The divider and layout manager are attached only once the list arrives.
                        // The RecyclerView stays empty until then, and stays empty if the request
                        // fails, since the error is only logged.
                        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

                        listAdapter = new RelacionadosViewAdapter(listPosts, mListener, getApplicationContext());
                        recyclerView.setAdapter(listAdapter);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", String.valueOf(error.getMessage()));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley form-encodes this map as the POST body when the request is sent.
                params.put("id", id);
                params.put("title", title);
                return params;
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With caching off, every opening fetches a fresh list of related posts.
        postRequest.setShouldCache(false);

        mRequestQueue.add(postRequest);
    }

    /**
     * Scales by densityDpi over DENSITY_DEFAULT (160). At 480 dpi the factor is 3, so 10 dp
     * returns 30 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Targets one package through setPackage and wraps the intent in a chooser titled for sharing.
     * The link gets a utm_source parameter appended as plain text.
     */
    public void shareWhatsapp(String title, String url){
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("text/plain");
        whatsappIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        whatsappIntent.setPackage("com.whatsapp");
        whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, url + "?utm_source=app_android");
        startActivity(Intent.createChooser(whatsappIntent, "Compartí esta Noticia"));
    }

    /**
     * Opens a chat on a fixed conversation component with a preset greeting. Any exception from
     * building or starting the intent, such as no matching activity, is shown in a toast instead
     * of crashing.
     */
    public void sendWhatsapp(){
        try{
            Intent sendIntent = new Intent("android.intent.action.MAIN");
            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hola Emisora");
            sendIntent.putExtra("jid", "595990000000"  + "@s.whatsapp.net");//phone number without "+" prefix
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        }
        catch(Exception e){
            Toast.makeText(this, "Error\n" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works like shareWhatsapp but is aimed at another package.
     */
    public void shareFacebook(String title, String url){
        Intent facebookIntent = new Intent(Intent.ACTION_SEND);
        facebookIntent.setType("text/plain");
        facebookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        facebookIntent.setPackage("com.facebook.katana");
        facebookIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        facebookIntent.putExtra(Intent.EXTRA_TEXT, url + "?utm_source=app_android");
        startActivity(Intent.createChooser(facebookIntent, "Compartí esta Noticia"));
    }

    public void shareTwitter(String title, String url){
        Intent twitterIntent = new Intent(Intent.ACTION_SEND);
        twitterIntent.setType("text/plain");
        twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        twitterIntent.setPackage("com.twitter.android");
        twitterIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        twitterIntent.putExtra(Intent.EXTRA_TEXT, url + "?utm_source=app_android");
        startActivity(Intent.createChooser(twitterIntent, "Compartí esta Noticia"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar carries only the up arrow enabled
        // in onCreate.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // The up arrow goes through finish, so the origen check there also applies to it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void finish() {
        // For a post reached through SplashActivity, MainActivity is started first, so closing the
        // post leads into the app.
        if(origen == 2) {
            Intent backIntent = new Intent(this, MainActivity.class);
            startActivity(backIntent);
        }

        content.loadUrl("");
        super.finish();
    }


}
