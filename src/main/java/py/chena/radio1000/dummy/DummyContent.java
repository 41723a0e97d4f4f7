package py.chena.radio1000.dummy;

// Only the item type that MainActivityFragment.OnListFragmentInteractionListener names.
public class DummyContent {
    public static class DummyItem {
    }
}
