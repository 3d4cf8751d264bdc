/*
 * Binds a list of maps to item_device rows for a device chooser. Each map holds the "device_name"
 * and "device_address" keys, as BluetoothManagerUtil fills them.
 */
package com.telbevo.hurubar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbevo.hurubra.R;

import java.util.ArrayList;
import java.util.HashMap;

/** A row per found device: its name and address. */
public class DeviceListAdapter extends BaseAdapter {
	ArrayList<HashMap<String, String>> list;
	Context context;

	public DeviceListAdapter(ArrayList<HashMap<String, String>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Swaps in the new list reference without copying it, then asks the attached view to redraw
	 * every row.
	 */
	public void notifymDataSetChanged(ArrayList<HashMap<String, String>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row scrolled off screen comes back as convertView and is reused, so a row is inflated
		// only on its first use.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
		}
		HashMap<String, String> device = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_device_name)).setText(device.get("device_name"));
		((TextView) convertView.findViewById(R.id.tv_device_address)).setText(device.get("device_address"));
		return convertView;
	}
}
