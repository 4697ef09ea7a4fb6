package app.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import upload.UploadProgressBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocketFactory;

import n0.q_2;

import app.util.SendBufferSocketFactory;

import pl.dordero.wacs.App;
import pl.dordero.wacs.CommService;
import pl.dordero.wacs.R;

import log.AppLog;

import x0.b0_2;
import x0.c0_2;
import x0.d0_2;
import x0.g0_2;
import x0.r_2;
import x0.u_2;
import x0.v_2;
import x0.w_2;
import x0.x_2;
import x0.y_2;
import x0.z_2;

public final class FirmwareUpdateTask extends AsyncTask {

    public final String currentVersion;
    public final String newVersion;
    public final Activity activity;
    public AlertDialog dialog;
    public boolean newerVersionAvailable = false;

    /**
     * Reads the bundled version first, then checks that currentVersion is a dot-separated list of
     * digit groups and compares it with 1.15.000.
     */
    public FirmwareUpdateTask(Activity activity, String currentVersion) {
        this.activity = activity;
        this.currentVersion = currentVersion;
        this.newVersion = readEmbeddedVersion();
        if (currentVersion == null)
            throw new IllegalArgumentException("Version can not be null");
        if (!currentVersion.matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");
        if (!"1.15.000".matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");

        // Parts compare as numbers and missing parts count as 0, so "1.9" is below "1.15.000" and
        // "1.15" equals it. A part beyond int range makes Integer.parseInt throw
        // NumberFormatException.
        String[] vals1 = currentVersion.split("\\.");
        String[] vals2 = "1.15.000".split("\\.");
        int length = Math.max(vals1.length, vals2.length);
        int result = 0;
        for (int i = 0; i < length; i++) {
            int part1 = i < vals1.length ? Integer.parseInt(vals1[i]) : 0;
            int part2 = i < vals2.length ? Integer.parseInt(vals2[i]) : 0;
            if (part1 < part2) {
                result = -1;
                break;
            }
            if (part1 > part2) {
                result = 1;
                break;
            }
        }
        // The size and version fields are only sent when the current version is at least 1.15.000
        newerVersionAvailable = result >= 0;
    }

    // Lets the upload progress listener publish progress on this task
    public static void publishUploadProgress(FirmwareUpdateTask task, Object[] values) {
        // publishProgress is protected in AsyncTask, so UploadProgressBody in another package
        // reaches it only through this helper.
        task.publishProgress(values);
    }

    // The bundled firmware ends with an 8 byte version string
    public static String readEmbeddedVersion() {
        InputStream inputStream = App.instance.getResources().openRawResource(R.raw.wacs);
        byte[] buff = new byte[]{};
        try {
            // The skip length comes from available(), so this assumes it reports every remaining
            // byte. A resource under 8 bytes gives a negative size and throws
            // NegativeArraySizeException, which is not caught.
            buff = new byte[inputStream.available() - 8];
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.exception(e);
        }
        byte[] versionBuff = new byte[8];
        try {
            inputStream.read(buff);
            inputStream.read(versionBuff);
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.exception(e);
            // An empty result fails the version pattern, so isUpdateAvailable then throws
            // IllegalArgumentException.
            return "";
        }
        // Decoded with the platform default charset.
        return new String(versionBuff);
    }

    /**
     * True whenever the versions differ in any part, in either direction. "1.2" and "1.2.0" count
     * as equal.
     */
    public static boolean isUpdateAvailable(String currentVersion) {
        final String newerVersion = readEmbeddedVersion();
        if (!newerVersion.matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");
        if (currentVersion == null)
            throw new IllegalArgumentException("Version can not be null");
        if (!currentVersion.matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");

        String[] vals1 = newerVersion.split("\\.");
        String[] vals2 = currentVersion.split("\\.");
        int length = Math.max(vals1.length, vals2.length);
        int result = 0;
        for (int i = 0; i < length; i++) {
            int part1 = i < vals1.length ? Integer.parseInt(vals1[i]) : 0;
            int part2 = i < vals2.length ? Integer.parseInt(vals2[i]) : 0;
            if (part1 < part2) {
                result = -1;
                break;
            }
            if (part1 > part2) {
                result = 1;
                break;
            }
        }

        return (result != 0);
    }

    public final void showUpgradeDialog(DialogInterface.OnClickListener onClickListener) {
        // Both buttons share one listener, so it must tell them apart by the button argument. This
        // replaces the dialog held in the field.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.upgrade_dialog_title))
                .setMessage(activity.getString(R.string.upgrade_dialog_version_available) + "\n" +
                        activity.getString(R.string.upgrade_dialog_current_version) + ": " + currentVersion + "\n" +
                        activity.getString(R.string.upgrade_dialog_new_version) + ": " + newVersion + "\n" +
                        activity.getString(R.string.upgrade_dialog_update_question) + "?")
                .setIcon(R.drawable.upgrade)
                .setPositiveButton(activity.getString(R.string.upgrade_dialog_yes), onClickListener)
                .setNegativeButton(activity.getString(R.string.upgrade_dialog_no), onClickListener)
                .create();
        // Taps outside the dialog do not close it, so the user must pick a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public final void onPreExecute() {
        // A message-only dialog with no buttons. Progress updates and onPostExecute act on this
        // instance.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.upgrade_dialog_title))
                .setMessage(activity.getString(R.string.upgrade_dialog_msg_pre_execute))
                .setIcon(R.drawable.upgrade)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        Context context = App.instance;
        InputStream inputStream = context.getResources().openRawResource(R.raw.wacs);
        File filesDir = context.getFilesDir();
        // Any earlier wacs.wacs in the files directory is overwritten.
        File newWacs = new File(filesDir, "wacs.wacs");
        // Copy the bundled firmware to a file so it can be uploaded
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(newWacs);
            byte[] buff = new byte[1024];
            int len;
            // Stops when read returns 0 or -1.
            while ((len = inputStream.read(buff)) > 0)
                fileOutputStream.write(buff, 0, len);
            inputStream.close();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.exception(e);
            newWacs = null;
        }
        final long newWacsLength = newWacs.length();

        v_2 builder = new v_2();
        u_2 mediaType = x_2.h;
        if (!q_2.f(mediaType.b, "multipart")) {
            String str = "multipart != " + mediaType;
            throw new IllegalArgumentException(str.toString());
        }
        builder.b = mediaType;

        if (newerVersionAvailable) {
            // The size field carries the byte count of the copied file, not of the raw resource
            // read earlier.
            builder.a("size", String.valueOf(newWacsLength));
            builder.a("version", newVersion);
        }

        Pattern compile = u_2.d;
        mediaType = null;
        try {
            mediaType = a.b_2.B("application/octet-stream");
        } catch (IllegalArgumentException iae) {
            // ignore
        }

        d0_2 body = new d0_2(newWacs, mediaType);
        UploadProgressBody progress = new UploadProgressBody(this, newWacsLength);
        // The file part is added after the size and version fields, so it comes last in the body.
        w_2 part = d0.k.e("afile", "wacs.wacs", new d0_2(body, progress));
        ArrayList parts = builder.c;
        parts.add(part);
        if (parts.isEmpty()) {
            throw new IllegalStateException("Multipart body must have at least one part.");
        }

        j1.i_2 boundary = builder.a;
        List partList = y0.c_2.w(parts);
        x_2 multipartBody = new x_2(boundary, builder.b, partList);
        b0_2 requestBuilder = new b0_2();
        String url = "http://" + CommService.defaultAddress + "/upgrade_exec";
        if (w0.i_2.b0(url, true, "ws:")) {
            String substring = url.substring(3);
            url="http:"+substring;
        } else if (w0.i_2.b0(url, true, "wss:")) {
            String substring = url.substring(4);
            url="https:"+substring;
        }

        r_2 httpUrlBuilder = new r_2();
        httpUrlBuilder.d(null, url);
        requestBuilder.a = httpUrlBuilder.a();

        requestBuilder.c("POST",multipartBody);

        c0_2 request = requestBuilder.a();
        y_2 clientBuilder = new y_2();
        TimeUnit unit = TimeUnit.SECONDS;
        clientBuilder.s = y0.c_2.b(unit);
        clientBuilder.t = y0.c_2.b(unit);
        SendBufferSocketFactory socketFactory = new SendBufferSocketFactory();
        // The URL is plain http, so the socket factory must not be an SSL one.
        if ((Object) socketFactory instanceof SSLSocketFactory) {
            throw new IllegalArgumentException("socketFactory instanceof SSLSocketFactory");
        }
        q_2.f(socketFactory, clientBuilder.m);
        clientBuilder.m = socketFactory;
        z_2 httpClient = new z_2(clientBuilder);
        g0_2 response = null;
        try {
            response = new b1.i_2(httpClient, request, false).c();
            int code = response.d;
            String msg = "";
            // A 2xx response shows the body text. Any other code shows the status message.
            if (200 <= code && 299 >= code) {
                msg = response.g.A();
                AppLog.info("FirmwareUpdate", "Odpowiedź serwera: " + msg);
            } else {
                msg = response.c;
                AppLog.info("FirmwareUpdate", "Błąd HTTP: " + code + " " + msg);
            }
            publishProgress(msg);
            // Each message stays on screen for 3 s, so the dialog is dismissed about 6 s after the
            // response.
            Thread.sleep(3000);
            publishProgress(activity.getString(R.string.upgrade_dialog_after_info));
            Thread.sleep(3000);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            AppLog.exception(e);
        }
        return null;
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        // Every publishProgress call in this class passes a String as the first value.
        dialog.setMessage(
                (String) values[0]
        );
    }

    @Override
    public final void onPostExecute(Object s) {
        // Dismisses whichever dialog the field holds at that moment.
        dialog.dismiss();
    }
}
