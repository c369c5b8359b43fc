package com.elnelio.viewpagerindicator;

/**
 * ViewPager 页码指示器接口（ViewPagerIndicator 库）。
 */
public interface PageIndicator extends com.viewpagerindicator.PageIndicator {
}
