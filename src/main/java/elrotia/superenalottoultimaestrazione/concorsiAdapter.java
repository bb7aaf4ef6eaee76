/*
 * Feeds a list view with one row per draw record from a list it is given, filling in the date, the
 * draw number, the six numbers, the jolly and the superstar. A row whose first number is negative
 * hides its combination block and gets no click handler. Any other row opens ConcorsiCheckActivity
 * for that record's idConcorso. A row whose date matches today's date shows the today label on a
 * highlighted background.
 */
package elrotia.superenalottoultimaestrazione;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import elrotia.superenalottoultimaestrazione.database.concorsoRecord;

public class concorsiAdapter extends BaseAdapter {

    /**
     * The constructor keeps the caller's list by reference without copying it, and positions index
     * straight into it, so changes to that list appear once the view is redrawn.
     */
    private final ArrayList<concorsoRecord> concorsoTable;
    private final tools_generic myTools;
    private final Context context;

    public concorsiAdapter(Context context, ArrayList<concorsoRecord> concorsoTable) {
        this.concorsoTable = concorsoTable;
        this.context = context;
        this.myTools = new tools_generic(context);
    }

    @Override
    public int getCount() {
        return concorsoTable.size();
    }

    @Override
    public Object getItem(int position) {
        return concorsoTable.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the row's database key rather than its position; it is the same value the click
        // handler passes on.
        return concorsoTable.get(position).idConcorso;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Inflates a fresh row on every call and does not reuse the recycled view, so a highlight
        // set for one position never carries over to another.
        View v = LayoutInflater.from(context).inflate(R.layout.listview_concorso, parent, false);
        final concorsoRecord record = concorsoTable.get(position);

        final TextView txtDataConcorso = v.findViewById(R.id.lblDataConcorso);
        final TextView txtConcorsoNum = v.findViewById(R.id.lblConcorsoNum);
        final TextView txtN1 = v.findViewById(R.id.lblN1);
        final TextView txtN2 = v.findViewById(R.id.lblN2);
        final TextView txtN3 = v.findViewById(R.id.lblN3);
        final TextView txtN4 = v.findViewById(R.id.lblN4);
        final TextView txtN5 = v.findViewById(R.id.lblN5);
        final TextView txtN6 = v.findViewById(R.id.lblN6);
        final TextView txtJolly = v.findViewById(R.id.lblJolly);
        final TextView txtSuperstar = v.findViewById(R.id.lblSuperstar);

        txtDataConcorso.setText(myTools.formatDate(record.dataConcorso));
        txtConcorsoNum.setText(String.valueOf(record.numeroConcorso));
        txtN1.setText(String.valueOf(record.n[0]));
        txtN2.setText(String.valueOf(record.n[1]));
        txtN3.setText(String.valueOf(record.n[2]));
        txtN4.setText(String.valueOf(record.n[3]));
        txtN5.setText(String.valueOf(record.n[4]));
        txtN6.setText(String.valueOf(record.n[5]));
        txtJolly.setText(String.valueOf(record.jolly));
        txtSuperstar.setText(String.valueOf(record.superstar));

        View layout = v.findViewById(R.id.layout);

        // Draws not yet held have negative numbers: hide the combination row
        if (record.n[0] < 0) {
            v.findViewById(R.id.layoutComb).setVisibility(View.GONE);
        } else {
            // Only rows with real numbers are clickable, and the id passed on is the database key,
            // not the list position.
            layout.setOnClickListener(clickedView -> myTools.openActivityWithID(ConcorsiCheckActivity.class, record.idConcorso));
        }

        final TextView txtToday = v.findViewById(R.id.lblTodayList);
        final Calendar cal = Calendar.getInstance();
        // Today's date is formatted as yyyy-MM-dd in the device's default time zone and must equal
        // the stored string exactly, so a date stored in any other form never matches.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = sdf.format(cal.getTime());
        if (currentDate.compareTo(record.dataConcorso) == 0) {
            txtToday.setVisibility(View.VISIBLE);
            // Only the today branch sets a background; other rows keep the layout default because
            // each row is newly inflated.
            layout.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_estrazione_today));
        } else {
            txtToday.setVisibility(View.GONE);
        }

        return v;
    }

}
