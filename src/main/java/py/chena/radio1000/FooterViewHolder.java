package py.chena.radio1000;

import android.support.v7.widget.RecyclerView;
import android.view.View;

// FooterViewHolder para mostrar el footer de la lista
class FooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds no view references. The footer is inflated and never bound.
         */
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
}
