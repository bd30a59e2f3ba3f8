package com.garrador.phoneplan.infos;

/**
 * A State that holds for a number of minutes; it travels in the applytemp broadcast, so it stays
 * Serializable like State.
 */
public class TempState extends State {

	private static final long serialVersionUID = 1L;
	/**
	 * How long the state holds, in minutes: 2 h 15 min gives 135.
	 */
	private int minutes;

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}
}
