/*
 * Main screen listing the draws, with a panel for the next draw, a notifications list and
 * pull-to-refresh. When mainActivity.networkStatus is true, a swipe starts a delayed download
 * through the database helper. The screen is rebuilt by updateListView when the
 * "com.elrotia.superenalotto.refresh" broadcast arrives, and that rebuild is also what stops the
 * refresh spinner. The receiver is registered in onViewCreated and unregistered in onDestroyView,
 * so each view lifetime holds one. With no draws stored, the lists are hidden and any saved error
 * text can be shown instead.
 */
package elrotia.superenalottoultimaestrazione;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ConcorsiFragment extends Fragment {

    private database myDatabase;
    private tools_generic myTools;
    private concorsiAdapter myAdapter;

    private ListView listaConcorsi;
    private SwipeRefreshLayout swipeRefresh;
    private TextView lblError;
    private TextView lblMessageNext;
    private TextView lblConcorso;
    private TextView lblData;
    private TextView lblToday;
    private ListView notificationsList;
    private View layoutNextItem;

    private BroadcastReceiver broadcastReceiverRefresh;
    /**
     * Delay in milliseconds between a swipe and the start of the download.
     */
    private final long updateDelay= 1000;

    public ConcorsiFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myDatabase = new database(getActivity());
        myTools = new tools_generic(getActivity());

        return inflater.inflate(R.layout.fragment_concorsi, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("superenalottoTag", "onViewCreated");

        listaConcorsi = view.findViewById(R.id.listaConcorsi);

        notificationsList = view.findViewById(R.id.notificationsList);

        lblError = view.findViewById(R.id.lblError);
        lblMessageNext = view.findViewById(R.id.lblMessageNext);

        lblConcorso = view.findViewById(R.id.lblConcorso);
        lblData = view.findViewById(R.id.lblData);
        lblToday = view.findViewById(R.id.lblToday);

        layoutNextItem = view.findViewById(R.id.layoutNextItem);

        myTools.initAdView(view.findViewById(R.id.adView));

        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        swipeRefresh.setOnRefreshListener(() -> {
            Log.d("superenalottoTag", "Refresh");

            // When offline, the spinner is stopped here at once, because no rebuild will follow to
            // stop it.
            if (mainActivity.networkStatus) {
                // A new Timer per swipe runs the download on the timer's own thread, one
                // updateDelay later, off the main thread. The timer is cancelled after it, so its
                // thread ends.
                Timer timer = new Timer();

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.d("superenalottoTag", "TIMER1");
                        myDatabase.superenalottoDOWNLOAD();
                        timer.cancel();
                    }
                }, updateDelay);
            }
            else {
                swipeRefresh.setRefreshing(false);
            }

        });

        // Any matching broadcast rebuilds the whole screen from the database, not just the
        // adapters.
        broadcastReceiverRefresh = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("superenalottoTag", "SUPERENALOTTO_BROADCAST_REFRESH");
                updateListView();
            }
        };

        // From Android 13 (TIRAMISU), registerReceiver takes an export flag, and RECEIVER_EXPORTED
        // also lets broadcasts from outside the app reach it. Older versions use the plain
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(broadcastReceiverRefresh, new IntentFilter("com.elrotia.superenalotto.refresh"), Context.RECEIVER_EXPORTED);
        }
        else {
            getActivity().registerReceiver(broadcastReceiverRefresh, new IntentFilter("com.elrotia.superenalotto.refresh"));
        }

        updateListView();

    }

    @SuppressLint("StringFormatInvalid")
    public void updateListView() {

        Log.d("superenalottoTag", "update estrazioni fragment");

        // Every rebuild ends any running pull-to-refresh animation, whether or not the data
        // changed.
        swipeRefresh.setRefreshing(false);

        lblError.setVisibility(View.GONE);

        if (myDatabase.getConcorsoCount() > 0) {

            listaConcorsi.setVisibility(View.VISIBLE);
            notificationsList.setVisibility(View.VISIBLE);
            layoutNextItem.setVisibility(View.VISIBLE);

            myAdapter = myDatabase.getConcorsoAdapter();

            // Keeps the first visible row across the adapter swap.
            int index = listaConcorsi.getFirstVisiblePosition();

            listaConcorsi.setAdapter(myAdapter);

            listaConcorsi.setSelection(index);

            notificationsList.setAdapter(myDatabase.getNotificationsAdapter());

            database.concorsoRecord myNextConcorso = myDatabase.getNextConcorsoRecord();

            String message;

            int GG;

            GG = myDatabase.getGG();

            // GG picks the message. Below zero gives the error text; 0 gives today's text with its
            // "20:00" replaced by the draw time; 1 gives "tomorrow"; anything else gives "in GG
            // days". For example, GG = 3 joins nextTitle, in, 3 and days with single spaces and
            // ends with a trailing space.
            if (GG < 0) {
                message = getActivity().getResources().getString(R.string.error);
            }
            else if (GG == 0) { //estrazione di oggi
                // substring(0,5) keeps hours and minutes, so "20:30:00" becomes "20:30". orario
                // must have at least five characters.
                message = getActivity().getResources().getString(R.string.today).replace("20:00", myNextConcorso.orario.substring(0,5));
            }
            else {
                message = getActivity().getResources().getString(R.string.nextTitle) + " ";

                if(GG == 1) {
                    message += getActivity().getResources().getString(R.string.tomorrow) + " ";
                }
                else
                {
                    message += getActivity().getResources().getString(R.string.in) + " " + GG + " " + getActivity().getResources().getString(R.string.days) + " ";
                }
            }

            lblConcorso.setText(String.valueOf(myNextConcorso.numeroConcorso));
            lblData.setText(myTools.formatDate(myNextConcorso.dataConcorso));
            lblMessageNext.setText(message);

            Calendar todayCalendar = Calendar.getInstance();

            SimpleDateFormat myFormatDate = new SimpleDateFormat("yyyy-MM-dd");

            // This is a plain string comparison, so it matches only if dataConcorso is stored
            // exactly in the yyyy-MM-dd form used to format today.
            if (myFormatDate.format(todayCalendar.getTime()).compareTo(myNextConcorso.dataConcorso) == 0) {
                 lblToday.setVisibility(View.VISIBLE);
            }
            else {
                 lblToday.setVisibility(View.GONE);
            }
        }
        else {

            listaConcorsi.setVisibility(View.GONE);
            notificationsList.setVisibility(View.GONE);
            layoutNextItem.setVisibility(View.GONE);

            // lblError was hidden above, so when offline it stays hidden even if an error is
            // saved. When online, a non-empty "error" preference is shown.
            if (mainActivity.networkStatus) {

                SharedPreferences myPreference = getActivity().getSharedPreferences("superenalottoultimaestrazione", Context.MODE_PRIVATE);

                String error = myPreference.getString("error", "");

                if (!error.isEmpty()) {
                     lblError.setText(error);
                     lblError.setVisibility(View.VISIBLE);
                }
            }

        }

    }

    public void refreshListView() {

        // An empty list goes through the full update, which checks the stored count and sets new
        // adapters. notifyDataSetChanged only redraws the adapter already attached.
        if(listaConcorsi.getCount() == 0) {
            updateListView();
            return;
        }

        myAdapter.notifyDataSetChanged();

        // The notifications list gets a new adapter each time rather than being notified.
        notificationsList.setAdapter(myDatabase.getNotificationsAdapter());

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Pairs with the registration in onViewCreated. Without it, the receiver would stay
        // registered after the view is gone and still call updateListView on the old widgets.
        getActivity().unregisterReceiver(broadcastReceiverRefresh);
    }

}
