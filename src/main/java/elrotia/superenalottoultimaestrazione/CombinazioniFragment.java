/*
 * Shows the saved combinations in a list, using the database helper created in onCreateView to
 * build the adapter. updateListView swaps in a fresh adapter and keeps the scroll position.
 * refreshListView only redraws the current adapter, unless the list has no rows.
 */
package elrotia.superenalottoultimaestrazione;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

public class CombinazioniFragment extends Fragment {

    private database myDatabase;
    private combinazioniAdapter myAdapter;

    private ListView listaCombinazioni;

    public CombinazioniFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myDatabase = new database(getActivity());

        return inflater.inflate(R.layout.fragment_combinazioni, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("superenalottoTag", "onViewCreated");

        listaCombinazioni = view.findViewById(R.id.listaCombinazioni);

        updateListView();

    }

    public void updateListView() {

        // A newly built concorsoRecord is passed rather than a loaded draw. The adapter highlights
        // matches only when that record's idConcorso is above zero.
        myAdapter = myDatabase.getCombinazioneAdapter(new database.concorsoRecord());

        // The top visible row is read before the adapter is replaced and restored after, so a
        // reload does not jump back to the start.
        int index = listaCombinazioni.getFirstVisiblePosition();

        listaCombinazioni.setAdapter(myAdapter);

        listaCombinazioni.setSelection(index);
    }

    public void refreshListView() {

        // With no rows shown there is nothing to redraw, so the adapter is rebuilt from the
        // database instead.
        if(listaCombinazioni.getCount()==0) {
            updateListView();
            return;
        }

        myAdapter.notifyDataSetChanged();
    }
}
