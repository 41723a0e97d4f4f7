package py.chena.radio1000;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Programacion semanal: un tab por dia (DayPagerAdapter) sobre un ViewPager
public class ProgramacionActivityFragment extends Fragment {

    public static ProgramacionActivityFragment newInstance() {
        return new ProgramacionActivityFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_programacion, container, false);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Los fragmentos de cada dia son hijos de este fragmento
        viewPager.setAdapter(new DayPagerAdapter(getChildFragmentManager()));
        ((TabLayout) rootView.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        return rootView;
    }
}
