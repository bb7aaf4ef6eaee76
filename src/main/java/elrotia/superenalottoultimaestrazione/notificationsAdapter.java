/*
 * Backs a ListView with one row per notification record in the list the caller passed in, keeping
 * that same list object rather than a copy. getView inflates a new row on every call and wires its
 * hide button: a click marks the record hidden in the database, removes it from the shared list
 * and redraws, so getCount drops by one at once.
 */
package elrotia.superenalottoultimaestrazione;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per server notification. Its hide button hides the notification for good in the
 * database and drops the row.
 */
public class notificationsAdapter extends BaseAdapter {

    /**
     * The caller's own list, so a hide click also removes the record from whatever list the caller
     * still holds.
     */
    private final ArrayList<database.notificationRecord> notificationsTable;
    private final Context context;
    private final database myDatabase;

    public notificationsAdapter(Context context, ArrayList<database.notificationRecord> notificationsTable) {
        this.notificationsTable = notificationsTable;
        this.context = context;
        this.myDatabase = new database(context);
    }

    @Override
    public int getCount() {
        return notificationsTable.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationsTable.get(position);
    }

    @Override
    public long getItemId(int position) {
        return notificationsTable.get(position).idNotifications;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View v = LayoutInflater.from(context).inflate(R.layout.listview_notification, parent, false);
        // Final so the click handler removes the record it was drawn for, even after an earlier
        // removal has shifted positions; remove(Object) drops the first equal element.
        final database.notificationRecord record = notificationsTable.get(position);

        ((TextView) v.findViewById(R.id.lblNotification)).setText(record.notificationText);

        v.findViewById(R.id.btHide).setOnClickListener(clickedView -> {
            myDatabase.setNotificationHidden(record.idNotifications, true);
            notificationsTable.remove(record);
            notifyDataSetChanged();
        });

        return v;
    }

}
