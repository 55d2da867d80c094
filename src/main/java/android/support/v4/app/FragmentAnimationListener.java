/*
 * Waits for a fragment's animation to end, then has the fragment manager carry the fragment on to
 * the state saved in mStateAfterAnimating.
 */
package android.support.v4.app;

import android.view.animation.Animation;

class FragmentAnimationListener implements Animation.AnimationListener
{
    final FragmentManagerImpl animator;
    final Fragment fragment;
    
    FragmentAnimationListener(final FragmentManagerImpl animator, final Fragment fragment) {
        this.animator = animator;
        this.fragment = fragment;
    }
    
    @Override
    public void onAnimationEnd(final Animation animation) {
        // The field is cleared before moveToState, so a repeated end callback finds null and does
        // nothing.
        if (this.fragment.mAnimatingAway != null) {
            this.fragment.mAnimatingAway = null;
            // The state change that was put off while the fragment animated goes ahead here,
            // towards the saved target state.
            this.animator.moveToState(this.fragment, this.fragment.mStateAfterAnimating, 0, 0, false);
        }
    }
    
    /**
     * Only the end of the animation matters, so repeat and start are left empty.
     */
    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
    
    @Override
    public void onAnimationStart(final Animation animation) {
    }
}
