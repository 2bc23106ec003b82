/*
 * Drives a 2x1 home-screen widget that shows the mobile operator, phone number, network type, data
 * state and live signal strength, and mirrors the network in status-bar notifications. Every
 * broadcast reaching onReceive runs onUpdate. onUpdate reads the settings and resolves an operator
 * logo drawable by name, either from the MCC/MNC or from a shortened operator name built by
 * preparanome. It then fills a RemoteViews for the chosen layout and pushes it. It also registers
 * a PhoneStateListener that partially updates the widget on each signal change, keeping it in a
 * static field that the next run and onDisabled unregister. SharedPreferences carry user choices
 * and state between runs, such as the last MCC/MNC and network label, which decide whether the
 * network notification is rebuilt.
 */
package com.drarevik.phono;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Suppresses lint warnings for calls above the minimum API level; some of them are guarded by
 * SDK_INT checks, such as context.getColor behind the LOLLIPOP_MR1 test.
 */
@SuppressLint("NewApi")
public class PhonoWidget2x1 extends AppWidgetProvider {
    public static final String ACTION_SIGNAL_STRENGTH_CHANGED = "android.intent.action.SIG_STR";
    private String TAG = "pw2x1";
    ComponentName watchWidget;
    String txtcolor, txtrcolor, trete;
    int xrsrq;
    int stile = 11, appId;
    public int n;
    /**
     * Holds the listener registered by the most recent onUpdate run. Being static, it is shared by
     * all instances of this provider, so the next onUpdate can stop it with LISTEN_NONE before
     * storing its own, and onDisabled stops it as well.
     */
    static PhoneStateListener phoneStateListener;
    protected PhoneStateListener signalListener;
    protected TelephonyManager mTelephonyManager;
    boolean roamact = false;
    /**
     * Names for the values of TelephonyManager.getNetworkType(), looked up by index in onUpdate:
     * type 13 reads "LTE", and every index past 15 reads "NA".
     */
    String[] ttiporete = {"NA", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0",
            "EVDO_A", "1xRTT", "HSDPA", "HSUPA", "HSPA", "iDen", "EVDO_B",
            "LTE", "EHRDP", "HSPA+", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA"};
    /**
     * These hold the last readings copied from SignalStrength by the non-LTE listener branch.
     * signalStrengthdBm is derived from the ASU as -113 + 2 × ASU, so ASU 15 gives -83.
     */
    private int signalStrengthdBm = 0;
    /**
     * Starts at 99, the value getGsmSignalStrength reports when the strength is unknown; the
     * listeners skip the GSM display while it is 99.
     */
    private int signalStrengthAsu = 99;
    private int signalStrengthCdmadBm = 0;
    private int signalStrengthCdmaEcio = 0;
    private int signalStrengthEvdodBm = 0;
    private int signalStrengthEvdoEcio = 0;
    private int signalStrengthSnr = 0;
    private int signalStrengthBitErrorRate = 0;
    private int signalStrengthGsm = 0;
    private boolean signalStrengthIsGsm = false;
    private String lineType;
    private int blevel = -1;
    public static String ACTION_WIDGET_CONFIGURE = "ConfigureWidget";
    /**
     * Numeric forms of string preferences: layoutID from stileop, priorita from npriori,
     * visibilita from lsvisi, and the set* values from forceroaming, wearnoti and nnetwork;
     * onUpdate reassigns them from the settings on each run.
     */
    int layoutID, priorita, visibilita, setforceroaming, setwearnoti, setnnetwork;
    /**
     * Background color for the style 3 frame. Theme 1 sets 34,34,34 and theme 2 sets 221,221,221,
     * both opaque; any other theme keeps these white defaults.
     */
    int xkalpha = 255;
    int xkred = 255;
    int xkgreen = 255;
    int xkblue = 255;
    RemoteViews remoteViews;
    /**
     * ntiporete holds the last getNetworkType() value, which the signal listeners read to choose
     * the LTE path; setlsvisi and setpri carry the notification visibility and priority into the
     * builder.
     */
    int ntiporete, setlsvisi, setpri;
    int globretespeed;
    TelephonyManager tm;
    AppWidgetManager appWidgetManager;
    NotificationCompat.Builder builder;
    Notification notification;
    NotificationManager mNotificationManager;

    /**
     * Every broadcast, whatever its action, is handled as a full refresh. onUpdate does not read
     * the id array passed here; it addresses every placed instance through a ComponentName of this
     * class.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // This field is what onStart's listener uses to push views; onUpdate works with its own
        // parameter of the same name instead.
        appWidgetManager = AppWidgetManager.getInstance(context);
        // Call update method
        onUpdate(context, AppWidgetManager.getInstance(context), new int[]{0});

    }

    /**
     * Seeds each preference the widget reads with a default when it is absent, works out the
     * network label trete, runs onUpdate, then registers a signal listener that sets the progress
     * bar on the remoteViews field.
     */
    public void onStart(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)


    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String notifiche = (settings.getString("notifiche", "No List value"));
        String xstileop = (settings.getString("stileop", "null"));
        String xcapit = (settings.getString("capit", "null"));
        String xcolor = (settings.getString("colori", "#006600"));
        String xrcolor = (settings.getString("rcolori", "#FF0000"));
        String xtcolor = (settings.getString("textcolor", "#FFFFFF"));
        String pmnc = (settings.getString("pmnc", "null"));
        String nnetwork = (settings.getString("xrete", "null"));
        String nomebar = (settings.getString("nomebar", "null"));
        // Each block of this form stores a default the first time its key is missing, so later
        // reads in onUpdate get a parsable value; "1" is the default for the display switches.
        if (nomebar == "null") {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("nomebar", "1");
            editor.commit();
        }

        String mdicons = (settings.getString("mdicons", "null"));
        if (mdicons == "null") {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("mdicons", "1");
            editor.commit();
        }

        String npriori = (settings.getString("npriori", "null"));
        if (npriori == "null") {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("npriori", "0");
            editor.commit();
        }

        // Writes 0 back when the stored speed is 0 or absent, so the key exists; a non-zero stored
        // speed is left as it is.
        int globretespeed = (settings.getInt("globretespeed", 0));
        if (globretespeed == 0) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("globretespeed", 0);
            editor.commit();
        }

        String lsvisi = (settings.getString("lsvisi", "null"));
        if (lsvisi == "null") {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("lsvisi", "1");
            editor.commit();
        }

        // forceroaming defaults to "2". Only "1" makes onUpdate honour every pnomec choice while
        // roaming, so by default a roaming phone uses the MCC/MNC logo for choices 3 and 4.
        String forceroaming = (settings.getString("forceroaming", "null"));
        if (forceroaming == "null") {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("forceroaming", "2");
            editor.commit();
            forceroaming = "2";
            this.setforceroaming = Integer.valueOf(forceroaming);
        } else
            this.setforceroaming = Integer.valueOf(forceroaming);

        // wearnoti "1" later turns off the ongoing flag of the network notification; the default
        // "2" leaves that flag as positionnomebar sets it.
        String wearnoti = (settings.getString("wearnoti", "null"));
        if (wearnoti == "null") {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("wearnoti", "2");
            editor.commit();
            wearnoti = "2";
        }
        this.setwearnoti = Integer.valueOf(wearnoti);

        // nnetwork "1" selects the notification branch that adds the large network icon when the w
        // logo exists; the default "2" skips that branch.
        String nnetworks = (settings.getString("nnetwork", "null"));
        if (nnetworks == "null") {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("nnetwork", "2");
            editor.commit();
            nnetworks = "2";
        }
        this.setnnetwork = Integer.valueOf(nnetworks);


        String honeynomebar = (settings.getString("honeynomebar", "null"));
        if (honeynomebar == "null") {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("honeynomebar", "1");
            editor.commit();
        }
        String positionnomebar = (settings.getString("positionnomebar", "null"));
        if (positionnomebar == "null") {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("positionnomebar", "1");
            editor.commit();
        }
        String xpnomec = (settings.getString("pnomec", "null"));
        if (xpnomec == "null") {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("pnomec", "1");
            editor.commit();
        }
        String xnumop = (settings.getString("numbop", "null"));
        int sl = xnumop.length();
        // Runs only when notifiche has never been stored. It writes a full default set, including
        // keys already seeded above, and commits each put separately.
        if ((notifiche == "No List value")) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("stileop", "11");
            editor.commit();
            editor.putString("notifiche", "2");
            editor.commit();
            editor.putString("capit", "2");
            editor.commit();
            editor.putString("positionnomebar", "1");
            editor.commit();
            editor.putString("pnomec", "1");
            editor.commit();
            editor.putString("honeynomebar", "1");
            editor.commit();
            editor.putString("nomebar", "1");
            editor.commit();
            editor.putString("mdicons", "1");
            editor.commit();
            editor.putString("numop", "null");
            editor.commit();
            editor.putString("textcolor", "#FFFFFF");
            editor.commit();
            editor.putString("npriori", "0");
            editor.commit();
            editor.putString("lsvisi", "1");
            editor.commit();
            editor.putString("nnetwork", "2");
            editor.commit();
            editor.putString("forceroaming", "2");
            editor.commit();
            this.setforceroaming = Integer.valueOf(forceroaming);
            editor.putString("wearnoti", "2");
            editor.commit();
            this.setwearnoti = Integer.valueOf(wearnoti);
        }


        int nairon = context.getResources().getIdentifier("com.drarevik.phono:drawable/" + "nairon", null, null);

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiManager mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo currentWifi = mainWifi.getConnectionInfo();
        String ssid = currentWifi.getSSID();
        int speedwifi = currentWifi.getLinkSpeed();
        String freqwifi = "";
        // getFrequency reports MHz and is only read above API 20; dividing by 1000 turns 2437 into
        // "2.437 GHz".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            freqwifi = String.valueOf(((double) currentWifi.getFrequency()) / 1000) + " GHz";
        }
        boolean conn = mWifi.isConnected();

        if ((mWifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) & conn) {
            trete = "WiFi";
            int imgwifi = context.getResources().getIdentifier("com.drarevik.phono:drawable/" + "nwifi", null, null);
            int imgwifi_ex = context.getResources().getIdentifier("com.drarevik.phono:drawable/" + "nwifi_ex", null, null);
            // A negative link speed means the speed is unknown, so it is read once more from a
            // fresh WifiInfo; a value still negative is shown as it is.
            if (speedwifi < 0) {
                speedwifi = mainWifi.getConnectionInfo().getLinkSpeed();
            }
            String speedmbps = String.valueOf(speedwifi) + " Mbps";

        } else {
            // When the network operator differs from the SIM operator, both are named: network "A"
            // with SIM "B" gives "Mobile A B SIM", while equal names give "Mobile A SIM".
            if (!tm.getNetworkOperatorName().equals(tm.getSimOperatorName())) {
                trete = "Mobile" + " " + tm.getNetworkOperatorName() + " " + tm.getSimOperatorName() + " SIM";
            } else {
                trete = "Mobile" + " " + tm.getNetworkOperatorName() + " SIM";
            }
            int imgwifi = context.getResources().getIdentifier("com.drarevik.phono:drawable/" + "nmobile", null, null);
            int imgwifi_ex = context.getResources().getIdentifier("com.drarevik.phono:drawable/" + "nmobile_ex", null, null);
            ssid = "";
        }

        Intent intent = new Intent(context, PhonoWidget2x1.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);
        Bundle extras = intent.getExtras();

        // Refreshes the whole widget before this method adds its own listener; onUpdate registers
        // a separate listener of its own.
        onUpdate(context, AppWidgetManager.getInstance(context), new int[]{0});

        PhoneStateListener phoneStateListener = new PhoneStateListener() {
            @Override
            @SuppressLint("NewApi")
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {

                // A network type of 31 gets its xrsrq read from the ninth space-separated token of
                // SignalStrength.toString(), or from the LTE part where the platform prints
                // another text.
                if (ntiporete == 31) {
                    xrsrq = phono.lteToken(signalStrength, 8);
                }

                // xrsrq is only refreshed above for type 31. For LTE (13), this test uses whatever
                // value an earlier read left in the field, starting at 0.
                if ((ntiporete == TelephonyManager.NETWORK_TYPE_LTE) & (xrsrq != 99)) {
                    // LTE: the signal value is read from the textual dump of SignalStrength

                    int rsrp = phono.lteToken(signalStrength, 9);

                    // RSRP in dBm is shifted by 140 and scaled over a 70-step range: -100 dBm
                    // gives 40, then 40 / 70 × 100 = 57.1, which is truncated to 57 %.
                    int asu = rsrp + 140;
                    double pro;

                    pro = (((float) asu) / 70.0) * 100.0;

                    int aa = (int) pro;

                    // Update the remote views

                    remoteViews.setProgressBar(R.id.signalLevel, 100, aa, false);


                } else {

                    signalStrengthCdmadBm = signalStrength.getCdmaDbm();
                    signalStrengthCdmaEcio = signalStrength.getCdmaEcio();
                    signalStrengthEvdodBm = signalStrength.getEvdoDbm();
                    signalStrengthEvdoEcio = signalStrength.getEvdoEcio();
                    signalStrengthSnr = signalStrength.getEvdoSnr();
                    signalStrengthBitErrorRate = signalStrength.getGsmBitErrorRate();
                    signalStrengthAsu = signalStrength.getGsmSignalStrength();
                    signalStrengthdBm = -113 + (2 * signalStrengthAsu);
                    signalStrengthIsGsm = signalStrength.isGsm();

                    // GSM strength runs from 0 to 31, so ASU 15 shows 15 / 31 × 100 = 48.4,
                    // truncated to 48 %; 99 means unknown and falls through to the EVDO and CDMA
                    // checks.
                    if ((signalStrength.isGsm()) & (signalStrengthAsu != 99)) {
                        int asu = signalStrengthAsu;
                        double pro;

                        pro = (((float) asu) / 31.0) * 100.0;

                        int aa = (int) pro;

                        // Update the remote views
                        remoteViews.setProgressBar(R.id.signalLevel, 100, aa, false);

                    } else if (signalStrength.getEvdoDbm() < 0) {
                        // Only the ASU is recomputed here, from the EVDO dBm: -90 gives round(23 /
                        // 2) = 12. No view is changed for this case in this listener.
                        lineType = "EVDO";
                        signalStrengthAsu = Math.round(
                                (signalStrength.getEvdoDbm() + 113) / 2f);
                    } else if (signalStrength.getCdmaDbm() < 0) {
                        lineType = "CDMA";
                        signalStrengthAsu = Math.round(
                                (signalStrength.getCdmaDbm() + 113) / 2f);
                    }

                    // Update the remote views
                    appWidgetManager.updateAppWidget(watchWidget, remoteViews);

                }


            }
        };

        tm.listen(phoneStateListener,
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

    }




    /**
     * Rebuilds the widget from scratch on each call. It turns settings into a layout, colors and
     * notification options, and telephony and connectivity state into texts and a logo, then
     * pushes the result with updateAppWidget. It then swaps in a new signal listener and,
     * depending on roaming and settings, posts or cancels the roaming notification (id 24) and the
     * network notification (id 1).
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String xstileop = (settings.getString("stileop", "null"));
        String xcolor = (settings.getString("colori", "#FFFFFF"));
        String xrcolor = (settings.getString("rcolori", "#FF0000"));
        String xtcolor = (settings.getString("textcolor", "#FFFFFF"));
        String pmnc = (settings.getString("pmnc", "null"));
        String nnetwork = (settings.getString("xrete", "null"));
        String xcapit = (settings.getString("capit", "null"));

        // capit "1", or any value below 2, shows the operator name as reported; "2" and the
        // missing-key default show it in upper case.
        int setnomeoperatore;
        if (xcapit == "null") {
            setnomeoperatore = 2;
        } else {
            setnomeoperatore = Integer.valueOf(xcapit);
        }
        // A missing or empty style falls back to "11"; Integer.valueOf below throws
        // NumberFormatException for any other non-numeric stored value.
        if (xstileop == "null" | xstileop.length() < 1) {
            xstileop = "11";
        }

        String npriori = (settings.getString("npriori", "null"));
        if (npriori == "null") {
            this.priorita = 0;
        } else {
            this.priorita = Integer.valueOf(npriori);
        }
        // Only 1, 2 and 3 map to a priority. The first-run 0, and any other value, leave setpri at
        // its previous value, which starts at 0, the value of PRIORITY_DEFAULT.
        switch (this.priorita) {
            case 1:
                this.setpri = NotificationCompat.PRIORITY_MAX;
                break;
            case 2:
                this.setpri = NotificationCompat.PRIORITY_DEFAULT;
                break;
            case 3:
                this.setpri = NotificationCompat.PRIORITY_LOW;
                break;
        }

        int globretespeed = (settings.getInt("globretespeed", 0));
        if (globretespeed == 0) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("globretespeed", 0);
            editor.commit();
        }

        String lsvisi = (settings.getString("lsvisi", "null"));
        if (lsvisi == "null") {
            this.visibilita = 1;
        } else {
            this.visibilita = Integer.valueOf(lsvisi);
        }
        // 1 makes the notification public on the lock screen and 2 makes it secret; other values
        // keep setlsvisi as it was, starting at 0, which is VISIBILITY_PRIVATE.
        switch (this.visibilita) {
            case 1:
                this.setlsvisi = NotificationCompat.VISIBILITY_PUBLIC;
                break;
            case 2:
                this.setlsvisi = NotificationCompat.VISIBILITY_SECRET;
                break;

        }

        // Unlike onStart, these reads do not write defaults back; an absent key just yields 2.
        String forceroaming = (settings.getString("forceroaming", "null"));
        if (forceroaming == "null") {
            this.setforceroaming = 2;
        } else {
            this.setforceroaming = Integer.valueOf(forceroaming);
        }

        String wearnoti = (settings.getString("wearnoti", "null"));
        if (wearnoti == "null") {
            this.setwearnoti = 2;
        } else {
            this.setwearnoti = Integer.valueOf(wearnoti);
        }

        String nnetworks = (settings.getString("nnetwork", "null"));
        if (nnetworks == "null") {
            this.setnnetwork = 2;
        } else {
            this.setnnetwork = Integer.valueOf(nnetworks);
        }


        stile = Integer.valueOf(xstileop);

        // stileop picks one of eleven layouts; a value outside 1 to 11 leaves layoutID as it was,
        // which is 0 on a fresh instance.
        switch (stile) {
            case 1:
                layoutID = R.layout.phono2x1;
                break;
            case 2:
                layoutID = R.layout.ghostw;
                break;
            case 3:
                layoutID = R.layout.holo;
                break;
            case 4:
                layoutID = R.layout.eagle;
                break;
            case 5:
                layoutID = R.layout.toro;
                break;
            case 6:
                layoutID = R.layout.androide;
                break;
            case 7:
                layoutID = R.layout.androidelove;
                break;
            case 8:
                layoutID = R.layout.androideita;
                break;
            case 9:
                layoutID = R.layout.androidewc;
                break;
            case 10:
                layoutID = R.layout.gloss;
                break;
            case 11:
                layoutID = R.layout.glosst;
                break;


        }


        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // This local RemoteViews, not the field, receives every full-widget change made in this
        // method.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                layoutID);
        ComponentName watchWidget = new ComponentName(context, PhonoWidget2x1.class);

        // funnyop is a user-chosen display name. While not roaming it replaces the operator name
        // unless it is missing or empty; while roaming it is always replaced by the shown name.
        String xfunnyop = (settings.getString("funnyop", "null"));
        String notifiche = (settings.getString("notifiche", "null"));
        String xpnomec = (settings.getString("pnomec", "null"));
        if (xpnomec == "null") {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("pnomec", "1");
            editor.commit();
            xpnomec = "1";
        }

        String xnumop = (settings.getString("numbop", "null"));
        // A stored number shorter than three characters counts as not set, so the fallbacks below
        // take over.
        if (xnumop.length() < 3) {
            xnumop = "null";
        }

        // These first-run defaults differ from onStart's: style "10" here, "11" there. Setting
        // notifiche to "2" lets the switch on it further down parse a number.
        if ((notifiche == "null")) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("stileop", "10");
            editor.commit();
            editor.putString("notifiche", "2");
            editor.commit();
            editor.putString("capit", "2");
            editor.commit();
            editor.putString("pnomec", "1");
            editor.commit();
            editor.putString("positionnomebar", "1");
            editor.commit();
            editor.putString("honeynomebar", "1");
            editor.commit();
            editor.putString("nomebar", "1");
            editor.commit();
            editor.putString("mdicons", "1");
            editor.commit();
            editor.putString("numop", "null");
            editor.commit();
            editor.putString("textcolor", "#FFFFFF");
            editor.commit();
            notifiche = "2";
        }

        String nomebar = (settings.getString("nomebar", "null"));

        String mdicons = (settings.getString("mdicons", "null"));

        String honeynomebar = (settings.getString("honeynomebar", "null"));

        String positionnomebar = (settings.getString("positionnomebar", "null"));


        // Only themes 1 and 2 change the frame color, which is applied further down and only for
        // style 3; the "1" default keeps the parse from failing when the key was never stored.
        switch (Integer.valueOf(settings.getString("theme", "1"))) {

            case 1:
                xkalpha = 255;
                xkred = 34;
                xkgreen = 34;
                xkblue = 34;
                break;
            case 2:
                xkalpha = 255;
                xkred = 221;
                xkgreen = 221;
                xkblue = 221;
                break;
        }


        Date d = new Date();
        int s = d.getSeconds();
        String ss = " " + s;
        // The raw network type is kept in ntiporete for the listener and mapped to a name through
        // ttiporete, so 13 becomes "LTE".
        ntiporete = tm.getNetworkType();
        String tiporete = ttiporete[ntiporete];
        Boolean roaming = tm.isNetworkRoaming();
        String xnumab = tm.getLine1Number();
        String xlinea = tm.getNetworkOperatorName();
        String nomerete = tm.getNetworkOperatorName();
        String xfunop = xfunnyop.replace(" ", "");
        // Three shortened names are prepared for logo lookup: iconame from the network operator,
        // xiconame from the custom name, and nomeiconage from the SIM operator. For example,
        // "T-Net Mobile" becomes "tnet".
        String iconame = preparanome(nomerete);
        String xiconame = preparanome(xfunop);
        String xnomeoperatore = tm.getSimOperatorName();
        String imei = tm.getDeviceId();
        String nomegestore = tm.getSimOperatorName();
        String mcc, mnc;
        String shownName;
        String nomeiconage = preparanome(nomegestore);

        // Read the MCC and MNC of the current network
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        // In airplane mode the operator string is not parsed, so MCC and MNC stay 0.
        boolean isAirplaneModeOn = Settings.System.getInt(cr,
                Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        int mcci = 0;
        int mncc = 0;

        if (!isAirplaneModeOn) {
            // getNetworkOperator returns MCC and MNC as one digit string, so "310410" splits into
            // 310 and 410. A short, empty or null string throws here, and both values fall back to
            // 0.
            try {
                String networkOperator = tm.getNetworkOperator();
                mcci = Integer.parseInt(networkOperator.substring(0, 3));
                mncc = Integer.parseInt(networkOperator.substring(3));
            } catch (Exception e) {
                mcci = 0;
                mncc = 0;
            }
        }

        mcc = String.valueOf(mcci);
        mnc = String.valueOf(mncc);

        // Parsing drops leading zeros, so "22201" yields 222 and 1 and the drawable name "l2221";
        // a failed parse yields "l00".
        String logoName = "l" + mcc + mnc;

        String operatorName = tm.getNetworkOperatorName();
        // Names of five or more characters are checked. When the code is l3100 and the name starts
        // with "veri", a shared "veri" drawable is used instead.
        if (operatorName.length() > 4) {
            String prefix = operatorName.toLowerCase().substring(0, 4);
            if (logoName.equals("l3100") & prefix.equals("veri")) {
                logoName = "veri";
            }
        }

        // pnomec selects the source of the logo name: 1 the MCC/MNC code, 2 the network operator
        // name, 3 the custom name, 4 the SIM operator name.
        int nnomeoperatore = Integer.valueOf(xpnomec);

        // operatorlogo is the normal icon, operatorlogow the "w" variant
        int operatorlogo, operatorlogow;
        // Outside roaming, or when forceroaming is 1, all four sources are honoured; otherwise,
        // while roaming, choices 3 and 4 fall back to the MCC/MNC logo.
        if (this.setforceroaming == 1 | !roaming) {

            switch (nnomeoperatore) {
                case 1:
                    // getIdentifier returns 0 when no drawable has that name, which the later
                    // checks on operatorlogo and operatorlogow rely on; the "w" variant is looked
                    // up alongside each name.
                    operatorlogo = context.getResources().getIdentifier("com.drarevik.phono:drawable/" + logoName, null, null);
                    operatorlogow = context.getResources().getIdentifier("com.drarevik.phono:drawable/" + logoName + "w", null, null);
                    break;
                case 2:
                    operatorlogo = context.getResources().getIdentifier("com.drarevik.phono:drawable/l" + iconame, null, null);
                    operatorlogow = context.getResources().getIdentifier("com.drarevik.phono:drawable/l" + iconame + "w", null, null);
                    break;
                case 3:
                    operatorlogo = context.getResources().getIdentifier("com.drarevik.phono:drawable/l" + xiconame, null, null);
                    operatorlogow = context.getResources().getIdentifier("com.drarevik.phono:drawable/l" + xiconame + "w", null, null);
                    break;
                case 4:
                    operatorlogo = context.getResources().getIdentifier("com.drarevik.phono:drawable/l" + nomeiconage, null, null);
                    operatorlogow = context.getResources().getIdentifier("com.drarevik.phono:drawable/l" + nomeiconage + "w", null, null);
                    break;

                default:
                    operatorlogo = 0;
                    operatorlogow = 0;
            }
        } else {
            switch (nnomeoperatore) {
                case 1:
                    operatorlogo = context.getResources().getIdentifier("com.drarevik.phono:drawable/" + logoName, null, null);
                    operatorlogow = context.getResources().getIdentifier("com.drarevik.phono:drawable/" + logoName + "w", null, null);
                    break;
                case 2:
                    operatorlogo = context.getResources().getIdentifier("com.drarevik.phono:drawable/l" + iconame, null, null);
                    operatorlogow = context.getResources().getIdentifier("com.drarevik.phono:drawable/l" + iconame + "w", null, null);
                    break;

                default:
                    operatorlogo = context.getResources().getIdentifier("com.drarevik.phono:drawable/" + logoName, null, null);
                    operatorlogow = context.getResources().getIdentifier("com.drarevik.phono:drawable/" + logoName + "w", null, null);
            }
        }


        // The fallback order for the second line is the stored number, then the SIM line number,
        // then "IMEI:" plus the device id.
        if (xnumop == "null") {
            if ((xnumab == null) || xnumab.equals("")) {
                if (xnumop == "null") {
                    xnumop = "IMEI:" + imei;
                }
            } else {
                xnumop = xnumab;
            }
        }
        int nairon = context.getResources().getIdentifier(
                "com.drarevik.phono:drawable/" + "nairon", null, null);

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiManager mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo currentWifi = mainWifi.getConnectionInfo();
        String ssidwifi = currentWifi.getSSID();
        int speedwifi = currentWifi.getLinkSpeed();
        String freqwifi = "";
        int imgwifi, imgwifi_ex;
        String speedmbps;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            freqwifi = String.valueOf(((double) currentWifi.getFrequency()) / 1000) + " GHz";
        }

        String dataconnection = "";
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // getNetworkInfo(TYPE_MOBILE) returns null on devices without mobile data, which show Data OFF.
        if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
            dataconnection = "Data ON";
        } else {
            dataconnection = "Data OFF";
        }
        // Wi-Fi counts as active only when its NetworkInfo is both connected and in the CONNECTED
        // detailed state. Otherwise the label is built from the operator names and the Wi-Fi texts
        // are cleared, so supertext later holds only the mobile label.
        boolean conn = mWifi.isConnected();
        if ((mWifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) & conn) {
            trete = "WiFi";
            imgwifi = context.getResources().getIdentifier("com.drarevik.phono:drawable/" + "nwifi", null, null);
            imgwifi_ex = context.getResources().getIdentifier("com.drarevik.phono:drawable/" + "nwifi_ex", null, null);
            if (speedwifi < 0) {
                speedwifi = mainWifi.getConnectionInfo().getLinkSpeed();
            }
            speedmbps = String.valueOf(speedwifi) + " Mbps";

        } else {
            if (!xlinea.equals(nomegestore)) {
                // For example, network "A" on SIM "B" with no mobile data gives "Mobile A B SIM
                // Data OFF".
                trete = "Mobile" + " " + xlinea + " " + nomegestore + " SIM" + " " + dataconnection;
            } else {
                trete = "Mobile" + " " + xlinea + " SIM" + " " + dataconnection;
            }
            imgwifi = context.getResources().getIdentifier("com.drarevik.phono:drawable/" + "nmobile", null, null);
            imgwifi_ex = context.getResources().getIdentifier("com.drarevik.phono:drawable/" + "nmobile_ex", null, null);
            ssidwifi = "";
            freqwifi = "";
            speedmbps = "";
        }

        String country = "";
        // An empty operator name marks no network: the country becomes "na", the name becomes "NO
        // LINE", and the main text turns white, though the roaming or normal color set below then
        // overrides that color.
        if (tm.getNetworkOperatorName().length() > 0) {
            country = tm.getNetworkCountryIso().toUpperCase();
        } else {
            remoteViews.setTextColor(R.id.widget_textview,
                    Color.WHITE);
            country = "na";
            xlinea = "NO LINE";
        }
        if (setnomeoperatore < 2) {
            shownName = xlinea;
        } else {
            shownName = xlinea.toUpperCase();
        }


        if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
            dataconnection = "Data ON";
        } else {
            dataconnection = "Data OFF";
        }

        int ghost = 0;
        if (stile == 3) {
            ghost = 1;
        }

        // GINGERBREAD is API 9, so the frame color is applied on API 10 and later, and only for
        // style 3.
        if (ghost == 1 & Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            remoteViews.setInt(R.id.frame, "setBackgroundColor", Color.argb(xkalpha, xkred, xkgreen, xkblue));
        }

        // stato

        String notroaming = "";
        int iconanot = 0;
        // Roaming paints the operator text with rcolori and picks the conr icon for the roaming
        // notification; otherwise it uses colori and cong. Color.parseColor throws on a malformed
        // stored color.
        if ((roaming)) {
            remoteViews.setTextColor(R.id.widget_textview, Color.parseColor(xrcolor));
            notroaming = "In Roaming.";
            iconanot = R.drawable.conr;
            xfunnyop = shownName;
        } else {
            remoteViews.setTextColor(R.id.widget_textview, Color.parseColor(xcolor));
            notroaming = "Not in Roaming.";
            iconanot = R.drawable.cong;
            if ((xfunnyop == "null") | (xfunnyop.length() == 0)) {
                xfunnyop = shownName;
            }
        }

        // When no logo drawable was found, the layout keeps its own image.
        if (operatorlogo > 0)
            remoteViews.setImageViewResource(R.id.operatorlogo, operatorlogo);


        remoteViews.setTextViewText(R.id.widget_textview2, "" + xnumop);
        remoteViews.setTextViewText(R.id.widget_textview, "" + xfunnyop);
        remoteViews.setTextViewText(R.id.nomelinea, xnomeoperatore);

        // Styles 5 and 8 show only the network type; all others prefix the country, as in
        // "US-LTE".
        if ((stile == 5) | (stile == 8)) {
            remoteViews.setTextViewText(R.id.widget_textview4, "" + tiporete);
        } else {
            remoteViews.setTextViewText(R.id.widget_textview4, "" + country + "-" + tiporete);
        }
        remoteViews.setTextViewText(R.id.widget_textview3, "" + dataconnection);
        remoteViews.setTextColor(R.id.widget_textview2, Color.parseColor(xtcolor));
        remoteViews.setTextColor(R.id.widget_textview3, Color.parseColor(xtcolor));
        remoteViews.setTextColor(R.id.widget_textview4, Color.parseColor(xtcolor));
        remoteViews.setTextColor(R.id.c1r4, Color.parseColor(xtcolor));
        remoteViews.setTextColor(R.id.tipolinea, Color.parseColor(xtcolor));
        remoteViews.setTextColor(R.id.db, Color.parseColor(xtcolor));
        remoteViews.setTextColor(R.id.nomelinea, Color.parseColor(xtcolor));

        // The action is set after the PendingIntent was created from i. The notification's
        // PendingIntent, built later from the same i, does carry it, though with request code 0
        // and flags 0 both resolve to the same PendingIntent.
        Intent i = new Intent(context, phono.class);
        i.putExtra("appwid", appId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);


        i.setAction(ACTION_WIDGET_CONFIGURE);

        // Both layout areas open the phono activity through the same PendingIntent.
        remoteViews.setOnClickPendingIntent(R.id.LinearLayout01, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.LinearLayout03, pendingIntent);


        // The signal listener uses this second RemoteViews, so each callback sends only its few
        // signal fields through partiallyUpdateAppWidget instead of replacing the layout built
        // here.
        RemoteViews xremoteViews = new RemoteViews(context.getPackageName(), layoutID);

        ComponentName xwatchWidget = new ComponentName(context, PhonoWidget2x1.class);

        PhoneStateListener phoneStateListener = new PhoneStateListener() {
            @Override
            @SuppressLint("NewApi")
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {

                // The LTE reads depend on ntiporete as set by the latest onUpdate; a change of
                // network type is seen only after the next update.
                if (ntiporete == TelephonyManager.NETWORK_TYPE_LTE) {
                    // LTE: the signal values are read from the textual dump of SignalStrength

                    xrsrq = phono.lteToken(signalStrength, 8);
                }

                if ((ntiporete == TelephonyManager.NETWORK_TYPE_LTE) & (xrsrq != 99)) {

                    int rsrp = phono.lteToken(signalStrength, 9);
                    // With RSRP -100 the widget shows "-100dBm", "40 ASU" and "57%"; an RSRP above
                    // -70 gives a percentage over 100, such as -60 giving 114.
                    int asu = rsrp + 140;
                    double pro;
                    pro = (((float) asu) / 70.0) * 100.0;

                    int aa = (int) pro;

                    // Update the remote views
                    xremoteViews.setTextViewText(R.id.db, rsrp + "dBm");
                    xremoteViews.setTextViewText(R.id.tipolinea, asu + " ASU");
                    xremoteViews.setTextViewText(R.id.c1r4, aa + "%");

                    xremoteViews.setProgressBar(R.id.signalLevel, 100, aa, false);
                } else {
                    Date d = new Date();
                    int hours = d.getHours();
                    int mins = d.getMinutes();
                    int secs = d.getSeconds();

                    String s = hours + ":" + mins + ":" + secs;

                    signalStrengthCdmadBm = signalStrength.getCdmaDbm();
                    signalStrengthCdmaEcio = signalStrength.getCdmaEcio();
                    signalStrengthEvdodBm = signalStrength.getEvdoDbm();
                    signalStrengthEvdoEcio = signalStrength.getEvdoEcio();
                    signalStrengthSnr = signalStrength.getEvdoSnr();
                    signalStrengthBitErrorRate = signalStrength.getGsmBitErrorRate();
                    signalStrengthAsu = signalStrength.getGsmSignalStrength();
                    signalStrengthdBm = -113 + (2 * signalStrengthAsu);
                    signalStrengthIsGsm = signalStrength.isGsm();


                    // GSM example: ASU 20 shows "20 ASU", "-73dBm" and 64 %, since 20 / 31 × 100 =
                    // 64.5, truncated to 64.
                    if ((signalStrength.isGsm()) & (signalStrengthAsu != 99)) {
                        int asu = signalStrengthAsu;
                        double pro;

                        pro = (((float) asu) / 31.0) * 100.0;

                        int aa = (int) pro;

                        // Update the remote views
                        xremoteViews.setTextViewText(R.id.tipolinea, signalStrengthAsu + " ASU");
                        xremoteViews.setTextViewText(R.id.db, signalStrengthdBm + "dBm");
                        xremoteViews.setTextViewText(R.id.c1r4, aa + "%");

                        xremoteViews.setProgressBar(R.id.signalLevel, 100, aa, false);

                    } else if (signalStrength.getEvdoDbm() < 0) {
                        lineType = "EVDO";
                        // The EVDO and CDMA branches recompute ASU from their own dBm, and show
                        // that dBm.
                        signalStrengthAsu = Math.round(
                                (signalStrength.getEvdoDbm() + 113) / 2f);

                        // EVDO at -90 dBm gives ASU 12, and 12 / 31 × 100 = 38.7, shown as 38 %.
                        int asu = signalStrengthAsu;
                        double pro;

                        pro = (((float) asu) / 31.0) * 100.0;

                        int aa = (int) pro;

                        // Update the remote views
                        xremoteViews.setTextViewText(R.id.tipolinea, signalStrengthAsu + " ASU");
                        xremoteViews.setTextViewText(R.id.db, signalStrengthEvdodBm + "dBm");
                        xremoteViews.setTextViewText(R.id.c1r4, aa + "%");

                        xremoteViews.setProgressBar(R.id.signalLevel, 100, aa, false);
                    } else if (signalStrength.getCdmaDbm() < 0) {
                        lineType = "CDMA";
                        signalStrengthAsu = Math.round(
                                (signalStrength.getCdmaDbm() + 113) / 2f);

                        // CDMA at -75 dBm gives round(38 / 2) = 19 ASU, and 19 / 31 × 100 = 61.3,
                        // shown as 61 %.
                        int asu = signalStrengthAsu;
                        double pro;

                        pro = (((float) asu) / 31.0) * 100.0;

                        int aa = (int) pro;

                        // Update the remote views
                        xremoteViews.setTextViewText(R.id.tipolinea, signalStrengthAsu + " ASU");
                        xremoteViews.setTextViewText(R.id.db, signalStrengthCdmadBm + "dBm");
                        xremoteViews.setTextViewText(R.id.c1r4, aa + "%");
                        xremoteViews.setProgressBar(R.id.signalLevel, 100, aa, false);
                    }
                }
                // Every placed instance of this provider receives the partial update, so all of
                // them show the same signal values.
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(xwatchWidget), xremoteViews);
            }
        };
        // The listener stays registered until the next widget update, and refreshes the signal
        // fields on each change.
        tm.listen(phoneStateListener,
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        appWidgetManager.updateAppWidget(watchWidget, remoteViews);

        // The previous run's listener is stopped only after the new one is registered; the static
        // field then points at the new one for the next run and for onDisabled.
        if (PhonoWidget2x1.phoneStateListener != null) tm.listen(PhonoWidget2x1.phoneStateListener,
                PhoneStateListener.LISTEN_NONE);
        PhonoWidget2x1.phoneStateListener = phoneStateListener;


/* notifica */
        int em = 24;
        Date date = new Date();
        int lhours, lmins, lsecs;
        lhours = date.getHours();
        lmins = date.getMinutes();
        lsecs = date.getSeconds();

        SimpleDateFormat hfr = new SimpleDateFormat("HH:mm:ss");
        String update = hfr.format(new Date());
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, 0);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notif = new Notification(iconanot, notroaming, System.currentTimeMillis());

        android.content.SharedPreferences.Editor editor = settings.edit();
        // xroamact records whether the roaming notification was posted. While it is "0", mode 1
        // always posts, mode 2 posts only when roaming and cancels otherwise, and mode 3 cancels.
        // Once it is "1", only mode 3 cancels and resets it to "0".
        String xroamact = (settings.getString("xroamact", "0"));
        notif.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        if (xroamact.equals("0")) {


            switch (Integer.valueOf(notifiche)) {
                case 1:
                    mNotificationManager.notify(em, notif);
                    editor.putString("xroamact", "1");
                    editor.commit();
                    break;
                case 2:
                    if (roaming) {
                        mNotificationManager.notify(em, notif);
                        editor.putString("xroamact", "1");
                        editor.commit();
                    } else {
                        mNotificationManager.cancel(em);
                        editor.putString("xroamact", "0");
                        editor.commit();
                    }
                    break;
                case 3:
                    mNotificationManager.cancel(em);
                    editor.putString("xroamact", "0");
                    editor.commit();
                    break;

            }
        }

        else {

        switch (Integer.valueOf(notifiche)) {
            case 3:
                mNotificationManager.cancel(em);
                editor.putString("xroamact", "0");
                editor.commit();
                break;
        }}



        // npext is the current MCC and MNC joined, such as "310410", and is compared with the pmnc
        // stored by the last rebuild.
        String npext = String.valueOf(mcc) + String.valueOf(mnc);

        // The "w" icon is kept only when mdicons is "2" and that drawable exists; otherwise the
        // plain logo serves as the small icon, and it is 0 when neither was found.
        if (!(mdicons.equals("2") & operatorlogow > 0)) operatorlogow = operatorlogo;

        // The status bar notification is rebuilt only when the network changed
        if (!(pmnc.equals(npext) & honeynomebar.equals("1") & nnetwork.equals(trete))) {

            // Stores the new MCC/MNC, network label and Wi-Fi speed, so the next update skips the
            // rebuild while they stay equal and honeynomebar stays "1"; any other honeynomebar
            // value rebuilds on every update.
            editor = settings.edit();
            editor.putString("pmnc", String.valueOf(mcc) + String.valueOf(mnc));
            editor.commit();
            npext = String.valueOf(mcc) + String.valueOf(mnc);
            editor = settings.edit();
            editor.putString("xrete", trete);
            editor.commit();
            nnetwork = trete;
            editor = settings.edit();
            editor.putInt("globretespeed", speedwifi);
            editor.commit();

            // positionnomebar "1" makes the network notification ongoing; wearnoti 1 turns that
            // off further down.
            boolean ongoing = positionnomebar.equals("1");

            int sdkVersion = Build.VERSION.SDK_INT;

            // supertext joins the network label with the Wi-Fi name, link speed and frequency,
            // such as "72 Mbps" and "2.437 GHz"; on mobile the last three are empty, which leaves
            // trailing spaces.
            String supertext = trete + " " + ssidwifi + " " + speedmbps + " " + freqwifi;


            Intent notificationIntent = new Intent(context.getApplicationContext(), phono.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            // The wearable page repeats supertext, and the wearable background is decoded from the
            // Wi-Fi or mobile drawable picked earlier.
            Notification wearPage = new NotificationCompat.Builder(
                    context.getApplicationContext()).setContentText(supertext).build();
            // Create a WearableExtender to add the list of pages to the main notification
            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                    .setHintHideIcon(true)
                    .setContentIcon(operatorlogo)
                    .addPage(wearPage)
                    .setBackground(BitmapFactory.decodeResource(context.getResources(), imgwifi));

            // The inbox lines list the label text, the display name, the network operator, the SIM
            // operator and the shown line name.
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            // Sets a title for the Inbox in expanded layout
            inboxStyle.setBigContentTitle(xfunnyop);

            // Moves events into the expanded layout
            inboxStyle.addLine(supertext);
            inboxStyle.addLine(xfunnyop);
            inboxStyle.addLine(nomerete);
            inboxStyle.addLine(nomegestore);
            inboxStyle.addLine(xlinea);

            builder = new NotificationCompat.Builder(context.getApplicationContext());
            if (setwearnoti == 1) ongoing = false;

            // The three variants differ only in their extras. This one, chosen when a small logo
            // exists and nnetwork is 1, adds the large network icon. The next runs on API 23 and
            // later and tints with R.color.red through context.getColor, which needs that level.
            // In each variant the second setStyle replaces the InboxStyle, so the expanded view
            // shows supertext as big text.
            if ((operatorlogow > 0) & (setnnetwork==1)) {
                builder.setContentIntent(pIntent)
                        .setWhen(System.currentTimeMillis())
                        .setTicker(xfunnyop)
                        .setStyle(inboxStyle)
                        .setContentTitle(xfunnyop)
                        .setContentText(supertext)
                        .setSmallIcon(operatorlogow)
                        .extend(wearableExtender)
                        .setPriority(setpri)
                        .setVisibility(setlsvisi)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), imgwifi_ex))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(supertext))
                        .setOnlyAlertOnce(true)
                        .setOngoing(ongoing)
                        .build();
            } else if (sdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
                builder.setContentIntent(pIntent)
                        .setWhen(System.currentTimeMillis())
                        .setTicker(xfunnyop)
                        .setStyle(inboxStyle)
                        .setContentTitle(xfunnyop)
                        .setContentText(supertext)
                        .setSmallIcon(operatorlogow)
                        .extend(wearableExtender)
                        .setPriority(setpri)
                        .setVisibility(setlsvisi)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(supertext))
                        .setColor(context.getColor(R.color.red))
                        .setOnlyAlertOnce(true)
                        .setOngoing(ongoing)
                        .build();
            } else {
                builder.setContentIntent(pIntent)
                        .setWhen(System.currentTimeMillis())
                        .setTicker(xfunnyop)
                        .setStyle(inboxStyle)
                        .setContentTitle(xfunnyop)
                        .setContentText(supertext)
                        .setSmallIcon(operatorlogow)
                        .extend(wearableExtender)
                        .setPriority(setpri)
                        .setVisibility(setlsvisi)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(supertext))
                        .setOnlyAlertOnce(true)
                        .setOngoing(ongoing)
                        .build();
            }


            mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            positionnomebar.equals("1");
            int nomebarid = 1;
            // nomebar 1 posts the network notification under id 1 and 2 cancels it. Because this
            // runs only inside the rebuild check, switching to 2 takes effect at the next network
            // change, or at once when honeynomebar is not "1".
            switch (Integer.valueOf(nomebar)) {
                case 1:
                    mNotificationManager.notify(nomebarid, builder.build());
                    break;
                case 2:
                    mNotificationManager.cancel(nomebarid);
                    break;
            }

        }
    }

    /**
     * Shortens an operator name into a drawable-name fragment. Spaces, '-', '@' and '*' are
     * removed, '.' and '&' become '_', then at most the first four characters are kept and
     * lower-cased. "A&B Tel" becomes "A_BTel", then "a_bt"; names of three characters or fewer are
     * kept whole, so "" stays "".
     */
    public String preparanome(String s) {

        String iconame, ss;
        ss = s.replace(" ", "").replace(".", "_").replace("&", "_").replace("-", "").replace("@", "").replace("*", "");
        if (ss.length() > 3 | ss.length() == 3) {
            iconame = ss.length() > 3 ? ss.substring(0, 4) : ss.substring(0, 3);
        } else {
            iconame = ss;
        }
        iconame = iconame.toLowerCase();
        return iconame;
    }


    /**
     * Stops the listener kept in the static field and resets pmnc to "null", which never equals an
     * MCC/MNC digit string, so the next onUpdate rebuilds the network notification.
     */
    public void onDisabled(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("pmnc", "null");
        editor.commit();
    }
}
