/*
 * Keeps the views of one row in a day's radio program list, looked up once when the row is
 * created, so later binds can fill them directly.
 */
package py.chena.radio1000;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

// ViewHolder para mostrar los items de los programas de radio de cada dia
class ItemScheduleViewHolder extends RecyclerView.ViewHolder {
    public final View mView;
    public final TextView mTitle, mDetails, mHorario, mAhora;
    public Schedule mItem;

    /**
     * Each lookup runs once per created row; a row layout lacking one of these ids leaves that
     * field null.
     */
    public ItemScheduleViewHolder(View itemView) {
        super(itemView);
        mView = itemView;
        mTitle = (TextView) itemView.findViewById(R.id.title_schedule);
        mDetails = (TextView) itemView.findViewById(R.id.locutores);
        mHorario = (TextView) itemView.findViewById(R.id.time_schedule);
        mAhora = (TextView) itemView.findViewById(R.id.ahora);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
