/*
 * Compares dotted version strings with the firmware bundled as a raw resource and, run as a
 * background task, uploads that firmware over HTTP while a dialog shows progress. The static
 * helpers read the bundled 8 byte version and compare it part by part. The constructor runs the
 * same comparison against a fixed threshold to decide whether size and version form fields go with
 * the upload. The dialog field is shared: showUpgradeDialog and onPreExecute each store a new
 * dialog in it, onProgressUpdate rewrites its message, and onPostExecute dismisses it.
 * doInBackground returns null on success or a failure text that onPostExecute shows as a toast.
 */
package app.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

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

import transfer.BodyHolder;

import app.util.SendBufferSocketFactory;

import pl.dordero.wacs.App;
import pl.dordero.wacs.CommService;
import pl.dordero.wacs.R;

import logging.AppLog;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class FirmwareUpdateTask extends AsyncTask {

    /**
     * Version given by the caller, checked to be digit groups separated by dots; shown in the
     * upgrade dialog.
     */
    public final String currentVersion;
    /**
     * Bundled firmware version, read once when the task is built and used in the dialog and in the
     * upload form.
     */
    public final String newVersion;
    public final Activity activity;
    /**
     * Holds whichever dialog was stored last; onProgressUpdate and onPostExecute assume it is set,
     * which onPreExecute ensures before the background work starts.
     */
    public AlertDialog dialog;
    /**
     * True when currentVersion is at or above the fixed threshold, as computed in the constructor;
     * doInBackground reads it to add the size and version parts.
     */
    public boolean newerVersionAvailable = false;

    public FirmwareUpdateTask(Activity activity, String currentVersion) {
        this.activity = activity;
        this.currentVersion = currentVersion;
        this.newVersion = readEmbeddedVersion();
        // A null currentVersion is rejected only after the bundled version has been read.
        if (currentVersion == null)
            throw new IllegalArgumentException("Version can not be null");
        // Only digits and dots pass, e.g. 1.15.000; a part too large for an int still passes here
        // and makes parseInt throw below.
        if (!currentVersion.matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");
        if (!"1.15.000".matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");

        String[] vals1 = currentVersion.split("\\.");
        String[] vals2 = "1.15.000".split("\\.");
        // Shorter versions are padded with zero parts, so 1.15 and 1.15.000 compare equal; the
        // first differing part decides, e.g. 1.14.9 against 1.15.000 stops at 14 < 15 with -1.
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
        task.publishProgress(values);
    }

    // The bundled firmware ends with an 8 byte version string
    public static String readEmbeddedVersion() {
        InputStream inputStream = App.instance.getResources().openRawResource(R.raw.wacs);
        byte[] buff = new byte[]{};
        try {
            // available() is taken as the full resource length, so buff covers everything before
            // the trailing 8 bytes and is then discarded.
            buff = new byte[inputStream.available() - 8];
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logException(e);
        }
        byte[] versionBuff = new byte[8];
        try {
            inputStream.read(buff);
            inputStream.read(versionBuff);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logException(e);
            // A read failure yields an empty string, which isUpdateAvailable then rejects as an
            // invalid format.
            return "";
        }
        // All 8 bytes are decoded with the platform default charset and kept as they are.
        return new String(versionBuff);
    }

    /**
     * Compares the bundled version with currentVersion and reports any difference, so a bundled
     * version older than the current one also returns true.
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
        // Example: bundled 1.15.002 against current 1.15.2 parse to equal parts, result stays 0
        // and no update is reported.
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

    /**
     * Both buttons share one listener, so it must tell them apart by the button argument it
     * receives; the dialog is kept in the dialog field.
     */
    public final void showUpgradeDialog(DialogInterface.OnClickListener onClickListener) {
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
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public final void onPreExecute() {
        // Replaces the dialog field with a message dialog that has no buttons; a dialog from
        // showUpgradeDialog still held in the field is not dismissed here.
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
        // Fixed name in the app files directory, overwritten on every run.
        File newWacs = new File(filesDir, "wacs.wacs");
        // Copy the bundled firmware to a file so it can be uploaded
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(newWacs);
            byte[] buff = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = inputStream.read(buff)) > 0)
                fileOutputStream.write(buff, 0, len);
            inputStream.close();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logException(e);
            // Without the copied file there is nothing to upload
            return uploadFailed(e.toString());
        }
        // Length of the copy, used both for the size form part and as the total for upload
        // progress.
        final long newWacsLength = newWacs.length();

        MultipartBody.Builder builder = new MultipartBody.Builder();
        MediaType mediaType = MultipartBody.FORM;
        if (!mediaType.type().equals("multipart")) {
            throw new IllegalArgumentException("multipart != " + mediaType);
        }
        builder.setType(mediaType);

        if (newerVersionAvailable) {
            builder.addFormDataPart("size", String.valueOf(newWacsLength));
            builder.addFormDataPart("version", newVersion);
        }

        // If the type fails to parse, mediaType stays null and the file part is created without a
        // content type.
        mediaType = null;
        try {
            mediaType = MediaType.get("application/octet-stream");
        } catch (IllegalArgumentException iae) {
            // ignore
        }

        RequestBody body = RequestBody.create(newWacs, mediaType);
        // The progress body gets this task and the total length; the file goes under field afile
        // with file name wacs.wacs.
        UploadProgressBody progress = new UploadProgressBody(this, newWacsLength);
        builder.addFormDataPart("afile", "wacs.wacs", new BodyHolder(body, progress));

        MultipartBody multipartBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        // The target is the /upgrade_exec path on CommService.defaultAddress over plain HTTP.
        String url = "http://" + CommService.defaultAddress + "/upgrade_exec";
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            url="http:"+url.substring(3);
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            url="https:"+url.substring(4);
        }

        requestBuilder.url(url);

        requestBuilder.method("POST",multipartBody);

        Request request = requestBuilder.build();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // Writes and reads may each stall up to 60 seconds before the call fails with an
        // IOException handled below.
        clientBuilder.writeTimeout(60, unit);
        clientBuilder.readTimeout(60, unit);
        SendBufferSocketFactory socketFactory = new SendBufferSocketFactory();
        if ((Object) socketFactory instanceof SSLSocketFactory) {
            throw new IllegalArgumentException("socketFactory instanceof SSLSocketFactory");
        }
        clientBuilder.socketFactory(socketFactory);
        OkHttpClient httpClient = clientBuilder.build();
        Response response = null;
        try {
            response = httpClient.newCall(request).execute();
            int code = response.code();
            String msg = "";
            // A 2xx response shows the body text. Any other code ends the task as a failure with
            // the status message.
            if (200 <= code && 299 >= code) {
                msg = response.body().string();
                AppLog.info("FirmwareUpdate", "Odpowiedź serwera: " + msg);
            } else {
                msg = response.message();
                AppLog.info("FirmwareUpdate", "Błąd HTTP: " + code + " " + msg);
                response.close();
                return uploadFailed(code + " " + msg);
            }
            // The server text and then a follow-up note are each shown for 3 seconds before
            // onPostExecute dismisses the dialog.
            publishProgress(msg);
            Thread.sleep(3000);
            publishProgress(activity.getString(R.string.upgrade_dialog_after_info));
            Thread.sleep(3000);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            AppLog.logException(e);
            return uploadFailed(e.toString());
        }
        // Null tells onPostExecute the upload went through, so no toast is shown.
        return null;
    }

    // The text onPostExecute shows when the upload did not go through
    private String uploadFailed(String reason) {
        return activity.getString(R.string.upgrade_dialog_failed) + ": " + reason;
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        // Every published value, including those passed through publishUploadProgress, must have a
        // String first element, or this cast throws on the UI thread.
        dialog.setMessage(
                (String) values[0]
        );
    }

    @Override
    public final void onPostExecute(Object s) {
        // Dismisses whichever dialog the field holds at that moment. A failure comes back as its
        // text and is shown once the dialog is gone.
        dialog.dismiss();
        if (s != null)
            Toast.makeText(activity, (String) s, Toast.LENGTH_LONG).show();
    }
}
