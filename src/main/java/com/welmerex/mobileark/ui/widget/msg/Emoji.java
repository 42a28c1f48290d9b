package com.welmerex.mobileark.ui.widget.msg;

/**
 * One emoji of the picker: its id (the delete key uses the delete drawable's id), its code in
 * message text ("[微笑]") and the character it is shown as.
 */
public class Emoji {
	private final int id;
	private final String txt;
	private final String character;

	public Emoji(int id, String txt, String character) {
		this.id = id;
		this.txt = txt;
		this.character = character;
	}

	public int getId() {
		return id;
	}

	public String getTxt() {
		return txt;
	}

	public String getCharacter() {
		return character;
	}
}
