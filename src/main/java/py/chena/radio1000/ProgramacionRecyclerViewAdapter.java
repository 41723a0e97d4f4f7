/*
 * Binds a list of Schedule entries to schedule rows. Each entry's start and end hour and minute
 * strings become a label such as 14 a 15:30 and also HHMM integers. Those integers are compared
 * with the entry's own current-time value, and its day number with the day given to the
 * constructor, to decide which row is highlighted as airing now.
 */
package py.chena.radio1000;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ProgramacionRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Schedule> mValues;
    Context contexto;
    Typeface tf_bold;
    Typeface tf_regular;
    Typeface tf_chiquito;

    /**
     * Day number the adapter treats as today. A row can only be marked as airing when its
     * getDianro parses to this value.
     */
    int diaActual;

    public ProgramacionRecyclerViewAdapter(List<Schedule> items, Context _context, int _diaActual) {
        mValues = items;
        diaActual = _diaActual;
        contexto = _context;

        // Fonts are read from assets once per adapter and reused for every row, instead of on each
        // bind.
        tf_bold = Typeface.createFromAsset(contexto.getAssets(),  "PatuaOne-Regular.otf");
        tf_regular = Typeface.createFromAsset(contexto.getAssets(),  "Vollkorn-Regular.ttf");
        tf_chiquito = Typeface.createFromAsset(contexto.getAssets(), "Affogato-Regular.otf");

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_schedule, parent, false);
        return new ItemScheduleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Always true here, since onCreateViewHolder builds only ItemScheduleViewHolder.
        if(holder instanceof ItemScheduleViewHolder) {

            final ItemScheduleViewHolder itemHolder = (ItemScheduleViewHolder) holder;
            itemHolder.mItem = mValues.get(position);

            itemHolder.mTitle.setText(mValues.get(position).getTitle());
            itemHolder.mDetails.setText(mValues.get(position).getDetails());

            int hi,hf,n;
            String shi,shf,s;

            // Times become HHMM integers: hour "14" with minute "0" becomes 1400, with minute "5"
            // 1405 and with minute "30" 1430.
            if(mValues.get(position).getMinutoinicio().equals("0") ){
                // A zero minute is dropped from the label, so hour 9 reads as 9 and parses as 900.
                shi = mValues.get(position).getHorainicio();
                hi = Integer.parseInt(shi+"00");
            }
            else{
                shi = mValues.get(position).getHorainicio()+":"+mValues.get(position).getMinutoinicio();
                hi = Integer.parseInt(mValues.get(position).getHorainicio())*100 + Integer.parseInt(mValues.get(position).getMinutoinicio());
            }

            if(mValues.get(position).getMinutofin().equals("0") ){
                shf = " a "+mValues.get(position).getHorafin();
                hf = Integer.parseInt(mValues.get(position).getHorafin()+"00");
                // The end part follows the same rule: end hour 15 with minute 30 gives " a 15:30"
                // and 1530, so the full label reads 14 a 15:30.
                s = shi+shf;
            }
            else{
                shf = " a "+mValues.get(position).getHorafin()+":"+mValues.get(position).getMinutofin();
                hf = Integer.parseInt(mValues.get(position).getHorafin())*100 + Integer.parseInt(mValues.get(position).getMinutofin());
                s = shi+shf;
            }

            // getActual() must be numeric in the same HHMM form, or parseInt throws. Because both
            // bounds are inclusive, at 1500 a program ending at 1500 and one starting at 1500 are
            // both marked. A program that ends before it starts runs past midnight and is marked
            // from its start to midnight.
            n = Integer.parseInt(mValues.get(position).getActual());

            // At n=1415, a 1400-to-1500 row whose day number differs from diaActual stays grey,
            // because the day test must also pass.
            if(n >= hi && (n <= hf || hf < hi) && Integer.parseInt(mValues.get(position).getDianro()) == diaActual){
                itemHolder.mAhora.setVisibility(View.VISIBLE);
                // Both branches set visibility and background, because a recycled row may carry
                // the other state from its previous binding.
                itemHolder.mView.setBackgroundColor(contexto.getResources().getColor(R.color.blanco));
            }
            else{
                itemHolder.mAhora.setVisibility(View.GONE);
                itemHolder.mView.setBackgroundColor(contexto.getResources().getColor(R.color.gris_clarito));
            }

            itemHolder.mHorario.setText(s);
            itemHolder.mTitle.setTypeface(tf_bold);
            itemHolder.mDetails.setTypeface(tf_regular);
            itemHolder.mHorario.setTypeface(tf_regular);
            itemHolder.mAhora.setTypeface(tf_bold);
        }

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

}
