/*
 * Entity holding one piece of reusable text in words.
 */
package com.dorratra.module.oa.http.beens;

public class CommonStatement extends OABaseEntity {
	String words;

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

}
