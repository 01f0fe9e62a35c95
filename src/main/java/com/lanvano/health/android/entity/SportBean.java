/*
 * Describes one sport entry: its label, icon, description, readiness and device sport mode.
 */
package com.lanvano.health.android.entity;

import com.android.mltcode.blecorelib.mode.SportsMode;

import java.io.Serializable;

public class SportBean implements Serializable {

	public String name;
	public boolean isReady = false;
	public int icon;
	public String des;
	public SportsMode mode;
}
