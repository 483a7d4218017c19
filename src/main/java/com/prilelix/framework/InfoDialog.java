/*
 * Builds the Info menu as a titled dialog holding a plain list whose rows depend on two flags of
 * the game activity: whether a browser is available and whether play services are available. The
 * constructor picks one of four label arrays, wraps it in an ArrayAdapter that recolours each row,
 * and registers the dialog as the list's click listener. onItemClick maps the tapped row back to
 * an action on the game activity and then dismisses the dialog. The row order built in the
 * constructor and the position checks must therefore stay in step.
 */
package com.prilelix.framework;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prilelix.bimaru.R;
import com.prilelix.bimaru.bimaru;

public class InfoDialog extends Dialog implements AdapterView.OnItemClickListener
{
	public ListView listView;
	ArrayAdapter<String> arrayAdapter;
	private bimaru callBack;
	private String[] settings;
	
	public InfoDialog(final Context context, bimaru outerClass)
	{
		super(context, R.style.TitleDialog);
		callBack = outerClass;
		setTitle(callBack.getRString(R.string.info));
		// The four branches give 6, 4, 5 or 3 rows. Rules, about and more games are rows 0 to 2 in
		// all of them, so only rows 3 and up differ between layouts.
		if (callBack.browserAvailable())
		{
			if (callBack.playServicesAvailable)
			{
				settings = new String[6];
				settings[0] = callBack.getRString(R.string.rules);
				settings[1] = callBack.getRString(R.string.about);
				settings[2] = callBack.getRString(R.string.moreGames);
				settings[3] = callBack.getRString(R.string.showAchievements);
				settings[4] = callBack.getRString(R.string.showLeaderboards);
				settings[5] = callBack.getRString(R.string.contactSupport);
			}
			else
			{
				settings = new String[4];
				settings[0] = callBack.getRString(R.string.rules);
				settings[1] = callBack.getRString(R.string.about);
				settings[2] = callBack.getRString(R.string.moreGames);
				settings[3] = callBack.getRString(R.string.contactSupport);
			}
		}
		else if (callBack.playServicesAvailable)
		{
			settings = new String[5];
			settings[0] = callBack.getRString(R.string.rules);
			settings[1] = callBack.getRString(R.string.about);
			settings[2] = callBack.getRString(R.string.moreGames);
			settings[3] = callBack.getRString(R.string.showAchievements);
			settings[4] = callBack.getRString(R.string.showLeaderboards);
		}
		else
		{
			settings = new String[3];
			settings[0] = callBack.getRString(R.string.rules);
			settings[1] = callBack.getRString(R.string.about);
			settings[2] = callBack.getRString(R.string.moreGames);
		}
		listView = new ListView(context);
		arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, settings)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					View view =super.getView(position, convertView, parent);
					TextView textView=(TextView) view.findViewById(android.R.id.text1);
					// The colour is chosen on each getView call from the current browser flag,
					// using the _tv colour resource when no browser is available.
					if (callBack.browserAvailable()) textView.setTextColor(context.getResources().getColor(R.color.about_dialog_textcolor));
					else textView.setTextColor(context.getResources().getColor(R.color.about_dialog_textcolor_tv));
					return view;
				}
			};
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Cancelling only dismisses the dialog, so the base Dialog cancel path and any cancel listener
	 * set on it are bypassed.
	 */
	@Override
	public void cancel()
	{
		dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id)
	{
		if (position == 0)
		{
			callBack.showInstructions();
			this.dismiss();
		}
		else if (position == 1)
		{
			callBack.showAbout();
			this.dismiss();
		}
		else if (position == 2)
		{
			callBack.showMoreGames();
			this.dismiss();
		}
		else if (position == 3)
		{
			// Row 3 is achievements in both play services layouts and contact support in the
			// four-row layout built with a browser but without play services. The flag is read at
			// click time, so it has to match the value used when the list was built.
			if (callBack.playServicesAvailable) callBack.showAchievements();
			else callBack.showContactSupport();
			this.dismiss();
		}
		else if (position == 4)
		{
			// Row 4 exists only in the five- and six-row layouts, and both are built only when
			// play services are available.
			if (callBack.playServicesAvailable) callBack.showLeaderboardDialog();
			else callBack.showContactSupport();
			this.dismiss();
		}
		else if (position == 5)
		{
			// Row 5 exists only in the six-row layout, which is built with both a browser and play
			// services.
			callBack.showContactSupport();
			this.dismiss();
		}			
	}
}
