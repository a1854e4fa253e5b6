/*
 * Sends user-confirmed diagnostic reports to a remote server. Each of the three report methods
 * shows a Yes/No dialog first, and the Yes button calls sendReport. sendReport shows a progress
 * dialog and runs collectReport on the background executor. collectReport builds one map with a
 * mode and separate sections for all devices, the selected device, a container and an item, then
 * uploadReport posts the map as JSON. When a section fails, the map gets a "<section>_failed"
 * entry and the report still goes out. An upload error comes back to sendReport, which shows it as
 * a toast.
 */
package at.nullptr.dlnachannels.upnp;

import tasks.AppExecutors;
import tasks.BackgroundTask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import at.nullptr.dlnachannels.ChannelPreferences;
import at.nullptr.dlnachannels.upnp.parser.UpnpParser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Collects and sends issue reports about devices, containers and items.
 */
public class IssueReporter {

    /**
     * Report general info about device (descriptor url content, etc.)
     */
    public static void reportDevice(Context context, UpnpServiceApi api, MediaServerDevice device) {
        // With a null device no dialog is shown and nothing is sent.
        if (device == null) {
            return;
        }
        showConfirmDialog(context, device.getName(), () -> {
            // The device report passes the device's own root container, so its first page of
            // content is included.
            sendReport(context, api, device, device.getRootContainer(), null, "device");
        });
    }

    /**
     * Report current (root) container content (media list xml).
     *
     * @param context   Context.
     * @param api       API.
     * @param container Selected container (will also use the device for reference).
     */
    public static void reportContainer(Context context, UpnpServiceApi api, MediaContainer container) {
        if (container == null) {
            return;
        }
        showConfirmDialog(context, container.getName(), () -> {
            // The device section comes from the container's own device.
            sendReport(context, api, container.getDevice(), container, null, "container");
        });
    }

    public static void reportItem(Context context, UpnpServiceApi api, MediaItem item) {
        if (item == null) {
            return;
        }
        showConfirmDialog(context, item.getName(), () -> {
            // No container is passed here. collectReport therefore falls back to the root
            // container of the item's device.
            sendReport(context, api, item.getDevice(), null, item, "item");
        });
    }

    /**
     * success runs only when the user taps Yes. No has a null listener and just closes the dialog.
     */
    private static void showConfirmDialog(Context context, String label, Runnable success) {
        new AlertDialog.Builder(context)
                .setTitle("Report issue")
                .setMessage("Report issue with \"" + label + "\"? This will send data to the developer " +
                        "(device name, type, details and some information about media content). " +
                        "The data will only be used to improve the app and not shared with anyone else.")
                .setNegativeButton("No", null)
                .setPositiveButton("Yes", (dialog, which) -> success.run())
                .show();
    }

    private static void showSuccessDialog(Context context, String id) {
        // uploadReport calls this from the background executor, so building the dialog is posted
        // to the main thread.
        AppExecutors.mainThread().execute(() -> {
            new AlertDialog.Builder(context)
                    .setTitle("Report sent")
                    .setMessage("Report successfully sent. Report ID: " + id)
                    .setPositiveButton("Ok", null)
                    .show();
        });
    }

    private static void sendReport(Context context, UpnpServiceApi api, MediaServerDevice device, MediaContainer container, MediaItem item, String mode) {
        // The dialog is shown before the background work starts and is dismissed in onPostExecute.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Collecting data...");
        dialog.show();

        AppExecutors.background().execute(new BackgroundTask<Throwable>() {
            @Override
            protected Throwable doInBackground() {
                // The Throwable is returned, not thrown, so that onPostExecute gets either null
                // for success or the failure to display.
                try {
                    collectReport(context, api, device, container, item, mode);
                    return null;
                } catch (Throwable t) {
                    return t;
                }
            }

            @Override
            protected void onPostExecute(Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Nothing is shown here on success, because uploadReport already shows the success
                // dialog with the report ID.
                if (t != null) {
                    Toast.makeText(context, "Error: " + t.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private static void collectReport(Context context, UpnpServiceApi api, MediaServerDevice device, MediaContainer container, MediaItem item, String mode) throws IOException {
        Map<String, Object> map = new HashMap<>();
        // mode is one of "device", "container" or "item", depending on which report method was
        // used.
        map.put("mode", mode);

        // Find all devices and take a look at them
        try {
            // Each section has its own try, so one failing lookup does not drop the others. A
            // failure is stored as the fully qualified class name plus the message, for example
            // "java.net.SocketTimeoutException: timeout".
            List<MediaServerDevice> devices = api.getDevices();
            List<Map<String, Object>> deviceList = new ArrayList<>();
            for (MediaServerDevice d : devices) {
                deviceList.add(describeDeviceData(d));
            }
            map.put("devices", deviceList);
        } catch (Throwable t) {
            map.put("devices_failed", t.getClass().getTypeName() + ": " + t.getMessage());
        }

        // Describe the selected device
        if (device != null) {
            try {
                map.put("device", describeDeviceData(device));
            } catch (Throwable t) {
                map.put("device_failed", t.getClass().getTypeName() + ": " + t.getMessage());
            }

            // fallback to root container of this device
            if (container == null) {
                // This reassigns the container parameter, so the container section is filled even
                // for device and item reports.
                container = device.getRootContainer();
            }
        }

        if (container != null) {
            try {
                map.put("container", describeContainerData(container));
            } catch (Throwable t) {
                map.put("container_failed", t.getClass().getTypeName() + ": " + t.getMessage());
            }
        }

        if (item != null) {
            try {
                map.put("item", describeItemData(item));
            } catch (Throwable t) {
                map.put("item_failed", t.getClass().getTypeName() + ": " + t.getMessage());
            }
        }

        // Any exception from the upload is not caught here. It reaches doInBackground and ends up
        // in the error toast.
        uploadReport(context, map);
    }

    /**
     * SSDP data and descriptor content of the device.
     */
    private static Map<String, Object> describeDeviceData(MediaServerDevice device) throws IOException {
        Map<String, Object> map = new HashMap<>();
        // This SoapClient is used only to build the GET request for the descriptor.
        SoapClient client = new SoapClient(new UpnpParser());

        // Trailing NUL characters are removed from the decoded raw data, so "ABC\0\0" becomes
        // "ABC".
        map.put("ssdp", new String(device.getRawData()).replaceFirst("\0+$", ""));
        // Records the descriptor URL, the HTTP status and the raw body. A non-200 answer still
        // gives an entry.
        map.put("descriptor", fetchUrlData(client.buildRequest(device.getDescriptorUri())));

        return map;
    }

    /**
     * Content list for a specific container - xml.
     */
    private static Map<String, Object> describeContainerData(MediaContainer container) throws IOException {
        Map<String, Object> map = new HashMap<>();
        SoapClient client = new SoapClient(new UpnpParser());

        map.put("id", container.getId());
        map.put("name", container.getName());
        map.put("parent", container.getParentId());
        map.put("children", container.getChildCount());
        // Browses only the first page, 50 entries starting at index 0, and keeps the raw SOAP
        // response without parsing it.
        map.put("content", fetchUrlData(client.buildBrowseRequest(container.getDevice().getControlEndpoint().toString(), container.getId(), 0, 50)));

        return map;
    }

    /**
     * Simple item dump.
     */
    private static Map<String, Object> describeItemData(MediaItem item) {
        Map<String, Object> map = new HashMap<>();

        map.put("id", item.getId());
        map.put("name", item.getName());
        // URLs and duration are stored as strings so the map serializes plainly. Null values stay
        // null.
        map.put("previewImage", item.previewImage != null ? item.previewImage.toString() : null);
        map.put("streamUrl", item.streamUrl != null ? item.streamUrl.toString() : null);
        map.put("duration", item.duration != null ? item.duration.toString() : null);
        // The type is stored as its enum ordinal. A null type throws here, and collectReport
        // records that under "item_failed".
        map.put("type", item.type.ordinal());

        return map;
    }

    /**
     * Blocking network call, so it must run off the main thread. The string taken from a
     * successful response is shown to the user as the report ID; an error status is thrown.
     */
    private static void uploadReport(Context context, Map<String, Object> report) throws IOException {
        MediaType jsonContentType = MediaType.get("application/json; charset=utf-8");

        Gson gson = new GsonBuilder().create();
        OkHttpClient httpClient = new OkHttpClient();

        // Gson turns the nested maps and lists into one JSON object.
        RequestBody body = RequestBody.create(jsonContentType, gson.toJson(report));
        Request request = new Request.Builder()
                .url(new ChannelPreferences(context).getReportUrl())
                .post(body)
                .build();

        // A synchronous call that blocks the background thread until the server answers.
        Response response = httpClient.newCall(request).execute();
        // The body is read before the response is closed. On success it becomes the report ID.
        String responseId = response.body().string();
        response.close();
        // A non-2xx status becomes an IOException such as "Report server answered 500". That
        // message is what the toast shows.
        if (!response.isSuccessful()) {
            throw new IOException("Report server answered " + response.code());
        }

        showSuccessDialog(context, responseId);
    }

    /**
     * Unlike SoapClient.execute, this does not treat a non-200 status as an error. The status code
     * and body are recorded as strings, for example code "404".
     */
    private static Map<String, String> fetchUrlData(Request request) throws IOException {
        Map<String, String> map = new HashMap<>();
        map.put("url", request.url().toString());

        Response response = null;
        ResponseBody body = null;

        try {
            SoapClient client = new SoapClient(new UpnpParser());
            response = client.getHttpClient().newCall(request).execute();

            map.put("code", response.code() + "");

            body = response.body();
            if (body != null) {
                map.put("body", body.string());
            }
        } finally {

            // Body and response are closed even when reading the body throws.
            if (body != null) {
                body.close();
            }

            if (response != null) {
                response.close();
            }
        }

        return map;
    }

}
