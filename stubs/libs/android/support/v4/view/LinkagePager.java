/* Stand-in for the unserved coverflow library's linked pager: a ViewPager that can keep a second pager scrolled with it. */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class LinkagePager extends ViewPager {

    private LinkagePager linked;
    private boolean following;
    private int scrollState = SCROLL_STATE_IDLE;

    public LinkagePager(Context context) {
        super(context);
    }

    public LinkagePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** While this pager moves, the linked one is scrolled along (its page transformer and listeners see it); once this one rests, the linked one takes its page. */
    public void setLinkagePager(LinkagePager pager) {
        if (linked == null) {
            addOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if (following || linked == null) return;
                    int step = linked.getWidth() - linked.getPaddingLeft() - linked.getPaddingRight() + linked.getPageMargin();
                    linked.following = true;
                    linked.scrollTo((int) ((position + positionOffset) * step), linked.getScrollY());
                    linked.onPageScrolled(position, positionOffset, (int) (positionOffset * step));
                    linked.following = false;
                }

                @Override
                public void onPageSelected(int position) {
                    if (scrollState == SCROLL_STATE_IDLE) syncLinked();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    scrollState = state;
                    if (state == SCROLL_STATE_IDLE) syncLinked();
                }
            });
        }
        linked = pager;
    }

    private void syncLinked() {
        if (following || linked == null) return;
        linked.following = true;
        linked.setCurrentItem(getCurrentItem(), false);
        linked.following = false;
    }
}
