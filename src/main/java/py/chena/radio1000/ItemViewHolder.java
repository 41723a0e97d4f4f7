package py.chena.radio1000;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

// ItemViewHolder para mostrar los items del listado de Homescreen de la App
class ItemViewHolder extends RecyclerView.ViewHolder {
    public final View mView;
    public final TextView mTitle;
    /**
     * Assigned in onBindViewHolder; null before the first bind.
     */
    public Post mItem;
    public final TextView mDate;
    public final RoundedImageView mImage;
    /**
     * The image request of the last bind, cancelled when the holder is bound again.
     */
    public ImageLoader.ImageContainer mImageRequest;

    /**
     * image_item_post must be a RoundedImageView in the layout, or the cast throws
     * ClassCastException.
     */
    public ItemViewHolder(View itemView) {
        super(itemView);
        mView = itemView;
        mTitle = (TextView) itemView.findViewById(R.id.text_title);
        mDate = (TextView) itemView.findViewById(R.id.text_date);
        mImage = (RoundedImageView) itemView.findViewById(R.id.image_item_post);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
