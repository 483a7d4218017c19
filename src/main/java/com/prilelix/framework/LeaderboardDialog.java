/*
 * Shows a titled list of five leaderboard entries, one per difficulty level, and opens the chosen
 * level's leaderboard through the game activity. Each label is composed at construction from the
 * leaderboard, level and levelN strings joined with spaces. The row index maps to a 1-based level
 * number, so the array order must match the level numbering that showLeaderboard expects.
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

public class LeaderboardDialog extends Dialog implements AdapterView.OnItemClickListener
{
	public ListView listView;
	ArrayAdapter<String> arrayAdapter;
	private bimaru callBack;
	private String[] settings;
	
	public LeaderboardDialog(final Context context, bimaru outerClass)
	{
		super(context, R.style.TitleDialog);
		callBack = outerClass;
		setTitle(callBack.getRString(R.string.showLeaderboards));
		settings = new String[5];
		// Each label joins three localized strings, such as leaderboard, level and level1. Row 0
		// always stands for level 1, and so on up to row 4 for level 5.
		settings[0] = callBack.getRString(R.string.leaderboard) + " " + callBack.getRString(R.string.level) + " " + callBack.getRString(R.string.level1);
		settings[1] = callBack.getRString(R.string.leaderboard) + " " + callBack.getRString(R.string.level) + " " + callBack.getRString(R.string.level2);
		settings[2] = callBack.getRString(R.string.leaderboard) + " " + callBack.getRString(R.string.level) + " " + callBack.getRString(R.string.level3);
		settings[3] = callBack.getRString(R.string.leaderboard) + " " + callBack.getRString(R.string.level) + " " + callBack.getRString(R.string.level4);
		settings[4] = callBack.getRString(R.string.leaderboard) + " " + callBack.getRString(R.string.level) + " " + callBack.getRString(R.string.level5);
		listView = new ListView(context);
		arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, settings)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view =super.getView(position, convertView, parent);
				TextView textView=(TextView) view.findViewById(android.R.id.text1);
				// The text colour follows the browser flag at draw time and falls back to the _tv
				// colour resource.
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
	 * Cancelling only dismisses the dialog, so any cancel listener set on it is not notified.
	 */
	@Override
	public void cancel()
	{
		dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id)
	{
		// Converts the 0-based row to a level number. For example, tapping the third row (position
		// 2) calls showLeaderboard(3).
		callBack.showLeaderboard(position+1);
		this.dismiss();
	}
}
