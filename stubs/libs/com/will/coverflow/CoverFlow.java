/* Stand-in for the unserved coverflow library: the page transformer that shrinks the side pages, and its builder a_3. */
package com.will.coverflow;

import android.support.v4.view.LinkagePager;
import android.support.v4.view.ViewPager;
import android.view.View;

public class a_2 implements ViewPager.PageTransformer {
    private final float scale;
    private final float space;

    a_2(float scale, float space) {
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

    /** Builder: a(pager), b(page margin), a(scale of the side pages), c(space taken off between pages), a() builds. */
    public static class a_3 {
        private LinkagePager pager;
        private float margin;
        private float scale;
        private float space;

        public a_3 a(LinkagePager pager) {
            this.pager = pager;
            return this;
        }

        public a_3 b(float margin) {
            this.margin = margin;
            return this;
        }

        public a_3 a(float scale) {
            this.scale = scale;
            return this;
        }

        public a_3 c(float space) {
            this.space = space;
            return this;
        }

        public a_2 a() {
            a_2 transformer = new a_2(scale, space);
            pager.setPageMargin((int) margin);
            pager.setPageTransformer(false, transformer);
            return transformer;
        }
    }
}
