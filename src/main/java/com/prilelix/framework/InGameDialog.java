/*
 * Shows an in-game menu as a dialog listing three actions: restart, show solution and test field.
 * Tapping an entry calls the matching method on the bimaru object and closes the dialog. The text
 * colour of each row depends on whether a browser is available.
 */
package com.prilelix.framework;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prilelix.bimaru.R;
import com.prilelix.bimaru.bimaru;

public class InGameDialog extends Dialog implements OnItemClickListener{

	public ListView					listView;
	ArrayAdapter<String>			arrayAdapter;
	private String[]				settings;
	private bimaru			        callBack;

	public InGameDialog(Context context, bimaru callBack)
	{
		super(context, R.style.TitleDialog);
		this.callBack = callBack;
		this.setTitle(callBack.getRString(R.string.info));
		// The order of this array fixes the positions that onItemClick handles. Reordering it
		// without changing onItemClick would make taps start the wrong actions.
		settings = new String[] {
			callBack.getRString(R.string.restart),
			callBack.getRString(R.string.showSolution),
			callBack.getRString(R.string.testField)
			};

		listView = new ListView(context);
		arrayAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, settings) {
		
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// The row is taken from the adapter and only recoloured, so recycled rows get
				// their colour set again each time they are shown.
				TextView view = (TextView) super.getView(position, convertView, parent);
				if (callBack.browserAvailable()) {
					view.setTextColor(context.getResources().getColor(R.color.about_dialog_textcolor));
				} else {
					view.setTextColor(context.getResources().getColor(R.color.about_dialog_textcolor_tv));
				}
				return view;
			}
		};
		
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		
		setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
		// Positions outside 0–2 do nothing and leave the dialog open.
		if (pos==0) {
			callBack.restartGame();
			dismiss();
		} else if (pos==1) {
			callBack.showSolution();
			dismiss();
		} else if (pos==2) {
			callBack.testField();
			dismiss();
		}
	}

	@Override
	public void cancel() {
		// Dismisses directly instead of going through the normal cancel path, so any cancel
		// listener set on this dialog is not notified.
		dismiss();
	}

}
