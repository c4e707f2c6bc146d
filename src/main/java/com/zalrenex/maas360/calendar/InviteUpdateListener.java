package com.zalrenex.maas360.calendar;

/**
 * Callback that receives the drawer item picked (a view, a calendar or the settings).
 */
public interface InviteUpdateListener {
	public void onInviteUpdate(DrawerAdapter.DrawerItem agendaUpdate);
}
