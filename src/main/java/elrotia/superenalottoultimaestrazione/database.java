/*
 * Keeps draw records, saved combinations and server notifications in a local SQLite store, and
 * builds list adapters from them. superenalottoDOWNLOAD fetches a text payload on a background
 * thread, trying a second server with double the timeout when the first fails. On a parsed reply
 * it empties the draws table, upserts draws keyed by date and notifications keyed by id, and then
 * broadcasts a refresh. A draw not yet held is stored with every number set to -1; n1 < 0 finds
 * pending draws and n1 > 0 lists past results. Combinations are inserted when their id is 0 and
 * updated otherwise.
 */
package elrotia.superenalottoultimaestrazione;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.ListAdapter;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

@SuppressWarnings("SpellCheckingInspection")
public class database extends SQLiteOpenHelper {

    // Database Version
    private static final int DB_VERSION = 3;

    // Database Name
    private static final String DB_NAME = "database_superenalotto";

    /**
     * Used for preferences, broadcasts and adapter construction, including from the download
     * thread after superenalottoDOWNLOAD has returned.
     */
    private final Context context;

    // Table names
    private static final String TB_concorsi         = "concorsi";
    private static final String TB_combinazioni     = "combinazioni";
    /**
     * The notifications table has no key constraint, so a unique idNotifications rests only on the
     * existence check in notificationSAVE.
     */
    private static final String TB_notifications    = "notifications";

    // Create table statements
    private static final String CREATE_TABLE_concorsi =
            "CREATE TABLE "
                    + TB_concorsi
                    + "(idConcorso INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "numeroConcorso INTEGER, "
                    + "dataConcorso DATE, "
                    + "orario TIME, "
                    + "n1 INTEGER, "
                    + "n2 INTEGER, "
                    + "n3 INTEGER, "
                    + "n4 INTEGER, "
                    + "n5 INTEGER, "
                    + "n6 INTEGER, "
                    + "jolly INTEGER, "
                    + "superstar INTEGER)";
    /**
     * Holds six numbers and a superstar but no jolly, and rows are not linked to any draw.
     */
    private static final String CREATE_TABLE_combinazioni =
            "CREATE TABLE "
                    + TB_combinazioni
                    + "(idCombinazione INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "n1 INTEGER, "
                    + "n2 INTEGER, "
                    + "n3 INTEGER, "
                    + "n4 INTEGER, "
                    + "n5 INTEGER, "
                    + "n6 INTEGER, "
                    + "superstar INTEGER)";
    /**
     * idNotifications comes from the server payload; hidden holds 0 or 1 as written by
     * notificationSAVE and setNotificationHidden.
     */
    private static final String CREATE_TABLE_notifications =
            "CREATE TABLE "
                    + TB_notifications
                    + "(idNotifications INTEGER, "
                    + "notificationText TEXT, "
                    + "expirationDate DATETIME, "
                    + "hidden BOOLEAN)";

    /**
     * Supplies the server reachability check and the random numbers for getCombinazioneRandom.
     */
    private final tools_generic myTools;

    public database(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        myTools = new tools_generic(context);
    }

    /**
     * Runs only on a fresh store and creates all three tables at the current schema, so onUpgrade
     * does not run for that store.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // create new tables
        db.execSQL(CREATE_TABLE_concorsi);
        db.execSQL(CREATE_TABLE_combinazioni);
        db.execSQL(CREATE_TABLE_notifications);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each case falls through to apply all later upgrades
        switch (oldVersion) {
            case 1:
                // The version 1 draws table is dropped with its rows and recreated; the next
                // download refills it, and that download empties the table first in any case.
                db.execSQL("DROP TABLE IF EXISTS " + TB_concorsi);
                db.execSQL(CREATE_TABLE_concorsi);

            case 2:
                // A store at version 1 also reaches this line through the fall-through and gains
                // the notifications table.
                db.execSQL(CREATE_TABLE_notifications);

            default:
                break;
        }

    }

    /////////////////////////////////////////////////////////////////////////////////////
    //
    //      CONCORSO
    //
    /////////////////////////////////////////////////////////////////////////////////////

    public void concorsoSAVE(concorsoRecord record) {

        int numeroConcorso = record.numeroConcorso;
        // Single quotes are doubled so the value can sit inside a quoted SQL literal, and the
        // escaped form is also what the existence check and the WHERE clause compare.
        String dataConcorso = record.dataConcorso.replace("'", "''").trim();
        String orario = record.orario.replace("'", "''").trim();
        int[] n = record.n;
        int jolly = record.jolly;
        int superstar = record.superstar;

        String query;
        // The draw date serves as the key: an existing row with the same dataConcorso is rewritten
        // in place and keeps its idConcorso, while a new date gets a fresh row.
        if (!concorsoExist(dataConcorso)) {
            query =
                    "INSERT INTO " + TB_concorsi + "("
                            + "numeroConcorso, "
                            + "dataConcorso, "
                            + "orario, "
                            + "n1, n2, n3, n4, n5, n6, "
                            + "jolly, "
                            + "superstar"
                            + ") VALUES ("
                            + numeroConcorso + ", '"
                            + dataConcorso + "', '"
                            + orario + "', "
                            + n[0] + ", "
                            + n[1] + ", "
                            + n[2] + ", "
                            + n[3] + ", "
                            + n[4] + ", "
                            + n[5] + ", "
                            + jolly + ", "
                            + superstar
                            + ");";

        } else {

            // Overwrites every column except idConcorso and the matched date.
            query =
                    "UPDATE " + TB_concorsi + " SET "
                            + "numeroConcorso = " + numeroConcorso + ", "
                            + "orario = '" + orario + "', "
                            + "n1 = " + n[0] + ", "
                            + "n2 = " + n[1] + ", "
                            + "n3 = " + n[2] + ", "
                            + "n4 = " + n[3] + ", "
                            + "n5 = " + n[4] + ", "
                            + "n6 = " + n[5] + ", "
                            + "jolly = " + jolly + ", "
                            + "superstar = " + superstar
                            + " WHERE dataConcorso = '" + dataConcorso + "';";

        }
        Log.d("save", query);
        this.getReadableDatabase().execSQL(query);

    }

    /**
     * Deletes by key; an id with no row changes nothing.
     */
    public void concorsoDELETE(int idConcorso) {

        Log.d("superenalottoTag", "concorsoDELETE");

        this.getReadableDatabase().execSQL(
                "DELETE FROM " + TB_concorsi
                        + " WHERE idConcorso = " + idConcorso + ";");

    }

    /**
     * Removes every draw; because of AUTOINCREMENT, ids inserted afterwards continue above the
     * highest id ever used instead of restarting at 1.
     */
    public void concorsoCLEAR() {

        Log.d("superenalottoTag", "concorsoCLEAR");

        this.getReadableDatabase().execSQL("DELETE FROM " + TB_concorsi + ";");

    }

    /**
     * Returns true when one or more rows match; the argument must already be quote-escaped the way
     * concorsoSAVE escapes it.
     */
    private boolean concorsoExist(String dataConcorso) {

        String query =
                "SELECT * FROM " + TB_concorsi + " WHERE dataConcorso = '"
                        + dataConcorso + "';";
        Cursor cursor = this.getReadableDatabase().rawQuery(query, null);
        boolean exist = (cursor.getCount() > 0);
        cursor.close();
        return exist;

    }

    /**
     * A plain holder for one concorsi row, with n holding n1 to n6 in column order. The defaults,
     * idConcorso 0 and numeroConcorso -1, are what the lookups return when no row matches.
     */
    public static class concorsoRecord {

        public int idConcorso = 0;
        public int numeroConcorso = -1;
        public String dataConcorso = "";
        public String orario = "";
        public int[] n = new int[6];
        public int jolly = 0;
        public int superstar = 0;

    }

    /**
     * When no row matches, this logs and returns the default record, so a miss shows up as
     * idConcorso 0 rather than null.
     */
    public concorsoRecord getConcorsoRecord(int idConcorso) {

        concorsoRecord record = new concorsoRecord();

        // The column order here fixes the cursor indexes read below, with orario last at index 11.
        String selectQuery =
                "SELECT idConcorso, "
                        + "numeroConcorso, "
                        + "dataConcorso, "
                        + "n1, n2, n3, n4, n5, n6, "
                        + "jolly, "
                        + "superstar, "
                        + "orario "
                        + "FROM " + TB_concorsi
                        + " WHERE idConcorso = " + idConcorso + ";";
        Log.d("superenalottoTag", selectQuery);
        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);

        if (c.moveToFirst()) {

            record.idConcorso = c.getInt(0);
            record.numeroConcorso = c.getInt(1);
            record.dataConcorso = c.getString(2);
            record.n[0] = c.getInt(3);
            record.n[1] = c.getInt(4);
            record.n[2] = c.getInt(5);
            record.n[3] = c.getInt(6);
            record.n[4] = c.getInt(7);
            record.n[5] = c.getInt(8);
            record.jolly = c.getInt(9);
            record.superstar = c.getInt(10);
            record.orario = c.getString(11);

        } else
            Log.d("superenalottoTag", "Error");

        c.close();
        return record;

    }

    /**
     * Counts every row, including pending draws stored with n1 = -1.
     */
    public int getConcorsoCount() {

        String selectQuery =
                "SELECT * FROM " + TB_concorsi + ";";
        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);
        int count = c.getCount();
        c.close();
        return count;

    }

    /**
     * Returns the pending draw with the earliest dataConcorso, or the default record when none is
     * pending. The ordering is textual, which follows date order for zero-padded year-month-day
     * strings.
     */
    public concorsoRecord getNextConcorsoRecord() {

        concorsoRecord record = new concorsoRecord();

        String selectQuery =
                "SELECT idConcorso, "
                        + "numeroConcorso, "
                        + "dataConcorso, "
                        + "n1, n2, n3, n4, n5, n6, "
                        + "jolly, "
                        + "superstar, "
                        + "orario "
                        + "FROM " + TB_concorsi
                        + " WHERE n1 < 0"
                        + " ORDER BY dataConcorso;";

        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);

        if (c.moveToFirst()) {

            record.idConcorso = c.getInt(0);
            record.numeroConcorso = c.getInt(1);
            record.dataConcorso = c.getString(2);
            record.n[0] = c.getInt(3);
            record.n[1] = c.getInt(4);
            record.n[2] = c.getInt(5);
            record.n[3] = c.getInt(6);
            record.n[4] = c.getInt(7);
            record.n[5] = c.getInt(8);
            record.jolly = c.getInt(9);
            record.superstar = c.getInt(10);
            record.orario = c.getString(11);

        }

        c.close();
        return record;

    }

    /**
     * Builds the history list from drawn records only, newest first; pending rows are excluded by
     * n1 > 0, and an empty table gives an adapter over an empty list.
     */
    public concorsiAdapter getConcorsoAdapter() {

        ArrayList<concorsoRecord> concorsoTable = new ArrayList<>();

        String selectQuery =
                "SELECT idConcorso, "
                        + "numeroConcorso, "
                        + "dataConcorso, "
                        + "n1, n2, n3, n4, n5, n6, "
                        + "jolly, "
                        + "superstar, "
                        + "orario "
                        + "FROM " + TB_concorsi
                        + " WHERE n1 > 0"
                        + " ORDER BY dataConcorso DESC;";



        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);

        if (c.moveToFirst()) {

            do {

                concorsoRecord record = new concorsoRecord();
                record.idConcorso = c.getInt(0);
                record.numeroConcorso = c.getInt(1);
                record.dataConcorso = c.getString(2);
                record.n[0] = c.getInt(3);
                record.n[1] = c.getInt(4);
                record.n[2] = c.getInt(5);
                record.n[3] = c.getInt(6);
                record.n[4] = c.getInt(7);
                record.n[5] = c.getInt(8);
                record.jolly = c.getInt(9);
                record.superstar = c.getInt(10);
                record.orario = c.getString(11);
                concorsoTable.add(record);

            } while (c.moveToNext());

        }

        c.close();

        return new concorsiAdapter(context, concorsoTable);

    }

    /**
     * Returns null when the reachability check fails or when the request throws IOException, a
     * timeout after timeOut milliseconds included. Jsoup parses the reply as HTML, so the returned
     * value is the page text with tags removed and whitespace normalised, and the JSON is read
     * from that text.
     */
    private String downloadData(String serverString, int timeOut) {

        // Check if the server is ready.
        if (!myTools.serverIsOnline(serverString))
            return null;
        else {

            Log.d("superenalottoTag", "server: " + serverString);

            // Connect to web site
            Document document;
            try {

                document = Jsoup.connect(serverString + "/superenalotto/" + "get_ultima_estrazioneR1.php?server_key=YOUR_SERVER_KEY")
                        .timeout(timeOut)
                        .get();

            } catch (IOException e) {
                e.printStackTrace();
                Log.d("superenalottoTag", "SERVER TIMEOUT");
                return null;
            }
            Log.d("superenalottoTag", "response: " + document.text());
            return document.text();

        }

    }

    /**
     * Returns at once while the work runs on a new thread; callers learn that it has finished only
     * through the refresh broadcast, which is sent on every path.
     */
    public void superenalottoDOWNLOAD() {

        new Thread(() -> {

            final int serverTimeOut = 15000;
            // The preferences "server1" and "server2" can point the download at another server.
            SharedPreferences servers = context.getSharedPreferences("superenalottoultimaestrazione", Context.MODE_PRIVATE);
            // The server base address comes from preferences when set, so it can change without a
            // code change.
            String response = downloadData(servers.getString("server1", "https://primary-server.example"), serverTimeOut);
            if (response == null) {
                Log.e("superenalottoTag", "server 1 OFFLINE");
                // The first fetch waits up to 15000 ms and the fallback up to 30000 ms, so when
                // both fail the two fetches alone can take up to 45000 ms before the broadcast.
                final int secondaryServerTimeOut = 2 * serverTimeOut;
                response = downloadData(servers.getString("server2", "https://backup-server.example"), secondaryServerTimeOut);
                if (response == null)
                    Log.e("superenalottoTag", "server 2 OFFLINE");
            }
            if (response != null) {

                String message = null;
                boolean error = true;
                try {

                    // The reply must be a JSON object with a string message and a boolean error. A
                    // missing key or malformed text throws and leaves message null, which skips
                    // every write below and keeps the stored draws.
                    JSONObject jsonObject = new JSONObject(response);
                    message = jsonObject.getString("message");
                    error = jsonObject.getBoolean("error");

                } catch (JSONException e) {
                    e.printStackTrace();
                    message = null;
                    error = true;
                }

                if (message != null) {

                    SharedPreferences.Editor prefsEditor =
                            context.getSharedPreferences("superenalottoultimaestrazione", Context.MODE_PRIVATE).edit();

                    // The table is emptied before error is checked, so an error reply leaves no
                    // draws stored, while a success replaces them with exactly the records in
                    // message; notifications are not cleared.
                    concorsoCLEAR(); // I clean the TB_concorsi table
                    if (error) {

                        // A non-empty error preference holds the server's message, and an empty
                        // string marks a successful update.
                        prefsEditor.putString("error", message);
                        prefsEditor.apply();

                    } else {

                        prefsEditor.putString("error", "");
                        prefsEditor.apply();

                        // Records are separated by an ampersand and fields by a single backslash,
                        // since the split pattern is an escaped backslash. The field count picks
                        // the record kind, and a segment with any other count is ignored.
                        String[] concorsoRecordSet = message.split("&");
                        for (String s : concorsoRecordSet) {

                            String[] concorso = s.split("\\\\");
                            // len == 4 (object counter) when the number has not yet been drawn
                            if (concorso.length == 4) {

                                concorsoRecord record = new concorsoRecord();
                                try {
                                    record.numeroConcorso = Integer.parseInt(concorso[0]);
                                    record.dataConcorso = concorso[1];
                                    record.orario = concorso[2];
                                    // Every number of a pending draw becomes -1 so that n1 < 0
                                    // finds it; the fourth field is not read.
                                    record.n[0] = -1;
                                    record.n[1] = -1;
                                    record.n[2] = -1;
                                    record.n[3] = -1;
                                    record.n[4] = -1;
                                    record.n[5] = -1;
                                    record.jolly = -1;
                                    record.superstar = -1;
                                    concorsoSAVE(record);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                            }
                            // len == 11 (object counter) when the number has been drawn
                            else if (concorso.length == 11) {

                                concorsoRecord record = new concorsoRecord();
                                try {

                                    // Fields 3 to 8 are the six numbers in order, 9 is the jolly
                                    // and 10 is the superstar. Because concorsoSAVE is the last
                                    // step in the try, one non-numeric field drops the whole
                                    // record and no partial row is written.
                                    record.numeroConcorso = Integer.parseInt(concorso[0]);
                                    record.dataConcorso = concorso[1];
                                    record.orario = concorso[2];
                                    record.n[0] = Integer.parseInt(concorso[3]);
                                    record.n[1] = Integer.parseInt(concorso[4]);
                                    record.n[2] = Integer.parseInt(concorso[5]);
                                    record.n[3] = Integer.parseInt(concorso[6]);
                                    record.n[4] = Integer.parseInt(concorso[7]);
                                    record.n[5] = Integer.parseInt(concorso[8]);
                                    record.jolly = Integer.parseInt(concorso[9]);
                                    record.superstar = Integer.parseInt(concorso[10]);
                                    concorsoSAVE(record);

                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                            }

                            // len == 3 for a notification
                            else if (concorso.length == 3) {

                                try {
                                    int i = 0;
                                    // The field order is id, expiration date, text, and the i++
                                    // steps walk indexes 0, 1 and 2; only the id is parsed, so
                                    // only a bad id drops the notification.
                                    int idNotifications = Integer.parseInt(concorso[i++]);
                                    String expirationDate = concorso[i++];
                                    String notificationText = concorso[i];
                                    notificationSAVE(idNotifications, expirationDate, notificationText);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                    }

                }

            }
            // ACTION_REFRESH
            Intent intent = new Intent("com.elrotia.superenalotto.refresh");
            // Sent once the thread's work is done, whether or not anything was saved.
            context.sendBroadcast(intent);

        }).start();

    }

    /**
     * Whole days until the earliest undrawn concorso, or -1 (shown as the error) if there is none.
     * julianday('now') is UTC and a bare date means midnight. For a draw tomorrow at 18:00 today:
     * 0.25 + 1 = 1.25, truncated to 1. For a draw today at 18:00: -0.75 + 1 = 0.25, truncated to 0.
     */
    public int getGG() {

        int gg = -1;
        String selectQuery =
                "SELECT julianday(dataConcorso) - julianday('now') "
                        + "FROM " + TB_concorsi
                        + " WHERE n1 < 0"
                        + " ORDER BY dataConcorso;";

        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);

        // Casting to int truncates toward zero, so a difference anywhere between -2 and 0 days
        // also yields 0; for example -1.5 + 1 = -0.5 truncates to 0.
        if (c.moveToFirst())
            gg = (int) (c.getFloat(0) + 1);

        c.close();
        return gg;

    }

    /////////////////////////////////////////////////////////////////////////////////////
    //
    //      COMBINAZIONE
    //
    /////////////////////////////////////////////////////////////////////////////////////

    public void combinazioneSAVE(combinazioneRecord record) {


        int idCombinazione = record.idCombinazione;
        int[] n = record.n;
        int nSuperstar = record.superstar;

        String query = "";
        // An id of 0, the record default, means the record is new: the row is inserted and SQLite
        // assigns the key. Any other id rewrites that row, and an id with no row changes nothing.
        if (idCombinazione == 0) {
            query =
                    "INSERT INTO " + TB_combinazioni + "("
                            + "n1, n2, n3, n4, n5, n6, "
                            + "superstar"
                            + ") VALUES ("
                            + n[0] + ", "
                            + n[1] + ", "
                            + n[2] + ", "
                            + n[3] + ", "
                            + n[4] + ", "
                            + n[5] + ", "
                            + nSuperstar
                            + ");";

        } else {
            query =
                    "UPDATE " + TB_combinazioni
                            + " SET "
                            + "n1 = " + n[0] + ", "
                            + "n2 = " + n[1] + ", "
                            + "n3 = " + n[2] + ", "
                            + "n4 = " + n[3] + ", "
                            + "n5 = " + n[4] + ", "
                            + "n6 = " + n[5] + ", "
                            + "superstar = " + nSuperstar + " "
                            + "WHERE idCombinazione = " + idCombinazione + ";";

        }
        Log.d("save", query);
        this.getReadableDatabase().execSQL(query);

    }

    public void combinazioneDELETE(int idCombinazione) {

        SQLiteDatabase db = this.getReadableDatabase();
        String sql =
                "DELETE FROM " + TB_combinazioni
                        + " WHERE idCombinazione = " + idCombinazione + ";";
        Log.d("combinazioneDELETE", sql);
        db.execSQL(sql);

    }

    public void combinazioneCLEAR() {

        this.getReadableDatabase().execSQL("DELETE FROM " + TB_combinazioni + ";");

    }

    private boolean combinazioneExist(combinazioneRecord record) {

        int[] n = record.n;

        // Compares position by position plus the superstar, so the same six numbers stored in a
        // different order do not count as a match unless both sets were sorted.
        String sql =
                "SELECT * FROM " + TB_combinazioni
                        + " WHERE n1 = " + n[0]
                        + " AND n2 = " + n[1]
                        + " AND n3 = " + n[2]
                        + " AND n4 = " + n[3]
                        + " AND n5 = " + n[4]
                        + " AND n6 = " + n[5]
                        + " AND superstar = " + record.superstar
                        + " ;";

        Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
        boolean exist = (cursor.getCount() > 0);

        cursor.close();
        return exist;

    }

    /**
     * Holder for one combinazioni row; an idCombinazione of 0 marks a combination that has not
     * been stored yet.
     */
    public static class combinazioneRecord {

        public int idCombinazione = 0;
        public int[] n = new int[6];
        public int superstar = 0;

        /**
         * Sorts the six numbers in place in ascending order, leaving the superstar alone. For each
         * i, any later smaller value is swapped into n[i]: 30 5 12 becomes 5 30 12 after i = 0,
         * then 5 12 30 after i = 1.
         */
        public void sort() {

            for (int i = 0; i < 6; i++) {
                for (int j = i; j < 6; j++) {

                    if (n[i] > n[j]) {

                        int temp = n[i];
                        n[i] = n[j];
                        n[j] = temp;

                    }

                }

            }

        }

        /**
         * Checks every pair among the six numbers, 15 pairs in all; the superstar is not compared.
         */
        public boolean containsDuplicates() {

            for (int i = 0; i < 5; i++)
                for (int j = i + 1; j < 6; j++)
                    if (n[i] == n[j]) return true;
            return false;

        }

    }

    /**
     * A key that is not found gives the default record with idCombinazione 0, which
     * combinazioneSAVE would then insert as a new row.
     */
    public combinazioneRecord getCombinazioneRecord(int idCombinazione) {

        combinazioneRecord record = new combinazioneRecord();

        String selectQuery =
                "SELECT idCombinazione, "
                        + "n1, n2, n3, n4, n5, n6, "
                        + "superstar "
                        + "FROM " + TB_combinazioni
                        + " WHERE idCombinazione = " + idCombinazione + ";";

        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);

        if (c.moveToFirst()) {

            record.idCombinazione = c.getInt(0);
            record.n[0] = c.getInt(1);
            record.n[1] = c.getInt(2);
            record.n[2] = c.getInt(3);
            record.n[3] = c.getInt(4);
            record.n[4] = c.getInt(5);
            record.n[5] = c.getInt(6);
            record.superstar = c.getInt(7);

        }

        c.close();
        return record;

    }

    /**
     * Lists every saved combination in key order and hands the draw on to the adapter. When the
     * draw is the default record with idConcorso 0, an empty combination is appended at the end as
     * a new entry.
     */
    public combinazioniAdapter getCombinazioneAdapter(concorsoRecord concorsoRecord) {

        ArrayList<combinazioneRecord> combinazioniTable = new ArrayList<>();

        String selectQuery =
                "SELECT idCombinazione, "
                        + "n1, n2, n3, n4, n5, n6, "
                        + "superstar "
                        + "FROM " + TB_combinazioni
                        + " ORDER BY idCombinazione;";
        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);

        if (c.moveToFirst()) {

            do {

                combinazioneRecord record = new combinazioneRecord();
                record.idCombinazione = c.getInt(0);
                record.n[0] = c.getInt(1);
                record.n[1] = c.getInt(2);
                record.n[2] = c.getInt(3);
                record.n[3] = c.getInt(4);
                record.n[4] = c.getInt(5);
                record.n[5] = c.getInt(6);
                record.superstar = c.getInt(7);
                combinazioniTable.add(record);

            } while (c.moveToNext());

        }

        if (concorsoRecord.idConcorso == 0) {

            // Add new record
            combinazioneRecord newCombinazioneRecord = new combinazioneRecord();
            combinazioniTable.add(newCombinazioneRecord);

        }

        c.close();

        return new combinazioniAdapter(context, combinazioniTable, concorsoRecord);

    }

    /**
     * Draws six distinct numbers and a superstar, then sorts the six. The superstar is drawn
     * separately and may equal one of them. The record keeps idCombinazione 0, so saving it
     * inserts a new row.
     */
    public combinazioneRecord getCombinazioneRandom() {

        combinazioneRecord record = new combinazioneRecord();

        record.superstar = myTools.getRandomNumber(1, 90);

        for (int i = 0; i < 6; i++) {

            record.n[i] = myTools.getRandomNumber(1, 90);
            // On a duplicate, redraw the same position
            for (int j = 0; j < i; j++)
                if (record.n[i] == record.n[j])
                    i--;

        }
        record.sort();

        return record;

    }

    /////////////////////////////////////////////////////////////////////////////////////
    //
    //      NOTIFICATION
    //
    /////////////////////////////////////////////////////////////////////////////////////

    public static class notificationRecord {

        /**
         * Only the id and the text are carried; expiry and hidden act only as filters in the
         * query.
         */
        public int idNotifications = 0;
        public String notificationText;

    }

    /**
     * Upserts by idNotifications after doubling single quotes. A new row starts with hidden 0,
     * while an update rewrites only the date and the text, so a notification marked hidden stays
     * hidden when the server sends it again.
     */
    public void notificationSAVE(int idNotifications, String expirationDate, String notificationText) {

        expirationDate = expirationDate.replace("'", "''").trim();
        notificationText = notificationText.replace("'", "''").trim();

        String query;
        if (!notificationExist(idNotifications))
            query =
                    "INSERT INTO " + TB_notifications + "("
                            + "idNotifications, "
                            + "expirationDate, "
                            + "notificationText, "
                            + "hidden"
                            + ") VALUES ("
                            + idNotifications + ", '"
                            + expirationDate + "', '"
                            + notificationText + "', 0);";
        else
            query =
                    "UPDATE " + TB_notifications + " SET "
                            + "expirationDate = '" + expirationDate + "', "
                            + "notificationText = '" + notificationText + "'"
                            + " WHERE idNotifications = " + idNotifications + ";";

        Log.d("save", query);
        this.getReadableDatabase().execSQL(query);

    }

    private boolean notificationExist(int idNotifications) {

        String query = "SELECT * FROM "
                + TB_notifications
                + " WHERE idNotifications = " + idNotifications + ";";

        Cursor cursor = this.getReadableDatabase().rawQuery(query, null);
        boolean exist = (cursor.getCount() > 0);

        cursor.close();
        return exist;

    }

    /**
     * Returns unexpired, visible notifications, soonest expiry first. datetime('now') gives UTC
     * text and the comparison is between strings, so expiration dates must use the same YYYY-MM-DD
     * HH:MM:SS form in UTC to compare by time.
     */
    public ListAdapter getNotificationsAdapter() {

        ArrayList<notificationRecord> array = new ArrayList<>();

        String sql =
                "SELECT idNotifications,"
                        + " notificationText,"
                        + " expirationDate"
                        + " FROM " + TB_notifications
                        + " WHERE expirationDate > datetime('now') AND hidden = 0"
                        + " ORDER BY expirationDate;";

        Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);

        if (cursor.moveToFirst()) {

            do {

                notificationRecord notificationRecord = new notificationRecord();
                notificationRecord.idNotifications = cursor.getInt(0);
                notificationRecord.notificationText = cursor.getString(1);
                array.add(notificationRecord);

            } while (cursor.moveToNext());

        }

        cursor.close();

        return new notificationsAdapter(context, array);

    }

    /**
     * Stores 1 or 0 so that the hidden = 0 filter in getNotificationsAdapter sees the change.
     */
    public void setNotificationHidden(int idNotification, boolean hidden) {

        String sql =
                "UPDATE " + TB_notifications
                        + " SET hidden = " + (hidden ? 1 : 0)
                        + " WHERE idNotifications = " + idNotification + ";";

        Log.d("superenalottoTag", sql);
        this.getReadableDatabase().execSQL(sql);

    }

}
