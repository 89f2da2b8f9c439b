/*
 * Data holder for one contact, with getters and setters and a copy method. The text fields other
 * than name default to empty strings. setPerson copies every field except the raw contact id, so
 * an object can take another contact's data while still pointing at its own phone contact.
 */
package com.dorratra.module.oa.support.web.provider;

/**
 * One contact as ContactProvider moves it between the phone's contacts and the server: the raw
 * contact id on the phone, the name, note (group), company, job, and the phone numbers and mail
 * addresses, several of a kind joined with commas.
 */
public class Person {
	/**
	 * The fields are package-private, so classes in this package can read them without the
	 * getters.
	 */
	long rawContactsId;
	/**
	 * Unlike the fields below, name has no default, so it stays null until it is set.
	 */
	String name;
	// empty, not null, where a contact has none: ContactProvider splits each of them on commas
	String group = "";
	String company = "";
	String job = "";
	String workPhone = "";
	String homePhone = "";
	String handset = "";
	String fax = "";
	String email = "";

	/**
	 * Takes over the data of another contact (its raw contact id stays this one's).
	 */
	public void setPerson(Person person) {
		// Copies the String references as they are, including any null the other contact holds,
		// and leaves rawContactsId unchanged.
		this.name = person.name;
		this.group = person.group;
		this.company = person.company;
		this.job = person.job;
		this.workPhone = person.workPhone;
		this.homePhone = person.homePhone;
		this.handset = person.handset;
		this.fax = person.fax;
		this.email = person.email;
	}

	public long getRawContactsId() {
		return rawContactsId;
	}

	public void setRawContactsId(long rawContactsId) {
		this.rawContactsId = rawContactsId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	public void setWorkPhone(String workPhone) {
		this.workPhone = workPhone;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getHandset() {
		return handset;
	}

	public void setHandset(String handset) {
		this.handset = handset;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
