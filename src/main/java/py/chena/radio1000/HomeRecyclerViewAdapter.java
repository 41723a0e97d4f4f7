package py.chena.radio1000;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import utiles.AppController;

/**
 * {@link RecyclerView.Adapter} para mostrar el listado de Noticias.
 */

public class HomeRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Una lista de Objetos Post
    private final List<Post> mValues;
    // Un Context para obtener typfaces y para el intent de PostActivity
    Context contexto;

    // Listener
    private final MainActivityFragment.OnListFragmentInteractionListener mListener;

    // Typefaces del layout
    Typeface tf_bold, tf_regular, tf_chiquito;

    // Tipo del view : Footer(Usada para el footer view)
    private static final int TYPE_FOOTER = 1;
    // Tipo del view  : Item(Usada para cada item de la lista)
    private static final int TYPE_ITEM = 2;

    // Cargador de imagenes de Volley
    ImageLoader imageLoader;

    /**
     * The caller's list is kept by reference, not copied. The context must be an Activity, because
     * the click handler casts it to one for the transition.
     */
    public HomeRecyclerViewAdapter(List<Post> items, MainActivityFragment.OnListFragmentInteractionListener listener, Context contextoAppRadio) {
        mValues = items;mListener = listener;
        contexto = contextoAppRadio;

        // Cargar los typefaces
        tf_bold = Typeface.createFromAsset(contextoAppRadio.getAssets(), "PatuaOne-Regular.otf");
        tf_regular = Typeface.createFromAsset(contextoAppRadio.getAssets(),"Vollkorn-Regular.ttf");
        tf_chiquito = Typeface.createFromAsset(contextoAppRadio.getAssets(),"Affogato-Regular.otf");
    }


    // Generar el nuevo ViewHolder para cada tipo.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        // Tipo Footer generado.
        if(viewType == TYPE_FOOTER)
        {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer_view, parent, false);
            // The footer holder is skipped in onBindViewHolder, which only binds ItemViewHolder.
            RecyclerView.ViewHolder vh = new FooterViewHolder(rootView);
            return vh;
        }
        // Tipo Item generado.
        else
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_item_home, parent, false);

            RecyclerView.ViewHolder vh = new ItemViewHolder(view);
            return vh;
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseViewHolder, final int position) {

        // Verificar si es un ItemViewHolder
        if(baseViewHolder instanceof ItemViewHolder) {

            final ItemViewHolder holder  = (ItemViewHolder)baseViewHolder;

            // Obtener Temas actuales del holder.item
            holder.mItem = mValues.get(position);
            // Mostrar datos en el misma
            holder.mTitle.setText(mValues.get(position).getTitle());
            holder.mDate.setText(mValues.get(position).getDate());
            // Setear typefaces
            holder.mTitle.setTypeface(tf_bold);
            holder.mDate.setTypeface(tf_chiquito);


            // With MINUTE_IN_MILLIS as the minimum resolution, differences under a minute show as
            // 0 minutes.
            Date ahora = new Date();
            String dateAux = mValues.get(position).getDate();
            Date dateBefore = new Date();
            // Parsing uses the device's default time zone and locale. parse(String) need not
            // consume the whole text, so trailing seconds are ignored.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            try {
                // On failure dateBefore keeps the current time, so the post shows as just
                // published.
                dateBefore = fmt.parse(dateAux);
            }
            catch (Exception e) {
                // Si la fecha no se puede leer se usa la fecha actual
            }

            // Generar datos para mostrar en relacion al tiempo cuando se subió el Post
            CharSequence fecha_humana = DateUtils.getRelativeTimeSpanString(dateBefore.getTime(), ahora.getTime(), DateUtils.MINUTE_IN_MILLIS);

            // Informar al usuario sobre la fecha del post respecto al dia actual
            holder.mDate.setText(fecha_humana);

            // Drawable placeholder para imagenes del post
            Drawable placeholder = contexto.getResources().getDrawable(R.mipmap.icono_gris);
            // The placeholder is set first so a recycled row doesn't keep the previous post's
            // image while the new one loads.
            holder.mImage.setImageDrawable(placeholder);
            holder.mImage.setCornerRadius(0,30,30,0);

            // Settear la imagen real del post x por Volley's imageloader
            // URL de la imagen del post
            String cover = mValues.get(position).getImage();

            // Obtener ImageLoader Instance
            imageLoader = AppController.getInstance().getImageLoader();

            // Cancelar el pedido de imagen anterior de este holder reciclado, para que no pise la nueva
            if (holder.mImageRequest != null) holder.mImageRequest.cancelRequest();
            // Cargar la nueva imagen para el post
            holder.mImageRequest = imageLoader.get(cover, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("miau", "Image Load Error: " + error.getMessage());
                }

                // Volley's ImageLoader can call this right away with a null bitmap before the
                // image is loaded, hence the null check.
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Cambiar la imagen despues de cargarla
                    if (response.getBitmap() != null) {

                        // Cambiar imagen
                        holder.mImage.setImageBitmap(response.getBitmap());
                    }
                }
            });


            // Configurar la acción nueva cuando se hace click en un item : mandar al PostActivity con el post seleccionado

            holder.mView.setOnClickListener(new View.OnClickListener() {
                // The position captured at bind time selects the post. The shared element name
                // "image_post" must match the one in PostActivity's layout for the transition.
                @Override
                public void onClick(View v) {
                    // Crear una metadata para la transición entre activities
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation((Activity)contexto, Pair.create(holder.mImage, "image_post"));

                    // Nuevo intent para abrir PostActivity
                    Intent intentExtra = new Intent(contexto, PostActivity.class);
                    // Pasar el ID del Post , su fecha , titulo , URL del post, URL de su imagen real y su categoría
                    // al PostActivity con el intent
                    intentExtra.putExtra("id", mValues.get(position).getId());
                    // These extra keys are what PostActivity receives; renaming one here breaks
                    // the hand-off.
                    intentExtra.putExtra("date", mValues.get(position).getDate());
                    intentExtra.putExtra("title",mValues.get(position).getTitle());
                    intentExtra.putExtra("link", mValues.get(position).getLink());
                    intentExtra.putExtra("image", mValues.get(position).getImage());
                    intentExtra.putExtra("subtitle",mValues.get(position).getSubtitle());
                    intentExtra.putExtra("category",mValues.get(position).getCategory());


                    // Iniciar el PostActivity con la transicion hacia la nueva Activity
                    contexto.startActivity(intentExtra, options.toBundle());
                }
            });

        }

    }


    /**
     * The last position is a footer only when there is more than one element. With 5 posts, 0..3
     * are items and 4 is the footer, so the post at 4 is never shown as an item. With 1 post,
     * position 0 stays an item.
     */
    @Override
    public int getItemViewType(int position) {
        // El ultimo item (si no es el primero) se muestra como footer
        if (position != 0 && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return  TYPE_ITEM;
    }

    /**
     * The count includes the slot used as the footer.
     */
    @Override
    public int getItemCount() {
        // Returna el tamaño actual del sizecount del listado.
        return mValues.size();
    }


}
