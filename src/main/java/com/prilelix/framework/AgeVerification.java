/*
 * Asks the user once whether they are a child or an adult and remembers the answer with the time
 * it was given. checkAge builds and shows a dialog that cannot be cancelled, so one of its choices
 * must be picked; onClick stores the choice and reports it back through
 * actionAgeVerificationStatus. An answer counts only for one year after it was given. Both fields
 * can be saved to and loaded from SharedPreferences or a Bundle so the answer survives restarts.
 */
package com.prilelix.framework;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.prilelix.bimaru.R;
import com.prilelix.bimaru.bimaru;

import java.util.Calendar;

public class AgeVerification implements View.OnClickListener {
	private bimaru		app;
	private Dialog		verification;
	private boolean		isAdult = false;
	private Calendar	lastConfirmed;

	public AgeVerification(bimaru app) {
		this.app = app;
		// Backdating the timestamp makes userIsAdult return false until the user actually answers.
		lastConfirmed = Calendar.getInstance();
		// Initialize as very old date: 10 years ago
		lastConfirmed.set(Calendar.YEAR, lastConfirmed.get(Calendar.YEAR) - 10);
		Log.i("FindTheShips", "Age Verification - Initialize lastConfirmed date to " + lastConfirmed.toString());
	}

	// Age verification is only valid, if it was confirmed within the last year
	public boolean userIsAdult() {
		return (isAdult && confirmationIsValid());
	}
	
	// Age verification is only valid, if it was confirmed within the last year
	public boolean confirmationIsValid() {
		// Cutoff is now minus one year. Example: an answer given 13 months ago is before the
		// cutoff and is invalid; one given 11 months ago is after it and is valid.
		Calendar today = Calendar.getInstance(); 
		today.set(Calendar.YEAR, today.get(Calendar.YEAR) - 1);
		
		Log.i("FindTheShips", "Age Verification - confirmationIsValid()");
		Log.i("FindTheShips", "Last Year = "+today.toString());
		Log.i("FindTheShips", "Last Confirmed = "+lastConfirmed.toString());
		Log.i("FindTheShips", "confirmationIsValid = "+String.valueOf(lastConfirmed.after(today)));
		
		return (lastConfirmed.after(today));
	}

	// Store adult confirmation with current date
	private void setValues(boolean adult) {
		isAdult = adult;		
		// Each answer restarts the one-year validity period from now.
		lastConfirmed = Calendar.getInstance();
	}

	public void checkAge() {
		// The dialog is built only on the first call and reused afterwards. Listeners go on the
		// layouts as well as the buttons, so tapping anywhere in a choice's area counts.
		if (verification==null) {
			verification = new Dialog(app, R.style.TitleDialog);
			verification.setContentView(R.layout.age_verification_dialog);
			verification.setCanceledOnTouchOutside(false);
			verification.setCancelable(false);
			verification.setTitle(R.string.ageVerificationTitle);
			TextView tv = (TextView) verification.findViewById(R.id.ageVerificationTextView);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			verification.findViewById(R.id.button_kid).setOnClickListener(this);
			verification.findViewById(R.id.button_adult).setOnClickListener(this);
			verification.findViewById(R.id.layout_kid).setOnClickListener(this);
			verification.findViewById(R.id.layout_adult).setOnClickListener(this);
		}
		// Skipping the show when the dialog is already visible avoids stacking it; skipping it
		// while the activity is finishing avoids opening a window on a closing screen.
		if (!verification.isShowing() && !app.isFinishing()) {
			verification.show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.button_kid || v.getId()==R.id.layout_kid) {
			setValues(false);
		} else if (v.getId()==R.id.button_adult || v.getId()==R.id.layout_adult) {
			setValues(true);
		}
		// A click from any other view changes nothing but still closes the dialog and reports the
		// current status.
		if (verification.isShowing()) verification.dismiss();
		app.actionAgeVerificationStatus(userIsAdult());
	}
	
	public void saveToPreferences(SharedPreferences.Editor ed) {
		ed.putLong("lastConfirmed", lastConfirmed.getTimeInMillis());
		ed.putBoolean("isAdult", isAdult);
	}
	
	public void getFromPreferences(SharedPreferences prefs) {
		// A missing key gives time 0, which is far older than a year, so the stored answer is
		// treated as invalid.
		lastConfirmed.setTimeInMillis(prefs.getLong("lastConfirmed", 0));
		isAdult = prefs.getBoolean("isAdult", false);
	}
	
	public void restoreState(Bundle state) {
		if (state!=null) {
			lastConfirmed.setTimeInMillis(state.getLong("lastConfirmed", 0));
			isAdult = state.getBoolean("isAdult", false);
		} else {
			// Without saved state the answer is cleared and counts as expired.
			lastConfirmed.setTimeInMillis(0);
			isAdult = false;
		}
	}
	
	public Bundle saveState() {
		Bundle state = new Bundle();
		state.putLong("lastConfirmed", lastConfirmed.getTimeInMillis());
		state.putBoolean("isAdult", isAdult);
		return state;
	}

}
