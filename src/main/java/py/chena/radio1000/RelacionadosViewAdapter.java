/*
 * Binds the related-post list from PostActivity. Each row shows a title, a date rewritten as a
 * span relative to now, and an image fetched through the shared ImageLoader after a placeholder
 * icon is set. A tap starts another PostActivity with the row's id, date, title, link, image and
 * category as extras but no origen, so that activity closes without reopening MainActivity. The
 * holder remembers its pending image request so that the next bind can cancel it.
 */
package py.chena.radio1000;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import utiles.AppController;

public class RelacionadosViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type returned. onBindViewHolder casts to ItemViewHolder without checking,
     * which holds because onCreateViewHolder builds nothing else.
     */
    private static final int TYPE_ITEM = 2;

    /**
     * Used as given, not copied; PostActivity passes its Gson result in directly.
     */
    private final List<Post> mValues;
    private final MainActivityFragment.OnListFragmentInteractionListener mListener;
    private static final int TYPE_FOOTER = 1;
    Context contexto;
    ImageLoader imageLoader;
    Typeface tf_bold;
    Typeface tf_regular;

    public RelacionadosViewAdapter(List<Post> items, MainActivityFragment.OnListFragmentInteractionListener listener, Context _context) {
        mValues = items;
        mListener = listener;
        contexto = _context;

        tf_bold = Typeface.createFromAsset(contexto.getAssets(),  "OpenSans-Bold.ttf");
        tf_regular = Typeface.createFromAsset(contexto.getAssets(),  "OpenSans-Regular.ttf");

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.relacionados_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.mItem = mValues.get(position);
        itemHolder.mTitle.setText(mValues.get(position).getTitle());
        itemHolder.mDate.setText(mValues.get(position).getDate());

        itemHolder.mTitle.setTypeface(tf_bold);
        itemHolder.mDate.setTypeface(tf_regular);

        // A parse failure leaves newDate at the bind time, so the span is measured from now to
        // now.
        Date now = new Date();
        String d = mValues.get(position).getDate();
        Date newDate = new Date();

        String FORMAT = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
        try {
            newDate = sdf.parse(d);
        }catch (Exception e){ }

        // Replaces the raw date set above with relative text. With minute resolution, a post dated
        // two hours before now reads as 2 hours ago in the device language.
        itemHolder.mDate.setText(DateUtils.getRelativeTimeSpanString(newDate.getTime(),
                now.getTime(), DateUtils.MINUTE_IN_MILLIS));

        // The placeholder goes in first so that a recycled row doesn't keep the previous post's
        // bitmap while the new one loads.
        Drawable icon = contexto.getResources().getDrawable(R.mipmap.icono);
        itemHolder.mImage.setImageDrawable(icon);

        imageLoader = AppController.getInstance().getImageLoader();
        // A recycled holder's request for its previous post is cancelled, so it can't land here later.
        if (itemHolder.mImageRequest != null) itemHolder.mImageRequest.cancelRequest();
        // ImageLoader calls onResponse at once with a null bitmap when the image isn't cached, and
        // again when it arrives. The null check ignores the empty call, and a cached image is set
        // immediately.
        itemHolder.mImageRequest = imageLoader.get(mValues.get(position).getImage(), new ImageLoader.ImageListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("miau", "Image Load Error: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    itemHolder.mImage.setImageBitmap(response.getBitmap());
                }
            }
        });


        // The position captured at bind indexes mValues when the row is tapped. Subtitle is not
        // passed, so the new screen reads null for it.
        itemHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(contexto, PostActivity.class);
                intent.putExtra("id", mValues.get(position).getId());
                intent.putExtra("date", mValues.get(position).getDate());
                intent.putExtra("title", mValues.get(position).getTitle());
                intent.putExtra("link", mValues.get(position).getLink());
                intent.putExtra("image", mValues.get(position).getImage());
                intent.putExtra("category",mValues.get(position).getCategory());
                contexto.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImage;
        public final TextView mTitle;
        public final TextView mDate;
        public Post mItem;
        /**
         * Container of the latest image request for this row, kept so that the next bind can
         * cancel it.
         */
        public ImageLoader.ImageContainer mImageRequest;

        public ItemViewHolder(View view) {
            super(view);
            mView = view;
            mTitle  = (TextView) view.findViewById(R.id.text_title);
            mDate   = (TextView) view.findViewById(R.id.text_date);
            mImage  = (ImageView) view.findViewById(R.id.image_item_post);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

}
