/*
 * Reads the Play install referrer and hands it to Sugar as a JSON string. start does nothing if
 * Sugar says the referrer is already reported; otherwise it connects a referrer client. When setup
 * finishes with OK, the details are read and posted through the current SugarActivity. The
 * connection is then closed, and the client and static instance are cleared. On a disconnect, both
 * are cleared without sending anything.
 */
package app.referrer;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.teltano.ad.BaseAdActivity;
import com.teltano.sugar.Sugar;
import com.teltano.sugar.SugarActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReferrerReporter {

    /**
     * Set to null after referrer details is acquired or connection fails.
     */
    private static InstallReferrerReporter instance = null;

    private InstallReferrerClient referrerClient = null;

    /**
     * Builds a JSON object where ref is the referrer text, and c_ts and inst_ts are the click time
     * and install-begin time in seconds.
     */
    private void sendReferrerDetails(final ReferrerDetails details) {
        final String ref = details.getInstallReferrer();
        final long click = details.getReferrerClickTimestampSeconds();
        final long inst = details.getInstallBeginTimestampSeconds();

        try {
            JSONObject json = new JSONObject();
            json.put("ref", ref);
            json.put("c_ts", click);
            json.put("inst_ts", inst);

            final String s = json.toString(0);

            // Without a current SugarActivity the referrer is dropped. With one, the report is
            // queued on the activity through postTask.
            final BaseAdActivity activity = SugarActivity.instance;
            if(activity != null) {
                activity.postTask(() -> Sugar.reportInstallReferrer(s));
            }
        } catch (JSONException e) {
            // the referrer is not reported if the JSON cannot be built
        }
    }

    private void connectReferrerClient(Context context) {
        referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {

                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        sendReferrerDetails(referrerClient.getInstallReferrer());
                    } catch (RemoteException e) {
                        // The connection is still closed below, so this run reports nothing.
                        e.printStackTrace();
                    }
                }

                referrerClient.endConnection();
                referrerClient = null;
                instance = null;
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                referrerClient = null;
                instance = null;
            }
        });
    }

    public static void start(Context context) {
        if (Sugar.isInstallReferrerReported()) return;

        // Each call replaces the static instance and opens a new client.
        instance = new InstallReferrerReporter();
        instance.connectReferrerClient(context);
    }
}
