/*
 * Pairs one text reference string with one SmilAudio clip; Smil keeps a list of these pairs.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;

public class SmilPar implements Serializable {

	private SmilAudio smilAudio;
	private String text;
	
	public SmilAudio getSmilAudio() {
		return smilAudio;
	}
	public String getText() {
		return text;
	}
	public void setSmilAudio(SmilAudio smilAudio) {
		this.smilAudio = smilAudio;
	}
	public void setText(String text) {
		this.text = text;
	}
}
