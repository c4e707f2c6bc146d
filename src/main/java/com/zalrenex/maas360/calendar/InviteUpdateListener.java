package com.zalrenex.maas360.calendar;

/**
 * Callback that receives an Agenda.Update whenever an invite changes.
 */
public interface InviteUpdateListener {
	public void onInviteUpdate(Agenda.Update agendaUpdate);
}
