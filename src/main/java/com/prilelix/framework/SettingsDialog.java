/*
 * Presents the settings menu as a titled list whose length depends on browser availability and on
 * the ad consent state. The constructor derives an eea flag from the browser flag, the age
 * verification result and the consent status, then picks a two-, four- or five-row layout.
 * onItemClick toggles shared GameConstants flags or delegates to the game activity, then dismisses
 * the dialog. Each row keeps the same position in every layout, so one set of index checks serves
 * all three.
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

import com.prilelix.bimaru.GameConstants;
import com.prilelix.bimaru.R;
import com.prilelix.bimaru.bimaru;
import com.google.android.ump.ConsentInformation;

public class SettingsDialog extends Dialog implements AdapterView.OnItemClickListener
{
	public ListView listView;
	ArrayAdapter<String> arrayAdapter;
	private bimaru callBack;
	private String entryMethod;
	private String[] settings;
	
	public SettingsDialog(final Context context, bimaru outerClass)
	{
		super(context, R.style.TitleDialog);
		callBack = outerClass;
		setTitle(callBack.getRString(R.string.settings));
		boolean browser = callBack.browserAvailable();
		// eea starts as a copy of browser. Without a browser it stays false, and neither age
		// verification nor the consent status is queried.
		boolean eea = browser;
		// The entry row names the method the user would switch to, not the active one: with
		// classicEntry true it reads quick entry.
		if (GameConstants.classicEntry) entryMethod = callBack.getRString(R.string.quickEntry);
		else entryMethod = callBack.getRString(R.string.classicEntry);
		if (eea)
		{
			// ad choices are offered only if the user is not confirmed to be a minor
			// and the consent status is OBTAINED or REQUIRED
			eea = !(callBack.ageVerification.confirmationIsValid() && !callBack.ageVerification.userIsAdult())
					&& (callBack.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED
					|| callBack.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED);
		}
		// Without a browser only the first two rows are shown. The entry, age verification and ad
		// choices rows need a browser, and ad choices also needs eea to be true.
		if (!browser)
		{
			settings = new String[2];
			settings[0] = callBack.getRString(R.string.resetHighscore);
			settings[1] = callBack.getRString(R.string.toggleClock);
	     }
		else if (!eea)
		{
			settings = new String[4];
			settings[0] = callBack.getRString(R.string.resetHighscore);
			settings[1] = callBack.getRString(R.string.toggleClock);
			settings[2] = entryMethod;
			settings[3] = callBack.getRString(R.string.menuAgeVerification);
		}
		else
		{
			settings = new String[5];
			settings[0] = callBack.getRString(R.string.resetHighscore);
			settings[1] = callBack.getRString(R.string.toggleClock);
			settings[2] = entryMethod;
			settings[3] = callBack.getRString(R.string.menuAgeVerification);
			settings[4] = callBack.getRString(R.string.menuAdChoices);
		}
		listView = new ListView(context);
		arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, settings)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view =super.getView(position, convertView, parent);
				TextView textView=(TextView) view.findViewById(android.R.id.text1);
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
			callBack.showClearHighscoreDialog();
			this.dismiss();
		}
		else if (position == 1)
		{
			// This flips the global clock flag, and the repaint makes the change visible right
			// away.
			GameConstants.displayClock = !GameConstants.displayClock;
			callBack.postRepaint();
			this.dismiss();
		}
		else if (position == 2)
		{
			// The flag is toggled before the toast so the message names the newly active method.
			// The button field dimensions are then recomputed before the repaint.
			GameConstants.classicEntry = !GameConstants.classicEntry;
			if (GameConstants.classicEntry) callBack.showToast(callBack.getRString(R.string.classicEntry) + " " + callBack.getRString(R.string.activated));
			else callBack.showToast(callBack.getRString(R.string.quickEntry) + " " + callBack.getRString(R.string.activated));
			callBack.playfield.buttonField.setDimensions();
			callBack.postRepaint();
			this.dismiss();
		}
		else if (position == 3)
		{
			// Row 3 only appears when a browser was available at construction. The flag is checked
			// again at click time, with a not-available toast otherwise.
			if (callBack.browserAvailable())
			{
				callBack.ageVerification.checkAge();
			}
			else callBack.showToast(callBack.getRString(R.string.notAvailable));
			this.dismiss();
		}
		else if (position == 4)
		{
			// Row 4 exists only in the five-row layout, which requires eea to have been true when
			// the list was built.
			callBack.loadConsentForm(true);
			this.dismiss();
		}
	}
}
