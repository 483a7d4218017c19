// Stand-in for the games SDK's achievements client: it logs what it is given.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    public void unlock(String id) {
        Log.i("PlayGames", "unlock " + id);
    }

    public void increment(String id, int steps) {
        Log.i("PlayGames", "increment " + id + " " + steps);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
