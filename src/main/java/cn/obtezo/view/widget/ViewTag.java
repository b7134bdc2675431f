package cn.obtezo.view.widget;

/**
 * Marks a screen whose views are found by ViewModel tag.
 */
public interface ViewTag {
}
