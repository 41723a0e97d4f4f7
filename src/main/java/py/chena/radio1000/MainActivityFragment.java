/*
 * Shows the home feed. On view creation it posts seccion and pagina to the feed endpoint, parses
 * the JSON array reply into Post objects with Gson, and gives the list to a
 * HomeRecyclerViewAdapter. When a scroll stops on the last item, updateRecyclerView fetches the
 * next page and appends it to the same list. The scroll listener and both sets of request
 * callbacks share listPosts, listAdapter, pag and actualizando. Volley delivers responses on the
 * main thread, so all of these fields change on that one thread.
 */
package py.chena.radio1000;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import py.chena.radio1000.dummy.DummyContent;
import utiles.AppController;

public class MainActivityFragment extends Fragment {
    /**
     * Backing list for the adapter. The first response replaces it, later pages are added to it,
     * and notifyDataSetChanged then redraws the list.
     */
    List<Post> listPosts = new ArrayList<Post>();
    List<Post> listPostsMore = new ArrayList<Post>();
    RecyclerView recyclerView;
    HomeRecyclerViewAdapter listAdapter;
    private OnListFragmentInteractionListener mListener;
    /**
     * Page number sent as pagina, starting at 1. It goes up before each next-page request and back
     * down when that request fails.
     */
    int pag=1;
    /**
     * Section sent with every request; it never changes here.
     */
    String seccion="0";
    private boolean userScrolled=true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    ProgressBar progreso;
    boolean actualizando=false;

    public MainActivityFragment() {
    }

    /**
     * Arguments are set to an empty bundle; nothing is read from them.
     */
    public static MainActivityFragment newInstance() {
        MainActivityFragment fragment = new MainActivityFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_main, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // Every view creation uses the app's one request queue.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        progreso=(ProgressBar)view.findViewById(R.id.progreso);
        // The spinner stays visible until the first request succeeds or fails.
        progreso.setVisibility(View.VISIBLE);
        StringRequest jsonObjRequest = new StringRequest(Request.Method.POST, "https://www.emisora.example/apps/principal.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new GsonBuilder()
                        .create();
                Type t = new TypeToken<List<Post>>(){}.getType();
                // The body must be a JSON array of Post objects. A malformed body makes Gson throw
                // JsonSyntaxException inside this callback.
                listPosts =gson.fromJson(response,t);
                progreso.setVisibility(View.GONE);
                // listAdapter is assigned only here, and the scroll listener waits for it before
                // asking for more pages.
                listAdapter = new HomeRecyclerViewAdapter<>(listPosts, mListener,view.getContext());
                recyclerView.setAdapter(listAdapter);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error.getMessage()));
                // Tapping home again retries.
                progreso.setVisibility(View.GONE);
                Toast.makeText(view.getContext(), R.string.sin_conexion, Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // getParams is called when Volley builds the body, so pag is read at send time.
                // Page 1 is sent as the string "1".
                Map<String, String> params = new HashMap<String, String>();
                params.put("seccion", seccion);
                params.put("pagina","" + pag);
                return params;
            }
        };
        // Each attempt may wait 500000 ms, about 8 minutes. It uses Volley's default retry count
        // and backoff multiplier, so a slow POST can be sent again.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Caching is off, so each load reaches the server.
        jsonObjRequest.setShouldCache(false);
        queue.add(jsonObjRequest);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if(newState== RecyclerView.SCROLL_STATE_DRAGGING){
                    userScrolled=true;
                }
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Returns NO_POSITION (-1) when no item is visible. With 10 posts, a last visible
                // index of 9 meets the condition 9 >= 9.
                int ultimoVisible = linearLayoutManager.findLastVisibleItemPosition();
                // Load the next page once the list stops at its last item, and only after the first
                // page is shown
                if (newState == RecyclerView.SCROLL_STATE_IDLE && listAdapter != null && ultimoVisible >= listPosts.size() - 1) {
                    // actualizando allows only one page request at a time; updateRecyclerView's
                    // handlers clear it.
                    if(!actualizando){
                        actualizando=true;
                        // pag goes up before the request so getParams sends the new page, for
                        // example moving from 1 to 2.
                        pag++;
                        updateRecyclerView(view.getContext());
                    }

                }

            }
        });
        return view;
    }
    /**
     * Sends the same request as onCreateView for the current pag and appends the reply to
     * listPosts. It runs only when the scroll listener has set actualizando.
     */
    private void updateRecyclerView(Context c) {

        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest jsonObjRequest = new StringRequest(Request.Method.POST, "https://www.emisora.example/apps/principal.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new GsonBuilder()
                        .create();
                Type t = new TypeToken<List<Post>>(){}.getType();
                Log.d("Response",response);
                listPostsMore =gson.fromJson(response,t);
                // An empty page adds nothing. The next stop at the end then asks for the page
                // after it.
                listPosts.addAll(listPostsMore);
                listAdapter.notifyDataSetChanged();
                actualizando=false;

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error.getMessage()));
                // The next scroll to the end asks for the same page again.
                pag--;
                actualizando=false;
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("seccion", seccion);
                params.put("pagina","" + pag);
                return params;
            }
        };
        // Uses the same long timeout and default retries as the first request.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        jsonObjRequest.setShouldCache(false);
        queue.add(jsonObjRequest);


    }
    /**
     * Callback type passed to HomeRecyclerViewAdapter with each list; the fragment itself never
     * calls it.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DummyContent.DummyItem item);
    }
}
