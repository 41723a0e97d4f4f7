package py.chena.radio1000;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utiles.AppController;

/**
 * Un Fragmento que contiene lista de programacion diaria
 */
public class DayPageFragment extends Fragment {
    // El argumento que identifica al dia de la semana
    private static final String ARG_SECTION_NUMBER = "week_dia";
    int diaNro;
    List<Schedule> listSchedules = new ArrayList<>();
    ProgramacionRecyclerViewAdapter listAdapter;
    RecyclerView recyclerView;
    ProgressBar progreso;
    int diaActual = 0;


    //Generar nueva instancia del fragmento
    public static DayPageFragment newInstance(int sectionNumber) {
        DayPageFragment fragment = new DayPageFragment();
        Bundle args = new Bundle();
        // The field is set here for immediate use, but only the argument survives recreation;
        // onCreate reads it back from there.
        fragment.diaNro = sectionNumber;
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public DayPageFragment() {
    }

    /**
     * Each call puts a new POST on the app's RequestQueue, so the day is fetched again whenever the
     * view is recreated. The list stays without an adapter until the response arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {


        // Cargar el Layout
        final View rootView = inflater.inflate(R.layout.fragment_schedule_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);

        // Obtener el Request Queue de la app
        RequestQueue queueRequest = AppController.getInstance().getRequestQueue();
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0..6.
        // That is the same order as the tabs in DayPagerAdapter, where 0 is "DOMINGO".
        Calendar dia = Calendar.getInstance();
        dia.setTime(new Date());

        // Obtener y setear el dia de la semana actual
        diaActual = dia.get(Calendar.DAY_OF_WEEK)-1;

        // Obtener Progressbar y Setear visible
        progreso = (ProgressBar) rootView.findViewById(R.id.progreso);
        progreso.setVisibility(View.VISIBLE);


        //Crear nuevo POST request para programación diaria
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.emisora.example/apps/programacion.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        // Mapear el JSON de cada item del post a un objeto Schedule
                        Gson gson = new GsonBuilder().create();
                        Type type = new TypeToken<List<Schedule>>() {}.getType();
                        // The whole list is replaced by the parsed response. A JSON null body
                        // makes Gson return null, and that null goes to the adapter as is.
                        listSchedules = gson.fromJson(response, type);

                        // Esconder progressbar cuando los datos del request se carguen
                        progreso.setVisibility(View.GONE);

                        // Agregar un divisor entre cada item de la lista
                        recyclerView.addItemDecoration(new DividerItemDecoration(rootView.getContext(), DividerItemDecoration.VERTICAL));

                        // Setear el layout de recyclerView cuando los datos se carguen
                        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

                        // Crear el nuevo ProgramacionRecyclerViewAdapter y setearlo al recyclerView
                        listAdapter = new ProgramacionRecyclerViewAdapter(listSchedules, rootView.getContext(), diaActual);
                        // The adapter gets diaActual, today's 0..6 index, next to the list for the
                        // requested day.
                        recyclerView.setAdapter(listAdapter);

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The progress bar goes and a toast says so; the list stays empty.
                        // String.valueOf turns a null message into "null".
                        Log.d("Error.Response", String.valueOf(error.getMessage()));
                        progreso.setVisibility(View.GONE);
                        Toast.makeText(rootView.getContext(), R.string.sin_conexion, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            // Sobreescribir getParams para enviar el parametro 'week_day' con el numero del dia de la semana
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // The day is sent as a decimal string, "0" to "6". getParams runs when the body is
                // built, so diaNro is read at send time, not when the request is created.
                params.put("week_day", ""+diaNro);

                return params;
            }
        };

        // Aumentar la limit del tiempo para el request
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Apagar el cache
        postRequest.setShouldCache(false);

        // Agregar el nuevo request a la cola
        queueRequest.add(postRequest);
        // The view returns before the response. The retry policy gives the first attempt 500000 ms
        // (500 s) and allows 1 retry. With backoff multiplier 1, the retry's timeout becomes
        // 500000 + 500000 × 1 = 1000000 ms.
        return rootView;
    }


    // Guardar los atributos del fragmento en caso que sea necesario recrearlo
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_SECTION_NUMBER, diaNro);
    }

    // Settear los argumentos para el fragmento
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments are kept by the framework, so this restores the day even when the system
            // recreates the fragment without newInstance. If the key is missing, getInt returns 0
            // (Sunday).
            diaNro = getArguments().getInt(ARG_SECTION_NUMBER);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
