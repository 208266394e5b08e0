/* Stand-in for the unserved coverflow library: the page transformer that shrinks the side pages, and its builder. */
package com.will.coverflow;

import android.support.v4.view.LinkagePager;
import android.support.v4.view.ViewPager;
import android.view.View;

public class CoverFlow implements ViewPager.PageTransformer {
    private final float scale;
    private final float space;

    CoverFlow(float scale, float space) {
        this.scale = scale;
        this.space = space;
    }

    @Override
    public void transformPage(View page, float position) {
        float s = 1 - Math.min(1f, Math.abs(position)) * scale;
        page.setScaleX(s);
        page.setScaleY(s);
        page.setTranslationX(-position * space);
    }

    /** Builder: the pager, its page margin, the scale of the side pages, the space taken off between pages; build() sets them. */
    public static class Builder {
        private LinkagePager pager;
        private float margin;
        private float scale;
        private float space;

        public Builder withLinkage(LinkagePager pager) {
            this.pager = pager;
            return this;
        }

        public Builder pagerMargin(float margin) {
            this.margin = margin;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder spaceSize(float space) {
            this.space = space;
            return this;
        }

        public CoverFlow build() {
            CoverFlow transformer = new CoverFlow(scale, space);
            pager.setPageMargin((int) margin);
            pager.setPageTransformer(false, transformer);
            return transformer;
        }
    }
}
