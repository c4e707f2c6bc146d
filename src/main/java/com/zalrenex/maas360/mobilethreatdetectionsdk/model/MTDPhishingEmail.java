/*
 * Holds one phishing email's sender, received time and subject, read from and written to the JSON
 * keys from, receivedTime and subject through Gson's SerializedName annotations. Equality and
 * hashing use all three fields, and two null strings count as equal.
 */
package com.zalrenex.maas360.mobilethreatdetectionsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Phishing email info.
 */
public class MTDPhishingEmail {

	@SerializedName("from")
	private String from;

	@SerializedName("receivedTime")
	private long receivedTime;

	@SerializedName("subject")
	private String subject;

	/**
	 * The time argument is stored as receivedTime; nothing checks any of the three values.
	 */
	public MTDPhishingEmail(String from, long time, String subject) {
		super();
		this.from = from;
		this.receivedTime = time;
		this.subject = subject;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof MTDPhishingEmail))
			return false;
		MTDPhishingEmail other = (MTDPhishingEmail) obj;
		// Compares from so that null matches only null, then checks receivedTime and subject the
		// same way.
		if (from == null) {
			if (other.from != null)
				return false;
		} else if (!from.equals(other.from))
			return false;
		if (receivedTime != other.receivedTime)
			return false;
		if (subject == null) {
			if (other.subject != null)
				return false;
		} else if (!subject.equals(other.subject))
			return false;
		return true;
	}

	public String getFrom() {
		return from;
	}

	public long getReceivedTime() {
		return receivedTime;
	}

	public String getSubject() {
		return subject;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((from == null) ? 0 : from.hashCode());
		// Folds the 64-bit time into an int by XOR-ing its high and low halves; for example 2^32 +
		// 1 becomes 2^32 ^ 1 and then 0 after the int cast.
		result = prime * result + (int) (receivedTime ^ (receivedTime >>> 32));
		result = prime * result + ((subject == null) ? 0 : subject.hashCode());
		return result;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Override
	public String toString() {
		return "MTDPhishingEmail [from=" + from + ", receivedTime="
				+ receivedTime + ", subject=" + subject + "]";
	}

}
