package py.chena.radio1000;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

// Generar FragmentPagerAdapter para los tabs de la programacion semanal
public class DayPagerAdapter extends FragmentPagerAdapter {
    // Los nombres de los tabs
    String[] tabsDias = {"DOMINGO", "LUNES", "MARTES", "MIÉRCOLES", "JUEVES", "VIERNES", "SÁBADO"};
    int torneo;

    public DayPagerAdapter(FragmentManager fm) {
        super(fm);
        Log.e("miau", "Tabs dias");
    }
    @Override
    public Fragment getItem(int position) {
        //Crear nueva instancia DayPageFragment para el dia de la posicion
        Log.e("miau", "sorete: " + position);
        // The position is used directly as the day number, so tab order must match the server's 0
        // = Sunday numbering. tabsDias must keep exactly getCount() entries.
        return DayPageFragment.newInstance(position);
    }

    //Retornar el titulo final del tab
    @Override
    public CharSequence getPageTitle(int position) {
        //Retornar los tabs nombres(Domingo - Sabado) de acuerdo a su posision en el index
        return tabsDias[position];
    }

    //Ir hasta 7 tabs
    @Override
    public int getCount() {
        // Mostrar 7 tabs.(Un tab por cada dia de la semana)
        return 7;
    }
}
