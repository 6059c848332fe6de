/*
 * Callback for switching a pager to the page at a given index.
 */
package com.obroria.jelly.chat;

public interface pagerInterface {
    void changePage(int pageIndex);
}
