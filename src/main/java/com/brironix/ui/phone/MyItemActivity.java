package com.brironix.ui.phone;

/**
 * My Items on phones: the same screen as on tablets.
 */
public class MyItemActivity extends com.brironix.ui.tablet.MyItemActivity {
}
