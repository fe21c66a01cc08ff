package com.garrotor.droid.foxwogx.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssRelativeLayout;

/**
 * Special type of <code>CssRelativeLayout</code> which is allowed to display only one
 * child (2 max) at a time.
 */
public class AnimRelativeLayout extends CssRelativeLayout {

    /**
     * Both flags are set together when a transition starts, and each animation's end clears only
     * its own. New transitions are refused until both are false.
     */
    private boolean inAnimating;
	private boolean outAnimating;
	/**
	 * Index of the shown child, either 0 or 1; the show methods act only when there are at least
	 * two children.
	 */
	private int currentIndex;

	public AnimRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		inAnimating = outAnimating = false;
		currentIndex = 0;
	}

	private boolean isAnimating() {
		return inAnimating || outAnimating;
	}
	
	/**
	 * Show first child of this Layout. If currentIndex is already the one then, 
	 * nothing gets done.
	 * 
	 * @return true if anything gets done, false otherwise
	 */
	public boolean showFirst() {
		VerveLogger.log("AnimRelativeLayout showFirst()");
		int childCount = getChildCount();
		if (childCount < 2 || currentIndex == 0 || isAnimating()) {
			return false;
		}
		inAnimating = outAnimating = true;
		currentIndex = 0;
		// Goes from child 1 to child 0, so child 1 is the outgoing view.
		showChild(1, currentIndex);
		return true;
	}

	/**
	 * Show second child of this Layout. If currentIndex is already the one then,
	 * nothing gets done.
	 * 
	 * @return true if anything gets done, false otherwise
	 */
	public boolean showSecond() {
		VerveLogger.log("AnimRelativeLayout showSecond()");
		int childCount = getChildCount();
		if (childCount < 2 || currentIndex == 1 || isAnimating()) {
			return false;
		}
		inAnimating = outAnimating = true;
		currentIndex = 1;
		showChild(0, currentIndex);
		return true;
	}	

	/**
	 * Show first child of this Layout. If currentIndex is already the one then, 
	 * nothing gets done.
	 * 
	 * @return true if anything gets done, false otherwise
	 */
	public boolean showFirstWithoutAnimation() {
		VerveLogger.log("AnimRelativeLayout showFirstWithoutAnimation()");
		int childCount = getChildCount();
		if (childCount < 2 || currentIndex == 0 || isAnimating()) {
			return false;
		}
		// The flags are not touched and the hidden child is not disabled; only visibility and
		// enabled state of the shown child change.
		currentIndex = 0;
		View child1 = getChildAt(0);
		child1.setVisibility(View.VISIBLE);
		child1.setEnabled(true);
		View child2 = getChildAt(1);
		child2.setVisibility(View.INVISIBLE);
		return true;		
	}
	
	/**
	 * Show second child of this Layout. If currentIndex is already the one then,
	 * nothing gets done.
	 * 
	 * @return true if anything gets done, false otherwise
	 */
	public boolean showSecondWithoutAnimation() {
		VerveLogger.log("AnimRelativeLayout showSecondWithoutAnimation()");
		int childCount = getChildCount();
		if (childCount < 2 || currentIndex == 1 || isAnimating()) {
			return false;
		}
		currentIndex = 1;
		View child1 = getChildAt(0);
		child1.setVisibility(View.INVISIBLE);
		View child2 = getChildAt(1);
		child2.setVisibility(View.VISIBLE);
		child2.setEnabled(true);
		return true;
	}	

	public boolean showNext() {
		VerveLogger.log("AnimRelativeLayout showNext()");
		int childCount = getChildCount();
		if (isAnimating()) {
			return false;
		} 
		// Works only with exactly two children. The index wraps, so 0 goes to 1 and 1 goes to 2,
		// which becomes 0.
		if (childCount == 2) {
			inAnimating = outAnimating = true;
			int oldCurrentIndex = currentIndex;
			currentIndex++;
			if (currentIndex >= childCount) {
				currentIndex = 0;
			}
			showChild(oldCurrentIndex, currentIndex);
		} else {
			return false;
		}
		return true;
	}

	private void showChild(int currentPos, int nextPos) {
		VerveLogger.log("AnimRelativeLayout showChild - current(" + currentPos + "), next(" + nextPos + ")");
		// Both children must be ViewGroups, or these casts throw ClassCastException.
		final ViewGroup nextView = (ViewGroup) getChildAt(nextPos);
		final ViewGroup currentView = (ViewGroup) getChildAt(currentPos);

		// Both animations are chosen by the outgoing position. Leaving 0 uses BottomRotateUp in
		// and RotateUp out; leaving 1 uses RotateDown in and BottomRotateDown out.
		Animation inAnimation = getInAnimation(currentPos);
		Animation outAnimation = getOutAnimation(currentPos);

		// Both listeners do the same visibility work, so the end state is set by whichever
		// animation ends first. Each one clears only its own flag.
		inAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override 
			public void onAnimationEnd(Animation animation) { 
				inAnimating = false;
				nextView.setVisibility(View.VISIBLE);
				currentView.setVisibility(View.INVISIBLE);
			}	
			@Override 
			public void onAnimationRepeat(Animation animation) {}
			@Override 
			public void onAnimationStart(Animation animation) {
				// Both views stay visible while the animation runs. The outgoing one is disabled
				// so its touches are swallowed.
				enableAndFocus(nextView);
				nextView.setVisibility(View.VISIBLE);
				disableView(currentView);
				currentView.setVisibility(View.VISIBLE);
			}
		});
		outAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override 
			public void onAnimationEnd(Animation animation) { 
				outAnimating = false;
				nextView.setVisibility(View.VISIBLE);
				currentView.setVisibility(View.INVISIBLE);
			}	
			@Override 
			public void onAnimationRepeat(Animation animation) {}
			@Override 
			public void onAnimationStart(Animation animation) {
				enableAndFocus(nextView);
				nextView.setVisibility(View.VISIBLE);
				disableView(currentView);
				currentView.setVisibility(View.VISIBLE);
			}
		});

		// The listeners are attached before the animations start, so the start callbacks are not
		// missed.
		nextView.startAnimation(inAnimation);
		currentView.startAnimation(outAnimation);
	}

	private void disableView(View view) {
		view.setEnabled(false);
	}

	private void enableAndFocus(View view) {
		view.setEnabled(true);
		view.requestFocus();
	}

	private Animation getInAnimation(int currentPos) {
		if (currentPos == 0) {
			VerveLogger.log("AnimRelativeLayout in animation = BottomRotateUpAnimation");
			return new BottomRotateUpAnimation();
		} else {
			VerveLogger.log("AnimRelativeLayout in animation = RotateDownAnimation");
			return new RotateDownAnimation();
		}
	}

	private Animation getOutAnimation(int currentPos) {
		if (currentPos == 0) {
			VerveLogger.log("AnimRelativeLayout out animation = RotateUpAnimation");
			return new RotateUpAnimation();
		} else {
			VerveLogger.log("AnimRelativeLayout out animation = BottomRotateDownAnimation");
			return new BottomRotateDownAnimation();
		}
	}
	
    public AnimRelativeLayout(Context context) {
		super(context);
	}

    public AnimRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
