/*
 * Routes a launch to the right screen and then finishes, setting no layout of its own. With
 * typePush 2 it reports the click and opens MainActivity with that flag. With origen 0 it opens
 * MainActivity directly. Otherwise it reports the click, fetches the post named by the id extra
 * and opens it in PostActivity with origen 2. updateClick runs independently of that fetch, and
 * its result is only logged.
 */
package py.chena.radio1000;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import utiles.AppController;

public class SplashActivity extends AppCompatActivity {
    /**
     * Read from the intent before updateClick queues its request. getParams reads the field when
     * Volley sends the request, not when the request is built.
     */
    String notificationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        int origen = intent.getIntExtra("origen",0);
        int typePush = intent.getIntExtra("typePush",0);
        notificationId = intent.getStringExtra("notificationId");

        Log.e("miau","typePush: "+typePush);

        // typePush is tested first, so a typePush 2 launch ignores origen and id.
        if(typePush == 2) {
            updateClick();
            Intent backIntent = new Intent(SplashActivity.this, MainActivity.class);
            backIntent.putExtra("typePush", 2);
            startActivity(backIntent);
            finish();
        }
        else {

            // Origen 0, which is also the default when the extra is absent, is a normal launch
            // with no click to report.
            if (origen == 0) {
                Intent backIntent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(backIntent);
                finish();
            } else {
                updateClick();
                // Declared final so that the anonymous request's getParams can read it.
                final String id = intent.getStringExtra("id");

                RequestQueue mRequestQueue = AppController.getInstance().getRequestQueue();
                StringRequest postRequest = new StringRequest(Request.Method.POST, "https://test.news-portal.example/apps/post_id_push.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("Response push", response);
                                Gson gson = new GsonBuilder().create();
                                Type postType = new TypeToken<Post>() {
                                }.getType();
                                // The response is expected to be one JSON object mapping onto
                                // Post, not a list as in the related-posts call.
                                Post item = gson.fromJson(response, postType);

                                Intent backIntent = new Intent(getApplicationContext(), PostActivity.class);
                                backIntent.putExtra("id", item.getId());
                                backIntent.putExtra("date", item.getDate());
                                backIntent.putExtra("title", item.getTitle());
                                backIntent.putExtra("link", item.getLink());
                                backIntent.putExtra("image", item.getImage());
                                // Origen 2 makes PostActivity.finish start MainActivity, so
                                // closing the pushed post leads into the app. Subtitle and
                                // category are not passed.
                                backIntent.putExtra("origen", 2);
                                startActivity(backIntent);
                                // This activity finishes only after the response or the error
                                // arrives, so it stays open while the request is in flight.
                                finish();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("Error.Response", String.valueOf(error.getMessage()));
                                // Without the post, the app opens as on a normal launch.
                                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                finish();
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("id", id);
                        return params;
                    }
                };

                postRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                postRequest.setShouldCache(false);

                mRequestQueue.add(postRequest);

            }
        }
    }

    /**
     * Reports the notification as clicked by posting notification_id. Success and failure are only
     * logged, and nothing waits on the result.
     */
    public void updateClick(){
        RequestQueue mRequestQueue = AppController.getInstance().getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "http://push-center.example:60090/api/clicked",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response push clicked", response);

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
                params.put("notification_id", notificationId);

                return params;
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so each call reaches the server.
        postRequest.setShouldCache(false);

        mRequestQueue.add(postRequest);
    }
}
