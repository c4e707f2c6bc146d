/*
 * Wraps a list of MTDPhishingEmail under the JSON key phishingEmails. Equality and hashing defer
 * to the list, so two wrappers match when their lists hold equal emails in the same order.
 */
package com.zalrenex.maas360.mobilethreatdetectionsdk.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class MTDPhishingEmails {
	@SerializedName("phishingEmails")
	private List<MTDPhishingEmail> phishingEmails;

	/**
	 * Sets the list exactly as setPhishingEmails does; it is an ordinary void method, so the class
	 * keeps only its default constructor.
	 */
	public void MailiciousEmails(List<MTDPhishingEmail> phishingEmails) {
		this.phishingEmails = phishingEmails;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof MTDPhishingEmails))
			return false;
		MTDPhishingEmails other = (MTDPhishingEmails) obj;
		if (phishingEmails == null) {
			if (other.phishingEmails != null)
				return false;
		} else if (!phishingEmails.equals(other.phishingEmails))
			return false;
		return true;
	}

	public List<MTDPhishingEmail> getPhishingEmails() {
		return phishingEmails;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null list adds 0, so the hash is then 31.
		result = prime * result
				+ ((phishingEmails == null) ? 0 : phishingEmails.hashCode());
		return result;
	}
	public void setPhishingEmails(List<MTDPhishingEmail> phishingEmails) {
		this.phishingEmails = phishingEmails;
	}
	@Override
	public String toString() {
		return "MTDPhishingEmails [phishingEmails=" + phishingEmails + "]";
	}

}
