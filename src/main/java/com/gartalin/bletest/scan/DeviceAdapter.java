/*
 * Supplies a RecyclerView with BLE devices from a list that the adapter shares with its callers:
 * the activity adds to or clears the same list that getDevices returns, then notifies the adapter
 * itself. Each row shows a display nick, the MAC with its RSSI, and edit and remove icons that are
 * visible only in edit mode. Clicks on a row call back into the presenter to log in, to remove
 * after a confirm dialog, or to edit. Each click looks up its device from the holder's adapter
 * position at the moment of the click.
 */
package com.gartalin.bletest.scan;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartalin.bletest.R;
import com.gartalin.bletest.base.BleDevice;

import java.util.ArrayList;
import java.util.List;

class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {
    private List<BleDevice> devices = new ArrayList<>();
    private ScanPresenter presenter;
    private boolean isEditMode;

    DeviceAdapter(ScanPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        BleDevice data = devices.get(position);
        String nick = data.getNick();
        // The stored nick "SWEI" is displayed as "Great world", and any other nick is displayed
        // unchanged.
        if(nick.equals("SWEI")){
            nick = "Great world";
        }
        holder.nameTx.setText(nick);
        // A device with RSSI -60 renders as its MAC followed by " (-60 dbm)".
        holder.macTx.setText(String.format("%s (%d dbm)", data.getMac(), data.getRssi()));
        if (isEditMode) {
            holder.removeIcon.setVisibility(View.VISIBLE);
            holder.editIcon.setVisibility(View.VISIBLE);
        } else {
            holder.removeIcon.setVisibility(View.GONE);
            holder.editIcon.setVisibility(View.GONE);
        }
        // An RSSI of -127 or lower greys the name, and anything above that, such as -90, paints it
        // blue.
        if(data.getRssi()<= -127){
            holder.nameTx.setTextColor(Color.LTGRAY);
        }else{
            holder.nameTx.setTextColor(Color.BLUE);
        }
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean isEditMode) {
        // Every row is rebound so that the icons appear or hide at once.
        this.isEditMode = isEditMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    List<BleDevice> getDevices() {
        return devices;
    }

    /**
     * Swaps the list reference without notifying, so the caller must refresh the view afterwards.
     */
    void setDevices(List<BleDevice> devices) {
        this.devices = devices;
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView nameTx;
        TextView macTx;
        ImageView removeIcon;
        ImageView editIcon;

        DeviceViewHolder(View itemView) {
            super(itemView);
            nameTx = itemView.findViewById(R.id.name_tx);
            macTx = itemView.findViewById(R.id.mac_tx);
            removeIcon = itemView.findViewById(R.id.remove_icon);
            editIcon = itemView.findViewById(R.id.edit_icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("login", "start");
                    // The position is read at click time, so it reflects inserts and removals made
                    // since the row was bound. Login gets this row's MAC together with fixed name
                    // and password strings.
                    presenter.login(devices.get(getAdapterPosition()).getMac(),"SWEI","054321");
                }
            });
            removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The position is read again only when OK is pressed, so the removal targets
                    // whatever row the holder shows at that moment.
                    new AlertDialog.Builder(v.getContext()).setTitle("Delete device")
                            .setMessage("Are you sure you want to remove the device?")
                            .setNegativeButton("cancal", null)
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    presenter.remove(devices.get(getAdapterPosition()).getMac(), getAdapterPosition());
                                }
                            })
                            .create()
                            .show();
                }
            });
            editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.edit(devices.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }
}
