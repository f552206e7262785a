/*
 * Shows a list of thermometer devices, each row with its name, connection state, a connect button,
 * a temperature and battery readout, and a popup menu. Every holder that getView creates is
 * recorded in boundHolders, so refreshDevice can find the row now showing a device and redraw only
 * that row. getView binds a device to a holder, which must happen before updateViews reads it.
 * Clicking connect on an unconnected device starts measurement, notifies the listener, then
 * disconnects every other connected device in the list. Menu choices show an info dialog, ask the
 * listener to remove or change the device, or open the settings screen.
 */
package adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.daldadex.R;
import com.daldadex.component.activity.DeviceSettingsActivity;

import app.ble.Thermometer;
import app.ble.WifiDevice;

import listeners.ItemActionListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceListAdapter extends BaseAdapter {



    private final List<Thermometer> devices;
    private final Context context;
    /**
     * Holders are added once, when created. Rebinding changes the device a holder points to, so
     * lookups go by the device each holder currently holds.
     */
    private Set<DeviceViewHolder> boundHolders = new HashSet<>();
    private ItemActionListener<Thermometer> listener;


    public DeviceListAdapter(Context c , List<Thermometer> list, ItemActionListener<Thermometer> listener){
        this.devices = list;
        this.context = c;
        this.listener = listener;
    }




   /**
    * Uses the format "%.2f" with the default locale, so 21.456f gives "21.46".
    */
   public static String formatReading(float reading) {
        // -9999 marks a missing reading
        if (reading == -9999.0F) {
            return "-";
        }
        final String format = "%." + 2 + "f";
        return String.format(format, reading);
    }

    public static void setLabel(TextView label, String value, boolean clickable){
        label.setText(value);
        label.setClickable(clickable);
    }

    /**
     * Compares by reference, so only the pinned instance is spared and every other connected
     * device is disconnected. Does nothing when the list is null.
     */
    private void disconnectOthers(Thermometer pinned) {
        if (devices == null) return;
        for (Thermometer o : devices) {
            if (o != pinned && o.isConnected()) o.disconnect();
        }
    }

    /**
     * Linear search by reference. Returns null when no created row currently holds the device, for
     * example after its holder was rebound to another row.
     */
    private DeviceViewHolder findHolder(Thermometer d) {
        for (DeviceViewHolder h : boundHolders) {
            if (d == h.getDevice()) return h;
        }
        return null;
    }

    /**
     * A device with no row on screen is skipped; getView draws it in full when its row appears.
     */
    public void refreshDevice(Thermometer device) {
        DeviceViewHolder holder = findHolder(device);
        if (holder != null) holder.updateViews();
    }
    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final Thermometer device =  (Thermometer) getItem(i);
        DeviceViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.listed_device_layout,null, true);
            holder  =new DeviceViewHolder(convertView);
            // Registered only when a row view is first created; a reused view already carries its
            // holder as its tag.
            boundHolders.add(holder);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();

        }
        // bind must come first because updateViews and the click handlers read the holder's
        // device.
        holder.bind(device);
        holder.updateViews();
        return convertView;
    }



    public class DeviceViewHolder implements View.OnClickListener{
        public Thermometer getDevice() {
            return device;
        }

        private final Context context;

        private final TextView connectButton;
        private final TextView nameView;
        private final TextView stateView;
        private TextView batteryView;
        private Thermometer device;
        private ImageView menuImage;

        public DeviceViewHolder(View itemView) {
            context  =  itemView.getContext();

            nameView = (TextView) itemView.findViewById(R.id.deviceName);
            stateView = (TextView) itemView.findViewById(R.id.connectionState);
            connectButton = (TextView) itemView.findViewById(R.id.connectButton);
            batteryView =(TextView) itemView.findViewById(R.id.battery_temp);
            menuImage = itemView.findViewById(R.id.menu_img);

            connectButton.setOnClickListener(this);
            menuImage.setOnClickListener(this);
        }

        /**
         * Appends label when any bit of mask is set in value, with commas between labels. For
         * example, status 40 (32 + 8) gives "Alarm,Display".
         */
        private void appendFlag(StringBuilder b, int value, int mask, String label) {
            if ((value & mask) == 0) return;
            if (b.length() != 0) b.append(",");
            b.append(label);
        }

        /**
         * The order of the calls below, not the bit order, fixes the order of the labels.
         */
        private String featuresText(Thermometer d) {
            int f = d.getStatus();
            StringBuilder b = new StringBuilder("");
            appendFlag(b, f, 32, "Alarm");
            appendFlag(b, f, 8, "Display");
            appendFlag(b, f, 2, "Polled");
            appendFlag(b, f, 16, "Asynch. Settings");
            appendFlag(b, f, 1, "Auto Off");
            appendFlag(b, f, 4, "Emissivity");
            return b.toString();
        }

        /**
         * Update text on connect button depending on connection state of the device.
         */
        public void updateConnectButton() {
            // Hidden first and shown only for a ready, connected device, so no other state
            // displays an old reading.
            batteryView.setVisibility(View.INVISIBLE);
            switch (device.getConnectionState()) {
                case CONNECTED:
                    // A connected device that is not ready yet gets a placeholder label that can't
                    // be clicked.
                    if (device.isReady()) {
                        setLabel(connectButton, "Connected", true);
                        batteryView.setVisibility(View.VISIBLE);
                    } else
                        setLabel(connectButton, "reading..", false);
                    break;
                case CONNECTING:
                case DISCONNECTING:
                    setLabel(connectButton, "wait..", false);
                    break;
                case UNSUPPORTED:
                    setLabel(connectButton, "unsupported", false);
                    break;
                case UNAVAILABLE:
                    setLabel(connectButton, "unavailable", false);
                    break;
                // Any state not listed above offers a clickable Connect.
                default:
                    setLabel(connectButton, "Connect", true);
                    break;
            }
        }

        public void bind(Thermometer device) {
            this.device = device;
        }

        @SuppressLint("SetTextI18n")
        public void updateViews() {
            nameView.setText(device.getUnitLabel());
            Thermometer.ConnectionState cs = device.getConnectionState();
            stateView.setText(cs.toString());
            updateConnectButton();
            // Text is refreshed only when the device is ready, using sensor 0. Example: "Temp :
            // 21.46 Battery : 80%". A missing reading shows "-". A cloud logger's sensor holds its
            // reading in getMinValue (its getValue is the alarm setting).
            if (device.isReady()) {
                float reading = device instanceof WifiDevice ? device.getSensor(0).getMinValue() : device.getSensor(0).getValue();
                batteryView.setText(String.format("Temp : %s Battery : %d%%", formatReading(reading), device.getBatteryLevel()));
            }
        }

        private void showInfoDialog(Thermometer device) {
            new AlertDialog.Builder(context)
                    .setTitle("Device Info")
                    .setMessage(buildInfoText(device))
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }

        private String buildInfoText(Thermometer device) {
            StringBuilder info = new StringBuilder();

            info.append("Manufacturer: ").append(device.getManufacturer()).append("\n");
            info.append("Model: ").append(device.getModel()).append("\n");
            info.append("Serial Number: ").append(device.getFirmwareVersion()).append("\n");
            info.append("Address: ").append(device.getSoftwareVersion()).append("\n");
            info.append("Hardware Version: ").append(device.getName()).append("\n");
            info.append("Firmware Version: ").append(device.getDescription()).append("\n");
            info.append("Software Version: ").append(device.getSensorLabel()).append("\n");
            info.append("Device Type: ").append(device.getDeviceType().toString()).append("\n");
            info.append("Features: ").append(featuresText(device)).append("\n");

            info.append("\n");

            // One block per sensor, numbered from 0, each followed by a blank line.
            for (int i = 0; i < device.getSensors().size(); i++) {
                info.append("Sensor " + i + ":").append("\n");
                info.append("Sensor " + i + " type: ").append(device.getSensor(i).getType().toString()).append("\n");
                info.append("Sensor " + i + " name: ").append(device.getSensor(i).getLabel()).append("\n");
                info.append("\n");
            }

            return info.toString();
        }


        private void showPopupMenu(ImageView menuImage) {

            PopupMenu popup = new PopupMenu(context, menuImage);
            MenuInflater inflater = popup.getMenuInflater();

            inflater.inflate(R.menu.device_popup_menu, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    // Choices are matched by title text, so the titles in R.menu.device_popup_menu
                    // decide which branch runs. Any unmatched title goes to onItemChanged.
                    if (item.getTitle().toString().equals("Info")) {
                        showInfoDialog(device);
                    } else if (item.getTitle().toString().equals("Delete")) {
                        listener.onItemRemoved(device);
                    } else if (item.getTitle().toString().equals("Settings")) {
                        openSettings(device);
                    } else {
                        listener.onItemChanged(device);
                    }
                    return true;
                }
            });

            popup.show();
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.connectButton:
                    try {
                        // If the device is not connected, measurement starts, the listener is
                        // told, and then other devices are dropped; otherwise the click
                        // disconnects it. Any exception is logged, and the click does nothing
                        // further.
                        Thermometer d = device;
                        if (!d.isConnected()){
                            d.startMeasurement();
                            listener.onItemClicked(d);
                            disconnectOthers(device);
                        }
                        else d.disconnect();
                        break;
                    } catch (Exception e) {
                        Log.e("DeviceListAdapter", "Connect action failed", e);
                    }
                    break;
                case R.id.menu_img:
                    showPopupMenu(menuImage);
                    break;

            }
        }
    }


    private void openSettings(Thermometer device) {
        Intent settingsActivity = new Intent(context, DeviceSettingsActivity.class);
        // The settings screen receives the device's getSoftwareVersion under the key
        // "deviceaddress".
        settingsActivity.putExtra("deviceaddress", device.getSoftwareVersion());
        context.startActivity(settingsActivity);
    }

}
