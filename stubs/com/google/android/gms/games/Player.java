// Stand-in for the games SDK's player.
package com.google.android.gms.games;

public class Player {
}
