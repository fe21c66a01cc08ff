/*
 * Holds an editable list of name/value rows with checkboxes, whose default rows come from
 * getDefaultParameters through addDefaultItems. Typing and checking write straight back into the
 * ParameterItem objects in items. getItems exposes that live list, so callers read current values
 * from it. Bulk changes update the items and then call notifyDataSetChanged so visible rows
 * rebind.
 */
package com.garrotor.droid.foxwogx.v2.adpreview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.garrotor.droid.core.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ParameterListAdapter extends BaseAdapter
{
	/**
	 * Held only by addItem around its append.
	 */
	private final Object lock = new Object();
	private Context context;
	private boolean showCheckboxes = true;
	private ArrayList<ParameterItem> items = new ArrayList<ParameterItem>();

	public static class ParameterItem 
	{
		public ParameterItem(String name, String value) 
		{
			this.name = name;
			this.value = value;
		}

		public String name;
		public String value;
		public boolean checked;
	}

	public ParameterListAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Collects the rows first and removes them afterwards, because removing inside the for-each
	 * would throw ConcurrentModificationException. ParameterItem does not override equals, so
	 * removeAll matches by identity, and rows with equal name and value are still separate.
	 */
	public void removeCheckedItems() {
		List<ParameterItem> deletingItems = new ArrayList<ParameterItem>();

		for(ParameterItem item:items) {
			if(item.checked)
				deletingItems.add(item);
		}

		items.removeAll(deletingItems);

		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, not a copy, and changes made through it do not notify the view.
	 */
	public ArrayList<ParameterItem> getItems() {
		return items;
	}

	public int countCheckedItems() {
		int count = 0;

		for(ParameterItem item:items) {
			if(item.checked)
				count++;
		}

		return count;
	}

	/**
	 * Appends without notifying, so the caller must refresh the list. Calling it twice duplicates
	 * every default row.
	 */
	public void addDefaultItems() {
        ArrayList<Pair<String, String>> paramaters = getDefaultParameters();

        for (Pair<String, String> p : paramaters) {
			items.add(new ParameterItem(p.first, p.second));
		}
	}

	public void checkAll() {
		setAllChecked(true);
	}

	@Override
	public int getCount() {
		return items.size(); 
	}

	@Override
	public Object getItem(int position)  {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		final ParameterItem item = items.get(position);

		final ParameterViewHolder holder;

		if (convertView == null) 
		{
			holder = new ParameterViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.ad_preview_parameters_item, parent, false);

			holder.label = (TextView)convertView.findViewById(R.id.parameterLabel);
			holder.value = (EditText)convertView.findViewById(R.id.parameterValue);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.message_checkbox);

			convertView.setTag(holder);
		} 
		else 
			holder = (ParameterViewHolder)convertView.getTag();
		
		holder.label.setText(item.name);
		// a recycled view still carries the watcher of its previous position
		if (holder.valueWatcher != null)
			holder.value.removeTextChangedListener(holder.valueWatcher);
		holder.value.setText(item.value);
		// Each keystroke writes the full text into the row at the position bound here.
		holder.valueWatcher = new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			@Override
			public void afterTextChanged(Editable s)
			{
				items.get(position).value = s.toString();
			}
		};
		holder.value.addTextChangedListener(holder.valueWatcher);
		
		holder.checkBox.setVisibility(showCheckboxes ? View.VISIBLE:View.GONE);
		// Clearing the listener first stops setChecked from firing the previous row's listener,
		// which would copy this row's state into the item the recycled view showed before.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(item.checked);
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()  
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// Writes to the item captured at bind time, not to a position lookup.
				item.checked = isChecked;
			}
		});

		return convertView;
	}

	public void uncheckAll() {
		setAllChecked(false);
	}

	public void addItem(String name, String value) 
	{
		synchronized (lock)  {
			items.add(new ParameterItem(name, value));
		}

		notifyDataSetChanged();
	}

	private void setAllChecked(boolean isChecked) {
		for(ParameterItem item:items) {
			item.checked = isChecked;
		}

		notifyDataSetChanged();
	}

	/**
	 * Blank values reach the EditTexts through the rebind that notifyDataSetChanged triggers.
	 */
	public void clearValues() 
	{
		for(ParameterItem item:items)
			item.value = "";

		notifyDataSetChanged();
	}

	private static class ParameterViewHolder 
	{
		TextView label;
		EditText value;
		CheckBox checkBox;
		TextWatcher valueWatcher;
	}

    protected abstract ArrayList<Pair<String, String>> getDefaultParameters();
}
