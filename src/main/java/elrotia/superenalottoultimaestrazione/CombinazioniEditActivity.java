/*
 * Edits one saved combination of six numbers with an optional superstar, or creates a new one,
 * through the shared `database` helper. With launch extras present it loads the record whose "ID"
 * was passed and fills the form. Without extras it starts from a fresh record, marks it edited and
 * offers a random fill. Text watchers move focus forward and raise the `edited` flag, which
 * decides whether the up button asks before closing. Saving runs updateRecord, which validates
 * each field, normalises the superstar, sorts the numbers and rejects duplicates before
 * combinazioneSAVE is called.
 */
package elrotia.superenalottoultimaestrazione;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class CombinazioniEditActivity extends AppCompatActivity {
    /**
     * Built during field initialisation with the activity as argument, before onCreate runs; every
     * load, save and delete in this screen goes through this one instance.
     */
    private final database myDatabase = new database(this);
    /**
     * Shared by the form and the database calls: updateForm copies it into the fields, and
     * updateRecord copies the fields back into it, so its idCombinazione is what save and delete
     * act on.
     */
    private database.combinazioneRecord myCombinazioneRecord;

    /**
     * Starts false so an untouched existing record closes without a prompt; add mode sets it true
     * at once, and every watcher below sets it on any text change.
     */
    private boolean edited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_combinazioni_edit);
        // Pads the root view by the system bar insets so content drawn edge to edge is not hidden
        // under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        /* recupero i dati passati */
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt yields 0 when the key is absent, so any extras without "ID" still take this
            // edit path with id 0.
            int id = extras.getInt("ID");
            myCombinazioneRecord = myDatabase.getCombinazioneRecord(id);
            // Runs before any watcher or switch listener is attached, so filling the fields here
            // neither marks the form edited nor triggers the superstar switch handler.
            updateForm();
            actionBar.setTitle(getResources().getString(R.string.title_activity_edit));
            // Random fill is offered only when adding; an existing record keeps its numbers.
            findViewById(R.id.btRandom).setVisibility(View.GONE);
        } else {
            edited = true;
            myCombinazioneRecord = new database.combinazioneRecord();
            actionBar.setTitle(getResources().getString(R.string.title_activity_add));
            Button btRandom = findViewById(R.id.btRandom);
            btRandom.setOnClickListener(v -> {
                // Replaces the whole record, including its id, with the one returned by
                // getCombinazioneRandom.
                myCombinazioneRecord = myDatabase.getCombinazioneRandom();
                SwitchCompat swSuperstar = findViewById(R.id.swSuperstar);
                // Keeps the current switch state: with the switch off the superstar becomes 0, so
                // updateForm leaves the switch unchecked and its listener does not fire and
                // overwrite the field.
                if (!swSuperstar.isChecked()) myCombinazioneRecord.superstar = 0;
                updateForm();
            });
        }
        Log.d("ID", String.valueOf(myCombinazioneRecord.idCombinazione));

        /* se premo sul pulsante superstar faccio vedere il campo edittext e viceversa */
        SwitchCompat swSuperstar = findViewById(R.id.swSuperstar);
        // Checking clears the field for typing, while unchecking writes "0", which updateRecord
        // treats as out of range and stores as 0, meaning no superstar.
        swSuperstar.setOnCheckedChangeListener((button, isChecked) -> {
            EditText txtSuperstar = findViewById(R.id.txtSuperstar);
            if (isChecked) {
                txtSuperstar.setVisibility(View.VISIBLE);
                txtSuperstar.setText("");
                txtSuperstar.requestFocus();
            } else {
                txtSuperstar.setVisibility(View.INVISIBLE);
                txtSuperstar.setText("0");
            }
        });

        /* dopo che ho completato un numero vado al successivo */
        EditText txtN1 = findViewById(R.id.txtN1);
        EditText txtN2 = findViewById(R.id.txtN2);
        EditText txtN3 = findViewById(R.id.txtN3);
        EditText txtN4 = findViewById(R.id.txtN4);
        EditText txtN5 = findViewById(R.id.txtN5);
        EditText txtN6 = findViewById(R.id.txtN6);
        EditText txtSuperstar = findViewById(R.id.txtSuperstar);

        // Each number is 1 to 90, so two characters complete a field and focus passes along the
        // chain N1, N2 through N6, then superstar; typing "45" moves on, while "7" waits for more
        // input.
        txtN1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() >= 2) {
                    txtN2.requestFocus();
                }
                edited = true;
            }
        });
        txtN2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() >= 2) {
                    txtN3.requestFocus();
                }
                edited = true;
            }
        });
        txtN3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() >= 2) {
                    txtN4.requestFocus();
                }
                edited = true;
            }
        });
        txtN4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() >= 2) {
                    txtN5.requestFocus();
                }
                edited = true;
            }
        });
        txtN5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() >= 2) {
                    txtN6.requestFocus();
                }
                edited = true;
            }
        });
        txtN6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() >= 2) {
                    // The last number hands focus to the superstar field even when the switch is
                    // off and that field is invisible.
                    txtSuperstar.requestFocus();
                }
                edited = true;
            }
        });
        // The switch listener rewrites this field too, so changing only the superstar switch or its
        // value also marks the form edited.
        txtSuperstar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                edited = true;
            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up navigation asks whether to save only when something changed; otherwise the screen
            // just closes.
            if (edited) askForSaveDialog();
            else finish();
            return true;
        } else if (itemId == R.id.menu_item_save) {
            // updateRecord has already shown a toast for the failing field, so an invalid form
            // only logs here and stays open.
            if (updateRecord()) {
                myDatabase.combinazioneSAVE(myCombinazioneRecord);
                finish();
            } else {
                Log.d("superenalottoTag", "dati non corretti");
            }
            return true;
        } else if (itemId == R.id.menu_item_delete) {
            // A record with idCombinazione of 0 or less is treated as never stored, so delete just
            // closes the screen without asking.
            if (myCombinazioneRecord.idCombinazione > 0) {
                displayDeleteConfirmDialog();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Copies the record into the form; the superstar field is always written, then the switch and
     * the field's visibility follow whether superstar is 0.
     */
    private void updateForm() {
        EditText txtN1 = findViewById(R.id.txtN1);
        EditText txtN2 = findViewById(R.id.txtN2);
        EditText txtN3 = findViewById(R.id.txtN3);
        EditText txtN4 = findViewById(R.id.txtN4);
        EditText txtN5 = findViewById(R.id.txtN5);
        EditText txtN6 = findViewById(R.id.txtN6);

        txtN1.setText(String.valueOf(myCombinazioneRecord.n[0]));
        txtN2.setText(String.valueOf(myCombinazioneRecord.n[1]));
        txtN3.setText(String.valueOf(myCombinazioneRecord.n[2]));
        txtN4.setText(String.valueOf(myCombinazioneRecord.n[3]));
        txtN5.setText(String.valueOf(myCombinazioneRecord.n[4]));
        txtN6.setText(String.valueOf(myCombinazioneRecord.n[5]));

        EditText txtSuperstar = findViewById(R.id.txtSuperstar);
        txtSuperstar.setText(String.valueOf(myCombinazioneRecord.superstar));
        SwitchCompat swSuperstar = findViewById(R.id.swSuperstar);
        if (myCombinazioneRecord.superstar == 0) { // non usiamo superstar
            swSuperstar.setChecked(false);
            txtSuperstar.setVisibility(View.INVISIBLE);
        } else {
            swSuperstar.setChecked(true);
            txtSuperstar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the fields back into the record in order and returns false at the first invalid
     * number, leaving earlier entries already written; callers save only when true is returned.
     */
    private boolean updateRecord() {
        EditText txtN1 = findViewById(R.id.txtN1);
        EditText txtN2 = findViewById(R.id.txtN2);
        EditText txtN3 = findViewById(R.id.txtN3);
        EditText txtN4 = findViewById(R.id.txtN4);
        EditText txtN5 = findViewById(R.id.txtN5);
        EditText txtN6 = findViewById(R.id.txtN6);


        myCombinazioneRecord.n[0] = getValidNumber(txtN1);
        if (myCombinazioneRecord.n[0] == 0) return false;  /* non valido */
        myCombinazioneRecord.n[1] = getValidNumber(txtN2);
        if (myCombinazioneRecord.n[1] == 0) return false;  /* non valido */
        myCombinazioneRecord.n[2] = getValidNumber(txtN3);
        if (myCombinazioneRecord.n[2] == 0) return false;  /* non valido */
        myCombinazioneRecord.n[3] = getValidNumber(txtN4);
        if (myCombinazioneRecord.n[3] == 0) return false;  /* non valido */
        myCombinazioneRecord.n[4] = getValidNumber(txtN5);
        if (myCombinazioneRecord.n[4] == 0) return false;  /* non valido */
        myCombinazioneRecord.n[5] = getValidNumber(txtN6);
        if (myCombinazioneRecord.n[5] == 0) return false;  /* non valido */

        /* superstar = facoltativo */
        try {
            EditText txtSuperstar = findViewById(R.id.txtSuperstar);
            // The superstar is optional, so bad input never blocks saving: "95" is out of range
            // and an empty field throws NumberFormatException, and both end as 0.
            myCombinazioneRecord.superstar = Integer.parseInt(txtSuperstar.getText().toString().trim());
            if (myCombinazioneRecord.superstar < 1 || myCombinazioneRecord.superstar > 90)
                myCombinazioneRecord.superstar = 0; /* fuori range */
        } catch (NumberFormatException e) {
            e.printStackTrace();
            myCombinazioneRecord.superstar = 0; /* non è un numero */
        }

        // The record is sorted before the duplicate check, so the saved numbers are in the order
        // sort() produces; a duplicate such as two 12s shows a toast and blocks saving.
        myCombinazioneRecord.sort();
        if (myCombinazioneRecord.containsDuplicates()) {
            Toast.makeText(this, getResources().getString(R.string.numeriDuplicati), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Returns the field's value when it parses to 1 through 90, and 0 otherwise; since 0 is never
     * a valid number, callers can use it as the failure signal.
     */
    private int getValidNumber(EditText txt) {
        String s = txt.getText().toString().trim();
        try {
            int i = Integer.parseInt(s);
            // For "91" the field regains focus and the numeroNonValido text is shown with "[00]"
            // replaced by "91".
            if (i < 1 || i > 90) {
                txt.requestFocus();
                Toast.makeText(this,
                        getResources().getString(R.string.numeroNonValido)
                                .replace("[00]", s),
                        Toast.LENGTH_LONG).show();
                return 0;
            } else {
                return i;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            txt.requestFocus();
            Toast.makeText(this,
                    getResources().getString(R.string.valoreNonValido)
                            .replace("[00]", s),
                    Toast.LENGTH_LONG).show();
            return 0;
        }
    }

    /**
     * Asks before deleting; OK removes the stored record by id and closes the screen, while cancel
     * only dismisses the dialog and keeps the form.
     */
    private void displayDeleteConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getResources().getString(R.string.confirmDeleteTitle));
        builder.setMessage(getResources().getString(R.string.confirmDeleteMessage));
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            Log.d("superenalottoTag", "YES");
            myDatabase.combinazioneDELETE(myCombinazioneRecord.idCombinazione);
            finish();
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            Log.d("superenalottoTag", "NO");
            dialog.cancel();
        });

        AlertDialog confirmDeleteDialog = builder.create();
        confirmDeleteDialog.show();
    }

    /**
     * Offers three ways out of unsaved changes: OK validates and saves, closing only if the data
     * is valid; No discards the changes and closes; the neutral button returns to the form.
     */
    private void askForSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getResources().getString(R.string.askForSaveTitle));
        builder.setMessage(getResources().getString(R.string.askForSaveMessage));
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            Log.d("superenalottoTag", "YES");
            // When validation fails the dialog still dismisses, so the user stays on the form with
            // the toast that names the bad field.
            if (updateRecord()) {
                myDatabase.combinazioneSAVE(myCombinazioneRecord);
                finish();
            } else {
                Log.d("superenalottoTag", "dati non corretti");

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {
            Log.d("superenalottoTag", "NO");
            dialog.cancel();
            finish();
        });
        builder.setNeutralButton(android.R.string.cancel, (dialog, which) -> {
            Log.d("superenalottoTag", "CANCEL");
            dialog.cancel();
        });

        AlertDialog askForSaveDialog = builder.create();
        askForSaveDialog.show();
    }

}
