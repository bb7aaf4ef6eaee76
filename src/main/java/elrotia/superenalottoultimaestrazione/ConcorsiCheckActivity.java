/*
 * Shows one draw, picked by the "ID" extra: its number, date, six numbers, jolly and superstar,
 * with the saved combinations listed below. The same draw record fills the labels and is handed to
 * getCombinazioneAdapter, which lets the list highlight numbers that match this draw. The action
 * bar's up arrow closes the screen.
 */
package elrotia.superenalottoultimaestrazione;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class ConcorsiCheckActivity extends AppCompatActivity {

    private final tools_generic myTools = new tools_generic(this);
    private final database myDatabase = new database(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_concorsi_check);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        ActionBar myActionBar = getSupportActionBar();
        myActionBar.setDisplayHomeAsUpEnabled(true);

        myTools.initAdView(this.findViewById(R.id.adView));

        Bundle extras = getIntent().getExtras();

        // Without extras there is no draw ID to load, so the screen closes at once, and the return
        // stops onCreate before any lookup.
        if(extras==null) {
            finish();
            return;
        }

        Log.d("superenalottoTag", "ID=" + extras.getInt("ID"));
        Log.d("superenalottoTag", "Count=" + myDatabase.getConcorsoCount());

        // Bundle.getInt returns 0 when the "ID" key is absent, so that is the ID looked up in that
        // case.
        database.concorsoRecord myConcorso = myDatabase.getConcorsoRecord(extras.getInt("ID"));

        ((TextView) findViewById(R.id.lblConcorsoNum)).setText(String.valueOf(myConcorso.numeroConcorso));
        ((TextView) findViewById(R.id.lblDataConcorso)).setText(myTools.formatDate(myConcorso.dataConcorso));
        // The title joins the draw number with the first four characters of the draw date before
        // formatDate. For example, draw 45 becomes "45/" followed by those four characters.
        myActionBar.setTitle(myTools.formatDate(myConcorso.numeroConcorso + "/" + myConcorso.dataConcorso.substring(0, 4)));

        TextView lblN1;
        TextView lblN2;
        TextView lblN3;
        TextView lblN4;
        TextView lblN5;
        TextView lblN6;

        lblN1 = findViewById(R.id.lblN1);
        lblN2 = findViewById(R.id.lblN2);
        lblN3 = findViewById(R.id.lblN3);
        lblN4 = findViewById(R.id.lblN4);
        lblN5 = findViewById(R.id.lblN5);
        lblN6 = findViewById(R.id.lblN6);

        // n holds the six drawn numbers; indexes 0 to 5 fill lblN1 to lblN6 in order.
        lblN1.setText(String.valueOf(myConcorso.n[0]));
        lblN2.setText(String.valueOf(myConcorso.n[1]));
        lblN3.setText(String.valueOf(myConcorso.n[2]));
        lblN4.setText(String.valueOf(myConcorso.n[3]));
        lblN5.setText(String.valueOf(myConcorso.n[4]));
        lblN6.setText(String.valueOf(myConcorso.n[5]));
        ((TextView) findViewById(R.id.lblJolly)).setText(String.valueOf(myConcorso.jolly));
        ((TextView) findViewById(R.id.lblSuperstar)).setText(String.valueOf(myConcorso.superstar));

        ListView combinazioniList = findViewById(R.id.listaCombinazioni);

        // lblEmptyList takes the list's place whenever the adapter has no rows.
        combinazioniList.setEmptyView(findViewById(R.id.lblEmptyList));

        combinazioniList.setAdapter(myDatabase.getCombinazioneAdapter(myConcorso));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
