/*
 * Empty abstract base for action-bar activities; it declares no members of its own.
 */
package com.pa.calllog.tracker;

import android.support.v7.app.ActionBarActivity;

public abstract class ParentNavDrawerActivity extends ActionBarActivity {
}
