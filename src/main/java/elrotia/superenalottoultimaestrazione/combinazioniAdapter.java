/*
 * List adapter for saved combinations, optionally compared against one draw. Rows whose
 * idCombinazione is above zero show six numbers and a superstar, and open CombinazioniEditActivity
 * with that id. Any other row is an "add" entry that opens the same activity without an id. When
 * the draw's idConcorso is above zero, numbers found in the draw are highlighted, a matching
 * superstar gets a star background, and the jolly label can appear.
 */
package elrotia.superenalottoultimaestrazione;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class combinazioniAdapter extends BaseAdapter {

    /**
     * Rows in display order. Positions and item ids both come from this list, and an entry whose
     * id is 0 or less becomes the add row.
     */
    private final ArrayList<database.combinazioneRecord> combinazioneTable;
    private final Context context;
    private final database.concorsoRecord myConcorso;
    private final tools_generic myTools;

    public combinazioniAdapter(Context context, ArrayList<database.combinazioneRecord> combinazioneTable, database.concorsoRecord myConcorso) {
        super();
        this.combinazioneTable = combinazioneTable;
        this.myConcorso = myConcorso;
        this.context = context;
        this.myTools = new tools_generic(context);
    }

    @Override
    public int getCount() {
        return combinazioneTable.size();
    }

    @Override
    public Object getItem(int position) {
        return combinazioneTable.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The stored idCombinazione doubles as the row id, so the add entry reports its own
        // non-positive id.
        return combinazioneTable.get(position).idCombinazione;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A new row is inflated on every call and the passed-in view is not reused, so
        // highlighting from an earlier row never carries over.
        final database.combinazioneRecord myCombinazione = combinazioneTable.get(position);

        if(myCombinazione.idCombinazione>0) {

            view = LayoutInflater.from(context).inflate(R.layout.listview_combinazione, parent, false);

            TextView lblN1;
            TextView lblN2;
            TextView lblN3;
            TextView lblN4;
            TextView lblN5;
            TextView lblN6;
            TextView lblSuperstar;

            lblN1 = view.findViewById(R.id.lblN1);
            lblN2 = view.findViewById(R.id.lblN2);
            lblN3 = view.findViewById(R.id.lblN3);
            lblN4 = view.findViewById(R.id.lblN4);
            lblN5 = view.findViewById(R.id.lblN5);
            lblN6 = view.findViewById(R.id.lblN6);
            lblSuperstar = view.findViewById(R.id.lblSuperstar);

            lblN1.setText(String.valueOf(myCombinazione.n[0]));
            lblN2.setText(String.valueOf(myCombinazione.n[1]));
            lblN3.setText(String.valueOf(myCombinazione.n[2]));
            lblN4.setText(String.valueOf(myCombinazione.n[3]));
            lblN5.setText(String.valueOf(myCombinazione.n[4]));
            lblN6.setText(String.valueOf(myCombinazione.n[5]));

            // A superstar of 0 or less hides the label instead of showing a number.
            if(myCombinazione.superstar>0) {
                lblSuperstar.setText(String.valueOf(myCombinazione.superstar));
            }
            else {
                lblSuperstar.setVisibility(View.GONE);
            }

            // When idConcorso is 0 or less, the row is shown plain with no match marks.
            if(myConcorso.idConcorso>0) {

                // cn counts how many of the six numbers cercaNumero finds in the draw's n. Each
                // hit also turns that label's text white on the rect_special background.
                int cn = 0;

                if(myTools.cercaNumero(myCombinazione.n[0], myConcorso.n)) {
                    lblN1.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                    lblN1.setBackground(ContextCompat.getDrawable(context, R.drawable.rect_special));

                    cn++;
                }

                if(myTools.cercaNumero(myCombinazione.n[1], myConcorso.n)) {
                    lblN2.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                    lblN2.setBackground(ContextCompat.getDrawable(context, R.drawable.rect_special));

                    cn++;
                }

                if(myTools.cercaNumero(myCombinazione.n[2], myConcorso.n)) {
                    lblN3.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                    lblN3.setBackground(ContextCompat.getDrawable(context, R.drawable.rect_special));

                    cn++;
                }

                if(myTools.cercaNumero(myCombinazione.n[3], myConcorso.n)) {
                    lblN4.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                    lblN4.setBackground(ContextCompat.getDrawable(context, R.drawable.rect_special));

                    cn++;
                }

                if(myTools.cercaNumero(myCombinazione.n[4], myConcorso.n)) {
                    lblN5.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                    lblN5.setBackground(ContextCompat.getDrawable(context, R.drawable.rect_special));

                    cn++;
                }

                if(myTools.cercaNumero(myCombinazione.n[5], myConcorso.n)) {
                    lblN6.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                    lblN6.setBackground(ContextCompat.getDrawable(context, R.drawable.rect_special));

                    cn++;
                }

                if(myCombinazione.superstar==myConcorso.superstar) {
                    lblSuperstar.setBackground(ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_on));
                }

                // Exactly five hits, plus the draw's jolly among the combination's numbers, shows
                // the jolly label. For example, five numbers match and the sixth equals the jolly.
                // With six hits cn is 6, so the label stays hidden.
                if(cn==5 && myTools.cercaNumero(myConcorso.jolly, myCombinazione.n)) {
                    view.findViewById(R.id.lblJolly).setVisibility(View.VISIBLE);
                }

            }

            // Tapping a combination opens the editor for that idCombinazione.
            view.findViewById(R.id.layout).setOnClickListener(v -> myTools.openActivityWithID(CombinazioniEditActivity.class, myCombinazione.idCombinazione));

        }
        else {
            // Rows with a non-positive id get the add layout, which opens the editor without an
            // id.
            view = LayoutInflater.from(context).inflate(R.layout.listview_add, parent, false);

            view.findViewById(R.id.layoutAdd).setOnClickListener(v -> myTools.openActivity(CombinazioniEditActivity.class));
        }

        return view;
    }
}
