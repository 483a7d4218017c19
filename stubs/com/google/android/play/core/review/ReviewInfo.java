// Stand-in for the review SDK's flow token.
package com.google.android.play.core.review;

public class ReviewInfo {
}
