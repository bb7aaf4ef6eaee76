package elrotia.superenalottoultimaestrazione;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

/**
 * Helpers shared by activities, fragments, adapters and the database. The constructor only keeps
 * the context, since activities create one in a field initializer, before their context is
 * attached.
 */
public class tools_generic {

    private final Context context;
    private final Random random = new Random();

    public tools_generic(Context context) {
        this.context = context;
    }

    /**
     * True when the server answers, with any HTTP status, within serverTimeOut milliseconds. It
     * connects to the network, so it runs off the main thread.
     */
    public boolean serverIsOnline(String serverString) {

        final int serverTimeOut = 3000;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverString).openConnection();
            connection.setConnectTimeout(serverTimeOut);
            connection.setReadTimeout(serverTimeOut);
            boolean online = connection.getResponseCode() > 0;
            connection.disconnect();
            return online;
        } catch (IOException e) {
            Log.d("superenalottoTag", "serverIsOnline " + serverString + ": " + e);
            return false;
        }

    }

    /**
     * A random number from min to max, both included.
     */
    public int getRandomNumber(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    public void initAdView(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Turns a yyyy-MM-dd date into the device's long date. Any other text, such as "45/2024", is
     * given back unchanged.
     */
    public String formatDate(String date) {

        SimpleDateFormat myFormatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        myFormatDate.setLenient(false);
        try {
            return DateFormat.getDateInstance(DateFormat.FULL).format(myFormatDate.parse(date));
        } catch (ParseException e) {
            return date;
        }

    }

    /**
     * Whether numero is one of numeri.
     */
    public boolean cercaNumero(int numero, int[] numeri) {

        for (int n : numeri)
            if (n == numero) return true;
        return false;

    }

    public void openActivity(Class<?> activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }

    public void openActivityWithID(Class<?> activityClass, int id) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("ID", id);
        context.startActivity(intent);
    }

    /**
     * True when the permission is granted. Otherwise it is asked for with requestCode, the answer
     * reaching activity.onRequestPermissionsResult, and false is returned.
     */
    public boolean hasPermission(String permission, int requestCode, Activity activity) {

        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
            return true;

        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;

    }

}
