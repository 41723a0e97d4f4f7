package py.chena.radio1000;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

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
import java.util.List;

import player.RadioManager;
import utiles.AppController;

// Generar un Fragmento para mostrar información de Radio en Vivo
public class EnVivoFragment extends Fragment{
    String streamURL = "http://streaming.emisora.example:62876/listen.mp3";
    RadioManager radioManager;
    ToggleButton play;
    TextView title, detalle, horarioText, textConducen;
    View rootView;
    Typeface tf_bold, tf_regular, tf_chiquito;

    // Un Objeto Schedule que contiene informacion de la programación.
    List<Schedule> listSchedules = new ArrayList<>();

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public EnVivoFragment() {}

    // Generar un nuevo fragmento para EnVivoFragment
    public static EnVivoFragment newInstance() {
        EnVivoFragment fragment = new EnVivoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A new request goes on the app's queue on every view creation. The texts keep their layout
     * values until the response arrives, and when nothing is on air.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Cargar el layout fragment_en_vivo
        rootView = inflater.inflate(R.layout.fragment_en_vivo, container, false);

        // Obtener la instancia del RadioManager.
        radioManager = RadioManager.with(rootView.getContext());

        // Obtener los componentes del layout.
        play = (ToggleButton) rootView.findViewById(R.id.play_stop);
        title = (TextView) rootView.findViewById(R.id.title_programacion);
        detalle = (TextView) rootView.findViewById(R.id.title_detalle);
        horarioText = (TextView) rootView.findViewById(R.id.text_horario);
        textConducen = (TextView) rootView.findViewById(R.id.text_conducen);
        // These font files must exist in assets; createFromAsset fails when one is missing.
        tf_bold = Typeface.createFromAsset(rootView.getContext().getAssets(), "PatuaOne-Regular.otf");
        tf_regular = Typeface.createFromAsset(rootView.getContext().getAssets(),"Vollkorn-Regular.ttf");
        tf_chiquito = Typeface.createFromAsset(rootView.getContext().getAssets(),"Affogato-Regular.otf");

        // Configurar la acción del Play-Pause toggle button.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioManager.playOrPause(streamURL);
            }
        });

        // Aplicar typefaces a los textos
        title.setTypeface(tf_bold);
        detalle.setTypeface(tf_regular);
        horarioText.setTypeface(tf_regular);
        textConducen.setTypeface(tf_regular);
        // A 2px shadow radius with a 2px right and down offset, in the blanco colour.
        textConducen.setShadowLayer(2, 2, 2, ContextCompat.getColor(rootView.getContext(), R.color.blanco));


        // Obtener la cola de Volley - Request, la misma para toda la app.
        RequestQueue queue = AppController.getInstance().getRequestQueue();

        // Crear un nuevo POST request para programación actual.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.emisora.example/apps/programacion_actual.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        // Mapear el JSON de cada item del post a un objeto Schedule
                        Gson gson = new GsonBuilder().create();
                        Type type = new TypeToken<List<Schedule>>() {}.getType();
                        // Only the first element is used. An empty array or a JSON null body
                        // means nothing is on air, and the texts stay as they are.
                        listSchedules = gson.fromJson(response, type);
                        if (listSchedules == null || listSchedules.isEmpty()) return;

                        // Setear texto del Title, Details, y Horario del Iconito de enVivo en base al
                        // listado de scheduledProg's
                        title.setText(listSchedules.get(0).getTitle());
                        detalle.setText(listSchedules.get(0).getDetails());
                        String horarioshow = "";
                        // Check si el minuto de inicio es en punto(if so, mostrar solo hora y
                        // no incluir al minutos en conjunto con esto)
                        if(listSchedules.get(0).getMinutoinicio().equals("0")) {
                            // Minutes are compared as strings, so only exactly "0" drops the
                            // minutes. "00" would still print, and "5" prints unpadded as "10:5".
                            horarioshow = listSchedules.get(0).getHorainicio();
                        }else
                        {
                            horarioshow = listSchedules.get(0).getHorainicio()+":"+listSchedules.get(0).getMinutoinicio();
                        }

                        // Check si el minuto de fin es en punto (if so, mostrar solo hora y
                        // no incluir al minutos en conjunto con esto)
                        if(listSchedules.get(0).getMinutofin().equals("0")) {
                            horarioshow += " a "+listSchedules.get(0).getHorafin();
                        }else
                        {
                            horarioshow += " a "+listSchedules.get(0).getHorafin()+":"+listSchedules.get(0).getMinutofin();
                        }
                        horarioshow+="hs.";
                        // "De " is prepended last. For example, start "10"/"0" and end "12"/"30"
                        // give "De 10 a 12:30hs.".
                        horarioshow = "De "+horarioshow;
                        // Setear texto del horario del programa para el iconito de enVivo.
                        horarioText.setText(horarioshow);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged; the title, details and schedule keep their
                        // layout text.
                        Log.d("Error.Response", String.valueOf(error.getMessage()));
                    }
                }
        );

        // Aumentar el tiempo limite del request en caso de lag.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Apagar cache para request
        postRequest.setShouldCache(false);
        // The request is not cached, so every view creation hits the server again. It uses the
        // same 500 s timeout and single retry as the daily list.
        queue.add(postRequest);


        return rootView;
    }

}
